/*
 * Keeps its own list of items, filled through updateData, and renders each item as one inflated
 * cell whose text the subclass supplies through tagOf.
 */
package cn.tornenia.view.homeview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.tornenia.qiuou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签网格适配器：每格显示一个标签的文字(view_home_tag_item)，子类给出标签的文字
 */
public abstract class TagGridAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> data = new ArrayList<T>();

	public TagGridAdapter(Context context) {
		this.context = context;
	}

	/** 标签显示的文字 */
	protected abstract String tagOf(T item);

	// 替换为新的数据
	public void updateData(List<T> list) {
		// A null list is ignored and the old items stay; an empty list clears the grid.
		if (list != null) {
			data.clear();
			data.addAll(list);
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
		// Ids are positions, so they are not stable across updateData calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused and only their text is reset, which works because every cell
		// uses the same layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_home_tag_item, parent, false);
		}
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_home_tag);
		tv_tag.setText(tagOf(data.get(position)));
		return convertView;
	}
}
