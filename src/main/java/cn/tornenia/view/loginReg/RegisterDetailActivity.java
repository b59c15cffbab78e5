/*
 * Collects a new user's registration profile (head photo, nickname, sex, birthday, height, income
 * and up to three interest tags) and submits it through a chain of asynchronous steps. The
 * register button validates the input and asks for confirmation. Confirming shows a progress
 * dialog and requests a location fix, whose callback posts a message to mHandler. From there each
 * step runs, and its reply arrives on mHandler as the next message: the head upload, a reconnect
 * if needed, the registration update, the profile update, a local database write and the
 * friend-list query. Only a successful friend-list reply marks the user logged in and opens the
 * main screen. Every failure along the chain closes the progress dialog.
 */
package cn.tornenia.view.loginReg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.MapHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.UserTags;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.event.EventDataOpenGallery;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.ChoiseMorePictures.ImgFileListActivity;
import cn.tornenia.view.component.FlowLayout_3_0;
import cn.tornenia.view.component.LimitedRangeDatePickerDialog;
import cn.tornenia.view.component.wheel.widget.WheelView;
import cn.tornenia.view.component.wheel.widget.adapters.ArrayWheelAdapter;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.androidquery.AQuery;
import com.pub.recorder.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONObject;

/**
 * 注册详细信息
 */
public class RegisterDetailActivity extends BaseActivity implements AMapLocationListener {
	private final String Tag = "RegisterDetailActivity";
	/**
	 * Private message codes for mHandler, used alongside the Command and Constants codes that the
	 * request helpers post back.
	 */
	private final int INNER_QUERY_LOCATION = 100;
	private final int INNER_UPLOAD_FAILED = 101;
	private AQuery aq =null;
	
	/**
	 * Path of the temporary file the camera writes into. It is saved in onSaveInstanceState so it
	 * survives the activity being recreated while the camera app is in front, and it is deleted
	 * once the registration update succeeds.
	 */
	private String camaraImagFilePath=null;
	/**
	 * Scaled copy of the cropped photo. checkUserInput treats a non-null value as proof that a
	 * head photo was chosen.
	 */
	private Bitmap headBitMap=null;
	private ImageView my_head=null;
	private EditText txtName=null;
	/**
	 * Profile being built. Income and height start at -1, which checkUserInput reads as "not yet
	 * chosen".
	 */
	private UserInfo userInfo=null;
	private Date birthday=null;
	private LocationManagerProxy locationManager = null;
	private AMapLocation lastLocation = null;
	
	/**
	 * File names returned by ImageUtils.generateScaleImageToSD after a crop. upLoadHeadToWS
	 * resolves them under FileUtility.getLocalMsgImagePath().
	 */
	String smallhead_uuid = "";       //上传压缩后的头像uuid
	String bighead_uuid = "";         //上传压缩后的头像uuid
	
	private String logtype="0";
	/**
	 * Income code last picked on the wheel, stored as wheel index + 1.
	 */
	private int income_1=0;
	private ProgressDialog prgDialog=null;
	
	private Context context = null;
	
