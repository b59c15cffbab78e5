/*
 * Shows ActivityInfo entries as bill rows with a cover image, name, formatted start time and, when
 * the entry has a ticket, a small QR icon. Rows are recycled through a ViewHolder kept in the view
 * tag and rebound on each getView call. A single click listener shared by all rows opens
 * QRCodeActivity with the ticket string read from the clicked icon's tag.
 */
package cn.tornenia.view.myview.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.party.QRCodeActivity;

import java.util.List;

public class BillListAdapter_3_0 extends BaseAdapter {

	private List<ActivityInfo> billList;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * One instance serves every row, because the ticket is read from the clicked view's tag, not
	 * captured when the row is bound.
	 */
	private View.OnClickListener mclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String ticket = (String)v.getTag();
			Intent intent_qr = new Intent(mContext, QRCodeActivity.class);
			intent_qr.putExtra("ticket", ticket);
			mContext.startActivity(intent_qr);
		}
	};
	
	public BillListAdapter_3_0(Context context, List<ActivityInfo> list) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.billList = list;
	}

	@Override
	public int getCount() {
		return billList.size();
	}

	@Override
	public Object getItem(int position) {
		return billList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the row's root layout parameters from the XML are not
			// applied.
			convertView = mInflater.inflate(
					R.layout.me_bill_item, null);
			holder = new ViewHolder();
			holder.buildView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setContentView(billList.get(position));
		return convertView;
	}

	private class ViewHolder {

		//活动logo
		private ImageView iv_bill_party_logo;
		//活动名
		private TextView tv_bill_party_name;
		//活动时间
		private TextView bill_party_createtime;
		//已结束标签
		private TextView tv_bill_party_end_tag;
		//二维码
		private ImageView iv_bill_party_qr_small;

		private void buildView(View convertView) {

			iv_bill_party_logo = (ImageView) convertView
					.findViewById(R.id.iv_bill_party_logo);

			tv_bill_party_name = (TextView) convertView
					.findViewById(R.id.tv_bill_party_name);

			bill_party_createtime = (TextView) convertView
					.findViewById(R.id.bill_party_createtime);

			tv_bill_party_end_tag = (TextView) convertView
					.findViewById(R.id.tv_bill_party_end_tag);
			
			iv_bill_party_qr_small = (ImageView) convertView
					.findViewById(R.id.iv_bill_party_qr_small);
		}

		private void setContentView(ActivityInfo activityinfo) {
			// An empty cover skips loading and clears the logo view.
			if (!StringUtil.isNullOrEmpty(activityinfo.getCover())) {
				// The cover name is turned into a URL by FileUtility with the argument 2 and
				// loaded with no placeholder.
				String imgUrl = FileUtility.getFileURL(activityinfo.getCover(), 2);
				ImageLoaderUtil.loadImage(iv_bill_party_logo, null, new String[]{imgUrl});
			} else {
				iv_bill_party_logo.setImageDrawable(null);
			}
			tv_bill_party_name.setText(activityinfo.getActivityname());
			// The pattern gives year, month and day with their Chinese unit characters, then the
			// weekday in the device locale's short form, then 24-hour time.
			String starttime = DateUtility.getStrDate(activityinfo.getStarttime(), "yyyy年MM月dd日 EEE HH:mm");
			bill_party_createtime.setText(starttime);
			
			// Without a ticket the icon is hidden, so the tag and listener left from an earlier
			// bind cannot be clicked.
			if(!StringUtil.isNullOrEmpty(activityinfo.getTicket())){
				iv_bill_party_qr_small.setVisibility(View.VISIBLE);				
				iv_bill_party_qr_small.setTag(activityinfo.getTicket());
				iv_bill_party_qr_small.setOnClickListener(mclick);
			} else {
				iv_bill_party_qr_small.setVisibility(View.GONE);
			}
		}
	}
}
