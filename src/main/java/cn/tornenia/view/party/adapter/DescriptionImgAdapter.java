/*
 * Feeds a list of image addresses to an AdapterView, one image per row, using the release-image
 * row layout with its close icon hidden. getCount treats a null list as empty, while getItem and
 * getView index the list directly.
 */
package cn.tornenia.view.party.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.util.LogUtil;
import cn.tornenia.qiuou.R;

import com.example.commonlibrary.ImageLoaderUtility;

import java.util.List;

public class DescriptionImgAdapter extends BaseAdapter{

	private List<String> descriptionlist;
	private Context context;
	private LayoutInflater mInflater;
	
	public DescriptionImgAdapter(Context mContext, List<String> list){
		this.context = mContext;
		this.descriptionlist = list;
		mInflater = LayoutInflater.from(context);
	
	}
	@Override
	public int getCount() {
		return descriptionlist == null? 0 : descriptionlist.size();
	}

	@Override
	public Object getItem(int position) {
		return descriptionlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.view_partyrelease_img,
					null);
		}
		LogUtil.info("DescriptionImgAdapter", descriptionlist.get(position));
		// The close icon is hidden on every bind, so a recycled row never shows it.
		convertView.findViewById(R.id.iv_release_close).setVisibility(View.GONE);
		ImageView photoImage = (ImageView)convertView.findViewById(R.id.iv_release_img);
		// Each bind loads the image for the current position, which replaces whatever a recycled
		// row showed before.
		ImageLoaderUtility.loadImage(photoImage, descriptionlist.get(position));
		
		return convertView;
	}

}
