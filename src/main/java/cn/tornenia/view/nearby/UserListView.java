/*
 * Shows nearby users in a pull-to-refresh list inside a LinearLayout. On construction it fills the
 * list from the local database cache for the saved sex filter; server pages then arrive through
 * mHandler, which replaces or appends rows depending on mode, rewrites the cache and saves the
 * filter. mode, page and isLoadAll are shared by the pull listeners, loadmore, update and the
 * handler: update returns to page 1, a footer pull moves to the next page, and a failed request
 * steps the page back. Tapping a row opens chat with a friend or the user's space otherwise, and
 * tapping a head image opens the user's space.
 */
package cn.tornenia.view.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.NearByUserinfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.LocationRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.myview.OtherSpaceActivity;

import com.amap.api.location.AMapLocation;
import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class UserListView extends LinearLayout {
	private final String Tag = "UserListView";
	private ListView mListView = null;
	private Context mContext;
	private PullToRefreshView mRefresh;
	private UserListAdapter mUserListAdapter;
	private List<UserInfo> mListItems;
	private UserInfoAdapter mdbuserInfoAdapter;
	/**
	 * page.getCount() is the size of a full page; a shorter reply marks the end of the data.
	 */
	private Pagination page = new Pagination(10, 1);

	/**
	 * Decides whether a reply replaces or appends the list and which refresh indicator is closed.
	 */
	private int mode = Constants.REQ_MODE_REFRESH;
	/**
	 * Set when a reply is shorter than a page; loadmore then only shows a toast.
	 */
	private boolean isLoadAll = false;

	/**
	 * While true, replies are ignored by the handler; it is reset to false in initData and update.
	 */
	private boolean isCancled = false;
	/**
	 * Sex filter: 0 female, 1 male, 2 all, matching the events logged in onRefresh.
	 */
	private int userFilterType = 2;
	private AQuery aq = new AQuery(mContext);

	public UserListView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.view_nearby, this, true);
		// initView must run first, because initData fills mListItems and notifies the adapter that
		// initView creates.
		initView();
		initData();
	}

	private void initView() {
		mListItems = new LinkedList<UserInfo>();
		mListView = (ListView) findViewById(R.id.near_person_list);
		mUserListAdapter = new UserListAdapter(mContext, R.layout.activity_near_list_item, mListItems);
		mListView.setAdapter(mUserListAdapter);
		mListView.setOnItemClickListener(personClickListener);
		mRefresh = (PullToRefreshView) findViewById(R.id.pullDownWrap);

		// A header pull only sets mode and sends no request; page-1 requests come from the
		// location callback, which calls update.
		mRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			// 下拉后的行为
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				mode = Constants.REQ_MODE_REFRESH;
			}
		});
		mRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				mode = Constants.REQ_MODE_INCREASE;
				loadmore();
			}
		});

		mRefresh.setLocationListener(new PullToRefreshView.OnUpdateLocationListener() {

			@Override
			public void onLocation(AMapLocation amapLocation) {
				update();
			}
		});
	}

	private void initData() {
		userFilterType = SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_USER_FILTER_BY_SEX, 2);
		mdbuserInfoAdapter = new UserInfoAdapter(mContext);
		mdbuserInfoAdapter.open();
		// The database is opened only for this query and closed right after.
		List<UserInfo> items = mdbuserInfoAdapter.queryUsersNearby(userFilterType);
		mdbuserInfoAdapter.close();
		mListItems.clear();
		mListItems.addAll(items);
		mUserListAdapter.notifyDataSetChanged();
		isCancled = false;
		isLoadAll = false;
	}

	/**
	 * Reads the UserInfo from the row tag that getView sets.
	 */
	private AdapterView.OnItemClickListener personClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
			UserInfo p = (UserInfo) view.getTag();
				Intent intent = new Intent();
				mdbuserInfoAdapter.open();
				// The friend check opens and closes the database on every tap.
				boolean isFriend = mdbuserInfoAdapter.isFriend(p.getUserid(), SysInfo.getUserid());
				mdbuserInfoAdapter.close();
				if (isFriend) {
					intent.setClass(mContext, ChatActivity.class);

					intent.putExtra("buddyid", p.getUserid());
					intent.putExtra("buddyname", p.getUsername());
					intent.putExtra("SRC", 0);
				} else {
					intent.setClass(mContext, OtherSpaceActivity.class);
					intent.putExtra("tuserid", p.getUserid());
					intent.putExtra("isClub", false);
				}
				mContext.startActivity(intent);
		}

	};

	private void gotoUserSpace(long tuserid) {
		Intent intent = new Intent();
		intent.setClass(mContext, OtherSpaceActivity.class);
		intent.putExtra("tuserid", tuserid);
		intent.putExtra("isClub", false);
		mContext.startActivity(intent);
	}

	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.near_item_head:
				UserInfo u = (UserInfo) v.getTag();
				gotoUserSpace(u.getUserid());
				break;
			}

		}

	};

	/**
	 * Values 0, 1 and 2 each log an analytics event; any other value is still stored as the filter
	 * and sent.
	 */
	public void onRefresh(int filterSex) {
		if (filterSex == 0) {
			MobclickAgent.onEvent(mContext, "Event_SelectNearFemale");
		} else if (filterSex == 1) {
			MobclickAgent.onEvent(mContext, "Event_SelectNearMale");
		} else if (filterSex == 2) {
			MobclickAgent.onEvent(mContext, "Event_SelectNearAll");
		}
		userFilterType = filterSex;
		mode = Constants.REQ_MODE_REFRESH;
			update();
	}

	/**
	 * Requests data only when the list is empty; otherwise only the mode changes.
	 */
	public void onRefresh() {
		mode = Constants.REQ_MODE_REFRESH;
		if (mListItems.size() == 0) {
			mRefresh.setRefreshing();
				requestPersonNearbyData();
		}
	}

	public void loadmore() {
		if (isLoadAll) {
			Toast.makeText(mContext, mContext.getString(R.string.msg_no_more_records), Toast.LENGTH_SHORT).show();
			mRefresh.onFooterRefreshComplete();
			return;
		}
		// The page is advanced before the request, so page 2 becomes 3; if the request fails it is
		// stepped back to 2 and the next pull retries that page.
		page.setPage(page.getPage() + 1);
			requestPersonNearbyData();
	}

	/**
	 * Clears both flags and returns to page 1; the caller sets mode, which decides whether the
	 * reply replaces or appends.
	 */
	public void update() {
		isCancled = false;
		isLoadAll = false;
		page.setPage(1);
			requestPersonNearbyData();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_queryUserListNearby && !isCancled) {
				List<NearByUserinfo> userList = (List<NearByUserinfo>) msg.obj;
				// The filter is saved only after a successful reply, so initData later reads a
				// filter that matches the cached rows.
				SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_USER_FILTER_BY_SEX, userFilterType);
				mdbuserInfoAdapter.open();
				
				// In refresh mode both the memory list and the database cache are cleared before
				// the new page is saved; in increase mode the page is appended to both.
				if (mode == Constants.REQ_MODE_REFRESH) {
					mListItems.clear();
					mdbuserInfoAdapter.clearUsersNearby();
					mRefresh.onHeaderRefreshComplete();
				}else if(mode == Constants.REQ_MODE_INCREASE){
					mRefresh.onFooterRefreshComplete();
				}
				mdbuserInfoAdapter.saveUsersNearby(userList);
				mdbuserInfoAdapter.close();
				for (NearByUserinfo nearByUserinfo : userList) {
					mListItems.add(nearByUserinfo.getUserInfo());
				}
				mUserListAdapter.notifyDataSetChanged();
				// With a page count of 10, a reply of 7 users sets isLoadAll and switches mode to
				// increase.
				if (userList.size() < page.getCount()) {
					isLoadAll = true;
					mode = Constants.REQ_MODE_INCREASE;
				} 
			} else if (msg.what == Constants.REQUEST_TIME_OUT && msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(mContext, R.string.network_disabled);
					if (mode == Constants.REQ_MODE_REFRESH) {
						mRefresh.onHeaderRefreshComplete();
					}else if(mode == Constants.REQ_MODE_INCREASE){
						page.setPage(page.getPage() - 1);
						mRefresh.onFooterRefreshComplete();
					}
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Sends the query with the last known location, the current page and the filter; the reply
	 * arrives later through mHandler.
	 */
	private void requestPersonNearbyData() {
		LocationRequest LocReq = (LocationRequest) ApplicationContext.getBean("locationRequest");
		UserLocation userLoc = UserHelper.getUserLocation(SysInfo.getLastLocation());
		try {
			LocReq.queryUserListNearby(userLoc, page, userFilterType, 0, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
			if (mode == Constants.REQ_MODE_REFRESH) {
				mRefresh.onHeaderRefreshComplete();
			}else if(mode == Constants.REQ_MODE_INCREASE){
				page.setPage(page.getPage() - 1);
				mRefresh.onFooterRefreshComplete();
			}
		}
	}

	private class UserListAdapter extends ArrayAdapter<UserInfo> {

		private int resourceId;

		public UserListAdapter(Context context, int textViewResourceId, List<UserInfo> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_near_list_item, null);
			}
			AQuery aq = new AQuery(convertView);
			UserInfo userInfo = getItem(position);

			// User id 10000 gets sex 2 in place before the image loads, so this list entry also
			// shows logo_boy below and keeps sex 2 afterwards.
			if (!StringUtility.isBlank(userInfo.getShead())) {
				String headImgUrl = FileUtility.getFileURL(userInfo.getShead(), 2);
				ImageView headView = aq.id(R.id.near_item_head).getImageView();
				headView.setTag(userInfo);
				headView.setOnClickListener(mClickListener);
				Log.e("headView", "headView sex>>>" + userInfo.getSex() + ":::" + userInfo.getUserid());
				
				if (userInfo.getUserid() == 10000L) {
					userInfo.setSex(2);
				}
				headView.setBackgroundResource(R.drawable.mypic);
				ImageLoaderUtil.loadImageWithRound(headView, userInfo.getSex(), new String[] { headImgUrl });
			} else {
				ImageView headView = aq.id(R.id.near_item_head).getImageView();
				headView.setTag(userInfo);
				headView.setOnClickListener(mClickListener);
				headView.setImageDrawable(null);
				headView.setBackgroundResource(R.drawable.mypic);
			}

			if (userInfo.getUsername() != null) {
				aq.id(R.id.near_item_name).text(UserHelper.unicode2UTF(userInfo.getUsername()));
			} else {
				aq.id(R.id.near_item_name).text("");
			}

			// Sex 0 shows the girl icon; any other value shows the boy icon.
			if (userInfo.getSex() == 0) {
				aq.id(R.id.near_item_sex).image(R.drawable.logo_girl);
			} else {
				aq.id(R.id.near_item_sex).image(R.drawable.logo_boy);
			}

			if (StringUtility.isNotBlank(userInfo.getBirthday())) {
				aq.id(R.id.near_item_age).text(String.valueOf(UserHelper.getAge(userInfo.getBirthday())));
			} else {
				aq.id(R.id.near_item_age).text("");
			}

			// Here the distance is always computed locally, unlike the server distance that the
			// other adapter can use.
			String dis = LocationUtility.getDefineDistance(SysInfo.getLastLocation().getLongitude(),SysInfo.getLastLocation().getLatitude(), userInfo.getLng(), userInfo.getLat());
			aq.id(R.id.near_item_distance).text(dis);

			String timeStr = DateUtility.getDefineTimeInUserBy(userInfo.getCreatetime());
			aq.id(R.id.user_time).text(timeStr);
			// personClickListener reads this tag to find the tapped user.
			convertView.setTag(userInfo);
			return convertView;
		}
	}

}
