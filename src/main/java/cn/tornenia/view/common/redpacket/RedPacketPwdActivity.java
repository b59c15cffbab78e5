/*
 * Collects a pay password, checks it with the server, then issues one of three follow-up requests
 * and reports the outcome to the launching screen through setResult. onCreate runs initData, which
 * reads every value from the launching intent, then initView, which shows the amount, then
 * setListeners. Filling the password grid shows a progress dialog and calls checkPayPassword. The
 * reply reaches mHandler, which uses redPacketCategory to choose prepareRedPacket, raiseFund or
 * prepareVip; that second reply either finishes with RESULT_OK or shows a dialog. The clickable
 * end of the hint text, and the OK button of those dialogs, pass all collected extras to
 * RedPacketPaytypeActivity, and an OK result from it is passed straight back.
 */
package cn.tornenia.view.common.redpacket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

import com.example.commonlibrary.pwview.GridPasswordView;

import org.json.JSONObject;

public class RedPacketPwdActivity extends BaseActivity {
    private final String Tag = "RedPacketPwdActivity";
    private GridPasswordView gridPasswordView;
    private Context mContext;
    private double amount;
    private int color_tips = -1;
    private int type = -1;
    private int num;
    private String content;
    private long targetid;
    private int msgtype;
    private TextView changepaytypeView;
    private int redPacketCategory = 0;// 0,>普通红包 1,>筹款红包 2,>充值类型
    private long fundid = 0;
    /**
     * Fund amount in hundredths; initView divides by 100.0 before formatting, so 1250 is shown
     * from the value 12.5. vipPrice below uses the same unit, while amount is already in whole
     * currency units.
     */
    private int money = 0;
    private int month = 0;
    private int vipPrice = 0;
    /**
     * Both request beans are resolved by name from ApplicationContext when the activity object is
     * constructed, before onCreate runs.
     */
    private UserRequest mUserRequest = (UserRequest) ApplicationContext.getBean("userRequest");
    private RedPacketRequest mRedPacketRequest = (RedPacketRequest) ApplicationContext.getBean("redPacketRequest");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_pwd);
        initData();
        initView();
        setListeners();
    }

    private void initData() {
        mContext = RedPacketPwdActivity.this;
        color_tips = getResources().getColor(R.color.redpacket_money_color);
        // The -1 and 0 defaults stand in for extras the caller did not supply; all of these values
        // are forwarded unchanged by gotoRedPacketTypeActivity.
        amount = getIntent().getDoubleExtra("sendamount", -1);
        type = getIntent().getIntExtra("type", -1);
        num = getIntent().getIntExtra("num", -1);
        content = getIntent().getStringExtra("content");
        targetid = getIntent().getLongExtra("targetid", 0);
        msgtype = getIntent().getIntExtra("msgtype", -1);
        redPacketCategory = getIntent().getIntExtra("redpacketcategory", 0);
        fundid = getIntent().getLongExtra("fundid", 0);
        money = getIntent().getIntExtra("money", 0);
        LogUtil.info(Tag, "amount = " + amount + " type = " + type + " num = " + num + " targetid = " + targetid);
        LogUtil.info(Tag, "fundid = " + fundid + " money = " + money);
        month = getIntent().getIntExtra("month", 0);
        vipPrice = getIntent().getIntExtra("price", 0);
    }

    private void initView() {
        gridPasswordView = (GridPasswordView) findViewById(R.id.redpacket_pwdview);
        // The placeholder "100" is shown first; categories 0, 1 and 2 overwrite it below, and any
        // other category leaves it showing.
        aq.id(R.id.redpacket_pwd_payinfo_tv).text(
                String.format(getString(R.string.redpacket_send_amount_show), "100"));

        changepaytypeView = (TextView) findViewById(R.id.redpacket_pwd_changepaytype_tv);
        String tips = getString(R.string.redpacket_pay_changepaytype);
        SpannableString spannableString = new SpannableString(tips);
        // The span covers the last five characters of the hint string, so that resource must be at
        // least five characters long or setSpan throws.
        spannableString.setSpan(clickableSpan, tips.length() - 5, tips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        changepaytypeView.setText(spannableString);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        changepaytypeView.setMovementMethod(LinkMovementMethod.getInstance());

        if (redPacketCategory == 1) {
            double m = money / 100.0;
            aq.id(R.id.redpacket_pwd_payinfo_tv).text(
                    String.format(getString(R.string.redpacket_send_amount_show),
                            UIHelper.changeToDecimal2(m)));
        } else if (redPacketCategory == 2) {
            double m = vipPrice / 100.0;
            aq.id(R.id.redpacket_pwd_payinfo_tv).text(
                    String.format(getString(R.string.redpacket_send_amount_show),
                            UIHelper.changeToDecimal2(m)));
        } else if (redPacketCategory == 0) {
            aq.id(R.id.redpacket_pwd_payinfo_tv).text(
                    String.format(getString(R.string.redpacket_send_amount_show),
                            UIHelper.changeToDecimal2(amount)));
        }

    }

    private void setListeners() {
        aq.id(R.id.redpacket_pwd_title_right).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

            @Override
            public void onMaxLength(String psw) {
                // The progress dialog stays up across the password check and the follow-up
                // request; each reply branch or catch block closes it.
                ProgressDialogUtil.showStyle2Progerss(mContext);
                checkPayPassword(psw);
            }

            @Override
            public void onChanged(String psw) {

            }
        });
    }

    /**
     * updateDrawState reads color_tips when the text is drawn, which is after initData has loaded
     * the colour.
     */
    private ClickableSpan clickableSpan = new ClickableSpan() {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(color_tips);
        }

        @Override
        public void onClick(View widget) {
            gotoRedPacketTypeActivity();
        }

    };

    private void gotoRedPacketTypeActivity() {
        Intent intent = new Intent(mContext, RedPacketPaytypeActivity.class);
        intent.putExtra("sendamount", amount);
        intent.putExtra("type", type);
        intent.putExtra("num", num);
        intent.putExtra("targetid", targetid);
        intent.putExtra("msgtype", msgtype);
        intent.putExtra("content", content);
        intent.putExtra("redpacketcategory", redPacketCategory);
        intent.putExtra("price", vipPrice);
        intent.putExtra("month", month);
        intent.putExtra("fundid", fundid);
        intent.putExtra("money", money);
        // The result comes back to onActivityResult under REQUEST_REDPACKET_PAYTYPE.
        startActivityForResult(intent, Constants.REQUEST_REDPACKET_PAYTYPE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_REDPACKET_PAYTYPE) {
            if (Activity.RESULT_OK == resultCode) {
                // Only category 0 forwards a packetid, defaulting to -1 if absent; categories 1
                // and 2 return a bare RESULT_OK. A result other than OK leaves this screen open.
                if (redPacketCategory == 0) {
                    long packetid = data.getLongExtra("packetid", -1);
                    Intent result = new Intent();
                    result.putExtra("packetid", packetid);
                    setResult(Activity.RESULT_OK, result);
                } else if (redPacketCategory == 1) {
                    setResult(Activity.RESULT_OK);
                } else if (redPacketCategory == 2) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        }
    }

    /**
     * Field-initialised Handler that receives every request reply; msg.what identifies the
     * request, arg1 carries the doneCode and obj the JSON reply.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int doneCode = msg.arg1;
            if (msg.what == Command.ID_checkPayPassword) {
                // A doneCode of 0 means the password was accepted. The second request starts with
                // payType 1 while the progress dialog is still showing.
                if (doneCode == 0) {
                    if (redPacketCategory == 0) {
                        prepareRedPacket(amount, num, content, 1, type);
                    } else if (redPacketCategory == 1) {// 筹款红包
                        raiseFund(fundid, 1);
                    } else if (redPacketCategory == 2) {// VIP充值
                        prepareVip(month, 1);
                    }
                } else if (doneCode == 101271) {
                    ProgressDialogUtil.closeDefalutProgerss();
                    JSONObject result = (JSONObject) msg.obj;
                    UIHelper.showToast(mContext, JSONHelper.getString(result, "doneMsg", ""));
                    gridPasswordView.clearPassword();
                } else {
                    ProgressDialogUtil.closeDefalutProgerss();
                    gridPasswordView.clearPassword();
                }
            } else if (msg.what == Command.ID_PrepareRedPacket) {// 准备好了红包
                ProgressDialogUtil.closeDefalutProgerss();
                JSONObject result = (JSONObject) msg.obj;
                if (doneCode == 0) {
                    // The packetid from the reply is returned to the caller, which uses it to
                    // build the chat message.
                    long packetid = JSONHelper.getLong(result, "packetid");
                    Intent intent = new Intent();
                    intent.putExtra("packetid", packetid);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    String doneMsg = JSONHelper.getString(result, "doneMsg", "");
                    // Pressing OK in this dialog moves on to pay-type selection.
                    showTipDialog(doneMsg);
                }
            } else if (msg.what == Command.ID_raiseFund) {
                ProgressDialogUtil.closeDefalutProgerss();
                JSONObject result = (JSONObject) msg.obj;
                if (doneCode == 0) {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (doneCode == 109192) {
                    String doneMsg = JSONHelper.getString(result, "doneMsg", "");
                    showTipDialog(doneMsg);
                }
            } else if (msg.what == Command.ID_prepareVip) {
                ProgressDialogUtil.closeDefalutProgerss();
                JSONObject result = (JSONObject) msg.obj;
                if (doneCode == 0) {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (doneCode == 101301) {
                    String doneMsg = JSONHelper.getString(result, "doneMsg", "");
                    showTipDialog(doneMsg);
                }
            } else if (msg.what == Constants.REQUEST_TIME_OUT) {
                ProgressDialogUtil.closeDefalutProgerss();
                if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
                    UIHelper.showToast(mContext, R.string.network_disabled);
                }
            } else if (msg.what == CLEAR_PWD) {
                gridPasswordView.clearPassword();
            }
        }
    };
    /**
     * Never assigned, so it holds the default 0; the catch blocks send it as the message code that
     * clears the grid.
     */
    private int CLEAR_PWD;

    /**
     * The dialog cannot be cancelled, so OK is the only way out: it clears the grid and opens
     * pay-type selection.
     */
    private void showTipDialog(String message) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lb_alert).setMessage(message)
                .setPositiveButton(R.string.lb_OK, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gridPasswordView.clearPassword();
                        dialog.cancel();
                        gotoRedPacketTypeActivity();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The reply arrives later on mHandler; only a NetworkException thrown at once is handled here,
     * by closing the dialog, showing a toast and clearing the grid.
     */
    private void checkPayPassword(String pswd) {
        try {
            mUserRequest.checkPayPassword(pswd, mHandler);
        } catch (NetworkException e) {
            ProgressDialogUtil.closeDefalutProgerss();
            UIHelper.showToast(mContext, R.string.network_disabled);
            mHandler.sendEmptyMessage(CLEAR_PWD);
        }
    }

    /**
     * Note the argument order: the request takes type before payType, the reverse of this method's
     * parameters.
     */
    private void prepareRedPacket(double amount, int num, String reason, int payType, int type) {
        try {
            mRedPacketRequest.prepareRedPacket(amount, num, reason, type, payType, mHandler);
        } catch (NetworkException e) {
            e.printStackTrace();
            ProgressDialogUtil.closeDefalutProgerss();
            UIHelper.showToast(mContext, R.string.network_disabled);
            mHandler.sendEmptyMessage(CLEAR_PWD);
        }
    }

    private void raiseFund(long fundid, int payType) {
        try {
            mRedPacketRequest.raiseFund(fundid, payType, mHandler);
        } catch (NetworkException e) {
            ProgressDialogUtil.closeDefalutProgerss();
            UIHelper.showToast(mContext, R.string.network_disabled);
            mHandler.sendEmptyMessage(CLEAR_PWD);
        }
    }

    private void prepareVip(int month, int payType) {
        // Looks up the userRequest bean again by the same name as the mUserRequest field.
        UserRequest userRequest = (UserRequest) ApplicationContext.getBean("userRequest");
        try {
            userRequest.prepareVip(month, payType, mHandler);
        } catch (NetworkException e) {
            ProgressDialogUtil.closeDefalutProgerss();
            UIHelper.showToast(mContext, R.string.network_disabled);
            mHandler.sendEmptyMessage(CLEAR_PWD);
        }
    }
}
