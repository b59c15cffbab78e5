/*
 * Shows the participants of one raise fund as rows of fragment_raisefund_user_item with avatar,
 * name, amount put in, time and, once ended, the amount received. updateData replaces the whole
 * list and refreshes. getView reuses rows through a ViewHolder kept in the view tag, and
 * setContentView rewrites each field from the row's record.
 */
package cn.tornenia.view.latestmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.raisefund.RaiseFundUserInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 约凑进度用户列表适配器
 *
 */
public class RaiseFundUserListAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<RaiseFundUserInfo> userList = null;
	
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound at that moment.
	 */
	private ViewHolder holder;
	
	public RaiseFundUserListAdapter(Context context) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		
		userList = new ArrayList<RaiseFundUserInfo>();
	}
	
	/**
	 * 刷新数据
	 */
	public void updateData(List<RaiseFundUserInfo> recoundInfoList) {
		// Clears before adding, so the given list fully replaces the old rows; this adapter has no
		// append method.
		userList.clear();
		userList.addAll(recoundInfoList);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Recycled rows carry their holder in the tag, so findViewById runs only when a row is
        // first inflated.
        if(convertView != null) {
        	holder = (ViewHolder)convertView.getTag();
        } else {
        	convertView = mInflater.inflate(R.layout.fragment_raisefund_user_item, null);
        	holder = new ViewHolder();
        	holder.buildView(convertView);
        	convertView.setTag(holder);
        }
        // Every field is rewritten for this position.
        holder.setContentView(userList.get(position));
        return convertView;
    }

	private class ViewHolder {
		
		private CircleImageView civ_raisefund_list_userlogo;
		private TextView tv_raisefund_list_username;
		private TextView tv_raisefund_list_money;
		private TextView tv_raisefund_list_time;
		private TextView tv_raisefund_get_money;
		
		private void buildView(View convertView) {
			civ_raisefund_list_userlogo = (CircleImageView)convertView.findViewById(R.id.civ_raisefund_list_userlogo);
			tv_raisefund_list_username = (TextView)convertView.findViewById(R.id.tv_raisefund_list_username);
			tv_raisefund_list_money = (TextView)convertView.findViewById(R.id.tv_raisefund_list_money);
			tv_raisefund_list_time = (TextView)convertView.findViewById(R.id.tv_raisefund_list_time);
			tv_raisefund_get_money = (TextView)convertView.findViewById(R.id.tv_raisefund_get_money);
		}

		private void setContentView(RaiseFundUserInfo userinfo) {
			
			UserInfo info = userinfo.getUserInfo();
			// A blank head clears the image view, so a reused row does not keep the image
			// it last showed.
			if(!StringUtility.isBlank(info.getShead())) {
				String headImgUrl = FileUtility.getFileURL(info.getShead(), 2);
				ImageLoaderUtil.loadImageWithRound(civ_raisefund_list_userlogo, info.getSex(),new String[]{headImgUrl});
			} else {
				civ_raisefund_list_userlogo.setImageDrawable(null);
			}
			
			tv_raisefund_list_username.setText(UserHelper.unicode2UTF(info.getUsername()));
			// The double cast keeps the fraction: 1550 / 100 gives 15.5, where integer division
			// would give 15.
			tv_raisefund_list_money.setText("投入: +"+UIHelper.changeToDecimal2((double)userinfo.getMoney() / 100).toString()+"元");

			String defineTime = DateUtility.getDefineTime(userinfo.getTime());
			tv_raisefund_list_time.setText(defineTime);
			
			// Status 0 uses INVISIBLE rather than GONE, so the row keeps the same layout space.
			// The else branch makes the text visible again, which a reused row needs after an
			// earlier waiting record hid it.
			if(userinfo.getStatus() == 0){//等待中
				tv_raisefund_get_money.setVisibility(View.INVISIBLE);
			}else{//已结束
				tv_raisefund_get_money.setVisibility(View.VISIBLE);
				// Received money is in hundredths and is scaled by 100 with the same double
				// division as the amount put in.
				tv_raisefund_get_money.setText("收到+"+UIHelper.changeToDecimal2((double)userinfo.getRecvmoney() / 100).toString()+"元");
			}
		}
	}
	
}
