/*
 * Builds a visitor home screen: a list headed by a group-chat row and an optional customer-service
 * row, followed by contacts near the device's location, sorted by letter with a side index bar.
 * Construction inflates the layout and adds the headers. It then shows cached data from the local
 * databases and starts network refreshes, and loadingData starts them again for a signed-in user.
 * Each request sets one finished flag, and once all three are set, setRefreshBtnVisible calls the
 * HomeSetMenu callback and clears them. Async callbacks rewrite the header label and click-target
 * fields, then apply them by posting to a Handler.
 */
package com.jh.market.contact.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.location.JHLocationListener;
import com.jh.common.location.LocationInfo;
import com.jh.common.location.LocationService;
import com.jh.common.org.AppIdOwnerIdTypeDTO;
import com.jh.common.org.GetOrgAndCreator;
import com.jh.common.org.GetOrgAndCreatorCallBack;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.CustomerServiceListActivity;
import com.jh.contact.CustomerServiceSceneActivity;
import com.jh.contact.SquareListActivity;
import com.jh.contact.ccp.util.PinYinUtils;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.GetNearUUserDTO;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.domain.SquareDTO;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.model.db.SquareDBHelper;
import com.jh.contact.task.GetAllSqareTask;
import com.jh.contact.task.GetNearUUserTask;
import com.jh.contact.task.GetSceneTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.Constants;
import com.jh.contact.util.NetUtils;
import com.jh.contact.view.HeaderView;
import com.jh.contact.view.SideBarView;
import com.jh.market.R;
import com.jh.market.contact.adapter.VisitorAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 游客主页
 */
public class VisitorContactView extends RelativeLayout {
	private LinearLayout mFrameLayout;
	private TextView mDialog;
	public SideBarView mSideBar;
	private ListView mSortListView;
	private VisitorAdapter mAdapter;
	private Context mContext;
	private View mView;
	private ProgressBar mProgressBar;
	/**
	 * Set by loadingData; the first network step that finds no connection clears it and calls
	 * setMenuVisible, so a later step without a connection only shows the toast.
	 */
	private boolean loading;
	/**
	 * Each of these three flags is set by both the success and fail paths of its request, and
	 * setRefreshBtnVisible clears all three together.
	 */
	private boolean getSquareFinished; //是否获取完群聊数据
	private boolean getSceneFinished; //是否获取完客服数据
	private boolean getNearUserFinished; // 是否获取完按地理位置的联系人列表


	/**
	 * A non-empty per-user scene type from this setting means the customer-service header and
	 * scene requests are skipped.
	 */
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();
	/**
	 * Runs the location timeout and the listener registration; separate from the handler used for
	 * header updates.
	 */
	private Handler mHandler = new Handler();

	private TextView mFrameTextView;
	private View mSquareView = null;
	private View mServeView = null;
	/**
	 * The label and target start as the no-group case; setSquareView rewrites both after each
	 * cache or network result.
	 */
	private String squareName = "群聊";
	private Class<?> squareClazz = ContactDetailActivity.class;

	private TextView tvSquareName;

	/**
	 * Created lazily and set back to null on unregister, so the next call to
	 * getNearUserFromNetWork after a result or a timeout builds a fresh listener.
	 */
	private JHLocationListener locationListener = null;
	/**
	 * Non-null only when exactly one scene was loaded; the click handler then passes its type and
	 * name as extras.
	 */
	private SceneDTO scene = null;
	private Class<?> sceneClazz = CustomerServiceListActivity.class;
	private String sceneName = "客服";
	private TextView tvSceneName;

	public VisitorContactView(Context context) {
		this(context, null);
	}

