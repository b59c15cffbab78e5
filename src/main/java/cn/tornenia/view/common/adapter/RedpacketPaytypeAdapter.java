/*
 * Lists a payment amount in gray as the first row, followed by the pay-type labels from a string
 * array resource in black. Rows are plain TextViews built in code, 50 dp high and centered, with
 * no inflated layout.
 */
package cn.tornenia.view.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.tornenia.common.util.UIHelper;
import cn.tornenia.qiuou.R;

/**
 * 支付方式列表：第0行为支付金额，之后为各支付方式（array_redpacket_paytype_1）
 */
public class RedpacketPaytypeAdapter extends BaseAdapter {

	private final Context mContext;
	private final double payAmount;
	private final String[] payTypes;

	public RedpacketPaytypeAdapter(Context context, double payAmount) {
		mContext = context;
		this.payAmount = payAmount;
		payTypes = context.getResources().getStringArray(R.array.array_redpacket_paytype_1);
	}

	@Override
	public int getCount() {
		// One extra row for the amount; for example, three pay types give four rows, and position
		// 2 maps to payTypes[1].
		return payTypes.length + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 returns a boxed Double, not a String, so callers must check the position
		// before casting.
		return position == 0 ? Double.valueOf(payAmount) : payTypes[position - 1];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					UIHelper.dip2px(mContext, 50)));
			tv.setGravity(Gravity.CENTER);
		}
		if (position == 0) {
			tv.setText(mContext.getString(R.string.views_paytype_amount, payAmount));
			tv.setTextColor(Color.GRAY);
		} else {
			tv.setText(payTypes[position - 1]);
			tv.setTextColor(Color.BLACK);
		}
		return tv;
	}
}
