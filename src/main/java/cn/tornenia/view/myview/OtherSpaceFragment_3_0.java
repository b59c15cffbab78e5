/*
 * Shows another user's profile page: a header with name, short details, verification badges and a
 * looping intro video over a cover image, plus three tabs (profile, posts, verification) hosted in
 * one container. On view creation it renders cached data from the local database, then asks the
 * server for fresh user info. User actions (follow, block, report, unfriend, chat) go out as
 * requests whose replies come back through the shared mHandler. That handler updates the relation
 * flags (isBlocked, isFriend, isAttention) and the local tables so the UI and cache stay in step.
 * The pull-to-refresh control is enabled only while the posts tab is shown.
 */
package cn.tornenia.view.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StreamUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.BuddyInventReqAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.common.ChecbigHeadActivity;
import cn.tornenia.view.common.interf.OnRefreshListener;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.FastBlur;
import cn.tornenia.view.component.StickScrollView;
import cn.tornenia.view.component.SwipeRefreshLayoutWithLocation;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.myview.data.DataFragment_3_0;
import cn.tornenia.view.myview.vip.VipShowActivity;

import com.amap.api.location.AMapLocation;
import com.example.commonlibrary.ImageLoaderUtility;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pub.recorder.util.ScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人空间 v 3.0
 *
 */
@SuppressLint("NewApi")
public class OtherSpaceFragment_3_0 extends BaseFragment implements View.OnClickListener  {

	private final String Tag ="OtherSpaceFragment_3_0";

	private Context context;
	private StickScrollView scollView;

	/** 当前 fragment*/
	private Fragment currentFragment;
	/** 资料 fragment*/
	private DataFragment_3_0 dataFragment;
	/** 动态 fragment*/
	private MsDynamicFragment dynamicFragment;
	/** 认证 fragment*/
	private MySpaceCertificationFragment_3_0 certificationFragment;
	/** 刷新控件*/
	private SwipeRefreshLayoutWithLocation swipeRefresh;
	/**
	 * Id of the user whose page is shown, read from the host activity's intent extra "tuserid" in
	 * onViewCreated.
	 */
	private long tuserid = 0L; // 用户id
	private UserInfo userInfo = null; // 用户信息
	/**
	 * The signed-in user's own record, loaded in getUserInfoFromDb; updateUI, the certification
	 * tab and onActivityResult read it without a null check.
	 */
	private UserInfo myInfo = null; // 自己的用户信息

	private boolean isYourSelf = false; // 是否是自己的空间
	/**
	 * These relation flags are seeded from the local database in getUserInfoFromDb and then
	 * flipped by mHandler when a server reply reports success; the settings menu builds its
	 * entries from them.
	 */
	private boolean isBlocked = false; // 是否被拉入黑名单
	private boolean isFriend = false ; //是否好友
	private boolean isFriendBlocked = false ; ///是好友&黑名单
	private boolean isAttention = false; //是否关注
	private VideoView vv_produce;
	/**
	 * Income labels from a string array; updateUI indexes it with the user's income code minus
	 * one, so code 1 maps to element 0 and code 0 shows nothing.
	 */
	private String income[]; // 收入

