/*
 * Holds the smoking and drinking part of the current user's profile. initData reads the user's
 * record from the local database and loads the two label arrays from resources.
 * showSingleSelectDialog shows those labels on a wheel. updateUserInfo sends changed fields to the
 * server as one JSON object, and mHandler gets the reply. On success the handler saves the edited
 * record locally. On any of three listed error codes it reloads the record from the database and
 * shows a toast.
 */
package cn.tornenia.view.myview.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.wheel.widget.WheelView;
import cn.tornenia.view.component.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.Map;

import org.json.JSONObject;

public class DataLifeActivity_3_0 extends BaseActivity {

	/**
	 * Working copy of the current user's record. loadDataFromDb replaces it, and mHandler saves it
	 * back to the database after a successful update.
	 */
	private UserInfo mUserInfo;
	private Context mContext;
	/**
	 * Every database access in this class opens the adapter and closes it again straight after.
	 */
	private UserInfoAdapter dbUserInfoAdapter;

	private ProgressDialog prgDialog;
	/**
	 * Fetched from the application bean registry when the activity is built. Its excute call
	 * reports the server's reply to mHandler.
	 */
	private WSRequest wsRequest = (WSRequest) ApplicationContext
			.getBean("wsRequest");

	/**
	 * Label arrays from resources, filled by initData.
	 */
	private String[] smoke;
	private String[] drink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ms_data_life_3_0);
		mContext = this;
		dbUserInfoAdapter = new UserInfoAdapter(this);
	}

	/**
	 * Reads the user record first, then the two label arrays from resources.
	 */
	private void initData() {
		loadDataFromDb();
		smoke = getResources().getStringArray(R.array.array_myspace_smoke);
		drink = getResources().getStringArray(R.array.array_myspace_drink);
	}

	/**
	 * Reads the record for SysInfo.getUserid() and replaces mUserInfo, so any local edit not yet
	 * saved is lost.
	 */
	private void loadDataFromDb() {
		dbUserInfoAdapter.open();
		mUserInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
	}

	/**
	 * Inflates the single-wheel layout, shows it in a dialog that closes on an outside touch, and
	 * fills the wheel with one item per array entry.
	 */
	private void showSingleSelectDialog(int clickId, final String[] array,
			final String key) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_singlewheel, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		TextView ok = (TextView) view.findViewById(R.id.tv_singlewheel_ok);

		final WheelView wheelview_singlewheel = (WheelView) view
				.findViewById(R.id.wheelview_singlewheel);
		wheelview_singlewheel.setViewAdapter(new ArrayWheelAdapter<String>(
				mContext, array));
	}

	// 更新用户资料
	private void updateUserInfo(Map<String, Object> map) {
		// Copies each map entry into a JSON object through JSONHelper.putObject, then POSTs it to
		// "/service/excute" under Command.ID_updateUserInfo. The reply comes back through mHandler
		// as a message whose what is that command id.
		JSONObject param = new JSONObject();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			JSONHelper.putObject(param, e.getKey(), e.getValue());
		}
		System.out.println("更新用户信息：" + param.toString());
		try {
			wsRequest
					.excute(new HttpCMParameter("/service/excute",
							Command.ID_updateUserInfo, mHandler,
							HttpMethod.POST, param));
		} catch (NetworkException e) {
			// If the request cannot be sent, the stack trace is printed and the user sees a
			// network-disabled toast.
			e.printStackTrace();
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is being created, so it handles
	 * messages on the looper of that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the server's result code. Comparing it with the int literals below
			// unboxes it, so values are compared, not references.
			Integer done = Integer.valueOf(msg.arg1);

			// Only update replies are handled, and the progress dialog is dismissed first for each
			// of them.
			if (msg.what == Command.ID_updateUserInfo) {
				cancleProgressDialog();
				if (done == Constants.DONECODE_SUCCESS) {
					// Success: the edited mUserInfo is written to the local database, so the next
					// load returns the new values.
					dbUserInfoAdapter.open();
					dbUserInfoAdapter.update(mUserInfo, true);
					dbUserInfoAdapter.close();
				} else if (done == 101021) {
					// This and the next two codes reload the record, dropping the local edit, and
					// then show a message specific to the code.
					loadDataFromDb();
					UIHelper.showToast(mContext,
							R.string.lb_myspace_error101021_3_0);
				} else if (done == 101022) {
					loadDataFromDb();
					UIHelper.showToast(mContext,
							R.string.lb_myspace_error101022_3_0);
				} else if (done == 101023) {
					loadDataFromDb();
					UIHelper.showToast(mContext,
							R.string.lb_myspace_error101023_3_0);
				}
			}
		}
	};

	private void showProgressDialog(String tipname) {
		// Indeterminate and not cancelable by the user. The reference is kept so
		// cancleProgressDialog can dismiss it.
		prgDialog = ProgressDialog.show(this, null, tipname, true, false);
	}

	private void cancleProgressDialog() {
		// Does nothing when no dialog is showing. Clearing the field stops a second call from
		// dismissing the same dialog again.
		if (prgDialog != null && prgDialog.isShowing()) {
			prgDialog.dismiss();
			prgDialog = null;
		}
	}
}
