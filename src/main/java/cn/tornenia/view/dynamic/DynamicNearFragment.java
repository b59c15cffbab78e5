/*
 * Shows a grid of nearby DynamicInfo entries loaded from the server, and opens a detail screen
 * when one is tapped. onViewCreated binds the views, registers the listeners, then posts a first
 * load of page 1. A pull-to-refresh that gets a location fix also reloads page 1.
 * queryNearbyDynamicInfoList sends a POST whose body holds the last known city code, coordinates,
 * page and count. Results come back as messages to the handler, which replaces or appends the
 * adapter's data according to refreshFlag and stops the spinner.
 */
package cn.tornenia.view.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.component.SwipeRefreshLayoutWithLocation;
import cn.tornenia.view.dynamic.adapter.DynamicNearAdapter;

import com.amap.api.location.AMapLocation;

import java.util.List;

import org.json.JSONObject;

/**
 * 动态附近界面
 *
 */
public class DynamicNearFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private final String Tag = "DynamicNearFragment";
	private GridView gvNear;
	private SwipeRefreshLayoutWithLocation swipeRefresh;
	private DynamicNearAdapter dynamicNearAdapter;
	/**
	 * Shared paging state: both load paths reset it to page 1, and its page and count go into each
	 * request body.
	 */
	private Pagination page = new Pagination();
	/**
	 * Selects how the handler applies a successful result: REQ_MODE_REFRESH replaces the adapter
	 * data, and REQ_MODE_INCREASE appends to it.
	 */
	private int refreshFlag = Constants.REQ_MODE_REFRESH;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dynamic_near, null);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	
		super.onViewCreated(view, savedInstanceState);
		
		gvNear = (GridView) view.findViewById(R.id.gv_dynamic_near);
		swipeRefresh = (SwipeRefreshLayoutWithLocation) view.findViewById(R.id.swipe_dynamic_near);
		swipeRefresh.setColorSchemeResources(
				android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// Listeners are registered before initData posts the first load, so a pull gesture during
		// that load is already handled.
		initListener();
		initData();
	}
	
	private void initData()
	{
		dynamicNearAdapter = new DynamicNearAdapter(getActivity());
		gvNear.setAdapter(dynamicNearAdapter);
		
		//向服务器请求数据（附近动态）。swipeRefresh设置一开始就正在刷新，swipeRefresh.post的意义在于，这个runnable运行时表示swipeRefresh已经加载完毕，否则将会报错。
		swipeRefresh.post(new Runnable() {
			
			@Override
			public void run() {
				page.setPage(1);
				swipeRefresh.setRefreshing(true);
				queryNearbyDynamicInfoList();
			}
		});
	
	}
	
	
	private void initListener()
	{
		gvNear.setOnItemClickListener(this);
		swipeRefresh.setOnRefreshListenerWithLocation(new SwipeRefreshLayoutWithLocation.OnRefreshListenerWithLocation() {
			
			@Override
			public void OnRefreshWithLocation(AMapLocation location,
					Boolean isLoctionSucceed) {
				// The request body reads SysInfo.getLastLocation() rather than the location passed
				// here, so a query is sent only when the callback reports success.
				if(isLoctionSucceed)
				{
					page.setPage(1);
					queryNearbyDynamicInfoList();
				}
				else
				{
					//定位失败时取消刷新效果
					swipeRefresh.setRefreshing(false);
				}
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, and
	 * handleMessage calls the adapter and swipeRefresh on that thread.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			// 10801 must match the code passed with the request in queryNearbyDynamicInfoList; an
			// arg1 of 0 is taken as success, and any other result or a network error (1011) only
			// stops the spinner.
			if(msg.what == Command.ID_queryNearbyDynamicInfoList)
			{
				if(msg.arg1 == 0)
				{
					@SuppressWarnings("unchecked")
					List<DynamicInfo> data = (List<DynamicInfo>) msg.obj;
					if(refreshFlag == Constants.REQ_MODE_REFRESH)
					{
						// The spinner is stopped only on the replace path; the append path leaves
						// it as it is.
						swipeRefresh.setRefreshing(false);
						dynamicNearAdapter.updateData(data);
					}
					else if(refreshFlag == Constants.REQ_MODE_INCREASE)
					{
						dynamicNearAdapter.addData(data);
					}
				}
				else
				{
					swipeRefresh.setRefreshing(false);
				}
			}
			else if(msg.what == Constants.REQUEST_TIME_OUT)
			{
				swipeRefresh.setRefreshing(false);
			}
		}
	};
	
	/**
	 * 查询用户附近的动态信息集合
	 */
	private void queryNearbyDynamicInfoList()
	{
		JSONObject body = new JSONObject();
		JSONHelper.putString(body, "citycode", SysInfo.getLastLocation().getCityCode());
		JSONHelper.putDouble(body, "lat", SysInfo.getLastLocation().getLatitude());
		JSONHelper.putDouble(body, "lng", SysInfo.getLastLocation().getLongitude());
		JSONHelper.putInt(body, "page", page.getPage());
		JSONHelper.putInt(body, "count", page.getCount());
		// The request object is looked up by name from ApplicationContext on each query and cast
		// to WSRequest.
		WSRequest wsRequest = (WSRequest) ApplicationContext.getBean("wsRequest");
		try
		{
			// The command id and handler are passed with the request, so its result arrives in
			// handleMessage with msg.what equal to that id.
			wsRequest.excute(
					new HttpCMParameter("/service/excute", Command.ID_queryNearbyDynamicInfoList, 
										handler, HttpMethod.POST, body));
		}
		catch(NetworkException enw)
		{
			// On a network error a toast is shown and the spinner is stopped.
			swipeRefresh.setRefreshing(false);
			UIHelper.showToast(getActivity(), R.string.network_disabled);
		}
	}

	
	/****************************** 事件响应处理 *********************************/
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//附近gridview的item点击的事件
		DynamicInfo item = (DynamicInfo) parent.getItemAtPosition(position);
		// getItemAtPosition can return null, for example when the adapter has no item at that
		// position; nothing is opened in that case.
		if(item != null)
		{
			Intent intent = new Intent(getActivity(), PublishDynamicDetailActivity.class);
			intent.putExtra("infoid", item.getInfoid());
			intent.putExtra("userid", item.getUserid());
			intent.putExtra("username", item.getUsername());
			intent.putExtra("isEnterSpace", true);
			intent.putExtra("isOpenSoftInput", false);
			intent.putExtra("flag", 6);
			// The result returns to this fragment under REQUEST_DYNAMIC_DETAIL_ACTIVITY.
			startActivityForResult(intent, Constants.REQUEST_DYNAMIC_DETAIL_ACTIVITY);
		}
	}
	

}
