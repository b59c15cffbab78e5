/*
 * Shows the groups passed in the intent as an invite list and, when a row is tapped, opens the
 * member screen for that group, forwarding the received activityInvite extra unchanged. The list
 * comes only from the "groups" extra; without it the screen closes at once.
 */
package cn.tornenia.view.party;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.GroupMemberActivity;
import cn.tornenia.view.party.adapter.GroupInviteAdapter;

import java.util.List;

public class GroupInviteActivity extends BaseActivity {
	private List<GroupInfo> groupList;
	private ListView group_mine_list;
	private GroupInviteAdapter groupInviteAdapter;
	private ActivityInvite activityInvite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_group_mine);
		// getSerializableExtra returns null when the extra is absent, and that null is then
		// forwarded as is with every row tap.
		activityInvite = (ActivityInvite) getIntent().getSerializableExtra(
				"activityInvite");
		groupList = (List<GroupInfo>) getIntent().getSerializableExtra("groups");
		// Without a group list there is nothing to show, so the screen finishes; the return keeps
		// onCreate from building the adapter with a null list.
		if (groupList == null) {
			this.finish();
			return;
		}
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		group_mine_list = (ListView) findViewById(R.id.group_mine_list);
		groupInviteAdapter = new GroupInviteAdapter(this, groupList);
		group_mine_list.setAdapter(groupInviteAdapter);
		group_mine_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The clicked group comes from the row view's tag (the GroupInfo that
						// GroupInviteAdapter sets), not from groupList.
						GroupInfo userGroup = (GroupInfo) view.getTag();
						Intent inviteIntent = new Intent(GroupInviteActivity.this,
								GroupMemberActivity.class);
						// Only the group id is passed, not the GroupInfo object, together with the
						// invite this screen received.
						inviteIntent.putExtra("groupid", userGroup.getGroupid());
						inviteIntent.putExtra("activityInvite", activityInvite);
						GroupInviteActivity.this.startActivity(inviteIntent);
					}
				});
	};

}
