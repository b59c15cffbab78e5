/*
 * Shows a paged list of visitors for the user id given in the intent extra "tuserid". A pull
 * refresh reloads page 1 and a load-more asks for the next page; both go through
 * queryUserListVisitor, whose reply reaches the handler. refreshFlag records which kind of request
 * is out, so the reply either replaces the adapter's data or appends to it.
 */
package cn.tornenia.view.myview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.SwipeRefreshLayoutWithLocation;
import cn.tornenia.view.myview.adapter.VisitorListAdapter_3_0;

import com.amap.api.location.AMapLocation;

import java.util.List;

/**
 * 
 * 访问者页面
 *
 */
public class VisitorActivity extends BaseActivity {
	
	private Context mContext;
	
	
	private VisitorListAdapter_3_0 mVisitorListAdapter;
	private SwipeRefreshLayoutWithLocation swipeRefresh;
	
	private ListView mListView = null;
	
	/**
	 * Set before each request and read when the reply arrives. Only one kind is tracked, so it
	 * reflects the most recent request.
	 */
	private int refreshFlag = Constants.REQ_MODE_REFRESH;  //待刷新的类型
	/**
	 * The page number is advanced before a load-more and moved back when that request fails, so
	 * the next try asks for the same page.
	 */
	private Pagination page = new Pagination();            //访问者数据页
	
	private long tuserid = 0;
	
	//服务接口
	private IMRequest imRequest = (IMRequest) ApplicationContext.getBean("imRequest");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ms_visitor);
		
		// mContext must be set before initView, which builds the adapter with it. initView must in
		// turn run before initData, which sets listeners on swipeRefresh.
		mContext = this;
		initView();
		initData();
	}
	
	private void initData() {
		tuserid = this.getIntent().getLongExtra("tuserid", 0);

		// This refresh reloads whether or not a location came back. The visitor query does not use
		// location.
		swipeRefresh.setOnRefreshListenerWithLocation(new SwipeRefreshLayoutWithLocation.OnRefreshListenerWithLocation() {


			@Override
			public void OnRefreshWithLocation(AMapLocation location, Boolean isLoctionSucceed) {
				// 刷新动作
				update();
			}

			@Override
			public void onLoadMore() {
				// 加载动作
				loadMore();
			}
		});
		// 进入此页面即取新数据
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				swipeRefresh.setRefreshing(true);
				update();
			}
		});
	}
	
	private void initView() {
		aq.id(R.id.tv_header_title).text(getResources().getString(R.string.lb_myspace_visitor));

		swipeRefresh = (SwipeRefreshLayoutWithLocation) aq.id(R.id.swipe_visitor).getView();
		mListView = (ListView) findViewById(R.id.lv_visitor_list);
		
		mVisitorListAdapter = new VisitorListAdapter_3_0(mContext);
		mListView.setAdapter(mVisitorListAdapter);
		
		aq.id(R.id.iv_header_back).clicked(mClickListener);
	}
	
	
	private void update() {
		refreshFlag = Constants.REQ_MODE_REFRESH;
		page.setPage(1);
		queryUserListVisitor();
	}
	
	/**
	 * From page 3 this asks for page 4, and a failure moves it back to 3.
	 */
	private void loadMore() {
		refreshFlag = Constants.REQ_MODE_INCREASE;
		page.setPage(page.getPage() + 1);
		queryUserListVisitor();
	}
	
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_queryUserListVisitor) {
				//访问者列表
				List<UserInfo> data = (List<UserInfo>) msg.obj;
				// Result code 0 is success. A failed load-more rolls the page back, while a
				// refresh always restarts at page 1 and needs no rollback.
				if (msg.arg1 == 0) {
					if (refreshFlag  == Constants.REQ_MODE_REFRESH) {
						swipeRefresh.setRefreshing(false);
						mVisitorListAdapter.updateData(data);
					}else if (refreshFlag  == Constants.REQ_MODE_INCREASE) {
						swipeRefresh.setLoadMore(false);
						mVisitorListAdapter.addAllData(data);
					}
				} else if (refreshFlag == Constants.REQ_MODE_INCREASE) {
					page.setPage(page.getPage() - 1);
				}
			}else if (msg.what == Constants.REQUEST_TIME_OUT) {
				//请求响应
				swipeRefresh.setRefreshing(false);
				swipeRefresh.setLoadMore(false);
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(getApplicationContext(), R.string.network_disabled);
				}
			}
		};
	};
	
	/**
	 * 界面控件监听
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			
				case R.id.iv_header_back:
					finish();
					break;
			}
		}
	};
	
	
	private void queryUserListVisitor() {
		try {
			imRequest.queryUserListVisitor(tuserid, page, handler);
		} catch (NetworkException e) {
			// The request was never sent, so the page advanced by loadMore is restored and both
			// indicators are stopped.
			if (refreshFlag == Constants.REQ_MODE_INCREASE) {
				page.setPage(page.getPage() - 1);
			}
			swipeRefresh.setRefreshing(false);
			swipeRefresh.setLoadMore(false);
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
}
