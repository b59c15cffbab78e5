/*
 * Handles identity card certification: the user takes one photo, a scaled copy is uploaded in the
 * background, and the returned id is submitted as a certification request. The camera path is
 * stored in imgFilePath before launch and read back in onActivityResult, and gallery replies
 * tagged 15 come through onReceiveMessage; both routes call uploadImg. The upload thread saves the
 * server's uuid and always posts a SUBMIT_TYPE message to mHandler, which dismisses the dialog
 * and, on a success code, enables commit when uuid is non-blank. submitCertifyTo_WS sends that
 * uuid, and a reply with arg1 0 shows a success toast and finishes the activity.
 */
package cn.tornenia.view.myview.certification;

import android.app.Activity;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

/**
 * 身份证认证
 * */
public class CertifyIdentityActivity extends BaseActivity implements OnClickListener {
	private Context mContext;
	/**
	 * Shared by the upload message what, the src upload header and the submitApproveInfo type, so
	 * all three carry 57 for this screen.
	 */
	private final int SUBMIT_TYPE=57;
	/**
	 * Target file for the camera. It is saved across recreation because the photo is found only
	 * through this path.
	 */
	private String imgFilePath=null;
	/**
	 * Server id of the uploaded picture. It is what commit sends, and a blank value keeps the
	 * button disabled.
	 */
	private String uuid=null;
	private ProgressDialog prgDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored before the layout is set; nothing in between reads it, so the order has no
			// effect.
			imgFilePath = savedInstanceState.getString("imgFilePath");
		}
		setContentView(R.layout.activity_ms_certify_identity);
		mContext=this;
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
		aq.id(R.id.tv_header_title).text(getResources().getString(R.string.lb_ms_identity_title));
		String str=getResources().getString(R.string.lb_ms_identity_des);
		// The resource string must contain this phrase. If it does not, indexOf gives -1 and
		// setSpan throws for the negative start.
		int fstart=str.indexOf("身份证上仅需性别和头像");
		// The phrase is 11 characters, so if it starts at index 10 the red span covers 10 to 21.
		int fend=fstart+"身份证上仅需性别和头像".length();
		Spannable builder =new SpannableString(str);
		ForegroundColorSpan redSpan =new ForegroundColorSpan(Color.RED);
		// EXCLUSIVE_INCLUSIVE means text added right after the phrase would also turn red; text
		// before it would not.
		builder.setSpan(redSpan,fstart,fend,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		aq.id(R.id.tv_identity_des).text(builder);
	}
	/**
	 * 初始化按钮
	 * */
	private void initListener(){
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
		aq.id(R.id.ll_identity).getView().setOnClickListener(this);
		aq.id(R.id.btn_commit).getView().setOnClickListener(this);
	}
