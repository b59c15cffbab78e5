package cn.tornenia.view.contact.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.BuddyInventReqAdapter;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.FlowLayout_3_0;

import com.androidquery.AQuery;

import java.util.List;

/**
 * The user id picks the row kind: 0 is the new-friends entry, -1 a section line, -2 groups, -3
 * attention, -4 fans and -5 a count line. 10000 and 10001 are fixed accounts, and any other id is
 * a regular friend.
 */
public class UserListAdapter extends BaseAdapter {
	private final String Tag = "UserListAdapter";
	private final int NEWFRIENDS = 0;
	private final int SEPERATELINE = -1;
	private final int MY_GROUP = -2;
	private final int MY_ATTENTION = -3;
	private final int MY_FANS = -4;
	private final int FRIENDS_COUNT = -5;

	private List<FriendInfo> objects;
	private View.OnClickListener headClickListener;
	private BuddyInventReqAdapter biAdapter;
	private Context mContext;
	private final int TorneNiaUid = 10000;
	private final int PartyGrilUid = 10001;
	
	public UserListAdapter(Context context, List<FriendInfo> objects) {
		this.objects = objects;
		this.mContext = context;
	}
	/**
	 * Position 0 is never removed, and out-of-range positions are ignored without notifying.
	 */
	public void removeItem(int position){
		if(objects != null && position > 0 && position < objects.size()){
			objects.remove(position);
			notifyDataSetChanged();
		}
	}
	
	public void setNewFriendAdapter(BuddyInventReqAdapter adapter) {
		this.biAdapter = adapter;
	}

	public void setHeadClickListener(View.OnClickListener headClickListener) {
		this.headClickListener = headClickListener;
	}

	/**
	 * This does not call notifyDataSetChanged; the caller must do so after swapping lists.
	 */
	public void setObjects(List<FriendInfo> objects) {
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getBuddyView(parent, convertView, position);
	}

