/*
 * Fetches the squares that the given user has collected in the given app. Each reply item becomes
 * a SquareDTO carrying the item's cAppId, cId and cName. The request, reply and item shapes are
 * inner classes read and written by Gson, so their field names must match the server's JSON keys.
 */
package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.SquareDTO;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class GetAllSqareTask extends BaseTask {

	/**
	 * Serialized by GsonUtil.format into the appId and uId keys; both are filled once in the
	 * constructor.
	 */
	private Request req = new Request();
	List<SquareDTO> squares = new ArrayList<SquareDTO>();
	private ICallBack<List<SquareDTO>> callBack;
	class ResultDTO {
		int Code;
		ArrayList<Content> Content;
	}

	class Request {
		String appId;
		String uId;
	}

	class Content {
		String appId;
		String cName;
		String cId;
		String cAppId;
	}

	public GetAllSqareTask(String appId, String uId, ICallBack<List<SquareDTO>> callBack) {
		req.appId = appId;
		req.uId = uId;
		this.callBack = callBack;
	}

	/**
	 * Raw reply text, kept only for parsing within doTask.
	 */
	private String result;

	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			result = client.request(HttpUtils.getCollectedSquareURL(), GsonUtil.format(req));
			ResultDTO reqResult = GsonUtil.parseMessage(result, ResultDTO.class);
			// An empty or unparsable reply leaves the squares list empty, and the task still
			// succeeds.
			if (reqResult != null && reqResult.Content != null) {
				for (Content content : reqResult.Content) {
					SquareDTO squareDTO = new SquareDTO();
					// The square's app id comes from cAppId; the item's own appId field is not
					// copied.
					squareDTO.setSquareAppId(content.cAppId);
					squareDTO.setSquareId(content.cId);
					squareDTO.setSquareName(content.cName);
					squares.add(squareDTO);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
		}
	}

	@Override
	public void success() {
		super.success();
		if (callBack != null) {
			// Receives the accumulated list, which is empty when the reply had no content.
			callBack.success(squares);
		}
	}

	@Override
	public void fail(String error) {
		super.fail(error);
		if (callBack != null) {
			callBack.fail(null);
		}
	}
}
