/*
 * Shows parties as cards with a cover image, name and start time. The iv_party_outtime image
 * appears only when the party's status is 0. The constructor computes one shared LayoutParams from
 * the screen width, and every ViewHolder applies it to its cover image. updateData either replaces
 * the list or appends to it. getView reuses rows through a ViewHolder stored in each row's tag.
 */
package cn.tornenia.view.party.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.qiuou.R;

import com.pub.recorder.util.ScreenManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚会列表Adapter
 *
 */
public class PartyAdapter extends BaseAdapter {
	
	private List<ActivityInfo> partylist = new ArrayList<ActivityInfo>();
	private LayoutInflater mInflater;
	/**
	 * This field is only a scratch variable, because each row keeps its own holder in its tag.
	 */
	private ViewHolder holder;
	private LinearLayout.LayoutParams layoutParams;

	public PartyAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		// The context must be an Activity, because the cast here throws for any other Context.
		ScreenManager.init((Activity) context);
		// Example: if dip2px(45) returns 135 on a 1080 px wide screen, temp is 945 and layoutW is
		// 472.
		int temp = ScreenManager.getScreenWidth() - UIHelper.dip2px(context, 45);
		int layoutW = temp / 2;
		// The height keeps a 342:466 width-to-height ratio. Integer division runs before ceil, so
		// the value is already truncated: with a width of 500, 500 * 466 = 233000, and dividing by
		// 342 gives 681.
		int layoutH = (int) Math.ceil(layoutW * 466 / 342);
		layoutParams = new LinearLayout.LayoutParams(layoutW, layoutH);
	}

	public void updateData(boolean isClear, List<ActivityInfo> list) {
		if (isClear) {
			// The given list is kept by reference and may be null. Later appends go into that same
			// list, or start a new one when it is null.
			this.partylist = list;
		} else {
			// In append mode, an empty or null list returns early without notifying.
			if (list == null || list.isEmpty()) {
				return;
			}
			if (this.partylist == null) {
				this.partylist = new ArrayList<ActivityInfo>(list);
			} else {
				this.partylist.addAll(list);
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return partylist == null ? 0 : partylist.size();
	}

	@Override
	public Object getItem(int position) {
		return partylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 加载聚会列表的Listview
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_party_item_3_0, null);
			holder = new ViewHolder();
			holder.buildView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.setContentView(partylist.get(position));
		return convertView;
	}

	/**
	 * 聚会列表的item
	 *
	 */
	private class ViewHolder {
		private ImageView iv_party_logo;
		private TextView tv_party_activityname;
		private TextView tv_party_starttime;
		private ImageView iv_party_outtime;

		/**
		 * 聚会列表子项初始化界面
		 * 
		 * @param convertView
		 */
		private void buildView(View convertView) {
			iv_party_logo = (ImageView) convertView.findViewById(R.id.iv_party_logo);
			tv_party_activityname = (TextView) convertView.findViewById(R.id.tv_party_activityname);
			tv_party_starttime = (TextView) convertView.findViewById(R.id.tv_party_starttime);
			iv_party_outtime = (ImageView) convertView.findViewById(R.id.iv_party_outtime);
		}

		/**
		 * 设置聚会列表子项界面数据
		 * 
		 * @param partyInfo
		 */
		private void setContentView(ActivityInfo partyInfo) {
			iv_party_logo.setLayoutParams(layoutParams);
			String avatarURL = FileUtility.getFileURL(partyInfo.getCover(),
					2);
			// A null or empty cover forces an empty URL, so the tag comparison below sees "" for
			// every coverless party.
			if(StringUtil.isNullOrEmpty(partyInfo.getCover())) {
				avatarURL = "";
			}
			// The URL is stored in the view's tag, so a rebind with the same cover skips the
			// reload, while a recycled view with a different cover loads the new one.
			if(!avatarURL.equals(iv_party_logo.getTag())){
				ImageLoaderUtil.loadImageUseBigDefaultImage(iv_party_logo, null, avatarURL);
				iv_party_logo.setTag(avatarURL);
			}
			
			// Any status other than 0 hides the image, which also resets recycled rows.
			if(partyInfo.getStatus() == 0) {
				this.iv_party_outtime.setVisibility(View.VISIBLE);
			} else {
				this.iv_party_outtime.setVisibility(View.GONE);
			}
			this.tv_party_activityname.setText(partyInfo.getActivityname());
			this.tv_party_starttime.setText(partyInfo.getFormatStarttime());
		}
		
	}

}
