/*
 * A chat screen view that shows one conversation, either one-to-one or a group chat, chosen by
 * whether the launching activity's intent carries a non-empty "squareid". It reads its setup from
 * that intent, inflates its layout and fills a ChatMsgAdapter. One-to-one chats load their first
 * page from the local database, while group chats start with a welcome entry and pull older
 * history from the server, falling back to the local cache. Messages the user sends and messages
 * that arrive both pass through sendMessCall, and most database writes are queued on the shared
 * ConcurrenceExcutor. getSession builds the NewlyContactsDto summary that is written back and
 * broadcast as EventHandler onChatChanged whenever the conversation changes.
 */
package com.jh.contact.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.R;
import com.jh.contact.adapter.ChatMsgAdapter;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.InitializedData;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.domain.ReqHistoryChatDTO;
import com.jh.contact.framework.EventHandler;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.IAudioCallBack;
import com.jh.contact.service.IContactComponentService;
import com.jh.contact.service.IOnBackPressed;
import com.jh.contact.task.GetSquareHistoryChatTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.task.LoadMoreTask;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.AudioTool;
import com.jh.contact.util.CCCommonUtils;
import com.jh.contact.util.ContactDetailThread;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.NetUtils;
import com.jh.exception.JHException;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.util.GUID;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles clicks on the long-press dialog buttons and the jump-to-bottom badge, and pull-down
 * refreshes of the header.
 */