/*******************************************处理事件*********************************************/
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.iv_header_back){/*   返回键    */
			finish();
		}else if(v.getId()==R.id.ll_identity){/*   添加证件照片    */
			// Only the camera entry is offered, so items1 has length 1 and the index check below
			// admits only 0.
			final String[] items1 = { v.getContext().getString(R.string.lb_image_from_camera)};
			 CustomAlert.showAlert(v.getContext(), mContext.getResources().getString(R.string.lb_select), items1, null,
					new cn.tornenia.view.component.CustomAlert.OnAlertSelectId() {
						@Override
						public void onClick(int which) {
							if (which >= 0 && which < items1.length) {
								switch (which) {
								// 拍照
								case 0:
									Intent i = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									File imagePath = FileUtility.getLocalUserImagePath();
									i.putExtra("camerasensortype", 2); // 调用前置摄像头
									i.putExtra("autofocus", true); // 自动对焦
									try {
										// createTempFile adds random characters between the
										// millisecond prefix and .jpg, so names stay distinct even
										// within one millisecond.
										File camaraImagFile = File
												.createTempFile(
														System.currentTimeMillis()
																+ "", ".jpg",
														imagePath);
										// Kept before launch because onActivityResult ignores the
										// returned intent and relies only on this path.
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
										UIHelper.showToast(CertifyIdentityActivity.this, "无法获取图片");
									}
									break;
								// 从相册
								case 1:
									Intent intent=new Intent();
									intent.setClass(mContext, ImgFileListActivity.class);
									intent.putExtra("maxChoice",1);
									intent.putExtra("activity", 15);
									startActivity(intent);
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
		 if (data.getName().equals("EventDataOpenGallery")){
			EventDataOpenGallery eventData = (EventDataOpenGallery) data;
	        // Gallery events tagged 15 are the only ones this screen acts on.
	        if(eventData.getActivity()==15){
	        	ArrayList<String> photosList =eventData.getFiles();
				// A null or empty list leaves the current picture and uuid untouched.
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
		// Only a successful camera return uploads; a cancel leaves the created temp file unused.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
				uploadImg(imgFilePath);
			}  
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
/********************************************处理图片*********************************************************/	
	private void uploadImg(String path){
		 // Writes a copy scaled to PIC_BIG_SIZE, and the returned name is what uploadImgTo_WS
		 // sends. The thumbnail still comes from the original path.
		 String bigUuid = ImageUtils.generateScaleImageToSD(path, Constants.PIC_BIG_SIZE);
		 // Clears the old id so it cannot be submitted with the new picture. The commit button
		 // keeps its current state until handleMessage calls setBtnEnabled.
		 uuid = null;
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
        			// mHandler goes with the request so its reply can land in handleMessage.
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
	private void uploadImgTo_WS(final String bigUuid){
		showProgressDialog("正在"+getResources().getString(R.string.lb_ms_identity_prove));
		 new Thread(new Runnable() {
	        	@Override
	        	public void run() {
	        		// arg1 stays at the Message default of 0, and handleMessage reads that as
	        		// doneCode for every outcome.
	        		Message msg= mHandler.obtainMessage(SUBMIT_TYPE);
	        		try {
	        			String path = FileUtility.getLocalMsgImagePath() + File.separator + bigUuid;
	        			if (StringUtility.isNotBlank(path)) {
	        				WSRequest wsReq = (WSRequest) ApplicationContext
	        						.getBean("wsRequest");

	        				InputObject bs = FileUtility.getInputObject(path);
	        				
	        				// Header values are sent as written, with src set to SUBMIT_TYPE.
	        				final HashMap<String, String> headerParams = new HashMap<String, String>();
	        				headerParams.put("_piv", "0");
	        				headerParams.put("restype", "2");
	        				headerParams.put("src", String.valueOf(SUBMIT_TYPE));

	        				JSONObject ret = wsReq.uploadSinglefile(bs, headerParams);
	        				final int doneCode = ret.getInt("doneCode");
	        				// A failure code becomes an exception so it shares the toast path with
	        				// I/O and JSON errors.
	        				if (doneCode != Constants.DONECODE_SUCCESS) {
	        					throw new RuntimeException(
	        							"error upload bgpic image");
	        				} 
	        				// Set on the worker thread, then read on the main thread when the
	        				// handler enables the button and when commit sends it.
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
	        			// Sent whether the upload succeeded or threw, so the progress dialog is
	        			// always handed back to handleMessage.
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
			// Decodes a display copy within PIC_SMALL_SIZE on both sides. FileNotFoundException
			// leaves bitmap null.
			bitmap = ImageUtils.getPathBitmap(uri,Constants.PIC_SMALL_SIZE,Constants.PIC_SMALL_SIZE, mContext);
		} catch (FileNotFoundException e) {}
		aq.id(R.id.iv_show_identity).image(bitmap);
		// Shows the photo and hides the add placeholder.
		aq.id(R.id.iv_show_identity).visibility(View.VISIBLE);
		aq.id(R.id.ll_add_identity).visibility(View.GONE);
	}
	/**
	 * 是否启用提交按钮
	 * */
	private void setBtnEnabled(){
		// Null, empty and whitespace-only ids all keep commit disabled.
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
		// Not cancelable, so the dialog stays until cancleProgressDialog runs. The field is
		// overwritten on each call.
		prgDialog = ProgressDialog.show(mContext, null, tipname, true, false);
	}
	/**
	 * 取消进度条
	 * */
	private void cancleProgressDialog(){
		// Safe to call repeatedly: after the first dismissal the field is null and later calls do
		// nothing.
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
			// Every incoming message closes the current dialog before it is examined.
			cancleProgressDialog();
			if (msg.what ==SUBMIT_TYPE) {/* 上传图片返回消息 */
				// With a success code, the button is enabled exactly when the upload stored a
				// non-blank uuid.
				if (doneCode == Constants.DONECODE_SUCCESS) {
					setBtnEnabled();
				}else if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(mContext,mContext.getString(R.string.network_disabled));
				}
			} else if (msg.what == Command.ID_submitApproveInfo) {/* 提交认证返回消息 */
				// arg1 0 is the only submission result that closes the screen.
				if (msg.arg1 ==0) {
					UIHelper.showToast(mContext,mContext.getString(R.string.lb_ms_certify_success));
					finish();
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				// A timeout gives a toast only when it carries the network-failure code.
				if (msg.arg1 == cn.tornenia.common.Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(CertifyIdentityActivity.this,R.string.network_disabled);
				}
			}

		}
	};
	
}
