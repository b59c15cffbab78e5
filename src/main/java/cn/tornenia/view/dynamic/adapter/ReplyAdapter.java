/*
 * Binds ReplyInfoEntity items into rows of a layout the caller chooses. Each row shows the avatar,
 * the name, a relative time, and either a fixed praise label or the reply text. The adapter reads
 * the caller's list directly, so changes to that list appear after the next redraw. Views are
 * looked up through AQuery each time a row is bound.
 */
package cn.tornenia.view.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.qiuou.R;

import com.androidquery.AQuery;

import java.util.List;

public class ReplyAdapter extends ArrayAdapter<ReplyInfoEntity> {

	private Context context;
	private int resourceId;
	private List<ReplyInfoEntity> mReplyList;

	public ReplyAdapter(Context context, int resourceId, List<ReplyInfoEntity> data) {
		super(context, resourceId, data);
		this.context = context;
		this.resourceId = resourceId;
		this.mReplyList = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
		return mReplyList == null ? 0 : mReplyList.size();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// A recycled row is reused as it is; the fields below are overwritten so its earlier
		// content is replaced.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(resourceId, null);
		} else {
			view = convertView;
		}

		final ReplyInfoEntity replyInfo = mReplyList.get(position);
		AQuery aq = new AQuery(view);

		// The separator is hidden and the body, time and content views are shown on every bind,
		// whatever state the recycled row was in.
		aq.id(R.id.buddy_friend_sepline_text).gone();
		aq.id(R.id.buddy_friend_body_rl).visible();

		aq.id(R.id.buddy_friend_distanceandtime_tv).visible();
		aq.id(R.id.buddy_friend_content_tv).visible();

		// With no avatar path the image is cleared. Otherwise the path is turned into a URL and
		// loaded with rounding, with the sex value passed to the loader.
		if (!StringUtility.isBlank(replyInfo.getShead())) {
			String imageUrl = FileUtility.getFileURL(replyInfo.getShead(), 2);
			ImageLoaderUtil.loadImageWithRound(aq.id(R.id.buddy_friend_head_img).getImageView(), replyInfo.getSex(), imageUrl);
		} else {
			aq.id(R.id.buddy_friend_head_img).getImageView().setImageDrawable(null);
		}

		String defineTime = DateUtility.getDefineTime(replyInfo.getTime());
		aq.id(R.id.buddy_friend_distanceandtime_tv).text(defineTime);

		aq.id(R.id.buddy_friend_name_tv).text(UserHelper.unicode2UTF(replyInfo.getUsername()));

		// Type 0 shows the praise label and type 1 shows the reply's content.
		if (replyInfo.getType() == 0) {
			aq.id(R.id.buddy_friend_content_tv).text(context.getString(R.string.lb_dynamic_praise));

		} else if (replyInfo.getType() == 1) {
			aq.id(R.id.buddy_friend_content_tv).text(UserHelper.unicode2UTF(replyInfo.getContent().toString()));
		}

		// The bound entity is stored as the row's tag, replacing the one from its previous use.
		view.setTag(replyInfo);
		return view;
	}

}
