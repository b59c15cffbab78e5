/*
 * Lets the user pick or photograph one degree certificate picture, upload a scaled copy of it, and
 * then submit the id the server returns as a certification request. A picture arrives either
 * through onReceiveMessage (gallery picker events tagged 16) or through onActivityResult (camera),
 * and both hand it to uploadImg. uploadImg clears uuid, starts a background upload and shows a
 * thumbnail. The upload thread stores the returned uuid and always posts a SUBMIT_TYPE message to
 * mHandler, which dismisses the progress dialog and updates the commit button. Commit runs
 * submitApproveInfo on another thread with that uuid, and mHandler closes the screen when the
 * reply's arg1 is 0.
 */
package cn.tornenia.view.myview.certification;

import android.app.Activity;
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
import android.view.View.OnClickListener;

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

public class CertifyDegreeActivity extends BaseActivity implements OnClickListener {
	private Context mContext;
	/**
	 * Used three ways: as the what of the upload message, as the src upload header, and as the
	 * type argument of submitApproveInfo.
	 */
	private final int SUBMIT_TYPE=55;
	/**
	 * Path of the chosen or to-be-written picture. The camera writes to this path and
	 * onActivityResult reads it back, so it is kept in the saved state.
	 */
	private String imgFilePath=null;
	/**
	 * Image id returned by a successful upload. While it is null or blank, setBtnEnabled keeps the
	 * commit button disabled.
	 */
	private String uuid=null;
	private ProgressDialog prgDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ms_certify_degree);
		mContext=this;
		// If the activity is recreated while the camera is open, this restores the target path so
		// onActivityResult uploads the right file.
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
/*************************************初始*******************************************/
	/**
	 * 初始化数据
	 * */
	private void initData(){
		aq.id(R.id.tv_header_title).text(getResources().getString(R.string.lb_ms_degree_title));
	}
	/**
	 * 初始化按钮
	 * */
	private void initListener(){
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
		aq.id(R.id.ll_degree).getView().setOnClickListener(this);
		aq.id(R.id.btn_commit).getView().setOnClickListener(this);
	}
/*******************************************处理事件*********************************************/
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.iv_header_back){/*   返回键    */
			finish();
		}else if(v.getId()==R.id.ll_degree){/*   添加学历照片    */
			// The item order fixes the index passed to onClick below: 0 is the gallery and 1 is
			// the camera.
			final String[] items1 = { v.getContext().getString(R.string.lb_image_from_gallery),v.getContext().getString(R.string.lb_image_from_camera)};
			 CustomAlert.showAlert(v.getContext(), mContext.getResources().getString(R.string.lb_select), items1, null,
					new cn.tornenia.view.component.CustomAlert.OnAlertSelectId() {
						@Override
						public void onClick(int which) {
							// Any index outside 0..1 is ignored, so only a listed choice starts a
							// picker.
							if (which >= 0 && which < items1.length) {
								switch (which) { 
								case 0:// 从相册
									Intent intent=new Intent();
									intent.setClass(mContext, ImgFileListActivity.class);
									// The picker is limited to one picture and tagged 16. It is
									// started without a request code, so the tag is how
									// onReceiveMessage recognises its reply.
									intent.putExtra("maxChoice",1);
									intent.putExtra("activity", 16);
									startActivity(intent);
									break;
								case 1:// 拍照
									Intent i = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									File imagePath = FileUtility.getLocalUserImagePath();
									try {
										// createTempFile puts random characters between the
										// millisecond prefix and .jpg, so two photos taken in the
										// same millisecond still get distinct files in the user
										// image folder.
										File camaraImagFile = File
												.createTempFile(
														System.currentTimeMillis()
																+ "", ".jpg",
														imagePath);
										// Stored before the camera starts, because the result
										// intent is never read and this path is the only link to
										// the photo.
										imgFilePath = camaraImagFile
												.getAbsolutePath();
										Uri tmpuri = Uri
												.fromFile(camaraImagFile);
										i.putExtra(MediaStore.EXTRA_OUTPUT,
												tmpuri);
										startActivityForResult(i,
												Constants.REQUEST_CAMERA_ACTIVITY);
									} catch (IOException e) {
										Log.e("cn.paryGo",
												"error when get camera photo", e);
										UIHelper.showToast(CertifyDegreeActivity.this, "无法获取图片");
									}
									break;
								}
							}
						}
					}, null);
			
		}else if(v.getId()==R.id.btn_commit){/*   资格认证提交   */
			submitCertifyTo_WS();
		}
	}
