/*
 * Binds AttentionInfo entries to rows of the shared buddy-list item layout. getView inflates a row
 * only when no recycled view is given, keeps a ViewHolder in the row's tag, and rebinds every
 * field from the current entry. Because rows are reused, each branch in setContentView sets or
 * resets what an earlier entry may have left. Tapping a head image opens OtherSpaceActivity for
 * the user id stored in that image's tag.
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

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.CircleImageView;
import cn.tornenia.view.component.FlowLayout_3_0;
import cn.tornenia.view.myview.OtherSpaceActivity;

import java.util.List;

public class AttentionAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * The list is kept by reference. getCount and getItem read it on each call, so changes to it
	 * show after the adapter is notified.
	 */
	private List<AttentionInfo> attentionList;
	/**
	 * Refers to the holder of the row being bound by the latest getView call only.
	 */
	private ViewHolder holder;

	public AttentionAdapter(Context context, List<AttentionInfo> list) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.attentionList = list;
	}

	@Override
	public int getCount() {
		return attentionList.size();
	}

	@Override
	public Object getItem(int position) {
		return attentionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the row's root layout parameters from the XML are not
			// applied.
			convertView = mInflater.inflate(
					R.layout.activity_buddy_friends_listitem_gray, null);
			holder = new ViewHolder();
			holder.buildView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setContentView(attentionList.get(position));
		return convertView;
	}

	private class ViewHolder {

		private TextView buddy_friend_sepline_text;//分隔条
		private CircleImageView civ_userhead;//用户头像
		private TextView tv_user_name;//昵称
		private TextView tv_user_sign;//个性签名
		private TextView tv_user_timeanddistance;//时间和距离
		private FlowLayout_3_0 fl_usertag;//标签
		private ImageView iv_user_v;//VIP标识
		
		/**
		 * Each holder has its own listener. The user id is read from the view tag at click time,
		 * so a recycled row opens the user it currently shows.
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.buddy_friend_head_img) {
					// Unboxes the tag set in setContentView from getUserid().
					long tuserid = (Long) v.getTag();
					Intent intent = new Intent(context, OtherSpaceActivity.class);
					intent.putExtra("tuserid", tuserid);
					context.startActivity(intent);
				}
			}
		};

		private void buildView(View convertView) {
			
			buddy_friend_sepline_text = (TextView) convertView
					.findViewById(R.id.buddy_friend_sepline_text);
			// The separator is hidden once, when the row is built, and no bind shows it again.
			buddy_friend_sepline_text.setVisibility(View.GONE);
			
			civ_userhead = (CircleImageView) convertView
					.findViewById(R.id.buddy_friend_head_img);
			
			tv_user_name = (TextView) convertView
					.findViewById(R.id.buddy_friend_name_tv);
			
			fl_usertag = (FlowLayout_3_0) convertView
					.findViewById(R.id.fl_usertag);
			
			tv_user_sign = (TextView) convertView
					.findViewById(R.id.buddy_friend_content_tv);
			
			iv_user_v = (ImageView) convertView
					.findViewById(R.id.iv_user_v);

			tv_user_timeanddistance = (TextView) convertView
					.findViewById(R.id.tv_user_timeanddistance);
			
		}

		private void setContentView(final AttentionInfo buddyInfo) {

			// A nonblank shead with a status other than 0 or 1 changes neither the image nor the
			// background, so a recycled row keeps its earlier head image.
			if (!StringUtility.isBlank(buddyInfo.getShead())) {
            	// Status 0 shows the forbidden placeholder, with the background cleared. Status 1
            	// loads the head image through FileUtility with the argument 2. A blank shead
            	// clears the image.
            	if (buddyInfo.getStatus() == 0) {
        	    	civ_userhead.setBackgroundResource(0);
        	    	civ_userhead.setImageResource(R.drawable.space_user_forbbien);
				} else if (buddyInfo.getStatus() == 1) {
					String headImgUrl = FileUtility.getFileURL(buddyInfo.getShead(), 2);
					ImageLoaderUtil.loadImageWithRound(civ_userhead, buddyInfo.getSex(), headImgUrl);
				}
			} else {
				civ_userhead.setImageDrawable(null);
			}

			civ_userhead.setTag(buddyInfo.getUserid());
			civ_userhead.setOnClickListener(onClickListener);

			String username = UserHelper.unicode2UTF(buddyInfo.getUsername());
			SpannableString nameSpanable = new SpannableString(username);
			// For a VIP the whole name is colored red, from 0 to username.length(). For example, a
			// 3-character name gets a span from 0 to 3. Other users show a plain name and have the
			// VIP icon hidden.
			if (buddyInfo.getUserInfo().getVip() != 0) {
				iv_user_v.setVisibility(View.VISIBLE);
				nameSpanable.setSpan(new ForegroundColorSpan(Color.RED), 0,
						username.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				iv_user_v.setVisibility(View.GONE);
			}
			
			tv_user_name.setText(nameSpanable);
			// The time-and-distance line is hidden on every bind.
			tv_user_timeanddistance.setVisibility(View.GONE);

			// A null or empty signature shows the default signature string.
			if (buddyInfo.getUserInfo().getSign() == null
					|| buddyInfo.getUserInfo().getSign().equals("")) {
				tv_user_sign.setText(R.string.lb_sign_default);
			} else {
				tv_user_sign.setText(UserHelper.unicode2UTF(buddyInfo.getUserInfo().getSign()));
			}
			
			List<UserTags> tags = buddyInfo.getUserInfo().getTaglist();
			// The tag layout is made visible on every bind. Tags from an earlier bind are removed
			// before the current ones are added. An empty tag list hides it.
			fl_usertag.setVisibility(View.VISIBLE);
			fl_usertag.removeAllViews();
			// Right after removeAllViews the child count is 0, so this branch runs on every bind.
			if (fl_usertag.getChildCount() <= 0) {
				if (tags.size() > 0) {
					fl_usertag.setVisibility(View.VISIBLE);
					// Each tag gets a top margin of 3dp, converted to pixels for the current
					// screen density.
					fl_usertag.setChildMargin(0,
							UIHelper.dip2px(context, 3), 0, 0);
					for (int i = 0; i < tags.size(); i++) {
						fl_usertag.addView(UIHelper.getTagView(context,
								tags.get(i)));
					}
				} else {
					fl_usertag.setVisibility(View.GONE);
				}
			}
		}
	}
}
