/*
 * Lets the user search universities by keyword as they type and, on tapping a result, saves that
 * university as the user's own. Each edit of the search box bumps querySeq and starts a worker
 * thread whose reply reaches mHandler tagged with that number, so replies to older edits are
 * dropped. resultList is the one list shared by the adapter, the handler and the click listener.
 * mUserInfo is loaded from the local database in onCreate and changed on click. It is written back
 * to the database, and the activity finishes with RESULT_OK, only when the server reports success.
 */
package cn.tornenia.view.myview.data;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索院校
 */
public class UniversityActivity extends BaseActivity {

	private EditText et_university_condition;
	private ListView lv_university_result;
	private SimpleAdapter adapter;
	/**
	 * Backs the SimpleAdapter; it is cleared and refilled in place because the adapter keeps this
	 * same reference.
	 */
	private List<Map<String, Object>> resultList;
	private ProgressDialog prgDialog;

	private UserInfoAdapter dbUserInfoAdapter;
	private UserInfo mUserInfo;
	private WSRequest wsRequest = (WSRequest) ApplicationContext
			.getBean("wsRequest");
	//帐号
	private AccountRequest accountRequest = (AccountRequest) ApplicationContext
			.getBean("accountRequest");
	private final int ID_QUERY_UNIVERSITY_LIST = 1;
	// Number of the latest search edit; replies to older queries are ignored.
	private int querySeq;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
			// For search replies arg1 is set by the worker thread to either success or network
			// failure.
			int doneCode = Integer.valueOf(msg.arg1);
			if (msg.what == Command.ID_updateUserInfo) {
				cancleProgressDialog();
				// mUserInfo already holds the new university from the click listener; only now is
				// it written to the database.
				if (doneCode == Constants.DONECODE_SUCCESS) {//成功
					dbUserInfoAdapter.open();
					dbUserInfoAdapter.update(mUserInfo, true);
					dbUserInfoAdapter.close();

					setResult(RESULT_OK);
					finish();
				} else if (doneCode == 101021) {
					UIHelper.showToast(UniversityActivity.this,
							R.string.lb_myspace_error101021_3_0);
				} else if (doneCode == 101022) {
					UIHelper.showToast(UniversityActivity.this,
							R.string.lb_myspace_error101022_3_0);
				} else if (doneCode == 101023) {
					UIHelper.showToast(UniversityActivity.this,
							R.string.lb_myspace_error101023_3_0);
				}
			} else if (msg.what == ID_QUERY_UNIVERSITY_LIST) {
				// Example: typing "a" then "ab" sends seq 1 and 2; if the reply for seq 1 arrives
				// last, 1 != 2 and it is dropped.
				if (msg.arg2 != querySeq) {
					return;
				}

				JSONObject body = (JSONObject) msg.obj;
				// After a network failure body is null, so it is read only when the transport
				// succeeded; a missing server doneCode becomes -1 and leads to the toast.
				if (doneCode == Constants.DONECODE_SUCCESS) {
					doneCode = JSONHelper.getInt(body, "doneCode", -1);
				}
				if (doneCode == Constants.DONECODE_SUCCESS) {
					//清空结果集合
					resultList.clear();
					resultList.addAll(convertList(body));

					if (resultList.size() > 0) {
						aq.id(R.id.lv_university_result).visible();
						aq.id(R.id.tv_university_noresult).gone();
					} else {
						aq.id(R.id.lv_university_result).gone();
						aq.id(R.id.tv_university_noresult).visible();
					}
					// Needed after changing resultList in place, or the ListView keeps showing the
					// old rows.
					adapter.notifyDataSetChanged();
				} else {
					UIHelper.showToast(UniversityActivity.this, "没有结果");
				}

			}
		}
	};

	/**
	 * Builds rows keyed "universityname" for the adapter and "universityid" for the click
	 * listener; on a JSONException it returns the rows built so far, and a missing "list" gives an
	 * empty result.
	 */
	private List<Map<String, Object>> convertList(JSONObject body) {

		List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
		try {
			JSONArray jsonArray = body.getJSONArray("list");

			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("universityid",
						jsonArray.getJSONObject(i).get("universityid"));
				map.put("universityname",
						jsonArray.getJSONObject(i).get("universityname"));
				resultList.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resultList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_university);

		// Must exist before initView, which binds the adapter to it.
		resultList = new ArrayList<Map<String, Object>>();
		dbUserInfoAdapter = new UserInfoAdapter(this);
		dbUserInfoAdapter.open();
		mUserInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		
		aq.id(R.id.tv_header_title).text(R.string.lb_ms_data_selectuniversity);
		//获取输入的关键词
		et_university_condition = (EditText) findViewById(R.id.et_university_condition);
		et_university_condition.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Also incremented when the box is emptied, so replies still in flight are ignored
				// and the list stays hidden.
				querySeq++;
				if (s.toString().trim().length() > 0) {
					queryUniversityList(s.toString());
				} else {
					resultList.clear();
					aq.id(R.id.lv_university_result).gone();
					aq.id(R.id.tv_university_noresult).visible();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		lv_university_result = (ListView) findViewById(R.id.lv_university_result);
		//展示适配器
		adapter = new SimpleAdapter(this, resultList,
				R.layout.view_university_item, new String[] { "universityname" },
				new int[] { R.id.tv_university_school });
		//完成显示的数据处理
		lv_university_result.setAdapter(adapter);
		lv_university_result
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						showProgressDialog(getString(R.string.lb_myspace_updatetip_3_0));

						// The cast assumes the id was parsed from JSON as an Integer.
						mUserInfo.setUniversityid((Integer) resultList.get(
								position).get("universityid"));
						mUserInfo.setUniversityname((String) resultList.get(
								position).get("universityname"));
						//进行修改
						Map<String,Object> params = new HashMap<String, Object>();
						//处理修改
						params.put("universityid", resultList.get(position).get("universityid"));
						// Only the id goes to the server; the name is kept in mUserInfo for the
						// local database.
						updateUserInfo(params);

					}

				});

	}

	/**
	 * @param qname
	 * 查询院校列表 
	 */
	private void queryUniversityList(final String qname) {

		// Read on the main thread when the request starts; reading querySeq later inside run would
		// pick up newer edits.
		final int seq = querySeq;
		Runnable mRunnable = new Runnable() {

			@Override
			public void run() {

				Message message = mHandler.obtainMessage(ID_QUERY_UNIVERSITY_LIST);
				message.arg2 = seq;
				try {
					JSONObject response = accountRequest.queryUniversityList(
							qname, 1);
					message.obj = response;
					message.arg1 = Constants.DONECODE_SUCCESS;
				} catch (NetworkException e) {
					// obj stays null here, which the handler relies on by not reading the body on
					// failure.
					message.arg1 = message.arg1 = Constants.DONECODE_FAILED_NETWORK;
				}
				mHandler.sendMessage(message);
			}
		};

		new Thread(mRunnable).start();

	}

	/**
	 * Copies params into a JSON object and posts it with Command.ID_updateUserInfo, so the reply
	 * comes to mHandler; a NetworkException thrown at once closes the dialog and shows a toast.
	 */
	private void updateUserInfo(Map<String, Object> params) {
		JSONObject jsonObject = new JSONObject();
        /**更新个人资料参数类型*/
		Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it
					.next();
			JSONHelper.putObject(jsonObject, entry.getKey(), entry.getValue());
		}
		//处理信息
		String str = jsonObject.toString();
        System.out.println("更新用户信息："+str);
		try {
			wsRequest
					.excute(new HttpCMParameter("/service/excute", Command.ID_updateUserInfo,
							mHandler, HttpMethod.POST,jsonObject));
		} catch (NetworkException e) {
			e.printStackTrace();
			cancleProgressDialog();
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	private void showProgressDialog(String tipname) {
		// Indeterminate and not cancelable, so the user waits for the server reply.
		prgDialog = ProgressDialog.show(this, null, tipname, true, false);
	}

	private void cancleProgressDialog() {
		// Sets prgDialog to null after dismissing, so repeated calls do nothing.
		if (prgDialog != null && prgDialog.isShowing()) {
			prgDialog.dismiss();
			prgDialog = null;
		}
	}

}
