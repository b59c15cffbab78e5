/*
 * Supplies list rows for user entries that show age, sex and constellation as well as name,
 * signature and tags. updateData copies a new list into the adapter's own list and notifies the
 * view; getView reuses a cached ViewHolder per row view and rebinds it to the UserInfo at the
 * position. A tap on the head image starts OtherSpaceActivity with the user id the holder last
 * stored in that image's tag.
 */
package cn.tornenia.view.homeview.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.CircleImageView;
import cn.tornenia.view.component.FlowLayout_3_0;
import cn.tornenia.view.myview.OtherSpaceActivity;

import java.util.ArrayList;
import java.util.List;

public class FindPersonUserlistAdapter extends BaseAdapter {

	private Context context;
	private List<UserInfo> data;

	public FindPersonUserlistAdapter(Context context) {
		super();
		this.context = context;
		data = new ArrayList<UserInfo>();
	}
	
	/**
	 * Null leaves the current rows as they are; an empty list clears them. The elements are
	 * copied, so the caller's list can change afterwards without affecting the rows shown.
	 */
	public void updateData(List<UserInfo> updateData){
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
		// The id is the position, not the user id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row view is inflated and gets its holder as a tag; a reused one already carries
		// the holder built for it.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_common_item, null);
			holder.buildView(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.setContentView(data.get(position));
		return convertView;
	}

	/**
	 * Holds one row's child views; buildView must fill them before setContentView is called.
	 */
	private class ViewHolder{

		private CircleImageView civ_userhead;
		private TextView tv_user_name;
		private ImageView iv_car_logo;
		private TextView tv_car_name;
		private TextView tv_user_timeanddistance;
		private TextView tv_age;
		private TextView tv_sex;
		private TextView tv_xingzuo;
		private FlowLayout_3_0 fl_usertag;
		private TextView tv_user_sign;
		private TextView tv_operate;

		private void buildView(View convertView){
			civ_userhead 		= (CircleImageView)	convertView.findViewById(R.id.civ_userhead);
			tv_user_name		= (TextView) 		convertView.findViewById(R.id.tv_user_name);
			iv_car_logo			= (ImageView)		convertView.findViewById(R.id.iv_car_logo);
			tv_car_name			= (TextView)		convertView.findViewById(R.id.tv_car_name);
			tv_user_timeanddistance             = (TextView)        convertView.findViewById(R.id.tv_user_timeanddistance);
			tv_age               = (TextView)        convertView.findViewById(R.id.tv_age);
			tv_sex               = (TextView)        convertView.findViewById(R.id.tv_sex);
			tv_xingzuo          = (TextView)        convertView.findViewById(R.id.tv_xingzuo);
			fl_usertag         = (FlowLayout_3_0)  convertView.findViewById(R.id.fl_usertag);
			tv_user_sign        = (TextView)        convertView.findViewById(R.id.tv_user_sign);
		}

		private void setContentView(UserInfo info){
			// A blank shead leaves the head view empty. Status 0 shows the fixed drawable.
			// Status 1 loads URL kind 2, rounded according to sex.
			civ_userhead.setImageDrawable(null);
			if (!StringUtility.isBlank(info.getShead())) {
				if (info.getStatus() == 0) {
					civ_userhead.setBackgroundResource(0);
					civ_userhead.setImageResource(R.drawable.space_user_forbbien);
				}else if(info.getStatus() == 1){
					String headImgUrl = FileUtility.getFileURL(info.getShead(), 2);
					ImageLoaderUtil.loadImageWithRound(civ_userhead, info.getSex(), new String[]{headImgUrl});
				}
			}

			// Written on every bind so the shared click listener opens the user this recycled row
			// shows now.
			civ_userhead.setTag(info.getUserid());
			civ_userhead.setOnClickListener(headClickListener);
			tv_user_name.				setText(UserHelper.unicode2UTF(info.getUsername()));
			// Age and constellation both come from the birthday through UserHelper; the empty
			// string turns the age into text, since setText with an int would be taken as a
			// resource id.
			tv_age.				setText(UserHelper.getAge(info.getBirthday())+"");
			// Sex 0 selects the first label; every other value, not just 1, selects the second.
			tv_sex.				setText(info.getSex()==0?"女":"男");
			tv_xingzuo.				setText(UserHelper.getConstellation(info.getBirthday()));
			tv_user_sign.             setText(UserHelper.unicode2UTF(info.getSign()));
			List<UserTags> tags = info.getTaglist();
			// An empty tag list hides the flow layout without clearing it; old tag views are
			// removed only when new ones are added.
			if(tags.size() == 0){
				fl_usertag .    setVisibility(View.GONE);
			}else{
				fl_usertag .removeAllViews();
				fl_usertag .     setVisibility(View.VISIBLE);
				for(int i=0;i<tags.size();i++){
					fl_usertag .addView(UIHelper.getTagView(context,tags.get(i)));
				}
			}
		}
		
		private View.OnClickListener headClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unboxes the Long user id that setContentView stored in the view's tag and passes
				// it as the tuserid extra.
				long tuserid= (Long) v.getTag();
				Intent intent = new Intent(context, OtherSpaceActivity.class);
				intent.putExtra("tuserid", tuserid);
				context.startActivity(intent);
			}
		};
	}

}
