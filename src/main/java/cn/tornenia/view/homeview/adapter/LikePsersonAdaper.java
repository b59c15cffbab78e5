/*
 * Fills a list widget with UserInfo rows, each showing a head image, a name, a one-line summary
 * and a reason line. The adapter owns its own list: updateData replaces its contents and addData
 * extends it, and both ignore null input. getView inflates a row only when none is offered for
 * reuse and keeps a ViewHolder in the row's tag. ViewHolder.setContentView then sets every field
 * again from the current entry.
 */
package cn.tornenia.view.homeview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import cn.tornenia.entity.UserInfo;
import cn.tornenia.qiuou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Class: LikePsersonAdaper
 * </p>
 * <p>
 * Description：喜欢的人列表界面的布局配置
 * </p>
 */
public class LikePsersonAdaper extends BaseAdapter {
	
	/**
	 * 上下文
	 * */
	private Context context;
	
	/**
	 * 喜欢的人结果集
	 * **/
	private List<UserInfo> chat5List = null;
	
	/**
	 * view行布局填充器
	 * **/
	private LayoutInflater lyInflater;
	
	/**
	 * Income labels are loaded once from a string-array resource. An income value of n shows entry
	 * n - 1, so values start at 1, and 0 shows no income at all.
	 */
	private String[] income;
	
	public LikePsersonAdaper(Context context) {
		this.context = context;
		chat5List = new ArrayList<UserInfo>();
		lyInflater = LayoutInflater.from(context);
		income = context.getResources().getStringArray(R.array.array_myspace_income);
	}


	  /**
     * @description 更新数据方法
     * @ param List<UserInfo> list
     */
	public void updateData(List<UserInfo> list) {
		// Copies the given items into the adapter's own list, so later changes to the caller's
		// list do not reach the view until another call.
		if (list != null) {
			chat5List.clear();
			chat5List.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
     * @description 增加数据方法
     * @ param List<UserInfo> list
     */
	public void addData(List<UserInfo> list) {
		if (list != null) {
			chat5List.addAll(list);
			notifyDataSetChanged();
		}
	}
	
  
	@Override
	public int getCount() {
		return chat5List.size();
	}

	@Override
	public Object getItem(int position) {
		return chat5List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = lyInflater.inflate(R.layout.view_home_likeperson_item, null);
			viewHolder.buildView(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.setContentView(chat5List
				.get(position));
		return convertView;
	}
	
	/**
	 * Holds the row's child views after a single findViewById pass, so binding a recycled row
	 * needs no further lookups.
	 */
	private class ViewHolder {
		
		/**
		 * 用户头像
		 * */
		private ImageView civ_userhead;
		
		/**
		 * 用户昵称
		 * */
		private TextView tv_user_name;
		
		/**
		 * 验证图片
		 * */
		private ImageView iv_user_v;
	
		private TextView tv_short_userinfo;
		
		private TextView tv_like_reason;

		
		private void buildView(View convertView) {
			civ_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			tv_short_userinfo = (TextView) convertView.findViewById(R.id.tv_short_userinfo);
			tv_like_reason = (TextView) convertView.findViewById(R.id.tv_like_reason);
			iv_user_v = (ImageView) convertView.findViewById(R.id.iv_user_v);
		}

		/**
		 * Starts by dropping the earlier drawable so a recycled row does not keep another user's
		 * head. Status 0 then sets a fixed image, and status 1 loads the head URL through the
		 * rounding loader, passing the user's sex along.
		 */
		private void setContentView(UserInfo userInfo) {
			// With a blank head path, or a status other than 0 or 1, the head image is left
			// empty.
			civ_userhead.setImageDrawable(null);
			if (!StringUtility.isBlank(userInfo.getShead())) {
				if(userInfo.getStatus() == 0) {
					civ_userhead.setBackgroundResource(0);
					civ_userhead.setImageResource(R.drawable.space_user_forbbien);
				} else if(userInfo.getStatus() == 1) {
					String headImgUrl = FileUtility.getFileURL(userInfo.getShead(), 2);
					ImageLoaderUtil.loadImageWithRound(civ_userhead,userInfo.getSex() ,new String[] { headImgUrl });
				}
			}
			// Builds the summary from age, sex and star sign, plus height and income when present,
			// joined by " · ". For age 25, sex 1, height 175 and income 2 it reads 25岁 · 男 ·
			// <sign>座 · 175cm, then the second income label.
			StringBuffer user_info = new StringBuffer();
			user_info.append(UserHelper.getAge(userInfo.getBirthday())+"岁");
			user_info.append(" · ");
			// Sex 0 is shown as 女 and any other value as 男.
			user_info.append(userInfo.getSex() == 0 ? "女" : "男");
			user_info.append(" · ");
			user_info.append(UserHelper.getConstellation(userInfo.getBirthday())+"座");
			// Height 0 is left out, and 1 and 2 stand for the labels below 140cm and above 190cm.
			// Any other value is printed as centimetres, for example 175 as 175cm.
			if(userInfo.getHeight() == 1) {
				user_info.append(" · ");
				user_info.append("140cm以下");
			} else if(userInfo.getHeight() == 2) {
				user_info.append(" · ");
				user_info.append("190cm以上");
			} else if(userInfo.getHeight() != 0) {
				user_info.append(" · ");
				user_info.append(userInfo.getHeight()+"cm");
			}
			if(userInfo.getIncome() > 0) {
				user_info.append(" · ");
				user_info.append(income[userInfo.getIncome() - 1]);
			}
			tv_short_userinfo.setText(user_info);
			// The sign field supplies the reason text and is shown after a fixed label.
			tv_like_reason.setText("理由 :"+userInfo.getSign());
			SpannableString nameSpanable = new SpannableString(UserHelper.unicode2UTF(userInfo
					.getUsername()));
			// VIP users get a visible badge and a red name. Other users get INVISIBLE rather than
			// GONE, so the badge keeps its space in the layout.
			if (userInfo.getVip() != 0) {
				iv_user_v.setVisibility(View.VISIBLE);
				nameSpanable.setSpan(new ForegroundColorSpan(Color.RED), 0, nameSpanable.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
			} else {
				iv_user_v.setVisibility(View.INVISIBLE);
			}
			tv_user_name.setText(nameSpanable);
		}

	}

}
