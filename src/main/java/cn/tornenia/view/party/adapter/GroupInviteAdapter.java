/*
 * Binds a list of GroupInfo objects to rows that show each group's logo, name and intro. getView
 * inflates or reuses a row and wraps it in a new AQuery each time. It also tags both the row and
 * its avatar view with the bound GroupInfo, so click handlers can read the group back. updateData
 * swaps in a new list and refreshes the view.
 */
package cn.tornenia.view.party.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.qiuou.R;

import com.androidquery.AQuery;

import java.util.List;

public class GroupInviteAdapter extends BaseAdapter {
	private List<GroupInfo> groupList;
	private Context mContext;

	public GroupInviteAdapter(Context context, List<GroupInfo> objects) {
		super();
		mContext = context;
		groupList = objects;
	}

	/**
	 * 更新listview数据
	 * 
	 * @param objects
	 */
	public void updateData(List<GroupInfo> objects) {
		// The previous list object is emptied before the new one is stored by reference. The new
		// list must not be null, because getCount calls size() on it.
		groupList.clear();
		groupList = objects;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_group_mine_item, null);
		GroupInfo GroupInfo = (GroupInfo) getItem(position);
		AQuery item_aq = new AQuery(convertView);
		ImageView headView = item_aq.id(R.id.group_mine_head_img).getImageView();
		// The avatar loads only when the group has a name. Otherwise the avatar is
		// cleared.
		if (!StringUtility.isBlank(GroupInfo.getGroupname())) {
			String headImgUrl = FileUtility.getFileURL(GroupInfo.getBlogo(),
					3);
			ImageLoaderUtil.loadImage(headView, null,headImgUrl);
			
		} else {
			// Clearing the drawable stops a recycled row from keeping an earlier group's logo.
			headView.setImageDrawable(null);
		}
		headView.setTag(GroupInfo);
		item_aq.id(R.id.group_mine_name_tv).text(GroupInfo.getGroupname());
		item_aq.id(R.id.group_mine_content_tv).text(GroupInfo.getIntro());
		convertView.setTag(GroupInfo);
		return convertView;
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return groupList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
}
