/*
 * Lists the members of either a room or a group and acts on a tapped row. onCreate reads the
 * extras, binds GroupMemberListAdapter to memberList and calls queryMembers, which uses the room
 * query when roomid is positive and the group query otherwise. Replies land in mHandler, which
 * fills memberList. A tap then either returns the member's name as the result when isAt is set, or
 * fills the shared ActivityInvite with this member as target and the local user as sender and
 * sends it.
 */
package cn.tornenia.view.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.entity.group.GroupMember;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.net.request.FindRequest;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.adapter.GroupMemberListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员列表。
 * roomid + isAt：聊天室成员(11015，男女各查一次)，点一行以 "userName" 返回该成员名字，用于@；
 * groupid + activityInvite：群成员(10513)，点一行把派对邀请发给该成员(10611)。
 */
public class GroupMemberActivity extends BaseActivity {

	/**
	 * Zero, the default when the extra is missing, selects the group branch in queryMembers.
	 */
	private long roomid;
	private long groupid;
	private boolean isAt;
	private ActivityInvite activityInvite;
	private ListView group_member_list;
	private GroupMemberListAdapter memberListAdapter;
	private List<GroupMember> memberList = new ArrayList<GroupMember>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member);
		roomid = getIntent().getLongExtra("roomid", 0);
		groupid = getIntent().getLongExtra("groupid", 0);
		isAt = getIntent().getBooleanExtra("isAt", false);
		activityInvite = (ActivityInvite) getIntent().getSerializableExtra("activityInvite");

		aq.id(R.id.view_head_title).text(R.string.lb_group_member_title);
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		group_member_list = (ListView) findViewById(R.id.group_member_list);
		memberListAdapter = new GroupMemberListAdapter(this, memberList);
		group_member_list.setAdapter(memberListAdapter);
		group_member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes memberList directly; this works because the adapter was
				// built on this same list.
				GroupMember member = memberList.get(position);
				// isAt is checked first, so when both isAt and activityInvite are given the tap
				// returns a name and sends nothing. With neither, the tap does nothing.
				if (isAt) {
					Intent data = new Intent();
					data.putExtra("userName", UserHelper.unicode2UTF(member.getUserInfo().getUsername()));
					setResult(RESULT_OK, data);
					finish();
				} else if (activityInvite != null) {
					sendActivityInvite(member.getUserInfo());
				}
			}
		});
		queryMembers();
	}

	private void queryMembers() {
		try {
			if (roomid > 0) {
				FindRequest findRequest = (FindRequest) ApplicationContext.getBean("findRequest");
				// These are two separate requests with second argument 0 and 1, each with a fresh
				// Pagination, and each reply arrives as its own message.
				findRequest.queryActivityTagRoomUserList(roomid, 0, new Pagination(), mHandler);
				findRequest.queryActivityTagRoomUserList(roomid, 1, new Pagination(), mHandler);
			} else {
				GroupRequest groupRequest = (GroupRequest) ApplicationContext.getBean("groupRequest");
				groupRequest.queryGroupUserList(groupid, mHandler);
			}
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	/**
	 * 邀请发给该成员(tuserid)，邀请人信息取自自己
	 */
	private void sendActivityInvite(UserInfo member) {
		// The local database is opened only for this lookup of the current user's record and is
		// closed before the invite is filled.
		UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(this);
		dbUserInfoAdapter.open();
		UserInfo selfInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
		// The same activityInvite object is changed on each tap, so its target id is the last
		// member chosen.
		activityInvite.setUserid(member.getUserid());
		activityInvite.setUsername(selfInfo.getUsername());
		activityInvite.setShead(selfInfo.getShead());
		activityInvite.setSex(selfInfo.getSex());
		activityInvite.setBirthday(selfInfo.getBirthday());
		ActivityRequest activityRequest = (ActivityRequest) ApplicationContext.getBean("activityRequest");
		try {
			activityRequest.sendActivityInvite(activityInvite, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_queryActivityTagRoomUserList) {
				// 成员为 UserInfo，包成 GroupMember 显示
				if (msg.arg1 == Constants.DONECODE_SUCCESS && msg.obj != null) {
					// Room replies are appended without clearing, so the two queries add up into
					// one list in arrival order.
					for (UserInfo user : (List<UserInfo>) msg.obj) {
						GroupMember member = new GroupMember();
						member.setUserInfo(user);
						memberList.add(member);
					}
					memberListAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == Command.ID_queryGroupUserList) {
				if (msg.arg1 == Constants.DONECODE_SUCCESS && msg.obj != null) {
					// A group reply replaces the whole list.
					memberList.clear();
					memberList.addAll((List<GroupMember>) msg.obj);
					memberListAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == Command.ID_sendActivityInvite) {
				// Only success is reported here; other result codes show nothing.
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					UIHelper.showToast(GroupMemberActivity.this, R.string.lb_party_invite_sent);
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				UIHelper.showToast(GroupMemberActivity.this, R.string.network_disabled);
			}
		}
	};
}
