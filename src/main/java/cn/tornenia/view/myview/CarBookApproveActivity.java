/*
 * Lets the user pick one photo, from a gallery picker or the camera, preview it, and upload it to
 * approve a vehicle. A gallery pick arrives in onNewIntent and is passed on to onActivityResult,
 * so both sources go through one path. That path stores the file under selectIndex in
 * mSelectePhotodMap and sets mustUploadImage_2, which enables the commit button. On commit,
 * uploadResource compresses and uploads the file on a worker thread and posts the reply to
 * mHandler. On success, mHandler sends approveMyVehicle with the returned uuid, and that reply
 * comes back to the same handler.
 */
package cn.tornenia.view.myview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserVehicle;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.ChoiseMorePictures.ImgFileListActivity;
import cn.tornenia.view.component.CustomAlert;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @ClassName: CarBookApproveActivity
 * @Description:行驶证认证页
 *
 */
@SuppressLint("UseSparseArrays")
public class CarBookApproveActivity extends BaseActivity {
	private final String tag = "CarBookApproveActivity";
	/**
	 * Marks the worker thread's upload reply; it shares mHandler with approveMyVehicle replies,
	 * and the two are told apart by msg.what.
	 */
	private final int INNER_MSG_CAR_APPROVE = 100;
	/**
	 * Loaded once in initData; findVehicleID reads its vehicle list when the upload succeeds.
	 */
	private UserInfo useInfo;
	/**
	 * 图片源id
	 */
	private int selectIndex = -1;
	/**
	 * 照片上传标志位
	 */
	private boolean mustUploadImage_2 = false;
	/**
	 * 图片路径map
	 */
	private HashMap<Integer, String> mSelectePhotodMap = new HashMap<Integer, String>();
	/**
	 * 照相图片存储路径
	 */
	private String camaraImagFilePath;
	
	private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(this);

	
	private WSRequest wsReq = (WSRequest) ApplicationContext
			.getBean("wsRequest");
	private UserRequest userReq = (UserRequest) ApplicationContext
			.getBean("userRequest");

