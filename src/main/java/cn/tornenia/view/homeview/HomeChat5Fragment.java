/*
 * Home tab fragment that lists nearby users for chat in a pull-to-refresh list, with a scrolling
 * notice as the list header. A refresh that finds a location reloads page 1 through update(),
 * reports the city to the HomeCallBack, and also asks for the notice strings; pulling up calls
 * loadMore() for the next page. Every request is sent through WSRequest with this fragment's
 * handler, which on the main thread routes each reply by its command id. refreshFlag decides
 * whether a reply replaces or extends the list. A successful first-page reload with more than one
 * entry then asks for matched users, which are inserted into the same adapter.
 */
package cn.tornenia.view.homeview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.WifiUtil;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.WifiInfo;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.chat5.Chat5UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.LocationRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.component.SwipeRefreshLayoutWithLocation;
import cn.tornenia.view.homeview.adapter.Chat5Adaper;
import cn.tornenia.view.homeview.interf.HomeCallBack;

import com.amap.api.location.AMapLocation;

import java.util.List;

import org.json.JSONObject;

public class HomeChat5Fragment extends BaseFragment implements View.OnClickListener{
	
	private Context context;
	
	private final String Tag = "HomeFragment_3_0";
	
	private HomeCallBack callBack;
	
	private SwipeRefreshLayoutWithLocation swipeLayout;
	private ListView lv_home;
	
	/**
	 * Loaded from the local database in initData; null leaves mysex at 0.
	 */
	private UserInfo userInfo = null;
	private Chat5Adaper chat5Adaper = null;
	
	private int mysex = 0;
	private MarqueeView marqueeView;
	private Pagination page = new Pagination();
	
	private WSRequest wsRequest;
	
	/**
	 * Either REQ_MODE_REFRESH or REQ_MODE_INCREASE, set before each list request so the reply
	 * handler knows whether to replace or append; as a single field it reflects only the latest
	 * request.
	 */
	private int refreshFlag;
	
	public HomeChat5Fragment(){
		wsRequest = (WSRequest) ApplicationContext.getBean("wsRequest");
		
		refreshFlag = Constants.REQ_MODE_REFRESH;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = LayoutInflater.from(this.getActivity()).inflate(R.layout.fragment_home_chat5, null);
		
		lv_home = (ListView) content.findViewById(R.id.lv_home);
		//初始化滚动公告
		marqueeView = new MarqueeView(this.getActivity());
		// Added as a list header, so the marquee scrolls with the list and shows the red-packet
		// strings set in the reply handler.
		lv_home.addHeaderView(marqueeView);
		
		return content;
	}
	
	@Override
	public void onViewCreated(android.view.View view,
			Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		
		context = this.getActivity();
		
		// initView must come first, because initListener uses the swipeLayout it finds; the
		// handler later needs the adapter made in initData.
		initView();
		initListener();
		initData();
	}
	
	public void setCallBack(HomeCallBack callBack) {
		this.callBack = callBack;
	}
	
	private void initData(){
		UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(context);
		dbUserInfoAdapter.open();
		// Looks up the signed-in user's row by SysInfo's user id; the database adapter is opened
		// and closed around this single read.
		userInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
		
		if(userInfo != null){
			mysex = userInfo.getSex();
		}
		
		//获取人
		chat5Adaper = new Chat5Adaper(context, mysex);
		lv_home.setAdapter(chat5Adaper);
	}
	
