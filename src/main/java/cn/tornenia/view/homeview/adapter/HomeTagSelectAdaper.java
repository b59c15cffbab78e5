/*
 * Binds activityTagInfo items into TagGridAdapter, showing each item's getTag() value as the text
 * of its grid cell.
 */
package cn.tornenia.view.homeview.adapter;

import android.content.Context;

import cn.tornenia.entity.system.activityTagInfo;

/**
 * 找聚会页的活动标签网格适配器
 */
public class HomeTagSelectAdaper extends TagGridAdapter<activityTagInfo> {

	public HomeTagSelectAdaper(Context context) {
		super(context);
	}

	@Override
	protected String tagOf(activityTagInfo item) {
		return item.getTag();
	}
}
