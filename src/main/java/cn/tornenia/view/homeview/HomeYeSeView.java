/*
 * Hosts the home screen's two swipeable pages, a HomeGroupView at index 0 and a PartyListView at
 * index 1, kept in step with a RadioGroup. The owning activity forwards its lifecycle events, new
 * intents, broadcasts and activity results through the public on* methods. doLoadHomeFromServer
 * starts a location request; the AMap callback stops updates after the first fix and passes a
 * successful location to both pages. It then reports the stored last location, with nearby Wi-Fi,
 * to the server. A header strip shows while the network is down, and a one-time animated hint can
 * be played.
 */
package cn.tornenia.view.homeview;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.MapHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.WifiUtil;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.WifiInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.LocationRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.homeview.adapter.HomePagerAdapter;
import cn.tornenia.view.party.PartyListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class HomeYeSeView extends LinearLayout implements AMapLocationListener {
	private final String Tag = "HomeYeSeView";
	private Context mContext;

	private ViewPager mviewPager;
	private HomeGroupView mHomeGroupView;
	private PartyListView mPartyListView;
	private List<View> mviewList;
	private HomePagerAdapter mpagerAdapter;
	private LayoutInflater mlf;

	private LinearLayout mNetChangeHeader;
	private RelativeLayout mhome_header_1;
	private ImageView mlearn_send_dynamic;

	private RadioGroup mRg_menu;
	private RadioButton rb_nearby;
	private RadioButton rb_dynamic;

	private LayoutTransition mTransition;

	private int currentItem = 2;

	private LocationManagerProxy locationManager = null;

	/**
	 * Checks connectivity on every resume so the offline header matches the current state, then
	 * forwards resume to the first page.
	 */
	public void onResume() {
		showNewConnectTip(NetworkHelper.checkPhoneNetWork(mContext));
		mHomeGroupView.onResume();
	}

	public void onPause() {
		mHomeGroupView.onPause();
	}

	/**
	 * Stops and releases the location client; setting it to null makes queryLocation build a new
	 * one next time.
	 */
	public void onDestory() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
			locationManager = null;
		}
	}
	
	/**
	 * A "subtab" extra selects a page by index in the two-page pager, and onPageSelected then
	 * checks the matching radio button.
	 */
	public void onNewIntent(Intent intent) {
		if (null != intent) {		
			if (intent.hasExtra("subtab")) {
				int subTab = intent.getIntExtra("subtab", 0);
				mviewPager.setCurrentItem(subTab);
			}
		}
	}

	/**
	 * Expects a broadcast with a non-null action; for the network-change action, the isOpen extra
	 * (default false) decides whether the offline header shows.
	 */
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("cn.nightse.msg.action.new_change")) {
			boolean isOpen = intent.getBooleanExtra("isOpen", false);
			showNewConnectTip(isOpen);
		}
	}

	/**
	 * Reloads the current page's data whatever the request and result codes are.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent, int resultOk){
		// 动态信息加载
		doLoadHomeDataFromDb();
 	
	}

	/**
	 * Constructor used when the view is inflated from XML; the layout must contain every id that
	 * initView looks up.
	 */
	public HomeYeSeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		mlf = LayoutInflater.from(mContext);
		mlf.inflate(R.layout.activity_home_view, this, true);
		initView();
	}
	
	
 
	
	
	private  OnClickListener  mClickListener= new OnClickListener() {		
		@Override
		public void onClick(View v) {			
			  switch (v.getId()) {

			case R.id.btn_more:
				String[] items = mContext.getResources().getStringArray(R.array.select_sex_array);
				CustomAlert.showAlert(mContext, mContext.getString(R.string.lb_alert_title), items, null, new CustomAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						 
						
					}
				}, null);
				
				break;

			default:
				break;
			}
			
		}
	};

	public void finishLearn() {
		mlearn_send_dynamic.clearAnimation();
		mlearn_send_dynamic.setVisibility(View.GONE);
	}

	/**
	 * Plays the hint only while the learn_send_dynamic preference is false. The animation lasts
	 * 500 ms and repeats 10 times, giving 11 passes or about 5.5 s over a 10-pixel vertical span.
	 * The flag is written only in onAnimationEnd, so the hint shows again if the animation never
	 * ends.
	 */
	public void learnSendDynamic() {
		boolean isLearnedSignClub = SharedPreferencesUtility.getBoolean(
				"learn_send_dynamic", false);
		if (!isLearnedSignClub) {
			mlearn_send_dynamic.setVisibility(View.VISIBLE);
			TranslateAnimation mlearnAction = new TranslateAnimation(
					UIHelper.getViewX(mlearn_send_dynamic),
					UIHelper.getViewX(mlearn_send_dynamic),
					UIHelper.getViewY(mlearn_send_dynamic),
					UIHelper.getViewY(mlearn_send_dynamic) + 10f);
			mlearnAction.setDuration(500);
			mlearnAction.setRepeatCount(10);
			mlearn_send_dynamic.startAnimation(mlearnAction);
			mlearnAction.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					mlearn_send_dynamic.setVisibility(View.GONE);
					SharedPreferencesUtility.putBoolean(
							"learn_send_dynamic", true);
				}
			});
		}
	}

	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;

	private void initView() {

		mTransition = new LayoutTransition();

		mhome_header_1 = (RelativeLayout) findViewById(R.id.home_header_1);
		mhome_header_1.setLayoutTransition(mTransition);

		// Slides in from one full own height above its place; mHiddenAction does the reverse and
		// slides up by its own height.
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);

		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f);
		mHiddenAction.setDuration(500);

		mlearn_send_dynamic = (ImageView) findViewById(R.id.learn_send_dynamic);
		mRg_menu = (RadioGroup) findViewById(R.id.rg_menu);
		rb_nearby = (RadioButton) findViewById(R.id.rd_nearby);
		rb_dynamic = (RadioButton) findViewById(R.id.rd_dynamic);
		mviewPager = (ViewPager) findViewById(R.id.viewpager);
		mNetChangeHeader = (LinearLayout) findViewById(R.id.netword_change_header);
		mRg_menu.setOnCheckedChangeListener(mrgChangeListener);
		mHomeGroupView = new HomeGroupView(mContext);
		mPartyListView = new PartyListView(mContext);
		rb_dynamic.setText(getResources().getString(R.string.lb_myparty));
		mviewList = new ArrayList<View>();
		mviewList.add(mHomeGroupView);
		mviewList.add(mPartyListView);
		mpagerAdapter = new HomePagerAdapter(mviewList);

		mviewPager.setAdapter(mpagerAdapter);
		mviewPager.setCurrentItem(0);
		// Swiping checks a radio button, whose listener then calls setCurrentItem. That listener
		// skips the call when the pager is already on the target page, which stops the two
		// listeners from calling each other in a loop.
		mviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					rb_nearby.setChecked(true);
				} else {

					rb_dynamic.setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
	}

	private RadioGroup.OnCheckedChangeListener mrgChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup rg, int pos) {
			// pos is the id of the checked button, not an index.
			switch (pos) {

			case R.id.rd_nearby:
				if (mviewPager.getCurrentItem() != 0) {
					mviewPager.setCurrentItem(0,true);
				}
				break;
			case R.id.rd_dynamic:
				if (mviewPager.getCurrentItem() != 1) {

					mviewPager.setCurrentItem(1,true);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts a location request and the first page's server load; the location result reaches both
	 * pages later through onLocationChanged.
	 */
	public void doLoadHomeFromServer() {
		LogUtil.info(Tag, "定位");
		queryLocation(2);
		mHomeGroupView.doLoadDataFromServer();
	}

	public void doLoadHomeDataFromDb() {
		if (mviewPager.getCurrentItem() == 0) {
			mHomeGroupView.refreshData();
		} else {
			mviewPager.getCurrentItem();
		}
	}

	/**
	 * Ends the refresh indicators on both pages; called when location fails or the network drops.
	 */
	public void refreshCompelte() {
		mHomeGroupView.refreshCompelete();
		mPartyListView.refreshCompelete();
	}

	/**
	 * 显示网络连接状况
	 */
	public void showNewConnectTip(boolean isOpen) {		
		// When offline, the header shows at half opacity and any running refresh on both pages is
		// ended.
		if (isOpen) {
			mNetChangeHeader.setVisibility(View.GONE);
		} else {
			mNetChangeHeader.setAlpha(0.5f);
			mNetChangeHeader.setVisibility(View.VISIBLE);
			refreshCompelte();
		}
	}
	
	/**
	 * Creates the location client lazily, because onLocationChanged and onDestory destroy it and
	 * set it to null. Updates come from the "lbs" provider with a 60 000 ms minimum interval and
	 * 10 as the minimum distance; item is stored in currentItem.
	 */
	public void queryLocation(int item){ 
		currentItem = item;
		if(locationManager == null ) {
			locationManager = LocationManagerProxy.getInstance(mContext);
		}
		locationManager.requestLocationData("lbs",
				60 * 1000, 10, this);
	}
	
	/**
	 * Sends the location together with the nearby Wi-Fi list; a NetworkException is swallowed, so
	 * a failed report has no visible effect.
	 */
	public void reportLocation(AMapLocation location) {
		WifiUtil.init(mContext);
		List<WifiInfo> list = WifiUtil.getNearWifiList();
		
		UserLocation userLocation = UserHelper.getUserLocation(location);
		LocationRequest locationRequest = (LocationRequest)ApplicationContext.getBean("locationRequest");
		try {
			locationRequest.reportLocation(userLocation,list);
		} catch (NetworkException e) { 
		}
	}

	/**
	 * The plain LocationListener callbacks are left empty; fixes arrive through the AMapLocation
	 * overload.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			LogUtil.info(Tag, "location = " + location.getLatitude() +"--"+location.getLongitude()+"--"+location.getAMapException().getErrorCode());
			// Any non-null fix, even a failed one, stops updates and destroys the client, so each
			// queryLocation leads to at most one handled fix.
			locationManager.removeUpdates(this);
			locationManager.destroy();
			locationManager = null;
			int errorCode = location.getAMapException().getErrorCode();
			// Only a successful fix is stored in SysInfo and passed to both pages. Permission,
			// unknown and not-city errors also show the location dialog, which needs mContext to
			// be an Activity; other codes only end the refreshes.
			if (errorCode == MapHelper.SUCCESS) {
				SysInfo.setLastLocation(location);
				mHomeGroupView.doLocation(location, true);
				mPartyListView.doLocation(location, true);
			} else if (errorCode == MapHelper.ERRORCODE_LOCATION_PERMISSION_FORBIDDEN
					|| errorCode == MapHelper.ERRORCODE_UNKONW_ERROE
					|| errorCode == MapHelper.ERRORCODE_NOT_CITY) {
				refreshCompelte();
				MapHelper.showDialogForLocation((Activity) mContext);
			} else {
				refreshCompelte();
			}
		} else {
			refreshCompelte();
		}
		// Runs in every branch, so on failure the previously stored last location is reported
		// instead of the new fix.
		reportLocation(SysInfo.getLastLocation());
	}

}
