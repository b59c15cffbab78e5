/*
 * Lets the user pick a friend and sends either a party invite or a shared item to that friend as a
 * private message, depending on which intent extra was supplied. The list first shows friends
 * already stored locally. A friend-list query then refreshes the database, and its reply on
 * mHandler rereads the list. All loads go through loadFriends(), which refills the shared friends
 * list that FriendAdapter draws. Tapping a row calls share(), which sends, shows a toast and
 * closes the screen.
 */
package cn.tornenia.view.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.latestmessage.helper.PrivateChatHelper;

/**
 * 分享给好友："shareInfo"（分享内容，以私聊消息发出）或"activityInvite"（派对邀请，发邀请给所选好友）
 */
public class ShareToFriendActivity extends BaseActivity {

	/**
	 * Read from the intent extras "shareInfo" and "activityInvite". share() checks activityInvite
	 * first, so when both are present only the invite is sent.
	 */
	private ShareInfo shareInfo;
	private ActivityInvite activityInvite;
	/**
	 * Final, so FriendAdapter and the item click listener always see the same list; loadFriends()
	 * clears and refills it in place instead of replacing it.
	 */
	private final List<FriendInfo> friends = new ArrayList<FriendInfo>();
	private FriendAdapter adapter;

	/**
	 * Bound to the looper of the thread that constructs the activity. A friend-list reply only
	 * means the local database was refreshed, so the list is reread from there. An invite reply
	 * with a nonzero arg1 is treated as a failure.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_queryFriendList) {
				// 好友列表已更新到本地
				loadFriends();
			} else if (msg.what == Command.ID_sendActivityInvite) {
				if (msg.arg1 != 0) {
					UIHelper.showToast(ShareToFriendActivity.this, R.string.network_disabled);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.views_share_to_friend);
		shareInfo = (ShareInfo) getIntent().getSerializableExtra("shareInfo");
		activityInvite = (ActivityInvite) getIntent().getSerializableExtra("activityInvite");

		aq.id(R.id.views_sharefriend_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) aq.id(R.id.views_sharefriend_list).getView();
		// The adapter must exist before loadFriends() runs below, because loadFriends() calls
		// notifyDataSetChanged on it.
		adapter = new FriendAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header rows, so position indexes friends directly.
				share(friends.get(position));
			}
		});
		// Shows the locally stored friends at once. The query below refreshes the database, and
		// its reply triggers a second loadFriends().
		loadFriends();
		try {
			((IMRequest) ApplicationContext.getBean("imRequest")).queryFriendList(mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	private void loadFriends() {
		UserInfoAdapter dbAdapter = new UserInfoAdapter(this);
		dbAdapter.open();
		// Reads the logged-in user's friends, and the database adapter is closed straight after
		// the read, before the UI is touched.
		List<FriendInfo> list = dbAdapter.queryUserFriends(SysInfo.getUserid());
		dbAdapter.close();
		friends.clear();
		friends.addAll(list);
		adapter.notifyDataSetChanged();
		// The empty hint is set again after every reload, so it disappears once the refreshed list
		// has entries.
		if (friends.isEmpty()) {
			aq.id(R.id.views_sharefriend_empty).visible();
		} else {
			aq.id(R.id.views_sharefriend_empty).gone();
		}
	}

	private void share(FriendInfo friend) {
		if (activityInvite != null) {
			// 邀请发给所选好友
			activityInvite.setUserid(friend.getUserid());
			try {
				((ActivityRequest) ApplicationContext.getBean("activityRequest")).sendActivityInvite(activityInvite, mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(this, R.string.network_disabled);
				return;
			}
		} else if (shareInfo != null) {
			// Type 8 is kept and every other share type is sent as type 4; for example, a share of
			// type 3 goes out as a type-4 private message.
			int type = shareInfo.getType() == 8 ? 8 : 4;
			new PrivateChatHelper().sendPrivateMessage(type, getContent(shareInfo), friend.getUserid(), false);
		}
		// The toast and finish() run right after the request is handed off, without waiting for a
		// reply. They also run when neither extra was supplied.
		UIHelper.showToast(this, getString(R.string.views_sharefriend_sent, UserHelper.unicode2UTF(friend.getUsername())));
		finish();
	}

	/** 分享消息内容：id|类型|第一张图|文字（与群分享相同） */
	private String getContent(ShareInfo shareInfo) {
		// Type 8 gives infoid|2|content, with the content passed through UTF2Unicode. Other types
		// use only the first |-separated resource: infoid 12, type 3, resource "a.jpg|b.jpg" and
		// content "hi" give "12|3|a.jpg|hi". A null or empty resource leaves the third field
		// empty.
		if (shareInfo.getType() == 8) {
			return shareInfo.getInfoid() + "|2|" + UserHelper.UTF2Unicode(shareInfo.getContent());
		}
		String resource = "";
		if (!StringUtil.isNullOrEmpty(shareInfo.getResource())) {
			resource = shareInfo.getResource().split("\\|")[0];
		}
		return shareInfo.getInfoid() + "|" + shareInfo.getType() + "|" + resource + "|" + shareInfo.getContent();
	}

	private class FriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ShareToFriendActivity.this).inflate(R.layout.views_share_friend_item, parent, false);
			}
			FriendInfo friend = friends.get(position);
			ImageView head = (ImageView) convertView.findViewById(R.id.views_sharefriend_head);
			ImageLoaderUtil.loadImageWithRound(head, friend.getSex(), FileUtility.getFileURL(friend.getShead(), 2));
			((TextView) convertView.findViewById(R.id.views_sharefriend_name)).setText(UserHelper.unicode2UTF(friend.getUsername()));
			return convertView;
		}
	}
}
