/*
 * Shows a list of visitor UserInfo records. Each row has a head image, name, VIP mark, sign text,
 * tag chips and a distance-and-time line. The adapter owns its own list: updateData replaces the
 * contents and addAllData appends, and both notify the view. getView inflates a row only when no
 * recycled view is given and caches its child views in a ViewHolder stored as the tag. It then
 * rebinds every field from the record at that position, so values left by an earlier record are
 * overwritten or reset. Tapping a head image opens that user's space screen with the user id.
 */
package cn.tornenia.view.myview.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.CircleImageView;
import cn.tornenia.view.component.FlowLayout_3_0;
import cn.tornenia.view.myview.OtherSpaceActivity;

import java.util.ArrayList;
import java.util.List;

public class VisitorListAdapter_3_0 extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty and changes only through the update methods, so getCount is 0 until data is
	 * supplied.
	 */
	private List<UserInfo> data;
	private ViewHolder holder;

	public VisitorListAdapter_3_0(Context context) {
		super();
		this.context = context;
		data = new ArrayList<UserInfo>();
	}

	public void updateData(List<UserInfo> updateData) {
		// A null list is ignored and the current rows stay.
		if (null != updateData) {
			this.clearData();
			this.addAllData(updateData);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Clears without notifying, so a caller using this alone must call notifyDataSetChanged
	 * itself.
	 */
	public void clearData() {
		this.data.clear();
	}

	public void addAllData(List<UserInfo> updateData) {
		if (null != updateData) {
			this.data.addAll(updateData);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_buddy_friends_listitem_gray, null);
			holder = new ViewHolder();
			holder.buildView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setContentView(data.get(position));
		return convertView;
	}

	private class ViewHolder {
		private TextView buddy_friend_sepline_text;
		private CircleImageView civ_userhead;
		private TextView tv_user_name;
		private FlowLayout_3_0 fl_usertag;
		private TextView tv_user_sign;
		private ImageView iv_user_v;
		private TextView tv_user_timeanddistance;

		private void buildView(View convertView) {
			buddy_friend_sepline_text = (TextView) convertView.findViewById(R.id.buddy_friend_sepline_text);
			// The separator text is hidden once, when the row is inflated, and nothing in this
			// adapter shows it again.
			buddy_friend_sepline_text.setVisibility(View.GONE);
			civ_userhead = (CircleImageView) convertView.findViewById(R.id.buddy_friend_head_img);
			tv_user_name = (TextView) convertView.findViewById(R.id.buddy_friend_name_tv);
			fl_usertag = (FlowLayout_3_0) convertView.findViewById(R.id.fl_usertag);
			tv_user_sign = (TextView) convertView.findViewById(R.id.buddy_friend_content_tv);
			iv_user_v = (ImageView) convertView.findViewById(R.id.iv_user_v);
			tv_user_timeanddistance = (TextView) convertView.findViewById(R.id.tv_user_timeanddistance);
		}

		private void setContentView(UserInfo buddyInfo) {
			// The head image is cleared first and set only when shead is non-blank and the status
			// is 0 or 1; any other case leaves the image view empty.
			civ_userhead.setImageDrawable(null);
			if (!StringUtility.isBlank(buddyInfo.getShead())) {
				if (buddyInfo.getStatus() == 0) {// 用户状态，0：封禁 1：正常
					civ_userhead.setBackgroundResource(0);
					civ_userhead.setImageResource(R.drawable.space_user_forbbien);
				} else if (buddyInfo.getStatus() == 1) {
					String headImgUrl = FileUtility.getFileURL(buddyInfo.getShead(), 2);
					ImageLoaderUtil.loadImageWithRound(civ_userhead,buddyInfo.getSex(),new String[] { headImgUrl });
				}
			}
			// The user id rides on the view's tag so the holder's click listener can read it back;
			// the listener casts the tag to Long.
			civ_userhead.setTag(buddyInfo.getUserid());
			civ_userhead.setOnClickListener(onClickListener);
			String username = UserHelper.unicode2UTF(buddyInfo.getUsername());
			SpannableString nameSpanable=new SpannableString(username);
			// Both branches set the VIP mark's visibility, because a recycled row may still carry
			// the previous user's state; the red span covers the whole decoded name.
			if (buddyInfo.getVip() != 0) {//是会员 改成红色字体
				iv_user_v.setVisibility(View.VISIBLE);
				nameSpanable.setSpan(new ForegroundColorSpan(Color.RED), 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				iv_user_v.setVisibility(View.GONE);
			}
			tv_user_name.setText(nameSpanable);

			// The line reads as distance, then " | ", then the time text from the record's
			// createtime. The distance is measured from the last stored device location to the
			// record's lng and lat.
			StringBuffer dis_time = new StringBuffer();
			String dis = LocationUtility.getDefineDistance(
					SysInfo.getLastLocation().getLongitude(),
					SysInfo.getLastLocation().getLatitude(), buddyInfo.getLng(),
					buddyInfo.getLat());
			dis_time.append(dis);
			dis_time.append(" | ");
			String timeStr = DateUtility.getDefineTimeInUserBy(buddyInfo
					.getCreatetime());
			dis_time.append(timeStr);
			tv_user_timeanddistance.setText(dis_time);

			// A null sign and an empty sign both fall back to the default string resource;
			// otherwise the decoded sign gets the "个人简介: " prefix.
			if (null == buddyInfo.getSign() || buddyInfo.getSign().equals("")) {
				tv_user_sign.setText(R.string.lb_sign_default);
			} else {
				tv_user_sign.setText("个人简介: " + UserHelper.unicode2UTF(buddyInfo.getSign()));
			}
			List<UserTags> tags = buddyInfo.getTaglist();
			// Visibility is reset to VISIBLE on each bind, since a previous record with no tags
			// may have left this layout INVISIBLE.
			fl_usertag.setVisibility(View.VISIBLE);
			fl_usertag.removeAllViews();
			// Tag views from an earlier bind are removed before the current ones are added, and
			// getTaglist must not return null. With no tags the layout is INVISIBLE rather than GONE, so it keeps
			// its space.
			if (fl_usertag.getChildCount() <= 0) {
				if (tags.size() > 0) {
					// 没有子view时 进行添加子view
					fl_usertag.setChildMargin(0, UIHelper.dip2px(context, 3), 0, 0);
					for (int i = 0; i < tags.size(); i++) {
						fl_usertag.addView(UIHelper.getTagView(context, tags.get(i)));
					}
				} else {
					fl_usertag.setVisibility(View.INVISIBLE);
				}
			}
		}

		/**
		 * There is one listener per holder. It acts only on clicks from the head image view and
		 * starts OtherSpaceActivity with the id under the "tuserid" extra.
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.buddy_friend_head_img) {
					long tuserid = (Long) v.getTag();
					Intent intent = new Intent(context, OtherSpaceActivity.class);
					intent.putExtra("tuserid", tuserid);
					context.startActivity(intent);
				}
			}
		};
	}

}