/********************************************获取图片*********************************************************/
	/**
	 * 获取图片
	 * */
	@Override
	protected void onReceiveMessage(EventDataBase data) {
		 // Only gallery events tagged 16 belong to this screen; every other event is ignored.
		 if (data.getName().equals("EventDataOpenGallery")){
			EventDataOpenGallery eventData = (EventDataOpenGallery) data;
	        if(eventData.getActivity()==16){
	        	ArrayList<String> photosList =eventData.getFiles();
				// A null or empty list changes nothing and starts no upload.
				if(photosList!=null&&!photosList.isEmpty()){
					// 只取第一张
					imgFilePath=photosList.get(0);
					uploadImg(imgFilePath);
				}
	        }
		}
	}
	/**
	 * 获取图片
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled camera leaves imgFilePath pointing at the temp file created before launch,
		// and nothing is uploaded.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
				uploadImg(imgFilePath);
			}  
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
/********************************************处理图片*********************************************************/	
	/**
	 * 上传ws，展示图片
	 * */
	private void uploadImg(String path){
		 // Clearing uuid and then calling setBtnEnabled disables commit while the new upload runs,
		 // so the previous picture's id cannot be submitted for the new one.
		 uuid = null;
		 setBtnEnabled();
		 // Writes a copy scaled to PIC_BIG_SIZE. uploadImgTo_WS joins the returned name to the
		 // message image folder, while the thumbnail is read from the original path.
		 String bigUuid = ImageUtils.generateScaleImageToSD(path, Constants.PIC_BIG_SIZE);
		 uploadImgTo_WS(bigUuid);
		 showIMG(path);
	}
/********************************************交互ws*********************************************************/	
	/**
	 * 提交认证信息
	 * */
	private void submitCertifyTo_WS(){
		showProgressDialog("正在"+getResources().getString(R.string.lb_ms_certify_commit));
		new Thread(new Runnable() {
        	@Override
        	public void run() {
        		try {
        			UserRequest userRequest = (UserRequest) ApplicationContext.getBean("userRequest");
        			// mHandler is passed in so the request can report back to handleMessage.
        			userRequest.submitApproveInfo(SUBMIT_TYPE, "", uuid, mHandler);
        		}catch (final Exception ex) {
        			mHandler.post(new Runnable() {
        				@Override
        				public void run() {
        					cancleProgressDialog();
        					UIHelper.showToast(mContext,mContext.getText(R.string.errmsg_send_error));
						}
        			});
        		}
        	}
		}).start();
	}
	/**
	 * 上传图片至WS
	 * */
	private void uploadImgTo_WS(final String bigUUid){
		showProgressDialog("正在"+getResources().getString(R.string.lb_ms_degree_prove));
		 new Thread(new Runnable() {
	        	@Override
	        	public void run() {
	        		// arg1 is never set on this message, so handleMessage reads the Message
	        		// default of 0 as doneCode, whatever the outcome.
	        		Message msg= mHandler.obtainMessage(SUBMIT_TYPE);
	        		try {
	        			String path = FileUtility.getLocalMsgImagePath() + File.separator + bigUUid;
	        			if (StringUtility.isNotBlank(path)) {
	        				WSRequest wsReq = (WSRequest) ApplicationContext
	        						.getBean("wsRequest");

	        				InputObject bs = FileUtility.getInputObject(path);
	        				
	        				// Upload headers; src carries SUBMIT_TYPE, so this screen sends "55".
	        				final HashMap<String, String> headerParams = new HashMap<String, String>();
	        				headerParams.put("_piv", "0");
	        				headerParams.put("restype", "2");
	        				headerParams.put("src", String.valueOf(SUBMIT_TYPE));

	        				JSONObject ret = wsReq.uploadSinglefile(bs, headerParams);
	        				final int doneCode = ret.getInt("doneCode");
	        				// A non-success code is turned into an exception so it takes the same
	        				// toast path as network or JSON errors.
	        				if (doneCode != Constants.DONECODE_SUCCESS) {
	        					throw new RuntimeException(
	        							"error upload bgpic image");
	        				} 
	        				// Written on this worker thread and read later on the main thread by
	        				// setBtnEnabled and submitCertifyTo_WS.
	        				uuid=JSONHelper.getString(ret, "uuid");
	        			} 
	        		}catch (final Exception ex) {
	        			mHandler.post(new Runnable() {
	        				@Override
	        				public void run() {
	        					UIHelper.showToast(mContext,mContext.getText(R.string.errmsg_send_error));
							}
	        			});
	        		}finally{
	        			// Sent in every outcome, so handleMessage always gets the chance to
	        			// dismiss the upload dialog.
	        			mHandler.sendMessage(msg);
	        		}
	        	}
			}).start();
	}
