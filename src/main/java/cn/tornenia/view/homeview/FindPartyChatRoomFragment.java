/*
 * Shows a paged, pull-to-refresh list of chat rooms for an activity tag and lets a qualified user
 * join one. refresh and loadMore set refresh_flag and the page number, then call
 * findRoomListByActivityTag, which sends the request. The reply arrives on handler, which saves
 * non-empty results to the local database and then replaces or appends rows according to
 * refresh_flag. A tap on a row sends a join request only when the stored profile passes the checks
 * in onItemClick. roomInfo holds the tapped room until the join reply or a failure clears it, so
 * other taps are ignored in the meantime.
 */
package cn.tornenia.view.homeview;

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
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.ChatRoomInfoAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.find.ChatRoomInfo;
import cn.tornenia.entity.find.ChatRoomMessage;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.FindRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.component.SwipeRefreshLayoutWithLocation;
import cn.tornenia.view.homeview.adapter.FindPartyChatRoomAdapter;
import cn.tornenia.view.publish.PublishChat5ConditionActivity;

import com.amap.api.location.AMapLocation;

import java.util.List;

import org.json.JSONObject;

public class FindPartyChatRoomFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private final String Tag = "FindPartyChatRoomFragment";
	private SwipeRefreshLayoutWithLocation swipeRefresh;
	private ListView chatRoomListView;
	private Pagination page = new Pagination();
	private FindRequest findRequest = (FindRequest) ApplicationContext
			.getBean("findRequest");
	private FindPartyChatRoomAdapter chatRoomAdapter;
	// 请求参数
	private int tagid = 0;
	private UserInfo myInfo = null;
	/**
	 * Mode of the latest list request; the handler reads it when the reply arrives to decide
	 * between replacing and appending rows.
	 */
	private int refresh_flag = Constants.REQ_MODE_REFRESH;
	private Context context;
	/**
	 * Room being joined: non-null while a join request is pending, which blocks further taps, and
	 * read by the handler to fill the ChatRoomActivity intent.
	 */
	private ChatRoomInfo roomInfo = null;
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			if (msg.what == Command.ID_findRoomListByActivityTag) {
				if (msg.arg1 == 0) {
					// 接口调用成功
					List<ChatRoomInfo> chatRoomInfoList = (List<ChatRoomInfo>) msg.obj;

					// Only non-empty results are cached, so an empty page leaves the stored rooms
					// as they were.
					if (chatRoomInfoList != null && chatRoomInfoList.size() > 0) { // db保存数据
						ChatRoomInfoAdapter dbRoomInfoAdapter = new ChatRoomInfoAdapter(
								getActivity());
						dbRoomInfoAdapter.open();
						dbRoomInfoAdapter.saveChatRoomList(chatRoomInfoList,
								tagid);
						dbRoomInfoAdapter.close();
					}

					// Refresh replaces all rows with page 1, and load-more appends the next page;
					// each stops only its own indicator.
					if (refresh_flag == Constants.REQ_MODE_REFRESH) {
						chatRoomAdapter.updateData(chatRoomInfoList);
						swipeRefresh.setRefreshing(false);
					} else if (refresh_flag == Constants.REQ_MODE_INCREASE) {
						chatRoomAdapter.addData(chatRoomInfoList);
						swipeRefresh.setLoadMore(false);
					}

				} else {
					swipeRefresh.setRefreshing(false);
					swipeRefresh.setLoadMore(false);
				}
			} else if (msg.what == Command.ID_sendJoinActivityTagRoom) {

				// The progress dialog opened in onItemClick closes whatever the result; only
				// success opens the room.
				ProgressDialogUtil.closeDefalutProgerss();
				if (msg.arg1 == 0) {
					// 接口调用成功

					Intent intent = new Intent(
							context,
							ChatRoomActivity.class);
					intent.putExtra("roomid", roomInfo.getRoomid());
					intent.putExtra("roomname", roomInfo.getRoomname());
					intent.putExtra("logo", roomInfo.getLogo());
					intent.putExtra("tagid", tagid);
					context.startActivity(intent);

				}
				// Clearing the pending room after every join reply lets the next tap start a new
				// join.
				roomInfo = null;
			} else if (msg.what == Constants.REQUEST_TIME_OUT
					&& msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
				// For a network failure, arg2 carries the failed command. A failed join is cleaned
				// up like a normal reply, while a failed list fetch stops the spinners and steps
				// back the page advanced by a load-more.
				if (msg.arg2 == Command.ID_sendJoinActivityTagRoom) {
					ProgressDialogUtil.closeDefalutProgerss();
					roomInfo = null;
				} else if (msg.arg2 == Command.ID_findRoomListByActivityTag) {
					swipeRefresh.setRefreshing(false);
					if (refresh_flag == Constants.REQ_MODE_INCREASE) {
						swipeRefresh.setLoadMore(false);
						page.setPage(page.getPage() - 1);
					}
				}
				LogUtil.info(Tag, "commandId = " + msg.arg2 + " failed = "
						+ msg.arg1);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_home_find_party_chatroom, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context=getActivity();
		chatRoomListView = (ListView) view.findViewById(R.id.ll_room);
		chatRoomAdapter = new FindPartyChatRoomAdapter(getActivity());
		chatRoomListView.setAdapter(chatRoomAdapter);
		chatRoomListView.setOnItemClickListener(this);

		swipeRefresh = (SwipeRefreshLayoutWithLocation) view
				.findViewById(R.id.swipe_chatroom);
		
		// Location is required, so refreshes arrive through OnRefreshWithLocation; its arguments
		// are not read, because the request takes SysInfo.getLastLocation() instead.
		swipeRefresh.setIsLocationNeed(true);
		swipeRefresh
				.setOnRefreshListenerWithLocation(new SwipeRefreshLayoutWithLocation.OnRefreshListenerWithLocation() {
					public void OnRefreshWithLocation(AMapLocation location,
							Boolean isLocationSucceed) {
						refresh();
					}

					@Override
					public void onLoadMore() {
						loadMore();
					}
				});
		// The posted runnable runs after onViewCreated returns, so myInfo is already set below
		// when the first request reads the user's sex.
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				swipeRefresh.setRefreshing(true);
				refresh();
			}
		});

		// 初始化用户资料库
		myInfo = getUserInfo();
	}

	/**
	 * 刷新事件
	 */
	private void refresh() {
		this.refresh_flag = Constants.REQ_MODE_REFRESH;
		page.setPage(1);
		findRoomListByActivityTag();
	}
	/**
	 * 加载更多事件
	 */
	private void loadMore() {
		this.refresh_flag = Constants.REQ_MODE_INCREASE;
		// The page advances before the request; each failure path subtracts one again, so page 3
		// becomes 4 and returns to 3 if the network is off.
		page.setPage(page.getPage() + 1);
		findRoomListByActivityTag();
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int index,
			long id) {
		
		// The prove field is parsed as JSON; mobile, head and idcard must each be 1, with a
		// missing key read as 0, and infoperc must be at least 80. For example, infoperc 85 with
		// idcard 0 opens the certification page instead.
		JSONObject correctjson=JSONHelper.string2JSONObject(myInfo.getProve());
		int mobile=JSONHelper.getInt(correctjson, "mobile", 0);
		int head=JSONHelper.getInt(correctjson, "head", 0);
		int idcard=JSONHelper.getInt(correctjson, "idcard", 0);
		
		if (myInfo.getInfoperc() >= 80 && idcard == 1
				&& head == 1 && mobile == 1){
				
				
				ChatRoomInfo roominfo = (ChatRoomInfo) adapterView.getItemAtPosition(index);
				// While a join is pending, roomInfo is non-null and this tap does nothing.
				if (roominfo != null && roomInfo == null) {
					roomInfo = roominfo;
					// 进度框
					ProgressDialogUtil.showDefaultProgerss(this.getActivity(),
							"正在加入聊天室，请稍等");
					// 请求接口加入聊天室
					sendJoinActivityTagRoom(roominfo);
				}
			
		}
		else{
			
			// 跳转未认证信息资料页面
			Intent intent=new Intent(context
					, PublishChat5ConditionActivity.class);
			intent.putExtra("isDataCertity", true);
			context.startActivity(intent);
			
		}
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	private UserInfo getUserInfo() {
		UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(getActivity());
		dbUserInfoAdapter.open();
		UserInfo info = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
		return info;
	}

	/**
	 * 查找活动标签相关聊天室列表
	 */
	private void findRoomListByActivityTag() {
		try {
			findRequest.findRoomListByActivityTag(tagid, myInfo.getSex(),
					SysInfo.getLastLocation(), page, handler);
		} catch (NetworkException e) {
			UIHelper.showToast(getActivity(), R.string.network_disabled);
			swipeRefresh.setRefreshing(false);
			if (refresh_flag == Constants.REQ_MODE_INCREASE) {
				swipeRefresh.setLoadMore(false);
				page.setPage(page.getPage() - 1);
			}
		}

	}

	/**
	 * 发送加入聊天室请求
	 * 
	 * @param roominfo
	 */
	private void sendJoinActivityTagRoom(ChatRoomInfo roominfo) {

		try {
			ChatRoomMessage msg = new ChatRoomMessage();
			msg.setRoomid(roominfo.getRoomid());
			msg.setUserInfo(myInfo);
			findRequest.sendJoinActivityTagRoom(msg, handler);
		} catch (NetworkException e) {
			UIHelper.showToast(this.getActivity(), R.string.network_disabled);
			roomInfo = null;
			ProgressDialogUtil.closeDefalutProgerss();
		}
	}
}
