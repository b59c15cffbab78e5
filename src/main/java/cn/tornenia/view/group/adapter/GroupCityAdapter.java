/*
 * Renders a city list that mixes selectable cities with section headings. Each entry is a map: its
 * "sepkey" value decides which of the row's two text views is shown, and its "cityname" value
 * gives the text. Clicks go to the listener supplied through setOnClickListener, which gets the
 * clicked TextView with the entry's map in its tag.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.tornenia.qiuou.R;

import java.util.HashMap;
import java.util.List;

public class GroupCityAdapter extends BaseAdapter {
	private final String NORMAL = "normal";
	private final String sepkey = "sepkey";
	private final String cityname = "cityname";
	private LayoutInflater mInflater;
	private List<HashMap<String, String>> citylist;
	private View.OnClickListener cityClickListener;
	private ViewHolder holder;

	public GroupCityAdapter(Context context,
			List<HashMap<String, String>> citylist) {
		this.citylist = citylist;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Rows read this field when they are bound, so rows bound before the call keep the old
	 * listener until they are bound again.
	 */
	public void setOnClickListener(View.OnClickListener cityClickListener) {
		this.cityClickListener = cityClickListener;
	}

	@Override
	public int getCount() {
		return citylist.size();
	}

	@Override
	public Object getItem(int position) {
		return citylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_group_city_item,
					null);
			holder.group_city_name = (TextView) convertView
					.findViewById(R.id.group_city_name);
			holder.group_city_name_sep = (TextView) convertView
					.findViewById(R.id.group_city_name_sep);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setContentView(citylist.get(position));
		return convertView;
	}

	private class ViewHolder {
		private TextView group_city_name;
		private TextView group_city_name_sep;

		private void setContentView(HashMap<String, String> item) {
			// 普通城市项可点击，其余为分隔标题
			if (NORMAL.equals(item.get(sepkey))) {
				group_city_name.setVisibility(View.VISIBLE);
				group_city_name_sep.setVisibility(View.GONE);
				group_city_name.setText(item.get(cityname));
				// The tag gives the click listener the whole entry map, not just the displayed
				// name.
				group_city_name.setTag(item);
				group_city_name.setOnClickListener(cityClickListener);
			} else {
				group_city_name.setVisibility(View.GONE);
				group_city_name_sep.setVisibility(View.VISIBLE);
				group_city_name_sep.setText(item.get(cityname));
			}
		}
	}
}
