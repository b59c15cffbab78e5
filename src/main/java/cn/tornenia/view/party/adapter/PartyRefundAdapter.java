/*
 * Lists PartyRefundInfo options as rows with an id, a title and a radio button. Only the row whose
 * pay id equals selectId is checked. Callers read and change the choice through getSelectId and
 * setSelectId. setSelectId does not redraw, so a new choice appears only once the list is
 * refreshed. Rows reuse a ViewHolder kept in each view's tag.
 */
package cn.tornenia.view.party.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.tornenia.qiuou.R;
import cn.tornenia.view.party.bean.PartyRefundInfo;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class PartyRefundAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<PartyRefundInfo> paytypelist;
	/**
	 * Keyed by pay id and filled in the constructor; if two items share an id, the later one wins.
	 */
	private HashMap<Integer,PartyRefundInfo> map;
	/**
	 * The default of 1 checks the option whose pay id is 1; if no option has that id, no radio is
	 * checked.
	 */
	private int selectId=1;
	
	@SuppressLint("UseSparseArrays")
	public PartyRefundAdapter(Context context,List<PartyRefundInfo> list){
		this.paytypelist=list;
		mInflater = LayoutInflater.from(context);
		map=new HashMap<Integer, PartyRefundInfo>();
		refreshMap();
		selectId=1;
	}
	
	private void refreshMap(){
		// Assumes the list passed to the constructor is non-null, as does getCount.
		for(int i=0;i<paytypelist.size();i++){
			map.put(paytypelist.get(i).getPay_id(), paytypelist.get(i));
		}
	}
	
	public int getSelectId() {
		return selectId;
	}

	public void setSelectId(int selectId) {
		this.selectId = selectId;
	}

	@Override
	public int getCount() {
		return paytypelist.size();
	}

	@Override
	public Object getItem(int position) {
		return paytypelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_reason_item, null);
			findView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(paytypelist.get(position));
		return convertView;
	}

	/**
	 * A single field shared by every row; getView reassigns it before each use.
	 */
	private ViewHolder holder;

	private class ViewHolder {
		/** 支付方式ID*/
		private TextView party_signup_item_id;
		/** 支付题目*/
		private TextView party_signup_item_name;
		/** 支付选中按钮*/
		private RadioButton party_signup_item_radiobtn;
		

		public void setData(PartyRefundInfo info) {
			party_signup_item_id.setText(String.valueOf(info.getPay_id()));
			party_signup_item_name.setText(info.getPay_title());	
			
			// For example, with selectId 2 the row with pay id 2 is checked and the rest are
			// cleared. The explicit clear is needed because a recycled view keeps its previous
			// checked state.
			if(info.getPay_id()==selectId){
				party_signup_item_radiobtn.setChecked(true);
			}else{
				party_signup_item_radiobtn.setChecked(false);
			}		
		}
	}

	private void findView(View convertView, ViewHolder holder) {
		holder.party_signup_item_id = (TextView) convertView.findViewById(R.id.party_signup_item_id);
		holder.party_signup_item_name = (TextView) convertView.findViewById(R.id.party_signup_item_name);
		holder.party_signup_item_radiobtn = (RadioButton) convertView.findViewById(R.id.party_signup_item_radiobtn);
	}

	/**
	 * PartyPayTypeInfo here is a type parameter, not a class, so onSelected takes whatever type an
	 * implementer binds it to.
	 */
	public interface OnSelectChangeListener<PartyPayTypeInfo> {
		public void onSelected(PartyPayTypeInfo item);
	}
	
	
}
