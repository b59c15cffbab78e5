/*
 * Feeds a list widget with DynamicInfo posts, one row per entry in videoList. The update, add,
 * refresh and replace methods change that list and then call notifyDataSetChanged, which makes the
 * widget call getCount and getView again. getView fills a new or recycled row with a cover image,
 * a rounded head image, the user name, praise and comment counts, a hot badge, the content text
 * and a praise icon.
 */
package cn.tornenia.view.homeview.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.qiuou.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class HomePartyGirlAdapter extends BaseAdapter {
	private List<DynamicInfo> videoList;
	private String Tag = "HomePartyGirlAdapter";
	private Context mContext;
	private LayoutInflater inflater;

	/**
	 * The list is kept by reference and not copied, so the add and replace methods below also
	 * change the caller's list.
	 */
	public HomePartyGirlAdapter(Context mContext, List<DynamicInfo> list) {
		if (mContext != null) {
			this.mContext = mContext;
			inflater = LayoutInflater.from(mContext);
		}
		this.videoList = list;
	}

	public void updateData(List<DynamicInfo> list) {
		videoList.clear();
		videoList = list;
		notifyDataSetChanged();
	}

	public void addData(List<DynamicInfo> list) {
		videoList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Matches entries by info id and copies over only the praise id, the praise count and the
	 * comment count; every entry with that id is updated.
	 */
	public void refreshData(DynamicInfo dynamicInfo) {
		for(int i = 0;i < videoList.size();i++) {
			if(videoList.get(i).getInfoid() == dynamicInfo.getInfoid()) {
				videoList.get(i).setPraiseid(dynamicInfo.getPraiseid());
				videoList.get(i).setNpraise(dynamicInfo.getNpraise());
				videoList.get(i).setNcomment(dynamicInfo.getNcomment());
			}
		}
		notifyDataSetChanged();
	}
	// Keeps the items of the earlier pages and replaces everything from the given page on
	public void replaceData(List<DynamicInfo> videoList, Pagination page) {
		if (page.getPage() > 1) {
			List<DynamicInfo> videoTempList = new ArrayList<DynamicInfo>();
			// Counts the items on the pages before the given one. For page 3 with 20 per page, the
			// first (3 - 1) * 20 = 40 items are kept, so the current list must already hold at
			// least that many.
			int len = (page.getPage() - 1) * page.getCount();
			Log.i(Tag, "len = " + len);
			for (int i = 0; i < len; i++) {
				videoTempList.add(this.videoList.get(i));
			}
			this.videoList.clear();
			this.videoList.addAll(videoTempList);
			this.videoList.addAll(videoList);
		} else {
			this.videoList.clear();
			this.videoList.addAll(videoList);
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no row is offered for reuse; a reused row still shows its earlier
		// item until each field below is set again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_home_partygirl_item, parent, false);
		}
		DynamicInfo videoInfo = videoList.get(position);
		AQuery aq_rank = new AQuery(convertView);
		ImageView video_cut = aq_rank.id(R.id.video_cut).getImageView();
		// The image URL stored as the view's tag skips a reload when a recycled row already shows
		// this same cover; after a new load the tag is updated to match.
		if (!videoInfo.getVideoCut().equals((String) video_cut.getTag())) {
			ImageLoaderUtil.loadImage(video_cut, null, new String[] { videoInfo.getVideoCut() });
			video_cut.setTag(videoInfo.getVideoCut());
		}
		ImageView user_head_image = aq_rank.id(R.id.user_head_image).getImageView();
		if (!videoInfo.getShead().equals((String) user_head_image.getTag())) {
			ImageLoaderUtil.loadImageWithRound(user_head_image, 2,
					new String[] { FileUtility.getFileURL(videoInfo.getShead(), 2) });
			user_head_image.setTag(videoInfo.getShead());
		}
		aq_rank.id(R.id.user_name).text(UserHelper.unicode2UTF(videoInfo.getUsername()));
		aq_rank.id(R.id.praise_count).text(String.valueOf(videoInfo.getNpraise()));
		aq_rank.id(R.id.comment_count).text(String.valueOf(videoInfo.getNcomment()));
		// Both branches set the visibility, so a recycled row never keeps the hot badge of an
		// earlier item; only a hot value of 1 shows it.
		if(videoInfo.getHot() == 1) {
			aq_rank.id(R.id.partygirl_hot).visibility(View.VISIBLE);
		} else {
			aq_rank.id(R.id.partygirl_hot).visibility(View.GONE);
		}
		// The content passes through ExpressionUtil with a pattern for f:n followed by a number
		// from 1 to 63; in f:n64 the pattern itself matches only f:n6.
		aq_rank.id(R.id.tv_partygirl_content).text(ExpressionUtil.getExpressionString(mContext, 
				UserHelper.unicode2UTF(videoInfo.getContent()),"f:n(6[0-3]|[1-5][0-9]|[1-9])"));
		// A nonzero praise id selects the liked icon and zero the normal one, and both cases are
		// set so recycled rows stay correct.
		if(videoInfo.getPraiseid() != 0) {
			aq_rank.id(R.id.praise_logo).image(R.drawable.dynanic_logo_like_zan);
		} else {
			aq_rank.id(R.id.praise_logo).image(R.drawable.dynanic_logo_like_normal);
		}
		return convertView;
	}

}
