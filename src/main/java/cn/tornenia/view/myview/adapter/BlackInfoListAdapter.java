/*
 * Binds BlackInfo entries, which ArrayAdapter stores and returns through getItem, to the shared
 * buddy-list row layout, setting views through a new AQuery on each row. Each call first resets
 * the visibility of the separator, body, label and extra text views, and then fills in the head
 * image, name, signature and tags. The textViewResourceId is only passed to ArrayAdapter, because
 * getView inflates its own layout. The finished row's tag holds the bound BlackInfo.
 */
package cn.tornenia.view.myview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.BlackInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.FlowLayout_3_0;

import com.androidquery.AQuery;

import java.util.List;

public class BlackInfoListAdapter extends ArrayAdapter<BlackInfo> {

	private Context mContext;

	public BlackInfoListAdapter(Context context, int textViewResourceId,
			List<BlackInfo> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching it, so the ListView supplies the row's
			// layout parameters.
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.activity_buddy_friends_listitem_gray, parent,
					false);
		}
		AQuery aq = new AQuery(convertView);
		aq.id(R.id.buddy_friend_sepline_text).gone();
		aq.id(R.id.buddy_friend_body_rl).visible();
		aq.id(R.id.buddy_friend_label_rl).visible();
		aq.id(R.id.buddy_friend_content_tv).gone();
		aq.id(R.id.buddy_friend_lovecar_tv).gone();
		aq.id(R.id.buddy_friend_partygirl_tv).gone();

		BlackInfo blackInfo = getItem(position);
		
		//更换用户头像
    	if (StringUtility.isBlank(blackInfo.getShead())) {
	    	// With no head image, sex 0 shows the female placeholder and any other value shows the
	    	// male one.
	    	aq.id(R.id.buddy_friend_head_img).image(blackInfo.getSex() == 0 ? R.drawable.head_female : R.drawable.head_male);
    	} else {
    		ImageView headView = aq.id(R.id.buddy_friend_head_img).getImageView();
    		String imgUrl = FileUtility.getFileURL(blackInfo.getShead(), 2);
    		ImageLoaderUtil.loadImageWithRound(headView, blackInfo.getSex(), imgUrl);
    	}

		//设置昵称
		aq.id(R.id.buddy_friend_name_tv).text(
				UserHelper.unicode2UTF(blackInfo.getUsername()));
		
		// Only when userInfo is present is the signature line shown again and the tag layout
		// rebuilt. Otherwise the signature stays hidden by the reset above.
		if (blackInfo.getUserInfo() != null) {
			aq.id(R.id.buddy_friend_content_tv).visible();
			if (blackInfo.getUserInfo().getSign() != null
					&& !blackInfo.getUserInfo().getSign().equals("")) {
				aq.id(R.id.buddy_friend_content_tv).text(
						UserHelper.unicode2UTF(blackInfo.getUserInfo().getSign()));
			} else {
				// A null or empty signature shows the default signature string.
				aq.id(R.id.buddy_friend_content_tv).text(R.string.lb_sign_default);
			}

			FlowLayout_3_0 fl_usertag = (FlowLayout_3_0) aq.id(R.id.fl_usertag).getView();
			List<UserTags> tags = blackInfo.getUserInfo().getTaglist();

			// Tags from an earlier bind are removed before the current ones are added. An empty tag
			// list hides it.
			fl_usertag.removeAllViews();
			if (fl_usertag.getChildCount() <= 0) {
				if (tags.size() > 0) {
					fl_usertag.setVisibility(View.VISIBLE);
					// Each tag gets a top margin of 3dp, converted to pixels.
					fl_usertag.setChildMargin(0, UIHelper.dip2px(mContext, 3), 0, 0);
					for (int i = 0; i < tags.size(); i++) {
						fl_usertag.addView(UIHelper.getTagView(mContext, tags.get(i)));
					}
				} else {
					fl_usertag.setVisibility(View.GONE);
				}
			}

		}

		// Keeps the bound entry on the row so code holding the view can read it back.
		convertView.setTag(blackInfo);

		return convertView;
	}

}
