/*
 * Shows the vehicle models passed in the "list" extra and returns the tapped one to the caller
 * with RESULT_OK. The result carries the "icon" extra unchanged, along with that model's id and
 * name, and the activity then finishes. A handler also chains two replies: a submitMyVehicle
 * success sends an updateUserInfo request with vehicleshow set to 1. A successful update then
 * shows an alert whose OK button opens the main screen on the "ME" tab.
 */
package cn.tornenia.view.myview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.UserVehicleModel;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.MainActivity_3_0;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CarTypeActivity extends BaseActivity {
	private final String tag = "CarTypeActivity";
	private ImageView backImg = null;
	private ListView contentListView = null;
	private List<UserVehicleModel> modelList;
	private VerhicleContentAdapter contentAdapter;
	private TextView btn_save;
	/**
	 * A row whose position equals this value is drawn checked; -1 checks no row.
	 */
	private int selectedIndex = -1;
	/**
	 * Read from the starting intent and returned unchanged with the chosen model.
	 */
	private String icon;
	private boolean isKeyBacked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_addcar_content);
		modelList = new ArrayList<UserVehicleModel>();
		icon = this.getIntent().getStringExtra("icon");
		List<UserVehicleModel> t = getIntent()
				.getParcelableArrayListExtra("list");
		// The models are copied into modelList, and both the adapter and the click listener index
		// this same list by position.
		modelList.addAll(t);

		initView();
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed only while isKeyBacked is true; otherwise the default handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isKeyBacked) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initData() {
		contentAdapter = new VerhicleContentAdapter(this,
				R.layout.activity_my_addcar_content_item, modelList);
		contentListView.setAdapter(contentAdapter);
		contentAdapter.notifyDataSetChanged();

	}

	private void initView() {

		backImg = (ImageView) findViewById(R.id.iv_header_back);
		contentListView = (ListView) findViewById(R.id.content_listview);
		contentListView.setOnItemClickListener(mOnItemClickListener);
		backImg.setOnClickListener(mOnClickListener);
	}



	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.iv_header_back:
				finish();
				break;
			default:
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.putExtra("icon", icon);
			// The position indexes modelList, which is the list the adapter shows, so the row and
			// the model match.
			intent.putExtra("modelid", modelList.get(position).getModelid());
			intent.putExtra("model", modelList.get(position).getModel());

			setResult(RESULT_OK, intent);
			finish();
		}
	};

	private class VerhicleContentAdapter extends ArrayAdapter<UserVehicleModel> {
		private int resourceId;

		public VerhicleContentAdapter(Context context, int textViewResourceId,
				List<UserVehicleModel> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			// Rows are recycled, so both check states are set explicitly below; otherwise a reused
			// row could keep an old check mark.
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceId,
						parent, false);
			} else {
				view = convertView;
			}

			TextView verhicle_model_name = (TextView) view
					.findViewById(R.id.verhicle_model_name);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
			if (position == selectedIndex) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);

			}
			verhicle_model_name.setText(modelList.get(position).getModel());
			return view;
		}
	}

	private UserRequest userReq = (UserRequest) ApplicationContext
			.getBean("userRequest");

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// A submit success does not close the progress dialog here; the dialog stays open
			// until the updateUserInfo reply arrives.
			if (msg.what == Command.ID_submitMyVehicle) {

				int donecode = msg.arg1;
				if (donecode == Constants.DONECODE_SUCCESS) {

					// Builds {"vehicleshow":1}, whose reply returns to this handler under
					// Command.ID_updateUserInfo.
					JSONObject jsonObject = new JSONObject();
					JSONHelper.putInt(jsonObject,
							"vehicleshow", 1);
					updateUserInfo(jsonObject);
				} else if (donecode == 101191) {
					btn_save.setEnabled(true);
					cancleProgressDialog();
					UIHelper.showToast(CarTypeActivity.this,
							R.string.lb_lovecar_limit);
				}
			} else if (msg.what == Command.ID_updateUserInfo) {
				// The dialog is closed on every update reply, but only success shows the alert.
				cancleProgressDialog();
				int donecode = msg.arg1;
				if (donecode == Constants.DONECODE_SUCCESS) {
					Dialog dialog = new AlertDialog.Builder(CarTypeActivity.this)
							.setTitle(R.string.lb_add_lovecar_title)
							.setMessage(R.string.lb_add_lovecar_msg)
							.setPositiveButton(R.string.lb_OK,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											btn_save.setEnabled(true);
											Intent intent = new Intent(
													CarTypeActivity.this,
													MainActivity_3_0.class);
											intent.putExtra("tab", "ME");
											startActivity(intent);

										}
									}).create();
					// A touch outside the alert does not dismiss it, so the user must press OK.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} 

			}
		}

	};

	/*
	 * update user
	 */
	private void updateUserInfo(JSONObject target) {
		try {
			// The reply is delivered to mHandler; a NetworkException only shows a toast.
			userReq.updateUserInfo(target, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}

	}

	// progress dialog
	private ProgressDialog prgDialog;

	private void showProgressDialog(String tipname) {
		// The dialog is indeterminate and cannot be cancelled by the user.
		prgDialog = ProgressDialog.show(this, null, tipname, true, false);
	}

	private void cancleProgressDialog() {
		if (prgDialog != null) {
			prgDialog.dismiss();
			prgDialog = null;
		}
	}
}
