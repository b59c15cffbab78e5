// Stand-in for the recorder library (com.pub.recorder.adapter.VideoImageAdapter): the frames of a recorded video, for picking a cover.
package com.pub.recorder.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.commonlibrary.ImageLoaderUtility;

import java.io.File;

public class VideoImageAdapter extends BaseAdapter {

	private final Context context;
	private final File[] images;

	public VideoImageAdapter(Context context, File[] images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.length;
	}

	@Override
	public File getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT));
		}
		ImageLoaderUtility.loadImage(iv, "file://" + images[position].getAbsolutePath());
		return iv;
	}
}
