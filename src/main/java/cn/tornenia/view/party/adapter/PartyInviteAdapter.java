/*
 * Shows activity invitations, each row holding the activity name, start time and logo, plus the
 * inviter's name, sex and age badge, and avatar. Data comes from the constructor or from
 * updateData, which either replaces the list or appends a page to it. Tapping the detail text
 * opens PartyDetailActivity_3_0 with an ActivityInfo built from the invite. Tapping the avatar
 * opens OtherSpaceActivity with the inviter's user id. Listeners are attached once per inflated
 * row and find their item through the position the row's holder last bound.
 */
package cn.tornenia.view.party.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.myview.OtherSpaceActivity;
import cn.tornenia.view.party.PartyDetailActivity_3_0;

import java.util.ArrayList;
import java.util.List;

public class PartyInviteAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private List<ActivityInvite> partylist;

	public PartyInviteAdapter(Context context, List<ActivityInvite> list) {
		this.partylist = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * With isRefresh set, the list is replaced, and null gives zero rows. Otherwise the page is
	 * appended to the existing list, or starts a new one when there is none. A null or empty page
	 * returns without notifying.
	 */
	public void updateData(boolean isRefresh,List<ActivityInvite> activityList) {
		if (isRefresh) {
			this.partylist = activityList;
		} else {
			if(activityList==null||activityList.isEmpty()){
				return;
			}
			if(this.partylist==null){
				// Copies the page into a new ArrayList, so later appends go into a list this
				// adapter created rather than into the caller's page.
				this.partylist = new ArrayList<ActivityInvite>(activityList);
			}else{
				// Appends into whatever list is held, which may be one passed to the constructor
				// or to a refresh, so the caller's list grows too.
				this.partylist.addAll(activityList);
			}
		}

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return partylist == null ? 0 : partylist.size();
	}

	@Override
	public Object getItem(int position) {
		return partylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// holder is the field declared below, so it always points at the holder of the row
			// bound most recently.
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_party_invite_item, null);
			findView(convertView, holder);
			convertView.setTag(holder);
			// Runs only on inflation; recycled views keep these listeners, which read the position
			// field that setData refreshes, so a tap acts on the row currently shown.
			holder.setListener();
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(partylist.get(position), position);
		return convertView;
	}
	

	private ViewHolder holder;

	private class ViewHolder {
		
		/** 当前条目位置*/
		private int position;
		
		/** 左上角派对简图*/
		private ImageView party_mine_logo;
		/** 派对名称*/
		private TextView party_mine_name;
		/** 派对发起时间展示*/
		private TextView party_mine_time_tv;
		
		/** 详情*/
		private TextView invite_to_party_detail;
		
		
		/** 用户名称*/
		private TextView invite_item_username;
		
		/**用户年龄*/
		private TextView buddy_friend_age_tv;
		/** 用户头像*/
		private ImageView invite_item_shead;
		
		public void setListener(){
			invite_to_party_detail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ActivityInvite activityInvite = (ActivityInvite)getItem(position);
					showDetail(activityInvite);
				}
			});
			
			invite_item_shead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ActivityInvite activityInvite = (ActivityInvite)getItem(position);
					Intent intent=new Intent(context,OtherSpaceActivity.class);
					intent.putExtra("tuserid", activityInvite.getUserid());
					context.startActivity(intent);
				}
			});
		}
		
		public void setData(ActivityInvite mineinfo, int position) {
			// Saved so the click listeners resolve the item this view now shows rather than the
			// one it was created for.
			this.position=position;
			party_mine_name.setText(mineinfo.getActivityname());
			party_mine_time_tv.setText(mineinfo.getFormatStarttime());
			
			// holder here is the outer field, which getView set to this same holder just before
			// calling setData.
			holder.invite_item_username.setText(UserHelper.unicode2UTF(mineinfo.getUsername()));
			UIHelper.setSexAndAgeWithBg(context, holder.buddy_friend_age_tv, mineinfo.getSex(), mineinfo.getBirthday());
			
			String logoUrl = FileUtility.getFileURL(mineinfo.getBlogo(), 2);
			LogUtil.debug("PartyAdapter", "logoUrl>>>>>" + logoUrl);
			// The logo reloads only when its URL differs from the one in the tag; the avatar below
			// reloads on every bind.
			if (!logoUrl.equals((String) party_mine_logo.getTag())) {
				ImageLoaderUtil.loadImage(party_mine_logo, null, new String[] { logoUrl });
				party_mine_logo.setTag(logoUrl);
			}
			
			ImageLoaderUtil.loadImage(invite_item_shead, null, new String[] { FileUtility.getFileURL(mineinfo.getShead(), 2) });
		}
	}
		
	public void showDetail(ActivityInvite activityInvite) {
		// A null invite is logged and ignored, so no screen opens.
		if (activityInvite == null) {
			LogUtil.error("PartyInviteAdapter", "activityInvite == null,请检查");
			return;
		}
		// Only id, name and theme are copied into the ActivityInfo, and the whole object is passed
		// under the key "activityid".
		ActivityInfo activityInfo = new ActivityInfo();
		activityInfo.setActivityid(activityInvite.getActivityid());
		activityInfo.setActivityname(activityInvite.getActivityname());
		activityInfo.setTheme(activityInvite.getTheme());

		Intent intent = new Intent(context, PartyDetailActivity_3_0.class);
		intent.putExtra("activityid", activityInfo);

		context.startActivity(intent);
	}
	
	/**
	 * Must run before setListener and setData, which use these fields.
	 */
	private void findView(View convertView, ViewHolder holder) {
		holder.party_mine_logo = (ImageView) convertView.findViewById(R.id.party_mine_logo);
		holder.party_mine_name = (TextView) convertView.findViewById(R.id.party_mine_name);
		holder.party_mine_time_tv = (TextView) convertView.findViewById(R.id.party_mine_time_tv);
		holder.invite_to_party_detail=(TextView) convertView.findViewById(R.id.invite_to_party_detail);
		holder.invite_item_username = (TextView) convertView.findViewById(R.id.invite_item_username);
		holder.buddy_friend_age_tv = (TextView) convertView.findViewById(R.id.buddy_friend_age_tv);
		holder.buddy_friend_age_tv = (TextView) convertView.findViewById(R.id.buddy_friend_age_tv);
		holder.invite_item_shead = (ImageView) convertView.findViewById(R.id.invite_item_shead);
	}
		
}