	private void initListener(){
		aq.id(R.id.rl_find_happy).getView().setOnClickListener(this);
		aq.id(R.id.rl_find_party).getView().setOnClickListener(this);
		
		swipeLayout.setOnRefreshListenerWithLocation(new SwipeRefreshLayoutWithLocation.OnRefreshListenerWithLocation() {
			
			// callBack must be set through setCallBack before the first location result arrives,
			// since both branches call it. On failure the spinner is stopped here because no
			// request is sent that would stop it.
			@Override
			public void OnRefreshWithLocation(AMapLocation location, Boolean isLoctionSucceed) {
				//定位发生时
					if(isLoctionSucceed){
						update();
						callBack.onCallBack(location.getCity());
					}else{
						callBack.onCallBack(context.getString(R.string.lb_home_city_failed));			
						swipeLayout.setRefreshing(false);
					}
				}
			
			@Override
			public void onLoadMore() {
				loadMore();
			};
		});
	
		// Posted to the view's queue so the spinner is turned on after the view has been set up.
		swipeLayout.post(new Runnable() {
			@Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
	}
	
	private void initView(){
		aq.id(R.id.tv_city).text(R.string.lb_home_city);
		aq.id(R.id.tv_head_title).text(R.string.lb_home_chat5_title);
		
		swipeLayout = (SwipeRefreshLayoutWithLocation) aq.id(R.id.swipe_home).getView();
		swipeLayout.setIsLocationNeed(true);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.rl_find_happy){  
			Intent intent = new Intent(this.getActivity(), HomeFindPartyActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.rl_find_party){
		}
	}
	
	/**
	 * Resets to page 1 in refresh mode and uses SysInfo's last stored location, not the one given
	 * to the refresh listener.
	 */
	private void update(){
		refreshFlag = Constants.REQ_MODE_REFRESH;
		page.setPage(1);
		
		//定位
		AMapLocation location = SysInfo.getLastLocation();
		
		//获取约话
		queryWantChat5YuanList(location.getCityCode(), location.getLatitude(), location.getLongitude(), mysex);
		
		//获取字幕
		getRedPacketShowList();
	}
	
	private void loadMore(){
		refreshFlag = Constants.REQ_MODE_INCREASE;
		// Advances the page before sending; a failed reply moves it back, so e.g. a failed page 3
		// leaves page 2 and the next pull asks for 3 again.
		page.setPage(page.getPage() + 1);
		
		//定位
		AMapLocation location = SysInfo.getLastLocation();
		//获取约话
		queryWantChat5YuanList(location.getCityCode(), location.getLatitude(), location.getLongitude(), mysex);
	}
	
	private void queryWantChat5YuanList(String citycode, double lat, double lng, int sex){
		// Asks for the other sex: mysex 1 sends 0 and any other value sends 1; the same value is
		// sent again as purpose.
		sex = sex == 1 ? 0 : 1;
		
		try {
			JSONObject content = new JSONObject();
			
			JSONHelper.putString(content, "citycode", citycode);  
			JSONHelper.putInt(content, "sex", sex);
			JSONHelper.putDouble(content, "lat", lat);
			JSONHelper.putDouble(content, "lng", lng);
			JSONHelper.putInt(content, "page", page.getPage());
			JSONHelper.putInt(content, "count", page.getCount());
			//加入purpose
			JSONHelper.putInt(content, "purpose", sex);
			
			
			// The reply reaches handler with what set to Command.ID_queryFivespotList.
			wsRequest.excute(new HttpCMParameter("/service/excute", Command.ID_queryFivespotList, handler, HttpMethod.POST, content));
		} catch (NetworkException e1) {
			UIHelper.showToast(getActivity(),
					R.string.network_disabled);
		}
	}
	
	/**
	 * Sends the user location built from an AMap fix together with the nearby Wi-Fi list; a
	 * NetworkException is caught and no message is shown.
	 */
	private void reportLocation(AMapLocation location){
		WifiUtil.init(getActivity());
		List<WifiInfo> wifiInfos = WifiUtil.getNearWifiList();
		UserLocation userLocation = UserHelper.getUserLocation(location);
		LocationRequest request = (LocationRequest) ApplicationContext.getBean("locationRequest");

		try {
			request.reportLocation(userLocation, wifiInfos);
		} catch (NetworkException e) {

		}
	}
	
	private void queryMatchUserList() {
		try {
			WSRequest request = (WSRequest) ApplicationContext.getBean("wsRequest");
			AMapLocation location = SysInfo.getLastLocation();
			JSONObject content = new JSONObject();
			
			JSONHelper.putString(content, "citycode", location.getCityCode());
			// Here mysex 0 asks for 1 and any other value asks for 0.
			JSONHelper.putInt(content, "sex", mysex == 0 ? 1 : 0);
			JSONHelper.putDouble(content, "lat", location.getLatitude());
			JSONHelper.putDouble(content, "lng", location.getLongitude());
			
			request.excute(new HttpCMParameter("/service/excute",
					Command.ID_queryMatchUserList, handler, HttpMethod.POST,
					content));
		} catch (NetworkException e1) {
			UIHelper.showToast(context,
					R.string.network_disabled);
		}
	}
	
	//列出跟我有关的活动列表
		private void queryNewActivityList() {
			try {
				WSRequest request = (WSRequest) ApplicationContext.getBean("wsRequest");
				AMapLocation location = SysInfo.getLastLocation();
				JSONObject content = new JSONObject();
				
				// Only the city code is sent.
				JSONHelper.putString(content, "citycode", location.getCityCode());
				request.excute(new HttpCMParameter("/service/excute",
						Command.ID_queryNewActivityList, handler, HttpMethod.POST,content));
			} catch (NetworkException e1) {
				UIHelper.showToast(context,
						R.string.network_disabled);
			}
		}
		
		//读取展示飘屏列表
		private void getRedPacketShowList() {
			try {
				WSRequest request = (WSRequest) ApplicationContext.getBean("wsRequest");
				
				// The request body is an empty JSON object.
				JSONObject content = new JSONObject();
				
				request.excute(new HttpCMParameter("/service/excute",
						Command.ID_getRedPacketShowList, handler, HttpMethod.POST,content));
			} catch (NetworkException e1) {
				UIHelper.showToast(context,
						R.string.network_disabled);
			}
		}
	
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// what is the request code passed to HttpCMParameter, and arg1 0 means success. A
			// failed 10912 reply only stops its indicator; other failed replies change nothing.
			int donecode = msg.arg1;
			
			if(msg.what == Command.ID_queryFivespotList){
				if(donecode == 0){
					List<Chat5UserInfo> list =(List<Chat5UserInfo>)msg.obj;
					//1页,刷新，有可能为空
					if(refreshFlag == Constants.REQ_MODE_REFRESH){
						// A refresh replaces the list even with an empty or null reply, and stops
						// the spinner first.
						swipeLayout.setRefreshing(false);
						chat5Adaper.updateData(list);
						
						// Match users are requested only after a first-page reload with at least
						// two entries; their reply is added to the adapter together with position
						// 1.
						if(list != null && list.size() > 1){
							//这里获取匹配的用户列表
							queryMatchUserList();
						}
						
					}else if(refreshFlag == Constants.REQ_MODE_INCREASE){
						swipeLayout.setLoadMore(false);
						chat5Adaper.addData(list);
					}
				}else if(refreshFlag == Constants.REQ_MODE_REFRESH){
					swipeLayout.setRefreshing(false);
				}else if(refreshFlag == Constants.REQ_MODE_INCREASE){
					swipeLayout.setLoadMore(false);
					// Undoes the increment from loadMore so the failed page is fetched again next
					// time.
					page.setPage(page.getPage() - 1);
				}
			}else if(msg.what == Command.ID_queryMatchUserList) {
				if(donecode == 0) {
					List<UserInfo> list = (List<UserInfo>)msg.obj;
					if(list != null) {
						Chat5UserInfo chat5UserInfo = new Chat5UserInfo();
						chat5UserInfo.setLikedList(list);
						chat5Adaper.addData(chat5UserInfo, 1);
					}
				}
			}else if(msg.what == Command.ID_queryNewActivityList) {
				if(donecode == 0) {
					List<ActivityInfo> list = (List<ActivityInfo>)msg.obj;
					if(list != null) {
						Chat5UserInfo chat5UserInfo = new Chat5UserInfo();
						chat5UserInfo.setActivityList(list);
						// Activity lists are added together with position 2; this reply comes from
						// queryNewActivityList.
						chat5Adaper.addData(chat5UserInfo, 2);
					}
				}
			}else if(msg.what == Command.ID_getRedPacketShowList) {
				if(donecode == 0) {
					List<String> list = (List<String>)msg.obj;
					
					//标题可滚动
					marqueeView.startMarquee(list); 
				}
			}else if(msg.what == Constants.REQUEST_TIME_OUT){
				// A timeout stops the refresh spinner and shows the network message, whichever
				// request it was.
				swipeLayout.setRefreshing(false);
				UIHelper.showToast(context, R.string.network_disabled);				
			}
		}
	};	

	
}
