/*
 * Shows the users of one chat room in a pull-to-refresh list. Once the view exists, the target id
 * and sex are read from the hosting activity's intent, and a refresh starts automatically. Each
 * query sends the current page and the handler to findRequest. When the reply arrives, the handler
 * reads refresh_flag, which was set before the request, to decide whether the adapter's data is
 * replaced or appended.
 */
package cn.tornenia.view.latestmessage;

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
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.FindRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.latestmessage.adapter.ChatRoomUserListAdapter_3_0;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomUserListFragment extends BaseFragment {

	private SwipeRefreshLayout swipeRefresh;
	private ListView lv_userlist;

	private FindRequest findRequest = (FindRequest) ApplicationContext.getBean("findRequest");
	/**
	 * Page and refresh_flag are written before every query and read back by the handler when the
	 * reply arrives.
	 */
	private Pagination page = new Pagination();
	private int refresh_flag = Constants.REQ_MODE_REFRESH;
	/**
	 * Stays 0 if the intent carries no "targetid" extra.
	 */
	private long targetid = 0;
	private ChatRoomUserListAdapter_3_0 userListAdapter_3_0;
	private int sex = 0;
	private List<UserInfo> userListData = new ArrayList<UserInfo>();

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState){
		return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_chatroom_userlist, null);
	}

	@Override
	public void onViewCreated(
			View view,
			Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);

		// initView must run first, because initData uses swipeRefresh.
		initView();
		initData();
	}

	private void initView(){
		swipeRefresh = (SwipeRefreshLayout) aq.id(R.id.swipe_userlist).getView();
		lv_userlist = aq.id(R.id.lv_userlist).getListView();
		userListAdapter_3_0 = new ChatRoomUserListAdapter_3_0(getActivity());

		lv_userlist.setAdapter(userListAdapter_3_0);
	}

	private void initData(){
		targetid = getActivity().getIntent().getLongExtra("targetid", 0);
		sex = getActivity().getIntent().getIntExtra("sex", 0);

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

										@Override
										public void onRefresh() {
											update();
										}
									});

		// Posted to the view so the spinner is shown and the first page is requested once the
		// layout is ready.
		swipeRefresh.post(new Runnable(){
										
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
		queryActivityTagRoomUserList();
	}

	private void loadMore() {
		// After a refresh loads page 1, this requests page 2, and its reply is appended rather
		// than replacing the list.
		refresh_flag = Constants.REQ_MODE_INCREASE;
		page.setPage(page.getPage()+1);
		queryActivityTagRoomUserList();
	}

	private void queryActivityTagRoomUserList() {
		try {
			// A sex of 0 queries user type 1, and any other sex queries type 0.
			int userType = (sex == 0) ? 1 : 0;
			findRequest.queryActivityTagRoomUserList(targetid ,userType, page, handler);
		} catch (NetworkException e) {
			swipeRefresh.setRefreshing(false);
			UIHelper.showToast(getActivity(), R.string.network_disabled);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// result of the room user list query
			if (msg.what == Command.ID_queryActivityTagRoomUserList) {
				// An arg1 of 0 marks success, and obj then holds the page's users.
				if (msg.arg1 == 0) {
					@SuppressWarnings("unchecked")
					List<UserInfo> data = (List<UserInfo>) msg.obj;
					if (refresh_flag == Constants.REQ_MODE_REFRESH) {
						swipeRefresh.setRefreshing(false);
						userListAdapter_3_0.updateData(data);
					} else if (refresh_flag == Constants.REQ_MODE_INCREASE) {
						userListAdapter_3_0.addData(data);
					}
				} else {
					// On failure the current list is kept and only the spinner stops.
					swipeRefresh.setRefreshing(false);
				}
			// no network available
			}else if (msg.what == Constants.REQUEST_TIME_OUT) {
				swipeRefresh.setRefreshing(false);
			} 
		}
	};
}
