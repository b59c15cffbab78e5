/*
 * Shows the signed-in user's profile fields, read from the local database, and lets each field be
 * edited. Editors are a wheel picker, a one-line text dialog, a date picker, a province and city
 * wheel, or a separate tag screen. onCreate loads mUserInfo, reads the option arrays and the city
 * asset, wires every row to one click listener, then draws the values. Each edit writes the new
 * value into mUserInfo, then posts only the changed keys as JSON through wsRequest. mHandler then
 * either saves mUserInfo to the database and redraws, or reloads it from the database to drop the
 * edit.
 */
package cn.tornenia.view.myview.data;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.FlowLayout_3_0;
import cn.tornenia.view.component.wheel.widget.WheelView;
import cn.tornenia.view.component.wheel.widget.adapters.ArrayWheelAdapter;

import com.amap.api.location.AMapLocation;
import com.androidquery.AQuery;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的--我的个人信息页面--对应修图3_0
 */
public class DataBaseActivity_3_0 extends BaseActivity {
	/**
	 * Set to the activity itself in onCreate; every dialog, toast and database adapter here is
	 * built with it.
	 */
	private Context mContext;
	// 数据库编辑对象
	private UserInfoAdapter dbUserInfoAdapter;
	/**
	 * Shared by the dialogs, mHandler and updateView; edits change it in place before the request,
	 * and mHandler either saves it or replaces it with a fresh database copy.
	 */
	private UserInfo mUserInfo; // 个人信息实体

	// 身高最小
	private int fheightmin;
	// 身高最大
	private int fheightmax;

	/**
	 * Option labels for the pickers; the profile stores a 1-based index into these arrays, and 0
	 * or less means unset, so an emotion code of 3 is shown as emotion[2].
	 */
	private String[] emotion;
	private String[] income;
	private String[] house;
	private String[] car;
	private String[] opening;
	private String[] orientation;
	private String[] purpose;

	// 网络接口对象
	private WSRequest wsRequest = (WSRequest) ApplicationContext
			.getBean("wsRequest");
	// 进度框
	private ProgressDialog prgDialog;
	// 省
	private String[] provNameList = null;
	// 市
	private String[][] cityNameList = null;
	// 编码
	private String[][] cityCodeList = null;
	/**
	 * Holds the text edit dialog while its request runs, so the dialog closes only after a
	 * successful update and stays open for another try otherwise.
	 */
	private Dialog updateDialog = null;

