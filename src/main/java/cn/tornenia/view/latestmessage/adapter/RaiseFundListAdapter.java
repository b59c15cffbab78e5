/*
 * Binds a list of raise-fund records to rows of fragment_raisefund_item, each showing creator
 * name, received and total counts, target and received amounts, a progress bar, a countdown and a
 * status tag. updateData replaces the backing list and addData appends to it, and both refresh
 * through notifyDataSetChanged. getView reuses rows through a ViewHolder kept in the view tag.
 * setContentView fills the row, then calls setAmountrecvLocation, which slides the received-amount
 * label along the bar using the screen width read once in the constructor.
 */
package cn.tornenia.view.latestmessage.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.raisefund.RaiseFundUserInfo;
import cn.tornenia.entity.raisefund.RaisefundInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.CountView.CountdownView;

import com.pub.recorder.util.ScreenManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 约凑进度列表适配器
 */
@SuppressLint("NewApi")
public class RaiseFundListAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<RaisefundInfo> raisefundList = null;
	
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound at that moment.
	 */
	private ViewHolder holder;
	private int width;
	
	/**
	 * The context is cast to Activity for ScreenManager, so any other Context type throws
	 * ClassCastException here; width is assigned only in this constructor.
	 */
	public RaiseFundListAdapter(Context context) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		raisefundList = new ArrayList<RaisefundInfo>();				
		ScreenManager.init((Activity) mContext);
		width = ScreenManager.getScreenWidth();
	}
	
	/**
	 * 刷新数据
	 */
	public void updateData(List<RaisefundInfo> raisefundInfoList) {
		// A null list is ignored, keeping the current rows and skipping the refresh.
		if(raisefundInfoList != null) {
			raisefundList.clear();
			raisefundList.addAll(raisefundInfoList);
			this.notifyDataSetChanged();
		}
	}
	
	public void addData(List<RaisefundInfo> raisefundInfoList) {
		if(raisefundInfoList != null) {
			raisefundList.addAll(raisefundInfoList);
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return raisefundList.size();
	}

	@Override
	public Object getItem(int position) {
		return raisefundList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A recycled row already carries its ViewHolder in the tag, so the findViewById lookups in
        // buildView run once per inflated row.
        if(convertView != null) {
        	holder = (ViewHolder)convertView.getTag();
        } else {
        	convertView = mInflater.inflate(R.layout.fragment_raisefund_item, null);
        	holder = new ViewHolder();
        	holder.buildView(convertView);
        	convertView.setTag(holder);
        }
        holder.setContentView(raisefundList.get(position));
        return convertView;
    }

	private class ViewHolder {
		private TextView tv_raisefund_createname;
		private TextView tv_raisefund_numrecv;
		private TextView tv_raisefund_amount;
		private TextView tv_raisefund_amountrecv;
		private ProgressBar pb_progressbar;
		private TextView tv_raisefund_joinmoney;
		private ImageView iv_raisefund_tag;
		private CountdownView cv_countdown;
		/**Layout*/
		private int MaxWidth;
		private int MinWidth;
		private int MaxMarginLeft;
		private int tMarginLeft = 0;
		private int FixedWidth = 40;
		/**
		 * An UNSPECIFIED spec of size 0 lets measure report the label's natural width with no
		 * parent limit.
		 */
		private int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		private int tWidth;
		private int pWidth;
		private int pScale;
		private int pLocation;
		
		private void buildView(View convertView) {
			tv_raisefund_createname = (TextView)convertView.findViewById(R.id.tv_raisefund_createname);
			tv_raisefund_numrecv = (TextView)convertView.findViewById(R.id.tv_raisefund_numrecv);
			tv_raisefund_amount = (TextView)convertView.findViewById(R.id.tv_raisefund_amount);
			tv_raisefund_joinmoney = (TextView)convertView.findViewById(R.id.tv_raisefund_joinmoney);
			tv_raisefund_amountrecv = (TextView)convertView.findViewById(R.id.tv_raisefund_amountrecv);
			pb_progressbar = (ProgressBar)convertView.findViewById(R.id.pb_progressbar);
			iv_raisefund_tag = (ImageView)convertView.findViewById(R.id.iv_raisefund_tag);
			cv_countdown = (CountdownView) convertView.findViewById(R.id.cv_countdown);
		}

		@SuppressWarnings("deprecation")
		private void setContentView(final RaisefundInfo raisefundInfo) {
			UserInfo userinfo = raisefundInfo.getUserInfo();
			double amount = raisefundInfo.getAmount();
			double amountrecv = raisefundInfo.getAmountrecv();
			// Amounts are in hundredths; received 2500 of 10000 gives progress 25. An amount of 0
			// makes the double division NaN or infinite, which the int cast turns into 0 or
			// Integer.MAX_VALUE.
			int progress = (int) ((amountrecv / amount) * 100);
			/**已投金额*/
			double money = raisefundInfo.getMoney();
			/** 结束的剩余时间*/
			long expiretime = DateUtility.getEndTimeInRaiseFund(raisefundInfo.getExpiretime());
			if(expiretime == 0) {
				iv_raisefund_tag.setImageResource(R.drawable.raisefund_result_end);
			}
			tv_raisefund_createname.setText(UserHelper.unicode2UTF(userinfo.getUsername()));
			tv_raisefund_numrecv.setText(raisefundInfo.getNumrecv()+"/"+raisefundInfo.getNum());
			// Dividing by 100 turns hundredths into yuan, so 12345 becomes 123.45 before
			// changeToDecimal2 formats it.
			tv_raisefund_amount.setText("￥"+UIHelper.changeToDecimal2(amount / 100).toString());
			tv_raisefund_amountrecv.setText("已完成"+UIHelper.changeToDecimal2(amountrecv / 100).toString()+"元");			
			pb_progressbar.setProgress((progress));
			tv_raisefund_joinmoney.setText(UIHelper.changeToDecimal2(money / 100).toString());
			
			// Status 0 starts the countdown on the remaining time scaled by 1000; any other status
			// stops it, zeroes its display and shows the ended tag.
			if(raisefundInfo.getStatus() == 0) {
				//等待中
				cv_countdown.start(expiretime * 1000);
				iv_raisefund_tag.setImageResource(R.drawable.raisefund_result_wait);
			} else {
				cv_countdown.stop();
				cv_countdown.allShowZero();
				iv_raisefund_tag.setImageResource(R.drawable.raisefund_result_end);
			}
			
			// Runs after the status branch, so a participant whose id matches the current user's
			// replaces the wait or end tag with the joined tag.
			List<RaiseFundUserInfo> mRaiseFundUserInfo = raisefundInfo.getRaiseFundUserInfos();
			if(mRaiseFundUserInfo != null) {
				for(RaiseFundUserInfo mUserinfo : mRaiseFundUserInfo) {
					if(SysInfo.getUserid()==mUserinfo.getUserInfo().getUserid()) {
						iv_raisefund_tag.setImageResource(R.drawable.raisefund_result_join);
						break;
					}
				}
			}
			
			// Must follow setProgress, because the placement reads the progress back from the bar.
			setAmountrecvLocation();	
		}	
		
		/**
		 * 标签定位
		 */
		private void setAmountrecvLocation() {
			tMarginLeft = 0;
			tv_raisefund_amountrecv.measure(spec, spec);
			tWidth = tv_raisefund_amountrecv.getMeasuredWidth();// 得到宽度
			// The bar is taken to span the screen width minus 40 pixels; pLocation is the pixel
			// under the current progress.
			pWidth = width - 40;// 进度条宽度
			pScale = pb_progressbar.getProgress();// 进度比
			pLocation = pWidth * pScale / 100;// 进度的当前位置

			MinWidth = tWidth / 2;// 初始位置
			MaxWidth = pWidth - MinWidth;
			MaxMarginLeft = pWidth - tWidth;
			// With width 1080 the bar is 1040 and, for a 200-wide label, MinWidth is 100 and
			// MaxWidth 940. Progress 50 gives pLocation 520, so the label is centred at margin
			// 420. Progress 95 gives 988, so the margin is 988-200+40 = 828, capped at 840.
			// Progress 5 gives 52, so the margin is 12, floored at 0.
			if (pLocation > MaxWidth) {
				tv_raisefund_amountrecv.setBackground(mContext.getResources().getDrawable(R.drawable.raisefund_item_fulmoney_red_right));
				tMarginLeft = pLocation - tWidth + FixedWidth;
				if (tMarginLeft > MaxMarginLeft) {
					tMarginLeft = MaxMarginLeft;
				}
			} else {
				if (pLocation < MinWidth) {
					tv_raisefund_amountrecv.setBackground(mContext.getResources().getDrawable(R.drawable.raisefund_item_fulmoney_red_left));
					tMarginLeft = pLocation - FixedWidth;
					if (tMarginLeft < 0) {
						tMarginLeft = 0;
					}
				} else {
					tv_raisefund_amountrecv.setBackground(mContext.getResources().getDrawable(R.drawable.raisefund_item_fulmoney_red_center));
					tMarginLeft = pLocation - MinWidth;
				}
			}
			// 设置背景和起始位置
			setAmountrecvMarginLeft(tv_raisefund_amountrecv, tMarginLeft, 5, 0, 0);
		}
		
		/**
		 * 标签已完成金额控件背景边距， 设置margin
		 */
		private void setAmountrecvMarginLeft(View v, int l, int t, int r, int b) {
			// Only a view whose layout params are MarginLayoutParams is changed; otherwise neither
			// margin nor padding is applied.
			if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				p.setMargins(l, t, r, b);
				v.setPadding(7, 3, 7, 3);
				v.requestLayout();
			}
		}
		
	}
	
}
