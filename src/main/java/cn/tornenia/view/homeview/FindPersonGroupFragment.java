/*
 * Lists groups that match a user tag. Nothing loads on its own: the owner calls find with a tag,
 * which sends findGroupListByUserTag with the current page and the last known location. A
 * successful reply replaces every row in the adapter. The page is set to 1 in initData and not
 * changed afterwards, so every find fetches the first page.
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
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.FindRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.homeview.adapter.FindPersonGroupAdapter;

import java.util.List;

public class FindPersonGroupFragment extends BaseFragment {
	private ListView personGroupListView;
	private FindPersonGroupAdapter groupAdapter = null;

	private Pagination page = new Pagination();
	private int tagid = 0;
	private FindRequest findRequest = (FindRequest) ApplicationContext
			.getBean("findRequest");
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			// A reply with non-zero arg1 is dropped, and the previous rows stay on screen.
			if (msg.what == Command.ID_findGroupListByUserTag) {
				if (msg.arg1 == 0) {
					List<GroupInfo> groupList = (List<GroupInfo>) msg.obj;
					groupAdapter.updateData(groupList);
				}

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_home_find_person_group, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		personGroupListView = (ListView) view
				.findViewById(R.id.ll_person_group);
		initData();
	}

	private void initData() {
		this.page.setPage(1);
		groupAdapter = new FindPersonGroupAdapter(getActivity());
		personGroupListView.setAdapter(groupAdapter);
	}

	private void findGroupListByUserTag(final int tagid) {
		try {
			// The tag is stored before the request, so it holds the last requested tag even if the
			// send fails.
			this.tagid = tagid;
			findRequest.findGroupListByUserTag(tagid,
					SysInfo.getLastLocation(), this.page, handler);
		} catch (NetworkException e) {
			UIHelper.showToast(getActivity(), R.string.network_disabled);
		}
	}

	/**
	 * 暴露给外部的查找方法
	 * 
	 * @param tagid
	 */
	public void find(int tagid) {
		this.findGroupListByUserTag(tagid);
	}
}