	private LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(context);
	private BuddyInventReqAdapter dbBiAdapter =new BuddyInventReqAdapter(context);
	private UserMessageAdapter  bdMsgAdapter = new UserMessageAdapter(context);
	private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(context);
	private UserRequest userReq;
	private IMRequest imReq;
	private WSRequest wsReq;
	private ImageView scaleBg;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_other_space, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		tuserid = getActivity().getIntent().getExtras().getLong("tuserid"); // 对端用户ID
		LogUtil.info(Tag, "tuserid = " + tuserid);
		initView();
		initListener();
		initData();
	}
	
	/**
	 * Fetches the three request objects from the application bean registry; this runs before any
	 * lifecycle callback, so the requests are ready when onViewCreated starts issuing them.
	 */
	public OtherSpaceFragment_3_0(){
		userReq = (UserRequest) ApplicationContext.getBean("userRequest");
		imReq = (IMRequest) ApplicationContext.getBean("imRequest");
		wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
	}
	
	@Override
	public void onPause() {
		// Stops playback and shows the cover image again whenever the fragment leaves the
		// foreground.
		pauseVideo();
		super.onPause();
	}

	/**
	 * Dispatches every click registered in initListener by view id. Actions on the other user
	 * first check that userInfo is loaded, and most refuse with a toast when its status is 0.
	 */
	@Override
	public void onClick(View v) {

		// 谁看过我 
		if (v.getId() == R.id.rl_visitor){
			
			Intent intent = new Intent(context, VisitorActivity.class);
			intent.putExtra("tuserid", tuserid);
			
			// Request code 0 is not handled specially, but onActivityResult still restarts the
			// video when any of these child screens returns.
			startActivityForResult(intent, 0);
		}
		// 好友
		else if(v.getId() ==  R.id.rl_friend ){
			Intent intent = new Intent(context, BuddyActivity.class);
			intent.putExtra("tuserid", tuserid);
			startActivityForResult(intent, 0);
		}
		// 关注
		else if(v.getId() ==  R.id.rl_attetion ){
			Intent intent =  new Intent(context, AttentionActivity.class);
			intent.putExtra("tuserid", tuserid);
			startActivityForResult(intent, 0);
		}

		// 发消息
		else if (v.getId() == R.id.tv_sendmsg) {
			// Nothing happens on a tap until a profile has loaded from either the database or the
			// server.
			if (userInfo != null){
				
				if( userInfo.getStatus() == 0) // 已经注销
					UIHelper.showToast(context, R.string.errmsg_101012);
				
				else{
					Intent intent = new Intent(context, ChatActivity.class);
					// ChatActivity identifies the peer by the "buddyid" and "buddyname" extras.
					intent.putExtra("buddyid", userInfo.getUserid());
					intent.putExtra("buddyname", userInfo.getUsername());
					startActivityForResult(intent, 0);
				}
			}
		}
		// 关注
		else if( v.getId() == R.id.tv_attention ) {
			if (userInfo != null){
				if( userInfo.getStatus() == 0){ // 已经注销
					UIHelper.showToast(context, R.string.errmsg_101012);
				}
				else{	
						// Status 1 asks to follow; the reply is handled under
						// Command.ID_sendAttention, which decides follow or unfollow from the
						// current isAttention flag.
						sendAttention(userInfo,1);
				}
			}
		}
		
		// 查看头像 
		else if( v.getId() == R.id.civ_user_head ) {
			if (userInfo != null){
				if( userInfo.getStatus() == 0) // 已经注销
					UIHelper.showToast(context, R.string.errmsg_101012);
					else{
						Intent intent = new Intent(context, ChecbigHeadActivity.class);
						// The large viewer gets the URL built from the small head key with type 2,
						// the same type updateHead uses for the big head.
						intent.putExtra("url", FileUtility.getFileURL(userInfo.getShead(), 2));
						startActivityForResult(intent, 0);
					}
				}
		}
		
		// 设置 
		else if( v.getId() == R.id.iv_setting ) {
			if( userInfo != null ) {
				ArrayList<String> settingList = new ArrayList<String>();
				// Users 10000 and 10001 get no block or report entries, so their menu holds at
				// most the unfollow and unfriend items.
				if ( tuserid != 10000L && tuserid != 10001L ) {
					if( isBlocked )
						settingList.add(context.getString(R.string.lb_block_cancle));
					else
						settingList.add(context.getString(R.string.lb_block));
					settingList.add(context.getString(R.string.lb_reporting));
				}
				if( isAttention ) {
					settingList.add(context.getString(R.string.lb_cancle_attention));
				}
				if( isFriend ){
					settingList.add(context.getString(R.string.lb_cancle_friend));
				}

				
				
				String[] settingArray = settingList.toArray(new String[settingList.size()]);

				CustomAlert.showAlert(context, context.getResources().getString(R.string.lb_select), settingArray, null, new CustomAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						Log.i(Tag, "which = " + whichButton);
						// userInfo is read when the user taps, not when the menu opens, so a
						// server reply that arrives in between is taken into account.
						if( userInfo.getStatus() == 0) // 已经注销
							UIHelper.showToast(context, R.string.errmsg_101012);
						else {
							// The index follows the order settingList was built in: 0 is block or
							// unblock, 1 is report, 2 is cancel follow if following and otherwise
							// remove friend, and 3 exists only when both the follow and friend
							// entries were added. For users 10000 and 10001 the index is shifted
							// by 2 to match.
							switch (whichButton < 0 || ( tuserid != 10000L && tuserid != 10001L ) ? whichButton : whichButton + 2) {
							case 0:
								if ( tuserid != 10000L && tuserid != 10001L ) {
									if( isBlocked == true)
										removeBlacklist(userInfo);
									else
										blacklistUser(userInfo);
								}
								break;

							case 1:
								reportAlert();
								break;
						///取消关注或删除好友  
								case 2: {

								if(isAttention ) { // 取消关注
									sendAttention(userInfo,0);
								} 
									else if (isFriend)
										sendRemoveFriend(tuserid);
								}
								break;
							case 3:
								if (isFriend)
									sendRemoveFriend(tuserid);
							 
								break;
							}
						}
					}
				}, null);
			}
		}
		
		// 动态
		else if( v.getId() == R.id.rb_dynamic ) {
			// Pull-to-refresh is enabled only here, so its load-more and refresh callbacks run
			// only after dynamicFragment exists.
			swipeRefresh.setEnabled(true);
			if( dynamicFragment == null) {
				dynamicFragment = new MsDynamicFragment();
				addFrament(R.id.fl_ms_tab_content, dynamicFragment);
				dynamicFragment.setOnRefreshListener(new OnRefreshListener() {
					
					@Override
					public void onRefreshComepelte(Boolean isUpdate) {
						if (isUpdate) {
							swipeRefresh.setRefreshing(false);
						} else {
							swipeRefresh.setLoadMore(false);
						}
					}
				});
				// Posted so that the refresh spinner starts after the layout has been attached;
				// the first visit to the tab triggers one update, and later visits only show the
				// fragment again.
				swipeRefresh.post(new Runnable() {
					@Override
					public void run() {
						swipeRefresh.setRefreshing(true);
						dynamicFragment.update();
					}
				});
				
			}
			// Each tab fragment is created once and then hidden or shown; currentFragment always
			// refers to the tab now visible.
			if( currentFragment!=dynamicFragment ) {
				hideFragment(currentFragment);
				showFragment(dynamicFragment);
				currentFragment = dynamicFragment;
			}
		}
		
		// 资料
		else if( v.getId() == R.id.rb_data ) {
			swipeRefresh.setEnabled(false);
			if( dataFragment == null ){
				dataFragment = new DataFragment_3_0();
				Bundle bundle = new Bundle();
				bundle.putLong("tuserid", tuserid);
				dataFragment.setArguments(bundle);
				addFrament(R.id.fl_ms_tab_content, dataFragment);
			}
			if( currentFragment!=dataFragment ) {
				hideFragment(currentFragment);
				showFragment(dataFragment);
				currentFragment = dataFragment;
			}
		}
		
		// 认证 
		else if( v.getId() == R.id.rb_certify ) {
			swipeRefresh.setEnabled(false);
			if( certificationFragment == null ){
				certificationFragment = new MySpaceCertificationFragment_3_0();
				Bundle bundle = new Bundle();
				bundle.putLong("tuserid", tuserid);
				// The certification tab receives the other user's verification JSON and the
				// viewer's own VIP flag when it is first created; later profile updates do not
				// reach these arguments.
				bundle.putString("prove", userInfo.getProve());
				bundle.putInt("vip", myInfo.getVip());
				certificationFragment.setArguments(bundle);
				addFrament(R.id.fl_ms_tab_content, certificationFragment);
			}
			if( currentFragment!=certificationFragment ) {
				hideFragment(currentFragment);
				showFragment(certificationFragment);
				currentFragment = certificationFragment;
			}
		}

		// 返回 
		else if( v.getId() == R.id.iv_header_back ) {
			getActivity().finish();
		}
		// 开通vip
		else if (v.getId() == R.id.tv_personal_vip) {
			Intent intent_account = new Intent(context, VipShowActivity.class);
			// The result is handled in onActivityResult; a successful purchase marks myInfo as
			// VIP.
			startActivityForResult(intent_account, Constants.REQUEST_VIP);
		}
		
		// 视频播放
		else if( v.getId() == R.id.iv_play ) {
			// The play icon and the cover area both toggle between playing and paused, based on
			// the VideoView's current state.
			if( vv_produce.isPlaying() )
				pauseVideo();
			else
				playVideo();
		}
		
		// 视频播放
		else if( v.getId() == R.id.view_bg ) {
			if( vv_produce.isPlaying() )
				pauseVideo();
			else
				playVideo();
		}
		
	}
	
	/**
	 * 初始化监听
	 */
	private void initListener() {
		
		// Registers this fragment as the click handler for each interactive view; these ids must
		// match the branches in onClick.
		aq.id(R.id.rl_attetion).getView().setOnClickListener(this);
		aq.id(R.id.rl_friend).getView().setOnClickListener(this);
		aq.id(R.id.rl_account).getView().setOnClickListener(this);
		aq.id(R.id.rb_data).getView().setOnClickListener(this);
		aq.id(R.id.rb_certify).getView().setOnClickListener(this);
		aq.id(R.id.rb_dynamic).getView().setOnClickListener(this);
		aq.id(R.id.iv_setting).getView().setOnClickListener(this);
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
		aq.id(R.id.tv_sendmsg).getView().setOnClickListener(this);
		aq.id(R.id.tv_attention).getView().setOnClickListener(this);
		aq.id(R.id.tv_personal_vip).getView().setOnClickListener(this);
		aq.id(R.id.iv_play).getView().setOnClickListener(this);
		aq.id(R.id.view_bg).getView().setOnClickListener(this);
		aq.id(R.id.civ_user_head).getView().setOnClickListener(this);
		
		// The listener fires only while refresh is enabled, that is on the posts tab. A failed
		// location fix stops the spinner without reloading.
		swipeRefresh.setOnRefreshListenerWithLocation(new SwipeRefreshLayoutWithLocation.OnRefreshListenerWithLocation() {

			@Override
			public void onLoadMore() {
				dynamicFragment.loadMore();
			}

			@Override
			public void OnRefreshWithLocation(AMapLocation location,Boolean isLoctionSucceed) {
				if (isLoctionSucceed) {
					dynamicFragment.update();
				}
				else {
					swipeRefresh.setRefreshing(false);
				}
			}

		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Loaded before getUserInfoFromDb because updateUI indexes this array.
		income =  context.getResources().getStringArray(R.array.array_myspace_income_self);
		
		// Rebuilt here because the field initializers ran while context was still unassigned.
		dbUserInfoAdapter = new UserInfoAdapter(context);
		dbLmAdapter = new LatestMessageAdapter(context);
		dbBiAdapter = new BuddyInventReqAdapter(context);
		bdMsgAdapter = new UserMessageAdapter(context);

		// The cached profile is drawn first so the page is filled at once; the server reply to
		// getUserInfo then redraws it through mHandler.
		getUserInfoFromDb();
		//从服务器获取用户信息
		getUserInfo(tuserid);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
			
		// 资料fragment
		dataFragment = new DataFragment_3_0();
		Bundle bundle = new Bundle();
		bundle.putLong("tuserid", tuserid);
		dataFragment.setArguments(bundle);
		addFrament(R.id.fl_ms_tab_content, dataFragment);
		currentFragment = dataFragment;
		
		scollView = (StickScrollView) aq.id(R.id.ssv_myspace).getView();
		swipeRefresh =(SwipeRefreshLayoutWithLocation) aq.id(R.id.swipe_container_myspace).getView();
		scollView.setAlphaView(aq.id(R.id.header).getView());
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		
		swipeRefresh.setEnabled(false);
		vv_produce = (VideoView) aq.id(R.id.vv_produce).getView();
		scaleBg = (ImageView) aq.id(R.id.scaleBg).getView();
		// When viewing someone else, the owner-only progress bar, toolbar and upload button are
		// hidden; when viewing yourself, the footer with chat and follow buttons is hidden
		// instead.
		if( tuserid != SysInfo.getUserid() ){
			aq.id(R.id.iv_setting).image(R.drawable.dynanic_more);
			aq.id(R.id.pb_data).gone();
			aq.id(R.id.ll_tool).gone();
			aq.id(R.id.iv_upload_vedio).gone();
		}
		else
			aq.id(R.id.footer).gone();
		aq.id(R.id.iv_header_back).visible();
		
	}
	
	/**
	 * 返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from a child screen resumes the intro video, provided a profile has been
		// loaded.
		if (userInfo != null)
			playVideo();
		// -1 is Activity.RESULT_OK. The new VIP date and flag are saved to the local user table,
		// and updateUI then hides the "become VIP" entry because myInfo.getVip() is no longer 0.
		if( requestCode == Constants.REQUEST_VIP &&resultCode == -1){
			int vipdate = data.getIntExtra("vipdate",0);
			myInfo.setVipdate(vipdate);
			myInfo.setVip(1);
			dbUserInfoAdapter.open();
			dbUserInfoAdapter.saveUsers(myInfo);
			dbUserInfoAdapter.close();
			updateUI(userInfo);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 设置模糊 */
	private void applyBlur(final ImageView image) {
		// A one-shot pre-draw hook: it removes itself before the work so the blur runs once. It
		// then replaces the image with a blurred copy (radius 20) of its own drawing cache.
		image.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				image.getViewTreeObserver().removeOnPreDrawListener(this);
				image.buildDrawingCache();
				Bitmap bmp = image.getDrawingCache();
				float radius = 20; // 模糊程度
				bmp = FastBlur.doBlur(bmp, (int) radius, true); // 生成模糊图片
				image.setImageBitmap(bmp);
				// Returning true lets the current frame draw.
				return true;
			}
		});
	}

	/**
	 * 从本地获取用户信息
	 */
	private void getUserInfoFromDb() {
		// All lookups share one open/close of the adapter. The relation queries are keyed by the
		// pair (other user, self).
		dbUserInfoAdapter.open();
		userInfo = dbUserInfoAdapter.getUserInfoById(tuserid
				);
		isBlocked = dbUserInfoAdapter.isBlocked(tuserid, SysInfo.getUserid());
		isAttention = dbUserInfoAdapter.isAttention(tuserid, SysInfo.getUserid());
		isFriend = dbUserInfoAdapter.isFriend(tuserid,SysInfo.getUserid() );
		myInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
		updateUI(userInfo);
		updateHead(userInfo);
		updateAttentionUI();
	}

	/**
	 * The follow bar and its divider line are shown only while the other user is not followed, and
	 * are hidden after a follow succeeds.
	 */
	private void updateAttentionUI() {
		if (!isAttention) {
			aq.id(R.id.ll_attention).getView().setVisibility(View.VISIBLE);
			aq.id(R.id.view_line).getView().setVisibility(View.VISIBLE);
			
		} else {
			aq.id(R.id.ll_attention).getView().setVisibility(View.GONE);
			aq.id(R.id.view_line).getView().setVisibility(View.GONE);
		
		}
	}

	/**
	 * 更新界面
	 * 
	 * @param userInfo
	 *            用户信息
	 */
	private void updateUI(UserInfo userInfo) {
		if (userInfo != null) {
			
			SpannableString nameSpanable = new SpannableString(
					userInfo.getUsername());
			
			// VIP users get a V icon to the right of the name and the whole name colored red; the
			// same span is used for both the title and the name view.
			if (userInfo.getVip() != 0) { // 显示V标识
				aq.id(R.id.tv_name).getTextView().setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.ic_group_v_3_0), null);
				nameSpanable.setSpan(new ForegroundColorSpan(Color.RED), 0,
						userInfo.getUsername().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} 
			
			if( myInfo.getVip() != 0 ) {
				aq.id(R.id.tv_personal_vip).gone();
			}
			else 
				aq.id(R.id.tv_personal_vip).visible();

			aq.id(R.id.tv_title).text(nameSpanable);

			aq.id(R.id.tv_name).text(nameSpanable);

			String dis = "";
			// When imu is 1, the viewer's own province is shown in place of a distance. Otherwise
			// the distance is computed from the last known location to the user's coordinates.
			if (userInfo.getImu() == 1) {
				dis = myInfo.getProv();
			} else {
				dis = LocationUtility.getDefineDistance(SysInfo
						.getLastLocation().getLongitude(), SysInfo.getLastLocation().getLatitude(), 
						userInfo.getLng(), userInfo.getLat());
			}

			// Builds a line such as "25岁 · 男 · <sign>座 · 170cm · <income> · <distance>". Sex 0
			// gives 女 and any other value gives 男.
			StringBuffer user_info = new StringBuffer();
			user_info.append(UserHelper.getAge(userInfo.getBirthday()) + "岁");
			user_info.append(" · ");
			user_info.append(userInfo.getSex() == 0 ? "女" : "男");
			user_info.append(" · ");
			user_info.append(UserHelper.getConstellation(userInfo.getBirthday()) + "座");
			// Height codes 1 and 2 are bucket labels (below 140cm, above 190cm), 0 means unset and
			// is omitted, and any other value is printed as centimetres.
			if (userInfo.getHeight() == 1) {
				user_info.append(" · ");
				user_info.append("140cm以下");
			} else if (userInfo.getHeight() == 2) {
				user_info.append(" · ");
				user_info.append("190cm以上");
			} else if (userInfo.getHeight() != 0) {
				user_info.append(" · ");
				user_info.append(userInfo.getHeight() + "cm");
			}

			if (userInfo.getIncome() > 0) {
				user_info.append(" · ");
				user_info.append(income[userInfo.getIncome() - 1]);
			}

			user_info.append(" · ");
			user_info.append(dis);

			aq.id(R.id.tv_short_userinfo).text(user_info);

			JSONObject proveObject = JSONHelper.string2JSONObject(userInfo
					.getProve());

			// Each key is read with getInt, so a missing or non-numeric key throws and skips every
			// badge after it. Badges are only switched on here, never reset to the off image.
			try {
				if (proveObject.getInt("head") == 1) { // 照片
					aq.id(R.id.iv_photo_state).image(R.drawable.ic_ms_photo_1);
				}

				if (proveObject.getInt("mobile") == 1) { // 手机
					aq.id(R.id.iv_mobile_state).image(R.drawable.ic_ms_mobile_1);
				}

				if (proveObject.getInt("idcard") == 1) { // 身份
					aq.id(R.id.iv_identity_state).image(R.drawable.ic_ms_identity_1);
				}

				if (proveObject.getInt("vehicle") == 1) { // 车产
					aq.id(R.id.iv_car_state).image(R.drawable.ic_ms_car_1);
				}

				if (proveObject.getInt("edu") == 1) { // 学历
					aq.id(R.id.iv_degree_state).image(R.drawable.ic_ms_degree_1);
				}

				if (proveObject.getInt("asset") == 1) { // 房产
					aq.id(R.id.iv_property_state).image(R.drawable.ic_ms_property_1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			aq.id(R.id.tv_data_progress).text(
					"资料完成度" + userInfo.getInfoperc() + "%");
			aq.id(R.id.pb_data).getProgressBar().setProgress(userInfo.getInfoperc());
			ScreenManager.init(getActivity());
			// 设置背景
			if (StringUtility.isNotBlank(userInfo.getVideoCut())) {
				vv_produce.setVisibility(View.INVISIBLE);
				scaleBg.setVisibility(View.VISIBLE);
				aq.id(R.id.iv_play).visible();
				ImageLoaderUtility.loadImage(scaleBg, userInfo.getVideoCut(), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
						// The sizes are not applied while the video is already playing, which
						// avoids resizing it mid-playback.
						if(!vv_produce.isPlaying()){
							int displayWidth = ScreenManager.getScreenWidth();
							int videoWidth = loadedImage.getWidth();
							int videoHeight = loadedImage.getHeight();
							// Height keeps the cover's aspect ratio at full screen width. The
							// arithmetic is integer, so for width 1080 and a 1280x720 image,
							// 1080*720/1280 gives 607 before ceil.
							int layoutHeight = (int) Math
									.ceil((float) (displayWidth * videoHeight / videoWidth));
							vv_produce.setLayoutParams(new RelativeLayout.LayoutParams(displayWidth, layoutHeight));
							scaleBg.setLayoutParams(new RelativeLayout.LayoutParams(displayWidth, layoutHeight));
							scaleBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
							// Playback starts automatically once the cover is laid out.
							playVideo();
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			}
			else {
				vv_produce.setVisibility(View.INVISIBLE);
				scaleBg.setImageResource(R.drawable.ic_space_default);
				scaleBg.setVisibility(View.VISIBLE);
				aq.id(R.id.iv_play).invisible();
			}
		}
	}

	/**
	 * 更新头像
	 * @param userInfo 用户信息
	 */
	private void updateHead(final UserInfo userInfo) {
		if(userInfo!=null){
			
			// No small head key gives the default picture; status 0 leaves the view as it is;
			// status 1 loads the big head with file type 2; other statuses also leave it
			// unchanged.
			if(StringUtility.isBlank(userInfo.getShead()) ){
				aq.id(R.id.civ_user_head).image(R.drawable.mypic);
			}
			else {
				if( userInfo.getStatus() == 0) {// 已经注销
				}
				else if (userInfo.getStatus() == 1) // 可处理
				{
					String headImgUrl = FileUtility.getFileURL(userInfo.getBhead(), 2);
					ImageLoaderUtil.loadImage(aq.id(R.id.civ_user_head).getImageView(), headImgUrl, null);
				}
			}
		}
	
	}

	/**
	 * 举报
	 */
	private void reportAlert() {
		final String[] items = context.getResources().getStringArray(R.array.array_reporter);
		CustomAlert.showAlert(context, context.getResources().getString(R.string.lb_select), items, null ,new CustomAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Reason codes sent to the server are 1-based: the first list item becomes
						// reason 1. A cancel index outside the list sends nothing.
						if( whichButton >= 0 && whichButton < items.length){
							reportUser(userInfo, whichButton+1);
						}
					}
				}, null );
	}
	
	/**
	 * 从网络获取用户信息
	 */
	private void getUserInfo(long tuserid) {
		try {
			// The reply arrives in mHandler as Command.ID_getUserInfo; only the offline case is
			// reported here.
			userReq.getUserInfo(tuserid, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(context, R.string.network_disabled);
		}

	}

	/**
	 * 拉取好友列表
	 */
	 
	private void queryFriendList(){
		try {
			// These two refreshes pass no handler, so their results are not handled in this
			// fragment.
			imReq.queryFriendList();
		} catch (NetworkException e) {
			UIHelper.showToast(context, R.string.network_disabled);
		}

	}

	/**
	 * 获取黑名单列表
	 */
	private void queryBlackList(){
		try {
			imReq.queryBlacklist();
		} catch (NetworkException e) {
			UIHelper.showToast(context, R.string.network_disabled);
		}

	}

	/**
	 * 拉黑用户
	 * 
	 * @param buddyInfo 被拉黑用户信息
	 */
	private void blacklistUser(UserInfo buddyInfo) {
		if( buddyInfo != null ) {
			try {
				// Success arrives as Command.ID_sendForbiddenUser, where local chats and relation
				// rows are cleared.
				imReq.forbiddenUser(buddyInfo.getUserid(), mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(context, R.string.network_disabled);
			}
		}
	}
	
	private void removeBlacklist(UserInfo buddyInfo) {
		if( buddyInfo != null ) {
			try {
				// Success arrives as Command.ID_removeBlacklist, which clears isBlocked and
				// reloads the friend and black lists.
				imReq.removeBlacklist(buddyInfo.getUserid(), mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(context, R.string.network_disabled);
			}
		}
	}
	

	/**
	 * 发送删除好友
	 */
	private void sendRemoveFriend(long tuserid){
		try {
			// Success arrives as Command.ID_sendRemoveFriend, which clears the friendship, chats
			// and invites from the local tables.
			imReq.removeFriend(tuserid, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(context, R.string.network_disabled);
		}
	}
	
	/**
	 * 举报用户
	 * @param buddyInfo 举报用户信息
	 * @param reportReason 举报原因
	 */
	private void reportUser(final UserInfo buddyInfo, final int reportReason){
		Runnable reportRun = new Runnable() {
			
			@Override
			public void run() {
				try {
					if(buddyInfo!=null){
						InputObject content = getReportContent();
						HashMap<String, String> headerParams = new HashMap<String, String>();
				        // Header values are passed unchanged to the upload service.
				        headerParams.put("restype", "4");
				        headerParams.put("src", "51");
				        JSONObject ret = wsReq.uploadSinglefile(content, headerParams);
				        int donecode = ret.getInt("doneCode");
				        System.out.println("ret = " + ret);
				        if(donecode==Constants.DONECODE_SUCCESS){
				        	String uuid = ret.getString("uuid");
				        	userReq.complainUser(buddyInfo.getUserid(), reportReason, uuid, mHandler);
				        }
				        
					}
					
				} catch (NetworkException e) {
					e.printStackTrace();
					showReportError();
				}
				catch (JSONException e) {
					e.printStackTrace();
					showReportError();
				}
			}
		};
		new Thread(reportRun).start();
	}

	/**
	 * Posts to mHandler so the toast is shown on the handler's thread rather than on the
	 * background report thread.
	 */
	private void showReportError() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				UIHelper.showToast(context, R.string.network_disabled);
			}
		});
	}

	/**
	 * @return 举报内容
	 */
	private InputObject getReportContent() {
		StringBuffer htmlBuffer = new StringBuffer();	
		String htmlstart = "<head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'></head> <body>";
		String htmlend = "</body>";				
		htmlBuffer.append(htmlstart);
		String div = "<div class='log-div'>" +
				"<ul>" +
				"<li>" +
				"<div class='log-time'>" +
				"<span class='fl'>%s</span>" +
				"<span class='fr fs13'> %s</span>" +
				"<div class='cl'>" +
				"</div>" +
				"</div>" +
				"<div class='log-info'>" +
				"<p><font >%s</font></p>" +
				"</div>" +
				"</li>" +
				"</ul>" +
				"</div>";
		bdMsgAdapter.open();
		List<ChatEntity> chatList = bdMsgAdapter.queryMessageBefore(tuserid);
		bdMsgAdapter.close();
		for (int i = 0; i < chatList.size(); i++) {
			if(chatList.get(i).getContentType()==0){
				// Name and content are HTML-escaped before formatting; the three %s slots take
				// name, time and text in that order.
				String formatDiv = String.format(div,
						escapeHtml(UserHelper.unicode2UTF(chatList.get(i).getUsername())), 
						String.valueOf(chatList.get(i).getChatTime().getTime()/1000),  
						escapeHtml(chatList.get(i).getContent()));
				htmlBuffer.append(formatDiv);
			}
		}
		htmlBuffer.append(htmlend);
		StreamUtil.writeStrToHtml(htmlBuffer.toString());
		return StreamUtil.readHtmlToInputStream();
	}

	/** 转义聊天内容中的 HTML 字符，null 原样返回 */
	private static String escapeHtml(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}
	
	/**
	 * status 1 requests a follow and 0 cancels it; the outcome is applied in mHandler once the
	 * server confirms.
	 */
	private void sendAttention( final UserInfo buddyInfo,int status )
	{
		
		if( buddyInfo != null ) {
			try {
				imReq.sendAttention(SysInfo.getUserid(), buddyInfo.getUserid(),status, mHandler);
				
			} catch (NetworkException e) {
				UIHelper.showToast(context, R.string.network_disabled);
			}
		}
		
	}
	
	/**
	 * Does nothing unless the user has a video URL. The cover stays visible until the player is
	 * prepared, and the completion listener restarts playback so the video loops.
	 */
	private void playVideo(){
		if(StringUtility.isNotBlank(userInfo.getVideoUrl())){
			vv_produce.setVisibility(View.VISIBLE);
			aq.id(R.id.iv_play).invisible();
			vv_produce.setVideoPath(userInfo.getVideoUrl());
			vv_produce.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					scaleBg.setVisibility(View.INVISIBLE);
				}
			});
			vv_produce.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					vv_produce.start();
				}
			});
			vv_produce.start();
		}
	}
	
	/**
	 * Restores the paused look: cover image and play icon shown, video hidden.
	 */
	private void pauseVideo(){
		vv_produce.setVisibility(View.INVISIBLE);
		scaleBg.setVisibility(View.VISIBLE);
		aq.id(R.id.iv_play).visible();
		vv_produce.pause();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int doneCode = msg.arg1;

			if (msg.what == Command.ID_getUserInfo) { // 获取用户信息
				if( doneCode == Constants.DONECODE_SUCCESS ) {
					UserInfo _userInfo = (UserInfo) msg.obj;
					// The server copy replaces the cached profile. Only status and contract are
					// written back to the database, and then the header and the profile tab are
					// redrawn.
					userInfo = _userInfo;
					dbUserInfoAdapter.open();
					dbUserInfoAdapter.updateUserStatusAndContract(_userInfo.getUserid(), SysInfo.getUserid(), _userInfo.getStatus(), _userInfo.getContract());
					dbUserInfoAdapter.close();
					updateUI(_userInfo);
					updateHead(_userInfo);
					dataFragment.updataDataUI(userInfo);
				} else if (doneCode == 101011) {
					UIHelper.showToast(context, R.string.errmsg_101011);
				} else if (doneCode == 101012) {
					UIHelper.showToast(context, R.string.errmsg_101012);
				}

			} 
			
			else if( msg.what == Command.ID_removeBlacklist) { // 取消拉黑
				if( doneCode == Constants.DONECODE_SUCCESS ) {
					isBlocked = false;
					queryFriendList();
					queryBlackList();
					UIHelper.showToast(context, context.getString(R.string.unblack_user_success));
				}
			}

			else if( msg.what == Command.ID_complainUser ) { // 举报用户
				if( doneCode == Constants.DONECODE_SUCCESS ) {
					UIHelper.showToast(context, R.string.lb_report_success);
				}
			} else if ( msg.what == Command.ID_sendForbiddenUser ){ // 拉黑用户
				if( doneCode == Constants.DONECODE_SUCCESS ){
					// A successful block deletes the chat history and the latest-message entry and
					// marks the relation blocked in the local user table. It then reloads both
					// lists from the server.
					isBlocked = true;
					bdMsgAdapter.open();
					bdMsgAdapter.deleteMessageByUserId(tuserid);
					bdMsgAdapter.close();
					dbLmAdapter.open();
					dbLmAdapter.deleteByTargetId(tuserid);
					dbLmAdapter.close();
					dbUserInfoAdapter.open();
					dbUserInfoAdapter.blockUserFriend(tuserid, SysInfo.getUserid());
					dbUserInfoAdapter.close();
					queryFriendList();
					queryBlackList();
					UIHelper.showToast(context, context.getString(R.string.black_user_success));
				}
			}
			else if (msg.what ==Command.ID_sendRemoveFriend ){ // 删除好友
		
				if( doneCode == Constants.DONECODE_SUCCESS ){
					isFriend = false;
					dbUserInfoAdapter.open();
					dbUserInfoAdapter.deleteUserFriend(tuserid, SysInfo.getUserid());
                    dbUserInfoAdapter.close();
                   
                    //删除与用户的聊天记录
					 bdMsgAdapter.open();
					 bdMsgAdapter.deleteMessageByUserId(tuserid);
					 bdMsgAdapter.close();
						
					//更新单聊最后一条消息表
					 dbLmAdapter.open();
					 dbLmAdapter.deleteByTargetId(tuserid);
					 dbLmAdapter.close();
					
					//删除好友邀请记录
					 dbBiAdapter.open();
					 dbBiAdapter.deleteinventByUserId(tuserid);
					 dbBiAdapter.close();
					queryFriendList();
					queryBlackList();
					UIHelper.showToast(context, R.string.unremove_user_success);
				}
			}else if (msg.what == Command.ID_sendAttention ){ // 关注
				if( doneCode == Constants.DONECODE_SUCCESS ) {
					// isAttention still holds the state from before the request, so true here
					// means the request was an unfollow. The flag is flipped only after the local
					// row has been deleted or saved.
					if( isAttention ){ // 取消关注
						dbUserInfoAdapter.open();
						dbUserInfoAdapter.deleteUserAttention(tuserid, SysInfo.getUserid());
						dbUserInfoAdapter.close();
						UIHelper.showToast(context, R.string.cancel_attention_success);
					}	
					else {
						AttentionInfo attentionInfo = new AttentionInfo();
						attentionInfo.setUserid(tuserid);
						attentionInfo.setContract(userInfo.getContract());
						attentionInfo.setStatus(userInfo.getStatus());
						// The follow time is stored in epoch seconds.
						attentionInfo.setCreatetime(System.currentTimeMillis()/1000);
						attentionInfo.setSex(userInfo.getSex());
						attentionInfo.setShead(userInfo.getShead());
						attentionInfo.setUsername(userInfo.getUsername());
						dbUserInfoAdapter.open();
						dbUserInfoAdapter.saveAttentions(attentionInfo, SysInfo.getUserid());
						dbUserInfoAdapter.close();
						UIHelper.showToast(context, R.string.attention_user_success);
					}
					isAttention = !isAttention;
					updateAttentionUI();
					
				}
				else if( doneCode == 102221) // 已经关注过了
					UIHelper.showToast(context, R.string.attention_user_already); 
			}
			
			super.handleMessage(msg);
		}
	};
}