	/**
	 * Receives the result of each profile update; msg.what tells the request or a timeout apart,
	 * and msg.arg1 carries the server's done code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 is already an int; valueOf boxes it and the assignment unboxes it again.
			int doneCode = Integer.valueOf(msg.arg1);
			if (msg.what == Command.ID_updateUserInfo) {
				cancleProgressDialog();
				if (doneCode == Constants.DONECODE_SUCCESS) {
					if (updateDialog != null) {
						updateDialog.cancel();
						updateDialog = null;
					}
					// The database is written only after the server accepts the change, so local
					// data never gets ahead of the server.
					dbUserInfoAdapter.open();
					dbUserInfoAdapter.update(mUserInfo, true);
					dbUserInfoAdapter.close();
					updateView();
				} else if (doneCode == 101021) {
					// For these three rejection codes, the edit made to mUserInfo before sending
					// is discarded by reloading the profile from the database. Any other done code
					// also reloads the profile, without a message.
					loadDataFromDb();
					UIHelper.showToast(mContext,
							R.string.lb_myspace_error101021_3_0);
				} else if (doneCode == 101022) {
					loadDataFromDb();
					UIHelper.showToast(mContext,
							R.string.lb_myspace_error101022_3_0);
				} else if (doneCode == 101023) {
					loadDataFromDb();
					UIHelper.showToast(mContext,
							R.string.lb_myspace_error101023_3_0);
				} else {
					loadDataFromDb();
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				// A timeout rolls back the same way as a rejected update and also tells the user
				// the network is unavailable.
				cancleProgressDialog();
				loadDataFromDb();
				UIHelper.showToast(mContext, R.string.network_disabled);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ms_data_base_3_0);
		mContext = this;
		// Order matters: updateView reads mUserInfo, the option arrays and the height bounds,
		// which initData must set up first.
		initData();
		initView();
		updateView();
	}

	// 初始化数据
	private void initData() {
		// Loads the profile before anything reads it; the arrays and the city data below do not
		// depend on it.
		loadDataFromDb();
		// 感情状况
		emotion = getResources().getStringArray(R.array.array_myspace_femotion);
		// 收入
		income = getResources().getStringArray(R.array.array_myspace_income);
		// 住房情况
		house = getResources().getStringArray(R.array.array_myspace_house);
		// 购车情况
		car = getResources().getStringArray(R.array.array_myspace_car);
		// 开放程度
		opening = getResources().getStringArray(R.array.array_myspace_opening);
		// 取向
		orientation = getResources().getStringArray(
				R.array.array_myspace_orientation);
		// 交友目的
		purpose = getResources().getStringArray(R.array.array_myspace_purpose);
		// 身高
		fheightmin = Integer.parseInt(getString(R.string.lb_myspace_fheightmin));
		// Both bounds come from string resources and go through parseInt, so a non-numeric
		// resource would throw here and stop onCreate.
		fheightmax = Integer.parseInt(getString(R.string.lb_myspace_fheightmax));

		// 城市地址
		initCityData();
	}

	/**
	 * Parses the city.txt asset, a JSON object whose "list" holds one entry per province with
	 * "name", "cities" and "codes", into parallel arrays indexed [province][city]. Any failure is
	 * only printed, which can leave the arrays null or partly filled.
	 */
	private void initCityData() {
		AssetManager am = mContext.getAssets();
		try {
			// 打开城市数据文件
			InputStream ins = am.open("city.txt");
			// 读取文本内容
			String data = readTextFile(ins);
			JSONObject obj = new JSONObject(data);
			JSONArray clist = obj.getJSONArray("list");
			provNameList = new String[clist.length()];
			cityNameList = new String[clist.length()][];
			cityCodeList = new String[clist.length()][];
			for (int i = 0; i < clist.length(); i++) {
				JSONObject item = clist.getJSONObject(i);
				provNameList[i] = item.getString("name");
				JSONArray citys = item.getJSONArray("cities");
				JSONArray codes = item.getJSONArray("codes");
				cityNameList[i] = new String[citys.length()];
				// Names and codes are sized from their own JSON arrays, and the address picker
				// reads both with the same city index, so the two lists are expected to line up.
				cityCodeList[i] = new String[codes.length()];
				for (int j = 0; j < citys.length(); j++) {
					cityNameList[i][j] = citys.getString(j);
				}
				for (int j = 0; j < codes.length(); j++) {
					cityCodeList[i][j] = codes.getString(j);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 读取文本内容
	private String readTextFile(InputStream inputStream) {
		// Reads the whole stream in 1 KB chunks into memory. An IOException is swallowed and
		// whatever was read so far is returned, decoded with the platform default charset.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
		}
		return outputStream.toString();
	}

	// 初始化视图
	private void initView() {
		aq.id(R.id.tv_header_title).text(R.string.lb_ms_data_base);
		// Every editable row shares clickListener, which picks the editor by the clicked view's
		// id.
		aq.id(R.id.iv_header_back).clicked(clickListener);
		aq.id(R.id.ll_ms_basetags).clicked(clickListener);
		aq.id(R.id.ll_ms_basebirthday).clicked(clickListener);
		aq.id(R.id.ll_ms_baseheight).clicked(clickListener);
		aq.id(R.id.ll_ms_baseemotion).clicked(clickListener);
		aq.id(R.id.ll_ms_basepro).clicked(clickListener);
		aq.id(R.id.ll_ms_basehaunt).clicked(clickListener);
		aq.id(R.id.ll_ms_baseincome).clicked(clickListener);
		aq.id(R.id.ll_ms_basehouse).clicked(clickListener);
		aq.id(R.id.ll_ms_basecar).clicked(clickListener);
		aq.id(R.id.ll_ms_baseopening).clicked(clickListener);
		aq.id(R.id.ll_ms_baseorientation).clicked(clickListener);
		aq.id(R.id.ll_ms_basepurpose).clicked(clickListener);
	}

	// 更新视图
	private void updateView() {
		// 兴趣爱好
		List<UserTags> tags = mUserInfo.getTaglist();
		// With no tags a placeholder text shows; otherwise the flow layout is cleared and
		// refilled, so repeated redraws never duplicate tag views.
		FlowLayout_3_0 fl_ms_basetags_value = (FlowLayout_3_0) findViewById(R.id.fl_ms_basetags_value);
		if (tags.size() <= 0) {
			aq.id(R.id.tv_ms_basetags_value).visible();
			aq.id(R.id.fl_ms_basetags_value).gone();
			aq.id(R.id.tv_ms_basetags_value).text(R.string.lb_ms_data_noinfo);
		} else {
			fl_ms_basetags_value.removeAllViews();
			aq.id(R.id.tv_ms_basetags_value).gone();
			aq.id(R.id.fl_ms_basetags_value).visible();
			for (int i = 0; i < tags.size(); i++) {
				fl_ms_basetags_value.addView(UIHelper.getTagView(mContext,
						tags.get(i)));
			}
		}

		// 生日
		if (StringUtility.isBlank(mUserInfo.getBirthday())) {
			aq.id(R.id.tv_ms_basebirthday_value).text(R.string.lb_ms_data_noinfo);
		} else {
			aq.id(R.id.tv_ms_basebirthday_value).text(mUserInfo.getBirthday());
		}

		// 星座
		aq.id(R.id.tv_ms_basexz_value).text(
				UserHelper.getConstellation(mUserInfo.getBirthday()));
		// 身高
		if (mUserInfo.getHeight() == 1) {
			aq.id(R.id.tv_ms_baseheight_value).text(fheightmin + "以下");
		} else if (mUserInfo.getHeight() == 2) {
			aq.id(R.id.tv_ms_baseheight_value).text(fheightmax + "以上");
		} else if (mUserInfo.getHeight() >= fheightmin
				&& mUserInfo.getHeight() <= fheightmax) {
			aq.id(R.id.tv_ms_baseheight_value).text(mUserInfo.getHeight() + "cm");
		} else {
			aq.id(R.id.tv_ms_baseheight_value).text(R.string.lb_ms_data_noinfo);
		}
		// 感情状况
		if (mUserInfo.getEmotion() > 0) {
			// The code minus one indexes the array, so a stored code larger than the array length
			// would throw here.
			aq.id(R.id.tv_ms_baseemotion_value).text(
					emotion[mUserInfo.getEmotion() - 1]);
		} else {
			aq.id(R.id.tv_ms_baseemotion_value).text(R.string.lb_ms_data_noinfo);
		}
		// 地址
		if (StringUtility.isBlank(mUserInfo.getProv())) { // 若没有省级信息，则默认获取
			// With no stored province, the last known location's "city-district" is shown. It is
			// also put into mUserInfo, but only in memory, until a later successful update saves
			// the whole object.
			AMapLocation mylocation = SysInfo.getLastLocation();
			String pro = null;
			if (StringUtility.isNotBlank(mylocation.getCity())
					&& StringUtility.isNotBlank(mylocation.getDistrict())) {
				pro = mylocation.getCity() + "-" + mylocation.getDistrict();
				mUserInfo.setProv(mylocation.getCity() + "-"
						+ mylocation.getDistrict());
			} else {
				pro = getResources().getString(R.string.lb_address_default);
			}
			aq.id(R.id.tv_ms_pro_value).text(pro);
		} else {
			aq.id(R.id.tv_ms_pro_value).text(mUserInfo.getProv());
			// A stored value of exactly "null-null" is shown as the default address instead.
			if ("null-null".equals(mUserInfo.getProv())) {
				aq.id(R.id.tv_ms_pro_value).text(R.string.lb_address_default);
			}
		}
		// 常去地点
		if (StringUtility.isBlank(mUserInfo.getHaunt())) {
			aq.id(R.id.tv_ms_basehaunt_value).text(R.string.lb_ms_data_noinfo);
		} else {
			aq.id(R.id.tv_ms_basehaunt_value).text(mUserInfo.getHaunt());
		}
		// 收入
		if (mUserInfo.getIncome() > 0) {
			aq.id(R.id.tv_ms_baseincome_value).text(
					income[mUserInfo.getIncome() - 1]);
		} else {
			aq.id(R.id.tv_ms_baseincome_value).text(R.string.lb_ms_data_noinfo);
		}
		// 住房情况
		if (mUserInfo.getHouse() > 0) {
			aq.id(R.id.tv_ms_basehouse_value).text(
					house[mUserInfo.getHouse() - 1]);
		} else {
			aq.id(R.id.tv_ms_basehouse_value).text(R.string.lb_ms_data_noinfo);
		}
		// 购车情况
		if (mUserInfo.getCar() > 0) {
			aq.id(R.id.tv_ms_basecar_value).text(car[mUserInfo.getCar() - 1]);
		} else {
			aq.id(R.id.tv_ms_basecar_value).text(R.string.lb_ms_data_noinfo);
		}
		// 开放程度
		if (mUserInfo.getOpening() > 0) {
			aq.id(R.id.tv_ms_baseopening_value).text(
					opening[mUserInfo.getOpening() - 1]);
		} else {
			aq.id(R.id.tv_ms_baseopening_value).text(R.string.lb_ms_data_noinfo);
		}
		// 性别取向
		if (mUserInfo.getOrientation() > 0) {
			aq.id(R.id.tv_ms_baseorientation_value).text(
					orientation[mUserInfo.getOrientation() - 1]);
		} else {
			aq.id(R.id.tv_ms_baseorientation_value).text(
					R.string.lb_ms_data_noinfo);
		}
		// 交友目的
		if (mUserInfo.getPurpose() > 0) {
			aq.id(R.id.tv_ms_basepurpose_value).text(
					purpose[mUserInfo.getPurpose() - 1]);
		} else {
			aq.id(R.id.tv_ms_basepurpose_value).text(R.string.lb_ms_data_noinfo);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is only used for the tag screen; the profile is reloaded and redrawn
		// whatever the result code, because that screen changes the database directly.
		if (requestCode == 0) {
			loadDataFromDb();
			updateView();
		}
	}

	// 从数据库加载数据
	private void loadDataFromDb() {
		// A new adapter replaces the field each time, and mHandler later uses that same field to
		// save, opening and closing it around each use.
		dbUserInfoAdapter = new UserInfoAdapter(mContext);
		dbUserInfoAdapter.open();
		// Always reads the row of the current SysInfo user id, so any unsaved change in memory is
		// discarded.
		mUserInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
	}

	// 单选dialog
	private void showSingleSelectDialog(final int clickId,
			final String[] array, final String key) {
		// Shows a wheel over the given labels; on OK the wheel index plus one becomes the stored
		// code, so the first item saves 1. The key is the JSON field name sent to the server, and
		// clickId chooses which profile setter runs; an unmatched id sends an empty body.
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
			public void onClick(View v) {
				// The picker closes before the request is sent. The new value is already in
				// mUserInfo and is rolled back if the update fails.
				dialog.cancel();
				// The progress dialog is shown before the request and cleared in mHandler or in
				// the updateUserInfo failure branch.
				showProgressDialog(getString(R.string.lb_myspace_updatetip_3_0));
				Map<String, Object> map = new HashMap<String, Object>();
				if (clickId == R.id.ll_ms_baseemotion) { // 感情状况
					// Adding one turns the 0-based wheel position into the 1-based code that
					// updateView reads back.
					mUserInfo.setEmotion(wheelview_singlewheel.getCurrentItem() + 1);
					map.put(key, mUserInfo.getEmotion());
				} else if (clickId == R.id.ll_ms_baseincome) { // 收入
					mUserInfo.setIncome(wheelview_singlewheel.getCurrentItem() + 1);
					map.put(key, mUserInfo.getIncome());
				} else if (clickId == R.id.ll_ms_basehouse) { // 住房情况
					mUserInfo.setHouse(wheelview_singlewheel.getCurrentItem() + 1);
					map.put(key, mUserInfo.getHouse());
				} else if (clickId == R.id.ll_ms_basecar) { // 购车情况
					mUserInfo.setCar(wheelview_singlewheel.getCurrentItem() + 1);
					map.put(key, mUserInfo.getCar());
				} else if (clickId == R.id.ll_ms_baseopening) { // 开放程度
					mUserInfo.setOpening(wheelview_singlewheel.getCurrentItem() + 1);
					map.put(key, mUserInfo.getOpening());
				} else if (clickId == R.id.ll_ms_baseorientation) { // 性别取向
					mUserInfo.setOrientation(wheelview_singlewheel
							.getCurrentItem() + 1);
					map.put(key, mUserInfo.getOrientation());
				} else if (clickId == R.id.ll_ms_basepurpose) { // 交友目的
					mUserInfo.setPurpose(wheelview_singlewheel.getCurrentItem() + 1);
					map.put(key, mUserInfo.getPurpose());
				}
				updateUserInfo(map);
			}
		});
	}

	// 身高滚轮
	private void showHeightSelect(final int clickId, final String[] array,
			final String key) {
		// Expects the label array built in clickListener: first entry "below the minimum", last
		// entry "above the maximum", numbers in between. Index 0 saves code 1, the last index
		// saves code 2, and any other index parses its label as centimetres.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_singlewheel, null);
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
			public void onClick(View v) {
				dialog.cancel();
				showProgressDialog(getString(R.string.lb_myspace_updatetip_3_0));
				if (clickId == R.id.ll_ms_baseheight) { // 身高
					if (wheelview_singlewheel.getCurrentItem() == 0) {
						mUserInfo.setHeight(1);
					} else if (wheelview_singlewheel.getCurrentItem() == array.length - 1) {
						mUserInfo.setHeight(2);
					} else {
						mUserInfo.setHeight(Integer
								.parseInt(array[wheelview_singlewheel
										.getCurrentItem()]));
					}
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(key, mUserInfo.getHeight());
				updateUserInfo(map);
			}
		});
	}

	// 单行输入框
	private void showEditDialog(int titleSrcId, final int clickId,
			String oldValue, final String key, int maxLength) {
		// One-line text editor preset with the old value and limited to maxLength characters by
		// CustomTextWatcher. Its last argument is true only for the haunt row. Blank input after
		// trimming only shows a toast; cancel closes the dialog with no change.
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit,
				null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		TextView tv_title = (TextView) view.findViewById(R.id.tv_edit_title);
		tv_title.setText(titleSrcId);
		final EditText et_content = (EditText) view
				.findViewById(R.id.et_edit_content);
		et_content.setText(oldValue);
		if (clickId == R.id.ll_ms_basehaunt) { // 常去地点
			et_content.addTextChangedListener(new CustomTextWatcher(
					et_content, maxLength, true));
		} else {
			et_content.addTextChangedListener(new CustomTextWatcher(
					et_content, maxLength, false));
		}
		view.findViewById(R.id.btn_edit_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Trimming means input made only of spaces counts as blank and is
						// rejected.
						String content = et_content.getText().toString().trim();
						if (StringUtility.isBlank(content)) {
							UIHelper.showToast(mContext,
									R.string.lb_dynamic_conment_tip);
						} else {
							showProgressDialog(getString(R.string.lb_myspace_updatetip_3_0));
							Map<String, Object> map = new HashMap<String, Object>();
							if (clickId == R.id.ll_ms_basehaunt) { // 常去地点
								mUserInfo.setHaunt(content);
								map.put(key, content);
							}
							// Kept open and handed to mHandler, which closes it on success; on
							// failure it stays up with the user's text.
							updateDialog = dialog;
							updateUserInfo(map);
						}
					}
				});
		view.findViewById(R.id.btn_edit_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
	}

