/*
 * Shows and edits the current user's company, work, degree and university. Company, work and
 * degree are stored as 1-based indexes into resource label arrays, where 0 or less means unset;
 * the university is shown by its name. A row tap opens a wheel dialog. Confirming writes the
 * choice into mUserInfo at once and POSTs it to the server. mHandler then saves the record locally
 * and redraws on success, or reloads it from the database on failure. The university row opens
 * UniversityActivity instead, and on return the record is reloaded and redrawn.
 */
package cn.tornenia.view.myview.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import cn.tornenia.common.util.StringUtility;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DataWorkActivity_3_0 extends BaseActivity {

	private UserInfo mUserInfo;
	private Context mContext;
	private UserInfoAdapter dbUserInfoAdapter;

	private ProgressDialog prgDialog;
	private WSRequest wsRequest = (WSRequest) ApplicationContext
			.getBean("wsRequest");

	/**
	 * Label arrays. A stored value n from 1 to the array length shows array[n-1].
	 */
	private String[] company;
	private String[] work;
	private String[] degree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ms_data_work_3_0);
		mContext = this;
		dbUserInfoAdapter = new UserInfoAdapter(this);

		// Data must load before updateView, which indexes these arrays with fields of mUserInfo.
		initData();
		initView();
		updateView();
	}

	private void initData() {
		loadDataFromDb();
		company = getResources().getStringArray(R.array.array_myspace_company);
		work = getResources().getStringArray(R.array.array_myspace_work);
		degree = getResources().getStringArray(R.array.array_myspace_degree);
	}

	/**
	 * Replaces mUserInfo with the record for SysInfo.getUserid(), dropping any edit that has not
	 * been saved.
	 */
	private void loadDataFromDb() {
		dbUserInfoAdapter.open();
		mUserInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
	}

	/**
	 * Sets the title, shows the arrow on each of the four rows, and sends the back button and all
	 * four rows to one listener.
	 */
	private void initView() {
		aq.id(R.id.tv_header_title).text(R.string.lb_ms_data_workstudy);
		aq.id(R.id.iv_ms_companyarrow).visible();
		aq.id(R.id.iv_ms_workarrow).visible();
		aq.id(R.id.iv_ms_degreearrow).visible();
		aq.id(R.id.iv_ms_universityidarrow).visible();

		aq.id(R.id.iv_header_back).clicked(clickListener);
		aq.id(R.id.ll_ms_company).clicked(clickListener);
		aq.id(R.id.ll_ms_work).clicked(clickListener);
		aq.id(R.id.ll_ms_degree).clicked(clickListener);
		aq.id(R.id.ll_ms_universityid).clicked(clickListener);

	}

	private void updateView() {

		// Values above zero are 1-based, so a stored company of 2 shows company[1]. Zero or a
		// negative value shows the "no info" text.
		if (mUserInfo.getCompany() > 0) {
			aq.id(R.id.tv_ms_company_value).text(
					company[(mUserInfo.getCompany() - 1)]);
		} else {
			aq.id(R.id.tv_ms_company_value).text(R.string.lb_ms_data_noinfo);
		}

		if (mUserInfo.getWork() > 0) {
			aq.id(R.id.tv_ms_work_value).text(work[mUserInfo.getWork() - 1]);
		} else {
			aq.id(R.id.tv_ms_work_value).text(R.string.lb_ms_data_noinfo);
		}
		if (mUserInfo.getDegree() > 0) {
			aq.id(R.id.tv_ms_degree_value).text(
					degree[mUserInfo.getDegree() - 1]);
		} else {
			aq.id(R.id.tv_ms_degree_value).text(R.string.lb_ms_data_noinfo);
		}
		// The university is kept as a name, not an index, so it is shown as long as it is not
		// blank.
		if (StringUtility.isNotBlank(mUserInfo.getUniversityname())) {
			aq.id(R.id.tv_ms_universityid_value).text(
					mUserInfo.getUniversityname());
		} else {
			aq.id(R.id.tv_ms_universityid_value).text(R.string.lb_ms_data_noinfo);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_header_back:
				finish();
				break;
			case R.id.ll_ms_company:
				// The row id is passed on so the OK handler knows which field of mUserInfo to set.
				// The key becomes the JSON field name sent to the server.
				showSingleSelectDialog(R.id.ll_ms_company, company, "company");
				break;
			case R.id.ll_ms_work:
				showSingleSelectDialog(R.id.ll_ms_work, work, "work");
				break;
			case R.id.ll_ms_degree:
				showSingleSelectDialog(R.id.ll_ms_degree, degree, "degree");
				break;
			case R.id.ll_ms_universityid: {
				// Request code 0; onActivityResult reloads the record rather than reading the
				// returned Intent.
				Intent intent = new Intent(mContext, UniversityActivity.class);
				startActivityForResult(intent, 0);
			}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored. A return from UniversityActivity always reloads from
		// the database and redraws.
		if (requestCode == 0) {
			loadDataFromDb();
			updateView();
		}
	};

	/**
	 * Builds a dialog with one wheel listing the array. Confirming takes the selected index for
	 * the field chosen by position and submits it under key.
	 */
	private void showSingleSelectDialog(final int position,
			final String[] array, final String key) {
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

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closes the wheel dialog and shows a progress dialog. mHandler or the
				// network-failure path in updateUserInfo dismisses it.
				dialog.cancel();
				showProgressDialog(getString(R.string.lb_myspace_updatetip_3_0));
				// 向服务器提交
				Map<String, Object> map = new HashMap<String, Object>();
				if (position == R.id.ll_ms_company) {
					// The wheel index starts at 0 while stored values start at 1. Picking the
					// third entry gives index 2, stores 3, and sends {"company":3}.
					mUserInfo.setCompany(wheelview_singlewheel.getCurrentItem() + 1);
					map.put(key, mUserInfo.getCompany());
				} else if (position == R.id.ll_ms_work) {
					mUserInfo.setWork(wheelview_singlewheel.getCurrentItem() + 1);
					map.put(key, mUserInfo.getWork());
				} else if (position == R.id.ll_ms_degree) {
					mUserInfo.setDegree(wheelview_singlewheel.getCurrentItem() + 1);
					map.put(key, mUserInfo.getDegree());
				}
				// mUserInfo already holds the new value before the server answers. mHandler either
				// saves it or reloads the record to drop it.
				updateUserInfo(map);
			}
		});
	}

	// 更新用户资料
	private void updateUserInfo(Map<String, Object> map) {
		// Puts each map entry into a JSON object and POSTs it to "/service/excute" under
		// Command.ID_updateUserInfo. The reply comes back through mHandler.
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
			e.printStackTrace();
			// No reply will reach mHandler when sending fails, so the progress dialog is dismissed
			// here instead.
			cancleProgressDialog();
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 holds the server's result code. Comparing it with the int literals unboxes it,
			// so values are compared.
			Integer done = Integer.valueOf(msg.arg1);

			if (msg.what == Command.ID_updateUserInfo) {
				cancleProgressDialog();
				// Success: saves the edited record and redraws, which is the first time the new
				// choice appears on screen.
				if (done == Constants.DONECODE_SUCCESS) {
					dbUserInfoAdapter.open();
					dbUserInfoAdapter.update(mUserInfo, true);
					dbUserInfoAdapter.close();
					updateView();
				} else if (done == 101021) {
					// These three codes reload the record and show a code-specific toast. The view
					// was not redrawn with the rejected choice, so the old value stays on screen.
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
				} else {
					// Any other code reloads the record to drop the local edit, without a message.
					loadDataFromDb();
				}
			}
		}
	};

	private void showProgressDialog(String tipname) {
		// Indeterminate and not cancelable by the user. The reference is kept so the handler can
		// dismiss it.
		prgDialog = ProgressDialog.show(this, null, tipname, true, false);
	}

	private void cancleProgressDialog() {
		// Does nothing when no dialog is showing. The field is cleared so a later call does not
		// dismiss it twice.
		if (prgDialog != null && prgDialog.isShowing()) {
			prgDialog.dismiss();
			prgDialog = null;
		}
	}
}
