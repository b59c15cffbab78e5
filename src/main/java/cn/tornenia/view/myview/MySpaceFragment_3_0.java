/*
 * Shows the signed-in user's own profile page. It draws the cached row from the local user
 * database at once, then asks the server for a fresh copy, and the reply arrives on mHandler and
 * redraws the page. Three tab fragments share one container: they are created lazily and swapped
 * by hide/show, and currentFragment tracks the visible one. Changing the head picture goes through
 * gallery or camera, then crop, then a background thread that zips and uploads a small and a big
 * scaled copy; mHandler then stores the returned names, posts a dynamic and saves the row. A
 * profile video loops over a cover image, pauses when the page is hidden or paused, and is started
 * again on every activity result.
 */
package cn.tornenia.view.myview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.event.EventDataOpenGallery;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.ChoiseMorePictures.ImgFileListActivity;
import cn.tornenia.view.common.interf.OnRefreshListener;
import cn.tornenia.view.component.BadgeView;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.StickScrollView;
import cn.tornenia.view.component.SwipeRefreshLayoutWithLocation;
import cn.tornenia.view.myview.account.MeAccountActivity;
import cn.tornenia.view.myview.data.DataFragment_3_0;
import cn.tornenia.view.myview.vip.VipShowActivity;
import cn.tornenia.view.setting.SettingActivity;
import cn.tornenia.view.video.VideoRecorderActivity;

import com.amap.api.location.AMapLocation;
import com.example.commonlibrary.ImageLoaderUtility;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pub.recorder.util.ScreenManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 个人空间
 * */
@SuppressLint("NewApi")
public class MySpaceFragment_3_0 extends BaseFragment implements View.OnClickListener {

	private final String Tag = "MySpaceFragment_3_0";

	private Context mContext;
	/**
	 * Labels from a string-array resource. A profile income value n is shown as income[n - 1], and
	 * 0 or less shows no income at all.
	 */
	private String[] income;
	/**
	 * The profile being shown. It starts as the local database row, which may be null, and is
	 * replaced by the server reply in mHandler. Click handlers read it without a null check.
	 */
	private UserInfo userInfo = null;
	// 上传头像
	private final int UPLOAD_HEAD = 100;
	/**
	 * Path of the file the camera writes into. It is saved in onSaveInstanceState and restored in
	 * onCreate, so the camera result can still find the file if the fragment was recreated while
	 * the camera was open.
	 */
	private String camaraImgFilePath = null;

	private StickScrollView scollView;
	/**
	 * Badge on the visitor row. updateUI shows it when getVisit() is non-zero, and opening the
	 * visitor list hides it.
	 */
	BadgeView visitBadgeView = null;
	private MsDynamicFragment dynamicFragment;
	private DataFragment_3_0 dataFragment;
	private MySpaceCertificationFragment_3_0 certificationFragment;
	/**
	 * The tab fragment now shown. initView sets it to dataFragment, and each tab click hides it
	 * before showing the chosen one.
	 */
	private Fragment currentFragment;

	private SwipeRefreshLayoutWithLocation swipeRefresh;

	private VideoView vv_produce;
	private ImageView scaleBg;

	/**
	 * Each use opens the adapter, makes one call and closes it again. No connection is held
	 * between calls.
	 */
	private UserInfoAdapter dbUserInfoAdapter = null;

	/**
	 * Kept so that tapping again while the VIP tip is already showing does not stack a second
	 * dialog.
	 */
	private Dialog dialogVip;

	private UserRequest userReq = (UserRequest)ApplicationContext.getBean("userRequest");
	private WSRequest wsReq = (WSRequest)ApplicationContext.getBean("wsRequest");
	private RecommAndDynamicRequest recAndDynReq = 
			(RecommAndDynamicRequest)ApplicationContext.getBean("reommAndDynaRequest");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			camaraImgFilePath = savedInstanceState.getString("camaraImgFilePath");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camaraImgFilePath", camaraImgFilePath);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the container argument is not used and no parent layout
		// params are applied to the root.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_main_myspace, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registered here and unregistered in onDestroy, so onReceiveMessage gets gallery events
		// while the fragment exists.
		EventBus.getDefault().register(this);
		mContext = getActivity();

