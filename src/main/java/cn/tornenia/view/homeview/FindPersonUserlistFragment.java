/*
 * Lists users who match a user tag, loading only when the owner calls find. find sends
 * findUserListByUserTag with the tag, the last known location and page 1, which initData sets.
 * handler replaces every row with a successful reply.
 */
package cn.tornenia.view.homeview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.FindRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.homeview.adapter.FindPersonUserlistAdapter;

import java.util.List;

public class FindPersonUserlistFragment extends BaseFragment {
	private ListView personUserlistListView;
	private FindRequest findRequest = (FindRequest) ApplicationContext
			.getBean("findRequest");
	private FindPersonUserlistFragment userlistFragment = null;
	private FindPersonUserlistAdapter userlistAdapter = null;
	private Pagination page = new Pagination();
	private int tagid = 0;
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			if (msg.what == Command.ID_findUserListByUserTag) {
				// A failed reply is ignored, so the list keeps what it showed before.
				if (msg.arg1 == 0) {
					List<UserInfo> userlist = (List<UserInfo>) msg.obj;
					userlistAdapter.updateData(userlist);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_find_person_userlist, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		personUserlistListView = (ListView) view.findViewById(R.id.ll_person_userlist);
		initData();
	}

	private void initData() {
		this.page.setPage(1);
		userlistAdapter = new FindPersonUserlistAdapter(getActivity());
		personUserlistListView.setAdapter(userlistAdapter);
	}

	private void findUserListByUserTag(final int tagID) {
		try {
			// Stored before the send, so it keeps the last requested tag even when the send
			// throws.
			this.tagid = tagID;
			findRequest.findUserListByUserTag(tagID, SysInfo.getLastLocation(), page, handler);
		} catch (NetworkException e) {
			// A NetworkException means no request went out and no reply will arrive; only a toast
			// is shown.
			UIHelper.showToast(getActivity(), R.string.network_disabled);
		}
	}

	/**
	 * 暴露给外部的查找方法
	 * 
	 * @param tagID
	 */
	public void find(int tagID) {
		this.findUserListByUserTag(tagID);
	}
}