	private List<UserTags> userTagList;
	private FlowLayout_3_0 fl_register_tag;
	/**
	 * Checked tag views keyed by tag id. The map's size enforces the limit of three tags, and its
	 * key set becomes the tags string.
	 */
	private Map<String, View> userTagMap;
	/**
	 * Request helpers looked up by bean name. Their network replies reach this activity as
	 * messages on mHandler.
	 */
	private UserRequest userReq = (UserRequest)ApplicationContext.getBean("userRequest");
	private WSRequest wsReq = (WSRequest)ApplicationContext.getBean("wsRequest");
	private IMRequest imRequest = (IMRequest)ApplicationContext.getBean("imRequest");
	private RecommAndDynamicRequest recAndDynReq = (RecommAndDynamicRequest)ApplicationContext.getBean("reommAndDynaRequest");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera file path so a photo taken before recreation can still be rotated
		// and cropped.
		if (savedInstanceState != null) {
			camaraImagFilePath = savedInstanceState.getString("camaraImagFilePath");
		}
		setContentView(R.layout.activity_register2_3_0);
		aq = new AQuery(this);
		context = this;
		logtype=SysInfo.getLoginType();
		userInfo = new UserInfo();
		userInfo.setUserid(SysInfo.getUserid());
		userInfo.setIncome(-1);
		userInfo.setHeight(-1);
		userTagList = SysInfo.getUsertagsList();
		userTagMap = new HashMap<String,View>();
		income=context.getResources().getStringArray(R.array.array_myspace_income_self);
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camaraImagFilePath", camaraImagFilePath);
	}
	
	/**
	 * 返回到登录页
	 */
	@Override
	public void onBackPressed() {
		// The default back handling finishes this screen, and the login screen is then started
		// explicitly in its place.
		super.onBackPressed();
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onReceiveMessage(EventDataBase data){
		// The gallery picker is started with startActivity rather than for a result, so its choice
		// arrives here as an event. The first path is replayed through onActivityResult as if the
		// picker had returned RESULT_OK (-1).
		if (data.getName().equals("EventDataOpenGallery")) {
			EventDataOpenGallery eventData = (EventDataOpenGallery)data;
			ArrayList<String> photosList = eventData.getFiles();
			String path = null;
			if (photosList!=null&&!photosList.isEmpty()) {
				path = photosList.get(0);
				Uri uri = Uri.parse("file://" + path);
				Intent result = new Intent();
				result.setData(uri);
				onActivityResult(Constants.REQUEST_IMAGE_ACTIVITY, -1, result);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Both photo sources lead to the crop activity, and the crop result is handled in the
		// second branch. Any result other than RESULT_OK ends the flow with nothing changed.
		if (requestCode == Constants.REQUEST_IMAGE_ACTIVITY || requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
			LogUtil.info(Tag, "----------------------------------------");
			if (resultCode == RESULT_OK) {
				Uri uri = null;
				if (requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
					uri = intent.getData();
				} else if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
					// The captured file is rotated in place before cropping, using the path stored
					// when the camera was launched.
					ImageUtils.rotateImage(camaraImagFilePath, this);
					uri = Uri.fromFile(new File(camaraImagFilePath));
				}
				if (uri != null) {
					Intent intent1 = UIHelper.buildPhotoCropIntent(uri,Constants.PIC_CROP_SIZE);
					startActivityForResult(intent1,Constants.CUT_PHOTO_REQUEST_CODE);
				}
			}
		}else if(requestCode == Constants.CUT_PHOTO_REQUEST_CODE){
			//裁剪图片结束
			if(resultCode == RESULT_OK && intent !=null){
				//设置裁剪后的图片
				headBitMap=ImageUtils.generateScalaInBitmap(FileUtility.getTempCropedFile("tempCropedImage.jpg").getAbsolutePath(),
						Constants.PIC_HEAD_SMALL_SIZE);
				// The same cropped file is scaled twice: the small and big copies are written to
				// storage and their names kept for upload. The round bitmap is shown only as a
				// preview.
				smallhead_uuid = ImageUtils.generateScaleImageToSD(FileUtility.getTempCropedFile("tempCropedImage.jpg").getAbsolutePath(), Constants.PIC_SMALL_SIZE);
				bighead_uuid = ImageUtils.generateScaleImageToSD(FileUtility.getTempCropedFile("tempCropedImage.jpg").getAbsolutePath(), Constants.PIC_BIG_SIZE);
				my_head.setImageBitmap(ImageUtils.convertToRoundWithCircle(headBitMap));
			}
		}
	}
	/**
	 * 用户注册成功,跳转到视讯交友界面
	 */
	private void gotoMain() {
		MobclickAgent.onEvent(this, "Event_REGISTER");
		Intent intent = new Intent(this, VideoLoveActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Modal progress dialog that cannot be cancelled. It stays up across the whole submission
	 * chain until hideDialog runs on success or on any failure.
	 */
	private void ShowDialog(){
		//数据提交...
		prgDialog=ProgressDialog.show(this,null,getString(R.string.lb_commiting), true,false);
	}
	/**
	 * 关闭提交中的dialog
	 */
	private void hideDialog() {
		// Safe to call more than once, since it only dismisses a dialog that exists and is still
		// showing.
		if (prgDialog!=null) {
			if (prgDialog.isShowing()) {
				prgDialog.dismiss();
			}
		}
	}
	
	private void initView() {
		
		fl_register_tag = (FlowLayout_3_0)aq.id(R.id.fl_register_tag).getView();
		// Tag chips get a 10dp gap on the left and bottom.
		fl_register_tag.setChildMargin(UIHelper.dip2px(this, 10), 0, 0, UIHelper.dip2px(this, 10));
		
		my_head=aq.id(R.id.iv_register_head).getImageView();
		my_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				CharSequence[] items = {
						getString(R.string.lb_image_from_gallery),
						getString(R.string.lb_image_from_camera) };
				// Item 0 opens the in-app gallery limited to one picture. Item 1 creates a
				// uniquely named temp JPEG and asks the camera to write to it.
				UIHelper.showImageDialog(RegisterDetailActivity.this, items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								switch (item) {
								case 0:
									// 从图库获取照片
									Intent intent = new Intent();
									intent.setClass(RegisterDetailActivity.this, ImgFileListActivity.class);
									// The "activity" extra value 2 is passed through as given to
									// the picker.
									intent.putExtra("maxChoice", 1);
									intent.putExtra("activity", 2);
									startActivity(intent);
									break;
								case 1:
									// 拍照
									Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
									File imagePath = FileUtility.getLocalUserImagePath();
									File camaraImagFile;
									try {
										// The file name is the current time in milliseconds. If
										// the file cannot be created, the camera is not started
										// and a toast is shown.
										camaraImagFile = File.createTempFile(
												"" + System.currentTimeMillis(),
												".jpg", imagePath);
										camaraImagFilePath = camaraImagFile
												.getAbsolutePath();
										Uri tmpuri = Uri.fromFile(camaraImagFile);
										i.putExtra("output", tmpuri);
										startActivityForResult(i,Constants.REQUEST_CAMERA_ACTIVITY);
									} catch (IOException e) {
										Log.e("cn.nightse","error when get camera photo", e);
										UIHelper.showToast(RegisterDetailActivity.this, "无法获取图片");
									}
									break;
								}
							}
						});
			}
		});
		
		// 输入用户名
		txtName=(EditText)findViewById(R.id.et_register_username);
		// Each change copies the text into userInfo. Trimming in afterTextChanged triggers this
		// callback again, so the stored name ends up as the cut text.
		txtName.addTextChangedListener(new TextWatcher() {
			
			private int selectionStart;
			private int selectonsEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				userInfo.setUsername(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// When UserHelper.calculateLength reports more than 10, the text from position 10
				// up to that length is deleted and the cursor is put at position 10.
				int number = UserHelper.calculateLength(s.toString(),10);
				if (number > 10) {
					s.delete(10, number);
					txtName.setCursorVisible(true);
					txtName.setSelection(10);
				}
			}
		});
		
		// The tag list shown first follows whichever sex button the layout starts checked. 1 means
		// the boy button and 0 the girl button.
		if (aq.id(R.id.rb_register_sexboy).isChecked()) {
			userInfo.setSex(1);
			updateUserTags(1);
		}else{
			userInfo.setSex(0);
			updateUserTags(0);
		}
		RadioGroup radioGroup_sex = (RadioGroup) findViewById(R.id.rg_register_sex);
		// Switching sex rebuilds the tag list, which also drops any tags already checked.
		radioGroup_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				switch (id) {
				case R.id.rb_register_sexboy:// 	男性
					userInfo.setSex(1);
					updateUserTags(1);
					break;
				case R.id.rb_register_sexgirl:// 	女性
					userInfo.setSex(0);
					updateUserTags(0);
					break;
				}
			}
		});
		// 设置生日
		aq.id(R.id.tv_register_birthday).text(
				DateUtility.getStrDate(SysInfo.getCurrentTime()-664070400L, 0));
		// SysInfo.getCurrentTime() is used as seconds here, so the fixed offset is subtracted in
		// seconds and the result multiplied by 1000 for Date. This default is what gets submitted
		// if the picker is never used, because updateUserRegisterInfo formats the birthday field.
		birthday = new Date((SysInfo.getCurrentTime()-664070400L) * 1000L);
		aq.id(R.id.tv_register_birthday).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Calendar cal = Calendar.getInstance();
				Calendar minDate = Calendar.getInstance();
				// The picker opens 21 years before today and is limited to the range from 1
				// January 1900 to today.
				minDate.set(1900, 0, 1);
				Calendar maxDate = Calendar.getInstance();
				DatePickerDialog dpDialog = new LimitedRangeDatePickerDialog(RegisterDetailActivity.this,
				        new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker picker, int year,
									int month, int day) {
								Calendar cal =Calendar.getInstance();
								cal.set(year, month, day);
								Date picked = cal.getTime();
								try {//年龄的判断
									
									// A date is accepted only if the computed age is from 21 to 99
									// inclusive. Otherwise the previous birthday stays and a toast
									// is shown.
									if(UserHelper.getAge(picked)>=21&&UserHelper.getAge(picked)<=99){
										birthday = picked;
										userInfo.setBirthday(DateUtils.formatDate(birthday, "yyyy-MM-dd"));
										aq.id(R.id.tv_register_birthday).text(
												DateUtils.formatDate(birthday, "yyyy-MM-dd"));
									}else{
										Toast.makeText(RegisterDetailActivity.this,R.string.lb_age_change, Toast.LENGTH_SHORT).show();
									}	
								} catch (Resources.NotFoundException e) {
								} catch (Exception e) {
								}
							}
						},cal.get(Calendar.YEAR) -21, cal.get(Calendar.MONTH),
								cal.get(Calendar.DAY_OF_MONTH),minDate,maxDate);
				dpDialog.show();
			}
		});
		
		// Nothing is sent here. A valid form only opens the confirmation dialog, and the
		// submission starts from that dialog.
		aq.id(R.id.btn_register_login).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (checkUserInput()) {
					showEnterSelectDialog();
				}
			}
		});
		
		aq.id(R.id.tv_register_height).getView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String heights[] = getHeights();
				showHeightSelect(R.id.tv_register_height,heights,"height");
			}
		});
		
		aq.id(R.id.tv_register_income).getView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出框
				showSingleSelectDialog(R.id.tv_register_income, income);
			}
		});
	}
	
	/**
	 * Builds the height wheel labels from the resource bounds, with one "below" entry in front and
	 * one "above" entry at the end.
	 */
	private String[] getHeights() {
		int fheightmin = Integer.parseInt(getResources().getString(R.string.lb_myspace_fheightmin));
		int fheightmax = Integer.parseInt(getResources().getString(R.string.lb_myspace_fheightmax));
		// There is one slot per centimetre from min to max, plus 2 for the open-ended entries. For
		// example, min 140 and max 142 give 5 slots: "140以下", "140", "141", "142", "142以上".
		String[] heights = new String[fheightmax - fheightmin + 1 + 2];
		for (int i = 0; i < heights.length; i++) {
			if (i == 0) {
				heights[i] = fheightmin + "以下";
			} else if (i == heights.length-1) {
				heights[i] = fheightmax + "以上";
			}else{
				// Slot i holds fheightmin + i - 1, so slot 1 is the minimum itself.
				heights[i] = String.valueOf(fheightmin + i -1);
			}
		}
		return heights;
	}
	
	private void showHeightSelect(final int clickId,final String array[],final String key){
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_singlewheel, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		TextView ok = (TextView) view.findViewById(R.id.tv_singlewheel_ok);
		final WheelView wheelview_singlewheel = (WheelView) view.findViewById(R.id.wheelview_singlewheel);
		wheelview_singlewheel.setViewAdapter(new ArrayWheelAdapter<String>(this, array));
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if (clickId == R.id.tv_register_height) {
					// Heights are stored as codes: the first entry becomes 1, the last becomes 2,
					// and any other entry becomes its centimetre value. updateUserInfo turns 1 and
					// 2 back into text.
					if (wheelview_singlewheel.getCurrentItem() == 0) {
						userInfo.setHeight(1);
					}else if (wheelview_singlewheel.getCurrentItem() == array.length -1) { 
						userInfo.setHeight(2);// 190以上
					}else{
						userInfo.setHeight(Integer.parseInt(array[wheelview_singlewheel.getCurrentItem()]));
					}
					aq.id(R.id.tv_register_height).text(array[wheelview_singlewheel.getCurrentItem()] + "cm");
				}
			}
		});
	}

	/**
	 * 注册确认框
	 */
	private void showEnterSelectDialog() {
		// The positive button starts the submission chain. The negative button only closes the
		// dialog, leaving the form as it is.
		Dialog builder = new AlertDialog.Builder(RegisterDetailActivity.this)
				.setTitle(RegisterDetailActivity.this.getResources()
						.getString(R.string.lb_register_enter_tip_title))
				.setMessage(
						RegisterDetailActivity.this.getResources().getString(
								R.string.lb_register_enter_tip))
				.setPositiveButton("立即注册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The progress dialog is shown before the location request because the
						// chain continues asynchronously from onLocationChanged.
						ShowDialog();
						queryLocation();
					}
				})
				.setNegativeButton("继续编辑", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		builder.show();
	}
	
	// 上传图片到自己的服务器
	private void upLoadHeadToWS() {
		// The upload runs on a worker thread. Its outcome reaches the UI thread either through
		// appReconnect or through an INNER_UPLOAD_FAILED message.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					File smallFile = new File(FileUtility.getLocalMsgImagePath() + File.separator + smallhead_uuid);
					File bigFile = new File(FileUtility.getLocalMsgImagePath() + File.separator + bighead_uuid);
					// Both scaled files must exist. If either one is missing, the thread ends
					// without uploading and without posting a message.
					if (smallFile.exists()&&bigFile.exists()) {
						File[] files = new File[2];
						files[0] = smallFile;
						files[1] = bigFile;
						HashMap<String, String> headerParams = new HashMap<String, String>();
						// The two files are sent as one zip stream. The "res" header lists their
						// names as small|big, and the server's "uuids" reply is read in the same
						// order.
						String res = smallFile.getName()+"|"+bigFile.getName();
						headerParams.put("res", res);
						headerParams.put("src", "1");
						InputStream bs = FileUtility.getZipInputStream(files);
						JSONObject ret = wsReq.uploadMultifiles(bs, headerParams);
						int doneCode = ret.getInt("doneCode");
						if (doneCode == Constants.DONECODE_SUCCESS) {
							// For a reply such as "u1|u2", "u1" becomes the small head and "u2"
							// the big head.
							String uids[] = ret.getString("uuids").split("\\|");
							userInfo.setShead(uids[0]);
							userInfo.setBhead(uids[1]);
							// Called on the worker thread.
							appReconnect();
						} else {
							Message msg = mHandler.obtainMessage(INNER_UPLOAD_FAILED);
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					LogUtil.error("cn.nightse", e.toString());
					Message msg = mHandler.obtainMessage(INNER_UPLOAD_FAILED);
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();

	}

	/**
	 * Drives the submission chain. Each branch handles the reply to one step and either starts the
	 * next step or closes the progress dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			/**
			 * 连接成功后，更新用户的注册信息
			 */
			if (msg.what == Command.ID_appReconnect) {
				// This message arrives only when appReconnect had to open a connection. Codes
				// other than success and -1 are ignored, and the dialog is left showing.
				int doneCode = msg.arg1;
				if(doneCode == Constants.DONECODE_SUCCESS){
					updateUserRegisterInfo();
				}else if(doneCode == -1){
					hideDialog();
				}
			} 
			/**
			 * 更新用户信息
			 */
			else if(msg.what == Command.ID_updateUserRegisterInfo){
				int doneCode = msg.arg1;
				System.out.println("ID_updateUserInfo,donecode = " + doneCode);
				// Only a successful reply removes the temporary camera file and moves on to the
				// profile update. The other listed codes show a toast and close the progress
				// dialog.
				if(doneCode == 0){	
					
					//更新成功后，删除程序运行中产生的临时图片
					if(camaraImagFilePath!=null){
						File temp=new File(camaraImagFilePath);
						if(temp.exists()){
							temp.delete();
						}
						camaraImagFilePath=null;
					}
					//更新个人信息
					updateUserInfo();
					
					
				}else if(doneCode == 101021){//昵称已经存在
					hideDialog();
					UIHelper.showToast(RegisterDetailActivity.this, R.string.errmsg_nickname_reduplicate);
				}else if(doneCode==101022){//昵称敏感词汇
					hideDialog();
					UIHelper.showToast(RegisterDetailActivity.this, R.string.errmsg_account_sensitive);
				}else if(doneCode==101023){//签名敏感词汇
					hideDialog();
					UIHelper.showToast(RegisterDetailActivity.this, R.string.errmsg_account_sign_sensitive);
				}else if (doneCode == -1) {
					hideDialog();
				}
			}
			/**
			 * 更新用户注册信息后，更新本地用户信息
			 */
			else if(msg.what == Command.ID_updateUserInfo){
				int doneCode = msg.arg1;
				if(doneCode == 0){
					// The server accepted the profile, so the local copy is written. The local
					// friend version is then reset to 0 before the friend list is fetched.
					UserInfoAdapter dbAdapter=new UserInfoAdapter(RegisterDetailActivity.this);
					dbAdapter.open();
					dbAdapter.update(userInfo);
					dbAdapter.close();
					//本地好友设置为0
					SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_FRIEND_VERSION, 0);
					//获取好友列表
					try {
						// If this request cannot be sent, a toast is shown and the progress dialog
						// is left open.
						imRequest.queryFriendList(mHandler);
					} catch (NetworkException e) {
						UIHelper.showToast(RegisterDetailActivity.this, R.string.network_disabled);
					}
				} else if (doneCode == -1) {
					hideDialog();
				}
			}
			/**
			 * 请求好友列表后，表示可以跳转了！
			 */
			else if (msg.what == Command.ID_queryFriendList) {
				// This is the last step. The login flag and per-user auto-login preference are set
				// before the main screen opens.
				int doneCode = msg.arg1;
				System.out.println("queryFriendList,donecode = " + doneCode);
				if(doneCode == 0){
					//设置登录标志
					SysInfo.setLogined(true);
					//设置成自动登录
					SharedPreferencesUtility.putInt("loginStatus"+SysInfo.getUserid(),1);
					
					//跳转到首页
					gotoMain();
					
					//隐藏dialog
					hideDialog();

				} else if (doneCode == -1) {
					hideDialog();
				}
			}
			else if(msg.what == INNER_QUERY_LOCATION){
				// A successful location fix moves on to the head upload.
				upLoadHeadToWS();
			}
			//上传图片失败
			else if(msg.what == INNER_UPLOAD_FAILED){
				hideDialog();
				UIHelper.showToast(RegisterDetailActivity.this, R.string.network_disabled);
			}else if (msg.what==Constants.REQUEST_TIME_OUT) {
				hideDialog();
				UIHelper.showToast(RegisterDetailActivity.this, R.string.network_disabled);
			}
			// Messages that match no branch fall through to the default handling.
			super.handleMessage(msg);
		}
	};


	/**
	 * 重新连接网络
	 */
	private void appReconnect() {
		// If already connected, it goes straight to the registration update. Otherwise
		// NetworkHelper.connect replies with Command.ID_appReconnect, and that message continues
		// the chain.
		try {
			if (NetworkHelper.isConnected()) {
				updateUserRegisterInfo();
			}else{
				NetworkHelper.connect(mHandler);
			}
		} catch (NetworkException e) {
			hideDialog();
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
	
	
	/**
	 * 更新用户的注册信息
	 */
	private void updateUserRegisterInfo() {
		// The birthday is converted to seconds for DateUtility, matching how the default was built
		// in initView.
		String birthDay=DateUtility.getStrDate(birthday.getTime()/1000,0);
		if (lastLocation != null && StringUtility.isNotBlank(lastLocation.getCity())
				&& StringUtility.isNotBlank(lastLocation.getDistrict())) {
			userInfo.setProv(lastLocation.getCity() + "-" + lastLocation.getDistrict());
		}else{
			userInfo.setProv("");
		}
		// Expects the location fix stored by onLocationChanged, because the chain only reaches
		// this point after that fix.
		userInfo.setCity(lastLocation.getCityCode());
		userInfo.setBirthday(birthDay);
		// The checked tag ids are joined with ";" and the trailing separator is dropped. For
		// example, ids a and b give "a;b;", which becomes "a;b". The join order follows the
		// HashMap, not the order of checking. checkUserInput guarantees at least one tag, so the
		// substring has a separator to remove.
		String userTags = "";
		for (String key : userTagMap.keySet()) {
			userTags += key + ";";
		}
		userInfo.setTags(userTags.substring(0, userTags.length()-1));
		try {
			userReq.updateUserRegisterInfo(userInfo,mHandler);
		} catch (NetworkException e) {
			hideDialog();
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
	
	/**
	 * 更新用户信息
	 */
	private void updateUserInfo() {
		// Sends the second profile update, which repeats the registration fields and adds a
		// generated signature.
		JSONObject data = new JSONObject();
		JSONHelper.putInt(data, "income", userInfo.getIncome());
		JSONHelper.putInt(data, "height", userInfo.getHeight());
		// The nickname is converted with UserHelper.UTF2Unicode before it goes into the JSON.
		JSONHelper.putString(data, "username", UserHelper.UTF2Unicode(userInfo.getUsername()));
		JSONHelper.putInt(data, "sex", userInfo.getSex());
		JSONHelper.putString(data, "birthday", userInfo.getBirthday());
		JSONHelper.putString(data, "tags", userInfo.getTags());
		JSONHelper.putString(data, "prov", userInfo.getProv());
		JSONHelper.putString(data, "city", userInfo.getCity());
		String height = "";
		// Height codes 1 and 2 stand for the "below" and "above" ends of the wheel. Any other
		// value is shown as centimetres.
		if (userInfo.getHeight()==1) {
			height = "140cm以下";
		}else if (userInfo.getHeight()==2) {
			height = "190cm以上";
		}else{
			height = userInfo.getHeight() + "cm";
		}
		String incomeStr = "";
		// Income code k names income[k-1]. Code 1, the first wheel entry, is replaced by the
		// literal "50000". For example, code 3 gives income[2].
		if (userInfo.getIncome() > 1) {
			incomeStr = income[userInfo.getIncome()-1];
		}else{
			incomeStr = "50000";
		}
		// The signature is a sentence built from age, constellation, height text and income text,
		// and it is also stored in userInfo.
		String sign = "我今年"+UserHelper.getAge(userInfo.getBirthday())+"岁"+","+UserHelper.getConstellation(userInfo.getBirthday())
				+"座"+","+"身高"+height+","+"月薪"+incomeStr+"元"+"，"+"希望在求偶找到属于自己的另一半。" ;
		userInfo.setSign(sign);
		LogUtil.info("RegisterDetailActivity", "sign ="+sign);
		JSONHelper.putString(data, "sign", sign);
		try {
			userReq.updateUserInfo(data,mHandler);
		} catch (NetworkException e) {
			hideDialog();
			UIHelper.showToast(this, R.string.network_disabled);
			
		}
	}
	
	
	/**
	 * 检查用户的输入项是否完整
	 * 
	 * @return
	 */
	private boolean checkUserInput() {
		// 验证头像是否已经上传
		if (headBitMap==null) {
			// Checks run in a fixed order and stop at the first missing item, so only one toast is
			// shown at a time.
			UIHelper.showToast(this, getText(R.string.errmsg_head_empty));
			return false;
		}
		// 验证用户昵称是否已经输入
		if (StringUtility.isBlank(userInfo.getUsername())) {
			UIHelper.showToast(this, getText(R.string.errmsg_nickname_empty));
			return false;
		}
		 
		// 验证生日是否已经输入
		if (birthday==null) {
			UIHelper.showToast(this, getText(R.string.errmsg_birthday_empty));
			return false;
		}
		// 验证收入
		if (userInfo.getIncome() == -1) {
			UIHelper.showToast(this, R.string.errmsg_income_less);
			return false;
		}
		// 验证身高
		if (userInfo.getHeight() == -1) {
			UIHelper.showToast(this, R.string.errmsg_height_less);
			return false;
		}
		
		// At least one interest tag is required. The upper limit of three is enforced when a tag
		// is checked.
		if(userTagMap.size() <= 0){
			UIHelper.showToast(this, R.string.errmsg_usertags_less);
			return false;
		}
		
		return true;
	}
	
	/**
	 * 查询【首次】登录地址
	 */
	private void queryLocation() {
		// A fresh proxy is created if none exists, because onLocationChanged destroys it after the
		// first fix.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
		}
		// Updates are requested from the "lbs" provider with a 60 second interval and a 10
		// distance setting. Only the first non-null fix is used.
		locationManager.requestLocationData("lbs", 60 * 1000, 10, this);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Null fixes are ignored, so the chain waits for the next callback.
		if (location != null) {
			LogUtil.info(Tag, "location = " + location.getLatitude()
					+ "--" + location.getLongitude());
			int errorCode = location.getAMapException().getErrorCode();
			lastLocation = location;
			SysInfo.setLastLocation(location);
			// Updates stop after the first fix, so the submission chain starts only once per
			// confirmation.
			locationManager.removeUpdates(this);
			locationManager.destroy();
			locationManager = null;
			Message msg = null;
			// Whether the chain continues depends only on the error code. The fix itself is stored
			// before this check, even when it reports an error.
			if (errorCode == MapHelper.SUCCESS) {
				msg = mHandler.obtainMessage(INNER_QUERY_LOCATION);
			} else {
				msg = mHandler.obtainMessage(Constants.REQUEST_TIME_OUT);
			}
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Builds a dynamic post from the uploaded head names, using the last location for coordinates
	 * and city code, with type 12 and a fixed text.
	 */
	private void createDynamicWithHead() {
		DynamicInfo dynInfo = new DynamicInfo();
		dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
		dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
		UserLocation userLocation=UserHelper.getUserLocation(SysInfo.getLastLocation());
		String citycode = userLocation.getCitycode();
		String res = userInfo.getShead()+"|"+userInfo.getBhead();
		dynInfo.setCitycode(citycode);
		dynInfo.setContent("TorneNia,玩个痛快!");
		dynInfo.setResource(res);
		// The size string is measured from the temp cropped image file.
		String resize = ImageUtils.getImageViewWH(FileUtility.createTempCropedFile().getAbsolutePath());
		dynInfo.setRessize(resize);
		dynInfo.setType(12);
		System.out.println("res = " + res);
		try {
			recAndDynReq.createDynamicInfo(dynInfo,mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
	
	/**
	 * Copies the bundled "tornenia_head.jpg" asset to the user image folder and uploads it as both
	 * the small and the big image, with "src" set to "2". A successful upload is turned into a
	 * dynamic post.
	 */
	private void createDynamicWithHead1() {
		Runnable dynamicHeadRb = new Runnable() {
			@Override
			public void run() {
				try {
					String copyPath = FileUtility.getLocalUserImagePath().getAbsolutePath()+File.separator+"tornenia_head.jpg";
					File copyFile = new File(copyPath);
					// The copy runs on a worker thread. Any exception is only printed.
					FileUtil.copyFileFromAssert(RegisterDetailActivity.this, "tornenia_head.jpg", copyFile);
					if (copyFile != null && copyFile != null) {
						File[] files = new File[2];
						files[0] = copyFile;
						files[1] = copyFile;
						HashMap<String, String> headerParams = new HashMap<String, String>();
						String res = copyFile.getName()+"|"+copyFile.getName();
						headerParams.put("res", res);
						headerParams.put("src", "2");
						InputStream bs = FileUtility.getZipInputStream(files);
						JSONObject ret = wsReq.uploadMultifiles(bs, headerParams);
						System.out.println("Ret = " + ret);
						// The two returned ids are read in upload order and joined again as
						// small|big for the post resource.
						String uids[] = ret.getString("uuids").split("\\|");
						int doneCode = ret.getInt("doneCode");
						if (doneCode == Constants.DONECODE_SUCCESS) {
							DynamicInfo dynInfo = new DynamicInfo();
							dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
							dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
							UserLocation userLocation=UserHelper.getUserLocation(SysInfo.getLastLocation());
							String citycode = userLocation.getCitycode();
							dynInfo.setCitycode(citycode);
							String res1 = uids[0]+"|"+uids[1];
							dynInfo.setContent("TorneNia! 玩个痛快");
							dynInfo.setResource(res1);
							// The post gives a fixed size string instead of measuring the image.
							String resize = "640|640";
							dynInfo.setRessize(resize);
							dynInfo.setType(12);
							recAndDynReq.createDynamicInfo(dynInfo,mHandler);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Thread dynamicHeadTd = new Thread(dynamicHeadRb);
		dynamicHeadTd.start();
	}
	
	/**
	 * 清空已选标签，按性别重新显示标签
	 * @param sex
	 */
	private void updateUserTags(int sex){
		// Clears both the selections and the views, so tags checked for the other sex never remain
		// in the map.
		userTagMap.clear();
		fl_register_tag.removeAllViews();
		for (int i = 0; i < userTagList.size(); i++) {
			// Only tags whose sex field matches the chosen sex are shown.
			if (userTagList.get(i).getSex()==sex) {
				CheckBox checkBox = (CheckBox) getTagView(userTagList.get(i));
				checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
				fl_register_tag.addView(checkBox);
			}
		}
	}
	
	/**
	 * Shared by every tag checkbox, which carries its UserTags as the view tag.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			UserTags info = (UserTags) buttonView.getTag();
			if (isChecked) {
				// A fourth check shows a toast and unchecks the box. The uncheck calls this
				// listener again with false, and removing that id is a no-op because it was never
				// added.
				if (userTagMap.size() >= 3) {
					UIHelper.showToast(RegisterDetailActivity.this, String.format(
							RegisterDetailActivity.this.getString(R.string.errmsg_usertags_most), 3));
					buttonView.setChecked(false);
				} else {
					userTagMap.put(info.getTagid(), buttonView);
				}
			} else {
				// Unchecking removes the tag by id, keeping the map equal to the set of checked
				// boxes.
				userTagMap.remove(info.getTagid());
			}
		}
	};
	
	/**
	 *  收入
	 */
	private String[] income;
	/**
	 * 收入改变
	 * @param clickId
	 * @param incomes
	 */
	private void showSingleSelectDialog(int clickId,final String incomes[]){
		// Same wheel dialog as for height, except that the stored value is always the wheel index
		// plus 1.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_singlewheel, null);
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(view, 0, 0, 0, 0);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		TextView ok = (TextView) view.findViewById(R.id.tv_singlewheel_ok);
		final WheelView wheelview_singlewheel = (WheelView) view.findViewById(R.id.wheelview_singlewheel);
		wheelview_singlewheel.setViewAdapter(new ArrayWheelAdapter<String>(context, incomes));
		
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				// For example, picking the first entry stores 1 and picking the third stores 3.
				// updateUserInfo then indexes income[code - 1].
				income_1=wheelview_singlewheel.getCurrentItem()+1;
				userInfo.setIncome(income_1);
				aq.id(R.id.tv_register_income).text(incomes[wheelview_singlewheel.getCurrentItem()]);
			}
		});
	}
	
	/**
	 * 显示兴趣爱好
	 * @param tagInfo
	 * @return
	 */
	@SuppressLint("NewApi")
	private View getTagView(UserTags tagInfo){
		// Inflates a checkbox chip, colours it with a white text and a fixed background colour
		// through UIHelper, and attaches the tag data and the shared listener. A null tag returns
		// a plain, unbound checkbox.
		CheckBox view = (CheckBox) LayoutInflater.from(this).inflate(R.layout.view_register_tag, null);
		if(tagInfo != null){
			view.setText(tagInfo.getTag());
			//动态设置标签
			int txtColor = getResources().getColor(R.color.color_ffffff);
			int bgColor = getResources().getColor(R.color.color_BA9F70);
			StateListDrawable sd = UIHelper.getTagBg(this,bgColor);
			// The background setter is chosen by SDK level. The @SuppressLint covers the newer
			// setBackground call.
			if (Build.VERSION.SDK_INT <= 16) {
				view.setBackgroundDrawable(sd);
			} else {
				view.setBackground(sd);
			}
			ColorStateList csl = UIHelper.getTagTextColor(txtColor, bgColor);
			view.setTextColor(csl);
			view.setTag(tagInfo);
			view.setOnCheckedChangeListener(onCheckedChangeListener);
		}
		return view;
	}
}