		// initView must run first: initData calls updateUI, which needs the views and
		// visitBadgeView, and initListener needs swipeRefresh.
		initView();
		initData();
		initListener();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		LogUtil.info(Tag, "hidden = " + hidden);
		// When the page is shown again the profile is fetched again. When it is hidden the video
		// is paused, so playback does not continue behind another page.
		if (!hidden) {
			getUserInfo(SysInfo.getUserid());
		} else {
			pauseVideo();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		pauseVideo();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		LogUtil.info(Tag, "onDestroy ");
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onReceiveMessage(EventDataBase data) {
		if (data.getName().equals("EventDataOpenGallery")) {
			EventDataOpenGallery eventData = (EventDataOpenGallery) data;
			if (eventData.getActivity() == 1) {
				ArrayList<String> photosList = eventData.getFiles();
				if(photosList != null && !photosList.isEmpty()){
					String path = photosList.get(0);
					Uri uri = Uri.parse("file://" + path);
					if (uri != null) {
						// 裁剪图片
						Intent intent = UIHelper.buildPhotoCropIntent(uri, Constants.PIC_CROP_SIZE);
						startActivityForResult(intent, Constants.CUT_PHOTO_REQUEST_CODE);
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Called before the request code is checked, so returning from any screen this fragment
		// launched starts the profile video again.
		playVideo();

		// -1 is the platform's OK result. For a camera result, the captured file is rotated in
		// place and then sent to crop with the same request code as a gallery pick.
		if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY && resultCode == -1) {
			ImageUtils.rotateImage(camaraImgFilePath, mContext);
			Uri uri = Uri.fromFile(new File(camaraImgFilePath));
			// 剪裁图片
			if (uri != null) {
				Intent intent = UIHelper.buildPhotoCropIntent(uri,
						Constants.PIC_CROP_SIZE);
				startActivityForResult(intent, Constants.CUT_PHOTO_REQUEST_CODE);
			}
		} else if ((requestCode == Constants.CUT_PHOTO_REQUEST_CODE)
				&& resultCode == -1) {
			// The cropped image is scaled into two files, small and big, and each call returns the
			// name of its new file. The upload thread looks for both names under the local message
			// image path.
			String cutPhotoPath = FileUtility.getTempCropedFile(
					"tempCropedImage.jpg").getAbsolutePath();
			String smallUuid = ImageUtils.generateScaleImageToSD(cutPhotoPath,
					Constants.PIC_SMALL_SIZE);
			String bigUuid = ImageUtils.generateScaleImageToSD(cutPhotoPath,
					Constants.PIC_BIG_SIZE);

			uploadHeadTo_WS(smallUuid, bigUuid, cutPhotoPath);

		} else if (requestCode == Constants.REQUEST_EDIT_PROFILE) {
			// Only a non-empty returned username is applied. It changes userInfo and the screen
			// but is not written to the database here.
			if (resultCode == -1
					&& data.getStringExtra("username") != null
					&& !data.getStringExtra("username").equals("")) {
				userInfo.setUsername(data.getStringExtra("username"));
				updateUI(userInfo);
			}
		} else if (requestCode == Constants.REQUEST_VIP) {
			// A VIP purchase marks the user as VIP, stores the "vipdate" extra (0 if absent),
			// saves the row and redraws, so the expiry text appears.
			if (resultCode == -1) {
				int vipdate = data.getIntExtra("vipdate", 0);
				userInfo.setVip(1);
				userInfo.setVipdate(vipdate);
				dbUserInfoAdapter.open();
				dbUserInfoAdapter.saveUsers(userInfo);
				dbUserInfoAdapter.close();
				updateUI(userInfo);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The head dialog offers gallery (index 0) or camera (index 1). A gallery pick returns
		// through onReceiveMessage. The camera result returns with REQUEST_CAMERA_ACTIVITY and
		// reads camaraImgFilePath.
		if (v.getId() == R.id.civ_user_head) {
			final String[] items = {
					v.getContext().getString(R.string.lb_image_from_gallery),
					v.getContext().getString(R.string.lb_image_from_camera) };
			CustomAlert.showAlert(v.getContext(), mContext.getResources()
					.getString(R.string.lb_select), items, null,
					new CustomAlert.OnAlertSelectId() {
						public void onClick(int whichButton) {
							// Any index outside the two items, such as a cancel value, does
							// nothing.
							if (whichButton >= 0 && whichButton < items.length) {
								switch (whichButton) {
								case 0:
									Intent intent = new Intent();
									intent.setClass(mContext,
											ImgFileListActivity.class);
									intent.putExtra("maxChoice", 1);
									intent.putExtra("activity", 1);
									startActivityForResult(intent, 0);
									break;
								case 1:
									Intent i = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									File imagePath = FileUtility.getLocalUserImagePath();
									File camaraImagFile;
									try {
										// The capture file is named from the current milliseconds
										// plus ".jpg"; its path is kept so the 1002 result can
										// find it. If it cannot be created, the error is logged,
										// the user is told and the camera is not opened.
										camaraImagFile = File.createTempFile(""
												+ System.currentTimeMillis(),
												".jpg", imagePath);
										camaraImgFilePath = camaraImagFile.getAbsolutePath();
										Uri tmpuri = Uri.fromFile(camaraImagFile);
										i.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
										startActivityForResult(i, Constants.REQUEST_CAMERA_ACTIVITY);
									} catch (IOException e) {
										Log.e("cn.paryGo","error when get camera photo", e);
										UIHelper.showToast(getActivity(), "无法获取图片");
									}
									break;
								default:
									break;
								}
							}
						}
					}, null);
		} else if (v.getId() == R.id.tv_personal_vip) {
			// The VIP purchase screen opens only for non-VIP users. updateUI also disables this
			// view for VIP users and shows the expiry instead.
			if (userInfo.getVip() == 0) {
				Intent intent_account = new Intent(mContext,
						VipShowActivity.class);
				startActivityForResult(intent_account, Constants.REQUEST_VIP);
			}
		} else if (v.getId() == R.id.rl_account) {
			Intent intent_account = new Intent(mContext,
					MeAccountActivity.class);
			startActivityForResult(intent_account, 0);
		} else if (v.getId() == R.id.rl_visitor) {
			// The visitor list is only for VIP users. Others get the tip dialog, whose button
			// leads to the purchase screen.
			if (userInfo.getVip() == 0) {
				showVipTipDialog();
			} else {
				visitBadgeView.setVisibility(View.INVISIBLE);
				Intent intent_visitor = new Intent(mContext,
						VisitorActivity.class);
				intent_visitor.putExtra("tuserid", SysInfo.getUserid());
				startActivityForResult(intent_visitor, 0);
			}
		} else if (v.getId() == R.id.rl_friend) {
			Intent intent_friend = new Intent(mContext, BuddyActivity.class);
			startActivityForResult(intent_friend, 0);
		} else if (v.getId() == R.id.rl_attetion) {
			Intent intent_attention = new Intent(mContext,
					AttentionActivity.class);
			intent_attention.putExtra("tuserid", SysInfo.getUserid());
			startActivityForResult(intent_attention, 0);
		} else if (v.getId() == R.id.iv_setting) {
			Intent intent_setting = new Intent(mContext, SettingActivity.class);
			startActivityForResult(intent_setting, 0);
		} else if (v.getId() == R.id.iv_upload_vedio) {
			Intent intent_upload_vedio = new Intent(mContext,
					VideoRecorderActivity.class);
			intent_upload_vedio.putExtra("from", 2);
			startActivityForResult(intent_upload_vedio, 0);
		} else if (v.getId() == R.id.rb_dynamic) {

			// The dynamic tab is the only tab with pull-to-refresh enabled. initListener's
			// onLoadMore and refresh callbacks call dynamicFragment, which this branch creates on
			// first use.
			swipeRefresh.setEnabled(true);
			if (null == dynamicFragment) {
				dynamicFragment = new MsDynamicFragment();
				addFrament(R.id.fl_ms_tab_content, dynamicFragment);
				dynamicFragment
						.setOnRefreshListener(new OnRefreshListener() {
							@Override
							public void onRefreshComepelte(Boolean isUpadte) {
								// true ends a pull refresh and false ends a load-more, so the
								// matching spinner stops.
								if (isUpadte) {
									swipeRefresh.setRefreshing(false);
								} else {
									swipeRefresh.setLoadMore(false);
								}
							}
						});
				// 请求数据刷新
				swipeRefresh.post(new Runnable() {
					@Override
					public void run() {
						swipeRefresh.setRefreshing(true);
						dynamicFragment.update();
					}
				});
			}
			if (currentFragment != dynamicFragment) {
				hideFragment(currentFragment);
				showFragment(dynamicFragment);
				currentFragment = dynamicFragment;
			}
		} else if (v.getId() == R.id.rb_data) {
			swipeRefresh.setEnabled(false);
			if (null == dataFragment) {
				// initView already creates dataFragment, so this branch runs only if that field is
				// null. It keys the tab by userInfo's id, while initView uses SysInfo's id.
				dataFragment = new DataFragment_3_0();
				Bundle bundle = new Bundle();
				bundle.putLong("tuserid", userInfo.getUserid());
				dataFragment.setArguments(bundle);
				addFrament(R.id.fl_ms_tab_content, dataFragment);
			}
			if (currentFragment != dataFragment) {
				hideFragment(currentFragment);
				showFragment(dataFragment);
				currentFragment = dataFragment;
			}
		} else if (v.getId() == R.id.rb_certify) {
			swipeRefresh.setEnabled(false);
			if (null == certificationFragment) {
				certificationFragment = new MySpaceCertificationFragment_3_0();
				Bundle bundle = new Bundle();
				bundle.putLong("tuserid", SysInfo.getUserid());
				// The prove string and VIP flag are fixed in the arguments when the tab is made.
				// Later switches push the current prove through setProve, but only once the
				// fragment is added.
				bundle.putString("prove", userInfo.getProve());
				bundle.putInt("vip", userInfo.getVip());
				certificationFragment.setArguments(bundle);
				addFrament(R.id.fl_ms_tab_content, certificationFragment);
			}

			if (currentFragment != certificationFragment) {
				hideFragment(currentFragment);
				showFragment(certificationFragment);
				LogUtil.info("MySpaceFragment_3_0",
						"isAdded = " + certificationFragment.isAdded());
				if (certificationFragment.isAdded())
					certificationFragment.setProve(userInfo.getProve());
				currentFragment = certificationFragment;
			}

		} else if (v.getId() == R.id.tv_name) {
			Intent intent = new Intent();
			intent.setClass(mContext, ProfileEditActivity.class);
			intent.putExtra("title", mContext.getString(R.string.lb_fix_username));
			intent.putExtra("content", userInfo.getUsername());
			startActivityForResult(intent, Constants.REQUEST_EDIT_PROFILE);
		} else if (v.getId() == R.id.iv_play) {
			// The play button and the cover area both toggle between playing and paused.
			if (vv_produce.isPlaying()) {
				pauseVideo();
			} else {
				playVideo();
			}
		} else if (v.getId() == R.id.view_bg) {
			if (vv_produce.isPlaying()) {
				pauseVideo();
			} else {
				playVideo();
			}
		}
	}

	/**
	 * Every listed view is routed to onClick on this fragment. The swipe callbacks use
	 * dynamicFragment, which exists by the time swipe is enabled.
	 */
	private void initListener() {
		aq.id(R.id.rl_attetion).getView().setOnClickListener(this);
		aq.id(R.id.rl_friend).getView().setOnClickListener(this);
		aq.id(R.id.rl_account).getView().setOnClickListener(this);
		aq.id(R.id.rl_visitor).getView().setOnClickListener(this);
		aq.id(R.id.rb_data).getView().setOnClickListener(this);
		aq.id(R.id.rb_certify).getView().setOnClickListener(this);
		aq.id(R.id.rb_dynamic).getView().setOnClickListener(this);
		aq.id(R.id.iv_setting).getView().setOnClickListener(this);
		aq.id(R.id.tv_personal_vip).getView().setOnClickListener(this);
		aq.id(R.id.tv_name).getView().setOnClickListener(this);
		aq.id(R.id.civ_user_head).getView().setOnClickListener(this);
		aq.id(R.id.iv_upload_vedio).getView().setOnClickListener(this);
		aq.id(R.id.iv_play).getView().setOnClickListener(this);
		aq.id(R.id.view_bg).getView().setOnClickListener(this);

		swipeRefresh
				.setOnRefreshListenerWithLocation(new SwipeRefreshLayoutWithLocation.OnRefreshListenerWithLocation() {
					@Override
					public void onLoadMore() {
						dynamicFragment.loadMore();
					}

					@Override
					public void OnRefreshWithLocation(AMapLocation aMapLocation, Boolean isLoctionSucceed) {
						// A refresh waits for a location fix. If the fix fails, the spinner is
						// simply stopped and no data is requested.
						if (isLoctionSucceed) {
							dynamicFragment.update();
						} else {
							swipeRefresh.setRefreshing(false);
						}
					}
				});
	}

	/**
	 * The cached row is drawn and its head set at once; both calls do nothing on null. The server
	 * request then redraws when mHandler receives the reply.
	 */
	private void initData() {
		income = mContext.getResources().getStringArray(
				R.array.array_myspace_income_self);
		dbUserInfoAdapter = new UserInfoAdapter(mContext);
		userInfo = getUserInfoFromDb(SysInfo.getUserid());
		updateUI(userInfo);

		// 更新头像
		updateHead(userInfo);

		getUserInfo(SysInfo.getUserid());
	}

	/**
	 * The data tab is the default and is added here. Swipe refresh starts disabled to match, and
	 * is only turned on by the dynamic tab.
	 */
	private void initView() {
		dataFragment = new DataFragment_3_0();
		Bundle bundle = new Bundle();
		bundle.putLong("tuserid", SysInfo.getUserid());
		dataFragment.setArguments(bundle);
		addFrament(R.id.fl_ms_tab_content, dataFragment);
		currentFragment = dataFragment;
		scollView = (StickScrollView) aq.id(R.id.ssv_myspace)
				.getView();
		scollView.setAlphaView(aq.id(R.id.header).getView());

		swipeRefresh = (SwipeRefreshLayoutWithLocation) aq
				.id(R.id.swipe_container_myspace).getView();
		swipeRefresh.setEnabled(false);
		vv_produce = (VideoView) aq.id(R.id.vv_produce).getView();
		scaleBg = (ImageView) aq.id(R.id.scaleBg).getView();

		// The badge attaches to the visitor row. Padding is converted from dip (4 by 1) to pixels
		// for the current screen density.
		visitBadgeView = new BadgeView(getActivity());
		visitBadgeView.setBadgeMargin(0, 0, 10, 0);
		visitBadgeView.setTargetView(aq.id(R.id.rl_visitor).getView());
		visitBadgeView.setHideOnNull(false);
		visitBadgeView.setTextSize(6);
		visitBadgeView.setPadding(UIHelper.dip2px(mContext, 4),
				UIHelper.dip2px(mContext, 1), UIHelper.dip2px(mContext, 4),
				UIHelper.dip2px(mContext, 1));
		visitBadgeView.setTextColor(Color.parseColor("#d3321b"));
	}

	/**
	 * Returns whatever the adapter finds for the id, which is null when there is no cached row.
	 */
	private UserInfo getUserInfoFromDb(long userid) {
		dbUserInfoAdapter.open();
		UserInfo userInfo = dbUserInfoAdapter.getUserInfoById(userid);
		dbUserInfoAdapter.close();
		return userInfo;
	}

	/**
	 * A new dialog is built only when there is none or the old one is no longer showing. The
	 * positive button clears the field and opens the VIP purchase screen for a result.
	 */
	private void showVipTipDialog() {
		if (dialogVip == null || (dialogVip != null && (!dialogVip.isShowing()))) {
			dialogVip = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.lb_chat5_vip_tip)
					.setMessage(R.string.lb_ms_vip_visitor)
					.setPositiveButton(R.string.lb_chat5_vip_vip,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									dialogVip = null;
									Intent intent = new Intent(getActivity(),
											VipShowActivity.class);
									startActivityForResult(intent, Constants.REQUEST_VIP);
								}
							}).create();
			dialogVip.show();
		}
	}
	@SuppressWarnings("deprecation")
	private void getUserInfo(long tuserid) {
		try {
			JSONObject body = new JSONObject();
			JSONHelper.putLong(body, "tuserid", tuserid);
			wsReq.excute(new HttpCMParameter("/service/excute",
					Command.ID_getUserInfo, mHandler, HttpMethod.POST, body));
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	// 创建头像动态
	private void createDynamicWithHead(){
		// Builds a head-update dynamic at the last known location. Its resource is "shead|bhead"
		// from userInfo, so it must run after mHandler has stored the new names. Its size comes
		// from the temporary cropped file's dimensions, and its type is 12.
		DynamicInfo dynInfo = new DynamicInfo();
		dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
		dynInfo.setLat(SysInfo.getLastLocation().getLatitude());

		UserLocation userLocation = UserHelper.getUserLocation(SysInfo.getLastLocation());
		String citycode = userLocation.getCitycode();
		dynInfo.setCitycode(citycode);

		String res = userInfo.getShead() + "|" + userInfo.getBhead();
		dynInfo.setContent("更新头像");
		dynInfo.setResource(res);
		
		String resize = ImageUtils.getImageViewWH(FileUtility.createTempCropedFile().getAbsolutePath());
		dynInfo.setRessize(resize);
		dynInfo.setType(12);

		try {
			recAndDynReq.createDynamicInfo(dynInfo, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	// 上传头像大小图，结果通过 mHandler 通知
	private void uploadHeadTo_WS(final String smallUUid, final String bigUUid,
			final String cutPhotoPath) {
		// The upload runs off the main thread. The result always reaches mHandler through the
		// finally block, and arg1 carries the done code.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage(UPLOAD_HEAD);
				msg.obj = cutPhotoPath;
				try {
					File smallFile = new File(
							FileUtility.getLocalMsgImagePath()
									+ File.separator + smallUUid);
					File bigFile = new File(FileUtility.getLocalMsgImagePath()
							+ File.separator + bigUUid);
					// If either scaled file is missing, nothing is uploaded and the message goes
					// out with arg1 still 0.
					if (smallFile.exists() && bigFile.exists()) {
						WSRequest wsReq = (WSRequest) ApplicationContext
								.getBean("wsRequest");
						File[] files = new File[2];
						files[0] = smallFile;
						files[1] = bigFile;
						HashMap<String, String> headerParams = new HashMap<String, String>();
						String res = smallFile.getName() + "|"
								+ bigFile.getName();
						headerParams.put("res", res);
						headerParams.put("src", "1");
						InputStream bs = FileUtility.getZipInputStream(files);
						JSONObject ret = wsReq.uploadMultifiles(bs,
								headerParams);

						// On success the reply's "uuids" is split at "|"; for example "a1|b2"
						// gives shead "a1" and bhead "b2". Any exception, including a reply with
						// fewer than two parts, turns into DONECODE_FAILED_NETWORK.
						int doneCode = ret.getInt("doneCode");
						msg.arg1 = doneCode;
						if (doneCode == Constants.DONECODE_SUCCESS) {
							String[] uids = ret.getString("uuids").split("\\|");
							Bundle heads = new Bundle();
							heads.putString("shead", uids[0]);
							heads.putString("bhead", uids[1]);
							msg.setData(heads);
						}
						// The scaled files are deleted after any reply, whatever its done code. An
						// exception thrown earlier skips this step.
						FileUtility.deleteFile(smallFile.getAbsolutePath());
						FileUtility.deleteFile(bigFile.getAbsolutePath());
					}
				} catch (Exception e) {
					msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
				} finally {
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * A null profile changes nothing. For VIP users, it adds the badge icon, disables the VIP
	 * button, shows the expiry built from getVipdate, and colours the whole name red in both the
	 * title and the name view.
	 */
	private void updateUI(UserInfo userInfo) {
		if (userInfo != null) {

			StringBuffer user_info;
			SpannableString nameSpanable = new SpannableString(userInfo.getUsername());
			// 会员处理
			if (userInfo.getVip() != 0) {
				aq.id(R.id.tv_name)
						.getTextView()
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								null,
								getResources().getDrawable(
										R.drawable.ic_group_v_3_0), null);
				aq.id(R.id.tv_personal_vip).getTextView().setEnabled(false);
				String strViptime = DateUtility.getStrDate(DateUtility.getLongDate(String.valueOf(userInfo.getVipdate()),
								1), 0);
				aq.id(R.id.tv_personal_vip).text(strViptime + "到期");
				
				nameSpanable.setSpan(new ForegroundColorSpan(Color.RED), 0, userInfo.getUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				aq.id(R.id.tv_personal_vip).getTextView().setEnabled(true);
			}
			aq.id(R.id.tv_title).text(nameSpanable);
			aq.id(R.id.tv_name).text(nameSpanable);
			
			// 显示用户基本信息
			user_info = new StringBuffer();
			// Builds a line of the form "age · sex · sign". Sex 0 shows the female label and any
			// other value the male one.
			user_info.append(UserHelper.getAge(userInfo.getBirthday()) + "岁");
			user_info.append(" · ");
			user_info.append((userInfo.getSex() == 0 ? "女" : "男"));
			user_info.append(" · ");
			user_info.append(UserHelper.getConstellation(userInfo.getBirthday())
					+ "座");

			// Height codes: 1 and 2 are the two range labels, 0 adds nothing, and any other value
			// is shown as centimetres, for example 172 becomes " · 172cm".
			if (userInfo.getHeight() == 1) {
				user_info.append(" · ");
				user_info.append("140cm以下");

			} else if (userInfo.getHeight() == 2) {
				user_info.append(" · ");
				user_info.append("190cm以上");
			} else if (userInfo.getHeight() == 0) {

			} else {
				user_info.append(" · ");
				user_info.append(userInfo.getHeight() + "cm");
			}
			// For example, an income of 3 appends income[2]. A value larger than the array's
			// length would throw.
			if (userInfo.getIncome() > 0) {
				user_info.append(" · ");
				user_info.append(income[userInfo.getIncome() - 1]);
			}
			aq.id(R.id.tv_short_userinfo).text(user_info);
			// 用户的验证信息
			JSONObject proveObject = JSONHelper.string2JSONObject(userInfo
					.getProve());
			try {
				if (proveObject.getInt("head") == 1) {
					aq.id(R.id.iv_photo_state)
							.image(R.drawable.ic_ms_photo_1);
				}
				if (proveObject.getInt("mobile") == 1) {
					aq.id(R.id.iv_mobile_state)
							.image(R.drawable.ic_ms_mobile_1);
				}
				if (proveObject.getInt("idcard") == 1) {
					aq.id(R.id.iv_identity_state)
							.image(R.drawable.ic_ms_identity_1);
				}
				if (proveObject.getInt("vehicle") == 1) {
					aq.id(R.id.iv_car_state)
							.image(R.drawable.ic_ms_car_1);
				}
				if (proveObject.getInt("edu") == 1) {
					aq.id(R.id.iv_degree_state)
							.image(R.drawable.ic_ms_degree_1);
				}
				if (proveObject.getInt("asset") == 1) {
					aq.id(R.id.iv_property_state)
							.image(R.drawable.ic_ms_property_1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 显示用户的资料完成信息
			aq.id(R.id.tv_data_progress).text("资料完成度"
					+ userInfo.getInfoperc() + "%");
			// The same getInfoperc value drives both the percentage text and the progress bar.
			aq.id(R.id.pb_data).getProgressBar()
					.setProgress(userInfo.getInfoperc());

			// 显示用户的关注信息
			int attentionCount = userInfo.getNattention();
			if (attentionCount != 0 || attentionCount != 0) {
				aq.id(R.id.tv_attetion_des).text(getString(R.string.lb_myspace_attention) + userInfo.getNattention());
			}

			// 显示用户的好友信息
			int friendCount = getFriendCount();
			if (friendCount != 0) {
				aq.id(R.id.tv_friend_des).text(getString(R.string.lb_myspace_friend) + friendCount);
			}
			// Initialised here because the cover callback below reads getScreenWidth.
			ScreenManager.init(getActivity());
			// With a cover image, the video view stays hidden behind the cover until it is loaded.
			// The callback then sizes both views and starts playback unless a video is already
			// playing.
			if (StringUtility.isNotBlank(userInfo.getVideoCut())) {
				vv_produce.setVisibility(View.INVISIBLE);
				scaleBg.setVisibility(View.VISIBLE);
				aq.id(R.id.iv_play).visible();

				ImageLoaderUtility.loadImage(scaleBg, userInfo.getVideoCut(),
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}
							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
							}
							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap loadedImage) {
								if(!vv_produce.isPlaying()){
									// 按封面图比例设置 VideoView 大小
									int displayWidth = ScreenManager
											.getScreenWidth();
									int videoWidth = loadedImage.getWidth();
									int videoHeight = loadedImage.getHeight();
									// The product is divided as a double before Math.ceil, so
									// the height rounds up; a 1080 wide screen and a 1280x720
									// cover give 1080*720/1280 = 607.5, shown as 608.
									int layoutHeight = (int) Math
											.ceil((displayWidth * (double) videoHeight)
													/ videoWidth);
									vv_produce.setLayoutParams(new RelativeLayout.LayoutParams(
											displayWidth, layoutHeight));
									scaleBg.setLayoutParams(new RelativeLayout.LayoutParams(
											displayWidth, layoutHeight));
									scaleBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
									// 播放
									playVideo();
								}
							}
							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
						});
			} else {
				// Without a cover, a default image is shown and the play button is hidden.
				vv_produce.setVisibility(View.INVISIBLE);
				scaleBg.setImageResource(R.drawable.ic_space_default);
				aq.id(R.id.iv_play).invisible();
			}

			// The visitor badge reflects getVisit(), for any non-zero count.
			if (userInfo.getVisit() != 0) {
				visitBadgeView.setVisibility(View.VISIBLE);
			} else {
				visitBadgeView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Decodes the local cropped file at the small head size for instant display. If the file is
	 * missing, a null bitmap is passed to the view.
	 */
	private void updateHead(String absPath) {
		if (absPath != null) {
			Uri uri = Uri.fromFile(new File(absPath));
			Bitmap bitmap = null;
			try {
				bitmap = ImageUtils.getPathBitmap(uri, Constants.PIC_SMALL_SIZE,
						Constants.PIC_SMALL_SIZE, getActivity());
			} catch (FileNotFoundException e) {
			}
			aq.id(R.id.civ_user_head).image(bitmap);
		}
	}

	/**
	 * A blank small head shows the default picture. Otherwise the big head URL is loaded, but only
	 * when the status is 1.
	 */
	private void updateHead(UserInfo userInfo) {
		if (userInfo != null) {
			if (StringUtility.isBlank(userInfo.getShead())) {
				aq.id(R.id.civ_user_head)
						.image(R.drawable.mypic);
			} else {
				if (userInfo.getStatus() != 0 && userInfo.getStatus() == 1) {
					String headImgUrl = FileUtility.getFileURL(userInfo
							.getBhead(), 2);
					ImageLoaderUtil.loadImage(aq.id(R.id.civ_user_head)
							.getImageView(), headImgUrl, null);
				}
			}
		}
	}

	/**
	 * Returns one less than the number of friend rows stored for the current user; for example, 4
	 * rows give 3.
	 */
	private int getFriendCount() {
		dbUserInfoAdapter.open();
		List<FriendInfo> list = dbUserInfoAdapter.queryUserFriends(SysInfo
				.getUserid());
		dbUserInfoAdapter.close();
		return list.size() - 1;
	}

	/* 异步消息处理Handler */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Dispatches on msg.what, and arg1 holds the done code. A successful user-info reply
		// replaces userInfo with the server object and redraws it, but does not write it to the
		// database. A forbidden status (0) is reported but still drawn.
		public void handleMessage(android.os.Message msg) {
			int doneCode = msg.arg1;
			if (msg.what == Command.ID_getUserInfo) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					userInfo = (UserInfo) msg.obj;
					if (userInfo.getStatus() == 0){
						UIHelper.showToast(mContext, R.string.errmsg_userid_forbiden);
					}
					updateUI(userInfo);
				} else if (doneCode == 101011) {
					UIHelper
							.showToast(mContext, R.string.errmsg_101011);
				} else if (doneCode == 101012) {
					UIHelper
							.showToast(mContext, R.string.errmsg_101012);
				}
			} else if (msg.what == Command.ID_updateUserInfo) {
				// 先把新的数据存入数据库，再刷新
				dbUserInfoAdapter.open();
				dbUserInfoAdapter.update(userInfo, true);
				dbUserInfoAdapter.close();
				updateUI(userInfo);

			} else if (msg.what == Command.ID_removeBgPic) {
				// A successful background removal clears bgpic, saves the row and redraws.
				if (doneCode == Constants.DONECODE_SUCCESS) {
					userInfo.setBgpic("");
					dbUserInfoAdapter.open();
					dbUserInfoAdapter.update(userInfo, true);
					dbUserInfoAdapter.close();
					updateUI(userInfo);
				}
			} else if (msg.what == UPLOAD_HEAD) {
				// The new head names from the upload reply are set on userInfo here, so the
				// dynamic and the saved row use them; the local cropped file is shown at once.
				if (doneCode == Constants.DONECODE_SUCCESS) {
					userInfo.setShead(msg.getData().getString("shead"));
					userInfo.setBhead(msg.getData().getString("bhead"));
					//上传头像发送动态
					createDynamicWithHead();
					String absPath = (String) msg.obj;
					updateHead(absPath);
					dbUserInfoAdapter.open();
					dbUserInfoAdapter.update(userInfo, true);
					dbUserInfoAdapter.close();
				} else if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(mContext, mContext
							.getString(R.string.network_disabled));
				}
			}
		};
	};


	/**
	 * Sets the path on every call, so the video restarts from its source each time. The completion
	 * listener starts it again, which makes it loop.
	 */
	private void playVideo() {
		// Nothing happens without a profile or a video URL.
		if (userInfo != null && StringUtility.isNotBlank(userInfo.getVideoUrl())) {
			aq.id(R.id.iv_play).invisible();
			vv_produce.setVisibility(View.VISIBLE);
			vv_produce.setVideoPath(userInfo.getVideoUrl());
			vv_produce.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The cover stays visible until the player is prepared, so no blank frame is
					// shown while the video loads.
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
	 * Shows the play button and cover, then hides and pauses the video view. updateUI and
	 * playVideo reverse these steps.
	 */
	private void pauseVideo() {
		aq.id(R.id.iv_play).visible();
		scaleBg.setVisibility(View.VISIBLE);
		vv_produce.setVisibility(View.INVISIBLE);
		vv_produce.pause();
	}
}
