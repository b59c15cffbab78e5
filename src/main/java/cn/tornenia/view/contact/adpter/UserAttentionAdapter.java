/*
 * Binds a list of AttentionInfo entries into rows of a shared list layout for a ListView. Each row
 * shows the avatar, name, sex and age, and up to three medal labels. When the list being shown
 * belongs to the signed-in user, a row also gets a marker that depends on two timestamps.
 * updateData replaces or appends the backing list and then triggers a redraw through
 * notifyDataSetChanged. getView attaches whichever head listener is current at bind time, so
 * setHeadClickListener must run before rows are built for the avatars to respond.
 */
package cn.tornenia.view.contact.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.qiuou.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class UserAttentionAdapter extends BaseAdapter {
	/**
	 * Backing list, which may be null, in which case getCount reports 0. Appends extend this same
	 * list object in place, so a list handed to the constructor or to a refresh grows as well.
	 */
	private List<AttentionInfo> objects;
	private View.OnClickListener headClickListener;
	private Context mContext;
	private final int TorneNiaUid = 10000;
	private final int PartyGrilUid = 10001;
	/**
	 * Id of the user whose list is shown, compared with SysInfo.getUserid() in getAttentionView.
	 */
	private long tuserid;

	public UserAttentionAdapter(Context context,
			List<AttentionInfo> objects, long tuserid) {
		this.objects = objects;
		this.mContext = context;
		this.tuserid = tuserid;
	}

	/**
	 * With isRefresh the list is replaced outright, even by null or an empty list. Otherwise a
	 * null or empty input returns without notifying. New items go after the existing ones, copied
	 * into a new ArrayList only when there was no list yet.
	 */
	public void updateData(boolean isRefresh,
			List<AttentionInfo> objects) {
		if (isRefresh) {
			this.objects = objects;
		} else {
			if (objects == null || objects.isEmpty())
				return;
			if (this.objects == null)
				this.objects = new ArrayList<AttentionInfo>(objects);
			else
				this.objects.addAll(objects);
		}

		this.notifyDataSetChanged();
	}

	public void setHeadClickListener(View.OnClickListener headClickListener) {
		this.headClickListener = headClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getAttentionView(parent, convertView, position);
	}

	private View getAttentionView(ViewGroup parent, View convertView,
			int position) {
		AttentionInfo buddyInfo = (AttentionInfo) getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_buddy_friends_listitem_gray, parent, false);
		}

		// Every field is set or reset below because convertView may be a recycled row still
		// showing another user.
		AQuery aq = new AQuery(convertView);
		aq.id(R.id.buddy_friend_sepline_text).gone();
		aq.id(R.id.buddy_friend_body_rl).visible();
		// Rows for the two fixed ids 10000 and 10001 hide the label area, and all other rows show
		// it.
		if (buddyInfo.getUserid() == TorneNiaUid
				|| buddyInfo.getUserid() == PartyGrilUid) {
			aq.id(R.id.buddy_friend_label_rl).gone();
			
		} else {
			aq.id(R.id.buddy_friend_label_rl).visible();
		}
		aq.id(R.id.buddy_friend_content_tv).gone();
		ImageView headView = aq.id(R.id.buddy_friend_head_img).getImageView();
		// A blank shead skips both branches, and so does any status other than 0 or 1. In those
		// cases the image view keeps whatever it last held.
		if (!StringUtility.isBlank(buddyInfo.getShead())) {
			if (buddyInfo.getStatus() == 0) {
				headView.setBackgroundResource(0);
				headView.setImageResource(R.drawable.space_user_forbbien);
			} else if (buddyInfo.getStatus() == 1) {
				String headImgUrl = FileUtility.getFileURL(buddyInfo.getShead(),
						2);
				ImageLoaderUtil.loadImageWithRound(headView, buddyInfo.getSex(),
						new String[] { headImgUrl });
			}
		}
		// The user id is tagged on the avatar so that the single shared headClickListener can tell
		// which row was tapped.
		aq.id(R.id.buddy_friend_head_img).tag(buddyInfo.getUserid());
		aq.id(R.id.buddy_friend_head_img)
				.clicked(headClickListener);
		aq.id(R.id.buddy_friend_name_tv).text(UserHelper
				.unicode2UTF(buddyInfo.getUsername()));
		if (tuserid == SysInfo.getUserid()) {
			// 0 and 8 are View.VISIBLE and View.GONE. For example, latest_time 5 with old_time 3
			// shows the marker, while equal times hide it. For another user's list this view is
			// left as it was.
			if (buddyInfo.getLatest_time() > buddyInfo.getOld_time()) {
				aq.id(R.id.buddy_friend_video).visibility(0);
			} else {
				aq.id(R.id.buddy_friend_video).visibility(8);
			}
		}
		UIHelper.setSexAndAgeWithBg(mContext, aq
				.id(R.id.buddy_friend_age_tv).getTextView(), buddyInfo.getSex(), buddyInfo
				.getUserInfo().getBirthday());

		List<MedalInfo> labelList = buddyInfo.getUserInfo().getMedalList();
		// All three labels are hidden first, and the loop turns on only those whose medal name
		// matches. Unknown names are ignored, and a repeated name rewrites the same view, so the
		// last matching entry wins.
		aq.id(R.id.buddy_friend_lovecar_tv).gone();// Car
		aq.id(R.id.buddy_friend_partygirl_tv).gone();// Show
		aq.id(R.id.buddy_friend_group_tv).gone();// Group
		for (int i = 0; i < labelList.size(); i++) {
			if ("vehicle".equals(labelList.get(i).getName())) {
				aq.id(R.id.buddy_friend_lovecar_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq
						.id(R.id.buddy_friend_lovecar_tv).getTextView(),
						labelList.get(i).getDisplay(), labelList.get(i)
								.getColor());

			}
			if ("girl".equals(labelList.get(i).getName())) {
				aq.id(R.id.buddy_friend_partygirl_tv)
						.visible();
				UIHelper.setLabelWithBg(mContext, aq
						.id(R.id.buddy_friend_partygirl_tv).getTextView(),
						labelList.get(i).getDisplay(), labelList.get(i)
								.getColor());

			}
			if ("group".equals(labelList.get(i).getName())) {
				aq.id(R.id.buddy_friend_group_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq
						.id(R.id.buddy_friend_group_tv).getTextView(),
						labelList.get(i).getDisplay(), labelList.get(i)
								.getColor());

			}
		}
		convertView.setTag(buddyInfo);
		return convertView;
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
