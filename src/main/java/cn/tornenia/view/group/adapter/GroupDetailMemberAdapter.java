/*
 * Shows member avatars in a grid. Each entry is a file name that FileUtility.getFileURL turns into
 * a URL, and ImageLoaderUtil loads it as a rounded image. setImageSize can fix a square size that
 * replaces the layout's own size.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.qiuou.R;

import java.util.List;

public class GroupDetailMemberAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<String> memberlist;
	private ViewHolder holder;
	/**
	 * -1 means no override, so the size from the layout is kept.
	 */
	private int imageSize = -1;

	public GroupDetailMemberAdapter(Context context, List<String> list) {
		this.context = context;
		this.memberlist = list;
		mInflater = LayoutInflater.from(context);
	}

	public void setImageSize(int size) {
		imageSize = size;
	}

	@Override
	public int getCount() {
		return memberlist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return memberlist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.activity_group_detail_memberitem, null);
			holder.group_detail_member_img = (ImageView) convertView
					.findViewById(R.id.group_detail_member_img);
			// The size is applied only when a row is first inflated. setImageSize must therefore
			// be called before the grid creates its views, as HomeFragment does, because recycled
			// views keep the size they already have.
			if (imageSize != -1) {// 单独设置图片宽高
				holder.group_detail_member_img.getLayoutParams().height = imageSize;
				holder.group_detail_member_img.getLayoutParams().width = imageSize;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind loads the image again, since no tag check skips unchanged entries.
		String photoUrl = FileUtility.getFileURL(memberlist.get(position), 2);
		ImageLoaderUtil.loadImageWithRound(holder.group_detail_member_img, -1,
				photoUrl);
		return convertView;
	}

	private class ViewHolder {
		private ImageView group_detail_member_img;
	}
}
