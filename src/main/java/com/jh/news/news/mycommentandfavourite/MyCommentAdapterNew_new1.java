/*
 * Renders the signed-in user's own comments as an expandable list, with each comment as a group
 * row and its replies as child rows. setData indexes every comment and reply by id so a reply row
 * can show the comment it answers. parentcommentsDTO supplies what a top-level comment itself
 * answered. While the list flings, rows show raw text, and once scrolling goes idle the cached
 * smiley-parsed text is written back into the visible rows through view tags built by
 * createViewTagKey. Tapping a title fetches the news type in a background task and opens either an
 * atlas or a news page. Tapping a reply records its position so that addReplyComment can later
 * attach the new reply under it.
 */
package com.jh.news.news.mycommentandfavourite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.image.ImageLoader;
import com.jh.common.utils.DateUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.news.R;
import com.jh.news.com.model.SmileyParser;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.imageandtest.activity.AtlasContentActivity;
import com.jh.news.imageandtest.bean.JudgeAtlas;
import com.jh.news.news.activity.MyCommentAndFavouriteActivity_new;
import com.jh.news.news.activity.NewsCommentActivity;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.activity.NewsDialog;
import com.jh.news.news.db.NewsMyCommentsDBHelper;
import com.jh.news.news.model.PostCommentDTO;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.playnews.TwoData;
import com.jh.news.usercenter.model.ReturnUserDTO;
import com.jh.news.usercenter.model.User;
import com.jh.util.DensityUtil;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyCommentAdapterNew_new1 extends BaseExpandableListAdapter implements
		View.OnClickListener {
	/**
	 * Static but reassigned by every constructor, so all instances share whichever executor was
	 * created last.
	 */
	private static ConcurrenceExcutor concurrenceExcutor;
	private Context context;

	private LayoutInflater layoutInflater;
	private SmileyParser parser;
	private ExpandableListView expandableListView;
	private ProgressDialog deleteDialog;
	private Handler handler;
	private Display display;
	/**
	 * Upper bound in pixels for name widths, set once in the constructor from the screen width.
	 */
	private int maxpixels;
	/**
	 * Captured once at construction; getGroupView reads NewsApplication.getUser() again on every
	 * bind instead.
	 */
	private User user;
	/**
	 * Exclusive end of the visible rows from onScroll, clamped to the last row index.
	 */
	private int end_index;
	private int start_index;
	/**
	 * Group and child index of the reply row tapped last; addReplyComment reads them, so a reply
	 * tap must come before it.
	 */
	private int groupPosition, childPosition;
	private BaseTask getcommentTask;
	/**
	 * Holds the latest news-type response; written by the background task in initdata.
	 */
	private JudgeAtlas judgeAtlas;
	/**
	 * Guards the loading dialog in initdata so only the first of overlapping tasks shows one;
	 * reset on success or failure.
	 */
	private boolean firstIn = true;
	/**
	 * Per-group fold flags keyed by group position; unfoldOnClickListener stores false when it
	 * collapses a group.
	 */
	private HashMap<Integer, Boolean> child_unfold = new HashMap<Integer, Boolean>();

	View.OnClickListener expandMoreOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};
	View.OnClickListener unfoldOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button's plain tag must be the Integer group position, and its
			// R.id.mycommentitem tag the row view whose divider is shown.
			int pos = (Integer) v.getTag();
			child_unfold.put(pos, false);
			View itemView = (View) v.getTag(R.id.mycommentitem);
			itemView.findViewById(R.id.divder).setVisibility(View.VISIBLE);
			expandableListView.collapseGroup(pos);
		}
	};

	/**
	 * 标题点击事件监听器, 打开对应的新闻
	 */
	View.OnClickListener titleOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked title's tag holds the ReturnCommentDTO set in getGroupView, which
			// initdata reads inside its task.
			initdata(v);
		}
	};

	/**
	 * 监听ListView是否处于滚动状态
	 */
	private boolean isScrolling = false;

	/**
	 * 存储评论的回复的二级评论 表情键值对
	 */
	HashMap<Integer, TwoData<CharSequence, CharSequence>> key_CharSequence = new HashMap<Integer, TwoData<CharSequence, CharSequence>>();
	// 设置给View Tag的标签, 一个用于内容, 一个用于回复的内容
	private String _t = "_t";
	/**
	 * Suffixes appended to a row key, so one key yields two separate findViewWithTag targets.
	 */
	private String _k = "_k";
	/**
	 * Comment id to DTO for every top-level comment and every reply, filled by setData; reply rows
	 * look up their parent here by parentId.
	 */
	private Map<String, ReturnCommentDTO> map = new HashMap<String, ReturnCommentDTO>();

	/**
	 * Backing list for group rows; group position i is commentList.get(i).
	 */
	private List<ReturnCommentDTO> commentList = new ArrayList<ReturnCommentDTO>();

	/**
	 * Comments that the user's top-level comments answered; getGroupView matches them by parentId.
	 */
	private List<ReturnCommentDTO> parentcommentsDTO = new ArrayList<ReturnCommentDTO>();
	
	public MyCommentAdapterNew_new1(Context context,
			List<ReturnCommentDTO> list, ExpandableListView expandableListView,
			Handler handler, List<ReturnCommentDTO> ParentlistAllNewsComment) {
		super();
		this.context = context;
		this.setData(list);
		this.setParentComments(ParentlistAllNewsComment);
		layoutInflater = LayoutInflater.from(context);
		parser = SmileyParser.getInstance();
		this.expandableListView = expandableListView;
		deleteDialog = new ProgressDialog(context);
		deleteDialog.setMessage("评论删除中");
		this.handler = handler;
		display = ((Activity) (context)).getWindowManager()
				.getDefaultDisplay();
		// Screen width minus 52 dp converted to pixels minus another 150 pixels, applied as the
		// max width of name views.
		maxpixels = display.getWidth() - DensityUtil.dip2px(context, 52) - 150;
		concurrenceExcutor = new ConcurrenceExcutor(1);
		user = NewsApplication.getUser();
	}

	private void setData(List<ReturnCommentDTO> list) {
		// A null or empty list returns before anything is cleared, so existing map and list
		// contents stay.
		if (list == null || list.isEmpty()) {
			return;
		}
		map.clear();
		List<ReturnCommentDTO> dtos = new ArrayList<ReturnCommentDTO>();
		// Indexes each top-level comment and then each of its replies by comment id; a duplicate
		// id keeps the later DTO.
		for (ReturnCommentDTO dto : list) {
			map.put(dto.getCommentId(), dto);
			dtos.clear();
			if (dto.getReplyComments() == null || dto.getReplyComments().isEmpty())
				continue;
			 List<ReturnCommentDTO> replies = dto.getReplyComments();
			 for(ReturnCommentDTO reply:replies){
				 map.put(reply.getCommentId(), reply);
			 }
		}
		// Appends rather than replaces; callers that want a fresh list clear commentList first, as
		// notifyDataSetChanged does.
		commentList.addAll(list);
	}
	
	/**
	 * Null or empty input leaves parentcommentsDTO unchanged.
	 */
	private void setParentComments(List<ReturnCommentDTO> parents) {
		if (parents != null && !parents.isEmpty()) {
			parentcommentsDTO.addAll(parents);
		}
	}

	/**
	 * Returns the live backing list, so changes made by a caller show up in the adapter.
	 */
	public List<ReturnCommentDTO> getCurrentList() {
		return commentList;
	}

	/**
	 * Fully replaces the data; unlike setParentComments, a non-null empty parent list still clears the old
	 * parents.
	 */
	public void notifyDataSetChanged(List<ReturnCommentDTO> list, List<ReturnCommentDTO> ParentlistAllNewsComment) {
		// All three collections are cleared first because setData only appends.
		parentcommentsDTO.clear();
		commentList.clear();
		map.clear();
		setData(list);
		if(ParentlistAllNewsComment != null){
			parentcommentsDTO.addAll(ParentlistAllNewsComment);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null, so views come only from getGroupView and getChildView.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, ViewGroup parent) {
		HolderChild holderChild;
		// Holder pattern: the views are looked up once per inflated row and reused through the
		// row's tag.
		if (convertView == null) {

			convertView = layoutInflater.inflate(
					R.layout.my_comment_list_tuwen_z, null);
			holderChild = new HolderChild();

			holderChild.name = (TextView) convertView
					.findViewById(R.id.name_tv1);
			holderChild.content = (TextView) convertView
					.findViewById(R.id.comment_content1);
			holderChild.floor = (TextView) convertView
					.findViewById(R.id.my_comment_floor);
			holderChild.hf_tv = (TextView) convertView
					.findViewById(R.id.hf_tv);
			holderChild.to_name_tv1 = (TextView) convertView
					.findViewById(R.id.to_name_tv1);
			holderChild.to_name_tv3 = (TextView) convertView
					.findViewById(R.id.to_name_tv3);
			holderChild.reply_ll = (LinearLayout) convertView
					.findViewById(R.id.reply_ll);
			// Caps the commenter name at the width computed in the constructor.
			holderChild.name.setMaxWidth(maxpixels);

			convertView.setTag(holderChild);
		} else {
			holderChild = (HolderChild) convertView.getTag();
		}

		ReturnCommentDTO commentDTO = null;
		CharSequence k = null;
		// The reply is found by indexing the group's reply list; a failed lookup is only printed.
		try {
			commentDTO = commentList.get(groupPosition).getReplyComments()
					.get(childPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String name = "";
		ReturnUserDTO userdto = user.getReturnUserDTO();
		name = userdto.getUserName();
		String userName = commentDTO.getUserName();

		if (TextUtils.isEmpty(userName)) {
			userName = "";
		}
		if (TextUtils.isEmpty(name)) {
			name = "";
		}
		// The commenter's name is compared with the signed-in user's name, and a match is shown as
		// "我".
		if (userName.equals(name)) {
			userName = "我";
		} 
		else {
			// An anonymous commenter is labelled with their location followed by the no-name
			// string, or the no-name string alone when there is no location.
			if (userName == null || TextUtils.isEmpty(userName)) {
				if(commentDTO.getLocation() != null && !commentDTO.getLocation().equals("")){
					userName = commentDTO.getLocation()+context.getString(R.string.no_name_netmate);
				}else{
					userName = context.getString(R.string.no_name_netmate);
				}
			}

			// Names longer than six characters keep the first five plus "..."; for example
			// "abcdefgh" becomes "abcde...".
			if (userName.length() > 6) {
				userName = userName.substring(0, 5) + "...";
			}
		}
		// The parent can be the group comment or another reply, since the map holds both; with no
		// parent, the reply-to views are hidden.
		ReturnCommentDTO hfDto = map.get(commentDTO.getParentId());
		if (hfDto != null) {

			if (!TextUtils.isEmpty(hfDto.getUserName())) {
				// 父楼层的评论带有用户名
				holderChild.hf_tv.setVisibility(View.VISIBLE);
				holderChild.to_name_tv3.setVisibility(View.VISIBLE);
				holderChild.to_name_tv1.setVisibility(View.VISIBLE);
				String returnName = hfDto.getUserName();
				if (returnName.equals(userdto.getUserName())) {
					holderChild.to_name_tv1.setText(" 我  ");
				} else {
					holderChild.to_name_tv1.setText(hfDto.getUserName());
				}
				
				// Smiley parsing runs once per DTO and the result is cached through setContent_SP;
				// k keeps the parent's parsed text for the tag cache.
				if (hfDto.getContent_SP() == null) {
					hfDto.setContent_SP(parser.replace(hfDto.getContent()));
				}
				k = hfDto.getContent_SP();
				if (isScrolling) {
					holderChild.to_name_tv3.setText(hfDto.getContent());
				} else {
					holderChild.to_name_tv3.setText(hfDto.getContent_SP());
				}
				holderChild.to_name_tv3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				holderChild.to_name_tv1.setTextSize(20f);
				holderChild.to_name_tv3.setTextSize(16f);
			} else {
				// The parent has no user name, so the target is labelled with its location and the
				// no-name string.
				holderChild.to_name_tv3.setVisibility(View.VISIBLE);
				
				if (hfDto.getContent_SP() == null) {
					hfDto.setContent_SP(parser.replace(hfDto.getContent()));
				}
				k = hfDto.getContent_SP();
				if (isScrolling) {
					holderChild.to_name_tv3.setText(hfDto.getContent());
				} else {
					holderChild.to_name_tv3.setText(hfDto.getContent_SP());
				}
				holderChild.to_name_tv3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				holderChild.hf_tv.setVisibility(View.VISIBLE);
				holderChild.to_name_tv1.setVisibility(View.VISIBLE);
				holderChild.to_name_tv1.setText(" " + hfDto.getLocation()
						+ context.getString(R.string.no_name_netmate) + " ");
			}

		} else {
			// INVISIBLE rather than GONE keeps the row height the same whether or not a parent
			// exists.
			holderChild.to_name_tv3.setVisibility(View.INVISIBLE);
			holderChild.hf_tv.setVisibility(View.INVISIBLE);
			holderChild.to_name_tv1.setVisibility(View.INVISIBLE);
		}
		
		// The floor number is the 1-based position of the reply inside its group.
		holderChild.floor.setText(childPosition + 1 + "");
		holderChild.name.setText(" " + userName + " ");
		holderChild.name.setTextColor(Color.parseColor("#0061A2"));
		holderChild.name.setTextSize(20f);
		if (commentDTO.getContent_SP() == null) {
			commentDTO.setContent_SP(parser.replace(commentDTO.getContent()));
		}
		
		if (isScrolling) {
			holderChild.content.setText(commentDTO.getContent());
		} else {
			holderChild.content.setText(commentDTO.getContent_SP());
		}
		
		holderChild.content.setTextSize(16f);
		
		// childPosition + 1 is passed because offset 0 in a group's key block belongs to the group
		// row itself.
		int t = createViewTagKey(groupPosition, childPosition + 1, commentDTO.getContent_SP(), k);
		holderChild.content.setTag(t+_t);
		holderChild.to_name_tv3.setTag(t+_k);
		
		// The tag carries the DTO to the click handler, since the listener reads it from the
		// clicked view.
		holderChild.reply_ll.setTag(commentDTO);
		holderChild.reply_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {	
				// The tapped position is stored first so that a later addReplyComment appends
				// under this group and this reply.
				setReplayPostion(groupPosition,
						childPosition);
				ReturnCommentDTO returnCommentDTO = (ReturnCommentDTO) view
						.getTag();
				String commentId = returnCommentDTO.getCommentId();
				String newId = returnCommentDTO.getNewsId();
				String toUserId = returnCommentDTO.getUserId();
				String GrandpaId = returnCommentDTO.getGrandpaId();
				//回复二楼的对象
				if(GrandpaId.equals("00000000-0000-0000-0000-000000000000")){
					GrandpaId = returnCommentDTO.getParentId();
				}
				PostCommentDTO dto = new PostCommentDTO();
				dto.setToUserId(toUserId);
				dto.setParentId(GrandpaId);
				dto.setNewId(newId);
				dto.setCommentId(commentId);
				// The context is cast to MyCommentAndFavouriteActivity_new, so the adapter must be
				// built with that activity.
				NewsCommentActivity.startActivityWithNameFromContent((MyCommentAndFavouriteActivity_new)context, dto,"");
			}
		});
		return convertView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose reply list is null reports zero children.
		return commentList != null
				&& commentList.get(groupPosition).getReplyComments() != null ? commentList
				.get(groupPosition).getReplyComments().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return commentList != null ? commentList.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are plain positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		HolderGroup holderGroup;
		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.my_comment_adapter,
					null);
			holderGroup = new HolderGroup();

			holderGroup.portrait = (ImageView) convertView
					.findViewById(R.id.user_portrait);
			holderGroup.name = (TextView) convertView
					.findViewById(R.id.user_name);
			holderGroup.time = (TextView) convertView
					.findViewById(R.id.news_time);
			holderGroup.to_comment = (TextView) convertView
					.findViewById(R.id.to_comment);
			holderGroup.title = (TextView) convertView
					.findViewById(R.id.title_and_name);
			holderGroup.content = (TextView) convertView
					.findViewById(R.id.comment_content);
			holderGroup.delete = (TextView) convertView
					.findViewById(R.id.delete_news);
			holderGroup.user_name1 = (TextView) convertView
					.findViewById(R.id.user_name1);
			holderGroup.to_comment1 = (TextView) convertView
					.findViewById(R.id.to_comment1);
			holderGroup.name.setMaxWidth(maxpixels);
			convertView.setTag(holderGroup);
		} else {
			holderGroup = (HolderGroup) convertView.getTag();
		}
		
		ReturnCommentDTO commentDTO = commentList.get(groupPosition);
		CharSequence k = null;
		// Each bind first resets the default label and hides the reply-target views, because
		// recycled rows may hold another comment's state.
		holderGroup.to_comment.setText(" 评论了");
		holderGroup.user_name1.setVisibility(View.GONE);
		holderGroup.to_comment1.setVisibility(View.GONE);
		 if(parentcommentsDTO != null && commentDTO.getParentId() != null){
			 // Linear scan over parent comments; the first one whose id equals this comment's
			 // parentId sets the label, name and underlined content.
			 for(ReturnCommentDTO dto : parentcommentsDTO){
				 if(commentDTO.getParentId().equals(dto.getCommentId())){
					 holderGroup.to_comment.setText(" 评论了|| ");
					 holderGroup.user_name1.setVisibility(View.VISIBLE);
					 holderGroup.to_comment1.setVisibility(View.VISIBLE);
					 if(TextUtils.isEmpty(dto.getUserName())){
						 // With no user name, the target is shown as location plus "匿名".
						 holderGroup.user_name1.setText(" "+dto.getLocation()+"匿名 ");
					 }else{
						 holderGroup.user_name1.setText(dto.getUserName()+" ");
					 }
					 if (dto.getContent_SP() == null) {
						dto.setContent_SP(parser.replace(dto.getContent()));
					}
					 k = dto.getContent_SP();
					 
					 if (isScrolling) {
						 holderGroup.to_comment1.setText(dto.getContent());
					} else {
						holderGroup.to_comment1.setText(dto.getContent_SP());
					}
					holderGroup.to_comment1.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG);
					break;
				}
			}
		 }
		
		
		String userName = commentDTO.getUserName();

		String name = "";
		User user = NewsApplication.getUser();
		ReturnUserDTO userdto = user.getReturnUserDTO();
		name = userdto.getUserName();
		if (TextUtils.isEmpty(name)) {
			name = "";
		}
		if (TextUtils.isEmpty(userName)) {
			userName = "";
		}

		// Same naming rules as the reply rows, except that an empty name with no location falls
		// back to R.string.myself rather than the no-name string.
		if (userName.equals(name)) {
			userName = "我";
		}
		else if (TextUtils.isEmpty(userName) ) {
			if (commentDTO.getLocation() != null
					&& !commentDTO.getLocation().equals("")) {
				userName = commentDTO.getLocation()
						+ context.getString(R.string.no_name_netmate);
				} else {
			userName = context.getString(R.string.myself);
			}
		}
		if (userName.length() > 6) {
			userName = userName.substring(0, 5) + "...";
		}
		// The delete button's tag carries the DTO that onClick removes.
		holderGroup.delete.setTag(commentDTO);
		// Every bound group is expanded, so list positions count group rows plus all reply rows,
		// the same count createViewTagKey uses.
		expandableListView.expandGroup(groupPosition);
		holderGroup.delete.setOnClickListener(this);
		// The portrait always uses the signed-in user's photo, requested at 100 by 100 with a
		// default drawable.
		ImageLoader.load(context, holderGroup.portrait,
				NewsApplication.getUser()
						.getReturnUserDTO().getPhoto(),
				R.drawable.userheaddefault, 100, 100);
		holderGroup.name.setText(userName);
		holderGroup.name.setTextSize(20f);
		holderGroup.time.setText(DateUtils.dealDate2String(
				commentDTO.getCommentTime(), "yyyy/MM/dd HH:mm"));
		holderGroup.title.setTextColor(Color.parseColor("#0061A2"));
		holderGroup.title.setText(commentDTO.getNewsTitle());
		// The DTO goes in the plain tag for initdata; the group position is stored under
		// R.id.title_and_name.
		holderGroup.title.setTag(commentDTO);
		holderGroup.title.setTag(R.id.title_and_name, groupPosition);
		holderGroup.title.setOnClickListener(titleOnClickListener);
		holderGroup.title.setTextSize(18f);
		holderGroup.content.setTextSize(16f);
		if (commentDTO.getContent_SP() == null) {
			commentDTO.setContent_SP(parser.replace(commentDTO.getContent()));
		}
		if (isScrolling) {
			holderGroup.content.setText(commentDTO.getContent());
		} else {
			holderGroup.content.setText(commentDTO.getContent_SP());
		}
		// Offset 0 marks the group row; k is the parent's parsed text, or null when no parent
		// comment matched.
		int t = createViewTagKey(groupPosition, 0, commentDTO.getContent_SP(), k);
		holderGroup.content.setTag(t+_t);
		holderGroup.to_comment1.setTag(t+_k);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Cached views of a group row, stored as the row's tag.
	 */
	static class HolderGroup {
		ImageView portrait;
		TextView time;
		TextView to_comment;

		TextView name;
		TextView title;
		TextView delete;
		TextView content;
		TextView user_name1;
		TextView to_comment1;
	}

	/**
	 * Cached views of a reply row, stored as the row's tag.
	 */
	static class HolderChild {
		TextView name;
		TextView to_name_tv1;
		TextView to_name_tv3;
		TextView content;
		TextView floor;
		TextView hf_tv;
		LinearLayout reply_ll;

	}

	private void initdata(View v) {
		// A new task is built on every title tap and captures the tapped view to read its DTO tag.
		getcommentTask = new BaseTask() {
			ProgressDialog progressDialog = null;
			public void prepareTask(Void... param) {
				// Only the first task run while firstIn is true shows a loading dialog; success
				// and fail both set firstIn back to true.
				if (firstIn) {
					progressDialog = new ProgressDialog(context, true);
					progressDialog.setMessage(context.getResources().getString(
							R.string.loading));
					progressDialog.show();
					firstIn = false;
				}

				super.prepareTask(param);
			}

			public void doTask() throws JHException {
				ReturnCommentDTO currentReturnCommentDTO = (ReturnCommentDTO) v.getTag();
				String commentResult = "";
				try {
					// The request body is the news id serialized by GsonUtil, posted
					// gzip-compressed to HttpUtil.MY_COMMENT_TYPE.
					ReqNewsTypeDto reqDto = new ReqNewsTypeDto();
					reqDto.setNewsid(currentReturnCommentDTO.getNewsId());
					JHHttpClient client = ContextDTO.getWebClient();
					commentResult = client.requestGzip(
							HttpUtil.MY_COMMENT_TYPE,
							GsonUtil.format(reqDto));
					judgeAtlas = GsonUtil.parseMessage(commentResult,
							JudgeAtlas.class);
					if (judgeAtlas.isIsSuccess()) {
						// A message value of 2 opens the atlas screen with request code 100; any
						// other successful value opens the news page with a one-item list and the
						// same code.
						if (2 == judgeAtlas.getMessage()) {
							((Activity)context).startActivityForResult(
									AtlasContentActivity.getIntent(context,
											currentReturnCommentDTO.getNewsId(),currentReturnCommentDTO.getNewsTitle(), null),100);
						} else {
							ReturnNewsDTO dto = new ReturnNewsDTO();
							dto.setContent(currentReturnCommentDTO.getContent());
							dto.setTitle(currentReturnCommentDTO.getNewsTitle());
							dto.setNewsId(currentReturnCommentDTO.getNewsId());
							ArrayList<ReturnNewsDTO> list = new ArrayList<ReturnNewsDTO>();
							list.add(dto);
							NewsContentActivity.startNewsContentActivity((Activity) context, list, 0, "", "", 100);
						}
					} else {
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, "获取内容失败", Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
					// A web client that is not initialised turns into a JHException, which sends
					// the task to fail.
					throw new JHException("get news error");
				}

			}

			public void success() {
				dialogFinish();
				firstIn = true;
			}

			protected void dialogFinish() {
				if (null != progressDialog) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			}

			@Override
			public void fail(JHException e) {
				dialogFinish();
				super.fail(e);
				firstIn = true;
			}
		};
		// The task is queued only when the network is available; otherwise only a toast is shown.
		if (NetworkUtils.isNetworkAvailable(context)) {
			concurrenceExcutor.addTask(getcommentTask);
		} else {
			Toast.makeText(context, R.string.no_net_check_network_please,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies content, title and news id of each comment into a news DTO; null or empty input gives
	 * an empty list.
	 */
	private List<ReturnNewsDTO> returnCommentDTO2ReturnNewsDTO(
			List<ReturnCommentDTO> listAllNewsComment) {
		List<ReturnNewsDTO> returnNewsDTOs = new ArrayList<ReturnNewsDTO>();
		ReturnCommentDTO returnCommentDTO;
		if (listAllNewsComment != null && listAllNewsComment.size() > 0) {
			for (int i = 0; i < listAllNewsComment.size(); i++) {
				returnCommentDTO = listAllNewsComment.get(i);
				ReturnNewsDTO news = new ReturnNewsDTO();
				news.setContent(returnCommentDTO.getContent());
				news.setTitle(returnCommentDTO.getNewsTitle());
				news.setNewsId(returnCommentDTO.getNewsId());
				returnNewsDTOs.add(news);
			}
		}
		return returnNewsDTOs;
	}

	/**
	 * Empties the id map and the group list but keeps parent comments and the key cache; the
	 * caller must notify the view.
	 */
	public void clear() {
		map.clear();
		commentList.clear();
	}

	@Override
	public void onClick(View v) {
		// Only the delete button is handled; the left button of the confirm dialog deletes and the
		// right one just closes it.
		if (v.getId() == R.id.delete_news) {
			final ReturnCommentDTO dto = (ReturnCommentDTO) v.getTag();
			final NewsDialog newsdialog = new NewsDialog(context,
					context.getString(R.string.deletecomment), true);
			newsdialog.setLeftButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					newsdialog.dismiss();
					// The progress dialog stays up until the delete callback runs, which dismisses
					// it in both outcomes.
					deleteDialog.show();
					if (dto != null) {
						dto.queryDeleteComment((Activity) context,
								new Runnable() {
									public void run() {
										// A deleted comment leaves the list and the local store,
										// and the count message (what = 100) is sent.
										if (dto.isResult()) {
											if (dto.getReplyComments() != null) {
												dto.getReplyComments().clear();
											}
											commentList.remove(dto);
											Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
											NewsMyCommentsDBHelper.getInstance().deleteComment(dto.getCommentId());
											Message message = new Message();
											message.what = 100;
											message.arg1 = commentList.size();
											handler.sendMessage(message);
										} else {
											Toast.makeText(context,"删除失败",Toast.LENGTH_SHORT).show();
										}
										// Refreshes the list in both outcomes, so the removed row
										// disappears after a successful delete.
										notifyDataSetChanged();
										deleteDialog.dismiss();
									}
								});
					}
				}
			});
			newsdialog.setRightButtonOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					newsdialog.dismiss();
				}
			});
			newsdialog.show();
		}
	}

	private void setReplayPostion(int groupPosition, int childPosition) {

		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
	}

	/**
	 * Appends the new reply to the group stored by setReplayPostion, points its parentId at the
	 * tapped reply and fills in the current user's name, id and photo.
	 */
	public void addReplyComment(ReturnCommentDTO dto) {

		if (dto != null) {

			List<ReturnCommentDTO> list = commentList.get(groupPosition)
					.getReplyComments();
			// The stored child index must still be valid in this group's reply list.
			String parentId = list.get(childPosition).getCommentId();
			dto.setParentId(parentId);
			dto.setUserName(user.getReturnUserDTO().getUserName());
			dto.setUserId(user.getReturnUserDTO().getUserId());
			dto.setUserPhoto(user.getReturnUserDTO().getPhoto());
			list.add(dto);
			notifyDataSetChanged();
		}
	}

	/**
	 * Going idle clears the flag and writes the parsed text into the visible rows; a fling only
	 * sets the flag, and other states change nothing.
	 */
	public void onScrollStateChanged(int scrollState) {
		switch(scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			isScrolling = false;
			setCommentContent(start_index, end_index);
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			isScrolling = true;
			break;
		default:
			break;
		}
	}

	public void onScroll(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		start_index = firstVisibleItem;
		// The end is clamped to the last row; for example first 5, visible 4 and total 8 give 9,
		// which becomes 7.
		end_index = firstVisibleItem + visibleItemCount;
		if (end_index >= totalItemCount) {
			end_index = totalItemCount - 1;
		}
	}

	/**
	 * 一级评论和二级评论回复的评论 设置图文混排
	 * @param start_index
	 * @param end_index
	 */
	private void setCommentContent(int start_index, int end_index) {

		// Starts one row before start_index; for example start 5 and end 7 visit keys 4, 5 and 6,
		// and a new fling stops the loop early.
		for (int i = start_index - 1; i < end_index; i++) {
			if (isScrolling) {
				break;
			}
			// A key with no cached entry, or a negative key, throws and is skipped here.
			try {
				setExpression(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通过Tag查找到 TextView 并且设置富文本
	 * @param postion
	 */
	private void setExpression(int postion) {
		// Looks up the content view by its key plus "_t", and the reply-target view by its key
		// plus "_k", among the list's current child views.
		TextView tv = (TextView) expandableListView.findViewWithTag(postion
				+ _t); 
		if (tv != null && !TextUtils.isEmpty(key_CharSequence.get(postion).t)) {
			tv.setText(key_CharSequence.get(postion).t);
		}
		TextView replyView = (TextView) expandableListView.findViewWithTag(postion
				+ _k);
		if (replyView != null
				&& !TextUtils.isEmpty(key_CharSequence.get(postion).k)) {
			replyView.setText(key_CharSequence.get(postion).k);
		}
	}

	/**
	 * 为每个回复的评论设置一个key, 并且装入内存中
	 * @param group_postion 一级评论的row
	 * @param child_postion 回复的row
	 */
	private int createViewTagKey(int group_postion, int child_postion, CharSequence t, CharSequence k) {
		// The key is a flat row index: every earlier group's reply count plus one row per earlier
		// group plus the offset inside this group.
		int temp = 0;
		for (int i=0; i<group_postion; i++) {
			try {
				temp += commentList.get(i).getReplyComments().size();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Example: with groups 0 and 1 holding 3 and 1 replies, group 2's row gets 4 + 2 + 0 = 6
		// and its first reply gets 7.
		temp = temp + group_postion + child_postion;
		TwoData<CharSequence, CharSequence> td = new TwoData<CharSequence, CharSequence>(t, k);
		// Stores the parsed content and parent text under the key, replacing any earlier entry for
		// that row.
		key_CharSequence.put(temp, td);
		return temp;
	}
	
	/**
	 * 请求参数
	 */
	class ReqNewsTypeDto {
		/**
		 * 新闻id
		 */
		private String newsid;

		public String getNewsid() {
			return newsid;
		}

		public void setNewsid(String newsid) {
			this.newsid = newsid;
		}
	}
}
