/*
 * Shows a grid of dynamic posts near the user's last known location, and opens a post's detail
 * screen when a cell is tapped. After the view is created, a posted first load and each
 * location-backed pull-to-refresh set the page to 1 and call queryDynamicInfoList. That method
 * sends the location and paging fields as a JSON POST. The reply comes back on the handler, which
 * passes the list to the adapter and stops the refresh indicator. If the send throws
 * NetworkException, the indicator is stopped and a toast is shown instead.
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
import android.widget.AdapterView.OnItemClickListener;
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
import cn.tornenia.view.component.SwipeRefreshLayoutWithLocation.OnRefreshListenerWithLocation;
import cn.tornenia.view.myview.adapter.MsDynamicAdapter;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicAllFragment extends BaseFragment implements OnItemClickListener {
	private final String Tag = "DynamicAllFragment";
	private MsDynamicAdapter dynamicAllAdapter;
	private GridView gvDynamicAll;
	/**
	 * Paging state shared by the first load and by refreshes; both set it to page 1 before each
	 * query, and its count goes into every request body as the page size.
	 */
	private Pagination page = new Pagination();
	/**
	 * Chooses how the handler applies a successful reply: REQ_MODE_REFRESH replaces the adapter's
	 * items, REQ_MODE_INCREASE appends to them.
	 */
	private int refreshFlag = Constants.REQ_MODE_REFRESH;
	private SwipeRefreshLayoutWithLocation swipeRefresh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dynamic_all, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		swipeRefresh = (SwipeRefreshLayoutWithLocation) view.findViewById(R.id.swipe_dynamic_all);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

		
		// Both views must be looked up before initListener and initData run, since those two
		// methods use swipeRefresh and gvDynamicAll straight away.
		gvDynamicAll = (GridView) view.findViewById(R.id.gv_dynamic_all);
		initListener();
		initData();
	}
	
	/**
	 * 初始数据
	 */
	private void initData() {
		// The adapter is set on the grid before any query starts, so the handler always has an
		// adapter to update.
		dynamicAllAdapter = new MsDynamicAdapter((getActivity()));
		gvDynamicAll.setAdapter(dynamicAllAdapter);
		
		// Posted to the layout's message queue so the spinner and the first query start once the
		// view is attached. setRefreshing(true) keeps the spinner up until the handler or the
		// network-error path turns it off.
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				page.setPage(1);
				swipeRefresh.setRefreshing(true);
				queryDynamicInfoList();
			}
		});
	}
	
	/**
	 * @Description: 初始监听器
	 */
	private void initListener() {
		gvDynamicAll.setOnItemClickListener(this);
		swipeRefresh.setOnRefreshListenerWithLocation(new OnRefreshListenerWithLocation() {
			
			@Override
			public void onLoadMore() {
				
			}
			
			@Override
			public void OnRefreshWithLocation(AMapLocation location, Boolean isLoctionSucceed) {
				// A failed location fix skips the query and only ends the refresh gesture, so the
				// grid keeps the items it already shows.
				if (isLoctionSucceed) {
					page.setPage(1);
					queryDynamicInfoList();
				} else {
					swipeRefresh.setRefreshing(false);
				}
			}
		});
	}
	
	/**
	 * @Description: 查询动态列表
	 */
	private void queryDynamicInfoList(){
		JSONObject body = new JSONObject();
		// City code and coordinates come from the last stored location, not from the location
		// passed to the refresh callback; the body carries the keys citycode, lat, lng, page and
		// count.
		JSONHelper.putString(body, "citycode", SysInfo.getLastLocation().getCityCode());
		JSONHelper.putDouble(body, "lat", SysInfo.getLastLocation().getLatitude());
		JSONHelper.putDouble(body, "lng", SysInfo.getLastLocation().getLongitude());
		JSONHelper.putInt(body, "page",	page.getPage());
		JSONHelper.putInt(body, "count", page.getCount());
		WSRequest wsRequest = (WSRequest) ApplicationContext.getBean("wsRequest");
		try {    
			// The reply arrives later on handler, tagged with Command.ID_queryDynamicInfoList so
			// handleMessage can tell it apart from other messages.
			wsRequest.excute(new HttpCMParameter("/service/excute", Command.ID_queryDynamicInfoList, handler, HttpMethod.POST, body));
		} catch (NetworkException e) {
			swipeRefresh.setRefreshing(false);
			UIHelper.showToast(getActivity(), R.string.network_disabled);
		}
	}
	
	/**
	 * Created with no explicit looper, so it is bound to the looper of the thread that builds the
	 * fragment; its messages update the adapter and the swipe layout.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Successful responses to request 10802 (arg1 0) are shown; a failure or a network
			// error (1011) only stops the refreshing indicator. On success msg.obj is
			// taken as a list of DynamicInfo.
			if (msg.what == Command.ID_queryDynamicInfoList && msg.arg1 == 0) {
				List<DynamicInfo> data = (ArrayList<DynamicInfo>) msg.obj;
				if (refreshFlag == Constants.REQ_MODE_REFRESH) {
					swipeRefresh.setRefreshing(false);
					// Refresh mode replaces the whole list, so a page-1 reply drops every item
					// shown before.
					dynamicAllAdapter.updateData(data);
				} else if (refreshFlag == Constants.REQ_MODE_INCREASE) {
					dynamicAllAdapter.addData(data);
				}
			} else if (msg.what == Command.ID_queryDynamicInfoList || msg.what == Constants.REQUEST_TIME_OUT) {
				swipeRefresh.setRefreshing(false);
			}
		}	
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the grid's adapter; a null item opens nothing.
		DynamicInfo info = (DynamicInfo)parent.getItemAtPosition(position);
		if(info != null){
			Intent intent = new Intent(getActivity(), PublishDynamicDetailActivity.class);
			// The detail screen receives only the post id and its author's id and name, plus fixed
			// flags; the request code tags the result it returns.
			intent.putExtra("infoid", info.getInfoid());
			intent.putExtra("userid", info.getUserid());
			intent.putExtra("username", info.getUsername());
			intent.putExtra("isEnterSpace", true);
			intent.putExtra("isOpenSoftInput", false);
			intent.putExtra("flag", 6);
			startActivityForResult(intent, Constants.REQUEST_DYNAMIC_DETAIL_ACTIVITY);
		}
	}
}
