/*
 * Binds UserTags items into TagGridAdapter, using each item's getTag() value as the cell text.
 */
package cn.tornenia.view.homeview.adapter;

import android.content.Context;

import cn.tornenia.entity.UserTags;

/**
 * 找人页的用户标签网格适配器
 */
public class HomeFindAdaper extends TagGridAdapter<UserTags> {

	public HomeFindAdaper(Context context) {
		super(context);
	}

	@Override
	protected String tagOf(UserTags item) {
		return item.getTag();
	}
}
