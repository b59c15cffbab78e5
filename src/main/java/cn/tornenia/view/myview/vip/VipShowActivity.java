/*
 * Shows VIP plans and buys one through a third-party payment SDK. Tapping a plan asks for a
 * payment method and sends prepareVip. The ID_prepareVip reply fills orderId, tradeno and payfee
 * and calls pay, which stores a pending flag in SharedPreferences and opens the SDK. On SDK
 * success, or on onResume while the flag is still set, a payWhat message is sent two seconds later
 * and triggers getVipOnlinePayResult. The ID_getVipOnlinePayResult reply finishes the activity
 * with vipdate. orderId must be set by the prepare reply before the result query, otherwise -1 is
 * sent.
 */
package cn.tornenia.view.myview.vip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.CustomGridView;
import cn.tornenia.view.component.CustomListView;
import cn.tornenia.view.group.interf.GroupInitable;
import cn.tornenia.view.myview.adapter.VipFleeAdapter;
import cn.tornenia.view.myview.adapter.VipShowAdapter;

import com.androidquery.AQuery;
import com.pay.sdk.PayFactory;
import com.pay.sdk.common.PayConstants;
import com.pay.sdk.common.PayResultListener;
import com.pay.sdk.common.entity.PayParameter;

import org.json.JSONObject;

public class VipShowActivity extends BaseActivity implements GroupInitable {
	private CustomGridView mGv;
	private CustomListView lv_Vipflee;

	private long orderId = -1;// 订单ID
	/**
	 * A local message code that mHandler turns into the payment result query.
	 */
	private int payWhat = 1;//支付的标识
	/**
	 * Chosen in the payment dialog and passed to PayFactory; it is not sent by prepareVip.
	 */
	private int payType;// 支付方式
	private int payfee = 0;// 支付金额
	private String tradeno = "";// 交易号

