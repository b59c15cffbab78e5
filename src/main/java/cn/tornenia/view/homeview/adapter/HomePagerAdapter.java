/*
 * Passes the page view list straight to ViewPagerAdapter and adds no behaviour of its own.
 */
package cn.tornenia.view.homeview.adapter;

import android.view.View;

import cn.tornenia.view.component.Expression.ViewPagerAdapter;

import java.util.List;

/**
 * 首页以View列表为页的PagerAdapter (与 ViewPagerAdapter 相同)
 */
public class HomePagerAdapter extends ViewPagerAdapter {

	public HomePagerAdapter(List<View> viewList) {
		super(viewList);
	}
}
