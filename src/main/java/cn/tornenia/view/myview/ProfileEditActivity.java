/*
 * Edits one text field of the signed-in user's profile: signature, nickname, relationship, WeChat
 * or QQ. The "title" extra chooses the field. onCreate loads the user row from the local database,
 * sets the hint and input limit from the title, and fills the editor with the "content" extra. The
 * save button writes the text into the loaded UserInfo and sends only that field as JSON through
 * UserRequest. On a success reply the Handler writes the same UserInfo back to the database and
 * returns the new value to the caller. The title string is the only selector, so the same five
 * comparisons recur in each step.
 */
package cn.tornenia.view.myview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

import org.json.JSONObject;

/**
 * 昵称、个人签名，情感经历，微信，QQ
 */
public class ProfileEditActivity extends BaseActivity {
	/**
	 * The single editor shared by onCreate, the save click and the length watcher.
	 */
	private EditText sign_nick_edtText;
	/**
	 * title is compared against localized resource strings, so the caller must pass exactly one of
	 * those strings to select a field.
	 */
	private String title,content,tips;
	/**
	 * Maximum length checked through UserHelper.calculateLength: 100 for signature and
	 * relationship, 10 for the other three, and left at 0 when the title matches none.
	 */
	private int limitInputCount=0;
	/**
	 * Opened and closed around each use rather than held open for the activity's lifetime.
	 */
	private UserInfoAdapter dbAdapter=new UserInfoAdapter(this);
	private UserRequest userReq = (UserRequest) ApplicationContext.getBean("userRequest");
	private RecommAndDynamicRequest recAndDynReq = (RecommAndDynamicRequest) ApplicationContext.getBean("reommAndDynaRequest");
	/**
	 * Loaded in onCreate and changed in memory by the save click before the request goes out; the
	 * Handler persists this same object, so the database changes only after the server accepts the
	 * edit.
	 */
	private UserInfo userInfo=null;
	/** 消息处理器 */
	private Handler mHandler = new Handler() {
		// Only the updateUserInfo reply is acted on; every message still reaches the base
		// handleMessage afterwards.
		@Override
		public void handleMessage(Message msg) {
			
			// 10102: 更新用户信息的应答
			if (msg.what == Command.ID_updateUserInfo) {
				System.out.println("ID_updateUserInfo");
				// arg1 carries the server's done code for the update.
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					// The local row is rewritten only on success, keeping the database in step
					// with the server.
					dbAdapter.open();
					dbAdapter.update(userInfo, true);
					dbAdapter.close();
					
					// The result carries just the edited field, under a key chosen by the same
					// title comparisons used when saving.
					Intent intent=new Intent();
					if(title.equals(getString(R.string.lb_fix_sign)) ){
						intent.putExtra("sign", userInfo.getSign());
					}else if(title.equals(getString(R.string.lb_fix_username))){
						intent.putExtra("username", userInfo.getUsername());
					} else if(title.equals(getString(R.string.lb_ms_data_emotion_experience))){
						intent.putExtra("relationship", userInfo.getRelationship());
					} else if(title.equals(getString(R.string.lb_ms_data_weixin))){
						intent.putExtra("wechat", userInfo.getWechat());
					} else if(title.equals(getString(R.string.lb_ms_data_qq))){
						intent.putExtra("qq", userInfo.getQq());
					}
					UIHelper.showToast(ProfileEditActivity.this,
							R.string.save_nickname_sign_success);
					setResult(RESULT_OK, intent);
					finish();
				}  else if(doneCode == 101021){
					UIHelper.showToast(ProfileEditActivity.this,
							R.string.errmsg_nickname_reduplicate);
				} else if(doneCode == 101022){
					UIHelper.showToast(ProfileEditActivity.this,
							R.string.errmsg_account_sensitive);
				} else if(doneCode == 101023){
					UIHelper.showToast(ProfileEditActivity.this,
							R.string.errmsg_account_sign_sensitive);
				}					
				
				}

			super.handleMessage(msg);
		};
	};	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_edit);
		
		// Must run before any save click, because the click handler writes into this object.
		userInfo=loadInitData();
		
		sign_nick_edtText = (EditText) findViewById(R.id.btn_edit_content);
		sign_nick_edtText.requestFocus();
		sign_nick_edtText.setCursorVisible(true); // 设置光标可见
		// Must be non-null, since every branch below calls equals on it.
		title=getIntent().getStringExtra("title");
		content=getIntent().getStringExtra("content");
		content=UserHelper.unicode2UTF(content);
		aq.id(R.id.tv_header_title).visible().text(title);
		aq.id(R.id.tv_header_menu).visible().text(R.string.lb_save);
		if (title.equals(getString(R.string.lb_fix_sign)) ) {
			sign_nick_edtText.setHint(R.string.sign_hint);
			limitInputCount=100;
		} else if(title.equals(getString(R.string.lb_fix_username))){
			sign_nick_edtText.setHint(R.string.nickname_hint);
			limitInputCount=10;
		} else if(title.equals(getString(R.string.lb_ms_data_emotion_experience))){
			sign_nick_edtText.setHint(R.string.lb_emtion_experience_hint);
			limitInputCount=100;
		} else if(title.equals(getString(R.string.lb_ms_data_weixin))){
			sign_nick_edtText.setHint(R.string.lb_emtion_weixin_hint);
			limitInputCount=10;
		} else if(title.equals(getString(R.string.lb_ms_data_qq))){
			sign_nick_edtText.setHint(R.string.lb_emtion_qq_hint);
			limitInputCount=10;
		}
		sign_nick_edtText.setText(UserHelper.unicode2UTF(content));
		// Puts the cursor after the prefilled text.
		sign_nick_edtText.setSelection(sign_nick_edtText.getText().length());
		//输入字数限制
		sign_nick_edtText.addTextChangedListener(textWatcher);
		
		aq.id(R.id.tv_header_menu).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Connectivity is checked first; when offline only a toast is shown and userInfo
				// is left unchanged.
				if(NetworkHelper.checkPhoneNetWork(ProfileEditActivity.this))
				{
				// Blank input is rejected with a prompt for that field, before userInfo is
				// modified.
				if (StringUtility.isBlank(sign_nick_edtText.getText().toString())) {
					if (title.equals(getString(R.string.lb_fix_username))) {
					UIHelper.showToast(ProfileEditActivity.this,R.string.title_profile_nickname);
					} else if (title
							.equals(getString(R.string.lb_fix_sign))) {
						UIHelper.showToast(ProfileEditActivity.this,R.string.title_profile_sign);
					} else if(title.equals(getString(R.string.lb_ms_data_emotion_experience))){
						UIHelper.showToast(ProfileEditActivity.this,R.string.title_profile_emtion_experience);
					} else if(title
							.equals(getString(R.string.lb_ms_data_weixin))){
						UIHelper.showToast(ProfileEditActivity.this,R.string.title_profile_weixin);
					} else if(title
							.equals(getString(R.string.lb_ms_data_qq))){
						UIHelper.showToast(ProfileEditActivity.this,R.string.title_profile_qq);
					}
				} else {
					// Only the edited key is put in the JSON, so the request updates a single
					// field.
					JSONObject jsonObject = new JSONObject();
					if (title.equals(getString(R.string.lb_fix_username))) {
						userInfo.setUsername(sign_nick_edtText.getText().toString());
						JSONHelper.putString(jsonObject, "username", UserHelper.UTF2Unicode(userInfo.getUsername()));
					} else if (title.equals(getString(R.string.lb_fix_sign))) {
						userInfo.setSign(sign_nick_edtText.getText().toString());
						JSONHelper.putString(jsonObject, "sign", UserHelper.UTF2Unicode(userInfo.getSign()));
					} else if(title.equals(getString(R.string.lb_ms_data_emotion_experience))){
						userInfo.setRelationship(sign_nick_edtText.getText().toString());
						JSONHelper.putString(jsonObject, "relationship",UserHelper.UTF2Unicode(userInfo.getRelationship()));
					} else if(title.equals(getString(R.string.lb_ms_data_weixin))){
						userInfo.setWechat(sign_nick_edtText.getText().toString());
						JSONHelper.putString(jsonObject, "wechat",UserHelper.UTF2Unicode(userInfo.getWechat()));
					} else if(title.equals(getString(R.string.lb_ms_data_qq))){
						userInfo.setQq(sign_nick_edtText.getText().toString());
						// The QQ value is sent as typed, while the other four fields go through
						// UTF2Unicode first.
						JSONHelper.putString(jsonObject, "qq",userInfo.getQq());
					}
					updateUserInfo(jsonObject);
				}
			}else
			{
				UIHelper.showToast(ProfileEditActivity.this, R.string.network_disabled);
			}
			}
		});
		aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}
	/***加载昵称及个人签名
	 * @return
	 */
	private UserInfo loadInitData(){
		// Reads the row for the current user id between open and close.
		dbAdapter.open();
		UserInfo user = dbAdapter.getUserInfoById(SysInfo.getUserid());
		dbAdapter.close();
		return user;
	}
	
	private void updateUserInfo(JSONObject json){
		try {
			// The reply arrives later on mHandler; on NetworkException only a toast is shown, and
			// the in-memory edit stays in userInfo.
			userReq.updateUserInfo(json, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(ProfileEditActivity.this, R.string.network_disabled);
		}	
	}

	//输入字数处理
	private TextWatcher textWatcher=new TextWatcher() {
		 private int editStart ;//记录光标的位置
	     private int editEnd ;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The selection is captured before any deletion, because deleting text moves it.
			editStart = sign_nick_edtText.getSelectionStart(); 
		    editEnd = sign_nick_edtText.getSelectionEnd(); 

				 // 先去掉监听器，否则会出现栈溢出  
		    	sign_nick_edtText.removeTextChangedListener(textWatcher);

				// Trims one character per pass until the measured length fits. Example: limit 10,
				// text already at the limit, and the user types two characters, leaving the cursor
				// at 12. If each character counts as one, pass one deletes index 11 and pass two
				// deletes index 10, leaving the cursor at 10.
				while (UserHelper.calculateLength(s.toString(),limitInputCount) > limitInputCount) { 
				    // 删除超出部分并前移光标位置  

					if (editStart > 0) {
						// With a collapsed selection (start equals end), this removes just the
						// character before the cursor.
						s.delete(editStart - 1, editEnd);
						editStart--;
						editEnd--;
					} else {
						// With the cursor at 0, the excess is cut from the end instead.
						s.delete(s.length() - 1, s.length());
					}
				}
				
				// The cursor is restored to its shifted position; re-adding the listener means the
				// next edit is checked again.
				sign_nick_edtText.setSelection(editStart);  
				sign_nick_edtText.addTextChangedListener(textWatcher);
			}
	};
	
	/**
	 * 发布更改签名的动态
	 */
	private void createDynamicWithSign(){
		// Builds a type 11 posting from the last known location and the current sign; its reply
		// goes to the same mHandler.
		DynamicInfo dynInfo = new DynamicInfo();
		dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
		dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
		
		
		// The city code is derived from the same last location as the coordinates.
		UserLocation userLocation=UserHelper.getUserLocation(SysInfo.getLastLocation());
		String citycode=userLocation.getCitycode();
		dynInfo.setCitycode(citycode);
		dynInfo.setContent("更新签名:"+userInfo.getSign());
		dynInfo.setResource("");
		dynInfo.setType(11);
		try {
			recAndDynReq.createDynamicInfo(dynInfo, mHandler);
		} catch (NetworkException e) {
			// A failed send is only logged.
			e.printStackTrace();
		}
	}
}
