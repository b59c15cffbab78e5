/*
 * Collects an Alipay account and account holder name, validates both, and sends them through
 * UserRequest.setFefundAccount. On a success reply the Handler returns the two values to the
 * caller as result extras and closes the screen. onCreate calls initView before setListener,
 * because setListener attaches a watcher to the EditText that initView looks up. A TextWatcher on
 * the account field rejects emoji as they are typed, and the click handler checks both fields for
 * emoji again before sending.
 */
package cn.tornenia.view.myview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.interf.GroupInitable;

/**
 * 绑定支付宝账号
 */
public class SetRefundAccountActivity extends BaseActivity implements GroupInitable,View.OnClickListener {

    /**
     * These fields are captured at click time and read by the Handler, so the values returned to
     * the caller are the ones that were sent.
     */
    private String alipayAccount;
    private String alipayName;
    private EditText account;

    /**
     * 请求处理器
     */
    private UserRequest userReq = (UserRequest) ApplicationContext.getBean("userRequest");

    /**
     * 消息处理器
     */
    private Handler mHandler = new Handler() {
        // Only a success code for this command acts; other codes are silent, and the screen stays
        // open.
        public void handleMessage(Message msg) {
            // 10124: 设置退款账号的应答
            if (msg.what == Command.ID_SetFefundAccount) {
                int doneCode = msg.arg1;
                if (doneCode == Constants.DONECODE_SUCCESS) {
                    Intent data = new Intent();
                    data.putExtra("alipayAccount", alipayAccount);
                    data.putExtra("alipayName", alipayName);
                    SetRefundAccountActivity.this.setResult(RESULT_OK, data);
                    SetRefundAccountActivity.this.finish();
                }
            }
        };
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_bind);
        // Order matters: account is still null until initView runs.
        initView();
        setListener();
    }


    @Override
    public void initData() {


    }


    @Override
    public void initView() {
        aq.id(R.id.tv_header_title).text(getResources().getString(R.string.account_alipay_add));
        account=aq.id(R.id.alipay_account).getEditText();
    }

    @Override
    public void setListener() {
    	aq.id(R.id.bind_alipay_account).clicked(this);
    	aq.id(R.id.iv_header_back).clicked(this);
    	account.addTextChangedListener(textWatcherEmoj);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bind_alipay_account:
                alipayAccount = aq.id(R.id.alipay_account).getText().toString();
                alipayName = aq.id(R.id.alipay_account_name).getText().toString();
                // Checks run in order: name, then account, then emoji. Each failure shows a toast
                // and breaks before any request is made.
                if (StringUtil.isNullOrEmpty(alipayName)) {
                    UIHelper.showToast(SetRefundAccountActivity.this.getApplicationContext(),
                    "请填写姓名");
                    break;
                }
                if (StringUtil.isNullOrEmpty(alipayAccount)) {
                    UIHelper.showToast(SetRefundAccountActivity.this.getApplicationContext(),
                    "请填写支付宝账号");
                    break;
                }
                if(UserHelper.containsEmoji(alipayName) || 
                		UserHelper.containsEmoji(alipayAccount)){
                	UIHelper.showToast(SetRefundAccountActivity.this.getApplicationContext(),
                    "您输入的内容中包含表情符号，请修改后重新提交。");
                	break;
                }else{
	                try {
	                    // Asynchronous; the outcome arrives on mHandler.
	                    userReq.setFefundAccount(alipayAccount, alipayName, mHandler);
	                } catch (NetworkException e) {
	                	UIHelper.showToast(SetRefundAccountActivity.this.getApplicationContext(),
	                            R.string.network_disabled);
	                    e.printStackTrace();
	                }
	                break;
                }
            case R.id.iv_header_back:
            	finish();
            	break;
        }
        
    }
    private TextWatcher textWatcherEmoj=new TextWatcher() {
    	// Set just before the text is restored, so the callbacks fired by setText skip their work;
    	// onTextChanged clears it.
    	boolean resetText;
		// Snapshot of the text and cursor taken before each edit, used to undo a rejected
		// insertion.
		String inputAfterText;
		int cursorPos;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (resetText) {
				resetText = false;
			} else {
				// Only insertions of two or more chars are inspected, since an emoji usually takes
				// a UTF-16 surrogate pair. Example: "abc" with the cursor at 3 plus one emoji
				// gives count 2, so subSequence(3, 5) is checked.
				if (count >= 2) {

					// 是表情符号的情况
					if (s.length() >= cursorPos + count) {

						CharSequence tmp = s.subSequence(cursorPos, cursorPos
								+ count);
						if (UserHelper.containsEmoji(tmp.toString())) {
							UIHelper.showToast(SetRefundAccountActivity.this,
									"您不能输入的表情符号");
							resetText = true;
							// Restoring the snapshot drops the whole insertion, including any
							// other characters pasted along with the emoji.
							account.setText(inputAfterText);
							CharSequence text = account.getText();

							// Moves the cursor to the end of the restored text.
							if (text instanceof Spannable) {
								Spannable spanText = (Spannable) text;
								Selection.setSelection(spanText, text.length());
							}

						}

					}
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// No snapshot is taken during a reset, so the pre-emoji text is kept.
			if (!resetText) {

                cursorPos = start;
                inputAfterText = s.toString();

            }
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

}
