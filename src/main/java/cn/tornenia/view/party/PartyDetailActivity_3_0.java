/*
 * Shows one party's details and lets the user share it, call the host or service line, open the
 * map, member list, gallery and chat, and go to sign-up. The incoming intent carries a serialized
 * ActivityInfo, which is drawn at once by setData and then refreshed from the server through
 * ActivityRequest. The reply comes back on mHandler, which stores the new ActivityInfo in the
 * shared field and calls setData again. The user's sex, read from the local database at creation,
 * decides which price the sign-up button shows and is passed on to the pay page.
 */
package cn.tornenia.view.party;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityData;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CustomGridView;
import cn.tornenia.view.component.CustomShareBoard;
import cn.tornenia.view.component.FastBlur;
import cn.tornenia.view.component.NoClickGridView_3_0;
import cn.tornenia.view.dynamic.DynamicGalleryViewActivity;
import cn.tornenia.view.group.adapter.GroupDetailMemberAdapter;
import cn.tornenia.view.homeview.overlay.MarkerActivity;
import cn.tornenia.view.party.adapter.DescriptionImgAdapter;
import cn.tornenia.view.party.service.PartyDynamicService;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情页
 */
public class PartyDetailActivity_3_0 extends BaseActivity implements View.OnClickListener, CustomShareBoard.onCompleteListener, AdapterView.OnItemClickListener {

	/**
	 * Tag used for every log line in this screen.
	 */
	private String												TAG	= PartyDetailActivity_3_0.class.getSimpleName();
	/**
	 * Message code the share callback posts to mHandler. It must not match
	 * Command.ID_getActivityInfo or Constants.REQUEST_TIME_OUT, because handleMessage checks those
	 * two first.
	 */
	private final int											shareWhat		= 3;
	/**
	 * Request code used when the sign-up page is started for a result.
	 */
	private final int											payRequestCode	= 1;
	private final int											cancleOrderRequestCode	= 2;

	private NoClickGridView_3_0 ncgv_partydetail_signedmember;
	private CustomGridView cgv_partydetail_description;
	private ImageView											iv_partydetail_logo;
	
	private ActivityInfo										activityInfo;
	/**
	 * Id of the shown party, copied from the intent's ActivityInfo. It is used for the server
	 * refresh, for sharing and for the pay page.
	 */
	private long												activityid;
	
	private UserInfo userInfo;
	/**
	 * User's sex from the local database. In setData, 0 selects the female price and 1 the male
	 * price.
	 */
	private int												userSex;
	
	private UserInfoAdapter										dbUserInfoAdapter	= new UserInfoAdapter(this);

	private PartyDynamicService									dynamicService		= new PartyDynamicService(this);
	private ActivityRequest activityRequest = (ActivityRequest) ApplicationContext.getBean("activityRequest");

	
	/**
	 * Runs on the main thread and handles the request callbacks. For a normal reply, arg1 carries
	 * the done code and obj the result.
	 */
	private Handler												mHandler			= new Handler() {

															@Override
															public void handleMessage(Message msg) {
																super.handleMessage(msg);
																// arg1 is already an int, so this only boxes and
																// unboxes it.
																int doneCode = Integer.valueOf(msg.arg1);
																if (msg.what == Command.ID_getActivityInfo) {
																	// A successful refresh replaces the shown
																	// ActivityInfo, so later clicks and sharing use the
																	// server's data instead of the intent's.
																	if (doneCode == Constants.DONECODE_SUCCESS) {
																		activityInfo = (ActivityInfo) msg.obj;
																		setData(activityInfo);
																	}else if(doneCode==106031) {
																		UIHelper.showToast(getApplicationContext(), R.string.party_no_exist);
																	} else {
																		LogUtil.error(TAG, "请求服务器未知出错");
																	}
																	
																}else if(msg.what == Constants.REQUEST_TIME_OUT) {
																	if(msg.arg1==Constants.DONECODE_FAILED_NETWORK) {
																		UIHelper.showToast(getApplicationContext(), R.string.network_disabled);
																	}
																	
																}else if(msg.what == shareWhat) {
																	try {
																		// The user has picked a share target, so the share
																		// is reported to the server with the party id (obj)
																		// and the target (arg1). The handler passes itself
																		// as the callback, but no branch here handles that
																		// reply.
																		activityRequest.shareActivity((Long)msg.obj, msg.arg1, this);
																	} catch (NetworkException e) {
																		e.printStackTrace();
																	}
																}

															}

														};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. initListener needs the grid that initView looks up, and
		// handleIntentData calls setData, which needs both userSex from initData and the views.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_party_detail_3_0);

