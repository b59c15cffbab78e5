/*
 * Shows the current user's blocked users, loading the local database copy on each resume and then
 * replacing it with the server's list. A long press offers one context menu item, which sends a
 * removal request and queues the user id in deleteUserids. Each removal reply or removal timeout
 * takes the oldest queued id, so replies are matched to requests in the order they were sent. On
 * success the local row and the list item are removed, and the friend list is queried again.
 */
package cn.tornenia.view.myview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.BlackInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.myview.adapter.BlackInfoListAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * Description: 黑名单界面
 */
public class BlockUserListActivity extends BaseActivity {

	/**
	 * Shared with the adapter, so every change here is followed by notifyDataSetChanged.
	 */
	private List<BlackInfo> mListItems = new ArrayList<BlackInfo>();/* 黑名单数据集 */
	private BlackInfoListAdapter mUserinfoAdapter;
	private ListView listview = null;
	/* 用户数据库 */
	private UserInfoAdapter userInfoAdapter = new UserInfoAdapter(this);
	/* 网络请求 */
	private IMRequest imReq = (IMRequest) ApplicationContext.getBean("imRequest");
	/* 等待应答的移出黑名单用户, 按请求顺序 */
	private LinkedList<Long> deleteUserids = new LinkedList<Long>();


	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_removeBlacklist) {
				// Polled on every removal reply, success or not, so the queue stays in step with
				// the requests still pending.
				Long deleteUserid = deleteUserids.poll();
				// arg1 of 0 means success, and a null id means no request was pending, so nothing
				// is removed.
				if (msg.arg1 == 0 && deleteUserid != null) {
					userInfoAdapter.open();
					userInfoAdapter.removeBlackFriend(deleteUserid, SysInfo.getUserid());
					userInfoAdapter.close();

					for (int i = 0; i < mListItems.size(); i++) {
						if (mListItems.get(i).getUserid() == deleteUserid) {
							mListItems.remove(i);
							// Stops at the first match, so only one row per reply is removed.
							break;
						}
					}
					mUserinfoAdapter.notifyDataSetChanged();

					// Sent with a null handler, so no reply is handled on this screen.
					queryFriendList();

					UIHelper.showToast(BlockUserListActivity.this, R.string.unblack_user_success);
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT && msg.arg2 == Command.ID_removeBlacklist) {
				// A timed-out removal still consumes its queued id, or later replies would be
				// matched to the wrong user.
				deleteUserids.poll();
			} else if (msg.what == Command.ID_queryBlacklist) {
				// A successful server list replaces the rows loaded from the database in onResume.
				if (msg.arg1 == 0) {
					@SuppressWarnings("unchecked")
					List<BlackInfo> blockPerson = (List<BlackInfo>) msg.obj;
					if(blockPerson != null){
						mListItems.clear();
						mListItems.addAll(blockPerson);
						mUserinfoAdapter.notifyDataSetChanged();
					}
				}
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block_users_3_0);
		aq.id(R.id.tv_header_title).text(R.string.lb_blocklist); // 设置头布局

		aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				BlockUserListActivity.this.finish();
			}
		});

		listview = (ListView) findViewById(R.id.lv_block_list);
		mUserinfoAdapter = new BlackInfoListAdapter(this, -1, mListItems);
		listview.setAdapter(mUserinfoAdapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The row is read from the view's tag, not from the position.
				BlackInfo p = (BlackInfo) view.getTag();
				Intent intent = new Intent();
				intent.setClass(BlockUserListActivity.this, OtherSpaceActivity.class);
				intent.putExtra("tuserid", p.getUserid());
				startActivity(intent);
			}
		});

		listview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The single item uses id 0, which onContextItemSelected matches.
				menu.add(0, 0, 0,  v.getContext().getString(R.string.lb_remove_from_blocklist));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Database rows show at once, and the server query then refreshes them.
		loadBlackList();
		queryBlacklist();
	}
	private void loadBlackList()
	{
		mListItems.clear();
		userInfoAdapter.open();
		List<BlackInfo> blocks = userInfoAdapter.queryUserBlockFriends(SysInfo.getUserid());
		mListItems.addAll(blocks);
		userInfoAdapter.close();
		mUserinfoAdapter.notifyDataSetChanged();
	}
	/**
	 * Description: 查询黑名单<br/>
	 */
	private void queryBlacklist() {
		try {
			// A send failure is only printed, so the cached list stays.
			imReq.queryBlacklist(mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}

	private void queryFriendList(){
		try {
			imReq.queryFriendList(null);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The long-pressed position indexes mListItems, the list the adapter shows.
		int position = info.position;
		
		switch (item.getItemId()) {
		case 0:
			BlackInfo blockUserInfo = mListItems.get(position);
			unblockBuddy(blockUserInfo);
			break;
		}
		return true;
	}

	private void unblockBuddy(BlackInfo blackInfo){
		try {
			imReq.removeBlacklist(blackInfo.getUserid(), mHandler);
			// Queued only after the send succeeds, so a failed send leaves no id. The reply runs
			// later on the main thread's handler, so the id is always queued before its reply is
			// handled.
			deleteUserids.add(blackInfo.getUserid());
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
	
}
