/*
 * Shows one album's image entries as square thumbnails in a three-column grid. The cell size is
 * worked out once in the constructor from the display width. Each getView applies those shared
 * layout params and loads the first part of the entry.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.qiuou.R;

import java.util.ArrayList;

public class GroupCameraGridAdapter extends BaseAdapter {
	private ArrayList<String> imglist;
	private LayoutInflater mInflater;
	private ViewHolder holder;
	private LinearLayout.LayoutParams imgParams;

	public GroupCameraGridAdapter(Context context, ArrayList<String> list) {
		imglist = list;
		mInflater = LayoutInflater.from(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// If the display is 1080 pixels wide and dip2px(16) returns 48, each cell is (1080 - 48) /
		// 3 = 344 pixels square.
		int width = wm.getDefaultDisplay().getWidth();
		// 三列正方形缩略图
		int displayWidth = (width - UIHelper.dip2px(context, 16)) / 3;
		// All cells share this one params object, since they all have the same size.
		imgParams = new LinearLayout.LayoutParams(displayWidth, displayWidth);
	}

	@Override
	public int getCount() {
		return imglist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return imglist.get(arg0);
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
					R.layout.view_group_cameragrid_item, null);
			holder.iv_camera = (ImageView) convertView
					.findViewById(R.id.iv_camera);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The params are applied to recycled views as well, so every cell ends up the same size.
		holder.iv_camera.setLayoutParams(imgParams);
		holder.setData(imglist.get(position));
		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_camera;

		public void setData(String imginfo) {
			// Only the part before "|" is loaded as the thumbnail; an entry without a bar is
			// loaded whole.
			String imgs[] = imginfo.split("\\|");
			String photoUrl = FileUtility.getFileURL(imgs[0], 2);
			ImageLoaderUtil.loadImage(iv_camera, null, photoUrl);
		}
	}
}
