/*
 * Binds a list of UserGroup records to rows of a list view, inflating activity_group_mine_item
 * once per recycled row and filling it with the group's logo, name and intro through AQuery. The
 * adapter holds the list it was given, and updateData swaps it in. The head image carries its
 * UserGroup as a tag and shares one click listener, so a caller that sets setHeadClickListener can
 * tell which group was tapped.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.FlowLayout_3_0;

import com.androidquery.AQuery;

import java.util.List;

/**
 * 显示我创建的或加入的群组Adapter
 */
public class GroupMineAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserGroup> groupList;
	private View.OnClickListener headClickListener;

	public GroupMineAdapter(Context pContext,
			List<UserGroup> pUserGroups) {
		this.mContext = pContext;
		this.groupList = pUserGroups;
	}

	/**
	 * When a different list is passed, the list held until now is emptied before being replaced.
	 * Passing the same list only triggers the refresh, so the caller may change it in place and
	 * call this.
	 */
	public void updateData(List<UserGroup> pGroups) {
		if (groupList != pGroups) {
			groupList.clear();
		}
		groupList = pGroups;
		notifyDataSetChanged();
	}

	public void setHeadClickListener(View.OnClickListener pClickListener) {
		this.headClickListener = pClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation happens only when the list view has no recycled row; otherwise the old row's
		// views are refilled below.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_group_mine_item, null);
		}
		UserGroup userGroup = (UserGroup) getItem(position);
		AQuery item_aq = new AQuery(convertView);

		// 群头像
		ImageView headView = item_aq.id(R.id.group_mine_head_img).getImageView();
		// 有群Logo时加载群Logo
		if (!StringUtility.isBlank(userGroup.getBlogo())) {
			String headImgUrl = FileUtility.getFileURL(
					userGroup.getBlogo(), 3);
			ImageLoaderUtil.loadImage(headView, null, new String[] { headImgUrl });
		} else {
			headView.setImageDrawable(null);
		}
		// The tag is how the shared head listener finds out which group the tapped image belongs
		// to; the listener is null until setHeadClickListener is called.
		headView.setTag(userGroup);
		headView.setOnClickListener(headClickListener);

		// 组名字
		item_aq.id(R.id.group_mine_name_tv).text(userGroup.getGroupname());
		
		// 群介绍
		item_aq.id(R.id.group_mine_content_tv).text(userGroup.getIntro());
		
		// 群标签
		FlowLayout_3_0 viewById = (FlowLayout_3_0) item_aq.id(R.id.ll_group_tags).getView();
		
		
		// 绑定数据源
		convertView.setTag(userGroup);
		return convertView;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor or updateData must not be null, since size and get
		// are called on it directly.
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
