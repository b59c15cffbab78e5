/*
 * Shows a paged list of groups for a chosen city and lets the user open a group's detail or pick
 * another city. onCreate loads the saved chosen city code and the last located city code, binds
 * GroupAdapter to mGroupList, and calls onUpdate. onUpdate resets to page 1 and sends the query.
 * Results come back to mHandler, which either replaces or appends to mGroupList depending on
 * mEnumRefresh, and sets isLoadAll when a page comes back short. Picking a city in
 * GroupCityActivity saves its code and name in preferences, and the list refreshes only when the
 * code changed.
 */
package cn.tornenia.view.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.MapHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.adapter.GroupAdapter;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动>>筛选>>群
 * 
 */
public class GroupActivity extends BaseActivity  implements AMapLocationListener,View.OnClickListener{

	/**
	 * Backing list shared with GroupAdapter. It is changed in place with clear and addAll, so the
	 * adapter keeps the same reference and notifyDataSetChanged is enough to redraw.
	 */
	private List<GroupInfo> mGroupList = new ArrayList<GroupInfo>();
	/**
	 * The page number is set by onUpdate and onLoadMore. getCount is the page size that the
	 * handler compares against to detect the last page.
	 */
	private Pagination mPage = new Pagination();			//分页
	private GroupRequest mGroupRequest = (GroupRequest) ApplicationContext.getBean("groupRequest");
	/**
	 * Set before each request so the handler knows whether to replace or append the rows that come
	 * back.
	 */
	private EnumRefresh mEnumRefresh = EnumRefresh.REFRESH;	//本次操作的类型：刷新，增加
	/**
	 * When true, onLoadMore shows a toast instead of sending another request.
	 */
	private boolean isLoadAll = false;						//是否已加载完所有记录
	private ListView lv_group_list;
	private GroupAdapter mGroupAdapter_3_0;
	private LocationManagerProxy locationManager = null;    //定位对象
	private Context context;
	private String citycode;
	/**
	 * User-chosen city code, kept in preferences. pre_selcitycode holds the previous value so a
	 * repeated pick of the same city can be detected.
	 */
	private String selcitycode;
	private String pre_selcitycode;
	
