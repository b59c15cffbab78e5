/*
 * Sends a request to join the group passed in as the "groupinfo" extra, together with a short
 * message from the user. Tapping apply checks the message length, shows a progress dialog and asks
 * for one location fix. onLocationChanged picks a usable location, and doLocation turns it into a
 * city code and calls applyJoinInGroup, which fills the request with the user's own profile from
 * the local database. mHandler closes the progress dialog, stores the group state locally for some
 * reply codes, and shows a dialog whose OK button sets the result and finishes the activity. A
 * TextWatcher trims input that goes over the length limit and rolls back multi-character inserts
 * that contain emoji.
 */
package cn.tornenia.view.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.group.GroupChatEntity;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.List;

public class GroupApplyActivity extends BaseActivity implements AMapLocationListener {

	/**
	 * The same limit is applied by the apply-button check and by the TextWatcher trimming.
	 */
	private final int limitInputCount = 50;
	private Context mContext;
	private GroupInfo groupInfo;
	private String content;
	private EditText content_editText;
	private UserGroupAdapter mUserGroupAdapter;
	/**
	 * Set by doLocation just before sending; it is empty when there is no usable fix.
	 */
	private String cityCode;
	private LocationManagerProxy locationManager = null;    //定位对象
	
	private GroupRequest mGroupRequest = (GroupRequest) ApplicationContext.getBean("groupRequest");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_apply);
		
		initView();
	}

	private void initView() {
		mContext = this;
		mUserGroupAdapter = new UserGroupAdapter(mContext);
		// The intent must carry "groupinfo". Its id, name, logo and intro are used for both the
		// request and the local record.
		groupInfo = (GroupInfo) getIntent().getExtras().get("groupinfo");
		
		aq.id(R.id.view_head_back).clicked(clickListener);
		aq.id(R.id.group_apply_btn).clicked(clickListener);
		
		content_editText = aq.id(R.id.btn_edit_content).getEditText();
		content_editText.addTextChangedListener(textWatcherEmoj);
		aq.id(R.id.group_apply_admittance).text(groupInfo.getAdmittance());
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.view_head_back:
				finish();
				break;
			case R.id.group_apply_btn:
				content = content_editText.getText().toString().trim();
				// If the measured length exceeds the limit, an alert is shown and nothing is sent.
				if (UserHelper.calculateLength(content, limitInputCount) > limitInputCount) {
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.lb_alert)
							.setMessage(R.string.group_apply_maxtip)
							.setPositiveButton(R.string.lb_OK, null).show();
				} else {
					ProgressDialogUtil.showStyle1Progerss(GroupApplyActivity.this, "");
					// Nothing is sent yet: the request goes out from the location callback. Until
					// then the progress dialog stays up.
					requestLocation();
				}
				break;
			}
		}
	};
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int doneCode = msg.arg1;  
			String doneMsg = (String) msg.obj;
			
			if(msg.what == Command.ID_sendApplyJoinInGroup){
				// The progress dialog is closed for every reply to this command before the reply
				// code is checked.
				ProgressDialogUtil.closeDefalutProgerss();
				if (doneCode == Constants.DONECODE_SUCCESS) {
					saveUserGroupToDb(1);
					if (StringUtility.isNotBlank(doneMsg)) {
						showDialogWithDoneMsg(doneCode, doneMsg);
					} else {
						showDialogWithDoneMsg(doneCode, "申请成功");
					}
				} else if (doneCode == 105051) {
					showDialogWithDoneMsg(doneCode, doneMsg);
				} else if (doneCode == 105052) {
					// Stores state 2. A dialog appears only when the reply carries a non-blank
					// message; otherwise the screen stays open.
					saveUserGroupToDb(2);
					if (StringUtility.isNotBlank(doneMsg)) {
						showDialogWithDoneMsg(doneCode, doneMsg);
					}
				} else {
					if (StringUtility.isNotBlank(doneMsg)) {
						showDialogWithDoneMsg(doneCode, doneMsg);
					}
				}
			}else if(msg.what == Constants.REQUEST_TIME_OUT && msg.arg1 == Constants.DONECODE_FAILED_NETWORK){
				UIHelper.showToast(mContext, R.string.network_disabled);
				ProgressDialogUtil.closeDefalutProgerss();
			}
		}	
	};
	
	/**
	 * A non-cancelable dialog, so OK is the only way out. OK sets RESULT_OK for success and
	 * 105051, and finishes the activity for every code.
	 */
	private void showDialogWithDoneMsg(final int doneCode, String msg){
		AlertDialog dialog = new AlertDialog.Builder(mContext)
		.setTitle(R.string.lb_alert)
		.setMessage(msg)
		.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
					if (doneCode == Constants.DONECODE_SUCCESS) {
						setResult(Activity.RESULT_OK);
					} else if (doneCode == 105051) {
						saveUserGroupToDb(1);
						setResult(Activity.RESULT_OK);
					}
					finish();
			}
		}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	
	/**
	 * Builds a single UserGroup from groupInfo with config 1 and writes it for the current user.
	 * The calls to open and close surround the database update.
	 */
	private void saveUserGroupToDb(int state) {
		UserGroup userGroup = new UserGroup();
        userGroup.setState(state);
        userGroup.setGroupid(groupInfo.getGroupid());
        userGroup.setGroupname(groupInfo.getGroupname());
        userGroup.setBlogo(groupInfo.getBlogo());
        userGroup.setIntro(groupInfo.getIntro());
        userGroup.setConfig(1);
        List<UserGroup> userGroups = new ArrayList<UserGroup>();
        userGroups.add(userGroup);
        mUserGroupAdapter.open();
        mUserGroupAdapter.updateUserGroups(SysInfo.getUserid(), userGroups);
        mUserGroupAdapter.close();
	}
	
	private void applyJoinInGroup(){
		// The user's own profile is read from the local database to supply the username and head
		// shown with the request.
		UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(NightSeApplication.getAppContext());
		dbUserInfoAdapter.open();
		UserInfo selfInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
		GroupChatEntity entity = new GroupChatEntity();
		entity.setGroupid(groupInfo.getGroupid());
		entity.setUsername(selfInfo.getUsername());
		entity.setShead(selfInfo.getShead());
		entity.setContent(content);
		entity.setTime(SysInfo.getCurrentTime());
		try {
			// The reply arrives in mHandler as Command.ID_sendApplyJoinInGroup. If sending fails,
			// the progress dialog is closed here instead.
			mGroupRequest.sendApplyJoinInGroup(cityCode, groupInfo.getGroupname(), entity, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
			ProgressDialogUtil.closeDefalutProgerss();
		}
	}
	
	
	private void doLocation(AMapLocation location){
		// A 0,0 coordinate or a null location gives an empty city code, but the request is still
		// sent.
		if (location != null &&
				(location.getLatitude() != 0 || location.getLongitude() != 0)) {
			cityCode = location.getCityCode();
		} else {
			cityCode = "";
		}
		applyJoinInGroup();
	}

	@Override
	public void onLocationChanged(Location location) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onProviderDisabled(String provider) {
	}


	@Override
	public void onLocationChanged(AMapLocation location) {
		// A 0,0 fix falls back to the stored last location. A real fix replaces the stored last
		// location.
		AMapLocation lo = null;
		if (location != null) {
			if (location.getLatitude() == 0 && location.getLongitude() == 0) {
				lo = SysInfo.getLastLocation();
			} else {
				SysInfo.setLastLocation(location);
				lo = location;
			}

			// One-shot request: the proxy is stopped, destroyed and set to null, so
			// requestLocation creates a new one and onDestroy skips it.
			locationManager.removeUpdates(this);
			locationManager.destroy();
			locationManager = null;
			
			doLocation(lo);
			
		} else {
			locationManager.removeUpdates(this);
			locationManager.destroy();
			locationManager = null;
			// A null location is passed on, and doLocation then sends the request with an empty
			// city code.
			doLocation(location);
		}
	}
	
	private void requestLocation() {
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(mContext);
		}
		locationManager.requestLocationData("lbs", 60*1000, 10, this);
	}

	@Override
	protected void onDestroy() {
		// Releases the proxy if the activity closes before a fix arrives.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
			locationManager = null;
		}
		super.onDestroy();
	}
	
	private TextWatcher textWatcherEmoj = new TextWatcher() {

		// cursorPos and inputAfterText are captured before each edit so that an emoji insert can
		// be rolled back. resetText makes the watcher skip the change caused by that rollback.
		private int cursorPos;
		private String inputAfterText;
		private int editStart;
		private int editEnd;
		private boolean resetText;
		
		@Override
		public void afterTextChanged(Editable s) {
			editStart = content_editText.getSelectionStart();
			editEnd = content_editText.getSelectionEnd();
			
			// The listener is removed while trimming so that the deletions do not re-enter
			// afterTextChanged.
			content_editText.removeTextChangedListener(this);
			
			// Each pass deletes one character before the cursor until the measured length fits.
			// Example: with a limit of 50, a length of 52 and the cursor at the end, two passes
			// remove the last two characters.
			while (UserHelper.calculateLength(s.toString(), limitInputCount) > limitInputCount) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			content_editText.setSelection(editStart);
			
			content_editText.addTextChangedListener(this);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (!resetText) {
				cursorPos = start;
				inputAfterText = s.toString();
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (!resetText) {
				// Only inserts of two or more characters are checked, such as a paste or an emoji
				// written as two chars. Single typed characters are skipped.
				if (count >= 2) {
					if (s.length() >= cursorPos + count) {
						CharSequence input = s.subSequence(cursorPos, cursorPos
								+ count);
						if (UserHelper.containsEmoji(input.toString())) {
							resetText = true;
							// setText fires the watcher again. resetText makes that pass skip, and
							// the else branch below then clears it.
							content_editText.setText(inputAfterText);
							CharSequence text = content_editText.getText();
							if (text instanceof Spannable) {
								Spannable spanText = (Spannable) text;
								Selection.setSelection(spanText, text.length());
							}
						}
					}
				}
			} else {
				resetText = false;
			}
		}


	};
	
}
