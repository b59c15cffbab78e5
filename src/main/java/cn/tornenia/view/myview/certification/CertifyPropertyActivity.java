/*
 * Certifies a property proof image chosen from the gallery or taken with the camera, uploading a
 * scaled copy on a worker thread and then submitting the server's uuid through submitApproveInfo.
 * A gallery pick returns as an event to onReceiveMessage and a photo returns to onActivityResult;
 * both call uploadImg, which resets uuid before the upload. mHandler receives every worker result
 * on the main thread, closes the single progress dialog and toggles the commit button from uuid.
 */
package cn.tornenia.view.myview.certification;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.event.EventDataOpenGallery;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.ChoiseMorePictures.ImgFileListActivity;
import cn.tornenia.view.component.CustomAlert;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CertifyPropertyActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * One value serves as the upload's src header, the what of its completion message, and the
	 * submit type.
	 */
	private final int SUBMIT_TYPE = 56;
	private String imgFilePath = null;
	private Context mContext;
	/**
	 * Holds the id of the last successful upload; it is set on the worker thread and read by
	 * setBtnEnabled and the submit.
	 */
	private String uuid = null;
	private ProgressDialog prgDialog;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int doneCode = msg.arg1;
			// Every message closes the progress dialog first, including upload completions whose
			// arg1 the worker leaves at 0.
			cancleProgressDialog();
			if (msg.what == SUBMIT_TYPE) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					setBtnEnabled();
				} else if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(mContext, mContext.getString(R.string.network_disabled));
				}
			} else if(msg.what == Command.ID_submitApproveInfo) {
				// A zero result code means accepted: a toast is shown and the activity finishes.
				if(msg.arg1 == 0){
					UIHelper.showToast(mContext, mContext.getString(R.string.lb_ms_certify_success));
					finish();
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				int doneCode1 = msg.arg1;
				if (doneCode1 == Constants.DONECODE_FAILED_NETWORK) {
					int arg2 = msg.arg2;
					UIHelper.showToast(CertifyPropertyActivity.this, R.string.network_disabled);
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ms_certify_property);
		this.mContext = this;
		// Brings back the camera target path after recreation so onActivityResult can still upload
		// the captured file.
		if (savedInstanceState != null) {
			imgFilePath = savedInstanceState.getString("imgFilePath");
		}
		initData();
		initListener();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imgFilePath", imgFilePath);
	}
	//初始化数据
	private void initData(){
		aq.id(R.id.tv_header_title).text(getResources().getString(R.string.lb_ms_property_title));
	}
	
	private void initListener(){
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
		aq.id(R.id.ll_property).getView().setOnClickListener(this);
		aq.id(R.id.btn_commit).getView().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_header_back) {
			finish();
		} 
		// A separate if from the back check; the ids differ, so one click reaches at most one
		// branch.
		if (v.getId() == R.id.ll_property) {
			final String items1[] = {
					v.getContext().getString(
							R.string.lb_image_from_gallery), v.getContext().getString(
							R.string.lb_image_from_camera) };
			CustomAlert.showAlert(
					v.getContext(),
					mContext.getResources().getString(R.string.lb_select),
					items1, null,
					new CustomAlert.OnAlertSelectId() {
						public void onClick(int whichButton) {
							// Only indexes 0 (gallery) and 1 (camera) pass, matching the two
							// items.
							if (whichButton < 0 || whichButton >= items1.length) {
								return;
							}
							switch (whichButton) {
							case 0:// 从相册选择照片
								// onReceiveMessage only accepts gallery events whose activity is
								// 17, the value put here, and takes just one file, as maxChoice
								// asks.
								final Intent n = new Intent(mContext,
										ImgFileListActivity.class);
								n.putExtra("maxChoice", 1);
								n.putExtra("activity", 17);
								mContext.startActivity(n);
								break;
							case 1: {// 启动拍照
								Intent i = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								File imagePath = FileUtility.getLocalUserImagePath();
								File camaraImagFile;
								try {
									// The path is stored before launch because the camera writes
									// to the EXTRA_OUTPUT file and the result intent is ignored;
									// if the file can't be created, a toast is shown instead.
									camaraImagFile = File.createTempFile(
											System.currentTimeMillis() + "",
											".jpg", imagePath);
									imgFilePath = camaraImagFile
											.getAbsolutePath();
									Uri tmpuri = Uri.fromFile(camaraImagFile);
                                    i.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
									startActivityForResult(
											i,
											Constants.REQUEST_CAMERA_ACTIVITY);
								} catch (IOException e) {
									Log.e("cn.paryGo",
											"error when get camera photo", e);
									UIHelper.showToast(CertifyPropertyActivity.this, "无法获取图片");
								}
								
								break;
							}
							}

						}
					}, null);
		}else if (v.getId() == R.id.btn_commit) {
			submitCertifyTo_WS();
		}
	}
	protected void onReceiveMessage(EventDataBase data) {
		if (data.getName().equals("EventDataOpenGallery")) {
			EventDataOpenGallery eventData = (EventDataOpenGallery) data;
			if (eventData.getActivity() == 17) {
				ArrayList<String> photosList = eventData
						.getFiles();
				// A null or empty list is ignored, leaving the previous image and uuid intact.
				if (photosList != null && !photosList.isEmpty()) {
					this.imgFilePath = photosList.get(0);
					uploadImg(imgFilePath);
				}
			}
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled or failed capture uploads nothing and leaves the empty temp file in place.
		if (resultCode == RESULT_OK
				&& requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
			this.uploadImg(imgFilePath);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}  
	
	/**
	 * Uploads the scaled copy but previews the original; uuid is nulled so the commit stays tied
	 * to the new upload.
	 */
	private void uploadImg(String path){
		String bigUuid = ImageUtils.generateScaleImageToSD(path, Constants.PIC_BIG_SIZE);
		this.uuid = null;
		this.uploadImgTo_WS(bigUuid);	
		showIMG(path);
	}
	private void submitCertifyTo_WS() {
		// The non-cancelable dialog stays up until mHandler receives a message or the catch below
		// posts its dismissal.
		showProgressDialog("正在" + getResources().getString(R.string.lb_ms_certify_commit));
		new Thread(new Runnable() {
			public void run() {
				try {
					UserRequest userRequest = (UserRequest) ApplicationContext.getBean("userRequest");
					// Sends the uuid from the latest upload, or null if it failed or there was none.
					userRequest.submitApproveInfo(SUBMIT_TYPE, "", uuid, mHandler);
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						public void run() {
							cancleProgressDialog();
							UIHelper.showToast(mContext, mContext.getText(R.string.errmsg_send_error));
						}
					});
				}
			}
		}).start();
	}
	
	private void uploadImgTo_WS(final String bigUUid) {
		showProgressDialog("正在" + getResources().getString(R.string.lb_ms_property_prove));
		new Thread(new Runnable() {
			public void run() {
				// Sent in finally so the dialog is always dismissed, success or not; only uuid
				// tells the outcome.
				Message msg = mHandler.obtainMessage(SUBMIT_TYPE);
				try {
					// The upload file is the scaled copy named by bigUUid inside the message image
					// directory, not the picked original.
					String path = FileUtility.getLocalMsgImagePath() + File.separator + bigUUid;
					if (StringUtility.isNotBlank(path)) {
						WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
						InputObject bs = FileUtility.getInputObject(path);
						HashMap<String, String> headerParams = new HashMap<String, String>();
						headerParams.put("_piv", "0");
						headerParams.put("restype", "2");
						headerParams.put("src", String.valueOf(SUBMIT_TYPE));
						JSONObject ret = wsReq.uploadSinglefile(bs, headerParams);
						int doneCode = ret.getInt("doneCode");
						if (doneCode == Constants.DONECODE_SUCCESS) {
							uuid = JSONHelper.getString(ret, "uuid");
						} else {
							// Turns a non-success doneCode into the exception path, so uuid stays
							// null and an error toast appears.
							throw new RuntimeException("error upload bgpic image");
						}
					}
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						public void run() {
							UIHelper.showToast(mContext, mContext.getText(R.string.errmsg_send_error));
						}
					});
				} finally {
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	private void showIMG(String absPath){
		Uri uri = Uri.fromFile(new File(absPath));
        Bitmap bitmap = null;
        try {
            // A missing file is ignored here, and the view shows whatever bitmap resulted,
            // possibly null.
            bitmap = ImageUtils.getPathBitmap(uri, Constants.PIC_SMALL_SIZE, Constants.PIC_SMALL_SIZE, mContext);
        } catch (FileNotFoundException e) {

        }
		// The image is shown and the add prompt hidden even when decoding failed.
		aq.id(R.id.iv_show_property).image(bitmap);
		aq.id(R.id.iv_show_property).visibility(View.VISIBLE);
		aq.id(R.id.ll_add_property).visibility(View.GONE);
	}
    
	private void setBtnEnabled(){
		// Commit is enabled only after an upload has stored a non-blank uuid.
		if(StringUtility.isNotBlank(uuid)){
			aq.id(R.id.btn_commit).enabled(true);
		}else{
			aq.id(R.id.btn_commit).enabled(false);
		}
	}
	private void showProgressDialog(String tipname){
		prgDialog = ProgressDialog.show(mContext, null, tipname, true, false);
	}
	private void cancleProgressDialog(){
		// Nulling the field makes later calls no-ops until showProgressDialog runs again.
		if (this.prgDialog != null && this.prgDialog.isShowing()) {
			this.prgDialog.dismiss();
			this.prgDialog = null;
		} 
	}
	
}
