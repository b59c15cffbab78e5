/*
 * Binds a list of GroupInfo to the rows of a group list. Each row gets a ViewHolder stored in its
 * tag, and getView reuses it or builds a new one. setContentView then fills the name, the member
 * count, the intro and two badge icons, and fits the name's width to the badges shown. The
 * constructor also creates a UserGroupAdapter and opens it. A click listener here opens
 * GroupChatActivity for a GroupInfo held in a view's tag.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.CircleImageView;
import cn.tornenia.view.group.GroupChatActivity;

import java.util.List;

public class GroupAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<GroupInfo> grouplist;
	private UserGroupAdapter mUserGroupAdapter;
	
	public GroupAdapter(Context context, List<GroupInfo> grouplist) {
		this.context = context;
		this.grouplist = grouplist;
		mInflater = LayoutInflater.from(context);
		mUserGroupAdapter = new UserGroupAdapter(context);
		// The database helper is opened once, when the adapter is built, and is kept for the
		// adapter's lifetime.
		mUserGroupAdapter.open();
	}

	@Override
	public int getCount() {
		return grouplist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return grouplist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupInfo groupInfo = grouplist.get(position);
		ViewHolder holder;
		// On first use the row is inflated and its holder is built and stored in the tag; recycled
		// rows get their holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_group_item_3_0, null);
			holder.buildView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setContentView(groupInfo);
		return convertView;
	}

	/**
	 * Caches the row's child views, so rebinding a recycled row does not repeat the findViewById
	 * calls.
	 */
	private class ViewHolder {
		private RelativeLayout rl_group;
		private CircleImageView civ_group_logo;
		private ImageView iv_group_v, iv_group_official, iv_group_activity;
		private TextView tv_group_name;
		private TextView tv_group_member;
		private TextView tv_group_tagsmale1;
		private TextView tv_group_tagsmale2;
		private TextView tv_group_tagsfemale1;
		private TextView tv_group_tagsfemale2;
		private TextView tv_group_intro;

		private void buildView(View convertView) {
			rl_group = (RelativeLayout) convertView.findViewById(R.id.rl_group);
			civ_group_logo = (CircleImageView) convertView
					.findViewById(R.id.civ_group_logo);
			iv_group_v = (ImageView) convertView.findViewById(R.id.iv_group_v);
			tv_group_name = (TextView) convertView
					.findViewById(R.id.tv_group_name);
			iv_group_official = (ImageView) convertView
					.findViewById(R.id.iv_group_official);
			iv_group_activity = (ImageView) convertView
					.findViewById(R.id.iv_group_activity);
			tv_group_member = (TextView) convertView
					.findViewById(R.id.tv_group_member);
			tv_group_tagsmale1 = (TextView) convertView
					.findViewById(R.id.tv_group_tagsmale1);
			tv_group_tagsmale2 = (TextView) convertView
					.findViewById(R.id.tv_group_tagsmale2);
			tv_group_tagsfemale1 = (TextView) convertView
					.findViewById(R.id.tv_group_tagsfemale1);
			tv_group_tagsfemale2 = (TextView) convertView
					.findViewById(R.id.tv_group_tagsfemale2);
			tv_group_intro = (TextView) convertView
					.findViewById(R.id.tv_group_intro);
		}

		private void setContentView(GroupInfo info) {
			String logoUrl = FileUtility.getFileURL(info.getBlogo(), 3);
			// The logo image is loaded only when the GroupInfo held in the tag is not equal to
			// this one, so binding the same group again does not reload it. A new row has a null
			// tag, and under the equals contract info.equals(null) is false, so its first bind
			// always loads.
			if (!info.equals((GroupInfo) civ_group_logo.getTag())) {
				ImageLoaderUtil.loadImage(civ_group_logo, null, logoUrl);
				civ_group_logo.setTag(info);
			}
			tv_group_name.setText(info.getGroupname());
			// Shows the count as "num/maxnum", for example "12/50".
			tv_group_member.setText(new StringBuilder(info.getNum() + "")
					.append("/").append(info.getMaxnum()));
			tv_group_intro.setText(info.getIntro());
			// The activity badge is shown only when nactivity is nonzero.
			if (info.getNactivity() == 0) {
				iv_group_activity.setVisibility(View.GONE);
			} else {
				iv_group_activity.setVisibility(View.VISIBLE);
			}
			if (info.getType() == 1) {// 官方
				iv_group_official.setVisibility(View.VISIBLE);
			} else {
				iv_group_official.setVisibility(View.GONE);
			}
			// The space left for the name is the screen width minus 175dp. For example, if dip2px
			// turns 175 into 525 on a 1080-pixel screen, 555 pixels remain.
			int rightWidth = UIHelper.getScreenWidth(context)
					- UIHelper.dip2px(context, 175);
			// These checks read the visibilities set just above, so they must come after them.
			// Each visible badge takes 18dp more; if that is 54 pixels, 555 becomes 447 when both
			// badges show.
			if (iv_group_activity.getVisibility() == View.VISIBLE) {
				rightWidth -= UIHelper.dip2px(context, 18);
			}
			if (iv_group_official.getVisibility() == View.VISIBLE) {
				rightWidth -= UIHelper.dip2px(context, 18);
			}
			tv_group_name.setMaxWidth(rightWidth);
		}
	}

	private View.OnClickListener gotoChatListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A view without a tag is ignored. A tag of any type other than GroupInfo would throw
			// at the cast.
			if (view.getTag() != null) {
				GroupInfo groupInfo = (GroupInfo) view.getTag();
				Intent intent = new Intent(context, GroupChatActivity.class);
				// The chat screen receives the group's id and name as the "groupid" and
				// "groupname" extras.
				intent.putExtra("groupid", groupInfo.getGroupid());
				intent.putExtra("groupname", groupInfo.getGroupname());
				context.startActivity(intent);
			}
		}
	};
}
