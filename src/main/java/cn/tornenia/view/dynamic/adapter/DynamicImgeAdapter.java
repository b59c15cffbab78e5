/*
 * Supplies a post's image URLs to its grid, one square cell per URL, with the cell edge set to the
 * display width divided by the same column count that DynamicAdapter2.imageView picks for that
 * number of images.
 */
package cn.tornenia.view.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.qiuou.R;

/**
 * 动态图片cell的Adapter
 *
 */
public class DynamicImgeAdapter extends BaseAdapter{
	private Context content = null;
	private String[] smallURLArray = null;
	private int size = 0;
	private int length = 0;
	
	public DynamicImgeAdapter(Context context, String[] array){
		content = context;
		smallURLArray = array;
		// The cell edge follows the image count: 1 image gives the full width, 2 or 4 give half,
		// and 3, 5 or 6 give a third. For example, a width of 1080 with 5 images gives 360 px
		// cells. Other counts leave size at 0.
		length = smallURLArray.length;
		if (length == 1){
			size = UIHelper.getDisplayWidth();
		}else if (length == 2 || length == 4){
			size = UIHelper.getDisplayWidth() / 2;
		}else if(length == 3 || length == 5 ||length == 6){
			size = UIHelper.getDisplayWidth() / 3;
		}		
	}
	
	public Object getItem(int position) {
		return smallURLArray[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return smallURLArray.length;
	}

	public View getView(int position, View view, ViewGroup parent) {
		if(view == null)
			view = LayoutInflater.from(content).inflate(R.layout.view_dynamic_cell, null);

		ImageView dynamicImage = (ImageView)view.findViewById(R.id.dynamic_image);
		// New square layout params are set on every bind, so a recycled cell also takes this
		// adapter's size; CENTER_CROP fills the square.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
		dynamicImage.setLayoutParams(lp);
		dynamicImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A null or empty URL skips the image load for that cell.
		if(!StringUtil.isNullOrEmpty(smallURLArray[position])){
			ImageLoaderUtil.loadImage(dynamicImage, null, new String[]{smallURLArray[position]});
		}
		return view;
	}
}