	private View getBuddyView(ViewGroup parent, View convertView, int position) {
		FriendInfo friendInfo = (FriendInfo) getItem(position);
		LogUtil.debug(Tag, "buddyInfo.getUserid()>>>"+ friendInfo.getUserid());
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_buddy_friends_listitem, parent, false);
		}

		AQuery aq = new AQuery(convertView);
		setSegAndOther(convertView, aq, friendInfo);

		setConverView(convertView, aq, friendInfo, position);
		
		convertView.setTag(friendInfo);
		return convertView;
	}

	private void setSegAndOther(View convertView, AQuery aq,
			FriendInfo friendInfo) {
		// A section line's text is replaced only when the username is non-blank and is not "-1".
		// Otherwise the layout's existing text stays.
		if (friendInfo.getUserid() == SEPERATELINE) {
			aq.id(R.id.buddy_friend_sepline_text).visible();
			aq.id(R.id.buddy_friend_body_rl).gone();
			aq.id(R.id.buddy_friend_count_text).gone();
			TextView tview = (TextView) convertView
					.findViewById(R.id.buddy_friend_sepline_text);

			if (StringUtility.isNotBlank(friendInfo.getUsername())
					&& !String.valueOf(SEPERATELINE).equals(
							friendInfo.getUsername())) {
				tview.setText(friendInfo.getUsername());
			}
		} else if (friendInfo.getUserid() == FRIENDS_COUNT) {
			aq.id(R.id.buddy_friend_sepline_text).gone();
			aq.id(R.id.buddy_friend_body_rl).gone();
			aq.id(R.id.buddy_friend_count_text).visible();
			aq.id(R.id.buddy_friend_count_text).text(friendInfo
					.getUsername());
		} else {
			aq.id(R.id.buddy_friend_sepline_text).gone();
			aq.id(R.id.buddy_friend_body_rl).visible();
			aq.id(R.id.buddy_friend_count_text).gone();

		}
	}

	// head or others
	private void setConverView(View convertView, AQuery aq,
			FriendInfo friendInfo,int position) {
		aq.id(R.id.buddy_friend_head_count).gone();
		aq.id(R.id.buddy_friend_label_rl).gone();
		aq.id(R.id.buddy_friend_content_tv).gone();
		
		aq.id(R.id.buddy_friend_content_segline).visible();
		aq.id(R.id.buddy_friend_content_segline_left).visible();

		// The background is cleared on every bind because row views are reused across row kinds.
		aq.id(R.id.buddy_friend_head_img).getImageView().setBackgroundResource(0);

		// This branch needs setNewFriendAdapter to have been called. The unread count is read from
		// the database on each bind, with open and close around the read.
		if (friendInfo.getUserid() == NEWFRIENDS) {
			biAdapter.open();
			int unread = biAdapter.getTotalUnreads();
			biAdapter.close();
			Drawable img = ImageUtils.generatorCountIcon1(unread, 70, 70, 1.2);
			aq.id(R.id.buddy_friend_head_img).background(0);
			aq.id(R.id.buddy_friend_head_img)
					.image(R.drawable.ic_new_friend);
			if (unread > 0) {
				aq.id(R.id.buddy_friend_head_count).visible();
				aq.id(R.id.buddy_friend_head_count).image(img);
			} else {
				aq.id(R.id.buddy_friend_head_count).gone();
			}

			aq.id(R.id.buddy_friend_name_tv).text(UserHelper
					.unicode2UTF(friendInfo.getUsername()));
		} else if (friendInfo.getUserid() == MY_FANS) {
			// The new-fans count is stored per signed-in user, under the preference key with the
			// user id appended, and defaults to 0.
			int nfans = SharedPreferencesUtility.getInt(
					Constants.PREFERENCES_NEW_FANS_COUNT + SysInfo.getUserid(),
					0);

			Drawable img = ImageUtils.generatorCountIcon1(nfans, 70, 70, 1.2);
			aq.id(R.id.buddy_friend_head_img).background(0);
			aq.id(R.id.buddy_friend_head_img)
					.image(R.drawable.buddy_item_myfans);

			if (nfans > 0) {
				aq.id(R.id.buddy_friend_head_count).visible();
				aq.id(R.id.buddy_friend_head_count).image(img);
			} else {
				aq.id(R.id.buddy_friend_head_count).gone();
			}
			aq.id(R.id.buddy_friend_name_tv).text(UserHelper
					.unicode2UTF(friendInfo.getUsername()));
			aq.id(R.id.buddy_friend_content_segline).gone();
			aq.id(R.id.buddy_friend_content_segline_left).gone();			
		} else if (friendInfo.getUserid() == MY_GROUP
				|| friendInfo.getUserid() == MY_ATTENTION) {
			ImageView headView = aq.id(R.id.buddy_friend_head_img)
					.getImageView();

			// This branch is entered only for -2 or -3, so one of the two drawables always
			// replaces -1.
			int resId = -1;
			if (friendInfo.getUserid() == MY_GROUP) {
				resId = R.drawable.buddy_item_mygroup;
			} else if (friendInfo.getUserid() == MY_ATTENTION) {
				resId = R.drawable.buddy_item_myattention;
			}
			headView.setImageResource(resId);
			int padding = UIHelper.dip2px(NightSeApplication.getAppContext(),
					5);
			headView.setPadding(padding, padding, padding, padding);
			aq.id(R.id.buddy_friend_name_tv).text(UserHelper
					.unicode2UTF(friendInfo.getUsername()));
		} else if (friendInfo.getUserid() != TorneNiaUid &&
				friendInfo.getUserid() != PartyGrilUid) {
			aq.id(R.id.buddy_friend_content_tv).visible();
			ImageView headView = aq.id(R.id.buddy_friend_head_img).getImageView();
			headView.setImageDrawable(null);
			if (!StringUtility.isBlank(friendInfo.getShead())) {

				if (friendInfo.getStatus() == 0) {
					headView.setBackgroundResource(0);
					headView.setImageResource(R.drawable.space_user_forbbien);
				} else if (friendInfo.getStatus() == 1) {
					String headImgUrl = FileUtility.getFileURL(friendInfo.getShead(), 2);
					ImageLoaderUtil.loadImageWithRound(headView, friendInfo.getSex(),
							new String[] { headImgUrl });
				}
			}

			String username = UserHelper.unicode2UTF(friendInfo.getUsername());
			SpannableString nameSpanable = new SpannableString(username);
			// A nonzero vip value paints the whole name opaque red and shows the V badge.
			if (friendInfo.getUserInfo().getVip() != 0) {
				aq.id(R.id.iv_user_v).visible();
				nameSpanable.setSpan(new ForegroundColorSpan(0xffff0000), 0,
						username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				aq.id(R.id.iv_user_v).gone();
			}
			aq.id(R.id.buddy_friend_name_tv).text(nameSpanable);

			// A null or empty signature falls back to the default signature string.
			if (friendInfo.getUserInfo().getSign() == null||friendInfo.getUserInfo().getSign().equals("")) {
				
				aq.id(R.id.buddy_friend_content_tv).text(R.string.lb_sign_default);
			} else {
				aq.id(R.id.buddy_friend_content_tv).text(UserHelper.unicode2UTF(friendInfo.getUserInfo().getSign()));
			}
			
			List<UserTags> tags = friendInfo.getUserInfo().getTaglist();
			FlowLayout_3_0 fl_usertag = (FlowLayout_3_0) (aq
					.id(R.id.fl_usertag)).getView();
			// Tags are added only to an empty flow layout. A layout that already has children is
			// left unchanged, including its visibility.
			if (fl_usertag.getChildCount() <= 0) {
				if(tags.size()>0){
					fl_usertag.setVisibility(View.VISIBLE);
					fl_usertag.setChildMargin(0, UIHelper.dip2px(mContext, 3), 0, 0);
					for (int i = 0; i < tags.size(); i++) {
						fl_usertag.addView(UIHelper.getTagView(mContext, tags.get(i)));
					}
				} else {
					fl_usertag.setVisibility(View.GONE);
				}
			}
			// hide the separator line when the next item is a section line
			if ((position + 1) < objects.size() && ((FriendInfo)getItem((position + 1))).getUserid() == SEPERATELINE) {
				aq.id(R.id.buddy_friend_content_segline).gone();
				aq.id(R.id.buddy_friend_content_segline_left).gone();
			}
			
		} else {
			// Fixed accounts skip the status check and always load the head path with sex value 2.
			ImageView headView = aq.id(R.id.buddy_friend_head_img).getImageView();
			headView.setImageDrawable(null);
			if (!StringUtility.isBlank(friendInfo.getShead())) {
				String headImgUrl = FileUtility.getFileURL(friendInfo.getShead(), 2);
				ImageLoaderUtil.loadImageWithRound(headView, 2,
						new String[] { headImgUrl });
			}
			aq.id(R.id.buddy_friend_name_tv).text(UserHelper
					.unicode2UTF(friendInfo.getUsername()));
			// As with regular friends, the separator is hidden when the next row is a section
			// line.
			if ((position + 1) < objects.size() && ((FriendInfo)getItem((position + 1))).getUserid() == SEPERATELINE) {
				aq.id(R.id.buddy_friend_content_segline).gone();
				aq.id(R.id.buddy_friend_content_segline_left).gone();
			}
		}

		aq.id(R.id.buddy_friend_head_img).clicked(headClickListener);
		aq.id(R.id.buddy_friend_head_img).tag(friendInfo);
	}

	@Override
	public int getCount() {
		return objects == null ? 0 : objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