	public VisitorContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public VisitorContactView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Headers are added before initData sets the adapter, because older ListView versions reject
	 * addHeaderView after setAdapter.
	 */
	private void initView(Context context) {
		mContext = context;
		excutor = new ConcurrenceExcutor(10);
		mView = View.inflate(mContext, R.layout.cc_view_visitor_layout, null);
		mSortListView = (ListView) mView.findViewById(R.id.list_view);
		// The list stays hidden behind the progress bar until showSomeView runs, on cached
		// contacts or on a successful nearby-user result.
		mSortListView.setVisibility(View.INVISIBLE);
		mSideBar = (SideBarView) mView.findViewById(R.id.sidebar);
		mSideBar.addTopIcon();
		mDialog = (TextView) mView.findViewById(R.id.dialog);
		mFrameLayout = (LinearLayout) mView.findViewById(R.id.frame_tag);
		mFrameTextView = (TextView) mView.findViewById(R.id.frame_tv_tag);
		mSideBar.setTextView(mDialog);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
		mProgressBar.setVisibility(View.VISIBLE);

		addSquareHeadView(); // 增加群聊
		addServeHeadView(); // 增加客服

		initData();
		addView(mView);
		setMenuVisible();
	}

	private void setMenuVisible() {
		if (homeMenu != null) {
			homeMenu.setMenuVisible();
		}
	}

	public HomeSetMenu getHomeMenu() {
		return homeMenu;
	}

	/**
	 * The callback registered here is what setRefreshBtnVisible and the no-network paths invoke.
	 */
	public void setHomeMenu(HomeSetMenu homeMenu) {
		this.homeMenu = homeMenu;
	}

	private HomeSetMenu homeMenu;

