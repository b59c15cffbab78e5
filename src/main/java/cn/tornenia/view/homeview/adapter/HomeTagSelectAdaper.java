package cn.tornenia.view.homeview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.tornenia.entity.system.activityTagInfo;
import cn.tornenia.qiuou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 找聚会页的活动标签网格适配器
 */
public class HomeTagSelectAdaper extends BaseAdapter {

	private Context context;
	private List<activityTagInfo> data = new ArrayList<activityTagInfo>();

	public HomeTagSelectAdaper(Context context) {
		this.context = context;
	}

	// 替换为新的数据
	public void updateData(List<activityTagInfo> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_home_tag_item, parent, false);
		}
		TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_home_tag);
		tv_tag.setText(data.get(position).getTag());
		return convertView;
	}
}
