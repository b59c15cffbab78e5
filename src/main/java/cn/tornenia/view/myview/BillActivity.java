/*
 * Lists the logged-in user's activities with pull-to-refresh and load-more paging, and opens
 * scanned QR codes in the in-app web page. refreshFlag is set before each request and read when
 * the reply arrives, so a refresh reply replaces the list and a load-more reply appends to it. A
 * pull-to-refresh only queries when location succeeded, while the first refresh posted at start-up
 * skips that check. A failed send shows a toast, stops both indicators and, for load-more, steps
 * the page back.
 */
package cn.tornenia.view.myview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.SwipeRefreshLayoutWithLocation;
import cn.tornenia.view.component.zxing.activity.CaptureActivity;
import cn.tornenia.view.homeview.HomeBannerActivity;
import cn.tornenia.view.myview.adapter.BillListAdapter_3_0;
import cn.tornenia.view.party.PartyDetailActivity_3_0;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

public class BillActivity extends BaseActivity {
	private final String TAG = "BillActivity";
	private ListView mListView = null;
	/**上下文*/
	private Context mContext;
	/**下拉刷新*/
	private SwipeRefreshLayoutWithLocation swipeRefresh;
	/**刷新标示*/
	private int refreshFlag = Constants.REQ_MODE_REFRESH;
	/**通用分页*/
	private Pagination pagination=new Pagination();
	/**活动信息数据集*/
	private List<ActivityInfo> mListItems;
	/**数据适配器*/
	private BillListAdapter_3_0 mBillListAdapter;
	/**请求活动service*/
	private ActivityRequest activityRequest= (ActivityRequest) ApplicationContext.getBean("activityRequest");
	/**处理Service回调数据*/
	private Handler mHandler = new Handler() {
		// refreshFlag is read at reply time, so it reflects whichever request was sent last.
		public void handleMessage(android.os.Message msg) 
		{
			int doneCode = Integer.valueOf(msg.arg1);
			if(doneCode==Constants.DONECODE_SUCCESS){
				if(msg.what==Command.ID_queryUserActivityList){
					@SuppressWarnings("unchecked")
					List<ActivityInfo> activityList= (List<ActivityInfo>) msg.obj;
					// Example: a refresh asks for page 1, clears the list and refills it; a
					// load-more then asks for page 2 and appends it.
					if (refreshFlag == Constants.REQ_MODE_REFRESH) {
						swipeRefresh.setRefreshing(false);
						mListItems.clear();
					}
					if (refreshFlag == Constants.REQ_MODE_INCREASE) {
						swipeRefresh.setLoadMore(false);
					}
					// A null list adds nothing, but the indicators were already reset above.
					if(activityList!=null){
						mListItems.addAll(activityList);
						mBillListAdapter.notifyDataSetChanged();
					}
				}
			}else if (msg.what == Constants.REQUEST_TIME_OUT) // 服务器返回错误
			{
				// A timeout stops both indicators, since either kind of request may be pending.
				swipeRefresh.setRefreshing(false);
				swipeRefresh.setLoadMore(false);
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					int reason = msg.arg2;
				}
			}
			super.handleMessage(msg);
		};
	};

	/**item点击事件*/
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes mListItems directly because the adapter was built on this same
			// list.
			ActivityInfo activityinfo = mListItems.get(position);
			Intent intent = new Intent(mContext, PartyDetailActivity_3_0.class);
			Bundle bundle = new Bundle();
			// Under the key "activityid" the whole ActivityInfo object is passed as a
			// Serializable, not just an id.
			bundle.putSerializable("activityid", activityinfo);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	};
	
	/**点击事件*/
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_header_back: 
				finish();
				break;
			case R.id.btn_bill_head_right:
				// 扫描二维码 Intent
				Intent intent_capture = new Intent(mContext, CaptureActivity.class);
				// The scan result comes back in onActivityResult under REQUEST_ZXING_CAPTURE.
				startActivityForResult(intent_capture,Constants.REQUEST_ZXING_CAPTURE);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ms_bill);
		aq.id(R.id.tv_header_title).text(getResources().getString(R.string.lb_myspace_bill));
		// Must be set before initView, which builds the adapter with mContext.
		mContext = this;
		// View lookup, then data, then listeners, because each step uses fields set by the one
		// before.
		initView();
		initData();
		initListen();
	}

	private void initListen() {
		aq.id(R.id.iv_header_back).clicked(mClickListener);
		aq.id(R.id.btn_bill_head_right).clicked(mClickListener);
		mListView.setOnItemClickListener(mItemClickListener);
	}

	/**初始化数据*/
	private void initData() {
		//设置定位
		swipeRefresh.setIsLocationNeed(true);
		//下拉刷新和加载更多
		swipeRefresh.setOnRefreshListenerWithLocation(new SwipeRefreshLayoutWithLocation.OnRefreshListenerWithLocation() {

			// Turns the load-more indicator on here; the handler or a send failure turns it off.
			@Override
			public void onLoadMore() {
				swipeRefresh.setLoadMore(true);
				loadMore();
			}
			@Override
			public void OnRefreshWithLocation(AMapLocation location,Boolean isLoctionSucceed) {
				// When location fails no request is sent; only the spinner is stopped.
				if(isLoctionSucceed){
					refresh();
				}else{
					swipeRefresh.setRefreshing(false);
				}
			}
		});
		swipeRefresh.post(new Runnable() {

			@Override
			public void run() {
				// Calls refresh directly, so the first load does not wait for a location result.
				swipeRefresh.setRefreshing(true);
                //下拉刷新
				refresh();
			}
		});
	}

	private void initView() {
		swipeRefresh=(SwipeRefreshLayoutWithLocation)aq.id(R.id.swipe_bill).getView();
		// Created before the adapter so both share the one list that the handler changes.
		mListItems=new ArrayList<ActivityInfo>();
		mListView = (ListView) findViewById(R.id.lv_bill_list);
		mBillListAdapter = new BillListAdapter_3_0(mContext, mListItems);
		mListView.setAdapter(mBillListAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan or any other request code does nothing.
		if (requestCode == Constants.REQUEST_ZXING_CAPTURE
				&& resultCode == RESULT_OK) {
			// 获取扫描返回结果
			Bundle bundle = data.getExtras();
			// When the scan's host equals BASE_URL's host, the userid and token parameters are
			// appended with "&", which expects the URL to have a query already; a scan without a
			// host gives null from getHost, so it never matches and passes unchanged.
			String scanResult = bundle.getString("result");

			// Only a page on the app's own server gets the user id and token.
			String webUrl = Uri.parse(SysInfo.BASE_URL).getHost().equals(Uri.parse(scanResult).getHost())
					? scanResult + "&userid=" + SysInfo.getUserid()+ "&token=" + SysInfo.getToken() : scanResult;

			// 打开内置打开浏览器
			Intent webIntent = new Intent(mContext, HomeBannerActivity.class);
			webIntent.putExtra("webUrl", webUrl);
			((Activity) mContext).startActivityForResult(webIntent, 0);
			LogUtil.info(TAG, "scanResult = " + scanResult);
		}

	}
	
	private void refresh() {
		refreshFlag = Constants.REQ_MODE_REFRESH;
		// A refresh always restarts from page 1.
		pagination.setPage(1);
		queryUserActivityList();
	}
	
	private void loadMore() {
		refreshFlag = Constants.REQ_MODE_INCREASE;
		pagination.setPage(pagination.getPage()+1);
		queryUserActivityList();
	}
	
	private void queryUserActivityList() {
		try {
			// The Pagination object itself is passed, so the request reads the page set just
			// before.
			activityRequest.queryUserActivityList(SysInfo.getUserid(), pagination, mHandler);
		} catch (NetworkException e) {
			swipeRefresh.setRefreshing(false);
			swipeRefresh.setLoadMore(false);
			// Undoes the increment so the same page is retried: a failed load of page 3 puts the
			// page back to 2, and the next load-more asks for 3 again.
			if (refreshFlag == Constants.REQ_MODE_INCREASE) {
				pagination.setPage(pagination.getPage()-1);
			}
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}
}
