/*
 * Lets the user publish a post made of text plus the photo paths passed in, which can be pruned
 * through the preview screen first. publish checks the input and shows a progress dialog. It then
 * either creates a text post directly, or starts a background thread that scales each photo into a
 * small and a big copy, zips them and uploads the zip. Both the upload result and the create
 * result arrive as messages on mHandler, which chains a good upload into createDynamicInfo and
 * ends each path in success or publishFailed. isPublishing blocks a second publish until one of
 * those runs.
 */
package cn.tornenia.view.dynamic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.BroadCastHelper;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.event.EventDataShareDynamic;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.common.adapter.GalleryAdapter;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * @ClassName: PublishDynamicActivity
 * @Description: 发布图片动态: 所选图片 (extra "photopath") 加文字, 图片上传后 createDynamicInfo (10804), 成功后回到动态列表
 */
public class PublishDynamicActivity extends BaseActivity implements OnClickListener {
	private final String Tag = "PublishDynamicActivity";
	/**
	 * The message id for the upload result sent from the worker thread.
	 */
	private static final int UPLOADPHOTO = 1;
	private ArrayList<String> mPhotoList = new ArrayList<String>();
	private GalleryAdapter mGalleryAdapter;
	private EditText mContentEditText;
	private RecommAndDynamicRequest mRecAndDynReq;
	private boolean isPublishing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_dynamic);
		// Looked up by bean name from the application's registry, so the name must match the
		// registered one.
		mRecAndDynReq = (RecommAndDynamicRequest) ApplicationContext.getBean("reommAndDynaRequest");
		if (getIntent().getStringArrayListExtra("photopath") != null) {
			mPhotoList.addAll(getIntent().getStringArrayListExtra("photopath"));
		}
		aq.id(R.id.tv_header_title).text(R.string.lb_publish_dynamic_title);
		aq.id(R.id.tv_header_menu).text(R.string.lb_publish_dynamic_send).clicked(this);
		aq.id(R.id.iv_header_back).clicked(this);
		mContentEditText = aq.id(R.id.et_publish_dynamic_content).getEditText();

		GridView gridView = (GridView) findViewById(R.id.gv_publish_dynamic_photos);
		mGalleryAdapter = new GalleryAdapter(this, R.layout.gallery_item, mPhotoList);
		gridView.setAdapter(mGalleryAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 预览, 可删除
				Intent intent = new Intent(PublishDynamicActivity.this, PublishDynamicGalleryViewActivity.class);
				// The preview gets the current list and may return a shorter one, which
				// onActivityResult takes in.
				intent.putStringArrayListExtra("photolist", mPhotoList);
				intent.putExtra("index", position);
				intent.putExtra("canDelete", true);
				startActivityForResult(intent, Constants.REQUEST_PREVIEW_IMAGE_ACTIVITY);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_header_menu) {
			publish();
		} else if (v.getId() == R.id.iv_header_back) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only checks that a list came back, not the result code. The adapter then shows the
		// pruned list.
		if (requestCode == Constants.REQUEST_PREVIEW_IMAGE_ACTIVITY && data != null && data.getStringArrayListExtra("photolist") != null) {
			mPhotoList = data.getStringArrayListExtra("photolist");
			mGalleryAdapter.updateData(mPhotoList);
		}
	}

	/** 有图片先上传图片, 否则直接发文字动态 */
	private void publish() {
		// Ignores a second tap while an upload or create request is still under way.
		if (isPublishing) {
			return;
		}
		String content = mContentEditText.getText().toString().trim();
		// Either photos or non-blank text is enough. Only when both are missing is the user told
		// and nothing sent.
		if (mPhotoList.isEmpty() && content.length() == 0) {
			UIHelper.showToast(this, R.string.lb_publish_dynamic_empty);
			return;
		}
		isPublishing = true;
		ProgressDialogUtil.showDefaultProgerss(this, getString(R.string.lb_publish_dynamic_sending));
		if (mPhotoList.isEmpty()) {
			// Text only, so no resource string is attached.
			createDynamicInfo(Constants.DYNAMICTYPE_WORD, "");
		} else {
			uploadPhotos();
		}
	}

	/** 每张图片生成小图和大图, 打成zip上传; res 为 "小|大;小|大" */
	private void uploadPhotos() {
		// A snapshot of the list, so the worker thread does not read the field while the UI thread
		// may replace it.
		final List<String> photos = new ArrayList<String>(mPhotoList);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String filepath = FileUtility.getLocalMsgImagePath().getAbsolutePath();
				StringBuilder resBuilder = new StringBuilder();
				List<String> data = new ArrayList<String>();
				for (String photo : photos) {
					ImageUtils.rotateImage(photo, PublishDynamicActivity.this);
					String uuidSmall = ImageUtils.generateScaleImageToSD(photo, Constants.PIC_SMALL_SIZE);
					String uuidBig = ImageUtils.generateScaleImageToSD(photo, Constants.PIC_BIG_SIZE);
					// A photo whose scaled copies could not be made is dropped from both the zip
					// list and the res header, which keeps them aligned. Two good photos give res
					// "s1|b1;s2|b2".
					if (uuidSmall == null || uuidBig == null) {
						continue;
					}
					// The zip gets full paths, while res carries only the generated names.
					data.add(filepath + File.separator + uuidSmall);
					data.add(filepath + File.separator + uuidBig);
					if (resBuilder.length() > 0) {
						resBuilder.append(";");
					}
					resBuilder.append(uuidSmall).append("|").append(uuidBig);
				}
				Message msg = mHandler.obtainMessage(UPLOADPHOTO);
				// arg1 -1 means no photo survived scaling. The handler's final branch treats it as
				// an upload failure.
				if (data.isEmpty()) {
					msg.arg1 = -1;
					mHandler.sendMessage(msg);
					return;
				}
				InputStream bs = FileUtility.getZipInputStream(data);
				HashMap<String, String> headerParams = new HashMap<String, String>();
				headerParams.put("res", resBuilder.toString());
				headerParams.put("src", "3");
				WSRequest wsRequest = (WSRequest) ApplicationContext.getBean("wsRequest");
				try {
					JSONObject ret = wsRequest.uploadMultifiles(bs, headerParams);
					LogUtil.info(Tag, "upload ret = " + ret);
					// A missing doneCode counts as a network failure. uuids becomes the post's
					// resource string.
					msg.arg1 = JSONHelper.getInt(ret, "doneCode", Constants.DONECODE_FAILED_NETWORK);
					msg.obj = JSONHelper.getString(ret, "uuids", "");
				} catch (NetworkException e) {
					msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
				}
				// mHandler was created along with the activity, so handleMessage runs on the main
				// thread, not on this worker.
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	private void createDynamicInfo(int type, String resource) {
		DynamicInfo dynInfo = new DynamicInfo();
		// The position comes from the cached SysInfo location, not from a new fix.
		dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
		dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
		dynInfo.setCitycode(UserHelper.getUserLocation(SysInfo.getLastLocation()).getCitycode());
		dynInfo.setType(type);
		// The text is read again here, after any upload, so it reflects the field at send time.
		dynInfo.setContent(mContentEditText.getText().toString().trim());
		dynInfo.setResource(resource);
		dynInfo.setAddr("");
		try {
			// mHandler is passed along; its Command.ID_createDynamicInfo branch finishes the flow.
			mRecAndDynReq.createDynamicInfo(dynInfo, mHandler);
		} catch (NetworkException e) {
			// A NetworkException thrown here ends the attempt at once, with no message to wait
			// for.
			publishFailed(R.string.network_disabled);
		}
	}

	private void publishFailed(int resId) {
		// Clears the guard and closes the dialog so that the user can try again.
		isPublishing = false;
		ProgressDialogUtil.closeDefalutProgerss();
		UIHelper.showToast(this, resId);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPLOADPHOTO) {
				// A 0 from the upload moves on to creating the post with the returned uuids.
				if (msg.arg1 == 0) {
					createDynamicInfo(Constants.DYNAMICTYPE_PIC, (String) msg.obj);
				} else if (msg.arg1 == 1) {
					publishFailed(R.string.lb_publish_dynamic_upload_failed);
					BroadCastHelper.broadcastForceLeave(2, System.currentTimeMillis());
				} else if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					publishFailed(R.string.network_disabled);
				} else {
					// Any other code, including the -1 from the worker, shows the generic upload
					// failure.
					publishFailed(R.string.lb_publish_dynamic_upload_failed);
				}
			} else if (msg.what == Command.ID_createDynamicInfo) {
				if (msg.arg1 == 0) {
					// Success clears the guard and the dialog by hand, because publishFailed would
					// also show an error toast.
					isPublishing = false;
					ProgressDialogUtil.closeDefalutProgerss();
					UIHelper.showToast(PublishDynamicActivity.this, R.string.lb_publish_success);
					// 动态列表收到后刷新
					EventBus.getDefault().post(new EventDataShareDynamic(EventDataShareDynamic.NAME, null));
					finish();
				} else if (msg.arg1 == 108041) {
					// 108041 gets its own message. Every other nonzero code gets the generic
					// failure.
					publishFailed(R.string.lb_publish_illgal);
				} else {
					publishFailed(R.string.lb_publish_dynamic_upload_failed);
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				// A request timeout is reported the same way as a network failure.
				publishFailed(R.string.network_disabled);
			}
		}
	};
}
