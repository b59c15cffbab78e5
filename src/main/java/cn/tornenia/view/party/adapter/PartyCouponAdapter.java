/*
 * Lists a party's coupons. Each row gets a type label, a background colour chosen by coupon type,
 * a discount text built by ActivityUtil.couponsDiscount, and a valid-until line. getView inflates
 * a row once, and findView fills a ViewHolder that is kept in the row's tag. setData rebinds all
 * four views on each call, so recycled rows carry nothing over.
 */
package cn.tornenia.view.party.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.util.ActivityUtil;
import cn.tornenia.common.util.TextViewUtil;
import cn.tornenia.entity.activity.CouponsInfo;
import cn.tornenia.qiuou.R;

import java.util.List;

/**
 * 聚会优惠券列表适配器
 *
 */
public class PartyCouponAdapter extends BaseAdapter {

	private List<CouponsInfo> couponlist;
	private LayoutInflater mInflater;
	/**
	 * setData indexes this array with typeNum, and its three entries match the three branches
	 * there.
	 */
	private final int[] bgColorArray = new int[] {R.color.party_coupon_bg1, R.color.party_coupon_bg2, R.color.party_coupon_bg3};
	/**
	 * This field is only a scratch variable, because each row keeps its own holder in its tag.
	 */
	private ViewHolder holder;
	
	/**
	 * 聚会优惠列表构造方法
	 * @param context
	 * @param list 聚会优惠券列表
	 */
	public PartyCouponAdapter(Context context,List<CouponsInfo> list) {
		this.couponlist = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so no row is requested from getView.
		return couponlist == null ? 0 : couponlist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return couponlist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_party_coupon_item, null);
			findView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(couponlist.get(position), position);
		return convertView;
	}

	// 列表界面控件初始化
	private void findView(View convertView, ViewHolder holder) {
		holder.party_coupon_item_rl = (RelativeLayout) convertView.findViewById(R.id.party_coupon_item_rl);
		holder.party_coupon_item_type = (TextView) convertView.findViewById(R.id.party_coupon_item_type);
		holder.party_coupon_item_discount = (TextView) convertView.findViewById(R.id.party_coupon_item_discount);
		holder.party_coupon_item_valid = (TextView) convertView.findViewById(R.id.party_coupon_item_valid);
	}
	
	private class ViewHolder {
		private RelativeLayout party_coupon_item_rl;
		private TextView party_coupon_item_type;
		private TextView party_coupon_item_discount;
		private TextView party_coupon_item_valid;
		
		/**
		 * 配置界面数据
		 * @param info 优惠券信息
		 * @param position 列表id
		 */
		public void setData(CouponsInfo info, int position) {
			String type = "派对\n";
			int typeNum = -1;
			// Type 1 picks colour index 0 with its own label. Type 2 picks index 1. Every other
			// type picks index 2 with the same label as type 2. typeNum therefore always falls
			// within the array's bounds.
			if(info.getType() == 1) {
				typeNum = 0;
				type += "代金券";
			} else if(info.getType() == 2) {
				typeNum = 1;
				type += "优惠券";
			} else {
				typeNum = 2;
				type += "优惠券";
			}
			party_coupon_item_rl.setBackgroundResource(bgColorArray[typeNum]);
			party_coupon_item_type.setText(type);
			String discount = ActivityUtil.couponsDiscount(info);
			party_coupon_item_discount.setText(discount);
			TextViewUtil.setPartyCouponTextSpan(party_coupon_item_discount);
			// The validity date is shown as getValiddate() returns it, with no formatting.
			party_coupon_item_valid.setText("有效期至" + info.getValiddate());
			
		}
	}

}
