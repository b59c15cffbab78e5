/*
 * Shows a paged list of activities for one target in a grid with pull-to-refresh. Once the view
 * exists, initView attaches the grid to a single adapter. Then initData reads targetid from the
 * host activity's intent, registers the refresh listener and posts a first load. Each load sets
 * the shared page and refresh_flag, then calls ActivityRequest with the handler. The handler
 * replaces the grid data on a successful reply in refresh mode, and it stops the spinner on
 * failures and timeouts.
 */
package cn.tornenia.view.latestmessage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.latestmessage.adapter.OrgActivityAdapter;

import java.util.List;

/**
 * 组织活动列表
 */
public class OrgActivityFragment extends BaseFragment {

	private Context context;

	private ActivityRequest activityRequest = (ActivityRequest) ApplicationContext.getBean("activityRequest");

	private OrgActivityAdapter orgActivityAdapter;
	private SwipeRefreshLayout swipeRefresh;
	private GridView mGridView;

	/**
	 * Shared by refresh and loadMore; its current page number is sent with every request.
	 */
	private Pagination page = new Pagination();
	/**
	 * Written just before each request and read by the handler when the reply arrives, to decide
	 * whether the reply replaces the list.
	 */
	private int refresh_flag = Constants.REQ_MODE_REFRESH;
	/**
	 * Filled from the intent in initData; stays 0 when the extra is absent. targettype is sent
	 * unchanged with every request.
	 */
	private long targetid = 0;
	private int targettype = 3;

	
	/**
	 * A null reply leaves the current grid contents as they are and only shows a toast.
	 */
	private void updateData(List<ActivityInfo> aiList) {
        if (aiList == null) {
            UIHelper.showToast(context, "\u6682\u65f6\u6ca1\u6709\u6570\u636e");
        } else {
            orgActivityAdapter.updateData(aiList);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater inf = LayoutInflater.from(getActivity());
		View view = inf.inflate(R.layout.fragment_orgactivity, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		context = getActivity();

		// initView must run first, because initData uses swipeRefresh, which initView assigns.
		initView();
		initData();
	}

    private void initView() {
        swipeRefresh = (SwipeRefreshLayout) aq.id(R.id.swipe_orgactivity).getView();
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mGridView = aq.id(R.id.gv_orgactivity).getGridView();
        if (orgActivityAdapter == null) {
            orgActivityAdapter = new OrgActivityAdapter(context);
            mGridView.setAdapter(orgActivityAdapter);
        }
    }

	private void initData() {
	    
	    targetid = getActivity().getIntent().getLongExtra("targetid", 0);
	    
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Posting delays the first load until the view is attached, so setRefreshing(true) can
        // show the spinner. A programmatic setRefreshing does not fire onRefresh, so refresh() is
        // called directly.
        swipeRefresh.post(new Runnable() {

            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                refresh();
            }
        });
		
	}

	/** 刷新*/
    private void refresh() {
        refresh_flag = Constants.REQ_MODE_REFRESH;
        // A refresh always restarts from page 1, however far earlier loads went.
        page.setPage(1);
        queryOrgActivityList();
    }

	/** 加载更多*/
    private void loadMore(){
        refresh_flag = Constants.REQ_MODE_INCREASE;
        // Moves one page forward from the last request, e.g. page 1 becomes 2, in increase mode.
        page.setPage(page.getPage() + 1);
        queryOrgActivityList();
    }

    /**
     * 请求组织活动列表数据
     */
    private void queryOrgActivityList() {

        // The reply comes back later through handler. A NetworkException is thrown before any
        // message is sent, so this catch must stop the spinner itself.
        try {
            activityRequest.queryOrgActivityList(targettype, targetid, page, handler);
        } catch (NetworkException e) {
            UIHelper.showToast(getActivity(), R.string.network_disabled);
            swipeRefresh.setRefreshing(false);
        }

    }

	private Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // 10623: 组织活动列表响应, 1011: 网络错误
            if (msg.what == Command.ID_queryOrgActivityList) {
                // arg1 0 marks success, and obj then holds the list of ActivityInfo.
                if (msg.arg1 == 0) {
                    List<ActivityInfo> data = (List<ActivityInfo>) msg.obj;

                    // Only a reply in refresh mode replaces the data and ends the spinner.
                    if (refresh_flag == Constants.REQ_MODE_REFRESH) {
                        updateData(data);
                        swipeRefresh.setRefreshing(false);
                    }else {

                    }
                } else {
                    // Any non-zero arg1 ends the spinner and keeps the current list.
                    swipeRefresh.setRefreshing(false);
                }
            }else if (msg.what == Constants.REQUEST_TIME_OUT) {
                swipeRefresh.setRefreshing(false);
            }
        }
    };

}
