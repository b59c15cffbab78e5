package cn.tornenia.view.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import com.example.commonlibrary.ImageLoaderUtility;

/**
 * 图片格子：每行用给定的布局，显示其中的图片（本地路径或assets://地址）
 */
public class GalleryAdapter extends BaseAdapter {

	private final Context mContext;
	private final int layoutId;
	private List<String> mPhotosList;

	public GalleryAdapter(Context context, int layoutId, List<String> photosList) {
		mContext = context;
		this.layoutId = layoutId;
		mPhotosList = photosList;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show up on the next
	 * redraw.
	 */
	public void updateData(List<String> photosList) {
		mPhotosList = photosList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPhotosList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotosList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
		}
		ImageView photoImage = findImageView(convertView);
		// Only rows whose root is a ViewGroup get an added image view. A recycled row already
		// holds the one added earlier, so findImageView() returns it and no second view is added.
		// A root that is neither an ImageView nor a ViewGroup loads no image.
		if (photoImage == null && convertView instanceof ViewGroup) {
			// 布局里没有图片控件时补一个
			photoImage = new ImageView(mContext);
			photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			((ViewGroup) convertView).addView(photoImage, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		String path = mPhotosList.get(position);
		if (photoImage != null) {
			ImageLoaderUtility.loadImage(photoImage, path.startsWith("assets://") ? path : "file://" + path);
		}
		return convertView;
	}

	/**
	 * Depth-first search that returns the first ImageView in child order, including the view
	 * itself. Returns null when the tree holds none.
	 */
	private static ImageView findImageView(View view) {
		if (view instanceof ImageView) {
			return (ImageView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageView found = findImageView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
