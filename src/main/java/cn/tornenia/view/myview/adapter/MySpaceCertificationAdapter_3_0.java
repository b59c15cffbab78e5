/*
 * Shows a fixed set of six certification rows for one user (phone, photo, identity, car,
 * education, assets), filled from a JSON string of proof states. The row count is the number of
 * titles in CONTENT, and each position picks both its title and its pair of JSON keys. The status
 * read from those keys decides whether the description text, the status text, or neither is shown.
 * There are no item objects; each row is driven by its position alone.
 */
package cn.tornenia.view.myview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.qiuou.R;

import org.json.JSONObject;

/**
 * 版本3的我的主页–我的认证
 * 
 * */

public class MySpaceCertificationAdapter_3_0 extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * JSON text with a status field and a description field for each certification type. It is
	 * parsed again on each bind.
	 */
	private String prove;
	private ViewHolder holder;

	/**
	 * Row titles. Each index matches a position branch in setContentView, so this order must stay
	 * in step with those branches.
	 */
	private final String[] CONTENT = { "手机认证", "照片认证", "身份认证", "爱车认证", "学历认证", "财产认证" };

	public MySpaceCertificationAdapter_3_0(Context mContext, String prove) {

		this.mInflater = LayoutInflater.from(mContext);
		this.prove = prove;
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.fragment_myspace_certification_item, null);
			findView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setContentView(position);
		return convertView;
	}

	private void findView(ViewHolder holder, View convertView) {
	}

	private class ViewHolder {

		private TextView tv_certification_title, tv_certification_content,
				tv_certification_status;
		private ImageView icon;

		private void setContentView(int position) {
			tv_certification_title.setText(CONTENT[position]);
			String desc = "";
			int status = 0; // 0为未认证  1为认证成功  -1为认证失败
			// Parsed anew for each row. Each lookup below passes 0 or an empty string as its
			// fallback value.
			JSONObject proveJson = JSONHelper.string2JSONObject(prove);
			if (position == 0) {
				status = JSONHelper.getInt(proveJson, "mobile", 0);
				desc = JSONHelper.getString(proveJson, "mobileno", "");
			} else if (position == 1) {
				status = JSONHelper.getInt(proveJson, "head", 0);
				desc = JSONHelper.getString(proveJson, "headdesc", "");
			} else if (position == 2) {
				status = JSONHelper.getInt(proveJson, "idcard", 0);
				desc = JSONHelper.getString(proveJson, "idcarddesc", "");
			} else if (position == 3) {
				status = JSONHelper.getInt(proveJson, "vehicle", 0);
				// The car is described by its model, as on the certification page.
				int vehiclemodelid = JSONHelper.getInt(proveJson, "vehiclemodelid", 0);
				// A model id of 0 leaves the description empty without a lookup. Any other id is
				// resolved through SysInfo to its vehicle model name.
				desc = vehiclemodelid == 0 ? "" : SysInfo.getUserVehicleById(vehiclemodelid).getVehicleModel();
			} else if (position == 4) {
				status = JSONHelper.getInt(proveJson, "edu", 0);
				desc = JSONHelper.getString(proveJson, "edudesc", "");
			} else if (position == 5) {
				status = JSONHelper.getInt(proveJson, "asset", 0);
				desc = JSONHelper.getString(proveJson, "assetdesc", "");
			}
			// Status 0 hides both texts, and 1 shows only the description, such as the phone
			// number from "mobileno". -1 shows only the status text, and any other value leaves
			// visibility as it was.
			if(status == 0){
				tv_certification_status.setVisibility(View.GONE);
				tv_certification_content.setVisibility(View.GONE);				
			}else if(status == 1){
				tv_certification_status.setVisibility(View.GONE);
				tv_certification_content.setVisibility(View.VISIBLE);
				tv_certification_content.setText(desc);
			}else if(status == -1){
				tv_certification_content.setVisibility(View.GONE);
				tv_certification_status.setVisibility(View.VISIBLE);			
			}

		}
	}
}