public class ContactDetailView extends LinearLayout implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Filled from the intent in initView and replaceable through setContactDto; one-to-one queries
	 * and deletes use its ids, and own messages without a contact get it attached.
	 */
	private ContactDTO contactDto; // 接收数据用的contactDTO
	private FaceRelativeView faceRelativeView; // 底部View
	private PullToRefreshView pullRefreshView; // 下拉加载更多
	/**
	 * Read inside msgCall, which may be called off the main thread, since sendChatMsgEntity checks
	 * for that case.
	 */
	private volatile ListView listView; // 聊天消息展示
	private LayoutInflater inflater;// 布局加载
	private ProgressDialog progressDialog;
	private View view;
	public ChatMsgAdapter mAdapter;
	private SoundRecordingView recordingView;
	/**
	 * Static, so one listener serves every instance; when it is null the login prompt opens
	 * LoginActivity instead.
	 */
	private static IContactComponentService.OnCCPLogoutListener mCCPLogoutListener;
	private Dialog alertDialog;
	private TextView title, copyCharacter, deleteAll;
	private SoundRecordingView.CallMess callMess;
	private ClipboardManager cmb;
	private InitializedData initializedData;// 别的地方需要初始化数据时候需要
	private String sceneType;
	/**
	 * A non-empty value switches every branch in this class into group-chat mode.
	 */
	private String squareId;
	private String squareName;
	private TextView mTvToBottom;
	private MyChatLayoutView chatLayout;
	/**
	 * Created in initData; onBackPressed, getFristPage, sendMessCall and deleteUserData all queue
	 * work on it, so none of them may run before initData.
	 */
	private ConcurrenceExcutor excutor;
	private BaseToastV mToast;
	/**
	 * Defaults to true when the extra is absent; it decides whether group messages carry the
	 * current app id or an empty square app id.
	 */
	private boolean isSpecialApp;// 群聊专用

	public IOnBackPressed getOnBackPressed() {
		return onBackPressed;
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public String getSceneType() {
		return sceneType;
	}

	/**
	 * mAdapter is built in initView, so this is only valid after construction.
	 */
	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
		mAdapter.setSceneType(sceneType);
	}

	public void setContactDto(ContactDTO contactDto) {
		this.contactDto = contactDto;
	}

	/**
	 * Walks the list from its end backward and stops at the first entry whose type is not 50, so
	 * only that single newest real message is marked read and stored as the session; a list that
	 * holds only type-50 entries changes nothing.
	 */
	private IOnBackPressed onBackPressed = new IOnBackPressed() {

		@Override
		public void onBackPressed() {
			int count = mAdapter.getCount();
			if (count > 0) {
				List<ChatMsgEntity> list = mAdapter.getList();
				for (int i = list.size() - 1; i >= 0; i--) {
					ChatMsgEntity last = list.get(i);
					if (last.getType() != 50) {
						last.setRead(true);
						NewlyContactsHelper.getInstance().insert(last);
						// Built before queuing so the task and the event share the same summary
						// object.
						final NewlyContactsDto session = getSession(last);
						excutor.appendTask(new BaseTask() {

							@Override
							public void doTask() throws JHException {
								NewlyContactsHelper.getInstance()
										.updateRead(session);
							}

						});
						EventHandler.notifyEvent(
								EventHandler.Event.onChatChanged, session);
						return;
					}

				}

			}
		}
	};

	/**
	 * Copies date, contact, type, scene and group fields from the entity into a new summary that
	 * is always marked read. The message text goes to one field chosen by type: 1 to MsgContent, 2
	 * to Sound, 3 to Img. For example, a type-2 entity whose message is a file path fills only
	 * Sound. Other types leave all content fields unset, and a null entity yields an empty
	 * summary.
	 */
	public NewlyContactsDto getSession(ChatMsgEntity last) {
		NewlyContactsDto newlyDto = new NewlyContactsDto();
		if (last != null) {
			ContactDTO contactDTO = last.getContactDTO();
			newlyDto.setDate(last.getDate());
			newlyDto.setRead(true);
			newlyDto.setName(contactDTO.getName());
			newlyDto.setHeadsculpture(contactDTO.getUrl());
			newlyDto.setOthersideuserid(contactDTO.getUserid());
			int type = last.getType();
			newlyDto.setMsgType(type);
			newlyDto.setLoginUserId(ContextDTO.getCurrentUserId());
			newlyDto.setSceneType(sceneType);
			if (!TextUtils.isEmpty(squareId)) {
				// This assigns the field itself, so the default group name also sticks for later
				// sessions and outgoing messages.
				if (TextUtils.isEmpty(squareName))
					squareName = "群聊";
				newlyDto.setSquareId(squareId);
				newlyDto.setSquareAppId(last.getSquareAppId());
				newlyDto.setSquareName(squareName);
			}
			String content = last.getMessage();
			if (type == 1) {
				newlyDto.setMsgContent(content);
			} else if (type == 2) {
				newlyDto.setSound(content);
			} else if (type == 3) {
				newlyDto.setImg(content);
			}
			newlyDto.setUserAppId(last.getContactDTO().getUserAppId());
		}
		return newlyDto;
	}

	private Context context;

	/**
	 * Still requires an Activity context, because initView reads that activity's intent; initView
	 * must run before initData.
	 */
	public ContactDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
		initData();
	}

	public ContactDetailView(Context context) {
		super(context);
		// The cast means this constructor only accepts a ContactDetailActivity host.
		this.context = (ContactDetailActivity) context;
		initView();
		initData();
	}

	/**
	 * Reads the launch extras, inflates the layout, wires the child views to this view and creates
	 * the adapter. The loading dialog shown here is dismissed by the success and fail callbacks of
	 * getFristPage's task.
	 */
	private void initView() {
		Intent intent = ((Activity) context).getIntent();
		squareId = intent.getStringExtra("squareid");
		squareName = intent.getStringExtra("squareName");
		// Read here as well: getFristPage's task, queued by the constructor, needs them.
		contactDto = (ContactDTO) intent.getSerializableExtra("ContactDTO");
		sceneType = intent.getStringExtra("scene_type");
		// Missing extra counts as true.
		isSpecialApp = intent.getBooleanExtra("isSpecialAppSquare", true);
		progressDialog = new ProgressDialog(getContext(), true);
		inflater = (LayoutInflater) getContext().getSystemService(
				getContext().LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.cc_contactdetailview, this);
		progressDialog.setMessage(getContext().getString(
				(R.string.loading)));
		progressDialog.show();
		listView = (ListView) view.findViewById(R.id.contactlistview);
		recordingView = (SoundRecordingView) view
				.findViewById(R.id.recordingview);
		faceRelativeView = (FaceRelativeView) view
				.findViewById(R.id.facerelative);
		pullRefreshView = (PullToRefreshView) view
				.findViewById(R.id.pull_refresh_view);
		mTvToBottom = (TextView) view.findViewById(R.id.bt_to_bottom);
		chatLayout = (MyChatLayoutView) view
				.findViewById(R.id.rl_chat_layout);

		faceRelativeView.setSendMessCall(sendMessCall);// 首先设置callmss
		faceRelativeView.setContactDetailView(this);
		recordingView.setContactDetailView(this);
		// Kept so CallMess can forward calls to the recording view.
		callMess = recordingView.getCallMess();
		listView.setOnItemLongClickListener(longClickListener);
		pullRefreshView.setOnHeaderRefreshListener(this);
		pullRefreshView.setNoAddMore(true);// 取消上拉加载更多
		chatLayout.setFaceRelativeView(faceRelativeView);
		// A guest in a group chat gets a login prompt in place of the audio, face and send
		// controls.
		if (!TextUtils.isEmpty(squareId) && !ILoginService.getIntance().isUserLogin()) {// 群聊权限控制
			final OnClickListener onClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checked again at click time because the user may have logged in after this
					// listener was set.
					if (!ILoginService.getIntance().isUserLogin())
						showLoginDialog();

				}
			};
			faceRelativeView.getSendAudio().setOnTouchListener(
					new OnTouchListener() {

						// Returning true consumes the whole gesture, so recording never starts;
						// the prompt appears only on ACTION_DOWN.
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch(event.getAction()){
							case MotionEvent.ACTION_DOWN:
								showLoginDialog();
								break;
							}
							return true;
						}
					});
			faceRelativeView.getRelativeFaceeImage().setOnClickListener(
					onClickListener);
			faceRelativeView.getRelativeSend().setOnClickListener(
					onClickListener);
		}
		initializedData = (InitializedData) intent
				.getSerializableExtra("initialized_data");
		pullRefreshView.setFootViewVisible(false);// 屏蔽掉底部加载更多的按钮
		mAdapter = new ChatMsgAdapter(getContext(), squareId);
		listView.setAdapter(mAdapter);
		// Whenever the shared AudioTool reports that playback started or stopped, the adapter's
		// playing animation is stopped.
		AudioTool.getInstance().setAudioCallBack(new IAudioCallBack() {

			@Override
			public void startOrStop() {
				mAdapter.stopAnim();
			}
		});
	}

	/**
	 * 群聊-->->登录提示
	 */
	private void showLoginDialog() {
		final AlertView alertView = new AlertView(getContext());
		alertView.setTitle("提示");
		alertView.setContent("请登录后发布信息");
		alertView.setCanceledOnTouchOutside(true);
		alertView.setOkText("登录");
		alertView
				.setOnConfirmListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A registered logout listener takes priority over the default login
						// screen.
						if (mCCPLogoutListener != null) {
							mCCPLogoutListener.OnCCPLogout();
						} else {
							LoginActivity.startLogin(context);
						}
					}
				});
		alertView.show();
	}

	public static void setmCCPLogoutListener(
			IContactComponentService.OnCCPLogoutListener mCCPLogoutListener) {
		ContactDetailView.mCCPLogoutListener = mCCPLogoutListener;
	}

	/**
	 * Must follow initView, because it uses mAdapter, mTvToBottom, listView and squareId, which
	 * initView sets.
	 */
	private void initData() {
		excutor = new ConcurrenceExcutor(10);
		if (!TextUtils.isEmpty(squareId)) {// 群聊
			// Group chats open with a type-50 welcome entry; its text comes from the database, or
			// from AdvertiseSetting when that is empty.
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setType(50);
			String welDes = NewlyContactsHelper.getInstance()
					.getGroupChatWelDes(ContextDTO.getCurrentUserId(), squareId);
			if (TextUtils.isEmpty(welDes))
				welDes = setting.getTopicWel(ContextDTO.getCurrentUserId(),
						squareId);
			entity.setMessage(welDes);
			// Date(0) gives the welcome entry the earliest possible time.
			entity.setDate(new Date(0));
			mAdapter.notifyAddChatData(entity);
		}
		mToast = BaseToastV.getInstance(getContext());
		mTvToBottom.setOnClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// This means the last row is on screen. For example, first 15, visible 5 and total
				// 20 gives 20, so the badge hides and the unread count resets.
				if (visibleItemCount + firstVisibleItem == totalItemCount) {
					mTvToBottom.setVisibility(View.GONE);
					notReadCount = 0;
				} else {
					if (notReadCount > 0)
						mTvToBottom.setVisibility(View.VISIBLE);
					else
						mTvToBottom.setVisibility(View.GONE);
				}
			}
		});
		// Only one-to-one chats load here; group history waits for a pull-down.
		if (TextUtils.isEmpty(squareId))
			getFristPage();
	}

	/**
	 * Queues a task that reads the newest 10 local messages (a null date anchor), binds them to
	 * contactDto or marks the group topic read, and preloads emoji. It treats the last element of
	 * the result as the newest, updating and broadcasting the session from it, and sets which rows
	 * show a timestamp. On success it appends the rows to the adapter.
	 */
	public void getFristPage() {
		BaseTask task = new BaseTask() {
			List<ChatMsgEntity> entities;

			@Override
			public void prepareTask(Void... params) {
				super.prepareTask(params);
			}

			public void doTask() throws JHException {
				if (TextUtils.isEmpty(squareId)) {
					entities = ContactDetailHelper.getInstance()
							.queryAdviewsChatMsg(
									ContextDTO.getCurrentUserId(),
									contactDto.getUserAppId(),
									contactDto.getUserid(),
									sceneType == null ? "" : sceneType, null,
									10);
				} else {
					entities = ContactDetailHelper.getInstance()
							.querySquareChatMsg(
									ContextDTO.getCurrentUserId(), squareId,
									null, 10);
				}
				if (entities != null && entities.size() > 0) {
					if (TextUtils.isEmpty(squareId)) {
						for (ChatMsgEntity chatMsgEntity : entities) {
							chatMsgEntity.setContactDTO(contactDto);
						}
					} else
						setting.setSquareTopicIsRead(
								ContextDTO.getCurrentUserId(), squareId, true);
					FaceConversionUtil.preLoadEmoji(context, entities);
					NewlyContactsDto session = getSession(entities
							.get(entities.size() - 1));
					NewlyContactsHelper.getInstance().updateRead(session);
					EventHandler.notifyEvent(
							EventHandler.Event.onChatChanged, session);
					// 设置Time
					CCCommonUtils.setShowTime(entities);
				}
			};

			public void success() {
				super.success();
				progressDialog.dismiss();
				if (entities != null) {
					// Drops rows the adapter already holds, such as messages that msgCall added
					// while the query ran, using ChatMsgEntity equality.
					entities.removeAll(mAdapter.getList());
					mAdapter.notifyAddChatData(entities);
				}
			};

			// Both fail overloads dismiss the dialog so it cannot stay on screen after an error.
			public void fail(JHException e) {
				super.fail(e);
				progressDialog.dismiss();
			}

			@Override
			public void fail(String errorMessage) {
				progressDialog.dismiss();
				super.fail(errorMessage);
			}
		};
		excutor.appendTask(task);
	}

	public FaceRelativeView.SendMessCall getSendMessCall() {
		return sendMessCall;
	}

	/**
	 * Field initializers run before the constructor body, so this callback already exists when
	 * initView passes it to faceRelativeView. Both overloads are synchronized, so a single message
	 * and a batch never interleave.
	 */
	private FaceRelativeView.SendMessCall sendMessCall = new FaceRelativeView.SendMessCall() {
		@Override
		public synchronized void msgCall(final ChatMsgEntity chatEntity) {
			chatEntity.setSceneType(sceneType);
			// Group messages are tagged with the square id and name, plus the app id only when
			// isSpecialApp is true.
			if (!TextUtils.isEmpty(squareId)) {
				chatEntity.setSquareAppId(isSpecialApp ? AppSystem
						.getInstance().getAppId() : "");
				chatEntity.setSquareId(squareId);
				chatEntity.setSquareName(squareName);
			}
			if (listView != null) {
				// Keeps a date the caller set and otherwise stamps the current time.
				Date date = new Date();
				if (chatEntity.getDate() != null)
					date = chatEntity.getDate();
				// Own messages get the current user, a fresh GUID and comMeg 0, which marks them
				// as local; initChatMsgEntity sets comMeg 1 for server history.
				if (chatEntity.isOurSelf()) {
					chatEntity.setDate(date);
					chatEntity.setRead(true);
					if (chatEntity.getContactDTO() == null) {
						chatEntity.setContactDTO(contactDto);
					}
					chatEntity.setUserid(ContextDTO.getUserId());
					chatEntity.setMsgid(GUID.getGUID());
					chatEntity.setComMeg(0);
				}
				if (chatEntity.isOurSelf()) {
					// 如果是自己就刷新Listview
					if (mAdapter != null) {
						String message = chatEntity.getMessage();
						// Emoji conversion runs only when the text contains both brackets.
						if (message.contains("[")&&message.contains("]")) {
						    // 表情符
							chatEntity.setSpannableString(FaceConversionUtil
									.getInstace().getExpressionString(context,
											message));

						}
						mAdapter.addItem(chatEntity, listView);
					}
					// The ContactDetailThread task is queued first, and a clone rather than the
					// displayed entity goes into the recent-contacts store.
					excutor.appendTask(new ContactDetailThread(chatEntity));
					try {
						NewlyContactsHelper.getInstance().insert(
								(ChatMsgEntity) chatEntity.clone());
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				} else {
					// Incoming voice and image messages are handed to downloadSound with the local
					// sound directory before they are shown.
					if (chatEntity.getType() == 2
							|| chatEntity.getType() == 3)
						mAdapter.downloadSound(
								chatEntity,
								0,
								SoundRecordingView
										.getSoundPath(getContext()));
					// Incoming messages go through sendChatMsgEntity, which moves to the main
					// thread and handles scrolling and the unread badge.
					sendChatMsgEntity(chatEntity, null);
				}
			}
			// Runs for own and incoming messages alike, so the conversation summary always follows
			// the latest message.
			final NewlyContactsDto session = getSession(chatEntity);
			excutor.appendTask(new BaseTask() {

				@Override
				public void doTask() throws JHException {
					NewlyContactsHelper.getInstance().updateRead(session);
				}

			});
			EventHandler.notifyEvent(EventHandler.Event.onChatChanged, session);
		}

		@Override
		public synchronized void msgCall(List<ChatMsgEntity> chatEntitys) {
			if (chatEntitys != null) {
				for (ChatMsgEntity chatMsgEntity : chatEntitys) {
					if (chatMsgEntity.getType() == 2) {
						mAdapter.downloadSound(
								chatMsgEntity,
								0,
								SoundRecordingView
										.getSoundPath(getContext()));
					}
				}
				sendChatMsgEntity(null, chatEntitys);
			}
		}

	};
	/**
	 * This and the codes below are distinct what-values matched in handler.
	 */
	private int AUTOSATRTMAKE = 6;
	private int HISTORY_PAGE_SIZE = 20;

	/**
	 * Type 1 starts recording, 2 stops and sends, 3 stops, sends and signals a timeout to
	 * faceRelativeView, and any other value cancels.
	 */
	public void CallinputAudioType(int type) {
		if (type == 1) {
			recordingView.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(AUTOSATRTMAKE);
		} else if (type == 2) {
			recordingView.setVisibility(View.GONE);
			handler.sendEmptyMessage(AUTOSTOPMAKE);
		} else if (type == 3) {
			recordingView.setVisibility(View.GONE);
			handler.sendEmptyMessage(AUTOSTOPMAKE);
			faceRelativeView.callTimeOut();
		} else {
			handler.sendEmptyMessage(AUTOCANCALMAKE);
			recordingView.setVisibility(View.GONE);
		}
	}
	private int AUTOSTOPMAKE = 8;
	private int AUTOCANCALMAKE = 12;
	/**
	 * Built during field initialization without an explicit Looper, so it binds to the looper of
	 * the thread that constructs the view.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == AUTOSATRTMAKE) {
				recordingView.startAudio();
			} else if (msg.what == AUTOSTOPMAKE) {
				recordingView.stopAudio();
				// Recordings with a length of 0 show the "too short" toast; for example a length
				// of 3 becomes a type-2 own message with soundTime 3.
				long millionSeconds = recordingView.getMillionSeconds();
				if (millionSeconds >= 1) {// 不能小于1S
					ChatMsgEntity chatEntity = new ChatMsgEntity();
					chatEntity.setOurSelf(true);
					chatEntity.setMessage(recordingView.getAudioPath());
					chatEntity.setSoundTime(Math.max((int) millionSeconds, 1));// 至少1s
					chatEntity.setType(2);
					chatEntity.setRead(true);
					chatEntity.setComMeg(0);
					// Goes through the same path as typed messages, so the voice note is shown,
					// queued and summarized.
					sendMessCall.msgCall(chatEntity);
				} else {
					BaseToastV.getInstance(context).showToastShort(
							"说话时间太短");
				}
			} else if (AUTOCANCALMAKE == msg.what) {
				recordingView.stopAudio();
			}
			return false;
		}
	});
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			ChatMsgEntity chatMsgEntity = mAdapter.getList()
					.get(position);
			// Welcome entries get no options dialog, but the long press is still consumed.
			if (chatMsgEntity.getType() != 50) {
				longSelectedItem(position);
			}
			return true;
		}
	};

	public void CallMess(int type) {
		callMess.Call(type);
	}

	/**
	 * The dialog is built once and reused; the pressed position is stored as the copy button's tag
	 * for onClick.
	 */
	private void longSelectedItem(int potion) {
		if (alertDialog == null) {
			alertDialog = new Dialog(context, R.style.process_dialog);
			View alert = View.inflate(context, R.layout.cc_dialog_del_top_layout,
					null);
			title = (TextView) alert.findViewById(R.id.tv_title);
			copyCharacter = (TextView) alert.findViewById(R.id.tv_top);
			copyCharacter.setOnClickListener(this);
			deleteAll = (TextView) alert.findViewById(R.id.tv_delete);
			deleteAll.setOnClickListener(this);
			alertDialog.setContentView(alert);
			alertDialog.setCanceledOnTouchOutside(true);
			title.setText("信息选项");
			copyCharacter.setText("复制");
			deleteAll.setText("清空消息");
		}
		copyCharacter.setTag(potion);
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity; the dialog views are null until the first long press,
		// so those branches cannot match before then.
		if (copyCharacter == v) {
			alertDialog.dismiss();
			int position = (Integer) v.getTag();
			ChatMsgEntity chatMsgEntity = mAdapter.getItemChat(position);
			// Only type 1, which is text, can be copied; the clipboard service is fetched on first
			// use.
			if (chatMsgEntity.getType() != 1) {
				BaseToastV.getInstance(context).showToastShort(
						"图片和语音不提供复制");
			} else {
				if (cmb == null) {
					cmb = (ClipboardManager) getContext().getSystemService(
							getContext().CLIPBOARD_SERVICE);
				}
				cmb.setText(chatMsgEntity.getMessage());
				BaseToastV.getInstance(context).showToastShort(
						"复制成功");
			}
		} else if (deleteAll == v) {
			alertDialog.dismiss();
			showdeletedialog();
		} else if (mTvToBottom == v) {
			if (mAdapter.getCount() > 0) {
				listView.setSelection(mAdapter.getCount());
			}
		}
	}

	/**
	 * Runs in the background: it updates the recent-contacts list, then deletes either the
	 * one-to-one rows for this user, app, peer and scene or the group rows for the session's
	 * square. Exceptions are printed and swallowed, so the task never fails.
	 */
	private void deleteUserData(final NewlyContactsDto session) {
		excutor.appendTask(new BaseTask() {

			@Override
			public void doTask() throws JHException {
				try {
					NewlyContactsHelper.getInstance().updateAdviewsList(session);
					String squareId = session.getSquareId();
					if (TextUtils.isEmpty(squareId))
						ContactDetailHelper.getInstance().deleteother(
								ContextDTO.getUserId(),
								contactDto.getUserAppId(),
								contactDto.getUserid(),
								sceneType == null ? "" : sceneType);
					else
						ContactDetailHelper.getInstance().deleteSquareData(
								ContextDTO.getCurrentUserId(), squareId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 删除全部聊天记录
	private void showdeletedialog() {
		final AlertView alertView = new AlertView(getContext());
		alertView.setTitle(R.string.str_delete);
		alertView
				.setContent("确定删除全部对话?");
		alertView.setCanceledOnTouchOutside(true);
		alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ChatMsgEntity chatMsgEntity = mAdapter.getList().get(
						mAdapter.getCount() - 1);
				chatMsgEntity.setMessage("");
				chatMsgEntity.setSquareName(squareName);
				final NewlyContactsDto session = getSession(chatMsgEntity);
				EventHandler.notifyEvent(EventHandler.Event.onChatChanged,
						session);
				deleteUserData(session);
				mAdapter.stopAnim();
				AudioTool.getInstance().stopPlayRecord();
				mAdapter.notifyDelData();// 清空内存消息
			}
		});
		alertView.show();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// One-to-one chats page through the local database, and group chats go to the server.
		if (TextUtils.isEmpty(squareId))
			getMoreData();
		else
			getHistorySquareChat();
	}

	/**
	 * Server paging cursor; empty asks for the newest page, and each successful response moves it.
	 */
	private String historyMsgId = "";

	/**
	 * 获取群聊历史消息
	 */
	public void getHistorySquareChat() {
		if (TextUtils.isEmpty(historyMsgId)) {
			for (ChatMsgEntity entity : mAdapter.getList()) {
				if (entity.getComMeg() == 1) {
					historyMsgId = entity.getMsgid();
					break;
				}
			}
		}
		ReqHistoryChatDTO reqDTO = new ReqHistoryChatDTO();
		if (TextUtils.isEmpty(historyMsgId))
			historyMsgId = "";
		reqDTO.setMsgId(historyMsgId);
		reqDTO.setPageCount(HISTORY_PAGE_SIZE);
		reqDTO.setSquareId(squareId);
		if (callBack == null)
			callBack = new ICallBack<List<MessageBody>>() {

				@Override
				public void success(List<MessageBody> t) {
					pullRefreshView.onHeaderRefreshComplete(new Date());
					List<ChatMsgEntity> temps = new ArrayList<ChatMsgEntity>();
					if (t != null) {
						// The first non-empty msgId in the response becomes the cursor for the
						// next pull.
						for (MessageBody body : t) {
							String msgId = body.getMsgId();
							if(!TextUtils.isEmpty(msgId)){
								historyMsgId = msgId;
								break;
							}
						}
						for (MessageBody body : t) {
							// Type-10 bodies are never shown.
							if (body.getType() == 10)
								continue;
							ChatMsgEntity entity = initChatMsgEntity(body);
							entity.setRead(true);
							entity.setSquareId(squareId);
							String userId = ContextDTO.getCurrentUserId();
							// Bodies sent by the current user are marked as own messages.
							if (userId != null
									&& userId.equals(body.getFromid())) {
								entity.setOurSelf(true);
							}
							if (!mAdapter.getList().contains(entity)) {
								temps.add(entity);
							}
						}
						if (temps.size() > 0) {
							// With a single row shown, such as the welcome entry alone, the last
							// element of the response is stored and broadcast as the group
							// session.
							if (mAdapter.getCount() == 1) {
								// 保证加载更多历史以后，会话框缓存内容扔然指向最新一条
								ChatMsgEntity chatMsgEntity = temps.get(temps
										.size() - 1);
								chatMsgEntity.setSquareName(squareName);
								chatMsgEntity.setSquareAppId(isSpecialApp ? AppSystem.getInstance().getAppId() : "");
								// 更新群聊会话
								NewlyContactsHelper.getInstance().insert(
										chatMsgEntity);
								final NewlyContactsDto session = getSession(chatMsgEntity);
								EventHandler
										.notifyEvent(
												EventHandler.Event.onChatChanged,
												session);
							}
							if (mAdapter.getCount() > 0) {
								// A second pass against the adapter, which the session update
								// above may have touched.
								temps.removeAll(mAdapter.getList());
							}
							mAdapter.notifyAddChatData(temps);
							// 缓存消息至DB
							ContactDetailHelper.getInstance().insert(temps);
						}
					}
				}

				@Override
				public void fail(List<MessageBody> t) {
					// Server failure falls back to the local cache.
					pullRefreshView.onHeaderRefreshComplete(new Date());
					getHistorySquareCache();
				}
			};
		if (NetUtils.isNetworkConnected(context)) {
			excutor.appendTask(new GetSquareHistoryChatTask(reqDTO, callBack));
		} else {
			mToast.showToastShort("请检查网络");
			pullRefreshView.onHeaderRefreshComplete(new Date());
			getHistorySquareCache();
		}
	}

	/**
	 * 获取历史消息缓存
	 */
	private void getHistorySquareCache() {
		Date date = null;
		for (ChatMsgEntity entity : mAdapter.getList()) {
			if (entity.getType() == 50)// 会话开头--欢迎语
				continue;
			if (entity.getComMeg() == 1) {
				date = entity.getDate();
				break;
			}
		}
		List<ChatMsgEntity> newEntities = new ArrayList<ChatMsgEntity>();
		List<ChatMsgEntity> temps = ContactDetailHelper.getInstance().querySquareChatMsg(
				ContextDTO.getCurrentUserId(), squareId, date,
				HISTORY_PAGE_SIZE);
		for (ChatMsgEntity entity : temps) {
			if (!mAdapter.getList().contains(entity)) {
				newEntities.add(entity);
			}
		}
		if (newEntities.size() > 0) {
			if (mAdapter.getCount() > 0) {
				newEntities.removeAll(mAdapter.getList());
			}
			mAdapter.notifyAddChatData(newEntities);

		}
	}

	private ICallBack<List<MessageBody>> callBack;

	/**
	 * The sender goes into a fresh ContactDTO while userid holds the current user. comMeg 1 marks
	 * server origin, voice (type 2) starts unread and every other type starts read.
	 */
	private ChatMsgEntity initChatMsgEntity(MessageBody body) {
		ContactDTO contactDTO = new ContactDTO(); // 对方信息
		contactDTO.setUserid(body.getFromid());
		contactDTO.setName(body.getUserName());
		contactDTO.setUrl(body.getIconPath());
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(new Date(body.getDate()));
		entity.setMessage(body.getMessage());
		entity.setUserid(ContextDTO.getCurrentUserId());
		entity.setType(body.getType());
		entity.setOurSelf(false);
		entity.setComMeg(1);
		entity.setRead(body.getType() != 2);
		entity.setContactDTO(contactDTO);
		entity.setMsgid(body.getMsgId());
		entity.setSoundTime(body.getSoundtime());
		return entity;
	}

	/**
	 * 点击下一页
	 */
	private void getMoreData() {
		Date date = null;
		if (mAdapter.getCount() > 0)
			date = mAdapter.getList().get(0).getDate();
		String otherUserId = contactDto.getUserid();
		if ("system_msg".equals(sceneType)) {
			otherUserId = "system_msg";
		}
		((ContactDetailActivity) getContext())
				.excuteTask(new LoadMoreTask(contactDto.getUserAppId(),
						otherUserId, sceneType == null ? "" : sceneType, date,
						10, new ICallBack<List<ChatMsgEntity>>() {
							@Override
							public void success(List<ChatMsgEntity> t) {
								pullRefreshView
										.onHeaderRefreshComplete(new Date());
								if (t != null && t.size() > 0) {
									mAdapter.notifyAddChatData(t);
								} else {
									mToast.showToastShort(getContext()
											.getString(
													R.string.str_no_more_data));
								}
							}

							@Override
							public void fail(List<ChatMsgEntity> t) {
								pullRefreshView
										.onHeaderRefreshComplete(new Date());
							}
						}));
	}

    /**
     * Set during field initialization, so initData can use it in the constructor.
     */
    private AdvertiseSetting setting = AdvertiseSetting.getInstance();
	/**
	 * Counts incoming batches that arrived while the list was not at its bottom; the scroll
	 * listener resets it.
	 */
	private int notReadCount = 0;
	/**
	 * 在主线程中把收到的消息加入列表
	 */
	private void sendChatMsgEntity(final ChatMsgEntity entity,
			final List<ChatMsgEntity> chatEntities) {
		Runnable task = new Runnable() {

			@Override
			public void run() {
				List<ChatMsgEntity> entities = new ArrayList<ChatMsgEntity>();
				if (chatEntities != null)
					entities.addAll(chatEntities);
				else
					entities.add(entity);
				if (entities.size() > 0) {
					mAdapter.notifyAddChatData(entities);
					int firstVisiblePosition = listView
							.getFirstVisiblePosition();
					int childCount = listView.getChildCount();
					// After one new row, for example first 15, 5 children and a count now of 21
					// gives 20 == 20, so the view was at the bottom and scrolls after 300 ms.
					if (firstVisiblePosition + childCount == mAdapter
							.getCount() - 1) {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								listView.setSelection(mAdapter.getCount());
							}
						}, 300);
					} else {
						notReadCount++;
						mTvToBottom.setVisibility(View.VISIBLE);
						// The badge text is capped, so 120 unread shows "99".
						if (notReadCount > 99)
							mTvToBottom.setText("99");
						else
							mTvToBottom.setText(notReadCount + "");
					}
				}
			}
		};
		// Runs inline on the main thread and otherwise posts to the main looper, because the
		// adapter and views must be touched there.
		long threadId = Thread.currentThread().getId();
		long mainId = Looper.getMainLooper().getThread().getId();
		if (threadId == mainId)
			task.run();
		else
			new Handler(Looper.getMainLooper()).post(task);
	}
}
