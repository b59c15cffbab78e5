/*
 * Binds a JSON array of membership offers to list rows, one row per array element. getView
 * inflates a row only when no recycled view is passed. It keeps the row's text views in a
 * ViewHolder stored as the view's tag. On every call the holder reads the element at that position
 * and writes the month count, original price, current price and intro into those views. Prices
 * arrive as integer cents and are shown in yuan.
 */
package cn.tornenia.view.myview.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.qiuou.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *@category 会员尾巴列表适配器
 */
public class VipFleeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private JSONArray dataArray;
	private ViewHolder holder;

	public VipFleeAdapter(Context mContext, JSONArray dataArray) {
		super();
		this.mInflater = LayoutInflater.from(mContext);
		this.dataArray = dataArray;
	}

	@Override
	public int getCount() {
		return dataArray.length();
	}

	@Override
	public Object getItem(int position) {
		return JSONHelper.getObject(dataArray, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_vip_flee_item, null);
			holder.findView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setContentView(position);
		return convertView;
	}

	private class ViewHolder {

		private TextView tv_vip_logo;
		private TextView tv_vip_time;
		private TextView tv_orgprice;
		private TextView tv_vip_intro;
		private TextView tv_price;

		private void findView(View convertView) {
			tv_vip_logo = (TextView) convertView.findViewById(R.id.tv_vip_logo);
			tv_vip_time = (TextView) convertView.findViewById(R.id.tv_vip_time);
			tv_orgprice = (TextView) convertView.findViewById(R.id.tv_orgprice);
			tv_vip_intro = (TextView) convertView.findViewById(R.id.tv_vip_intro);
			tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			// The strike-through is set once, when the row is inflated, and reused rows keep it,
			// so each row's original price stays crossed out. setFlags replaces the paint's
			// earlier flags with just these two.
			tv_orgprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 中间划线
		}

		private void setContentView(int position) {
			JSONObject data = (JSONObject) JSONHelper.getObject(dataArray, position);
			int month = JSONHelper.getInt(data, "month", 0);
			// Missing keys fall back to 0 or an empty string, so an element without "price" shows
			// the text built from 0.
			int price = JSONHelper.getInt(data, "price", 0);// 分为单位
			// Dividing by 100.0 keeps the fraction: 1990 cents becomes 19.9 before it is handed to
			// changeToDecimal2.
			String sprice = UIHelper.changeToDecimal2(price / 100.0);// 转化为元为单位
			int orgprice = JSONHelper.getInt(data, "orgprice", 0);
			String sorgprice = UIHelper.changeToDecimal2(orgprice / 100.0);
			String  intro= JSONHelper.getString(data, "intro","");
			int  preferred= JSONHelper.getInt(data, "preferred",0);
			tv_vip_logo.setText(String.valueOf(month));
			tv_vip_time.setText(month+"个月");
			tv_orgprice.setText(sorgprice+"元");
			tv_vip_intro.setText(intro);
			tv_price.setText(sprice+"元");
		}

	};
}
