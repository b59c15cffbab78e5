/*
 * Collects what a car certification needs: a car model chosen in another screen and an uploaded
 * photo for the drive section. The photo comes from the camera or a gallery picker; it is scaled
 * and then uploaded on a worker thread, and the returned uuid is kept. The model id comes back
 * through onActivityResult. The commit button is enabled only when both the model and the photo
 * are present, and submitting sends the model id and uuid from another thread. Replies from both
 * requests arrive as messages to mHandler, which dismisses the progress dialog and reacts by
 * message type.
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
import android.widget.ImageView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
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
import cn.tornenia.view.myview.CarAddActivity1;

import com.androidquery.AQuery;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @category 认证汽车
 */
public class CertifyCarActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private ProgressDialog prgDialog;

	/**
	 * Path of the photo being handled. For the camera it is set before capture, because the camera
	 * writes to that file and the result intent is not read.
	 */
	private String imgFilePath = null;
	/**
	 * Upload id of the current photo, written by the upload thread; it stays null until an upload
	 * succeeds.
	 */
	private String uuid = null;
	/**
	 * -1 means no model has been chosen yet; setBtnEnabled requires a value above 0.
	 */
	private int modelid = -1;
	/**
	 * Serves as the upload's "src" header, as the first argument to submitApproveInfo, and as the
	 * message what that reports a finished upload.
	 */
	private final int SUBMIT_TYPE = 53;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ms_certify_car);
		mContext = this;
		// Restoring the path lets a camera result that arrives after the activity was recreated
		// still find the photo file.
		if (savedInstanceState != null) {
			imgFilePath = savedInstanceState.getString("imgFilePath");
		}
		this.initData();
		this.initListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imgFilePath", imgFilePath);
	}

	private void initData() {
		AQuery aq_tv_title = aq.id(R.id.tv_header_title);
		aq_tv_title.text(getResources().getString(R.string.lb_audit_car_message));
	}

	private void initListener() {
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
		aq.id(R.id.ll_car).getView().setOnClickListener(this);
		aq.id(R.id.ll_add_drive).getView().setOnClickListener(this);
		aq.id(R.id.btn_commit).getView().setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Cancelled or failed results are ignored, but super still runs for every result.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
				uploadImg(imgFilePath);
			} else if (requestCode == Constants.REQUEST_CERTIFY_SELECT_CAR) {
				modelid = intent.getIntExtra("modelid", -1);
				String model = intent.getStringExtra("model");
				String icon = intent.getStringExtra("icon");
				showIMG_car(model, icon);
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void uploadImg(String path) {
		// 生成缩放后的图片 获取uuid
		String bigUuid = ImageUtils.generateScaleImageToSD(path, Constants.PIC_BIG_SIZE);
		// Clearing the old uuid keeps a previous photo from enabling the button while this one
		// uploads. The button state itself is refreshed only by the handler's success message or
		// by a model choice.
		this.uuid = null;
		this.uploadImgTo_WS(bigUuid);

		// The preview uses the original file, while the upload reads a file named by bigUuid under
		// the local message image path.
		showIMG_drive(path);
	}

	@Override
	protected void onReceiveMessage(EventDataBase data) {
		// 从相册选择
		if (data.getName().equals("EventDataOpenGallery")) {
			EventDataOpenGallery eventData = (EventDataOpenGallery) data;
			// Gallery picks come back as an event, not through onActivityResult. 13 matches the
			// "activity" extra passed to the picker, and only the first file is used, since the
			// picker was limited to one.
			if (eventData.getActivity() == 13) {
				ArrayList<String> photosList = eventData.getFiles();
				if (null != photosList && (!photosList.isEmpty())) {
					imgFilePath = photosList.get(0);
					uploadImg(imgFilePath);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_header_back) {
			finish();
		} else if (v.getId() == R.id.ll_car) {
			Intent intent = new Intent(mContext, CarAddActivity1.class);
			startActivityForResult(intent, Constants.REQUEST_CERTIFY_SELECT_CAR);
		} else if (v.getId() == R.id.ll_add_drive) {
			final String[] items1 = { v.getContext().getString(R.string.lb_image_from_gallery),
					v.getContext().getString(R.string.lb_image_from_camera) };
			CustomAlert.showAlert(v.getContext(), mContext.getResources().getString(R.string.lb_select), items1, null, new CustomAlert.OnAlertSelectId() {
				@Override
				public void onClick(int which) {
					if (which < 0 || which >= items1.length) {
						return;
					}
					switch (which) {
					case 0:
						// 从相册取
						Intent intent = new Intent();
						intent.setClass(mContext, ImgFileListActivity.class);
						intent.putExtra("maxChoice", 1);
						intent.putExtra("activity", 13);
						startActivity(intent);
						break;
					case 1:
						// 从相机取
						Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File imagePath = FileUtility.getLocalUserImagePath();
						try {
							// The file is created before the camera starts so its Uri can be
							// passed as EXTRA_OUTPUT and its path saved for onActivityResult.
							File camaraImagFile = File.createTempFile(System.currentTimeMillis() + "", ".jpg", imagePath);
							imgFilePath = camaraImagFile.getAbsolutePath();
							Uri tmpuri = Uri.fromFile(camaraImagFile);
							i.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
							startActivityForResult(i, Constants.REQUEST_CAMERA_ACTIVITY);
						} catch (IOException e) {
							Log.e("cn.paryGo", "error when get camera photo", e);
							UIHelper.showToast(CertifyCarActivity.this, "无法获取图片");
						}
						break;
					default:
						break;
					}
				}
			}, null);
		} else if (v.getId() == R.id.btn_commit) {
			this.submitCertifyTo_WS();
		}
	}

	// 显示汽车名和图标
	private void showIMG_car(String model, String icon) {
		String netUrl = FileUtility.getFileURL(icon, 3);
		ImageLoaderUtil.loadImage((ImageView) aq.id(R.id.verhicle_icon).getView(), null, new String[] { netUrl });
		aq.id(R.id.verhicle_name).text(model);

		aq.id(R.id.rl_select_car).visibility(View.VISIBLE);
		aq.id(R.id.ll_select_car).visibility(View.GONE);

		setBtnEnabled();
	}

	// 显示所选图片
	private void showIMG_drive(String absPath) {
		Uri uri = Uri.fromFile(new File(absPath));
		Bitmap bitmap = null;
		try {
			// If the file is not found, the bitmap stays null and that null is what the preview
			// gets.
			bitmap = ImageUtils.getPathBitmap(uri, Constants.PIC_SMALL_SIZE, Constants.PIC_SMALL_SIZE, mContext);
		} catch (FileNotFoundException e) {
		}
		aq.id(R.id.iv_big_drive).image(bitmap);

		aq.id(R.id.iv_big_drive).visibility(View.VISIBLE);
		aq.id(R.id.ll_select_drive).visibility(View.GONE);
	}

	private void setBtnEnabled() {
		// 设置提交按钮是否可用
		if (StringUtility.isNotBlank(uuid) && modelid > 0) {
			aq.id(R.id.btn_commit).enabled(true);
		} else {
			aq.id(R.id.btn_commit).enabled(false);
		}
	}

	// 发送认证请求
	private void submitCertifyTo_WS() {

		showProgressDialog("正在" + getResources().getString(R.string.lb_ms_certify_commit));

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					UserRequest userRequest = (UserRequest) ApplicationContext.getBean("userRequest");
					// mHandler is handed to the request so the reply can arrive as a message. Only
					// a thrown exception is handled here: on the UI thread the dialog is closed
					// and an error toast is shown.
					userRequest.submitApproveInfo(SUBMIT_TYPE, String.valueOf(modelid), uuid, mHandler);
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							cancleProgressDialog();
							UIHelper.showToast(mContext, mContext.getText(R.string.errmsg_send_error));
						}
					});
				}
			}
		});
		thread.start();
	}

	// 上传图片
	private void uploadImgTo_WS(final String bigUUid) {
		showProgressDialog("正在" + getResources().getString(R.string.lb_ms_certify_upload_drive));

		Thread thread = new Thread(new Runnable() {
			public void run() {
				// The message is obtained before the try so the finally block can always send it.
				// Whether the upload worked or threw, mHandler receives it and closes the progress
				// dialog.
				Message msg = mHandler.obtainMessage(SUBMIT_TYPE);
				try {
					String path = FileUtility.getLocalMsgImagePath() + File.separator + bigUUid;
					if (StringUtility.isNotBlank(path)) {
						WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
						InputObject bs = FileUtility.getInputObject(path);
						HashMap<String, String> headerParams = new HashMap<String, String>();
						headerParams.put("_piv", "0");
						headerParams.put("restype", "2");// 图片
						headerParams.put("src", String.valueOf(SUBMIT_TYPE));
						JSONObject ret = wsReq.uploadSinglefile(bs, headerParams);
						int doneCode = ret.getInt("doneCode");
						if (doneCode == Constants.DONECODE_SUCCESS) {
							uuid = JSONHelper.getString(ret, "uuid");
						} else {
							throw new RuntimeException("error upload bgpic image");
						}
					}
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							UIHelper.showToast(mContext, mContext.getText(R.string.errmsg_send_error));
						}
					});
				} finally {
					mHandler.sendMessage(msg);
				}
			}
		});
		thread.start();
	}

	private void showProgressDialog(String tipname) {
		prgDialog = ProgressDialog.show(mContext, null, tipname, true, false);
	}

	private void cancleProgressDialog() {
		if (prgDialog != null && prgDialog.isShowing()) {
			prgDialog.dismiss();
			prgDialog = null;
		}
	}

	/**
	 * Created on the activity's thread, so handleMessage runs on the UI thread and can touch
	 * views; arg1 carries the result code.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int doneCode = msg.arg1;
			cancleProgressDialog();
			if (msg.what == SUBMIT_TYPE) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					setBtnEnabled();
				} else if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(mContext, mContext.getString(R.string.network_disabled));
				}
			} else if (msg.what == Command.ID_submitApproveInfo) {
				// Only arg1 equal to 0 counts as accepted for review: a toast is shown and the
				// screen closes. Other values only close the dialog.
				if (msg.arg1 == 0) {
					// 正在审核当中
					UIHelper.showToast(mContext, mContext.getString(R.string.lb_ms_certify_success));
					finish();
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(CertifyCarActivity.this, R.string.network_disabled);
				}
			}
		}
	};

}
