/*
 * Shows the car brands held by SysInfo in a list and, when a brand is tapped, opens
 * CarTypeActivity with that brand's models and icon so the user can pick a model. The pick comes
 * back through onActivityResult, which copies modelid, model and icon into this screen's own
 * result and finishes. The caller of this screen therefore gets the chosen model in one step.
 * Backing out of the model screen leaves this brand list open for another choice.
 */
package cn.tornenia.view.myview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.entity.UserVehicle;
import cn.tornenia.entity.UserVehicleModel;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择爱车品牌：品牌来自 SysInfo 的车型表, 点品牌后由 CarTypeActivity 选车型,
 * 选中的 modelid/model/icon 原样返回给调用者.
 */
public class CarAddActivity1 extends BaseActivity {
	private static final int REQUEST_MODEL = 1;
	private ListView brandListView;
	/**
	 * The adapter shows this same list instance, so a tap position indexes straight into it.
	 */
	private List<UserVehicle> brandList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_addcar_brand);
		aq.id(R.id.tv_header_title).text(R.string.lb_addcar_brand_title);
		aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		brandList = SysInfo.getUserVehicleList();
		brandListView = (ListView) findViewById(R.id.brand_listview);
		brandListView.setAdapter(new BrandAdapter(this, brandList));
		brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserVehicle brand = brandList.get(position);
				Intent intent = new Intent(CarAddActivity1.this, CarTypeActivity.class);
				// The extra needs an ArrayList of Parcelable items, so the brand's model list is
				// copied into one.
				intent.putParcelableArrayListExtra("list", new ArrayList<UserVehicleModel>(brand.getModelList()));
				intent.putExtra("icon", brand.getIcon());
				startActivityForResult(intent, REQUEST_MODEL);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK reply that carries data is passed on; a cancelled model pick changes nothing
		// here.
		if (requestCode == REQUEST_MODEL && resultCode == RESULT_OK && data != null) {
			Intent result = new Intent();
			// A missing modelid reads as 0.
			result.putExtra("modelid", data.getIntExtra("modelid", 0));
			result.putExtra("model", data.getStringExtra("model"));
			result.putExtra("icon", data.getStringExtra("icon"));
			setResult(RESULT_OK, result);
			finish();
		}
	}

	private class BrandAdapter extends ArrayAdapter<UserVehicle> {
		public BrandAdapter(Context context, List<UserVehicle> objects) {
			super(context, R.layout.activity_my_addcar_brand_item, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one, and inflates a new row only when it
			// does not.
			View view = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.activity_my_addcar_brand_item, parent, false);
			UserVehicle brand = getItem(position);
			((TextView) view.findViewById(R.id.tv_brand_initial)).setText(brand.getInitial());
			((TextView) view.findViewById(R.id.tv_brand_name)).setText(brand.getBrand());
			return view;
		}
	}
}
