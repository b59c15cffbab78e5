/*
 * Lists GroupInfo rows with a group name, a "俱乐部ID：" label carrying the group id, and a logo. From
 * the same list it also builds a parenthesised, quoted, comma-separated id string. That string is
 * cached in groupids until updateData clears it. Row views keep a ViewHolder in their tag, so the
 * lookups run only when a row is inflated.
 */
package cn.tornenia.view.party.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.qiuou.R;

import java.util.List;

public class PartyGroupAdapter extends BaseAdapter {

	
	private LayoutInflater mInflater;
	private List<GroupInfo> partylist;
	
	private String groupids;
	
	public PartyGroupAdapter(Context context,List<GroupInfo> list){
		this.partylist=list;
		mInflater = LayoutInflater.from(context);
	}
	
	public void updateData(List<GroupInfo> activityList){
		this.partylist=activityList;
		// Clearing the cache forces getGroupIds to rebuild from the new list; without it the
		// previous list's ids would keep being returned.
		this.groupids=null;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 获取群编号串
	 * @return
	 */
	public String getGroupIds(){
		// Once a string is cached it is returned as is, until updateData replaces the list.
		if(!StringUtil.isNullOrEmpty(groupids)){
			return groupids;
		}
		
		if(partylist!=null&&!partylist.isEmpty()){
			// For example, groups with ids 12 and 34 produce "('12','34')".
			StringBuffer sb=new StringBuffer();
			sb.append("(");
			for(GroupInfo groupInfo:partylist){
				sb.append("'");
				sb.append(groupInfo.getGroupid());
				sb.append("'");
				sb.append(",");
			}
			// Removes the comma after the last id; the list is known to be non-empty here, so
			// there is always one to remove.
			sb.deleteCharAt(sb.length()-1);
			sb.append(")");
			this.groupids=sb.toString();
			return groupids;
		}else{
			// An empty result is not cached, so each call checks the list again.
			return "";
		}
	}

	@Override
	public int getCount() {
		
		// A null list yields zero rows rather than an exception.
		return partylist==null?0:partylist.size();
	}

	@Override
	public GroupInfo getItem(int position) {
		return partylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder=null;
		if (convertView == null) {  
			holder=new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_party_group_item, null);
			findView(convertView,holder);
			convertView.setTag(holder);  
	     }else{
	    	 holder=(ViewHolder)convertView.getTag();
	     }  
		
		holder.setDataHot(partylist.get(position),position);
		
		return convertView;
	}


	private class ViewHolder{
		
		/** 群图像*/
		private ImageView party_detail_group_logo;
		/** 群名称*/
		private TextView party_detail_group_name;
		/** 群id*/
		private TextView party_detail_group_intro;
		
		public void setDataHot(GroupInfo hotinfo,int position){
			party_detail_group_name.setText(hotinfo.getGroupname());
			party_detail_group_intro.setText("俱乐部ID："+hotinfo.getGroupid());

			String logoUrl="";
	        String cover=hotinfo.getSlogo();
	        logoUrl=FileUtility.getFileURL(cover, 3);
	        // A null or empty cover forces an empty URL, whatever getFileURL returned for it.
	        if(StringUtil.isNullOrEmpty(cover)){
	        	logoUrl="";
	        }
	        
	        // The tag holds the last URL loaded into this view, so rebinding a row with the same
	        // URL skips the reload. On a new view the tag is null, equals returns false, and the
	        // image loads.
	        if(!logoUrl.equals((String)party_detail_group_logo.getTag())){
	        	ImageLoaderUtil.loadImageUseBigDefaultImage(party_detail_group_logo, null, logoUrl);
	        	party_detail_group_logo.setTag(logoUrl);
	        }
	        
		}
	}
	
	/**
	 * Must run before setDataHot, which reads the fields filled here.
	 */
	private void findView(View convertView,ViewHolder holder){
		holder.party_detail_group_logo=(ImageView) convertView.findViewById(R.id.party_detail_group_logo);
		holder.party_detail_group_name=(TextView) convertView.findViewById(R.id.party_detail_group_name);
		holder.party_detail_group_intro=(TextView) convertView.findViewById(R.id.party_detail_group_intro);
	}
	
}
