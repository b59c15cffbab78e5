/*
 * Lets the user pick a payment method for one of three purchases, chosen by the
 * "redpacketcategory" extra: a red packet (0), a raise fund (1) or a VIP term (2). It then runs a
 * two-step flow. A prepare request returns an order id, a trade number and a fee, and pay() hands
 * those to the pay SDK. Every server reply comes back through mHandler, keyed by Command ids;
 * after a payment the handler asks the server for the result and, on success, finishes with
 * RESULT_OK. A preference flag written just before paying lets onResume start that result check
 * again when the user comes back to this screen.
 */
package cn.tornenia.view.common.redpacket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.common.adapter.RedpacketPaytypeAdapter;

import com.pay.sdk.PayFactory;
import com.pay.sdk.common.PayConstants;
import com.pay.sdk.common.PayResultListener;
import com.pay.sdk.common.entity.PayParameter;

import org.json.JSONObject;

public class RedPacketPaytypeActivity extends BaseActivity {

	private RedpacketPaytypeAdapter paytypeAdapter;
	private ListView paytypeListView;

	private Context mContext;

	private double payAmount;// 支付金额
	private int payType;// 支付方式
	/**
	 * Message id that starts the server check of the online pay result. Both the SDK success
	 * callback and onResume send it.
	 */
	private int payWhat = 1;

	private int type;
	private String content;
	/**
	 * Stays -1 until a prepare reply succeeds. Item clicks test it to choose between preparing a
	 * new order and paying the stored one again.
	 */
	private long orderId = -1;
	private int num;
	private long targetid;
	private int msgtype;
	private String tradeno = "";
	private int payfee = 0;
	/**
	 * Flag text written to preferences by pay(). onCreate starts it as "msgtype|targetid|", and a
	 * red packet prepare reply appends "1|content|orderId". For example, msgtype 1, targetid 42,
	 * content "hi" and order 7 give "1|42|1|hi|7". onResume only checks that it is non-blank.
	 */
	private String saveToPreferenceStr;
	
	/**
	 * Picks which prepare request and which result request run, here and in the handler. It
	 * defaults to 0 when the extra is missing.
	 */
	private int redPacketCategory= 0; // 0 red packet  1 raise fund 2 Vip
	private int vipPrice = 0;
	private int month = 0;
	private long fundid = 0;
	private int money = 0;
	
