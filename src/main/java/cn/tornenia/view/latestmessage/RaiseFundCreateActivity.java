/*
 * Collects an amount, a participant count and a message, and asks RedPacketRequest to create a
 * raise-fund entry for targetid. onClick first checks for a bound mobile number and a pay
 * password, converts the amount to cents and validates it, and only then does createRaiseFund show
 * a progress dialog and send the request. On success the handler stores fundid and money and opens
 * RedPacketPwdActivity. When that returns OK, onActivityResult builds a '|'-joined content string
 * and returns it as this activity's result. The amount, num, fundid and money fields carry state
 * between these steps, so the result holds the last validated input and the last successful reply.
 */
package cn.tornenia.view.latestmessage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.common.redpacket.RedPacketPwdActivity;
import cn.tornenia.view.myview.account.BindingMobileActivity;
import cn.tornenia.view.myview.account.PwdModifyActivity;

import org.json.JSONObject;

/**
 * 发众筹
 */
public class RaiseFundCreateActivity extends BaseActivity implements View.OnClickListener {
	
	private final String Tag = "RaiseFundCreateActivity";
	private Context context;
	private RaiseFundTextWather amountTextWather;
	private RaiseFundTextWather numTextWather;
	private RaiseFundTextWather contentTextWather;
	private EditText et_amount;
	private EditText et_num;
	private EditText et_content;
	private int num;
	private long targetid;
	private int contetnLimit = 30;
	private double maxAmount = 500;
	/**
	 * Stored in cents by onClick, e.g. an input of 12.5 becomes 1250.0, and reused in the result
	 * string.
	 */
	private double amount = 0;
	/**
	 * fundid and money are set by the handler from the create reply and read again in
	 * onActivityResult.
	 */
	private long fundid = 0;
	private int money = 0;
	private boolean isHasPayPassword = false;
	/**
	 * Loaded once in initData; its username goes into the result string.
	 */
	private UserInfo myInfo = null;
    private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(this);
    private RedPacketRequest findRequest = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");
	/**
	 * Both the create reply and a timeout close the progress dialog opened by createRaiseFund.
	 * Only arg1 0 moves on to payment; arg1 109181 shows the server's doneMsg; any other code
	 * closes the dialog silently.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 10918: 发起众筹响应, 1011: 网络错误
			if (msg.what == Command.ID_createRaiseFund) {
				ProgressDialogUtil.closeDefalutProgerss();
				if (msg.arg1 == 0) {
					JSONObject data = (JSONObject) msg.obj;
					// Missing keys fall back to 0 for both money and fundid.
					int money = JSONHelper.getInt(data, "money", 0);
					long fundid = JSONHelper.getLong(data, "fundid", 0);
					RaiseFundCreateActivity.this.fundid = fundid;
					RaiseFundCreateActivity.this.money = money;
					
					//跳转到支付界面
					Intent intent = new Intent(RaiseFundCreateActivity.this, RedPacketPwdActivity.class);
	        		intent.putExtra("redpacketcategory", 1);
	        		intent.putExtra("fundid", fundid);
	        		intent.putExtra("money", money);
	        		// The payment screen's RESULT_OK is what triggers the result handling in
	        		// onActivityResult.
	        		RaiseFundCreateActivity.this.startActivityForResult(intent, Constants.REQUEST_RAISEFUND_CHECKPSWD);
				} else if (msg.arg1 == 109181) {
					JSONObject data = (JSONObject) msg.obj;
					String doneMsg = JSONHelper.getString(data, "doneMsg", "");
					UIHelper.showToast(RaiseFundCreateActivity.this, doneMsg);
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				ProgressDialogUtil.closeDefalutProgerss();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raisefund_create);
		initData();
		initView();
		setListener();
	}
	
	public void initData(){
		context = this;
		targetid = getIntent().getLongExtra("targetid", 0);
		// The database is opened just for this single lookup and closed straight after.
		dbUserInfoAdapter.open();
		myInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
	}
	
	public void initView(){
		
		et_amount = aq.id(R.id.et_amount).getEditText();
		et_num = aq.id(R.id.et_num).getEditText();
		et_content = aq.id(R.id.et_content).getEditText();
	}
	
	public void setListener(){
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
		aq.id(R.id.btn_raisefund).getView().setOnClickListener(this);
		
		amountTextWather = new RaiseFundTextWather(R.id.et_account);
		numTextWather = new RaiseFundTextWather(R.id.et_num);
		contentTextWather = new RaiseFundTextWather(R.id.et_content);
		
		et_amount.addTextChangedListener(amountTextWather);
		et_num.addTextChangedListener(numTextWather);
		et_content.addTextChangedListener(contentTextWather);
	}
	
	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.iv_header_back){
			finish();
		}else if(view.getId() == R.id.btn_raisefund){
		    int logtype = Integer.parseInt(SharedPreferencesUtility.getString("logtype", String.valueOf(0)));
	        // With logtype 1 and no mobile number, the user is sent to bind one first and no
	        // request is made.
	        if(logtype == 1 && StringUtility.isBlank(SysInfo.getMobile())) {
                //手机号为空
                Intent intent = new Intent(context, BindingMobileActivity.class);
                this.startActivity(intent);
            }else {
            	// Read from SysInfo on every click, so a pay password set through the dialog
            	// counts from the next click onward.
            	isHasPayPassword = SysInfo.getHasPayPasswd() == 1;
            	if(!isHasPayPassword){
					
            		showPwdTipDialog();
            	}else{

                	double amount = 0;
                	int num = 0;
                	// When parsing fails, the values stay 0, and the checks below reject them. If
                	// only num fails, the parsed amount is kept and num stays 0.
                	try {
                		amount = Double.parseDouble(et_amount.getText().toString());
                		num = Integer.parseInt(et_num.getText().toString());
                	} catch (NumberFormatException e) {
                		// 输入为空或无效时按0处理，由下面的校验提示
                	}
                	this.num = num;
                	this.amount = amount*100;
                	// Cents per person. For 12.5 yuan and 5 people this is 1250.0 / 5 = 250.0. A
                	// num of 0 never reaches the third check, because num < 2 is tested first.
                	double avgAmount = this.amount/num;
                	
                	// The checks run in order, and the first one that fails shows its toast and
                	// stops: at least 100 cents in total, at least 2 people, and at most 20000
                	// cents per person. For example, 500 yuan for 2 people gives 25000 and is
                	// rejected.
                	if(this.amount < 100){
                		UIHelper.showToast(this, "\u4f17\u7b79\u91d1\u989d\u81f3\u5c111\u5143");
                	}else if(this.num < 2){
                		UIHelper.showToast(this, "\u4f17\u7b79\u4eba\u6570\u81f3\u5c112\u4eba");
                	}else if(avgAmount > 200*100){
                		UIHelper.showToast(this, "\u4f17\u7b79\u91d1\u989d\u4eba\u5747\u4e0d\u80fd\u5927\u4e8e200\u5143");
                	}else{
                		String content = et_content.getText().toString();
                		if(StringUtility.isBlank(content)) content = getString(R.string.about);
                		// The amount is passed in cents; targettype is fixed at 2 for this
                		// request.
                		RaiseFundCreateActivity.this.createRaiseFund(this.amount, this.num, content, 2, targetid);
                	}
            	}
            }
	   }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1043: 支付密码页面返回
		if(requestCode == Constants.REQUEST_RAISEFUND_CHECKPSWD && resultCode == RESULT_OK){
			// Read again at return time, so edits made after the request was sent still appear in
			// the result.
			String rasifundContent = et_content.getText().toString();
			if(StringUtility.isBlank(rasifundContent)) rasifundContent = getString(R.string.about);
			// The fields are joined by "|": fundid, 1, converted username, amount in cents, num,
			// 1, message text, money. Amount is a double, so it prints like "1250.0". The message
			// is the field's current text, or the about string when it is blank.
			String content = fundid + "|1|" + UserHelper.UTF2Unicode(myInfo.getUsername()) + "|" + this.amount + "|" + this.num + "|1|" + rasifundContent + "|" + this.money;
			// The request code REQUEST_FUNDLIST_RAISEFUND links this result to RaiseFundActivity,
			// which passes it on.
			Intent intent = new Intent();
			intent.putExtra("content", content);
			RaiseFundCreateActivity.this.setResult(RESULT_OK, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 创建众筹
	 * @param amount		众筹金额
	 * @param num			众筹人数
	 * @param content		寄语
	 * @param targettype	资源类型
	 * @param targetid		资源ID
	 */
	private void createRaiseFund(double amount, int num, String content, int targettype, long targetid) {
		// The dialog stays open until the handler gets a reply or a timeout, or until the catch
		// below closes it.
		ProgressDialogUtil.showDefaultProgerss(RaiseFundCreateActivity.this, "\u6b63\u5728\u53d1\u8d77\u4f17\u7b79\uff0c\u8bf7\u7a0d\u7b49");
    	try {
    		findRequest.createRaiseFund(amount, num, content, targettype, targetid, handler);
    	} catch (NetworkException e) {
    		ProgressDialogUtil.closeDefalutProgerss();
    		UIHelper.showToast(RaiseFundCreateActivity.this, R.string.network_disabled);
    	}
    }
	
	/**
	 * 提示设置支付密码
	 */
	private void showPwdTipDialog(){
		// Because setCancelable(false) is set, back or an outside touch cannot dismiss the dialog;
		// only its two buttons can. The positive button opens PwdModifyActivity with isset true.
		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle(R.string.lb_alert)
    	.setMessage(R.string.redpacket_send_pwd_noset)
		.setPositiveButton(R.string.redpacket_send_tosetpwd, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Intent intent = new Intent(context, PwdModifyActivity.class);
				intent.putExtra("isset", true);
				startActivityForResult(intent, Constants.REQUEST_REDPACKET_PWD_SET);
			}
		}).setNegativeButton(R.string.lb_CANCEL, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * 众筹输入框TextWatcher
	 */
	private class RaiseFundTextWather implements TextWatcher {

		private boolean isSendEnable = false;
		private int id;
		private int editStart;
		private int editEnd;

		/**
		 * Keeps the id of the view this watcher is bound to, which afterTextChanged compares.
		 */
		public RaiseFundTextWather(int id) {
			this.id = id;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		    if(id != R.id.et_account && id != R.id.et_content){
		        
		    }
		}
	}
}
