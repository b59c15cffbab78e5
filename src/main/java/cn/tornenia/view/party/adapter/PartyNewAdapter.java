/*
 * Displays ActivityInfo items as rows showing the activity name and a cover image. Row views are
 * looked up once and kept in a ViewHolder tag. The list is fixed at construction, because the
 * adapter has no method that replaces it.
 */
package cn.tornenia.view.party.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.qiuou.R;

import java.util.List;

public class PartyNewAdapter extends BaseAdapter {

	
	Context context;
	LayoutInflater mInflater;
	List<ActivityInfo> newlist;
	
	public PartyNewAdapter(Context context,List<ActivityInfo> list){
		this.context=context;
		this.newlist=list;
		this.mInflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return newlist==null?0:newlist.size();
	}

	@Override
	public Object getItem(int position) {
		return newlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		 if(convertView == null) {   
			 holder=new ViewHolder();  
	         convertView = mInflater.inflate(R.layout.activity_party_new, null);  
	         // Lookups happen only on inflation; recycled rows reuse the holder stored in their
	         // tag.
	         holder.party_new_logo=(ImageView) convertView.findViewById(R.id.party_new_logo);
	         holder.party_new_name_tv=(TextView) convertView.findViewById(R.id.party_new_name_tv);
	         convertView.setTag(holder);  
	     }else{
	     	holder=(ViewHolder)convertView.getTag();
	     }  

		 holder.setData(newlist.get(position));
		 
		 return convertView;
	}

	
	private class ViewHolder{
		/** 最新派对LOGO*/
		private ImageView party_new_logo;
		
		/** 最新派对派对名称*/
		private TextView party_new_name_tv;
		
		public void setData(ActivityInfo info){
			this.party_new_name_tv.setText(info.getActivityname());
			// The cover is reloaded on every bind, with no URL check against the previous image.
			ImageLoaderUtil.loadImage(party_new_logo, null, new String[]{ FileUtility.getFileURL(info.getCover(),2)});
		}
		
	}
	
}
