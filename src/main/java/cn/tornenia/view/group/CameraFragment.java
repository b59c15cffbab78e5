/*
 * Loads a group's album list page by page and shows it in a ListView through a GroupCameraAdapter.
 * onUpdate resets to page 1, and onLoadMore asks for the next page. Both record in mEnumRefresh
 * whether the reply should replace or extend the list, then call GroupRequest with mHandler. The
 * handler acts on that mode and sets isLoadAll when a page comes back short; after that,
 * onLoadMore only shows a toast. The first query runs in onViewCreated, so setGroupId has to be
 * called before that.
 */
package cn.tornenia.view.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.group.GroupAlbum;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.group.adapter.GroupCameraAdapter;

import java.util.ArrayList;

/**
 * 群相册
 */


public class CameraFragment extends BaseFragment implements View.OnClickListener{
	
	private long groupid;
	/**
	 * Set once a page returns fewer rows than expected; only onUpdate clears it.
	 */
	private boolean isLoadAll = false;
	private ListView lv_camera;
	/**
	 * Tells the handler whether to replace or append the incoming page; each new call overwrites
	 * it.
	 */
	private EnumRefresh mEnumRefresh;
	private ArrayList<GroupAlbum> cameraList;
	private Pagination mPage = new Pagination();
	/**
	 * The request object is fetched by name from ApplicationContext when the fragment is
	 * constructed.
	 */
	private GroupRequest mGroupRequest = (GroupRequest) ApplicationContext.getBean("groupRequest");
	private GroupCameraAdapter groupCameraAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_group_camera, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
		initView();
		setListeners();
		// The first page is requested as soon as the view exists, using whatever groupid has been
		// set by then.
		onUpdate();
	}

	private void initData() {
		cameraList = new ArrayList<GroupAlbum>();
	}

	private void initView() {
		lv_camera = (ListView)aq.id(R.id.lv_camera).getView();
	}

	private void setListeners() {
		aq.id(R.id.ll_camera_upload).getView().setOnClickListener(this);
	}

	private void onUpdate() {
		mEnumRefresh = EnumRefresh.REFRESH;
		// Paging starts at 1, and isLoadAll is cleared so more pages can be requested again.
		mPage.setPage(1);
		isLoadAll = false;
		queryGroupAlbumList();
	}

	private void onLoadMore() {
		if (isLoadAll) {
			UIHelper.showToast(getActivity(),
					getString(R.string.msg_no_more_records));
		} else {
			mEnumRefresh = EnumRefresh.REFRESH_INCREASE;
			// The page number advances before the request, for example from 2 to 3.
			mPage.setPage(mPage.getPage() + 1);
			queryGroupAlbumList();
		}
	}
	
	private void queryGroupAlbumList() {
		try {
			mGroupRequest.queryGroupAlbumList(groupid, mPage, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(getActivity(), R.string.network_disabled);
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 carries the done code; only a successful album-list reply is handled, and any
			// other message is ignored.
			int doneCode = msg.arg1;
			// 群相册列表
			if (msg.what == Command.ID_queryGroupAlbumList
					&& doneCode == Constants.DONECODE_SUCCESS) {

				@SuppressWarnings("unchecked")
				ArrayList<GroupAlbum> list = (ArrayList<GroupAlbum>) msg.obj;
				switch (mEnumRefresh) {
				case REFRESH:
					if (cameraList.size() > 0)
						cameraList.clear();
					cameraList.addAll(list);
					// The adapter is created on the first successful refresh and wraps cameraList
					// itself, so later changes only need notifyDataSetChanged.
					if (groupCameraAdapter == null) {
						groupCameraAdapter = new GroupCameraAdapter(
								getActivity(), cameraList);
						lv_camera.setAdapter(groupCameraAdapter);
					} else {
						groupCameraAdapter.notifyDataSetChanged();
					}
					// A first page shorter than the page size means nothing more remains; for
					// example, 12 items with a count of 20 sets isLoadAll.
					if (cameraList.size() < mPage.getCount())
						isLoadAll = true;
					break;
				case REFRESH_INCREASE:
					// The new page is appended after the rows already shown.
					cameraList.addAll(list);
					groupCameraAdapter.notifyDataSetChanged();
					// The limit is count × page, for example 40 for a count of 20 on page 2.
					if (cameraList.size() < mPage.getCount() * mPage.getPage())
						isLoadAll = true;
					break;
				}
			}
		}
	};
	
	/**
	 * The stored id is sent with every album query.
	 */
	public void setGroupId(long groupid){
		this.groupid = groupid;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		default:
			break;
		}
	}
	/**
	 * Selects how the handler merges a reply: REFRESH replaces the list and REFRESH_INCREASE
	 * appends to it.
	 */
	private static enum EnumRefresh {
		REFRESH,
		REFRESH_INCREASE
	}
}