	private RedPacketRequest mRedPacketRequest =  (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");
	
	/**
	 * The default Handler constructor binds this handler to the looper of the thread that builds
	 * the activity, so replies run on that thread. Every reply carries doneCode in arg1 and a JSON
	 * body in obj, and 0 means success.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == payWhat) {
				ProgressDialogUtil.showStyle2Progerss(RedPacketPaytypeActivity.this);
				// The order is looked up by the stored orderId. With any category other than 0, 1
				// or 2, no request is sent.
				if (redPacketCategory == 0) getRedPacketOnlinePayResult();
				else if (redPacketCategory == 2) getVipOnlinePayResult();
				else if (redPacketCategory == 1) getRaiseFundOnlinePayResult();
			}else if (msg.what == Command.ID_PrepareRedPacket) {
				ProgressDialogUtil.closeDefalutProgerss();
				int doneCode = msg.arg1;
				JSONObject body = (JSONObject) msg.obj;
				if (doneCode == 0) {
					orderId = JSONHelper.getLong(body, "orderid");
					tradeno = JSONHelper.getString(body, "tradeno");
					payfee = JSONHelper.getInt(body, "payfee");
					// Only the red packet branch appends the order to the flag text. The other two
					// categories pay with the flag as built in onCreate.
					saveToPreferenceStr = saveToPreferenceStr + "1|" + content + "|"+ orderId;
					// payType was set by the item click before the prepare request was sent.
					pay(payType, payfee, tradeno);
				}else{
					String doneMsg = JSONHelper.getString(body, "doneMsg", "");
					// A failed prepare shows a dialog that ends the activity with the fail result
					// code.
					showTipDialog(doneMsg);
				}
			}else if (msg.what == Command.ID_prepareVip) {
				ProgressDialogUtil.closeDefalutProgerss();
				int doneCode = msg.arg1;
				JSONObject body = (JSONObject) msg.obj;
				if (doneCode == 0) {
					orderId = JSONHelper.getLong(body, "orderid");
					tradeno = JSONHelper.getString(body, "tradeno");
					payfee = JSONHelper.getInt(body, "payfee");
					pay(payType, payfee, tradeno);
				}else{
					String doneMsg = JSONHelper.getString(body, "doneMsg", "");
					showTipDialog(doneMsg);
				}
			}else if (msg.what == Command.ID_raiseFund) {
				ProgressDialogUtil.closeDefalutProgerss();
				int doneCode = msg.arg1;
				JSONObject body = (JSONObject) msg.obj;
				if (doneCode == 0) {
					orderId = JSONHelper.getLong(body, "orderid");
					tradeno = JSONHelper.getString(body, "tradeno");
					payfee = JSONHelper.getInt(body, "payfee");
					pay(payType, payfee, tradeno);
				}else{
					String doneMsg = JSONHelper.getString(body, "doneMsg", "");
					showTipDialog(doneMsg);
				}
			}else if (msg.what == Command.ID_GetRedPacketOnlinePayResult) {
				ProgressDialogUtil.closeDefalutProgerss();
				int doneCode = msg.arg1;
				JSONObject body = (JSONObject) msg.obj;
				if (doneCode == 0) {
					long packetid = JSONHelper.getLong(body, "packetid");
					Intent intent = new Intent();
					// The new packet id goes back to the caller in the result intent.
					intent.putExtra("packetid", packetid);
					setResult(RESULT_OK,intent);
					finish();
				}else{
					String doneMsg = JSONHelper.getString(body, "doneMsg", "");
					// A failed result check only shows a toast, and the activity stays open.
					UIHelper.showToast(mContext, doneMsg);
				}
			}else if (msg.what == Command.ID_getVipOnlinePayResult) {
				ProgressDialogUtil.closeDefalutProgerss();
				int doneCode = msg.arg1;
				JSONObject body = (JSONObject) msg.obj;
				if (doneCode == 0) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}else{
					String doneMsg = JSONHelper.getString(body, "doneMsg", "");
					UIHelper.showToast(mContext, doneMsg);
				}
			}else if (msg.what == Command.ID_getRaiseFundOnlinePayResult) {
				ProgressDialogUtil.closeDefalutProgerss();
				int doneCode = msg.arg1;
				JSONObject body = (JSONObject) msg.obj;
				if (doneCode == 0) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}else{
					String doneMsg = JSONHelper.getString(body, "doneMsg", "");
					UIHelper.showToast(mContext, doneMsg);
				}
			}else if (msg.what == Constants.REQUEST_TIME_OUT) {
				ProgressDialogUtil.closeDefalutProgerss();
				int doneCode = msg.arg1;
				// Only a network failure code shows a toast; any other timeout code just closes
				// the progress dialog.
				if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(mContext, R.string.network_disabled);
				}
			}
		}
	};
	
	/**
	 * The dialog cannot be cancelled, so its OK button is the only way out. That button always
	 * sets REQUEST_RESULT_REDPACKET_PAYTYPE_FAIL and finishes.
	 */
	private void showTipDialog(String message){
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.lb_alert)
				.setMessage(message)
				.setPositiveButton(R.string.lb_OK,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel(); // 关闭Dialog
							setResult(Constants.REQUEST_RESULT_REDPACKET_PAYTYPE_FAIL);
							finish();
						}
					}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpacket_paytype);
		mContext = this;

		// These notify addresses are static fields in the pay SDK. They are set here, before any
		// pay() call can read them.
		PayConstants.ALI_NOTIFY_URL = SysInfo.getAlipayaddr();
		PayConstants.WX_NOTIFY_URL = SysInfo.getTenpayaddr();
		
		LogUtil.debug("RedPacketPaytypeActivity", "ALI回调URL" + PayConstants.ALI_NOTIFY_URL);
		LogUtil.debug("RedPacketPaytypeActivity", "WX回调URL" + PayConstants.WX_NOTIFY_URL);
		// Missing extras fall back to -1 or 0. A red packet uses sendamount, num and content, VIP
		// uses month, and raise fund uses fundid and money.
		payAmount = getIntent().getDoubleExtra("sendamount", -1);
		type = getIntent().getIntExtra("type", -1);
		content = getIntent().getStringExtra("content");
		num = getIntent().getIntExtra("num", -1);
		targetid = getIntent().getLongExtra("targetid", 0);
		msgtype = getIntent().getIntExtra("msgtype", -1);
		saveToPreferenceStr = msgtype +"|"+targetid+"|";
		
		redPacketCategory = getIntent().getIntExtra("redpacketcategory",0);
		vipPrice = getIntent().getIntExtra("price",0);
		month = getIntent().getIntExtra("month",0);
		fundid = getIntent().getLongExtra("fundid",0);
		money = getIntent().getIntExtra("money",0);

		paytypeListView = (ListView) findViewById(R.id.redpacket_paytype_list);
		// A raise fund pays money, in fen, and has no sendamount.
		paytypeAdapter = new RedpacketPaytypeAdapter(mContext, redPacketCategory == 1 ? money / 100.0 : payAmount);
		paytypeListView.setAdapter(paytypeAdapter);
		// The right title button closes the screen without paying.
		aq.id(R.id.redpacket_paytype_title_right).clicked(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		paytypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 also just closes the screen. For positions 1 and 2, the
						// position becomes payType, and pay() passes it to PayFactory.createPayAPI
						// as the channel.
						switch (position) {
						case 0:
							finish();
							break;
						case 1:
							payType = 1;
							// Only the first tap prepares an order. Later taps reopen the SDK with
							// the stored tradeno and payfee, so the same server order is reused.
							if (orderId == -1) {
								ProgressDialogUtil.showStyle2Progerss(RedPacketPaytypeActivity.this);
								if (redPacketCategory == 0) prepareRedPacket(payAmount, num, content, 2);
								else if (redPacketCategory == 2) prepareVip(month, 2);
								else if (redPacketCategory == 1) raiseFund(fundid, 2);
							}else {
								pay(payType, payfee, tradeno);
							}
							break;
						case 2:
							payType = 2;
							if (orderId == -1) {
								ProgressDialogUtil.showStyle2Progerss(RedPacketPaytypeActivity.this);
								if (redPacketCategory == 0) prepareRedPacket(payAmount, num, content, 2);
								else if (redPacketCategory == 2) prepareVip(month, 2);
								else if (redPacketCategory == 1) raiseFund(fundid, 2);
							}else {
								pay(payType, payfee, tradeno);
							}
							break;
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// One second after resuming, a non-blank flag means pay() ran and none of its SDK
		// callbacks cleared the flag. The flag is cleared first so the check runs only once, and
		// the check message is posted two seconds later.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String thirdPayFlag = SharedPreferencesUtility.getString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, "");
				if (StringUtility.isNotBlank(thirdPayFlag)) {
					SharedPreferencesUtility.putString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, "");
					Message msg = new Message();
					msg.what = payWhat;
					mHandler.sendMessageDelayed(msg, 2000);
				}
			}
		}, 1000);
	}

	/**
	 * The red packet type is taken from the "type" extra field, not from a parameter. Replies
	 * arrive as ID_PrepareRedPacket in mHandler.
	 */
	private void prepareRedPacket(double amount, int num, String content, int paytype) {
		try {
			mRedPacketRequest.prepareRedPacket(amount, num, content, type, paytype, mHandler);
		} catch (NetworkException e) {
			ProgressDialogUtil.closeDefalutProgerss();
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}
	
	private void getRedPacketOnlinePayResult() {
		try {
			// The progress dialog was shown by the payWhat branch and is closed when the
			// ID_GetRedPacketOnlinePayResult reply arrives.
			mRedPacketRequest.getRedPacketOnlinePayResult(orderId, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}
	private void raiseFund(long fundid, int paytype) {
		try {
			// The reply arrives as ID_raiseFund, and its order fields are stored the same way as
			// for a red packet.
			mRedPacketRequest.raiseFund(fundid, paytype, mHandler);
			
		} catch (NetworkException e) {
			ProgressDialogUtil.closeDefalutProgerss();
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}
	private void getRaiseFundOnlinePayResult() {
		try {
			// This sends the result check for a raise fund; the reply arrives as
			// ID_getRaiseFundOnlinePayResult.
			mRedPacketRequest.getRaiseFundOnlinePayResult(orderId, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}
	
	private void prepareVip(int month, int paytype) {
		// The user request bean is fetched on each call rather than kept in a field.
		UserRequest userRequest = (UserRequest) ApplicationContext.getBean("userRequest");
		try {
			userRequest.prepareVip(month, paytype, mHandler);
		} catch (NetworkException e) {
			ProgressDialogUtil.closeDefalutProgerss();
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}
	
	private void getVipOnlinePayResult() {
		UserRequest userRequest = (UserRequest) ApplicationContext.getBean("userRequest");
		try {
			// The reply arrives as ID_getVipOnlinePayResult, which only sets RESULT_OK without
			// extras.
			userRequest.getVipOnlinePayResult(orderId, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}
	
	private void pay(int checkedPayType, int payfee, String tradeno) {
		// The flag is written before the SDK opens, so onResume can detect a payment left without
		// a callback. Each of the three callbacks clears it again.
		SharedPreferencesUtility.putString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, saveToPreferenceStr);

		PayParameter payParameter = new PayParameter();
		payParameter.setBody(getString(R.string.redpacket_detail_title));
		payParameter.setOut_trade_no(tradeno);
		// The price sent is the server's payfee as text, not the payAmount from the intent. Body
		// and subject use the same title string for all three categories.
		payParameter.setPrice(String.valueOf(payfee));
		payParameter.setSubject(getString(R.string.redpacket_detail_title));
		
		PayFactory.createPayAPI(this, checkedPayType, new PayResultListener() {	
			@Override
			public void success() {
				LogUtil.debug("RedPacketPaytypeActivity", "success");
				SharedPreferencesUtility.putString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, "");

				Message msg = new Message();
				msg.what = payWhat;
				// The two-second delay comes before asking the server for the result. The payWhat
				// branch then shows progress and sends the check for the current category.
				mHandler.sendMessageDelayed(msg, 2000);
			}
			@Override
			public void fail() {
				// Failure and cancel only clear the flag and log, so the user can tap a method
				// again. That tap reuses the stored order.
				SharedPreferencesUtility.putString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, "");
				LogUtil.debug("RedPacketPaytypeActivity", "fail");
			}
		
			@Override
			public void cancle() {
				SharedPreferencesUtility.putString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, "");
				LogUtil.debug("RedPacketPaytypeActivity", "cancle");
			}
		}).pay(payParameter);
	}

}
