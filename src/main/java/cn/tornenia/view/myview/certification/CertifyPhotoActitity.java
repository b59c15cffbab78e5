/*
 * Certifies the user with a camera photo: the photo is scaled, uploaded on a worker thread, and
 * the uuid the server returns is later sent with submitApproveInfo. onClick starts the camera, and
 * onActivityResult or a gallery event in onReceiveMessage hands the path to uploadImg. The commit
 * button calls submitCertifyTo_WS. Worker threads report only through mHandler, which dismisses
 * the shared progress dialog, and uuid is the state that carries the upload result over to the
 * submit.
 */
package cn.tornenia.view.myview.certification;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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

public class CertifyPhotoActitity extends BaseActivity implements View.OnClickListener{
	/**
	 * One value serves as the what of the upload's completion message, the upload's src header and
	 * the submit type, so all three change together.
	 */
	private final int SUBMIT_TYPE = 54;
	/**
	 * Saved in onSaveInstanceState so the camera's target path survives the activity being
	 * recreated while the camera app is open.
	 */
	private String imgFilePath = null;
	private Context mContext;
	/**
	 * Null until an upload succeeds; uploadImg clears it first, so after a failed or pending
	 * upload setBtnEnabled disables commit.
	 */
	private String uuid = null;
	private ProgressDialog prgDialog;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int doneCode = msg.arg1;
			cancleProgressDialog();
			// The upload worker never sets arg1, so it arrives as 0 whatever the outcome; success
			// is recorded only in uuid, which setBtnEnabled reads.
			if (msg.what == SUBMIT_TYPE) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					setBtnEnabled();
				} else if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(mContext, mContext.getString(R.string.network_disabled));
				}
			} else if(msg.what == Command.ID_submitApproveInfo) {
				// A zero arg1 means the submission was accepted, so the screen closes; other codes
				// leave it open with the dialog already dismissed.
				if(msg.arg1 == 0){
					UIHelper.showToast(mContext, mContext.getString(R.string.lb_ms_certify_success));
					finish();
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				int doneCode1 = msg.arg1;
				if (doneCode1 == Constants.DONECODE_FAILED_NETWORK) {
					int arg2 = msg.arg2;
					UIHelper.showToast(CertifyPhotoActitity.this, R.string.network_disabled);
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ms_certify_photo);
		this.mContext = this;
		if (savedInstanceState != null) {
			imgFilePath = savedInstanceState.getString("imgFilePath");
		}
		initData();
		initListener();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imgFilePath", imgFilePath);
	}
	//初始化数据
	private void initData(){
		aq.id(R.id.tv_header_title).text(getResources().getString(R.string.lb_ms_photo_title));
		String desc = getResources().getString(R.string.lb_ms_photo_des);
		// The description resource must contain this phrase, since indexOf returns -1 otherwise;
		// fend is its start plus its length, so only the phrase turns red.
		int fstart = desc.indexOf("提高交友成功率");
		int fend = fstart + "提高交友成功率".length();
		SpannableString builder = new SpannableString(desc);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		builder.setSpan(redSpan, fstart, fend, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		aq.id(R.id.tv_photo_des).text(builder);
	}
	
	private void initListener(){
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
		aq.id(R.id.ll_photo).getView().setOnClickListener(this);
		aq.id(R.id.btn_commit).getView().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_header_back) {
			finish();
		} 
		if (v.getId() == R.id.ll_photo) {
			// Only the camera entry is listed, so 0 is the only index that passes the bounds check
			// below.
			final String items1[] = {
					v.getContext().getString(
							R.string.lb_image_from_camera) };
			CustomAlert.showAlert(
					v.getContext(),
					mContext.getResources().getString(R.string.lb_select),
					items1, null,
					new CustomAlert.OnAlertSelectId() {
						public void onClick(int whichButton) {
							if (whichButton < 0 || whichButton >= items1.length) {
								return;
							}
							switch (whichButton) {
							case 0: {// 启动拍照
								Intent i = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								i.putExtra("camerasensortype", 2);
								i.putExtra("autofocus", true);
								i.putExtra("fullScreen", false);
								i.putExtra("showActionIcons", false);
								File imagePath = FileUtility.getLocalUserImagePath();
								File camaraImagFile;
								try {
									// The empty temp file is named from a timestamp, and its path
									// is stored before launch because EXTRA_OUTPUT makes the
									// camera write there and the result intent is not read.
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
									UIHelper.showToast(CertifyPhotoActitity.this, "无法获取图片");
								}
								
								break;
							}
							case 1: {
								Intent intent = new Intent();
								intent.setClass(mContext, ImgFileListActivity.class);
								intent.putExtra("maxChoice", 1);
								intent.putExtra("activity",
										14);
								startActivity(intent);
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
			// 14 matches the activity extra given to the picker, so picks made for other screens
			// are ignored; only the first file is used.
			if (eventData.getActivity() == 14) {
				ArrayList<String> photosList = eventData
						.getFiles();
				if (photosList != null && !photosList.isEmpty()) {
					this.imgFilePath = photosList.get(0);
					Log.i("certify",imgFilePath);
					uploadImg(imgFilePath);
				}
			}
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a finished capture uploads; on cancel the empty temp file stays and the preview is
		// unchanged.
		if (resultCode == RESULT_OK
				&& requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
			this.uploadImg(imgFilePath);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	} 
	
	/**
	 * The file name returned by generateScaleImageToSD, a copy scaled to PIC_BIG_SIZE, is what
	 * gets uploaded, while the preview uses the original path.
	 */
	private void uploadImg(String path){
		String bigUuid = ImageUtils.generateScaleImageToSD(path, Constants.PIC_BIG_SIZE);
		// Cleared before the worker starts so a submit made during the upload can't send the
		// previous image's id.
		this.uuid = null;
		this.uploadImgTo_WS(bigUuid);	
		showIMG(path);
	}
	private void submitCertifyTo_WS() {
		// The dialog is not cancelable; on an exception it is dismissed through mHandler.post
		// because UI calls must run on the main thread.
		showProgressDialog("正在" + getResources().getString(R.string.lb_ms_certify_commit));
		new Thread(new Runnable() {
			public void run() {
				try {
					UserRequest userRequest = (UserRequest) ApplicationContext.getBean("userRequest");
					// uuid is what the latest upload stored; it is null if that upload failed.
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
		showProgressDialog("正在" + getResources().getString(R.string.lb_ms_photo_upload));
		new Thread(new Runnable() {
			public void run() {
				// Obtained before the try so that finally always sends it, on success, a
				// non-success doneCode or an exception alike; that message is what dismisses the
				// upload dialog.
				Message msg = mHandler.obtainMessage(SUBMIT_TYPE);
				try {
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
							// A non-success doneCode takes the same toast path as an exception and
							// leaves uuid null.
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
            bitmap = ImageUtils.getPathBitmap(uri, Constants.PIC_SMALL_SIZE, Constants.PIC_SMALL_SIZE, mContext);
        } catch (FileNotFoundException e) {

        }
		// A load failure is swallowed above, so a null bitmap may be set, yet the placeholder is
		// still hidden.
		aq.id(R.id.iv_show_photo).image(bitmap);
		aq.id(R.id.iv_show_photo).visibility(View.VISIBLE);
		aq.id(R.id.ll_add_photo).visibility(View.GONE);
	}
	
	private void setBtnEnabled(){
		// Enabled exactly while a non-blank uuid from a successful upload is stored.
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
		// The field is nulled after dismissal, so repeated calls from the handler and the error
		// paths do nothing.
		if (this.prgDialog != null && this.prgDialog.isShowing()) {
			this.prgDialog.dismiss();
			this.prgDialog = null;
		} 
	}
}
