/*
 * A home-page view listing parties for the located city, fetched page by page through
 * ActivityRequest, with pull-down refresh and pull-up load more. Each pull listener sets
 * refreshFlag and the page number before calling queryActivityList. mHandler reads refreshFlag to
 * decide whether a reply replaces the grid or extends it. On failure, rollbackPage undoes a
 * load-more page step so the next pull asks for the same page again. A tapped item opens
 * PartyDetailActivity_3_0.
 */
package cn.tornenia.view.party;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.party.adapter.PartyAdapter;

import com.amap.api.location.AMapLocation;

import java.util.List;

/**
 * 首页聚会列表 (与 HomeGroupView 并列的一页): 按定位城市分页查询聚会 (10601)，下拉刷新，上拉获取更多，
 * 点击打开聚会详情。
 */
public class PartyListView extends LinearLayout {
	private String Tag = "PartyListView";
	private Context mContext;
	private PullToRefreshView pull_partylist_refresh;
	private GridView gv_partylist;
	private PartyAdapter partyAdapter;
	/**
	 * Current page number; it starts from Pagination's default and is reset to 1 on every
	 * pull-down refresh.
	 */
	private Pagination mPage = new Pagination();
	private String cityCode = "010";
	private final String defaultCityCode = "010";
	/**
	 * Mode of the request in flight: refresh replaces the shown list, increase appends to it.
	 */
	private int refreshFlag = Constants.REQ_MODE_REFRESH;
	private ActivityRequest mActivityRequest = (ActivityRequest) ApplicationContext.getBean("activityRequest");

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Stops both the header and footer spinners on every message, including ones the rest
			// of this handler ignores.
			refreshCompelete();
			if (msg.what == Command.ID_queryActivityList) {
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					@SuppressWarnings("unchecked")
					List<ActivityInfo> list = (List<ActivityInfo>) msg.obj;
					partyAdapter.updateData(refreshFlag == Constants.REQ_MODE_REFRESH, list);
				} else {
					rollbackPage();
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				// A timeout rolls back the page and warns only when arg1 marks a network failure.
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					rollbackPage();
					UIHelper.showToast(mContext, R.string.network_disabled);
				}
			}
		}
	};

	public PartyListView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.view_party_list, this, true);
		pull_partylist_refresh = (PullToRefreshView) findViewById(R.id.pull_partylist_refresh);
		gv_partylist = (GridView) findViewById(R.id.gv_partylist);
		partyAdapter = new PartyAdapter(mContext);
		gv_partylist.setAdapter(partyAdapter);
		gv_partylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, PartyDetailActivity_3_0.class);
				intent.putExtra("activityid", (ActivityInfo) partyAdapter.getItem(position));
				mContext.startActivity(intent);
			}
		});
		pull_partylist_refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				refreshFlag = Constants.REQ_MODE_REFRESH;
				mPage.setPage(1);
				queryActivityList();
			}
		});
		pull_partylist_refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				refreshFlag = Constants.REQ_MODE_INCREASE;
				// The page is advanced before the request, so a failed load must step it back.
				mPage.setPage(mPage.getPage() + 1);
				queryActivityList();
			}
		});
	}

	/**
	 * 定位完成后查询所在城市的聚会；定位失败时查询默认城市 (北京)
	 */
	public void doLocation(AMapLocation location, boolean isLocationSucceed) {
		cityCode = isLocationSucceed ? location.getCityCode() : defaultCityCode;
		// setRefreshing 回调下拉刷新监听，从第一页查询
		pull_partylist_refresh.setRefreshing();
	}

	public void refreshCompelete() {
		pull_partylist_refresh.onHeaderRefreshComplete();
		pull_partylist_refresh.onFooterRefreshComplete();
	}

	private void queryActivityList() {
		LogUtil.info(Tag, "查询聚会 citycode = " + cityCode + " page = " + mPage.getPage());
		try {
			// The query always asks for today's parties.
			mActivityRequest.queryActivityList(cityCode, "today", mPage, mHandler);
		} catch (NetworkException e) {
			refreshCompelete();
			rollbackPage();
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	private void rollbackPage() {
		// Only a load-more step is undone: a failed page 3 goes back to 2 and the flag returns to
		// refresh, while a failed refresh stays on page 1.
		if (refreshFlag == Constants.REQ_MODE_INCREASE) {
			mPage.setPage(mPage.getPage() - 1);
			refreshFlag = Constants.REQ_MODE_REFRESH;
		}
	}
}
