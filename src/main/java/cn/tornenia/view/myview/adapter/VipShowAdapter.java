/*
 * Fills a grid with nine fixed membership benefit cells. Each cell shows an icon drawable and a
 * string resource, taken from two parallel arrays by position. getView inflates a cell only when
 * no recycled view is given, lets findView store the cell's image and text views in a ViewHolder
 * kept as the tag, and then binds that position's icon and text.
 */
package cn.tornenia.view.myview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.qiuou.R;

/**
 *@category 会员尾巴gridview适配器
 */
public class VipShowAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * CONTENT sets the item count and ICONS is read at the same index, so both arrays must keep
	 * the same length and order.
	 */
	private final int[] CONTENT = { R.string.lb_vip_intr_1, R.string.lb_vip_intr_2, R.string.lb_vip_intr_3, R.string.lb_vip_intr_4, R.string.lb_vip_intr_5,
			R.string.lb_vip_intr_6, R.string.lb_vip_intr_7, R.string.lb_vip_intr_8, R.string.lb_vip_intr_9, };
	private final int[] ICONS = { R.drawable.ic_vip_icon_1, R.drawable.ic_vip_icon_2, R.drawable.ic_vip_icon_3, R.drawable.ic_vip_icon_4, R.drawable.ic_vip_icon_5,
			R.drawable.ic_vip_icon_6, R.drawable.ic_vip_icon_7, R.drawable.ic_vip_icon_8, R.drawable.ic_vip_icon_9, };

	private ViewHolder holder;

	public VipShowAdapter(Context mContext) {
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}

	@Override
	public Object getItem(int position) {
		// Items carry no data object: callers get null here, and only the position identifies a
		// cell.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_vip_gridview_item, null);
			findView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setContentView(position);
		return convertView;
	}

	private void findView(ViewHolder holder, View convertView) {
		holder.icon = (ImageView) convertView.findViewById(R.id.iv_item);
		holder.content = (TextView) convertView.findViewById(R.id.tv_item);
	}

	private class ViewHolder {

		private ImageView icon;
		private TextView content;

		private void setContentView(int position) {
			icon.setImageResource(ICONS[position]);
			content.setText(CONTENT[position]);
		}
	};
}
