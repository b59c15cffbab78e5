/*
 * Shows a list of dynamic posts, each row a thumbnail and the number of small images the post
 * holds. The adapter keeps its own list. updateData replaces the contents and addData appends
 * more, and both notify the view so it redraws. Rows are built once and their child views are
 * cached in a ViewHolder kept in the row's tag.
 */
package cn.tornenia.view.myview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.qiuou.R;

import java.util.ArrayList;
import java.util.List;

public class MsDynamicAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The adapter's list is separate from the lists passed in: elements are copied in, so later
	 * changes to a caller's list do not show here.
	 */
	private List<DynamicInfo> data = new ArrayList<DynamicInfo>();

	public MsDynamicAdapter(Context context) {
		this.context = context;
	}

	public void updateData(List<DynamicInfo> d) {
		// Clearing before adding makes this a full replace, while addData keeps the existing
		// items, for example when loading the next page.
		data.clear();
		data.addAll(d);
		notifyDataSetChanged();
	}

	public void addData(List<DynamicInfo> d) {
		data.addAll(d);			
		notifyDataSetChanged();
	}	

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_ms_dynamic_item, null);			
			viewHolder.buildView(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}		 
		viewHolder.setContentView(data.get(position));
		return convertView;
	}

	private class ViewHolder{
		ImageView iv_dynamic;	
		TextView tv_count;

		private void buildView(View convertView){
			iv_dynamic = (ImageView) convertView.findViewById(R.id.iv_dynamic);
			tv_count = (TextView)convertView.findViewById(R.id.tv_count);
		}

		/**
		 * The count shows the URL array's length, and the thumbnail is the first URL. For example,
		 * three small URLs show "3" and load the first one. A null array shows "0" and clears the
		 * image, so a recycled row does not keep an old picture.
		 */
		private void setContentView(DynamicInfo dynamicInfo){
			String[] smallUrlList = dynamicInfo.getSmallUrlList();
			if (smallUrlList != null) {
				tv_count.setText(String.valueOf(smallUrlList.length));
				ImageLoaderUtil.loadImage(iv_dynamic, null, 
						new String[]{ smallUrlList[0] });
			} else {
				tv_count.setText("0");
				iv_dynamic.setImageDrawable(null);
			}

		}		
	}
}