	// 生日选择
	private void updateBirthDay(String oldBirthday, final String key) {
		// Starts the date picker at the stored birthday. getLongDate's result is treated as
		// seconds, hence the multiplication by 1000 before building the Date.
		Calendar calendar = Calendar.getInstance();
		long time = DateUtility.getLongDate(oldBirthday);
		Date myDate = new Date(time * 1000);
		calendar.setTime(myDate);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dig = new DatePickerDialog(mContext,
				new DatePickerDialog.OnDateSetListener() {
					// 点击确定时触发事件
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar cal = Calendar.getInstance();
						// Only year, month and day are set; the time of day stays as now, which
						// the yyyy-MM-dd format drops.
						cal.set(year, monthOfYear, dayOfMonth);
						// The age from the chosen date must be from 17 to 80 inclusive; outside
						// that range a toast appears and neither mUserInfo nor the server changes.
						String birthday = DateUtils.formatDate(cal.getTime(),
								"yyyy-MM-dd");
						// 检查年龄
						if (UserHelper.getAge(birthday) < 17
								|| UserHelper.getAge(birthday) > 80) {
							Toast.makeText(mContext, R.string.lb_age_change,
									Toast.LENGTH_SHORT).show();
							return;
						}
						mUserInfo.setBirthday(birthday);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(key, birthday);
						// No progress dialog is shown on this path; the cancel in mHandler then
						// finds prgDialog null and does nothing.
						updateUserInfo(map);
					}
				}, year, month, day);
		dig.show();
	}

	// 修改个人信息
	private void updateUserInfo(Map<String, Object> values) {
		// Copies each map entry into a JSON body and posts it to /service/excute under
		// Command.ID_updateUserInfo with mHandler, so the reply arrives there as that message id.
		JSONObject body = new JSONObject();
		Iterator<Map.Entry<String, Object>> iter = values.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			JSONHelper.putObject(body, entry.getKey(), entry.getValue());
		}
		// Logs the outgoing body to standard output.
		System.out.println("更新用户信息：" + body.toString());
		try {
			wsRequest
					.excute(new HttpCMParameter("/service/excute",
							Command.ID_updateUserInfo, mHandler,
							HttpMethod.POST, body));
		} catch (NetworkException e) {
			e.printStackTrace();
			// If the request cannot even be sent, it rolls back exactly like a timeout: dialog
			// cleared, profile reloaded, network toast shown.
			cancleProgressDialog();
			loadDataFromDb();
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	// 进度条
	private void showProgressDialog(String tipname) {
		// Indeterminate and not cancelable, so it stays on screen until cancleProgressDialog runs
		// from mHandler or after a failed request.
		prgDialog = ProgressDialog.show(this, null, tipname, true, false);
	}

	// 取消进度框
	private void cancleProgressDialog() {
		// The null and isShowing checks let this run after paths that never showed a dialog;
		// clearing the field keeps a second call harmless.
		if (prgDialog != null && prgDialog.isShowing()) {
			prgDialog.dismiss();
			prgDialog = null;
		}
	}

	/**
	 * Dispatches each row click by view id to its editor, passing the JSON key that the server
	 * update uses.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_header_back:
					finish();
					break;
				case R.id.ll_ms_basetags:// 兴趣爱好
					Intent intent = new Intent(mContext, MulSelectActivity.class);
					intent.putExtra("activitytype", "tags");
					// Request code 0 is the one onActivityResult checks to reload the profile.
					startActivityForResult(intent, 0);
					break;
				case R.id.ll_ms_basebirthday:// 出生年月
					updateBirthDay(mUserInfo.getBirthday(), "birthday");
					break;
				case R.id.ll_ms_baseemotion:// 感情状况
					showSingleSelectDialog(R.id.ll_ms_baseemotion, emotion,
							"emotion");
					break;
				case R.id.ll_ms_basepro:// 地址
					CustomAlert.showAlertWheel(mContext, provNameList,
							cityNameList,
							new CustomAlert.OnAlertWheelSelectedId() {
								@Override
								public void onSelected(int countryId, int cityid) {
									// Both indexes negative means nothing was chosen, so nothing
									// is sent.
									if (countryId < 0 && cityid < 0)
										return;
									if (mUserInfo != null) {
										// The same indexes pick both the city code and the names;
										// the code is sent as "city" and "province-city" as "prov"
										// in one request.
										String code = cityCodeList[countryId][cityid];
										mUserInfo.setCity(code);
										String prov = provNameList[countryId]
												+ "-"
												+ cityNameList[countryId][cityid];
										mUserInfo.setProv(prov);
										Map<String, Object> values = new HashMap<String, Object>();
										values.put("city", code);
										values.put("prov", prov);
										updateUserInfo(values);
									}
								}
							});
					break;
				case R.id.ll_ms_baseheight:// 身高
					// These locals shadow the fields and re-read the same resources each time the
					// row is clicked.
					int fheightmin = Integer.parseInt(getResources()
							.getString(R.string.lb_myspace_fheightmin));
					int fheightmax = Integer.parseInt(getResources()
							.getString(R.string.lb_myspace_fheightmax));
					// One entry per centimetre from min to max, plus one entry at each end. With
					// 150 and 190 that is 41 + 2 = 43, where index i in the middle shows min + i -
					// 1, so index 1 is "150" and index 41 is "190".
					String[] heights = new String[fheightmax - fheightmin + 1
							+ 2];
					for (int i = 0; i < heights.length; i++) {
						if (i == 0) {
							heights[i] = fheightmin + "以下";
						} else if (i == heights.length - 1) {
							heights[i] = fheightmax + "以上";
						} else {
							heights[i] = (fheightmin + i - 1) + "";
						}
					}
					showHeightSelect(R.id.ll_ms_baseheight, heights, "height");
					break;
				case R.id.ll_ms_basehaunt:// 常去地点
					// Haunt text is limited to 30 characters by the watcher set up in
					// showEditDialog.
					showEditDialog(R.string.lb_ms_data_haunt,
							R.id.ll_ms_basehaunt, mUserInfo.getHaunt(), "haunt",
							30);
					break;
				case R.id.ll_ms_baseincome:// 收入
					showSingleSelectDialog(R.id.ll_ms_baseincome, income,
							"income");
					break;
				case R.id.ll_ms_basehouse:// 住房情况
					showSingleSelectDialog(R.id.ll_ms_basehouse, house, "house");
					break;
				case R.id.ll_ms_basecar:// 购车情况
					showSingleSelectDialog(R.id.ll_ms_basecar, car, "car");
					break;
				case R.id.ll_ms_baseopening:// 开放程度
					showSingleSelectDialog(R.id.ll_ms_baseopening, opening,
							"opening");
					break;
				case R.id.ll_ms_baseorientation:// 性别取向
					showSingleSelectDialog(R.id.ll_ms_baseorientation,
							orientation, "orientation");
					break;
				case R.id.ll_ms_basepurpose:// 交友目的
					showSingleSelectDialog(R.id.ll_ms_basepurpose, purpose,
							"purpose");
					break;
			}
		}
	};
}
