/*
 * Signs the current user up for the party passed in the intent as an ActivityData, using the price
 * for the user's own sex. onCreate fills the form and a list of payment choices, signUp sends one
 * of three sign-up requests, and mHandler receives every reply on the main thread. For online
 * payment, the order reply starts the third-party payment in pay(). Its success callback posts
 * payWhat back to mHandler after two seconds, and the handler then asks the server for the payment
 * result. Each successful outcome ends in saveUserActivity, RESULT_OK and finish, with cost,
 * coupon and orderId as the state the steps share.
 */
package cn.tornenia.view.party;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserActivityAdapter;
import cn.tornenia.entity.UserActivity;
import cn.tornenia.entity.activity.ActivityData;
import cn.tornenia.entity.activity.CouponsInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.party.adapter.PartyRefundAdapter;
import cn.tornenia.view.party.bean.PartyRefundInfo;

import com.pay.sdk.PayFactory;
import com.pay.sdk.common.PayConstants;
import com.pay.sdk.common.PayResultListener;
import com.pay.sdk.common.entity.PayParameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 派对报名。extra "activityData"(ActivityData，费用单位为元，sex 为自己的性别 0 女 1 男)。
 * 自己性别的费用为 0 时免费报名(10605)；否则可选在线支付(10607 下单，第三方支付，再查询支付结果 10608)，允许现场支付时可选现场支付(10606)。
 * 报名成功后把该派对记入本地参加的派对，返回 RESULT_OK。
 */
public class PartySignUpActivity extends BaseActivity {

	/**
	 * Pay ids given to the PartyRefundInfo items and compared with paytypeAdapter's selected id in
	 * signUp; id 1 also labels the single free item when cost is 0.
	 */
	private static final int PAY_FREE_OR_ONLINE = 1;
	private static final int PAY_ON_SPOT = 2;
	/**
	 * Message code posted to mHandler after the payment SDK reports success; handleMessage checks
	 * it before any reply code.
	 */
	private int payWhat = 1;
	/**
	 * Server order id from the online order reply, used to query the payment result; it stays -1
	 * until that reply arrives.
	 */
	private long orderId = -1;

