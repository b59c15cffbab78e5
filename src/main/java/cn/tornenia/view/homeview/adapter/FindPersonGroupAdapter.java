/*
 * Supplies list rows for groups from a list the adapter owns, which updateData replaces as a
 * whole. getView reuses a cached ViewHolder per row view and rebinds it to the GroupInfo at the
 * position, filling the logo, name, member count, intro, activity and official icons and a flow of
 * tag views. The name's maximum width is computed after both icons have their visibility set,
 * because each visible icon takes room from the name.
 */
package cn.tornenia.view.homeview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.UserTags;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.CircleImageView;
import cn.tornenia.view.component.FlowLayout_3_0;

import java.util.ArrayList;
import java.util.List;

public class FindPersonGroupAdapter extends BaseAdapter {
	
	
	private Context context;
	private List<GroupInfo> data;

	public FindPersonGroupAdapter(Context context) {
		super();
		this.context = context;
		data = new ArrayList<GroupInfo>();
	}
	
	
	/**
	 * Null is ignored and the old rows stay; an empty list clears every row and notifies the list.
	 */
	public void updateData(List<GroupInfo> updateData){
		if(updateData != null){
			data.clear();
			data.addAll(updateData);
			notifyDataSetChanged();
		}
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
		// The position doubles as the id, so ids are not stable across updateData calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflate and cache the holder only for a new row view; a reused one brings its holder in
		// the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_home_find_person_group_item, null);
			holder.buildView(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setContentView(data.get(position));
		return convertView;
	}
	
	private class ViewHolder{
		private RelativeLayout rl_group;
		private CircleImageView civ_group_logo;
		private ImageView iv_group_v;
		private TextView tv_group_name;
		private ImageView iv_group_official;
		private ImageView iv_group_activity;
		private TextView tv_group_member;
		private TextView tv_group_intro;
		private FlowLayout_3_0 ll_group_tags;
		
		
		private void buildView(View convertView){
			rl_group 			= (RelativeLayout) convertView.findViewById(R.id.rl_group);
			civ_group_logo 		= (CircleImageView) convertView.findViewById(R.id.civ_group_logo);
			iv_group_v 			= (ImageView) convertView.findViewById(R.id.iv_group_v);
			tv_group_name       = (TextView) convertView.findViewById(R.id.tv_group_name);
			iv_group_official   = (ImageView) convertView.findViewById(R.id.iv_group_official);
			iv_group_activity   = (ImageView) convertView.findViewById(R.id.iv_group_activity);
			tv_group_member     = (TextView) convertView.findViewById(R.id.tv_group_member);
			tv_group_intro      = (TextView) convertView.findViewById(R.id.tv_group_intro);
			ll_group_tags       = (FlowLayout_3_0) convertView.findViewById(R.id.ll_group_tags);
		}
		
		private void setContentView(GroupInfo info){
			String logoUrl = FileUtility.getFileURL(info.getBlogo(), 3);
			// The logo view's tag remembers the group last loaded into it, and the load is skipped
			// when the bound group equals that one, so rebinding the same group doesn't reload the
			// image. A fresh row has no tag, equals(null) is false, and the load runs.
			if(!info.equals((GroupInfo)civ_group_logo.getTag())){
				ImageLoaderUtil.loadImage(civ_group_logo, null, new String[]{logoUrl});
				civ_group_logo.setTag(info);
			}
			tv_group_name.setText(info.getGroupname());
			// Shown as current over maximum, for example 12/50.
			tv_group_member.setText(info.getNum()+"/"+info.getMaxnum());
			tv_group_intro.setText(info.getIntro());
			if(info.getNactivity() == 0){
				iv_group_activity.setVisibility(View.GONE);
			}else{
				iv_group_activity.setVisibility(View.VISIBLE);
			}
			if(info.getType() == 1){
				iv_group_official.setVisibility(View.VISIBLE);
			}else{
				iv_group_official.setVisibility(View.GONE);
			}
			
			// Room left for the name after 175 dp of other row content, minus 18 dp per visible
			// icon. If dip2px scales by a density of 3 on a 1080 px wide screen: 1080 - 525 = 555
			// px, and with both icons shown 555 - 54 - 54 = 447 px.
			int maxWidth = UIHelper.getScreenWidth(context) - UIHelper.dip2px(context, 175.0F);
			if(iv_group_activity.getVisibility()==View.VISIBLE){
				maxWidth = maxWidth - UIHelper.dip2px(context, 18.0F);
			}
			if(iv_group_official.getVisibility()==View.VISIBLE){
				maxWidth = maxWidth - UIHelper.dip2px(context, 18.0F);
			}
			tv_group_name.setMaxWidth(maxWidth);
			List<UserTags> tags = info.getTaglist();
			// An empty tag list just hides the layout; its old children are cleared only when new
			// tags replace them.
			if(tags.size() == 0){
				ll_group_tags.   setVisibility(View.GONE);
			}else{
				ll_group_tags.removeAllViews();
				ll_group_tags.     setVisibility(View.VISIBLE);
				for(int i=0;i<tags.size();i++){
					ll_group_tags.addView(UIHelper.getTagView(context,tags.get(i)));
				}
			}
		}
	}
	
}
