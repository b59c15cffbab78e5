/*
 * Builds a flat list of menu rows in the constructor, with a parallel list recording each row's
 * kind. Each row renders as a centered, 48 dp, white TextView styled by its kind: the title is
 * gray at 14 sp, the exit row is red, and items and cancel are black at 17 sp.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * CustomAlert菜单的行：标题（非空时在第0行）、各项、退出项（非空时）、取消
 */
public class AlertAdapter extends BaseAdapter {

	private static final int TYPE_TITLE = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_EXIT = 2;
	private static final int TYPE_CANCEL = 3;

	private final Context context;
	private final List<String> rows = new ArrayList<String>();
	/**
	 * Holds exactly one kind for each entry in rows, at the same index.
	 */
	private final List<Integer> types = new ArrayList<Integer>();

	public AlertAdapter(Context context, String title, String[] items, String exit, String cancel) {
		this.context = context;
		if (title != null && !title.equals("")) {
			rows.add(title);
			types.add(TYPE_TITLE);
		}
		if (items != null) {
			for (String item : items) {
				rows.add(item);
				types.add(TYPE_ITEM);
			}
		}
		if (exit != null && !exit.equals("")) {
			rows.add(exit);
			types.add(TYPE_EXIT);
		}
		// The cancel row is always last and is added even when cancel is null. For example, title
		// "T", items {a,b} and an empty exit give rows T, a, b, cancel with kinds 0, 1, 1, 3.
		rows.add(cancel);
		types.add(TYPE_CANCEL);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Four kinds, whose constants 0 to 3 stay within the range getItemViewType must return.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		return types.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			int height = (int) (48 * context.getResources().getDisplayMetrics().density);
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundColor(Color.WHITE);
		}
		// Text size and color are set on every call, because a recycled TextView keeps the
		// previous row's styling.
		int type = types.get(position);
		tv.setText(rows.get(position));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, type == TYPE_TITLE ? 14 : 17);
		tv.setTextColor(type == TYPE_TITLE ? Color.GRAY : type == TYPE_EXIT ? Color.RED : Color.BLACK);
		return tv;
	}
}
