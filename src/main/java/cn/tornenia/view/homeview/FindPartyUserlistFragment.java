/*
 * Shows users linked to an activity tag in a pull-to-refresh list. tagid and sex come from the
 * host activity's intent extras. Each refresh resets to page 1 and calls
 * findUserListByActivityTag, and handler replaces the adapter's rows with the reply when
 * refresh_flag is in refresh mode. The first load is posted on the swipe layout, so it starts
 * after the view is set up.
 */
package cn.tornenia.view.homeview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.FindRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.homeview.adapter.FindPartyUserlistAdapter;

import java.util.List;

public class FindPartyUserlistFragment extends BaseFragment {
	private FindRequest findRequest = (FindRequest) ApplicationContext
			.getBean("findRequest");
	private SwipeRefreshLayout swipeRefresh;
	private FindPartyUserlistAdapter partyUserlistAdapter;
	private ListView partyUserListListView;
	private int tagid = 0;
	private int sex = 0;

	// 刷新状态标志
	private int refresh_flag = Constants.REQ_MODE_REFRESH;
	//分页
	private Pagination page = new Pagination();
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			// 11003 is the user-list reply. Rows are replaced only in refresh mode, and a failed
			// reply only stops the spinner.
			if (msg.what == Command.ID_findUserListByActivityTag) {
				// The indicator stops on every reply to this command, whether or not it succeeded.
				swipeRefresh.setRefreshing(false);
				if (msg.arg1 == 0) {
					// 成功
					if (refresh_flag == Constants.REQ_MODE_REFRESH) {
						swipeRefresh.setRefreshing(false);
						List<UserInfo> userList = (List<UserInfo>) msg.obj;
						partyUserlistAdapter.updateData(userList);
					} else if (refresh_flag == Constants.REQ_MODE_INCREASE) {

					}
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home_find_party_userlist,
				null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A missing extra defaults to 0 for both tag and sex.
		tagid = this.getActivity().getIntent().getIntExtra("tagid", 0);
		sex = this.getActivity().getIntent().getIntExtra("sex", 0);

		swipeRefresh = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_party_userlist);

		// 设置下划动画的颜色
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		swipeRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						FindPartyUserlistFragment.this.refresh();
					}
				});
		// The runnable runs after onViewCreated returns, so the adapter attached below already
		// exists when the first reply is applied.
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {

				swipeRefresh.setRefreshing(true);
				FindPartyUserlistFragment.this.refresh();
			}
		});

		partyUserListListView = (ListView) view
				.findViewById(R.id.ll_party_userlist);
		partyUserlistAdapter = new FindPartyUserlistAdapter(getActivity());
		partyUserListListView.setAdapter(partyUserlistAdapter);
	}
	
	/**
	 * 刷新事件
	 */
	private void refresh() {
		this.refresh_flag = Constants.REQ_MODE_REFRESH;
		this.page.setPage(1);
		findUserListByActivityTag();
	}

	/**
	 * 加载更多事件
	 */
	private void loadMore() {
		this.refresh_flag = Constants.REQ_MODE_INCREASE;
		// Sets increase mode and moves to the next page; in that mode the handler leaves the rows
		// unchanged.
		this.page.setPage(this.page.getPage() + 1);
		findUserListByActivityTag();
	}
	/**
	 * 查找活动标签相关用户列表
	 */
	private void findUserListByActivityTag() {
		try {
			this.findRequest.findUserListByActivityTag(this.tagid, this.sex,
					SysInfo.getLastLocation(), this.page, this.handler);
		} catch (NetworkException e) {
			// No reply follows a NetworkException, so the indicator is stopped here.
			swipeRefresh.setRefreshing(false);
			UIHelper.showToast(getActivity(), R.string.network_disabled);
		}
	}
}