	private ActivityData activityData;
	/**
	 * Price in yuan for the user's own sex; 0 or less means free sign-up.
	 */
	private int cost;
	/**
	 * Coupon picked in PartyCouponActivity, null when none; its id goes with the online order, and
	 * 0 is sent without one.
	 */
	private CouponsInfo coupon;
	private ListView paytypeList;
	private PartyRefundAdapter paytypeAdapter;
	private ActivityRequest activityRequest = (ActivityRequest) ApplicationContext.getBean("activityRequest");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_signup);
		// Without the party there is nothing to sign up for, so the screen closes at once.
		activityData = (ActivityData) getIntent().getSerializableExtra("activityData");
		if (activityData == null) {
			finish();
			return;
		}
		// Sex 1 takes the male price and any other value the female price; for example, costmale
		// 50, costfemale 30 and sex 0 give cost 30.
		cost = activityData.getSex() == 1 ? activityData.getCostmale() : activityData.getCostfemale();

		aq.id(R.id.view_head_title).text(R.string.lb_party_signup_title);
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		aq.id(R.id.party_signup_name).text(activityData.getActivityname());
		if (cost > 0) {
			aq.id(R.id.party_signup_cost).text(String.format(getString(R.string.lb_party_signup_cost), cost));
		} else {
			aq.id(R.id.party_signup_cost).text(R.string.lb_party_signup_free);
		}
		aq.id(R.id.party_signup_mobile).text(StringUtility.isNotBlank(SysInfo.getMobile()) ? SysInfo.getMobile() : "");

		// 可用优惠券时可从优惠券列表选一张
		if (cost > 0 && activityData.getUsecoupons() == 1) {
			// Request code 1 here is the one onActivityResult checks.
			aq.id(R.id.party_signup_coupon).visible().clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PartySignUpActivity.this, PartyCouponActivity.class);
					intent.putExtra("activityid", activityData.getActivityid());
					startActivityForResult(intent, 1);
				}
			});
		} else {
			aq.id(R.id.party_signup_coupon).gone();
		}

		// Paid parties offer online payment, plus on-spot payment when the party allows it; free
		// parties get one free item whose id is PAY_FREE_OR_ONLINE.
		List<PartyRefundInfo> paytypes = new ArrayList<PartyRefundInfo>();
		if (cost > 0) {
			paytypes.add(new PartyRefundInfo(PAY_FREE_OR_ONLINE, getString(R.string.lb_party_signup_payonline)));
			if (activityData.getPayonspot() == 1) {
				paytypes.add(new PartyRefundInfo(PAY_ON_SPOT, getString(R.string.lb_party_signup_payonspot)));
			}
		} else {
			paytypes.add(new PartyRefundInfo(PAY_FREE_OR_ONLINE, getString(R.string.lb_party_signup_free)));
		}
		paytypeList = (ListView) findViewById(R.id.party_signup_paytype_list);
		paytypeAdapter = new PartyRefundAdapter(this, paytypes);
		paytypeList.setAdapter(paytypeAdapter);
		paytypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the adapter's selected id changes here; signUp reads it back when the
				// submit button is pressed.
				paytypeAdapter.setSelectId(((PartyRefundInfo) paytypeAdapter.getItem(position)).getPay_id());
				paytypeAdapter.notifyDataSetChanged();
			}
		});

		aq.id(R.id.btn_party_signup_submit).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signUp();
			}
		});
	}

	/**
	 * Checks the mobile number, shows a progress dialog and sends the request that matches the
	 * price and the selected payment type; mHandler gets the reply and closes the dialog.
	 */
	private void signUp() {
		String mobile = aq.id(R.id.party_signup_mobile).getEditText().getText().toString().trim();
		if (StringUtility.isBlank(mobile)) {
			UIHelper.showToast(this, R.string.lb_party_signup_mobile);
			return;
		}
		ProgressDialogUtil.showDefaultProgerss(this, getString(R.string.lb_party_signup_submit));
		try {
			// Free parties ignore the selection; for paid ones, any selection other than
			// PAY_ON_SPOT goes online.
			if (cost <= 0) {
				activityRequest.takePartInActivityPayForFree(activityData.getActivityid(), mobile, mHandler);
			} else if (paytypeAdapter.getSelectId() == PAY_ON_SPOT) {
				activityRequest.takePartInActivityPayOnSpot(activityData.getActivityid(), mobile, mHandler);
			} else {
				// 不使用余额
				activityRequest.takePartInActivityPayOnline(activityData.getActivityid(), mobile, coupon != null ? coupon.getCouponsid() : 0, 0, mHandler);
			}
		} catch (NetworkException e) {
			// The request did not go out, so the dialog is closed here instead of in mHandler.
			ProgressDialogUtil.closeDefalutProgerss();
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	/**
	 * Handles, in this order, the delayed payment-result query, a successful online order, the
	 * final reply of any sign-up path, and a request timeout.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Two seconds after payment success: queries the result for orderId, and the reply
			// comes back here as ID_getActivityOnlinePayResult.
			if (msg.what == payWhat) {
				ProgressDialogUtil.showStyle2Progerss(PartySignUpActivity.this);
				try {
					activityRequest.getActivityOnlinePayResult(String.valueOf(orderId), mHandler);
				} catch (NetworkException e) {
					ProgressDialogUtil.closeDefalutProgerss();
					UIHelper.showToast(PartySignUpActivity.this, R.string.network_disabled);
				}
			} else if (msg.what == Command.ID_takePartInActivityPayOnline && msg.arg1 == Constants.DONECODE_SUCCESS) {
				ProgressDialogUtil.closeDefalutProgerss();
				JSONObject body = (JSONObject) msg.obj;
				orderId = JSONHelper.getLong(body, "orderid");
				pay(JSONHelper.getInt(body, "payfee"), JSONHelper.getString(body, "tradeno"));
			} else if (msg.what == Command.ID_takePartInActivityPayForFree || msg.what == Command.ID_takePartInActivityPayOnSpot || msg.what == Command.ID_takePartInActivityPayOnline || msg.what == Command.ID_getActivityOnlinePayResult) {
				ProgressDialogUtil.closeDefalutProgerss();
				JSONObject body = (JSONObject) msg.obj;
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					saveUserActivity();
					UIHelper.showToast(PartySignUpActivity.this, R.string.lb_party_signup_success);
					setResult(RESULT_OK);
					finish();
				} else {
					// Shows the server's doneMsg when present, and a generic failure text
					// otherwise.
					String doneMsg = JSONHelper.getString(body, "doneMsg", "");
					UIHelper.showToast(PartySignUpActivity.this,
							StringUtility.isNotBlank(doneMsg) ? doneMsg : getString(R.string.lb_party_signup_failed));
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				ProgressDialogUtil.closeDefalutProgerss();
				UIHelper.showToast(PartySignUpActivity.this, R.string.network_disabled);
			}
		}
	};

	/**
	 * 第三方支付，成功后 2 秒查询支付结果
	 */
	private void pay(int payfee, String tradeno) {
		// The notify addresses are static fields on PayConstants, so they are set before the pay
		// API is created.
		PayConstants.ALI_NOTIFY_URL = SysInfo.getAlipayaddr();
		PayConstants.WX_NOTIFY_URL = SysInfo.getTenpayaddr();
		PayParameter payParameter = new PayParameter();
		payParameter.setBody(activityData.getActivityname());
		payParameter.setOut_trade_no(tradeno);
		// payfee from the order reply is passed on unchanged, as a string.
		payParameter.setPrice(String.valueOf(payfee));
		payParameter.setSubject(activityData.getActivityname());
		PayFactory.createPayAPI(this, 1, new PayResultListener() {
			@Override
			public void success() {
				// Success does not finish the sign-up here; it posts payWhat to mHandler after
				// 2000 ms so the server result decides.
				mHandler.sendEmptyMessageDelayed(payWhat, 2000);
			}

			@Override
			public void fail() {
				// Failure and cancel only show a toast; the progress dialog already closed when
				// the order reply arrived, so the form can be submitted again.
				UIHelper.showToast(PartySignUpActivity.this, R.string.lb_party_signup_failed);
			}

			@Override
			public void cancle() {
				UIHelper.showToast(PartySignUpActivity.this, R.string.lb_party_signup_failed);
			}
		}).pay(payParameter);
	}

	/**
	 * 报名的派对记入本地，派对群聊和最近消息用它的名字
	 */
	private void saveUserActivity() {
		// Stores the joined party under the current user in the local database, opening, updating
		// and closing the adapter in that order.
		UserActivity userActivity = new UserActivity();
		userActivity.setUserid(SysInfo.getUserid());
		userActivity.setActivityid(activityData.getActivityid());
		userActivity.setActivityname(activityData.getActivityname());
		userActivity.setBlogo(activityData.getCover());
		UserActivityAdapter dbUaAdapter = new UserActivityAdapter(this);
		dbUaAdapter.open();
		dbUaAdapter.updateUserActivity(userActivity);
		dbUaAdapter.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the coupon picker started in onCreate; a cancelled pick keeps the
		// previous coupon.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			coupon = (CouponsInfo) data.getSerializableExtra("coupon");
			if (coupon != null) {
				// Type 1 coupons show getValue() divided by 100, so a value of 500 shows as 5;
				// other types show getDiscount() times ten, as a string.
				aq.id(R.id.party_signup_coupon).text(coupon.getType() == 1
						? String.format(getString(R.string.lb_party_signup_coupon_value), coupon.getValue() / 100)
						: String.format(getString(R.string.lb_party_signup_coupon_discount), String.valueOf(coupon.getDiscount() * 10)));
			}
		}
	}
}
