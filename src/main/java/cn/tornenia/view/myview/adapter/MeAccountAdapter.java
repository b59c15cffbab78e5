/*
 * Shows a list of account entries, each row an icon and a name taken from an AccountItem. getView
 * inflates a row once and keeps its two child views in a ViewHolder stored as the row's tag.
 * Recycled rows reuse that holder, so each bind only runs setData.
 */
package cn.tornenia.view.myview.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.entity.vo.AccountItem;
import cn.tornenia.qiuou.R;

import com.example.commonlibrary.ImageLoaderUtility;

import java.util.List;

public class MeAccountAdapter extends BaseAdapter {
	
	private List<AccountItem> partylist;
	private LayoutInflater mInflater;

	public MeAccountAdapter(Context context,List<AccountItem> partylist)
	{		
		this.partylist=partylist;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		
		// A null list counts as empty, so the list shows no rows.
		return partylist == null ? 0 : partylist.size();
	}

	@Override
	public Object getItem(int arg0) {
		
		return partylist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		
		// The id is the position itself.
		return arg0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView == null) {			
			holder = new ViewHolder();			
	
			convertView = mInflater.inflate(R.layout.me_account_item, null);			
			findView(convertView, holder);
			convertView.setTag(holder);
		}else{
			// A recycled row already carries the holder set when it was created, so the child
			// views are not looked up again.
			holder=(ViewHolder) convertView.getTag();
		}
		
		// The holder is refilled on every bind because a recycled row still shows the data of
		// whatever position it held before.
		holder.setData(partylist.get(position),position);
		
		return convertView;
	}
	
	
	private void findView(View convertView, ViewHolder holder) {
		holder.ic = (ImageView) convertView.findViewById(R.id.me_account_item_ic);
		holder.name = (TextView) convertView.findViewById(R.id.me_account_item_name);		
	}
	
	private class ViewHolder {
		
		private ImageView ic;
		private TextView name;
			
		public void setData(AccountItem hotinfo,int position) {
			name.setText(hotinfo.getItemName());
			ImageLoaderUtility.loadImage(this.ic,"drawable://" + hotinfo.getIcId());
		}
	}

}
