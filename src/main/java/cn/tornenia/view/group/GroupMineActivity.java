/*
 * Reads the current user's groups from the local user_group table once in onCreate and shows them
 * with GroupMineAdapter. A tap on a row, or on a row's head view, leads to onGroupSelected. That
 * method picks one of three actions from the extras the activity was started with.
 */
package cn.tornenia.view.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.adapter.GroupMineAdapter;
import cn.tornenia.view.group.helper.GroupMessageHelper;

import java.util.List;

/**
 * 我的群组(本地 user_group 表)。
 * isinvite + activityInvite：选群后进入群成员列表邀请成员参加派对；
 * shareInfo：把分享内容发到选中的群；
 * 没有这些 extras 时点一个群进入群聊。
 */
public class GroupMineActivity extends BaseActivity {

	private boolean isinvite;
	private ActivityInvite activityInvite;
	private ShareInfo shareInfo;
	private ListView group_mine_list;
	private GroupMineAdapter groupMineAdapter;
	private List<UserGroup> groupList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_mine);
		isinvite = getIntent().getBooleanExtra("isinvite", false);
		activityInvite = (ActivityInvite) getIntent().getSerializableExtra("activityInvite");
		shareInfo = (ShareInfo) getIntent().getSerializableExtra("shareInfo");

		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		UserGroupAdapter dbUgAdapter = new UserGroupAdapter(this);
		dbUgAdapter.open();
		// Rows are mapped to UserGroup objects and filtered to the logged-in user's id, passed as
		// a string selection argument.
		groupList = dbUgAdapter.query("select * from user_group where userid = ?",
				new String[] { String.valueOf(SysInfo.getUserid()) }, UserGroup.class);
		dbUgAdapter.close();

		group_mine_list = (ListView) findViewById(R.id.group_mine_list);
		groupMineAdapter = new GroupMineAdapter(this, groupList);
		groupMineAdapter.setHeadClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGroupSelected((UserGroup) v.getTag());
			}
		});
		group_mine_list.setAdapter(groupMineAdapter);
		group_mine_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the group from the row view's tag, so the adapter must tag each row view
				// with its UserGroup just as it tags the head view.
				onGroupSelected((UserGroup) view.getTag());
			}
		});
	}

	private void onGroupSelected(UserGroup userGroup) {
		// The invite flow needs both isinvite and a non-null activityInvite. It leaves this screen
		// open, so another group can be chosen after returning.
		if (isinvite && activityInvite != null) {
			Intent inviteIntent = new Intent(this, GroupMemberActivity.class);
			inviteIntent.putExtra("groupid", userGroup.getGroupid());
			inviteIntent.putExtra("activityInvite", activityInvite);
			startActivity(inviteIntent);
		} else if (shareInfo != null) {
			// Sharing finishes the activity right after the send call, and the toast is shown
			// without waiting for any reply.
			new GroupMessageHelper().sendGroupMessage(userGroup.getGroupid(), shareInfo);
			UIHelper.showToast(this, R.string.lb_group_share_sent);
			finish();
		} else {
			Intent chatIntent = new Intent(this, GroupChatActivity.class);
			chatIntent.putExtra("groupid", userGroup.getGroupid());
			chatIntent.putExtra("groupname", userGroup.getGroupname());
			startActivity(chatIntent);
		}
	}
}
