/*
 * Lists activities for one city in a grid, with pull-to-refresh and load-more paging, and opens a
 * detail screen when an item is tapped. A user refresh starts only after the swipe layout reports
 * a successful location fix, plus once when the view is first posted; it resets the page to 1,
 * while load-more advances it by one. Both kinds of request go through queryActivityList, and the
 * reply comes back on mHandler, which reads refreshFlag to decide whether to replace or append the
 * data and which spinner to stop.
 */
package cn.tornenia.view.party;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.SwipeRefreshLayoutWithLocation;
import cn.tornenia.view.party.adapter.PartyAdapter;

import com.amap.api.location.AMapLocation;

import java.util.List;

public class PartyActivity extends BaseActivity implements
		View.OnClickListener, android.widget.AdapterView.OnItemClickListener {

	private SwipeRefreshLayoutWithLocation swipeRefresh;
	private GridView gv_party;
	private PartyAdapter mPartyAdapter_3_0;

	private Pagination page = new Pagination();
	/**
	 * Assigned only here, so every query in this class uses this city code.
	 */
	private String cityCode = "010";
	/**
	 * Mode of the most recent request, set by refresh and loadMore and read by the handler and
	 * onQueryFailed to route a reply or a failure.
	 */
	private int refreshFlag = Constants.REQ_MODE_REFRESH;
	/** True while a refresh request has been sent and its reply has not arrived. */
	private boolean refreshPending = false;

	// Network
	private ActivityRequest activityRequest = (ActivityRequest) ApplicationContext
			.getBean("activityRequest");
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int doneCode = Integer.valueOf(msg.arg1);
			switch (msg.what) {
			case Command.ID_queryActivityList:
				if (doneCode == Constants.DONECODE_SUCCESS) {
					@SuppressWarnings("unchecked")
					List<ActivityInfo> activityList = (List<ActivityInfo>) msg.obj;
					// A reply is applied by the mode of the latest request, read at arrival time.
					// Load-more is not sent while a refresh is pending.
					if (refreshFlag == Constants.REQ_MODE_REFRESH) {
						refreshPending = false;
						swipeRefresh.setRefreshing(false);
						mPartyAdapter_3_0.updateData(true, activityList);
					} else if (refreshFlag == Constants.REQ_MODE_INCREASE) {
						swipeRefresh.setLoadMore(false);
						mPartyAdapter_3_0.updateData(false, activityList);
					}
				} else {
					onQueryFailed();
				}
				break;
			// A timeout is treated as a failure only when its code is DONECODE_FAILED_NETWORK; any
			// other code under this message does nothing here.
			case Constants.REQUEST_TIME_OUT:
				if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(getApplicationContext(),
							R.string.network_disabled);
					onQueryFailed();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_3_0);
		swipeRefresh = (SwipeRefreshLayoutWithLocation) findViewById(R.id.swipe_party);
		aq.id(R.id.tv_header_title).text(R.string.lb_party1_title);
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
		gv_party = (GridView) findViewById(R.id.gv_party);
		mPartyAdapter_3_0 = new PartyAdapter(this);
		gv_party.setAdapter(mPartyAdapter_3_0);
		gv_party.setOnItemClickListener(this);

		// Location is required, so a pull reaches refresh only through OnRefreshWithLocation after
		// a successful fix.
		swipeRefresh.setIsLocationNeed(true);
		swipeRefresh
				.setOnRefreshListenerWithLocation(new SwipeRefreshLayoutWithLocation.OnRefreshListenerWithLocation() {

					@Override
					public void OnRefreshWithLocation(AMapLocation location,
							Boolean isLoctionSucceed) {
						if (isLoctionSucceed) {
							refresh();
						} else {
							// On a failed fix no request is sent; only the spinner stops, and
							// refreshPending keeps its value.
							swipeRefresh.setRefreshing(false);
						}
					}

					@Override
					public void onLoadMore() {
						loadMore();
					}
				});
		// Posting defers the first load until the layout is attached so the spinner can be shown;
		// this first refresh skips the location check.
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				refresh();
				swipeRefresh.setRefreshing(true);
			}
		});
	}

	private void loadMore() {
		if (refreshPending) {
			// Without this guard refreshFlag would switch to increase and the pending refresh
			// reply would be appended as if it were the next page.
			swipeRefresh.setLoadMore(false);
			return;
		}
		refreshFlag = Constants.REQ_MODE_INCREASE;
		// The page advances before the request, e.g. from 1 to 2, and steps back if the
		// request fails.
		page.setPage(page.getPage() + 1);
		queryActivityList();
	}

	private void refresh() {
		refreshFlag = Constants.REQ_MODE_REFRESH;
		refreshPending = true;
		// Page 1 restarts paging; the handler replaces the adapter data when this reply arrives.
		page.setPage(1);
		queryActivityList();
	}

	private void onQueryFailed() {
		// Undoes what the current mode started: a refresh clears its pending flag and spinner, a
		// load-more stops its footer and steps the page back, e.g. from 3 to 2, so the next
		// load-more asks for page 3 again.
		if (refreshFlag == Constants.REQ_MODE_REFRESH) {
			refreshPending = false;
			swipeRefresh.setRefreshing(false);
		} else if (refreshFlag == Constants.REQ_MODE_INCREASE) {
			swipeRefresh.setLoadMore(false);
			page.setPage(page.getPage() - 1);
		}
	}

	private void queryActivityList() {
		try {
			// A NetworkException thrown here means no reply will reach mHandler, so the failure
			// path runs directly.
			activityRequest.queryActivityList(cityCode, "today", page, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(getApplicationContext(),
					R.string.network_disabled);
			onQueryFailed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read from the adapter by position, and the whole ActivityInfo is sent under
		// the "activityid" key.
		ActivityInfo activityInfo = (ActivityInfo) mPartyAdapter_3_0
				.getItem(position);
		Intent intent = new Intent(PartyActivity.this,
				PartyDetailActivity_3_0.class);
		intent.putExtra("activityid", activityInfo);
		startActivity(intent);
	}

}
