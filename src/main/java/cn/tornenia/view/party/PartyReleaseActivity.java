/*
 * Collects the details of a new party (theme, intro, photos, start/end/sign-up times, venue,
 * headcount, admittance condition and fees), checks them and publishes them in two steps. The
 * publish button runs createActivityInfo() to validate the form and fill activityInfo, then
 * uploadRes() compresses and zips the photos on a worker thread and sends them. The worker thread
 * posts the upload result to handler, which calls createActivityInfo(cover, pics) to send the
 * party request. Its reply comes back to the same handler, which returns activityInfo to the
 * caller and finishes. mSelectedPhotosList and the time, headcount and condition fields are shared
 * by the pickers, the result callbacks and validation.
 */
package cn.tornenia.view.party;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.event.EventDataOpenGallery;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.ChoiseMorePictures.ImgFileListActivity;
import cn.tornenia.view.common.SearchNearbyBusiness;
import cn.tornenia.view.common.adapter.GalleryAdapter;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.CustomGridView;
import cn.tornenia.view.dynamic.PublishDynamicGalleryViewActivity;

import com.amap.api.location.AMapLocation;
import com.androidquery.AQuery;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/***
 * 发布派对界面
 */
public class PartyReleaseActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private final String TAG = "PartyReleaseActivity";
	/**
	 * Message what for the photo-upload result, so handler can tell it apart from
	 * Command.ID_createActivityInfo replies.
	 */
	private final int UPLOADPHOTO = 1;
	private CustomGridView mGridPhoto;
	/**
	 * Photo paths shown in the grid. While there is room, the last entry is the ADD_PIC tile, so
	 * the real photo count is size() - 1 in that case.
	 */
	private List<String> mSelectedPhotosList = new ArrayList<String>();
	private GalleryAdapter marryAdapter;
	/**
	 * Marker entry for the "add photo" tile. It is matched with equals(), never loaded as a chosen
	 * photo, and skipped during upload.
	 */
	private String ADD_PIC = "assets://dynamic_pic.png";
	/**
	 * Set just before the camera is launched and read back in onActivityResult, because the camera
	 * returns no path of its own.
	 */
	private String mcamaraImagFilePath = null;
	/**
	 * Limits passed to UserHelper.calculateLength and shown as "n/max" counters for the theme and
	 * intro fields.
	 */
	private int themeMax = 8;
	private int introMax = 100;
	/**
	 * Times in seconds (milliseconds / 1000). A value of 0 means "not chosen yet", and both
	 * validation and the picker rules rely on that.
	 */
	private long starttime = 0;
	private long endtime = 0;
	private long deadtime = 0;
	/**
	 * Caps the list at 7 entries. The ADD_PIC tile is only re-added while size() < 7, so up to 7
	 * real photos can be chosen.
	 */
	private int maxPhotoMax = 7;
	/**
	 * condition is 1 when conditionNum is a head count ("人") and 2 when it is an amount ("元"). At
	 * 0, the opening fields of activityInfo are left unset.
	 */
	private int condition = 0;
	private int conditionNum = 0;
	private double lng = 0;
	private double lag = 0;
	private long orgid = 0;
	private int tagid = 0;
	/**
	 * Filled from the "male:female" string returned by the headcount screen. A sum of 0 blocks
	 * both the admittance screen and publishing.
	 */
	private int maxFemaleNum = 0;
	private int maxMaleNum = 0;

	/**
	 * Reused for the whole publish flow: filled by createActivityInfo(), given cover/pics after
	 * the upload, and returned with its activityid on success.
	 */
	private ActivityInfo activityInfo = new ActivityInfo();
	/**
	 * Looked up by name from ApplicationContext. Used only for the second step of publishing.
	 */
	private ActivityRequest activityRequest = (ActivityRequest) ApplicationContext
			.getBean("activityRequest");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_release);
		context = this;
		// Both default to 0 when the caller supplies no extra. They are copied into activityInfo
		// unchanged.
		orgid = getIntent().getLongExtra("orgid", 0);
		tagid = getIntent().getIntExtra("tagid", 0);
		LogUtil.info(TAG, "orgid = " + orgid);
		LogUtil.info(TAG, "tagid = " + tagid);
		initView();
		initListeners();
	}

	private void initView() {
		aq.id(R.id.iv_header_back).visible();
		aq.id(R.id.tv_header_title).text(R.string.lb_partyrelease_title);
		mGridPhoto = (CustomGridView) aq.id(R.id.cgv_partyrelease_introimg)
				.getView();
		// The list starts with only the add tile, so the grid opens with one "add" cell.
		mSelectedPhotosList.add(ADD_PIC);
		marryAdapter = new GalleryAdapter(PartyReleaseActivity.this,
				R.layout.gallery_item, mSelectedPhotosList);
		mGridPhoto.setAdapter(marryAdapter);
		// Shows the notice stored under "activityattention", or empty text if none is stored.
		aq.id(R.id.tv_partyrelease_note).text(SharedPreferencesUtility.getString("activityattention", ""));
	}

	private void initListeners() {
		aq.id(R.id.rl_partyrelease_starttime).getView()
				.setOnClickListener(this);
		aq.id(R.id.rl_partyrelease_endtime).getView().setOnClickListener(this);
		aq.id(R.id.rl_partyrelease_numpeople).getView()
				.setOnClickListener(this);
		aq.id(R.id.rl_partyrelease_admittance).getView()
				.setOnClickListener(this);
		aq.id(R.id.rl_partyrelease_deadline).getView().setOnClickListener(this);
		aq.id(R.id.rl_partyrelease_business).getView().setOnClickListener(this);
		aq.id(R.id.btn_partyrelease).getView().setOnClickListener(this);
		mGridPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each grid cell maps to the list entry at the same position, so the add tile and
				// real photos are told apart by their path.
				final String path = (String) marryAdapter.getItem(position);
				if (ADD_PIC.equals(path)) {
					String[] items = getResources().getStringArray(
							R.array.public_dynamic_array);
					// 加一个弹出框
					CustomAlert.showAlert(PartyReleaseActivity.this,
							getString(R.string.lb_alert_title), items, null,
							new CustomAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									// Option 0 opens the camera and option 1 the multi-picture
									// chooser. The camera result returns to onActivityResult,
									// while the chooser's selection arrives later as an
									// EventDataOpenGallery event.
									if (whichButton == 0) {
										// Standard image-capture action. The "output" extra below
										// is the capture target, so the camera writes the full
										// image to that file.
										Intent i = new Intent(
												"android.media.action.IMAGE_CAPTURE");
										File imagePath = FileUtility
												.getLocalMsgImagePath();
										File camaraImagFile;
										try {
											// The temp file gets a unique name from the current
											// time and is created in the local message image
											// directory.
											camaraImagFile = File
													.createTempFile(
															System.currentTimeMillis()
																	+ "", // prefix
															".jpg", // suffix
															imagePath); // directory
											mcamaraImagFilePath = camaraImagFile
													.getAbsolutePath();
											Uri tmpuri = Uri
													.fromFile(camaraImagFile);
											i.putExtra("output", tmpuri);
											startActivityForResult(i, Constants.REQUEST_CAMERA_ACTIVITY);
										} catch (IOException e) {
											e.printStackTrace();
										}
									} else if (whichButton == 1) {
										Intent intent = new Intent();
										intent.setClass(
												PartyReleaseActivity.this,
												ImgFileListActivity.class);
										// Remaining slots = 7 - size() + 1, counting the add tile
										// as free. For example, 2 real photos plus the tile (size
										// 3) allow 5 more.
										intent.putExtra(
												"maxChoice",
												maxPhotoMax
														- mSelectedPhotosList
																.size() + 1);
										// Tag 10 is checked in onReceiveMessage, so only
										// selections made from this screen are taken.
										intent.putExtra("activity", 10);
										startActivity(intent);
									}
								}
							}, null);
				} else if (mSelectedPhotosList == null
						|| mSelectedPhotosList.isEmpty()) {
					return;
				} else {
					// The add tile is removed before the list is handed to the preview, so it is
					// not passed in "photolist". onActivityResult re-adds it when the preview
					// returns a list.
					String lastPath = mSelectedPhotosList
							.get(mSelectedPhotosList.size() - 1);
					if (ADD_PIC.equals(lastPath)) {
						// 删除最后一张添加图片的图片
						mSelectedPhotosList.remove(mSelectedPhotosList.size() - 1);
					}
					Intent intent = new Intent(PartyReleaseActivity.this,
							PublishDynamicGalleryViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("photolist",
							(ArrayList<String>) mSelectedPhotosList);
					bundle.putInt("index", position);
					bundle.putBoolean("canDelete", true);
					intent.putExtras(bundle);
					startActivityForResult(intent, Constants.REQUEST_PREVIEW_IMAGE_ACTIVITY);
				}
			}
		});
		// 线上支付方式
		RadioGroup paytypeRadioGroup = (RadioGroup) aq.id(
				R.id.rg_partyrelease_paytype).getView();
		// The "afree" option enables only the male fee field, and "aa" enables both. A disabled
		// field keeps any text already typed, and that text is still read.
		paytypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_partyrelease_patytype_afree:
					aq.id(R.id.et_partyrelease_paymale).getView()
							.setEnabled(true);
					aq.id(R.id.et_partyrelease_payfemale).getView()
							.setEnabled(false);
					break;
				case R.id.rb_partyrelease_patytype_aa:
					aq.id(R.id.et_partyrelease_paymale).getView()
							.setEnabled(true);
					aq.id(R.id.et_partyrelease_payfemale).getView()
							.setEnabled(true);
					break;
				default:
					break;
				}
			}
		});

		// The fee watchers are kept in fields so they can detach and re-attach themselves while
		// trimming their own text.
		tw_female = new TextWatcer2(R.id.et_partyrelease_payfemale);
		tw_male = new TextWatcer2(R.id.et_partyrelease_paymale);
		aq.id(R.id.et_partyrelease_paymale).getEditText()
				.addTextChangedListener(tw_male);
		aq.id(R.id.et_partyrelease_payfemale).getEditText()
				.addTextChangedListener(tw_female);
		aq.id(R.id.et_partyrelease_theme).getEditText()
				.addTextChangedListener(new TextWatcer2(R.id.et_partyrelease_theme));
		aq.id(R.id.et_partyrelease_intro).getEditText()
				.addTextChangedListener(new TextWatcer2(R.id.et_partyrelease_intro));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		LogUtil.info(TAG, "onActivityResult");
		if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				LogUtil.info(TAG, "mcamaraImagFilePath = "+mcamaraImagFilePath);
				String path = mcamaraImagFilePath;
				// Replaces the add tile (always last while there is room) with the new photo. For
				// example, [p1, ADD] becomes [p1, p2], then ADD is appended because 2 < 7.
				mSelectedPhotosList.remove(mSelectedPhotosList.size() - 1);
				mSelectedPhotosList.add(path);
				if ((mSelectedPhotosList.size() < maxPhotoMax)) {
					mSelectedPhotosList.add(ADD_PIC);
				}
				marryAdapter.updateData(mSelectedPhotosList);
				// Copying into the system gallery is best effort. Any exception is swallowed, so
				// the photo stays in the list either way.
				try {
					File image = new File(path);
					if (image.exists())
						FileUtility.saveFileToSystemGallery(path, this, "");
				} catch (Exception e) {
				}
			}
		} else if (requestCode == Constants.REQUEST_PREVIEW_IMAGE_ACTIVITY) {
			// The preview's returned list replaces the current one, including deletions made
			// there. The add tile is then appended again if there is room.
			if (intent.getStringArrayListExtra("photolist") != null) {
				mSelectedPhotosList = intent.getStringArrayListExtra("photolist");
				if (mSelectedPhotosList.size() < maxPhotoMax) {
					mSelectedPhotosList.add(ADD_PIC);
				}
				Log.d("onActivityResult", "mSelectedPhotosList>>>" + mSelectedPhotosList.size());
				marryAdapter.updateData(mSelectedPhotosList);
			}
		} else if (requestCode == Constants.REQUEST_PARTY_BUSINESS && resultCode == RESULT_OK) {
			String busi_name = intent.getStringExtra("busi_name");
			String busi_addr = intent.getStringExtra("busi_addr");
			// These labels are read back by createActivityInfo() as clubname and addr. The
			// business label must differ from its default text to pass validation.
			aq.id(R.id.tv_partyrelease_business).text(busi_name);
			aq.id(R.id.tv_partyrelease_address).text(busi_addr);
		} else if (requestCode == Constants.REQUEST_PARTY_CONDITION && resultCode == RESULT_OK) {
			int condition = intent.getIntExtra("condition", 0);
			int num = intent.getIntExtra("num", 0);
			conditionNum = num;
			this.condition = condition;
			// Only conditions 1 and 2 update the label. The values are still stored for any other
			// code.
			if (condition == 1) {
				aq.id(R.id.tv_partyrelease_admittance).text(num+"人");
			} else if (condition == 2) {
				aq.id(R.id.tv_partyrelease_admittance).text(num+"元");
			}
		} else if (requestCode == Constants.REQUEST_PARTY_PERSONNUM && resultCode == RESULT_OK) {
			String partynum = intent.getStringExtra("partynum");
			maxFemaleNum = 0;
			maxMaleNum = 0;
			// partynum is read as "male:female". Without a ':' both counts stay 0, which blocks
			// both the admittance screen and publishing.
			if (partynum.contains(":")) {
				// For example, "3:5" gives maxMaleNum 3 and maxFemaleNum 5 and the label "男 :3 女
				// :5".
				String[] split = partynum.split(":");
				maxMaleNum = Integer.valueOf(split[0]);
				maxFemaleNum = Integer.valueOf(split[1]);
			}
			aq.id(R.id.tv_partyrelease_numpeople).text("男 :"+maxMaleNum+" 女 :"+maxFemaleNum);
		}
	}

	@Override
	protected void onReceiveMessage(EventDataBase data) {
		// Handles only gallery events from the chooser opened with tag 10. An empty or null file
		// list leaves the photos unchanged.
		if (data.getName().equals("EventDataOpenGallery")) {
			EventDataOpenGallery eventData = (EventDataOpenGallery) data;
			ArrayList<String> photosList = eventData.getFiles();
			if (photosList != null && !photosList.isEmpty()) {
				if (eventData.getActivity() == 10) {
					// A size of 1 means only the add tile is present, so the selection becomes the
					// whole list. Otherwise the tile is dropped and the new paths are appended.
					if (mSelectedPhotosList.size() == 1) {
						mSelectedPhotosList = photosList;
					} else {
						mSelectedPhotosList.remove(mSelectedPhotosList.size() - 1);
						mSelectedPhotosList.addAll(photosList);
					}
					// For example, 2 photos plus the tile, with 5 more chosen, gives 7 entries. 7
					// is not < 7, so no add tile is added back.
					if (mSelectedPhotosList.size() < maxPhotoMax) {
						mSelectedPhotosList.add(ADD_PIC);
					}
					marryAdapter.updateData(mSelectedPhotosList);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_header_back) {
			finish();
		} else if (v.getId() == R.id.rl_partyrelease_starttime) {
			showTimeDialog(v.getId());
		} else if (v.getId() == R.id.rl_partyrelease_endtime) {
			showTimeDialog(v.getId());
		} else if (v.getId() == R.id.rl_partyrelease_deadline) {
			showTimeDialog(v.getId());
		} else  if (v.getId() == R.id.rl_partyrelease_business) {
			Intent intent = new Intent(this,SearchNearbyBusiness.class);
			startActivityForResult(intent,Constants.REQUEST_PARTY_BUSINESS);
		} else if (v.getId() == R.id.rl_partyrelease_admittance) {
			// Fees are sent in cents, rounded: "12.5" becomes 1250. The condition screen receives
			// the total headcount and the sum of both fees.
			if (maxFemaleNum+maxMaleNum == 0) {
				UIHelper.showToast(context, "请选择聚会人数");
			} else
			{
				 String costmale = aq.id(R.id.et_partyrelease_paymale).getEditable().toString();
				 String costfemale= aq.id(R.id.et_partyrelease_payfemale).getEditable().toString();
				 int icostmale = 0;
				 if (StringUtility.isNotBlank(costmale)) {
					 icostmale = (int) Math.round(Double.valueOf(costmale)*100);
				}
				 int icostfemale = 0;
				 if (StringUtility.isNotBlank(costfemale)) {
					 icostfemale = (int) Math.round(Double.valueOf(costfemale)*100);
				}
				Intent intent = new Intent(this,PartyReleaseConditionActivity.class);
				intent.putExtra("partynum", maxFemaleNum+maxMaleNum);
				intent.putExtra("moneynum", icostmale+icostfemale);
				startActivityForResult(intent,Constants.REQUEST_PARTY_CONDITION);
			}
		}
		else if (v.getId() == R.id.rl_partyrelease_numpeople) {
			Intent intent = new Intent(this,PartyReleaseNumActivity.class);
			startActivityForResult(intent,Constants.REQUEST_PARTY_PERSONNUM);
		}
		else if (v.getId() == R.id.btn_partyrelease) {
			// Upload starts only after every check has passed. The progress dialog is closed by
			// handler on failure or after the create reply.
			if (createActivityInfo()) {
				ProgressDialogUtil.showDefaultProgerss(this, "正在发布派对，请稍等");
				uploadRes();
			}
		}
	}
	/**
	 * Checks run in a fixed order, and the first failure shows a toast and returns false. On
	 * success, activityInfo is filled from the form, the stored fields and the last known
	 * location.
	 */
	private boolean createActivityInfo(){
		 String theme = aq.id(R.id.et_partyrelease_theme).getEditable().toString();
		if (StringUtility.isBlank(theme)) {
			UIHelper.showToast(context, "主题不能空");
			return false;
		}
		 String intro = aq.id(R.id.et_partyrelease_intro).getEditable().toString();
		if (StringUtility.isBlank(intro)) {
			UIHelper.showToast(context, "派对描述不能空");
			return false;
		}
		// At least 2 entries are needed: one real photo plus the add tile, or a full list of real
		// photos.
		if (mSelectedPhotosList.size() < 2) {
			UIHelper.showToast(context, "至少上传一张照片");
			return false;
		}
		
		if (starttime==0) {
			UIHelper.showToast(context, "请填写开始时间");
			return false;
		}
		
		if (endtime==0) {
			UIHelper.showToast(context, "请填写结束时间");
			return false;
		}
		String clubName = aq.id(R.id.tv_partyrelease_business).getText().toString();
		// An unchanged default label means no venue was picked from SearchNearbyBusiness.
		if (clubName.equals(context.getString(R.string.lb_partyrelease_business1))) {
			UIHelper.showToast(context, "请选择商家");
			return false;
		}
		
		if (deadtime==0) {
			UIHelper.showToast(context, "请填写派对截止时间");
			return false;
		}
		String addr = aq.id(R.id.tv_partyrelease_address).getText().toString();
	
		 // The address label is taken as shown. Only the headcount sum is checked here.
		 if (maxFemaleNum+maxMaleNum == 0) {
			UIHelper.showToast(context, "请选择聚会人数");
			return false;
		 }
		 
		 // Fees are converted the same way as for the condition screen: "8.99" becomes 899 cents,
		 // and a blank field becomes 0.
		 String costmale = aq.id(R.id.et_partyrelease_paymale).getEditable().toString();
		 String costfemale= aq.id(R.id.et_partyrelease_payfemale).getEditable().toString();
		 int icostmale = 0;
		 if (StringUtility.isNotBlank(costmale)) {
			 icostmale = (int) Math.round(Double.valueOf(costmale)*100);
		 }
		 int icostfemale = 0;
		 if (StringUtility.isNotBlank(costfemale)) {
			 icostfemale = (int) Math.round(Double.valueOf(costfemale)*100);
		 }
		 // Latitude, longitude and city code come from the last stored location rather than from
		 // the chosen venue.
		 AMapLocation location = SysInfo.getLastLocation();
		 activityInfo.setCostmale(icostmale);
		 activityInfo.setCostfemale(icostfemale);
		 activityInfo.setActivityname(theme);
		 activityInfo.setIntro(intro);
		 activityInfo.setStarttime(starttime);
		 activityInfo.setEndtime(endtime);
		 activityInfo.setLastordertime(deadtime);
		 activityInfo.setOrgtype(1);
		 activityInfo.setOrgid(orgid);
		 activityInfo.setTagid(String.valueOf(tagid));
		 activityInfo.setMobile(SysInfo.getMobile());
		 activityInfo.setMaxnumfemale(maxFemaleNum);
		 activityInfo.setMaxnummale(maxMaleNum);
		 activityInfo.setClubid(0);
		 activityInfo.setClubname(clubName);
		 activityInfo.setAddr(addr);
		 activityInfo.setLat(location.getLatitude());
		 activityInfo.setLng(location.getLongitude());
		 activityInfo.setCitycode(location.getCityCode());
		 // For condition 1 only the opening number is set, and for condition 2 only the opening
		 // income. The other field is zeroed.
		 if (condition==1) {
			 activityInfo.setOpeningnum(conditionNum);
			 activityInfo.setOpeningincome(0);
		 }else if (condition==2) {
			 activityInfo.setOpeningnum(0);
			 activityInfo.setOpeningincome(conditionNum);
		 }
		 return true;
	}
	/**
	 * Second publish step, run on the main thread from handler. The reply comes back to handler as
	 * Command.ID_createActivityInfo.
	 */
	private void createActivityInfo(String cover, String pics) {
		activityInfo.setCover(cover);
		activityInfo.setPics(pics);
		try {
			activityRequest.createActivityInfo(activityInfo, handler);
		} catch (NetworkException e) {
			// A NetworkException thrown here closes the progress dialog immediately, since no
			// reply will arrive.
			UIHelper.showToast(PartyReleaseActivity.this, R.string.network_disabled);
			ProgressDialogUtil.closeDefalutProgerss();
		}
	}

	private void uploadRes() {

		// The size is captured before the thread starts. The thread then reads the shared list by
		// index.
		final int photoSize = mSelectedPhotosList.size();
		Thread uploadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread because rotating, scaling and zipping images is slow.
				// Its only link back to the UI is the message sent to handler.
				WSRequest wsRequest = (WSRequest) ApplicationContext
						.getBean("wsRequest");
				StringBuilder resBuilder = new StringBuilder();
				String filepath = FileUtility.getLocalMsgImagePath()
						.getAbsolutePath();
				List<String> data = new ArrayList<String>();
				for (int i = 0; i < photoSize; i++) {
					// Each real photo is rotated, then written as a small and a big scaled copy.
					// Both copies' full paths go into the zip, and their names go into the "res"
					// header.
					if (!mSelectedPhotosList.get(i).equals(ADD_PIC)) {
						// 处理图片,对图片进行旋转
						ImageUtils.rotateImage(mSelectedPhotosList.get(i),
								PartyReleaseActivity.this);
						// 生成小图
						String uuidSmall = ImageUtils.generateScaleImageToSD(
								mSelectedPhotosList.get(i),
								Constants.PIC_SMALL_SIZE);
						// 生成大图
						String uuidBig = ImageUtils.generateScaleImageToSD(
								mSelectedPhotosList.get(i),
								Constants.PIC_BIG_SIZE);

						String smallPath = new StringBuilder(filepath)
								.append(File.separator).append(uuidSmall)
								.toString();
						String bigPath = new StringBuilder(filepath)
								.append(File.separator).append(uuidBig)
								.toString();
						data.add(smallPath);
						data.add(bigPath);
						// Each photo adds "small|big;" to res, so two photos give "s1|b1;s2|b2;".
						// Only a one-entry list ends without a trailing ';'.
						if (photoSize == 1) {
							resBuilder.append(uuidSmall).append("|")
									.append(uuidBig);
							break;
						} else {
							resBuilder.append(uuidSmall).append("|")
									.append(uuidBig).append(";");
						}
					}
				}
				// All scaled files are sent as one zip stream. The "res" header tells the server
				// how the file names pair up.
				InputStream bs = FileUtility.getZipInputStream(data);
				HashMap<String, String> headerParams = new HashMap<String, String>();
				headerParams.put("res", resBuilder.toString());
				headerParams.put("src", "24");
				LogUtil.info(TAG, "res = "+resBuilder.toString());
				Message msg = handler.obtainMessage(UPLOADPHOTO);
				JSONObject ret;
				try {
					ret = wsRequest.uploadMultifiles(bs, headerParams);
					String uuids = JSONHelper.getString(ret, "uuids", "");
					// A reply without doneCode counts as a network failure, and a missing uuids
					// becomes "".
					int donecode = JSONHelper.getInt(ret, "doneCode",
							Constants.DONECODE_FAILED_NETWORK);
					LogUtil.info(TAG, "ret = "+ret.toString());
					msg.arg1 = donecode;
					msg.obj = uuids;
				} catch (NetworkException e) {
					// 网络错误
					msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
				}
				// On NetworkException, msg.obj stays null and only arg1 carries the failure code.
				handler.sendMessage(msg);
			}
		});
		uploadThread.start();
	}

	/**
	 * Created on the main thread with the activity, so upload and create results are handled on
	 * the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == UPLOADPHOTO) {
				if (msg.arg1 == 0) {// 上传图片成功
					String uuids = (String) msg.obj;
					// The cover is the part before '|' in the segment before the first ';', and
					// pics is everything after that ';'. For example, "a|b;c|d" gives cover "a"
					// and pics "c|d".
					int index = uuids.indexOf(";");
					LogUtil.info(TAG, "index = "+index);
					
					if (index!=-1) {
						String conver = uuids.substring(0,index).split("\\|")[0];
						String pics = uuids.substring(index+1,uuids.length());
						createActivityInfo(conver, pics);
					}else {
						// Without a ';', the cover is the text before the first '|' and pics is
						// empty.
						createActivityInfo(uuids.split("\\|")[0], "");
					}
				} else if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					// 网络不给力
					UIHelper.showToast(PartyReleaseActivity.this,
							R.string.network_disabled);
					// A -1 upload result closes the dialog without a toast.
					ProgressDialogUtil.closeDefalutProgerss();
				} else if (msg.arg1 == -1) {
					// 上传失败
					ProgressDialogUtil.closeDefalutProgerss();
				}
			}else if (msg.what == Command.ID_createActivityInfo) {
				if (msg.arg1 == 0) {
					UIHelper.showToast(PartyReleaseActivity.this, "上传成功");
					ProgressDialogUtil.closeDefalutProgerss();
					// The new id is read from the create reply (0 if absent) and stored before
					// activityInfo is returned in the RESULT_OK intent.
					long activityid = JSONHelper.getLong((JSONObject)msg.obj, "activityid", 0);
					activityInfo.setActivityid(activityid);
					Intent intent = new Intent();
					intent.putExtra("activityInfo", activityInfo);
					setResult(RESULT_OK, intent);
					finish();
				} else if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(PartyReleaseActivity.this, R.string.network_disabled);
					ProgressDialogUtil.closeDefalutProgerss();
				} 
			}
		}
	};

	private TextWatcer2 tw_female = null;
	private TextWatcer2 tw_male = null;

	/**
	 * 监听编辑框文字变化
	 */
	private class TextWatcer2 implements TextWatcher {
		/**
		 * Chooses which field's rules apply in afterTextChanged. One instance is made per edit
		 * field.
		 */
		private int resId = 0;

		public TextWatcer2(int resId) {
			this.resId = resId;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Intro and theme share the same handling: update the "n/max" counter, and once the
			// computed length passes the limit, delete from index max up to that length and move
			// the cursor to max.
			if (resId == R.id.et_partyrelease_intro) {
				int number = UserHelper.calculateLength(s.toString(), introMax);
				aq.id(R.id.tv_partyrelease_intropro).text(number+"/"+introMax);
				if (number > introMax) {
					s.delete(introMax, number);
					aq.id(R.id.et_partyrelease_intro).getEditText().setCursorVisible(true);
					aq.id(R.id.et_partyrelease_intro).setSelection(introMax);
				}
			}else if (resId == R.id.et_partyrelease_payfemale) {
				// 编辑框的当前开始位置
				int editStart = aq.id(R.id.et_partyrelease_payfemale).getEditText().getSelectionStart();
				int editEnd = aq.id(R.id.et_partyrelease_payfemale).getEditText().getSelectionEnd();
				// Detached while trimming, so the deletions below do not run this watcher again.
				// It is re-attached after the cursor is restored.
				aq.id(R.id.et_partyrelease_payfemale).getEditText().removeTextChangedListener(tw_female);
				// Splitting on '.' separates whole and fractional parts. More than two fractional
				// digits triggers trimming.
				String[] arr = s.toString().split("\\.");
				//判断拆分出来后是一个数字，还是两部数字
		        if (arr.length > 1) {
		            // One character before the cursor is removed per extra fractional digit. For
		            // example, "12.345" with the cursor at 6 becomes "12.34" with the cursor at 5.
		            while (arr[1].length() > 2) {
		            	s.delete(editStart - 1, editEnd);
		            	editStart--;
		            	editEnd = editStart;
		            	arr[1] = arr[1].substring(0, arr[1].length() - 1);
		            }
		            
		        }
		        aq.id(R.id.et_partyrelease_payfemale).getEditText().setSelection(editStart);
				aq.id(R.id.et_partyrelease_payfemale).getEditText().addTextChangedListener(tw_female);
				
			}else if (resId == R.id.et_partyrelease_paymale) {
				// 编辑框的当前开始位置
				int editStart = aq.id(R.id.et_partyrelease_paymale).getEditText().getSelectionStart();
				int editEnd = aq.id(R.id.et_partyrelease_paymale).getEditText().getSelectionEnd();
				// Same two-decimal trimming as the female fee field, applied to the male fee.
				aq.id(R.id.et_partyrelease_paymale).getEditText().removeTextChangedListener(tw_male);
				String[] arr = s.toString().split("\\.");
				//判断拆分出来后是一个数字，还是两部数字
		        if (arr.length > 1) {
		            while (arr[1].length() > 2) {
		            	s.delete(editStart - 1, editEnd);
		            	editStart--;
		            	editEnd = editStart;
		            	arr[1] = arr[1].substring(0, arr[1].length() - 1);
		            }
		            
		        }
		        aq.id(R.id.et_partyrelease_paymale).getEditText().setSelection(editStart);
				aq.id(R.id.et_partyrelease_paymale).getEditText().addTextChangedListener(tw_male);
			}else if (resId == R.id.et_partyrelease_theme) {
				// Counted by UserHelper.calculateLength against themeMax (8). Anything past the
				// limit is cut off as for the intro.
				int number = UserHelper.calculateLength(s.toString(), themeMax);
				aq.id(R.id.tv_partyrelease_themepro).text(number+"/"+themeMax);
				if (number > themeMax) {
					s.delete(themeMax, number);
					aq.id(R.id.et_partyrelease_theme).getEditText().setCursorVisible(true);
					aq.id(R.id.et_partyrelease_theme).setSelection(themeMax);
				}
			}
		}
	}

	/**
	 * Shows one date-and-time dialog for start, end and deadline. clickId decides which field is
	 * checked and set when OK is pressed.
	 */
	private void showTimeDialog(final int clickId) {
		View view = LayoutInflater.from(PartyReleaseActivity.this).inflate(R.layout.dialog_datetimepicker, null);
		final AlertDialog dialog = new AlertDialog.Builder(PartyReleaseActivity.this).setView(view).create();
		dialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
		dialog.show();
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.dp_picker_date);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.tp_picker_time);
		timePicker.setIs24HourView(true);
		// Starts at the current moment. Seconds and milliseconds are not reset by calendar.set, so
		// they stay from this instant.
		final Calendar calendar = Calendar.getInstance();
		datePicker.init(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH),
						new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// Both listeners copy the full date and time from both pickers, so either change
				// leaves calendar matching what is shown.
				calendar.set(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(),
						timePicker.getCurrentMinute());
			}
		}); // 初始化datepicker
		timePicker
				.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				calendar.set(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(),
						timePicker.getCurrentMinute());
			}
		});
		view.findViewById(R.id.btn_picker_ok).setOnClickListener(
						new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					// time is in milliseconds and is compared as is with
					// SysInfo.getCurrentLTime(). It is divided by 1000 before being compared with
					// the stored second fields.
					long time = calendar.getTimeInMillis();
					if (clickId == R.id.rl_partyrelease_starttime) {
						// On any rejected choice, a toast is shown and the dialog stays open for
						// another pick.
						if (time < SysInfo.getCurrentLTime()) {
							UIHelper.showToast(PartyReleaseActivity.this, "开始时间不能小于当前时间");
							return;
						}
						// The start may not be after an end that has already been chosen. Before
						// an end is set, only the "not in the past" rule applies.
						if (endtime != 0) {
							if (time/1000 > endtime) {
								UIHelper.showToast(PartyReleaseActivity.this, "开始时间不能大于结束时间");
								return;
							}
						}
						starttime = time/1000;
						aq.id(R.id.tv_partyrelease_starttime).text(sdf.format(calendar.getTime()));
					} else if (clickId == R.id.rl_partyrelease_endtime) {
						if (time < SysInfo.getCurrentLTime()) {
							UIHelper.showToast(PartyReleaseActivity.this, "结束时间不能小于当前时间");
							return;
						}
						// The end may not be before a chosen start. A start of 0 skips this check.
						if (starttime != 0) {
							if (time/1000 < starttime) {
								UIHelper.showToast(PartyReleaseActivity.this, "结束时间不能小于开始时间");
								return;
							}
						}
						endtime = time/1000;
						aq.id(R.id.tv_partyrelease_endtime).text(sdf.format(calendar.getTime()));
					} else if (clickId == R.id.rl_partyrelease_deadline) {
						if (time < SysInfo.getCurrentLTime()) {
							UIHelper.showToast(PartyReleaseActivity.this, "报名截止时间不能小于当前时间");
							return;
						}
						// With endtime still 0, any real time is greater, so the deadline is
						// refused until an end time is chosen. A start of 0 puts no lower bound.
						if (time/1000 < starttime || time/1000 > endtime) {
							UIHelper.showToast(PartyReleaseActivity.this, "报名截止时间必须在开始时间与结束时间之间");
							return;
						}
						deadtime = time/1000;
						aq.id(R.id.tv_partyrelease_deadline).text(sdf.format(calendar.getTime()));
					}
					// Reached only after a value has been stored and its label updated.
					dialog.cancel();
				}
		});
		view.findViewById(R.id.btn_picker_cancel).setOnClickListener(
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
}
