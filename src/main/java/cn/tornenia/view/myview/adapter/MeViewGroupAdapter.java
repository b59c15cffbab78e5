/*
 * Lists the groups of one user, each row with a logo, a name and an intro, and sends taps to
 * either the group chat or the group detail screen. The choice depends on whether the listed
 * user's id equals SysInfo's user id. For that user's own groups, a row tap opens the chat and a
 * logo tap opens the detail screen. For anyone else's groups, a row tap opens the detail screen.
 * Both listeners read the GroupInfo from the tapped view's tag and show a toast instead when the
 * user's status is 0. The context must be an Activity because the listeners start activities for a
 * result.
 */
package cn.tornenia.view.myview.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.group.GroupChatActivity;
import cn.tornenia.view.group.GroupDetailActivity_3_0;

import com.androidquery.AQuery;

import java.util.ArrayList;

/*
 * list adapter for a user's groups
 * 
 */
public class MeViewGroupAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	private Context mContext;
	private UserGroupAdapter mUserGroupAdapter;
	private UserInfo user;
	/**
	 * getCount and getItem read this list directly, so it must not be null.
	 */
	private ArrayList<GroupInfo> sublist;

	public MeViewGroupAdapter(Context context, ArrayList<GroupInfo> sublist, UserInfo user) {
		this.sublist = sublist;
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
		mUserGroupAdapter = new UserGroupAdapter(context);
		mUserGroupAdapter.open();
		this.user = user;
	}

	/**
	 * Replaces the user that the ownership and status checks read. The listeners read this field
	 * when a tap happens, so the new user applies to the next tap even on rows that are already
	 * bound.
	 */
	public void update(UserInfo user){
		this.user = user;
	}

	@Override
	public int getCount() {
		return sublist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return sublist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_user_groupitem, null);
		}
		// An AQuery wraps the row on each bind and is used to find and fill child views by id.
		AQuery aq = new AQuery(convertView);
		
		GroupInfo info = (GroupInfo)getItem(position);

		String photoUrl = FileUtility.getFileURL(info.getSlogo(), 3);
		ImageView headLogo = aq.id(R.id.group_listitem_img).getImageView();
		// The logo's tag holds the GroupInfo last bound to it. A recycled row that is bound to an
		// equal group again skips reloading the image.
		if(!info.equals(headLogo.getTag())){
			ImageLoaderUtil.loadImage(headLogo, null, 
					new String[]{ photoUrl });
			headLogo.setTag(info);
		}
		aq.id(R.id.group_listitem_title).text(info.getGroupname());
		aq.id(R.id.group_listitem_intro).text(info.getIntro());
		
		// The row view is also tagged with its group.
		convertView.setTag(info);
		if (user.getUserid()==SysInfo.getUserid()) {
			aq.id(R.id.user_groupitem_rl).clicked(gotoChatListener);
			headLogo.setOnClickListener(gotoDetailListener);
		}else{
			aq.id(R.id.user_groupitem_rl).clicked(gotoDetailListener);
		}
		

		return convertView;
	}

	/**
	 * Opens GroupDetailActivity_3_0 with the tapped GroupInfo under "groupinfo" and request code
	 * 0. When the status is 0 it shows a toast instead: the forbidden message if the listed user
	 * is the signed-in one, otherwise errmsg_101012.
	 */
	private View.OnClickListener gotoDetailListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A view with no tag ignores the tap.
			if(v.getTag()!=null){
				if (user.getStatus() == 0) {
					if (user.getUserid() == SysInfo.getUserid()) {
						UIHelper.showToast(mContext, R.string.errmsg_userid_forbiden); 
					}else{
						UIHelper.showToast(mContext, R.string.errmsg_101012); 
					}
				}else{
					GroupInfo groupInfo = (GroupInfo)v.getTag();
					
					final Intent intent = new Intent(mContext, GroupDetailActivity_3_0.class);			
					intent.putExtra("groupinfo", groupInfo);
					((Activity)mContext).startActivityForResult(intent,0);
				}
			}

		}
	};

	/**
	 * Opens GroupChatActivity with the group's id and name and request code
	 * Constants.REQUEST_GROUP_DETAIL. A status of 0 shows only the forbidden toast.
	 */
	private View.OnClickListener gotoChatListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getTag()!=null){
				if (user.getStatus() == 0) {
					UIHelper.showToast(mContext, R.string.errmsg_userid_forbiden); 
				}else{
					GroupInfo groupInfo = (GroupInfo)v.getTag();

					final Intent GroupChatView = new Intent(mContext, GroupChatActivity.class);
					GroupChatView.putExtra("groupid", groupInfo.getGroupid());
					GroupChatView.putExtra("groupname", groupInfo.getGroupname());
					((Activity)mContext).startActivityForResult(GroupChatView,Constants.REQUEST_GROUP_DETAIL);
				}
			}

		}
	};
	
}
