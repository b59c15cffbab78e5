/*
 * Lists the party invitations stored locally, newest start time first. A tapped invitation is
 * handed to PartyInviteAdapter to open its details.
 */
package cn.tornenia.view.party;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.db.ActivityInviteAdapter;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.party.adapter.PartyInviteAdapter;

import java.util.List;

/**
 * 收到的派对邀请(本地 activity_invite 表，开始时间新的在前)；点一条进入派对详情。
 */
public class PartyInviteActivity extends BaseActivity {

	private ListView party_invite_list;
	private PartyInviteAdapter partyInviteAdapter;
	private List<ActivityInvite> inviteList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_invite);
		aq.id(R.id.view_head_title).text(R.string.lb_party_invite_title);
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ActivityInviteAdapter dbAiAdapter = new ActivityInviteAdapter(this);
		// The database is opened for this one query only and closed straight after.
		dbAiAdapter.open();
		// Read once when the screen is created, so invitations added later appear only when the
		// screen is opened again.
		inviteList = dbAiAdapter.query("select * from activity_invite order by starttime desc", null, ActivityInvite.class);
		dbAiAdapter.close();

		party_invite_list = (ListView) findViewById(R.id.party_invite_list);
		partyInviteAdapter = new PartyInviteAdapter(this, inviteList);
		party_invite_list.setAdapter(partyInviteAdapter);
		party_invite_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes inviteList, the same list the adapter shows, so positions line up.
				partyInviteAdapter.showDetail(inviteList.get(position));
			}
		});
	}
}
