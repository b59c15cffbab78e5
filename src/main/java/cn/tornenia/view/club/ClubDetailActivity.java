/*
 * Shows one club from the local club table, with its name and sign-in counts, and opens the club
 * group chat from a button. The id, name and unread count arrive as extras; the stored record,
 * when present, replaces the extra name. The chat button passes the same three values on to
 * ClubGroupChatActivity.
 */
package cn.tornenia.view.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.entity.ClubInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

/**
 * 已签到俱乐部的详情。extras: clubid, clubname, unreadCount, from。
 * 显示本地俱乐部信息，可进入俱乐部群聊。
 */
public class ClubDetailActivity extends BaseActivity {

	private long clubid;
	private String clubname;
	private int unreadCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_detail);
		// A missing "clubid" extra gives 0, which is then used as the lookup key.
		clubid = getIntent().getLongExtra("clubid", 0);
		clubname = getIntent().getStringExtra("clubname");
		unreadCount = getIntent().getIntExtra("unreadCount", 0);

		// The adapter is opened only for this one query and closed right after it.
		ClubInfoAdapter dbClubInfoAdapter = new ClubInfoAdapter(this);
		dbClubInfoAdapter.open();
		ClubInfo clubInfo = dbClubInfoAdapter.queryById(clubid, ClubInfo.class);
		dbClubInfoAdapter.close();
		if (clubInfo != null) {
			// The stored name wins over the extra, so the title and the chat screen both use it;
			// the sign-in line is filled only when a record exists.
			clubname = clubInfo.getClubname();
			aq.id(R.id.club_detail_signin).text(String.format(getString(R.string.lb_club_detail_signin),
					clubInfo.getSigninnow(), clubInfo.getSigninmore()));
		}
		aq.id(R.id.view_head_title).text(clubname);
		aq.id(R.id.club_detail_name).text(clubname);
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		aq.id(R.id.btn_club_detail_chat).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClubDetailActivity.this, ClubGroupChatActivity.class);
				intent.putExtra("clubid", clubid);
				intent.putExtra("clubname", clubname);
				intent.putExtra("unreadCount", unreadCount);
				startActivity(intent);
				// The count is handed on only once: opening the chat again passes 0, so the chat's
				// 15-unread jump button does not show again.
				unreadCount = 0;
			}
		});
	}
}
