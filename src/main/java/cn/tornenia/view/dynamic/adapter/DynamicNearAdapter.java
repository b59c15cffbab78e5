/*
 * Backs a list of DynamicInfo posts with one row per entry. Each row shows the poster's avatar,
 * name, age, constellation and sex, the first small image, and the praise and comment counts.
 * Callers either replace the adapter's list with updateData or append to it with addData. Both
 * copy the given entries into the adapter's own list and trigger a redraw. getView reuses rows
 * through a ViewHolder kept in each row's tag, and tapping an avatar opens OtherSpaceActivity for
 * that poster's user id.
 */
package cn.tornenia.view.dynamic.adapter;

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
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.CircleImageView;
import cn.tornenia.view.myview.OtherSpaceActivity;

import java.util.ArrayList;
import java.util.List;

public class DynamicNearAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The adapter's own list; entries from callers are copied in, so later changes to the caller's
	 * list are not seen here.
	 */
	private List<DynamicInfo> data = new ArrayList<DynamicInfo>();

	
	public DynamicNearAdapter(Context context){
		this.context = context;
	}

	/**
	 * Clearing before adding makes the shown rows match updateData exactly; an empty list empties
	 * the view.
	 */
	public void updateData(List<DynamicInfo> updateData) {
		data.clear();
		data.addAll(updateData);
		notifyDataSetChanged();
	}
	public void addData(List<DynamicInfo> addData) {
		data.addAll(addData);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when earlier rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new row is inflated and bound to a holder; a recycled row already carries its
		// holder in its tag, so the findViewById calls run once per row view.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_dynamic_near_item, null);
			viewHolder.buildView(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every field is rebound on each call, because a recycled row still shows the last item it
		// held.
		viewHolder.setContentView(data.get(position));

		return convertView;
	}

	private class ViewHolder {
		CircleImageView civ_userhead;
		TextView tv_user_name;
		TextView tv_age;
		TextView tv_xingzuo;
		TextView tv_sex;
		TextView tv_praise_count;
		TextView tv_comment_count;
		ImageView iv_dynamic;

		/**
		 * There is one listener per holder, and it reads the user id from the clicked view's tag
		 * at click time, so it follows whichever item setContentView bound last.
		 */
		private View.OnClickListener headClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				long tuserid = (Long) v.getTag();
				Intent intent = new Intent(context,
						OtherSpaceActivity.class);
				intent.putExtra("tuserid", tuserid);
				context.startActivity(intent);
			}
		};
		private void buildView(View convertView) {
			civ_userhead = (CircleImageView) convertView.findViewById(R.id.civ_userhead);
			tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
			tv_xingzuo = (TextView) convertView.findViewById(R.id.tv_xingzuo);
			tv_praise_count = (TextView) convertView.findViewById(R.id.tv_praise_count);
			tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
			iv_dynamic = (ImageView) convertView.findViewById(R.id.iv_dynamic);
		}

		private void setContentView(DynamicInfo dynInfo) {
			String headImgUrl = FileUtility.getFileURL(dynInfo.getShead(), 2);
			ImageLoaderUtil.loadImage(civ_userhead, null, headImgUrl);
			civ_userhead.setOnClickListener(headClickListener);
			// The tag is set on every bind so a recycled avatar opens the current poster.
			civ_userhead.setTag(dynInfo.getUserid());
			// A blank name is cleared explicitly so a recycled row does not keep the previous
			// user's name.
			if(StringUtility.isNotBlank(dynInfo.getUsername())){
				tv_user_name.setText(UserHelper.unicode2UTF(dynInfo.getUsername()));
			} else {
				tv_user_name.setText("");
			}
			String birthDay = dynInfo.getUserInfo().getBirthday();
			if(StringUtility.isNotBlank(birthDay)){
				tv_age.setText(UserHelper.getAge(birthDay)+"岁");
			} else {
				tv_age.setText("");
			}
			tv_xingzuo.setText(UserHelper.getConstellation(dynInfo.getUserInfo().getBirthday()));
			// Only the values 1 and 0 set the text.
			if(dynInfo.getSex() == 1){
				tv_sex.setText(R.string.lb_male);//男
			}else if(dynInfo.getSex() == 0){
				tv_sex.setText(R.string.lb_female);//女
			}
			// Only the first small image is shown; with no list the image is cleared so a reused
			// row drops its old picture.
			String[] smallUrlList = dynInfo.getSmallUrlList();
			if (smallUrlList != null) {
				ImageLoaderUtil.loadImage(iv_dynamic, null, smallUrlList[0]);
			} else {
				iv_dynamic.setImageDrawable(null);
			}
			tv_praise_count.setText(String.valueOf(dynInfo.getPraise()));
			tv_comment_count.setText(String.valueOf(dynInfo.getComment()));
		}

	}

}