	// 保存在sp中的标识
	private String saveToPreferenceStr = "vip";

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == Command.ID_prepareVip) {
				ProgressDialogUtil.closeDefalutProgerss();
				int doneCode = msg.arg1;
				JSONObject body = (JSONObject) msg.obj;
				// Only doneCode 0 continues to payment; other codes just close the dialog.
				if (doneCode == 0) {
					orderId = JSONHelper.getLong(body, "orderid");
					tradeno = JSONHelper.getString(body, "tradeno");
					payfee = JSONHelper.getInt(body, "payfee");

					pay(payType, payfee, tradeno);//进行支付
				}
			} else if (msg.what == payWhat) {
				ProgressDialogUtil
						.showStyle2Progerss(VipShowActivity.this);

				getVipOnlinePayResult();
			} else if (msg.what == Command.ID_getVipOnlinePayResult) {
				ProgressDialogUtil.closeDefalutProgerss();
				int doneCode = msg.arg1;
				JSONObject body = (JSONObject) msg.obj;
				// Read before the code check; it defaults to 0 when absent.
				int vipdate = JSONHelper.getInt(body, "vipdate", 0);
				if (doneCode == 0) {
					UIHelper.showToast(VipShowActivity.this,
							R.string.lb_ms_vip_success);

					Intent intent = new Intent();
					intent.putExtra("vipdate", vipdate);
					setResult(RESULT_OK, intent);

					finish();
				} else if (doneCode == 101311) {
					String doneMsg = JSONHelper.getString(body, "doneMsg", "");
					UIHelper.showToast(VipShowActivity.this, doneMsg);
				}

			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				// A timeout closes the dialog only when arg1 marks a network failure.
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					ProgressDialogUtil.closeDefalutProgerss();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_show);
		// 设置回调地址
		PayConstants.ALI_NOTIFY_URL = SysInfo.getAlipayaddr();
		PayConstants.WX_NOTIFY_URL = SysInfo.getTenpayaddr();
		LogUtil.debug("VipShowActivity", "ALI回调URL" + PayConstants.ALI_NOTIFY_URL);
		LogUtil.debug("VipShowActivity", "WX回调URL" + PayConstants.WX_NOTIFY_URL);
		initView();
		initData();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 1S后执行第三方支付查询订单
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (StringUtility.isNotBlank(SharedPreferencesUtility
						.getString(Constants.PREFERENCES_VIP_THIRDPAY_FLAG, ""))) {
					ProgressDialogUtil
							.showStyle1Progerss(VipShowActivity.this, "请稍等");

					// 清除标识
					SharedPreferencesUtility
							.putString(Constants.PREFERENCES_VIP_THIRDPAY_FLAG,
									"");
					Message msg = new Message();
					// Uses the same path as the SDK success callback.
					msg.what = payWhat;
					mHandler.sendMessageDelayed(msg, 2000);
				}
			}
		}, 1000);
	}

	@Override
	public void initView() {
		aq.id(R.id.tv_header_title).text(
				getResources().getString(R.string.lb_my_vip_title));

		mGv = (CustomGridView) aq.id(R.id.gv_vip_show).getView();
		lv_Vipflee = (CustomListView) aq.id(R.id.lv_vip_flee).getView();
	}

	@Override
	public void initData() {
		mGv.setAdapter(new VipShowAdapter(this));

		// 库中获取Vipflee信息
		String vip = SharedPreferencesUtility.getString("vip", "");
		lv_Vipflee.setAdapter(new VipFleeAdapter(this, JSONHelper
				.string2JSONArray(vip)));
	}

	@Override
	public void setListener() {
		aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_Vipflee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Items are the JSONObjects held by VipFleeAdapter; a missing "month" gives 0.
				JSONObject item = (JSONObject) parent
						.getItemAtPosition(position);

				JSONHelper.getInt(item, "price", 0);
				final int month = JSONHelper.getInt(item, "month", 0);

				String[] items = getResources().getStringArray(
						R.array.array_redpacket_paytype_1);
				CustomAlert.showAlert(
						VipShowActivity.this, "支付", items, null,
						new CustomAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {

								// Option 0 maps to payType 1 and option 1 to payType 2; any other
								// choice does nothing.
								if (whichButton == 0) {
									ProgressDialogUtil
											.showStyle2Progerss(VipShowActivity.this);
									payType = 1;

									prepareVip(month, 2);
								} else if (whichButton == 1) {
									ProgressDialogUtil
											.showStyle2Progerss(VipShowActivity.this);
									payType = 2;
									prepareVip(month, 2);
								}
							}
						}, null);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == Constants.REQUEST_VIP && resultCode == RESULT_OK) {
			UIHelper.showToast(this, R.string.lb_ms_vip_success);
		}
	}

	private void prepareVip(final int month, final int paytype) {
		UserRequest request = (UserRequest) ApplicationContext.getBean("userRequest");
		try {
			request.prepareVip(month, paytype, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	/**
	 * Sends the orderId from the last prepare reply; the reply comes back on mHandler.
	 */
	private void getVipOnlinePayResult() {
		UserRequest request = (UserRequest) ApplicationContext.getBean("userRequest");
		try {
			request.getVipOnlinePayResult(orderId, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	/**
	 * 第三方 支付
	 * 
	 * @param checkedPayType
	 *            支付方式
	 * @param payfee
	 *            支付费用
	 * @param tradeno
	 *            交易号
	 */
	private void pay(int checkedPayType, int payfee, String tradeno) {
		// Set before the SDK opens, so onResume can detect a payment left without a callback.
		SharedPreferencesUtility.putString(
				Constants.PREFERENCES_VIP_THIRDPAY_FLAG, saveToPreferenceStr);

		// 封装第三方支付参数
		PayParameter payParameter = new PayParameter();
		payParameter.setBody(getString(R.string.redpacket_detail_title));// 商品描述
		payParameter.setOut_trade_no(tradeno);// 订单号
		// payfee as the integer returned by the server, turned into a string.
		payParameter.setPrice(String.valueOf(payfee));// 支付金额
		payParameter.setSubject(getString(R.string.redpacket_detail_title));// 商品标题

		PayFactory.createPayAPI(this, checkedPayType, new PayResultListener() {
			@Override
			public void success() {
				LogUtil.debug("RedPacketPaytypeActivity", "success");

				// Cleared so onResume won't query a second time; the query runs two seconds later
				// through payWhat.
				SharedPreferencesUtility.putString(
						Constants.PREFERENCES_VIP_THIRDPAY_FLAG, "");

				Message msg = new Message();
				msg.what = payWhat;
				mHandler.sendMessageDelayed(msg, 2000);
			}

			@Override
			public void fail() {
				// Failure and cancel only clear the flag; no result is queried.
				SharedPreferencesUtility.putString(
						Constants.PREFERENCES_VIP_THIRDPAY_FLAG, "");
				LogUtil.debug("RedPacketPaytypeActivity", "fail");
			}

			@Override
			public void cancle() {
				SharedPreferencesUtility.putString(
						Constants.PREFERENCES_VIP_THIRDPAY_FLAG, "");
				LogUtil.debug("RedPacketPaytypeActivity", "cancle");
			}
		}).pay(payParameter);
	}
}
