/*
 * Binds a mobile number to the account by collecting the number and an SMS captcha and validating
 * them. Each network call then runs on a new thread, which posts its result code to mHandler on
 * the UI thread. The fields phonenum and captcha are shared between the click handler, the worker
 * threads and mHandler. mHandler closes the progress dialog and maps each result code to a toast.
 * On a successful bind it stores the number in SysInfo, returns RESULT_OK and finishes. Two intent
 * extras choose between first-time binding and rebinding, and whether the user may leave with the
 * back key.
 */
package cn.tornenia.view.myview.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.CaptchaHoldAsyncTask;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindingMobileActivity extends BaseActivity
{
    private Context mContext;
    private boolean isReBinding = false; // 重新绑定标记
    /**
     * Defaults to true when the extra is absent; while true the back key is consumed and the
     * header back icon is hidden, so within this screen only a successful bind finishes the
     * activity.
     */
    private boolean isforbiddenKeyBack =true; //禁止返回键
    private EditText et_binding_phone ,et_binding_captcha; //绑定的手机号码和验证码
    /**
     * Set on the UI thread at click time and read later by the worker threads and mHandler, so a
     * result always refers to the values from the most recent click.
     */
    private String phonenum, captcha;  //手机号，验证码

    /**
     * Used as Message.what, together with BINDING_MOBILE, so mHandler can tell which request a
     * result belongs to.
     */
    private final int GET_CAPTCHA = 1; // 获取验证码的handler what n
    private final int BINDING_MOBILE = 2; // 绑定额请求handler what n
    /**
     * Looked up by name from ApplicationContext when the activity object is constructed, before
     * onCreate runs.
     */
    private AccountRequest accountRequest = (AccountRequest) ApplicationContext.getBean("accountRequest"); //网络请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_3_0);
        // initData must come first because initView and setListeners both read the flags it copies
        // from the intent.
        initData();
        initView();
        setListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so super never finishes the activity while going
        // back is forbidden.
        if (keyCode == KeyEvent.KEYCODE_BACK && isforbiddenKeyBack) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化一些数据
     */
    private void  initData()
    {
        mContext = this;
        isReBinding =  getIntent().getBooleanExtra("isrebinding", false);
        isforbiddenKeyBack = getIntent().getBooleanExtra("isforbiddenKeyBack", true);

    }
    /**
     * 初始化视图
     */
    private void initView()
    {
        aq.id(R.id.tv_header_title).text(R.string.lb_setting_bind_title);
        et_binding_phone =  aq.id(R.id.et_binding_phone).getEditText();
        et_binding_captcha =  aq.id(R.id.et_binding_captcha).getEditText();
        // Only the button label differs between rebinding and first binding; both paths send the
        // same request.
        if(isReBinding) {
            aq.id(R.id.btn_binding_ok).text(R.string.lb_setting_rebind_btn);
        }else {
            aq.id(R.id.btn_binding_ok).text(R.string.lb_setting_bind_btn);
        }
    }

    /**
     * 重新设置监听
     */
    private void setListeners()
    {
        if(isforbiddenKeyBack) {
            aq.id(R.id.iv_header_back).invisible();
        }else {
            // The back icon gets a listener only when going back is allowed; otherwise it is
            // hidden and never clickable.
            aq.id(R.id.iv_header_back).visible().clicked(onClickListener);
        }
        aq.id(R.id.tv_binding_getcaptcha).clicked(onClickListener); //获取验证码
        aq.id(R.id.btn_binding_ok).clicked(onClickListener);// 确定按键

    }
    /**
     * 监听
     */
    private View.OnClickListener onClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId())
            {
                case R.id.tv_binding_getcaptcha: //获取验证码
                        phonenum = et_binding_phone.getText().toString().trim();
                        // A blank number and a number that fails checkPhoneNum each show a
                        // different toast and break out before any request is sent.
                        if(StringUtility.isBlank(phonenum))
                        {
                            UIHelper.showToast(mContext,aq.getContext().getString(R.string.register_not_enough));
                            break;
                        }
                        if(!checkPhoneNum(phonenum))
                        {
                            UIHelper.showToast(mContext,aq.getContext().getString(R.string.errmsg_chptcha_phone_isnot_connect));
                            break;
                        }
                        getCaptcha();
                    break;

                case R.id.btn_binding_ok: // 确定
                    phonenum = et_binding_phone.getText().toString().trim();
                    captcha = et_binding_captcha.getText().toString().trim();
                    // Both fields must be non-blank and the number must pass checkPhoneNum. The
                    // code does not check whether a captcha was requested first; the server's
                    // result code decides.
                    if(StringUtility.isBlank(phonenum) || StringUtility.isBlank(captcha))
                    {
                        UIHelper.showToast(mContext,aq.getContext().getString(R.string.register_not_enough));
                        break;
                    }
                    if(!checkPhoneNum(phonenum))
                    {
                        UIHelper.showToast(mContext,aq.getContext().getString(R.string.errmsg_chptcha_phone_isnot_connect));
                        break;
                    }
                    bindingMobile();
                    break;

                case R.id.iv_header_back: // 返回
                    finish();
                    break;
            }
        }
    };
    /**
     * 获取验证码
     */
    private void getCaptcha()
    {
        // The dialog opened here is closed by mHandler for every result, including network
        // failures, because each path through run sends a message.
        ProgressDialogUtil.showStyle2Progerss(mContext);
        Runnable chpachaTd = new Runnable() {
            @Override
            public void run() {
                Message message =  mHandler.obtainMessage(GET_CAPTCHA);
                try {
                    // The server's result code is passed through unchanged in arg1; the second
                    // argument is the fixed value 3.
                    int donecode= accountRequest.getCaptcha(phonenum, 3);
                    message.arg1 = donecode;
                }catch (NetworkException e)
                {
                    // A NetworkException is mapped to Constants.DONECODE_FAILED_NETWORK so the UI
                    // still receives a message.
                    message.arg1 = Constants.DONECODE_FAILED_NETWORK;
                }
                mHandler.sendMessage(message);
            }
        };

        new Thread(chpachaTd).start();
    }

    /**
     * 绑定手机号
     */
    private void bindingMobile()
    {
        ProgressDialogUtil.showStyle2Progerss(mContext);
        Runnable bindingMobileTd = new Runnable() {
            @Override
            public void run() {
                Message message =  mHandler.obtainMessage(BINDING_MOBILE);
                try {
                    // Sends the number and captcha stored by the last click; the result code
                    // returns in arg1 of a BINDING_MOBILE message.
                    int donecode= accountRequest.bindingMobile(phonenum, captcha);
                    message.arg1 = donecode;
                }catch (NetworkException e)
                {
                    message.arg1 = message.arg1 = Constants.DONECODE_FAILED_NETWORK;
                }
                mHandler.sendMessage(message);
            }
        };

        new Thread(bindingMobileTd).start();
    }

    /**
     * 检查手机号码
     * @param phonenum
     */
    private boolean checkPhoneNum(String phonenum)
    {

        // Requires exactly 11 characters and a prefix of 13, 14, 15, 17 or 18 followed by nine
        // digits. For example, 15 followed by nine digits passes, while a number starting with 16
        // or 12, or one with a letter, fails.
        if (phonenum.length() != 11) {
            return false;
        } else {
            Pattern p = Pattern
                    .compile("^(13|14|15|17|18)[0-9]{9}$");
            Matcher m = p.matcher(phonenum);
            return  m.matches();
        }
    }
    /**
     * 请其回调
     */
    private Handler  mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Runs before any branch, so the dialog closes even for result codes that have no
            // branch below and show no toast.
            ProgressDialogUtil.closeDefalutProgerss();
            int doneCode = msg.arg1;
            LogUtil.debug("BindingMobileActivity","doneCode--------->" +doneCode);
            if(msg.what == GET_CAPTCHA) //获取验证码
            {
                if(doneCode == Constants.DONECODE_SUCCESS)
                {
                    // On success, hands the get-captcha text view and the value 60 to
                    // CaptchaHoldAsyncTask.
                    CaptchaHoldAsyncTask asyncTask =   new CaptchaHoldAsyncTask(mContext, aq.id(R.id.tv_binding_getcaptcha).getTextView());
                    asyncTask.execute(60);
                }else if( doneCode == 1001 ) //获取验证出错
                {
                    UIHelper.showToast(mContext,mContext.getText(R.string.errmsg_chptcha_phone_isnot_connect));
                } else if(doneCode == 1002)
                {
                    UIHelper.showToast(mContext, mContext.getText(R.string.errmsg_chptcha_limit_threeminutes));
                } else if(doneCode == 1003)  //手机号码未注册
                {
                    UIHelper.showToast(mContext, mContext.getText(R.string.errmsg_chptcha_phone_not_exits));
                } else if(doneCode == 1004) //填写的手机号未注册
                {
                    UIHelper.showToast(mContext, mContext.getText(R.string.errmsg_chptcha_phone_not_exits_1));
                } else if(doneCode == 1005)   // 短信发送失败
                {
                    UIHelper.showToast(mContext, mContext.getText(R.string.errmsg_chptcha_msg_failed));
                } else if(doneCode == 1006)
                {
                    UIHelper.showToast(mContext, mContext.getText(R.string.account_getcaptcha_error_1006));
                } else if(doneCode == 1007)
                {
                    UIHelper.showToast(mContext, mContext.getText(R.string.account_getcaptcha_error_1007));
                } else if(doneCode == 1008)
                {
                    UIHelper.showToast(mContext, mContext.getText(R.string.account_getcaptcha_error_1008));
                } else if(doneCode == -1)
                {
                    UIHelper.showToast(mContext, mContext.getText(R.string.service_busy));
                }else if(doneCode == Constants.DONECODE_FAILED_NETWORK)  //网络错误
                {
                    UIHelper.showToast(mContext, R.string.network_disabled);
                }

            }else if(msg.what == BINDING_MOBILE) //绑定手机号码
            {
                if(doneCode == Constants.DONECODE_SUCCESS) {
                    // The number is saved before finishing, so BindMobileAlreadyActivity shows the
                    // new number in its onResume.
                    SysInfo.setMobile(phonenum);
                    UIHelper.showToast(mContext, mContext.getText(R.string.account_binding_success));
                    setResult(RESULT_OK);
                    finish();
                }else if(doneCode == 1001) //手机已经被绑定
                {
                    UIHelper.showToast(mContext, mContext.getText(R.string.account_binding_error_1001));
                }else if(doneCode == 1002) //手机已经被绑定
                {
                    UIHelper.showToast(mContext, mContext.getText(R.string.account_binding_error_1001));
                }else if(doneCode == 1003) //手机已经被绑定
                {
                    UIHelper.showToast(mContext, mContext.getText(R.string.account_binding_error_1001));
                }else if(doneCode == Constants.DONECODE_FAILED_NETWORK)  //网络错误
                {
                    UIHelper.showToast(mContext, R.string.network_disabled);
                }
            }
        }
    };
}