	/**
	 * Created on the activity's thread, so replies from GroupRequest are handled on the UI thread
	 * and may touch views and the adapter.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			int doneCode = msg.arg1;
			//请求完成
			if (msg.what == Command.ID_queryGroupList) {
				//成功
				if (doneCode == Constants.DONECODE_SUCCESS) {
					ArrayList<GroupInfo> list = (ArrayList<GroupInfo>) msg.obj;
					switch (mEnumRefresh) {
					case REFRESH:
						if (mGroupList.size() > 0) {
							mGroupList.clear();
						}
						mGroupList.addAll(list);
						// A short first page means nothing is left to load. Example: with a page
						// size of 20, a reply of 12 rows gives 12 < 20, so isLoadAll becomes true.
						if (mGroupList.size() < mPage.getCount()) {
							isLoadAll = true;
						}
						
						mGroupAdapter_3_0.notifyDataSetChanged();
						// An empty refresh hides the list and shows the empty-state image instead.
						if(mGroupList.size() <= 0){
							aq.id(R.id.lv_group_list).gone();
							aq.id(R.id.iv_group_null).visible();
						}else{
							aq.id(R.id.lv_group_list).visible();
							aq.id(R.id.iv_group_null).gone();
						}
						break;
					case REFRESH_INCREASE:
						mGroupList.addAll(list);
						mGroupAdapter_3_0.notifyDataSetChanged();
						// Compares the running total with a full set of pages. Example: with a
						// page size of 20 on page 3, the expected total is 60; a total of 55 is
						// less than 60, so isLoadAll becomes true.
						if (mGroupList.size() < mPage.getCount() * mPage.getPage()) {
							isLoadAll = true;
						}
						break;
					}

				} else {					
					UIHelper.showToast(getApplicationContext(), R.string.errmsg_send_error);
				}
			} else if(msg.what == Constants.REQUEST_TIME_OUT && msg.arg1 == Constants.DONECODE_FAILED_NETWORK){
				UIHelper.showToast(getApplicationContext(), R.string.network_disabled);
			}
		}
	};
	
	/**
	 * 查询聚会列表
	 */
	private void queryGroupList(){
		try {
			// The request is asynchronous, and its reply reaches mHandler under
			// Command.ID_queryGroupList. A NetworkException raised while sending only shows a
			// toast.
			mGroupRequest.queryGroupList(citycode,selcitycode,mPage, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(context,R.string.network_disabled);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_3_0);

		// Order matters: initData sets context before initView builds the adapter with it, and
		// initView finds lv_group_list before setListener attaches its click listener.
		initData();
		initView();
		setListener();
		onUpdate();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == Constants.REQUEST_GROUP_SELECT_CITY) {
			if (resultCode == Activity.RESULT_OK) {
				String selectCityName = data.getExtras().getString("selectCityName");
				aq.id(R.id.view_head_city).text(selectCityName);
				
				pre_selcitycode = selcitycode;
				selcitycode = data.getExtras().getString("selectCityCode");
				SharedPreferencesUtility.putString(Constants.PREFERENCES_GROUP_SELCITYCODE, selcitycode);
				SharedPreferencesUtility.putString(Constants.PREFERENCES_GROUP_SELCITYNAME, selectCityName);
				
				// Picking the same city again keeps the loaded list and sends no query.
				if (!selcitycode.equals(pre_selcitycode)) {
					onUpdate();
				}
			}
		} else if(requestCode == Constants.REQUEST_GROUP_DETAIL){
			//申请成功。更新列表状态
			if (resultCode == Activity.RESULT_OK) {
				mGroupAdapter_3_0.notifyDataSetChanged();
			}
		} 
	}
	public void initData(){
		context = this;
		// The empty default means no city has been chosen yet. onLocationChanged then falls back
		// to the located city.
		selcitycode = SharedPreferencesUtility.getString(Constants.PREFERENCES_GROUP_SELCITYCODE, "");
		// The located city code is sent together with selcitycode in every query.
		citycode = SysInfo.getLastLocation().getCityCode();
	}
	public void initView(){
		
		aq.id(R.id.tv_header_title).text(R.string.lb_mygroup);
		
		lv_group_list = (ListView)findViewById(R.id.lv_group_list);
		
		mGroupAdapter_3_0 = new GroupAdapter(context, mGroupList);
		lv_group_list.setAdapter(mGroupAdapter_3_0);
		aq.id(R.id.view_head_city).text(SharedPreferencesUtility.getString(Constants.PREFERENCES_GROUP_SELCITYNAME, ""));
	}
	private boolean isInCityList(){
		List<String> listCity = SysInfo.getGroupCityList();
		int size = listCity.size();
		for (int i = 0; i < size; i++) {
			// Each entry is split on '|', and its second field is compared with the located
			// citycode.
			String[] citys  = listCity.get(i).split("\\|");
			if(citys[1].equals(citycode)){
				return true;
			}
		}
		return false;
	}
	public void setListener(){
		aq.id(R.id.ll_group_filter).getView().setOnClickListener(this);
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
		lv_group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mGroupList directly, because the adapter shows that same
				// list.
				GroupInfo groupInfo = mGroupList.get(position);
				Intent intent = new Intent(context, GroupDetailActivity_3_0.class);
				intent.putExtra("groupinfo", groupInfo);
				startActivityForResult(intent, 
						Constants.REQUEST_GROUP_DETAIL);
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_group_filter:
			Intent intent = new Intent(context,GroupCityActivity.class);
			startActivityForResult(intent, 
					Constants.REQUEST_GROUP_SELECT_CITY);
			break;
		case R.id.iv_header_back:
			finish();
			break;
		}
	}
	
	
	/**
	 * 刷新数据
	 */
	private void onUpdate() {
		// Returns to page 1 and clears isLoadAll, so the handler's REFRESH branch replaces the old
		// rows.
		mEnumRefresh = EnumRefresh.REFRESH;
		mPage.setPage(1);
		isLoadAll = false;
		queryGroupList();
	}
	
	/**
	 * 加载更多的数据
	 */
	private void onLoadMore() {
		
		if (isLoadAll) {
			UIHelper.showToast(context, getString(R.string.msg_no_more_records));
		}else{
			mEnumRefresh = EnumRefresh.REFRESH_INCREASE;
			// The page is advanced before the request, and the handler's last-page check uses this
			// new number.
			mPage.setPage(mPage.getPage() + 1);
			queryGroupList();
		}
	}
	
	/**
	 * 本次操作的类型：刷新，增加
	 */
	private enum EnumRefresh {
		REFRESH, REFRESH_INCREASE,
	}
	
	//-------------------------------
	
	/**
	 * query location
	 */
	private void queryLocation() {
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
		}
		// Asks for network-based fixes at least 60 seconds and 10 metres apart. Only the first
		// callback is used.
		locationManager.requestLocationData("lbs",
				60*1000, 10, this);
	}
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
		
		Log.i("PartyActivity_3_0","location" + (location == null ? "null" : "alt ="+ location.getAltitude() + "lng = " + location.getLongitude()));
		// Updates are stopped and the proxy is destroyed on the first callback, whether or not a
		// location arrived.
		locationManager.removeUpdates(this);
		locationManager.destroy();
		
		// A 0,0 coordinate counts as having no fix, so nothing happens.
		if (location != null &&
				(location.getLatitude() != 0 || location.getLongitude() != 0)) {
			int errorCode = location.getAMapException().getErrorCode();
			if (errorCode == MapHelper.SUCCESS) {
				SysInfo.setLastLocation(location);
				citycode = location.getCityCode();
				// The located city is used only when the user has not chosen one.
				if(StringUtility.isBlank(selcitycode)){
					selcitycode = citycode;
					aq.id(R.id.tv_group_city).text(location.getCity());
					boolean iscity = isInCityList();
					if(!iscity){
						aq.id(R.id.lv_group_list).gone();
						aq.id(R.id.iv_group_null).visible();
						// Returning here skips onUpdate, so no query is sent for a city that is
						// not in the group city list.
						return;
					}else{
						aq.id(R.id.lv_group_list).visible();
						aq.id(R.id.iv_group_null).gone();
					}
				}else{
					aq.id(R.id.lv_group_list).visible();
					aq.id(R.id.iv_group_null).gone();
				}
				
				onUpdate();
			} else if (errorCode == MapHelper.ERRORCODE_LOCATION_PERMISSION_FORBIDDEN
					|| errorCode == MapHelper.ERRORCODE_UNKONW_ERROE
					|| errorCode == MapHelper.ERRORCODE_NOT_CITY) {
				// These three error codes prompt a location dialog; any other failure is ignored.
				MapHelper.showDialogForLocation(this);
			}
		}
		
	}
	

}
