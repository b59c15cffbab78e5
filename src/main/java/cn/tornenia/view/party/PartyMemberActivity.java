/*
 * Shows the members signed up for a party, fetched once in onCreate through ActivityRequest, with
 * orgid passed on to GroupMemberListAdapter. Each successful reply replaces the contents of
 * memberList in place and notifies the adapter, which holds that same list.
 */
package cn.tornenia.view.party;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.group.GroupMember;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.adapter.GroupMemberListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 派对已报名成员(10613)。extras: activityId, orgid；主办方本人查看时显示成员电话。
 */
public class PartyMemberActivity extends BaseActivity {

	private long activityId;
	private long orgid;
	private ListView party_member_list;
	private GroupMemberListAdapter memberListAdapter;
	/**
	 * The adapter keeps this instance, so the list is cleared and refilled rather than replaced.
	 */
	private List<GroupMember> memberList = new ArrayList<GroupMember>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_member);
		// Missing extras read as 0.
		activityId = getIntent().getLongExtra("activityId", 0);
		orgid = getIntent().getLongExtra("orgid", 0);

		aq.id(R.id.view_head_title).text(R.string.lb_party_member_title);
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		party_member_list = (ListView) findViewById(R.id.party_member_list);
		memberListAdapter = new GroupMemberListAdapter(this, memberList, orgid);
		party_member_list.setAdapter(memberListAdapter);

		ActivityRequest activityRequest = (ActivityRequest) ApplicationContext.getBean("activityRequest");
		try {
			// mHandler is a field initialiser, so it is already set when onCreate runs even though
			// it is declared below.
			activityRequest.queryActivityUserList(activityId, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_queryActivityUserList) {
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					// A failed query leaves the list as it was and shows no message; only a
					// timeout shows a toast.
					memberList.clear();
					memberList.addAll((List<GroupMember>) msg.obj);
					memberListAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				UIHelper.showToast(PartyMemberActivity.this, R.string.network_disabled);
			}
		}
	};
}
