/*
 * Shows the buddy list of the user in "tuserid" as one flat list of FriendInfo rows. Rows with a
 * userid of zero or below are built locally as menu entries, a divider and a count. The list is
 * rebuilt only from the local database by loadFriendsFromDB. For the logged-in user a friend list
 * request is also sent, and its success reply in mHandler triggers another rebuild from the
 * database. Taps go to onRowClick, which picks the next screen from the row's userid.
 */
package cn.tornenia.view.myview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.BuddyInventReqAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.contact.adpter.UserListAdapter;
import cn.tornenia.view.group.GroupMineActivity;
import cn.tornenia.view.latestmessage.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表：新的朋友、我的群组、我的关注、我的粉丝，分隔行后为好友（本地user_friend），末行为好友数。
 * 可选"tuserid"（默认自己）；他人的好友页只列好友。
 */
public class BuddyActivity extends BaseActivity {
	private final String TAG = "BuddyActivity";

	/** 特殊行的userid，与UserListAdapter一致 */
	private static final long NEWFRIENDS = 0;
	/**
	 * All markers are zero or negative so they never clash with real user ids; onRowClick and the
	 * head listener tell the two apart by id > 0.
	 */
	private static final long SEPERATELINE = -1;
	private static final long MY_GROUP = -2;
	private static final long MY_ATTENTION = -3;
	private static final long MY_FANS = -4;
	private static final long FRIENDS_COUNT = -5;

	private long tuserid;
	private final List<FriendInfo> mList = new ArrayList<FriendInfo>();
	private UserListAdapter mAdapter;
	/**
	 * Constructed with this activity at field initialisation, then opened and closed around each
	 * query in loadFriendsFromDB.
	 */
	private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(this);
	private IMRequest imReq = (IMRequest) ApplicationContext.getBean("imRequest");

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_queryFriendList) {
				// 好友列表已更新到本地
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					loadFriendsFromDB();
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				UIHelper.showToast(BuddyActivity.this.getApplicationContext(), R.string.network_disabled);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buddy);
		// Defaults to the logged-in user's id when no extra is given, which makes isSelf true.
		tuserid = getIntent().getLongExtra("tuserid", SysInfo.getUserid());

		aq.id(R.id.tv_header_title).text(R.string.buddy_title);
		aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ListView listView = (ListView) aq.id(R.id.lv_buddy).getView();
		mAdapter = new UserListAdapter(this, mList);
		mAdapter.setNewFriendAdapter(new BuddyInventReqAdapter(this));
		mAdapter.setHeadClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FriendInfo friendInfo = (FriendInfo) v.getTag();
				// Marker rows have ids of zero or below, so tapping their head does nothing.
				if (friendInfo != null && friendInfo.getUserid() > 0) {
					Intent intent = new Intent(BuddyActivity.this, OtherSpaceActivity.class);
					intent.putExtra("tuserid", friendInfo.getUserid());
					startActivity(intent);
				}
			}
		});
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onRowClick((FriendInfo) mAdapter.getItem(position));
			}
		});

		loadFriendsFromDB();
		// The cached list is shown at once; the server request runs only for the user's own page.
		if (isSelf()) {
			try {
				imReq.queryFriendList(mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(this, R.string.network_disabled);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 新朋友、新粉丝数从本地读取，回到本页时重绘
		mAdapter.notifyDataSetChanged();
	}

	private boolean isSelf() {
		return tuserid == SysInfo.getUserid();
	}

	private void onRowClick(FriendInfo friendInfo) {
		long id = friendInfo.getUserid();
		Intent intent = null;
		// NEWFRIENDS (0), SEPERATELINE and FRIENDS_COUNT match no branch and leave intent null, so
		// tapping them opens nothing.
		if (id == MY_GROUP) {
			intent = new Intent(this, GroupMineActivity.class);
		} else if (id == MY_ATTENTION) {
			intent = new Intent(this, AttentionActivity.class);
			intent.putExtra("tuserid", tuserid);
		} else if (id == MY_FANS) {
			// 看过即清除新粉丝数
			SharedPreferencesUtility.putInt(Constants.PREFERENCES_NEW_FANS_COUNT + SysInfo.getUserid(), 0);
			// Redraws so rows that read the stored count pick up the zero.
			mAdapter.notifyDataSetChanged();
			intent = new Intent(this, AttentionActivity.class);
			intent.putExtra("tuserid", tuserid);
			intent.putExtra("fans", true);
		} else if (id > 0) {
			intent = new Intent(this, ChatActivity.class);
			intent.putExtra("buddyid", id);
			intent.putExtra("buddyname", friendInfo.getUsername());
		}
		if (intent != null) {
			startActivityForResult(intent, 0);
		}
	}

	/** 从本地库加载好友并拼出特殊行 */
	private void loadFriendsFromDB() {
		dbUserInfoAdapter.open();
		List<FriendInfo> friends = dbUserInfoAdapter.queryUserFriends(tuserid);
		dbUserInfoAdapter.close();

		// The list is cleared and refilled in place because mAdapter holds this same list object.
		mList.clear();
		// On the user's own page, 3 friends give 9 rows: four menu rows, the divider, the 3
		// friends and the count. Another user's page with 3 friends gives 5 rows.
		if (isSelf()) {
			mList.add(newRow(NEWFRIENDS, getString(R.string.buddy_new_friends)));
			mList.add(newRow(MY_GROUP, getString(R.string.buddy_my_group)));
			mList.add(newRow(MY_ATTENTION, getString(R.string.buddy_my_attention)));
			mList.add(newRow(MY_FANS, getString(R.string.buddy_my_fans)));
		}
		mList.add(newRow(SEPERATELINE, getString(R.string.buddy_friends_line)));
		mList.addAll(friends);
		// The count string gets friends.size() as its argument, so it shows the number of friend
		// rows just loaded.
		mList.add(newRow(FRIENDS_COUNT, getString(R.string.buddy_friends_count, friends.size())));
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds a placeholder row; only userid and username are set.
	 */
	private FriendInfo newRow(long userid, String name) {
		FriendInfo row = new FriendInfo();
		row.setUserid(userid);
		row.setUsername(name);
		return row;
	}
}