		initData();
		initView();
		initListener();
		// 传递过来的intent
		Intent intent = getIntent();
		handleIntentData(intent);

	}

	/**
	 * If a new intent arrives while this screen is open, the shown party is replaced and
	 * refetched.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// 传递过来的intent
		handleIntentData(intent);

	}

	private void initListener() {
		aq.id(R.id.btn_partydetail_chatroom).getView().setOnClickListener(this);
		aq.id(R.id.btn_partydetail_service).getView().setOnClickListener(this);
		aq.id(R.id.btn_partydetail_balance).getView().setOnClickListener(this);
		aq.id(R.id.btn_partydetail_share).getView().setOnClickListener(this);
		aq.id(R.id.rl_partydetail_address).getView().setOnClickListener(this);
		aq.id(R.id.rl_partydetail_signedmember).getView().setOnClickListener(this);
		aq.id(R.id.tv_partydetail_callphone).getView().setOnClickListener(this);
		cgv_partydetail_description.setOnItemClickListener(this);

	}

	private void initData() {
		// 获取用户信息，性别
		dbUserInfoAdapter.open();
		userInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());	
		dbUserInfoAdapter.close();
		LogUtil.debug("userInfo>>", "userInfo>>>>"+userInfo.getShead());
		userSex = userInfo.getSex();
	}

	private void handleIntentData(Intent intent) {
		// Despite its key, the "activityid" extra holds the whole ActivityInfo object, not an id.
		activityInfo = ((ActivityInfo) intent.getSerializableExtra("activityid"));
		if (activityInfo == null) {
			LogUtil.error(TAG, "传入的activityInfo对象为空，请检查");
			// With no ActivityInfo there is nothing to show, so the screen closes without loading.
			finish();
		} else {
			activityid = activityInfo.getActivityid();
			// Draws the data from the intent at once, then asks the server for fresh data.
			setData(activityInfo);
			loadData();
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		aq.id(R.id.tv_header_title).text(R.string.lb_party1_detail_title);
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
		aq.id(R.id.iv_partydetail_more).getView().setOnClickListener(this);
		iv_partydetail_logo = (ImageView) aq.id(R.id.iv_partydetail_logo).getView();
		ncgv_partydetail_signedmember = (NoClickGridView_3_0) aq.id(R.id.ncgv_partydetail_signedmember).getView();
		cgv_partydetail_description  = (CustomGridView) aq.id(R.id.cgv_partydetail_description).getView();
	}

	private void setData(ActivityInfo activityInfo) {
		aq.id(R.id.tv_partydetail_theme).text(activityInfo.getActivityname());
		StringBuilder builderTime = new StringBuilder();
		// Start and end times come in seconds and are multiplied by 1000 to get the milliseconds
		// the formatter needs.
		String formatStartTime = DateUtility.formatLongDate(activityInfo.getStarttime()*1000L, "yyyy-MM-dd EEE HH:mm");
		String formatEndtime = DateUtility.formatLongDate(activityInfo.getEndtime()*1000L, "yyyy-MM-dd EEE HH:mm");
		
		builderTime.append(formatStartTime).append("\n").append(formatEndtime);
		aq.id(R.id.tv_partydetail_time).text(builderTime.toString());
		
		// The income is in cents. For example, 1250 becomes 12.5 and shows as the label followed
		// by "12.5￥".
		if(activityInfo.getOpeningincome()!=0){
			double openingIncome = activityInfo.getOpeningincome() /100.0;
			LogUtil.info(TAG, "openingIncome = "+activityInfo.getOpeningincome());
			String finance = getString(R.string.lb_partydetail_finance) + openingIncome + "￥";
			aq.id(R.id.tv_partydetail_finance).text(finance);
		}
		// This writes to the same view as the income branch, so when both values are non-zero, the
		// head count replaces the income text.
		if(activityInfo.getOpeningnum()!=0){
			String finance = getString(R.string.lb_partydetail_num)+activityInfo.getOpeningnum()+"人";
			aq.id(R.id.tv_partydetail_finance).text(finance);
		}
		
		if(activityInfo.getOpening()==1){
			aq.id(R.id.iv_open).visible();
			
		}else{
			aq.id(R.id.iv_open).invisible();
		}
		

		// The sign-up count label is filled from getViewcount.
		aq.id(R.id.tv_partydetail_signedcount).text(String.format(getString(R.string.lb_partydetail_signedcount),activityInfo.getViewcount()));
		// Shows tickets taken over total places. For example, 3 taken with 10 female and 10 male
		// places reads "3/20".
		aq.id(R.id.tv_partydetail_ticket).text(new StringBuilder().append(activityInfo.getNum()).append("/").append(activityInfo.getMaxnumfemale()+activityInfo.getMaxnummale()).toString());
		// Prices are divided by 100. They are used for the price labels here and for the balance
		// button at the end.
		double costfemale = activityInfo.getCostfemale() / 100;
		double costmale = activityInfo.getCostmale() / 100;
		if (costfemale == 0) {
			aq.id(R.id.tv_partydetail_female).text(R.string.lb_partydetail_free);
		} else {
			aq.id(R.id.tv_partydetail_female).text("￥"+UIHelper.changeToDecimal2(costfemale));
		}
		
		if (costmale == 0) {
			aq.id(R.id.tv_partydetail_male).text(R.string.lb_partydetail_free);
		} else {
			aq.id(R.id.tv_partydetail_male).text("￥"+UIHelper.changeToDecimal2(costmale));
		}
		//报名成员列表
		List<String> memberlist = activityInfo.getUsersList();
		if(memberlist!=null) {
			LogUtil.info(TAG, "membersize = "+memberlist.size());
			if(memberlist.size()==0) {
			    aq.id(R.id.tv_tip).visible();
			    aq.id(R.id.ncgv_partydetail_signedmember).gone();
			} else {
				aq.id(R.id.tv_tip).invisible();
				aq.id(R.id.ncgv_partydetail_signedmember).visible();
				// The member grid always has 6 columns. Its width is the screen width minus 17 and
				// minus px2dip(30). For example, a 720-wide screen where px2dip gives 20 yields a
				// width of 683, so each item is 113 wide after truncation.
				int gridW = UIHelper.getScreenWidth(this)-17-UIHelper.px2dip(this, 30);
				int itemW = (int) (gridW/6f);
				// 设置列数 适配
				ncgv_partydetail_signedmember.setNumColumns(6);
				// 设置item的宽度
				ncgv_partydetail_signedmember.setColumnWidth(itemW);
				GroupDetailMemberAdapter normalAdapter = new GroupDetailMemberAdapter(this, memberlist);
				// The adapter sizes each avatar to the column width so the images fill the cells.
				normalAdapter.setImageSize(itemW);
				ncgv_partydetail_signedmember.setAdapter(normalAdapter);
			}
		}else {
			aq.id(R.id.ncgv_partydetail_signedmember).gone();
			aq.id(R.id.tv_tip).visible();
		}
		//介绍描述语
		aq.id(R.id.tv_partydetail_description).text(activityInfo.getIntro());
		//图片
		List<String> descriptionList = activityInfo.getSmallUrlList();
 		// With no description images, the grid is hidden. Otherwise it gets a new adapter on each
 		// setData call, including the refresh.
 		if ((descriptionList == null) || 0 == descriptionList.size()) {
 			cgv_partydetail_description.setVisibility(View.GONE);
 		}else{
 			LogUtil.info(TAG, "descriptionListsize = "+descriptionList.size());
 			cgv_partydetail_description.setVisibility(View.VISIBLE);
 			DescriptionImgAdapter adapter = new DescriptionImgAdapter(this, descriptionList);
 			cgv_partydetail_description.setAdapter(adapter);  
 			adapter.notifyDataSetChanged();  
 		}
		
		//截止时间
		String formatLastorderTime = DateUtility.formatLongDate(activityInfo.getLastordertime()*1000L, "yyyy-MM-dd EEE HH:mm");
		aq.id(R.id.tv_partydetail_deadline).text(formatLastorderTime);
		aq.id(R.id.tv_partydetail_business).text(activityInfo.getClubname());
		aq.id(R.id.tv_partydetail_address).text(activityInfo.getAddr());
		
		// The service line's label and number come from shared preferences. Empty defaults leave
		// just a space on the button.
		String phone = SharedPreferencesUtility.getString("callcenter", "");
		String desc  = SharedPreferencesUtility.getString("callcentershow", "");
		aq.id(R.id.btn_partydetail_service).text(new StringBuilder().append(desc).append(" ").append(phone).toString());
		
		String logoUrl = FileUtility.getFileURL(activityInfo.getCover(),2);
		ImageLoaderUtil.loadImage(iv_partydetail_logo , logoUrl, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			// Once the cover has loaded, FastBlur works from that image and the header block
			// rl_partydetail_first. It cannot run earlier because the ImageView has no image yet.
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				 FastBlur.applyBlur(aq.id(R.id.iv_partydetail_logo).getImageView(), aq.id(R.id.rl_partydetail_first).getView());
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		
		String promoterUrl = FileUtility.getFileURL(activityInfo.getOrglogo(), 2);
		ImageLoaderUtil.loadImageWithRound(aq.id(R.id.civ_partydetail_promoter).getImageView(), 1,
				new String[] { promoterUrl });
		aq.id(R.id.tv_partydetail_promoter).text(activityInfo.getOrgname());
		aq.id(R.id.tv_partydetail_phone).text(activityInfo.getMobile());
		
		// The chat room avatar reuses the promoter logo URL.
		ImageLoaderUtil.loadImageWithRound(aq.id(R.id.civ_partydetail_chatroom).getImageView(), 1,
				new String[] { promoterUrl });
		aq.id(R.id.tv_partydetail_chatroom).text(activityInfo.getActivityname());
		
		aq.id(R.id.tv_partydetail_note).text(SharedPreferencesUtility.getString("activityattention", ""));
		

		String balance = getString(R.string.lb_partydetail_balance);
		// Only sex 0 or 1 changes the label. Any other value leaves the plain label with no price.
		// A price of zero or less shows "免费" instead of the label.
		if (userSex == 0) {
			if (activityInfo.getCostfemale() > 0) {
				balance = balance + "(￥" + costfemale + ")" ;
			} else {
				balance = "免费";
			}
		} else if (userSex == 1) {
			if (activityInfo.getCostmale() > 0) {
				balance = balance + "(￥" + costmale + ")" ;
			} else {
				balance = "免费";
			}
		}
		aq.id(R.id.btn_partydetail_balance).getButton().setText(balance);
	}

	private void thirdSharing() {
		// Builds the share content and opens the share board at the bottom of the window. The
		// board calls onComplete when a share finishes.
		ShareInfo shareInfo = new ShareInfo();
		
		//内容
		String content = null;
		// An order id of 0 is treated as "not signed up", so the text invites friends to join.
		// Otherwise the text says the user has signed up.
		if (activityInfo.getOrderid() == 0) {
			content = "'" + activityInfo.getActivityname() + "'，快和小伙伴一起报名吧！";
		} else {
			content = "我报名参加了\"" + activityInfo.getActivityname() + "\"";
		}
		shareInfo.setContent(content);
		// 图片
		String imgUrl = StringUtil.isNullOrEmpty(activityInfo.getCover()) ? ""
				: activityInfo.getCover();
		shareInfo.setResource(imgUrl);

		shareInfo.setInfoid(activityInfo.getActivityid());
		// The share is sent with type 62 and the current user's name, read in initData.
		shareInfo.setType(62);
		shareInfo.setUsername(userInfo.getUsername());
		// Dialog分享分享框
		CustomShareBoard shareBoard = new CustomShareBoard(
				PartyDetailActivity_3_0.this, shareInfo);
		shareBoard.setPartySharing(false);
		shareBoard.setOnCompleteListener(this);
		shareBoard.showAtLocation(
				PartyDetailActivity_3_0.this.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);

	}
	
	// 分享的回调
	@Override
	public void onComplete(int target) {
		// The server report is sent 2000 ms later through mHandler's shareWhat branch, not right
		// away.
		Message msg = new Message();
		msg.what = shareWhat;
		msg.obj = activityid;
		msg.arg1 = target;
		mHandler.sendMessageDelayed(msg, 2000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (activityInfo != null) {
			// These casts assume the lists are ArrayList instances, because the intent extras need
			// that type. The tapped position picks the starting image in the gallery.
			ArrayList<String> photoBigList = (ArrayList<String>) activityInfo.getBigUrlList();
			ArrayList<String> photoSmallList = (ArrayList<String>) activityInfo.getSmallUrlList();
			// 展示dynamic的实现
			Intent intent = new Intent(this , DynamicGalleryViewActivity.class);
			intent.putExtra("position", position);
			intent.putStringArrayListExtra("photosmalllist", photoSmallList);
			intent.putStringArrayListExtra("photobiglist", photoBigList);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header_back:
			finish();
			break;

		case R.id.iv_partydetail_more:
			// 调用第三方分享
			thirdSharing();
			break;
		// The member screen gets the party id and the organiser id.
		case R.id.rl_partydetail_signedmember: // 已报名
			Intent memberIntent = new Intent(this, PartyMemberActivity.class);
			memberIntent.putExtra("activityId", activityInfo.getActivityid());
			memberIntent.putExtra("orgid", activityInfo.getOrgid());
			LogUtil.info(TAG, "getOrgid = "+activityInfo.getOrgid());
			startActivity(memberIntent);
			break;
			
		case R.id.rl_partydetail_address: // 地址
			Intent intent_address = new Intent(this, MarkerActivity.class);
			intent_address.putExtra("lat", activityInfo.getLat());
			intent_address.putExtra("lng", activityInfo.getLng());
			intent_address.putExtra("destination", activityInfo.getClubname());
			startActivity(intent_address);
			break;

		case R.id.tv_partydetail_callphone: // 主办方电话
			// ACTION_DIAL only opens the dialer with the host's number filled in. The user still
			// has to place the call.
			Intent intent_callphone = new Intent(Intent.ACTION_DIAL);
			String hostphone = activityInfo.getMobile();
			intent_callphone.setData(Uri.parse("tel:" + hostphone));
			startActivity(intent_callphone);
			break;

		case R.id.btn_partydetail_chatroom: // 聊天室
			Intent chatIntent = new Intent(this, PartyChatActivity.class);
			chatIntent.putExtra("activityid", activityInfo.getActivityid());
			chatIntent.putExtra("activityname", activityInfo.getActivityname());
			startActivity(chatIntent);
			break;
		case R.id.btn_partydetail_service: // 客服中心
			// 获取客服电话
			String phone = SharedPreferencesUtility.getString("callcenter", null);
			if(StringUtil.isNullOrEmpty(phone)) {
				LogUtil.error(TAG, "电话号码为空，请检查");
			}else {
				// Hyphens become spaces and the ends are trimmed, so "400-123-4567" is dialed as
				// "400 123 4567".
				if(phone.contains(String.valueOf('-')))phone = phone.replace('-', ' ').trim();
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phone));
				startActivity(intent);
				
			}
			break;
		case R.id.btn_partydetail_balance: // 报名支付
			toPayPage();
			break;
			// 分享
		case R.id.btn_partydetail_share:
		   thirdSharing();
			break;
		default:
			break;
		}
	}
	
	private void toPayPage() {
		// Sign-up data passes prices divided by 100, the user's sex and the coupon, rate and
		// pay-on-site options. The page is started for a result with payRequestCode.
		Intent intent_signup = new Intent(this, PartySignUpActivity.class);
		ActivityData data = new ActivityData();
		data.setActivityid(activityid);
		data.setActivityname(activityInfo.getActivityname());
		data.setOpentype(activityInfo.getOpentype());
		data.setSex(userSex);
		data.setUsecoupons(activityInfo.getUsecoupons());
		data.setCostfemale(activityInfo.getCostfemale() / 100);
		data.setCostmale(activityInfo.getCostmale() / 100);
		data.setCover(activityInfo.getCover());
		data.setRatefemale(activityInfo.getRatefemale());
		data.setRatemale(activityInfo.getRatemale());
		data.setPayonspot(activityInfo.getPayonspot());
		intent_signup.putExtra("activityData", data);

		startActivityForResult(intent_signup, payRequestCode);
	}

	private void loadData() {
		getActivityInfo_2();
	}
	
	private void getActivityInfo_2(){
		// The result arrives asynchronously on mHandler. A NetworkException thrown here is only
		// printed, so the data from the intent stays on screen.
		try {
			activityRequest.getActivityInfo(activityid, mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}

}
