/*
 * Each start call queues one request on the shared executor and reports the result to the callback
 * on the main thread.
 */
package com.jh.common.org;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

/**
 * Looks up the current app's owner and creator on the app service; the callback runs on the main
 * thread.
 */
public class GetOrgAndCreator {
	private final GetOrgAndCreatorCallBack callBack;

	public GetOrgAndCreator(GetOrgAndCreatorCallBack callBack) {
		this.callBack = callBack;
	}

	static class RetDTO {
		AppIdOwnerIdTypeDTO Content;
		String Creator;
	}

	public void start() {
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			RetDTO ret;

			@Override
			public void doTask() throws JHException {
				// The path is appended directly to the BTPAddress setting, so that base must end
				// in "/".
				String url = AddressConfig.getInstance().getAddress("BTPAddress")
						+ "App/GetAppOwnerInfo";
				String body = "{\"appId\":" + GsonUtil.format(AppSystem.getInstance().getAppId()) + "}";
				ret = GsonUtil.parseMessage(ContextDTO.getNoValidateClient().request(url, body), RetDTO.class);
				// A missing response or owner becomes a JHException, so the callback gets fail
				// instead of a null owner.
				if (ret == null || ret.Content == null) {
					throw new JHException();
				}
			}

			@Override
			public void success() {
				// The third argument is always false.
				callBack.success(ret.Content, ret.Creator, false);
			}

			@Override
			public void fail(String errorMessage) {
				// Also reached when doTask throws any other exception, which ConcurrenceExcutor
				// wraps in a JHException.
				callBack.fail();
			}
		});
	}
}