	/**
	 * Always added first, so it sits at header position 0 and the header count is 1 before the
	 * service row is added.
	 */
	private void addSquareHeadView() {
		mSquareView = LayoutInflater.from(mContext).inflate(
				R.layout.cc_view_header_contacts, null);
		HeaderView hvHeader = (HeaderView) mSquareView
				.findViewById(R.id.header_view);
		tvSquareName = (TextView) mSquareView.findViewById(R.id.tv_user_name);
		hvHeader.setImageResId(R.drawable.cc_ic_chat_square);
		mSquareView.findViewById(R.id.line).setVisibility(View.GONE);
		hvHeader.setBackgroundColor(mContext.getResources().getColor(
				R.color.transparent));
		tvSquareName.setText("群聊");
		// Opens the group list until setSquareView replaces this listener with one chosen by the
		// group data.
		mSquareView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SquareListActivity.class);// 进群聊列表
				mContext.startActivity(intent);
			}
		});
		mSortListView.addHeaderView(mSquareView);
	}

	/**
	 * Adds the row only for a signed-in user with an empty scene type, which keeps the header
	 * count at 1 or 2; setServiceView and the click and scroll offsets rely on that.
	 */
	private void addServeHeadView() {
		String userId = ContextDTO.getCurrentUserId();
		if(TextUtils.isEmpty(userId)){
			return;
		}
		String userSceneType = setting.getUserSceneType(userId);
		if (!TextUtils.isEmpty(userSceneType)) {
			return;
		}
		mServeView = LayoutInflater.from(mContext).inflate(
				R.layout.cc_view_header_contacts, null);
		HeaderView hvHeader = (HeaderView) mServeView
				.findViewById(R.id.header_view);
		tvSceneName = (TextView) mServeView.findViewById(R.id.tv_user_name);
		mServeView.findViewById(R.id.line).setVisibility(View.GONE);
		hvHeader.setImageResId(R.drawable.cc_ic_npc_list);
		hvHeader.setBackgroundColor(mContext.getResources().getColor(
				R.color.transparent));
		tvSceneName.setText("客服"); // 进去先显示为客服，然后再更新数据库
		mServeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						CustomerServiceListActivity.class);// 进客服列表
				mContext.startActivity(intent);
			}
		});
		mSortListView.addHeaderView(mServeView);
	}

	/**
	 * Each cache loader below also starts its own network request, so construction fires the
	 * group, scene (when enabled) and nearby-user requests.
	 */
	private void initData() {
		hideSomeView();
		mAdapter = new VisitorAdapter(mContext, Constants.SCENE_TYPE_CONTACT);
		mSortListView.setAdapter(mAdapter);
		mSideBar.setOnTouchingLetterChangedListener(new onTouchingLetterChangedListen());
		mSortListView.setOnItemClickListener(new onItemClickListen());
		mSortListView.setOnScrollListener(new LvScrollEvent());
		getSquareListFromCache(); // 获取群聊
		String userId = ContextDTO.getCurrentUserId();
		if(!TextUtils.isEmpty(userId)){
			String userSceneType = setting.getUserSceneType(userId);
			if (TextUtils.isEmpty(userSceneType)) {
				getSceneListFromCache();
			}
		}

		// Shows cached contacts and then starts the location-based refresh.
		loadUserInfoData(); // 获取联系人
	}

	/**
	 * 获取群聊 按地理位置获取枚举
	 */
	public void loadingData() {
		// Does nothing when no user is signed in, so the finished flags stay unset and the menu
		// callback is not reached.
		loading = true;
		String userId = ContextDTO.getCurrentUserId();
		if(!TextUtils.isEmpty(userId)){
			String userSceneType = setting.getUserSceneType(userId);
			if (TextUtils.isEmpty(userSceneType)) {
				getSceneListFromNetWork();
			} else {
				// Counting the skipped scene request as finished lets setRefreshBtnVisible
				// complete with only the other two.
				getSceneFinished = true;
			}

			getSquareListFromNetWork();

			getNearUserFromNetWork();
		}
	}

	//------------------------获取客服 逻辑 开始----------------------------------
	private void getSceneListFromNetWork() {
		// 判断是否有网络
		if (!NetUtils.isNetworkConnected(mContext)) {
			if (loading) {
				loading = false;
				setMenuVisible();
			}
			BaseToastV.getInstance(mContext).showToastShort(
					mContext.getResources().getString(R.string.str_no_network));
			return;
		}

		// The app master is the owner id when the owner type is 0 and the creator id otherwise;
		// for example, owner type 1 with creator "c1" sends "c1", and a null result is sent as an
		// empty string.
		GetOrgAndCreatorCallBack getOrgAndCreatorCallBack = new GetOrgAndCreatorCallBack() {
			@Override
			public void success(AppIdOwnerIdTypeDTO dto, String creatorId,
					boolean fromCache) {
				String appMaster;
				if (dto.getOwnerType() == 0) {
					appMaster = dto.getOwnerId();
				} else {
					appMaster = creatorId;
				}
				if (appMaster == null) {
					appMaster = "";
				}
				// This request goes through the shared executor instance, while the nearby-user
				// request uses this view's own executor.
				ConcurrenceExcutor.getInstance().appendTask(
						new GetSceneTask(AppSystem.getInstance().getAppId(),
								appMaster,
								new ICallBack<List<SceneDTO>>() {
									@Override
									public void success(List<SceneDTO> t) {
										// 更新数据库
										SceneDBHelper.getInstance()
												.insertAllAndClearDB(t);
										getSceneFinished = true;
										setRefreshBtnVisible();
										setServiceView(t);
									}

									@Override
									public void fail(List<SceneDTO> t) {
										getSceneFinished = true;
										setRefreshBtnVisible();
									}
								}));
			}

			@Override
			public void fail() {
				getSceneFinished = true;
				setRefreshBtnVisible();
			}
		};
		new GetOrgAndCreator(getOrgAndCreatorCallBack).start();
	}

	/**
	 * A plain Handler bound to the constructing thread's looper; header label and listener changes
	 * are posted here.
	 */
	private Handler handler = new Handler() {
	};

	/**
	 * Null entries are skipped; every other entry gets a sort letter from its name.
	 */
	private void setListDataSortLetters(List<ContactDTO> list) {
		for (int i = 0; i < list.size(); i++) {
			ContactDTO userInfo = list.get(i);
			if (userInfo != null) {
				setSingleSortLetters(userInfo);
			}
		}
	}

	public void setSingleSortLetters(ContactDTO userInfo) {
		// The name must be non-null; a blank name, or one with empty pinyin, leaves the entry's
		// sort letter unchanged.
		if (TextUtils.isEmpty(userInfo.getName().trim())) {
			return;
		}
		String sortString;
		String name = userInfo.getName();
		String pingYin = PinYinUtils.getPingYin(name);
		if (!TextUtils.isEmpty(pingYin)) {
			// The first pinyin letter, upper-cased, becomes the section: pinyin starting with "l"
			// gives "L", while a first character such as "3" fails the A-Z test and gives "#".
			sortString = pingYin.substring(0, 1).toUpperCase(Locale.CHINA);
			if (sortString.matches("[A-Z]")) {
				userInfo.setSortLetters(sortString);
			} else {
				userInfo.setSortLetters("#");
			}
		}
	}

	/**
	 * Cached scenes are shown at once, then replaced by the network result when it arrives.
	 */
	private void getSceneListFromCache() {
		List<SceneDTO> allScenes = SceneDBHelper.getInstance()
				.getAllScenes();
		setServiceView(allScenes);
		getSceneListFromNetWork(); // 从网络获取
	}

	private void setServiceView(List<SceneDTO> list) {
		if (list != null && list.size() > 0) {
			// 先判断是否上次没有显示客服
			if (mSortListView.getHeaderViewsCount() == 1) {
				addServeHeadView();
				mAdapter.notifyDataSetChanged();
			}
			// Exactly one scene opens its list directly under that scene's name, defaulting to
			// "客服"; several open the scene chooser under the generic label.
			if (list.size() == 1) {
				scene = list.get(0);
				sceneName = scene.getSceneName();
				sceneName = sceneName == null ? "客服" : sceneName;
				sceneClazz = CustomerServiceListActivity.class;
			} else {
				sceneClazz = CustomerServiceSceneActivity.class;
				sceneName = "客服";
				scene = null;
			}
			// Posted so the label and listener change on the handler's thread; scene, sceneName
			// and sceneClazz are read when the click happens, not when the post runs.
			handler.post(new Runnable() {

				@Override
				public void run() {
					tvSceneName.setText(sceneName);
					mServeView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							if (scene != null) {
								String sceneType = scene.getSceneType();
								intent.putExtra("scene_type", sceneType);
								intent.putExtra("scene_name", scene.getSceneName());
							}
							intent.setClass(mContext, sceneClazz);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(intent);
						}
					});
				}
			});
		} else {
			// 先判断是否上次有显示客服
			if (mSortListView.getHeaderViewsCount() == 2) {
				mSortListView.removeHeaderView(mServeView);
				mServeView = null;
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	//----------------------------------获取客服逻辑结束------------------------------------------

	//---------------------------------获取群聊 逻辑 开始-----------------------------------------
	/**
	 * 从缓存获取群列表
	 */
	public void getSquareListFromCache() {
		String userId = ContextDTO.getCurrentUserId();
		// Without a signed-in user, neither the cache nor the network is queried, and the group
		// header keeps its defaults.
		if(!TextUtils.isEmpty(userId)){
			List<SquareDTO> data = SquareDBHelper.getInstance().getAllSquare(
					userId);
			setSquareView(data);
			getSquareListFromNetWork();
		}
	}

	/**
	 * 从网络获取群列表
	 */
	private void getSquareListFromNetWork() {
		// 判断是否有网络
		if (!NetUtils.isNetworkConnected(mContext)) {
			if (loading) {
				loading = false;
				setMenuVisible();
			}

			BaseToastV.getInstance(mContext).showToastShort(
					mContext.getResources().getString(R.string.str_no_network));
			return;
		}
		final String userId = ContextDTO.getCurrentUserId();
		// The task is run through the hosting activity, so the context must be a BaseActivity.
		if(!TextUtils.isEmpty(userId)){
			((BaseActivity) mContext).excuteTask(new GetAllSqareTask(
					AppSystem.getInstance().getAppId(), userId,
					new ICallBack<List<SquareDTO>>() {
						@Override
						public void success(List<SquareDTO> data) {
							getSquareFinished = true;
							setRefreshBtnVisible();
							if (data != null && data.size() > 0) {
								for (SquareDTO sq : data) {
									// Each group is stamped with the current user id before
									// storing, so getAllSquare can read it back for this user.
									sq.setUserId(userId);
								}
								SquareDBHelper.getInstance().addAllSquare(data);
							} else {
								// An empty or null result clears this user's stored groups, so the
								// next cache read shows the no-group state.
								SquareDBHelper.getInstance().delAll(userId);
							}
							setSquareView(data);
						}

						@Override
						public void fail(List<SquareDTO> data) {
							getSquareFinished = true;
							setRefreshBtnVisible();
						}
					}));
		}

	}

	/**
	 * With at least one group the row reads "群组" and opens the group list; with none it reads "群聊"
	 * and opens ContactDetailActivity through its static starter.
	 */
	private void setSquareView(List<SquareDTO> data) {
		if (data != null && data.size() > 0) {
			squareName = "群组";
			squareClazz = SquareListActivity.class;
		} else {
			squareClazz = ContactDetailActivity.class;
			squareName = "群聊";
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				tvSquareName.setText(squareName);
				mSquareView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (squareClazz == ContactDetailActivity.class) {
							ContactDetailActivity.startActivity(mContext,
									AppSystem.getInstance().getAppId(),
									squareName, true);
						} else {
							Intent intent = new Intent();
							intent.setClass(mContext, squareClazz);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(intent);
						}
					}
				});
			}
		});
	}
	//--------------------------------------获取群聊结束-----------------------------------

	//--------------------------------按地理位置获取联系人开始------------------------
	/**
	 * 加载数据
	 */
	private void loadUserInfoData() {
		List<ContactDTO> cons = ContactDBHelper.getInstance().getListInfo(
				ContextDTO.getCurrentUserId(), Constants.SCENE_TYPE_CONTACT, 0, 1000);

		if (cons != null && cons.size() > 0) {
			// 有缓存数据显示缓存数据
			showSomeView();
			// 隐藏空白页面
			setEmptyView();

			setListDataSortLetters(cons);
		}

		// The adapter is notified even when the cache returned nothing, before the network refresh
		// begins.
		mAdapter.notifyAddData(cons);

		getNearUserFromNetWork();
	}

	private ConcurrenceExcutor excutor;


	/**
	 * Runs on the timeout: it stops listening, counts the nearby-user load as finished and passes
	 * null, so the cached list stays in place.
	 */
	private Runnable delayCallBack = new Runnable() {
		@Override
		public void run() {
			unregisterLocationListener();
			getNearUserFinished = true;
			setRefreshBtnVisible();
			refreshContactList(null); // 表示刷新失败
		}
	};

	private void getNearUserFromNetWork() {
		// 判断是否有网络
		if (!NetUtils.isNetworkConnected(mContext)) {
			if (loading) {
				loading = false;
				setMenuVisible();
			}

			BaseToastV.getInstance(mContext).showToastShort(
					mContext.getResources().getString(R.string.str_no_network));
			return;
		}

		// If no location arrives within 10 seconds, delayCallBack drops the listener, counts the
		// load as finished and leaves the contact list as it is; a location that does arrive
		// cancels this timeout.
		mHandler.postDelayed(delayCallBack,10 * 1000); // 获取地址失败，不再进行查询
		// An existing listener is kept, so calling this again while waiting for a location reuses
		// it instead of creating a second one.
		if(locationListener == null){
			locationListener = new JHLocationListener() {
				@Override
				public void onLocationChanged(LocationInfo location) {
					mHandler.removeCallbacks(delayCallBack); // 移除延迟结束
					// Unregistering on the first fix means one location yields one nearby-user
					// request.
					unregisterLocationListener();
					GetNearUUserDTO reqDTO = new GetNearUUserDTO();
					reqDTO.setAppId(AppSystem.getInstance().getAppId());
					double longitude = location.getLongitude();
					double latitude = location.getLatitude();
					reqDTO.setLx(longitude);
					reqDTO.setLy(latitude);
					reqDTO.setuId(ContextDTO.getCurrentUserId());
					ICallBack<List<ContactDTO>> callBack = new ICallBack<List<ContactDTO>>() {

						@Override
						public void success(List<ContactDTO> t) {
							getNearUserFinished = true;
							setRefreshBtnVisible();
							List<ContactDTO> result;
							// A null success result becomes an empty list, which
							// refreshContactList treats as data, clearing the cached contacts.
							if(t == null){ // 取失败，刷新为空
								result = new ArrayList<ContactDTO>();
							}else{
								result = t;
							}
							showSomeView(); // 取成功显示
							// The current user is removed from the result before it replaces the
							// cache and the list.
							refreshContactList(filterSelf(result));
						}

						@Override
						public void fail(List<ContactDTO> t) {
							getNearUserFinished = true;
							setRefreshBtnVisible();
							refreshContactList(null); // 表示刷新失败
						}
					};
					excutor.appendTask(new GetNearUUserTask(reqDTO,callBack));
				}
			};
		}
		// Registration is posted to mHandler instead of being done inline.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LocationService.getInstance().registerListener(mContext, null,
						0, 0, locationListener);
			}
		});
	}

	/**
	 * Clearing the field lets the next refresh create and register a new listener.
	 */
	private void unregisterLocationListener(){
		if(locationListener != null){
			LocationService.getInstance().unregisterListener(locationListener);
			locationListener = null;
		}
	}
	/**
	 * 按地理位置获取联系人，自己不应该出现联系人列表
	 *
	 * @param contacts
	 */
	private List<ContactDTO> filterSelf(List<ContactDTO> contacts) {
		// Entries are removed from the given list in place, and the same list is returned; a null
		// current user id removes nothing.
		Iterator<ContactDTO> itertor = contacts.iterator();
		while (itertor.hasNext()) {
			ContactDTO next = itertor.next();
			String currentUserId = ContextDTO.getCurrentUserId();
			if(currentUserId != null && currentUserId.equals(next.getUserid())){
				itertor.remove(); // 删除自己
			}
		}
		return contacts;
	}

	/**
	 * 设置刷新按钮可见
	 */
	private void setRefreshBtnVisible() {
		if (getSceneFinished && getSquareFinished
				&& getNearUserFinished) {
			setMenuVisible();
			getSquareFinished = false;
			getSceneFinished = false;
			getNearUserFinished = false;
		}
	}

	/**
	 *
	 * @param data
	 *            联系人数据
	 */
	private void refreshContactList(List<ContactDTO> data) {
		// Only a non-null list replaces the cached contacts: the stored rows for this user and key
		// are cleared, then the new ones inserted, given their sort letters and shown.
		if (data != null) {
			ContactDBHelper.getInstance().clearDB(
					ContextDTO.getCurrentUserId(), Constants.SCENE_TYPE_CONTACT);
			ContactDBHelper.getInstance().insertAll(
					ContextDTO.getCurrentUserId(), data);
			setListDataSortLetters(data);
			mAdapter.notifyAddData(data);
		}
	}