/****************************************处理UI*********************************************/
	/**
	 * 展示图片
	 * */
	private void showIMG(String absPath){
		Uri uri=Uri.fromFile(new File(absPath));
		Bitmap bitmap=null;
		try {
			// Decodes a display copy bounded by PIC_SMALL_SIZE on both sides. A missing file
			// leaves bitmap null.
			bitmap = ImageUtils.getPathBitmap(uri,Constants.PIC_SMALL_SIZE,Constants.PIC_SMALL_SIZE, mContext);
		} catch (FileNotFoundException e) {}
		aq.id(R.id.iv_show_degree).image(bitmap);
		// Shows the picture in place of the add-picture placeholder.
		aq.id(R.id.iv_show_degree).visibility(View.VISIBLE);
		aq.id(R.id.ll_add_degree).visibility(View.GONE);
	}
	/**
	 * 是否启用提交按钮
	 * */
	private void setBtnEnabled(){
		// isNotBlank treats both null and whitespace-only ids as "no upload".
		if(StringUtility.isNotBlank(uuid)){
			aq.id(R.id.btn_commit).enabled(true);
		}else{
			aq.id(R.id.btn_commit).enabled(false);
		}
	}
	/**
	 * 开启进度条
	 * */
	private void showProgressDialog(String tipname){
		// Indeterminate and not cancelable, so the user waits for code to close it. The reference
		// is what cancleProgressDialog dismisses.
		prgDialog = ProgressDialog.show(mContext, null, tipname, true, false);
	}
	/**
	 * 取消进度条
	 * */
	private void cancleProgressDialog(){
		// The null check means a second dismissal, for example the error post followed by a
		// handler message, does nothing.
		if (prgDialog != null && prgDialog.isShowing()) {
			prgDialog.dismiss();
			prgDialog = null;
		}
	}
	
	
	
/*****************************************消息通知**************************************************/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final int doneCode = msg.arg1;
			// Runs before any branch, so every message, known or not, closes the current progress
			// dialog.
			cancleProgressDialog();
			if (msg.what ==SUBMIT_TYPE) {/* 上传图片返回消息 */
				// On a success code, the button follows uuid: it is enabled only if the upload
				// thread stored an id.
				if (doneCode == Constants.DONECODE_SUCCESS) {
					setBtnEnabled();
				}else if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(mContext,mContext.getString(R.string.network_disabled));
				}
			} else if (msg.what == Command.ID_submitApproveInfo) {/* 提交认证返回消息 */
				// Only arg1 0 counts as a successful submission and closes the screen. Other
				// values leave it open with no message.
				if (msg.arg1 ==0) {
					UIHelper.showToast(mContext,mContext.getString(R.string.lb_ms_certify_success));
					finish();
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				// A timeout gives a toast only when it carries the network-failure code.
				if (msg.arg1 == cn.tornenia.common.Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(CertifyDegreeActivity.this,R.string.network_disabled);
				}
			}
		}
	};
	
}