	/**
	 * Offers two sources: item 0 opens the picker, item 1 opens the camera.
	 */
	private void openGallery() {
		

		final String[] items1 = {getString(R.string.lb_image_from_gallery), getString(R.string.lb_image_from_camera)};
		   
		   CustomAlert.showAlert(this, "选择", items1, null, new CustomAlert.OnAlertSelectId() {
			
			@Override
			public void onClick(int which) {
				// Any index outside the two items does nothing.
				if (which >= 0 && which < items1.length){
					switch (which) {
					case 0:
						Intent intent = new Intent();

						intent.setClass(CarBookApproveActivity.this,
								ImgFileListActivity.class);

						// Limits the picker to one file. It is started with startActivity, so its
						// answer comes back as a new intent to onNewIntent, not to
						// onActivityResult.
						intent.putExtra("maxChoice", 1);
						intent.putExtra("activity", 8);
						CarBookApproveActivity.this.startActivity(intent);
						break;
					case 1:
						Intent i = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File imagePath = FileUtility
								.getLocalUserImagePath();

						File camaraImagFile;
						try {
							camaraImagFile = File.createTempFile(
									System.currentTimeMillis() + "",
									".jpg", imagePath);

							// The path is kept in a field, and saved across recreation, because
							// onActivityResult reads the camera photo from here and not from the
							// returned intent.
							camaraImagFilePath = camaraImagFile
									.getAbsolutePath();

							Uri tmpuri = Uri
									.fromFile(camaraImagFile);
							i.putExtra(MediaStore.EXTRA_OUTPUT,
									tmpuri);

							CarBookApproveActivity.this
									.startActivityForResult(i,
											Constants.REQUEST_CAMERA_ACTIVITY);
						} catch (IOException e) {
							// On failure the camera is not launched and the user is told.
							Log.e("cn.paryGo",
									"error when get camera photo",
									e);
							UIHelper.showToast(CarBookApproveActivity.this, "无法获取图片");
						}
						break;
					}
				}
				
			}
		}, null);
	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera path and slot if the activity was recreated while the camera
		// was open.
		if (savedInstanceState != null) {
			camaraImagFilePath = savedInstanceState.getString("camaraImagFilePath");
			selectIndex = savedInstanceState.getInt("selectIndex", -1);
		}
		this.setContentView(R.layout.activity_dynamic_audit_mycar);
		initData();
		initView();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camaraImagFilePath", camaraImagFilePath);
		outState.putInt("selectIndex", selectIndex);
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			int from = intent.getIntExtra("from", -1);
			LogUtil.debug(tag, "onNewIntent>>>>>" + from);

			// -1 means the intent has no "from" extra; any other value is treated as a picker
			// result.
			if (from != -1) {
				fromImageGallery(intent, from);

			}
			super.onNewIntent(intent);
		}

	}
	/**
	 * 选择图库图片
	 * @param intent
	 * @param from
	 */
	private void fromImageGallery(Intent intent, int from) {
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.getStringArrayList("files") != null) {
			List<String> photosList = bundle.getStringArrayList("files");

			if (photosList != null && !photosList.isEmpty()) {
				String path = photosList.get(0);
				Uri uri = Uri.parse("file://" + path);
				Intent result = new Intent();
				result.setData(uri);
				this.onActivityResult(
						Constants.REQUEST_IMAGE_ACTIVITY, Activity.RESULT_OK,
						result);
			}

		}
	}

	/**
	 * 获取图片uri，并进行操作
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY
				|| requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = null;
				if (requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {

					uri = intent.getData();
				} else if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
					// The camera file is rotated in place before it is read, so the preview and
					// the upload use the rotated image.
					ImageUtils.rotateImage(camaraImagFilePath, this);
					uri = Uri.fromFile(new File(camaraImagFilePath));
				}

				if (uri != null) {
					String filepath = getRealFilePath(this, uri);
					Log.i("tag", "selectIndex = " + selectIndex);
					// The path is stored under the current slot, but uploadResource reads only key
					// 2.
					mSelectePhotodMap.put(selectIndex, filepath);
					Bitmap bitMap = ImageUtils.generateScalaInBitmap(filepath,
							Constants.PIC_SMALL_SIZE);
					// Only slot 2 shows a preview and sets the flag; any other slot stores the
					// path and nothing else.
					switch (selectIndex) {
					case 2:
						aq.id(R.id.car_driving_book).image(bitMap);
						mustUploadImage_2 = true;
						break;
					
					default:
						break;
					}
				
					// No line sets mustUploadImage_2 back to false, so once one photo is picked
					// every later pick keeps commit enabled.
					if (mustUploadImage_2) {
						aq.id(R.id.view_approve_commit).getTextView().setEnabled(true);
						aq.id(R.id.view_approve_commit)
								.getTextView().setTextColor(
										getResources().getColor(R.color.white));
					} else {
						aq.id(R.id.view_approve_commit).getTextView().setEnabled(false);
						aq.id(R.id.view_approve_commit)
								.getTextView()
								.setTextColor(
										getResources().getColor(R.color.grey));
					}
				}
			}
		}
	}
	/**
	 * 获取真实路径
	 * @param act
	 * @param uri
	 * @return
	 */
	public static String getRealFilePath(final Context act, final Uri uri) {
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = act
					.getContentResolver()
					.query(uri,
							new String[] { android.provider.MediaStore.Images.ImageColumns.DATA },
							null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
		return data;
	}

	private void initView() {
		/**
		 * 返回按钮
		 */	
		aq.id(R.id.view_head_back).clicked(mOnClickListener);
		/**
		 * 照片上传
		 */
		aq.id(R.id.car_driving_book).clicked(mOnClickListener);
		/**
		 * 提交
		 */
		aq.id(R.id.view_approve_commit).clicked(mOnClickListener);
	}
	/**
	 * 加载个人信息数据
	 */
	private void initData() {
		// The adapter is opened only for this single read and closed right after it.
		dbUserInfoAdapter.open();
		useInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
	}
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_head_back:
				finish();
				break;
			
			// Disabled at once to block a second submit. It is re-enabled on any failure or
			// on any 10121 reply.
			case R.id.view_approve_commit:
				aq.id(R.id.view_approve_commit).getTextView().setEnabled(false);
				//执行文件上传
				uploadResource();
				break;
			case R.id.car_driving_book:
				// The slot is set before the dialog opens, so the picked photo lands under key 2.
				selectIndex = 2;
				openGallery();
				break;
			default:
				break;
			}

		}

	};
	/**
	 * 根据车辆认证状态查询要提交的车辆id
	 * @return
	 */
	private int findVehicleID() {
		// Returns the id of the first vehicle whose status is 0, or 0 if none matches. For
		// example, statuses [1,0,0] with ids [5,7,9] give 7.
		int vehicleid = 0;
		List<UserVehicle> t = useInfo.getVerhicleList();
		for (UserVehicle userVehicle : t) {
			if(userVehicle.getStatus() == 0){
				vehicleid = userVehicle.getVehicleid();
				break;
			}
		}
		return vehicleid;
	}
	/**
	 * 文件提交
	 */
	private void uploadResource() {
		// Without a picked photo, this does nothing and shows no dialog.
		if (mustUploadImage_2) {
			showProgressDialog(getString(R.string.lb_carbook_approve_commit_tips));
			Runnable rnCarApp = new Runnable() {

				@Override
				public void run() {
					/**
					 * 生成压缩大图并存放到本地磁盘
					 */
					String bigPhoto = ImageUtils.generateScaleImageToSD(
							mSelectePhotodMap.get(2),
							Constants.PIC_BIG_SIZE);
					// generateScaleImageToSD returns only a file name, so the full path is rebuilt
					// from the message image directory.
					String bigPhotopath = new StringBuilder(String
							.valueOf(FileUtility.getLocalMsgImagePath()
									.getAbsolutePath())).append(File.separator)
							.append(bigPhoto).toString();
					InputStream bs = FileUtility
							.getByteInputStream(bigPhotopath);
					HashMap<String, String> headerParams = new HashMap<String, String>();
					headerParams.put("resType", "2");
					headerParams.put("src", "53");
					// The message is obtained before the try, so the catch path can still send it.
					Message msg = mHandler.obtainMessage(INNER_MSG_CAR_APPROVE);
					try {
						JSONObject ret = wsReq.uploadSinglefile(bs,
								headerParams);
						Log.i("CarBookApproveActivity", "ret = " + ret);
						String uuids = ret.getString("uuid");
						int donecode = ret.getInt("doneCode");
						Log.i("CarBookApproveActivity", "uuids = " + uuids);
						msg.arg1 = donecode;
						// The uuid is attached only when doneCode is 0; any other code is passed
						// on without it.
						if (donecode == 0) {
							msg.obj = uuids;
						}

					} catch (Exception e) {
						// Any exception, including a reply that lacks "uuid" or "doneCode", is
						// reported as a network failure.
						msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
						e.printStackTrace();
					}
					// mHandler was created with the activity, so the reply is handled on the main
					// thread, where the UI may be changed.
					mHandler.sendMessage(msg);
				}
			};
			new Thread(rnCarApp).start();

		}
	}
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == INNER_MSG_CAR_APPROVE) {
				int donecode = msg.arg1;
				String uuids = (String) msg.obj;
				LogUtil.error(tag, "CarBookApproveActivity>>>>>>" + uuids);
				// On success the progress dialog stays open while a second request sends the
				// vehicle id and uuid; that reply comes back here under
				// Command.ID_approveMyVehicle.
				if (donecode == Constants.DONECODE_SUCCESS) {
					try {
						LogUtil.error(tag, "CarBookApproveActivity>11111111>>>>>" + uuids); 
						userReq.approveMyVehicle(findVehicleID(), uuids, mHandler);
					} catch (NetworkException e) {
						cancleProgressDialog();
						aq.id(R.id.view_approve_commit).getTextView().setEnabled(true);
						UIHelper.showToast(CarBookApproveActivity.this,
								R.string.network_disabled);
					}
				} else if (donecode == Constants.DONECODE_FAILED_NETWORK) {
					cancleProgressDialog();
					aq.id(R.id.view_approve_commit).getTextView().setEnabled(true);
					UIHelper.showToast(CarBookApproveActivity.this,
							R.string.network_disabled);
				} else {
					cancleProgressDialog();
					aq.id(R.id.view_approve_commit).getTextView().setEnabled(true);
				}
			}else if(msg.what == Command.ID_approveMyVehicle){
				// Commit is re-enabled for every approval reply. Success shows a toast and closes
				// the page. Three known codes get their own messages, and any other failure gets
				// none.
				aq.id(R.id.view_approve_commit).getTextView().setEnabled(true);
				int donecode = msg.arg1;
				if(donecode == Constants.DONECODE_SUCCESS){
					UIHelper.showToast(CarBookApproveActivity.this,
							R.string.lb_approved_success);
					finish();
				}else{
					if(donecode ==101211){
						UIHelper.showToast(CarBookApproveActivity.this,
								R.string.lb_approved_error_101211);
					}else if(donecode == 101212){
						UIHelper.showToast(CarBookApproveActivity.this,
								R.string.lb_approved_error_101212);
					}else if(donecode == 101213){
						UIHelper.showToast(CarBookApproveActivity.this,
								R.string.lb_approved_error_101213);
					}
				}
				// The dialog is closed on every approval reply, success or failure.
				cancleProgressDialog();
			}
		}

	};
	// progress dialog
	private ProgressDialog prgDialog;

	private void showProgressDialog(String tipname) {
		// The dialog is indeterminate and not cancelable, so the back key cannot dismiss it while
		// a request runs.
		prgDialog = ProgressDialog.show(this, null, tipname, true, false);
	}

	private void cancleProgressDialog() {
		// The null check lets every failure branch call this safely, even if the dialog is already
		// gone.
		if (prgDialog != null) {
			prgDialog.dismiss();
			prgDialog = null;
		}
	}
}
