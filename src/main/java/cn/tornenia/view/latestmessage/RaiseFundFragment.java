/*
 * Lists crowdfunding entries for the target id taken from the host activity's intent, with
 * pull-to-refresh and load-more. update and loadMore set refresh_flag and the page, then send one
 * request. The handler reads refresh_flag when the reply arrives to either replace or append the
 * adapter's rows, and it clears the matching indicator. Tapping a row opens
 * RaiseFundDetailActivity with that entry's fundid.
 */
package cn.tornenia.view.latestmessage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.raisefund.RaisefundInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.component.SwipeRefreshLayoutWithLocation;
import cn.tornenia.view.latestmessage.adapter.RaiseFundListAdapter;

import com.amap.api.location.AMapLocation;

import java.util.List;

public class RaiseFundFragment extends BaseFragment {
	private Context context;
	private ListView mListView;
	private SwipeRefreshLayoutWithLocation swipeRefresh;
	private RaiseFundListAdapter mRaiseFundAdapter;

	private RedPacketRequest findRequest = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");
	private Pagination page = new Pagination();
	/**
	 * Set just before each request and read when its reply arrives, so it decides whether the rows
	 * are replaced or appended.
	 */
	private int refresh_flag = Constants.REQ_MODE_REFRESH;
	/**
	 * Defaults to 0 when the host activity's intent has no "targetid" extra.
	 */
	private long targetid = 0;
	private int targettype = 2;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_getRaiseFundList) {
				if (msg.arg1 == 0) {
					List<RaisefundInfo> data = (List<RaisefundInfo>) msg.obj;
					if (refresh_flag == Constants.REQ_MODE_REFRESH) {
						mRaiseFundAdapter.updateData(data);
						swipeRefresh.setRefreshing(false);
					} else if (refresh_flag == Constants.REQ_MODE_INCREASE) {
						mRaiseFundAdapter.addData(data);
						swipeRefresh.setLoadMore(false);
					}
				} else {
					swipeRefresh.setRefreshing(false);
					swipeRefresh.setLoadMore(false);
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT)
				swipeRefresh.setRefreshing(false);
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_raisefund, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();

		initView();
		initData();
		initListener();
	}

	private void initView() {
		swipeRefresh = (SwipeRefreshLayoutWithLocation) aq.id(R.id.swipe_raisefund).getView();
		mListView = aq.id(R.id.lv_redpacket_list).getListView();
		if (mRaiseFundAdapter == null) {
			mRaiseFundAdapter = new RaiseFundListAdapter(context);
			mListView.setAdapter(mRaiseFundAdapter);
		}
	}

	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				RaisefundInfo p = (RaisefundInfo) mRaiseFundAdapter.getItem(position);
				intent.setClass(context, RaiseFundDetailActivity.class);
				intent.putExtra("fundid", p.getFundid());
				startActivity(intent);
			}
		});
	}

	private void initData() {
		targetid = getActivity().getIntent().getLongExtra("targetid", 0);

		// Both branches reload the same list, so the location result does not change the request.
		swipeRefresh.setOnRefreshListenerWithLocation(new SwipeRefreshLayoutWithLocation.OnRefreshListenerWithLocation() {
			@Override
			public void OnRefreshWithLocation(AMapLocation location, Boolean isLoctionSucceed) {
				// The list is reloaded whether or not location was obtained.
				if (!isLoctionSucceed)
					update();
				else
					update();

			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		// Posted so it runs after the view is attached, showing the spinner before the first load.
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				swipeRefresh.setRefreshing(true);
				update();
			}
		});
	}

	private void update() {
		refresh_flag = Constants.REQ_MODE_REFRESH;
		page.setPage(1);
		getRaiseFundList();
	}

	private void loadMore() {
		refresh_flag = Constants.REQ_MODE_INCREASE;
		// The page advances before the request and is not rolled back if it fails.
		page.setPage(page.getPage() + 1);
		getRaiseFundList();
	}

	private void getRaiseFundList() {
		try {
			findRequest.getRaiseFundList(targetid, targettype, page, handler);
		} catch (NetworkException e) {
			UIHelper.showToast(getActivity(), R.string.network_disabled);
		}
	}

}
