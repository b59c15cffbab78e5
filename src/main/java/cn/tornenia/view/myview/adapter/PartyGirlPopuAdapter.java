/*
 * Renders a popularity ranking of users, each row with a round avatar, a name, a praise count, a
 * sex and age badge, up to three medal labels and a follow toggle. Avatar taps and toggle taps
 * both go to one listener supplied through setAttentionClickListener. Both views carry the row
 * position as their tag, so that listener can find the user in its list. The toggle is hidden on
 * the signed-in user's own row, and its checked state follows isAttention. Medal labels are hidden
 * first and shown again only for names found in the user's medal list.
 */
package cn.tornenia.view.myview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.entity.PopularUserInfo;
import cn.tornenia.qiuou.R;

import com.androidquery.AQuery;

import java.util.List;

public class PartyGirlPopuAdapter extends BaseAdapter {

	private int resourceId;
	private Context mContext;
	private LayoutInflater inflater;
	private List<PopularUserInfo> mListItems;
	private View.OnClickListener mattentionClickListener;

	public PartyGirlPopuAdapter(Context context, int textViewResourcedId,
			List<PopularUserInfo> list) {
		mContext = context;
		resourceId = textViewResourcedId;
		inflater = LayoutInflater.from(context);
		this.mListItems = list;
	}

	/**
	 * The listener is attached to views during getView, so rows bound before this call keep the
	 * earlier listener until they are bound again.
	 */
	public void setAttentionClickListener(View.OnClickListener listener) {

		this.mattentionClickListener = listener;

	}

	@Override
	public int getCount() {

		return mListItems.size();
	}

	@Override
	public Object getItem(int position) {

		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflated against the parent without attaching, so the row takes its layout params
			// from the list.
			convertView = inflater.inflate(R.layout.activity_popu_ranking_item,
					parent, false);
		}
		PopularUserInfo popularUserInfo = mListItems.get(position);
		AQuery aq = new AQuery(convertView);
		ImageView head_iv = aq.id(R.id.partygirl_small_head).getImageView();
		String image_url = FileUtility.getFileURL(popularUserInfo.getShead(), 2);

		ImageLoaderUtil.loadImageWithRound(head_iv,
				popularUserInfo.getSex(), new String[] { image_url });

		head_iv.setOnClickListener(mattentionClickListener);
		// The position tag lets the shared listener identify the user: tapping the avatar in row 4
		// gives it tag 4.
		head_iv.setTag(position);

		// The name is passed through UserHelper.unicode2UTF before it is displayed.
		aq.id(R.id.partygirl_name).text(UserHelper.unicode2UTF(popularUserInfo.getUsername()));

		aq.id(R.id.praise_count).text(String.valueOf(popularUserInfo.getNpraise()));

		ToggleButton btn_attention = (ToggleButton) aq.id(R.id.btn_attention)
				.getView();

		if (popularUserInfo.getUserid() == SysInfo.getUserid()) {
			btn_attention.setVisibility(View.GONE);
		} else {
			btn_attention.setVisibility(View.VISIBLE);
		}
		// The toggle is set on every bind, so a recycled toggle never keeps a previous user's
		// checked state.
		if (popularUserInfo.isAttention()) {
			btn_attention.setChecked(true);
		} else {
			btn_attention.setChecked(false);
		}

		btn_attention.setTag(position);
		btn_attention.setOnClickListener(mattentionClickListener);
		// The badge is drawn from the sex and from the birthday held in the nested UserInfo.
		UIHelper.setSexAndAgeWithBg(mContext, aq.id(R.id.buddy_friend_age_tv).getTextView(), popularUserInfo.getSex(),
				popularUserInfo.getUserInfo().getBirthday());
		List<MedalInfo> label_list = popularUserInfo.getUserInfo()
				.getMedalList();

		// All three labels are hidden first because rows are recycled; the loop below only turns
		// labels on.
		aq.id(R.id.buddy_friend_lovecar_tv).gone();
		aq.id(R.id.buddy_friend_partygirl_tv).gone();
		aq.id(R.id.buddy_friend_group_tv).gone();

		// A medal named "vehicle", "girl" or "group" shows its label with that medal's display
		// text and colour, and other names are ignored. If a name repeats, the last one's text
		// wins. For example, medals [girl, vehicle] show two labels and leave group hidden.
		for (int i = 0; i < label_list.size(); i++) {

			if ("vehicle".equals(label_list.get(i).getName())) {
				aq.id(R.id.buddy_friend_lovecar_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_lovecar_tv).getTextView(), 
						label_list.get(i).getDisplay(), label_list.get(i).getColor());
			}
			if ("girl".equals(label_list.get(i).getName())) {
				aq.id(R.id.buddy_friend_partygirl_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_partygirl_tv).getTextView(), 
						label_list.get(i).getDisplay(), label_list.get(i).getColor());
			}
			if ("group".equals(label_list.get(i).getName())) {
				aq.id(R.id.buddy_friend_group_tv).visible();
				UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_group_tv).getTextView(), 
						label_list.get(i).getDisplay(), label_list.get(i).getColor());
			}
		}

		return convertView;
	}
}