// ---------------------------------按地理位置获取联系人结束-----------------------------------

	private void hideSomeView() {
		mProgressBar.setVisibility(View.VISIBLE);
		mSortListView.setVisibility(View.INVISIBLE);
	}

	private void showSomeView() {
		mProgressBar.setVisibility(View.GONE);
		mSortListView.setVisibility(View.VISIBLE);
	}

	private void setEmptyView() {
	}

	/**
	 * 列表滚动时更新分组标签
	 *
	 */
	class LvScrollEvent implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Positions count the headers, so with two header rows a first visible item of 5 maps
			// to adapter entry 3, whose sort letter is put in the tag.
			int position = firstVisibleItem
					- mSortListView.getHeaderViewsCount();
			if (position >= 0 && position < mAdapter.getCount()) {
				mFrameLayout.setVisibility(View.GONE);
				String sortLetters = mAdapter.getList().get(position).getSortLetters();
				mFrameTextView.setText(sortLetters);
			} else {
				mFrameLayout.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * 右边索引栏
	 *
	 */
	class onTouchingLetterChangedListen implements
			SideBarView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			// The top entry of the index bar scrolls to row 0, the first header; other entries
			// jump to the first contact in that letter's section.
			String strTop = mContext.getResources().getString(R.string.str_top_contact);
			if (s.equals(strTop)) {
				// -------------------------放第一位-----------------------------
				mSortListView.setSelection(0);
			} else {
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					// The section position is shifted past the headers: section start 4 with two
					// headers selects row 6, and -1 means no contact under that letter, so nothing
					// scrolls.
					mSortListView.setSelection(mSortListView
							.getHeaderViewsCount() + position);
				}
			}
		}
	}

	class onItemClickListen implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The header count is subtracted so the position addresses the adapter's list; only a
			// non-null contact opens its detail screen.
			int index = position - mSortListView.getHeaderViewsCount();

			ContactDTO contactDTO = (ContactDTO) mAdapter.getItem(index);

			if (contactDTO != null) {
				Intent intent = new Intent(mContext, ContactDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ContactDTO", contactDTO);
				intent.putExtra("scene_type", contactDTO.getSceneType());
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Implemented by the host to show its menu, called after a full refresh or when a loading
	 * round finds no network.
	 */
	public interface HomeSetMenu {
		void setMenuVisible();
	}
}
