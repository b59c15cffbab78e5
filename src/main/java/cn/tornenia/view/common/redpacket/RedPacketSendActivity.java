/*
 * Builds and validates a single red packet before sending it. It checks the amount and message as
 * they are typed, then on send requires a bound mobile for login type 1 and an existing pay
 * password. Only then does it launch RedPacketPwdActivity. The amount watcher keeps isSendEnable
 * and the button state in step, limiting input to two decimals and maxAmountSingle, while the
 * message watcher trims text to messageLimit. A returned packet id is turned by resultToChat into
 * the string handed back to the caller.
 */
package cn.tornenia.view.common.redpacket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.myview.account.BindingMobileActivity;
import cn.tornenia.view.myview.account.PwdModifyActivity;

public class RedPacketSendActivity extends BaseActivity {
    private Context mContext;
    private EditText redpacket_send_amount_et;
    /**
     * Upper bound checked on each amount change; the error text shows it cast to int, as 500.
     */
    private double maxAmountSingle = 500d;
    private EditText redpacket_send_message_et;
    private Button redpacket_send_btn;
    private boolean isSendEnable = false;
    /**
     * Measured with UserHelper.calculateLength rather than String.length; checked both while
     * typing and again on send.
     */
    private int messageLimit = 30;
    private boolean isHasPayPassword = false;
    private long targetid;
    private int msgtype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_send);
        initData();
        initView();
        setListeners();
    }

    private void initData() {
        mContext = RedPacketSendActivity.this;
        targetid = getIntent().getLongExtra("targetid", 0);
        msgtype = getIntent().getIntExtra("msgtype", -1);
    }

    private void initView() {
        aq.id(R.id.tv_header_title).text(getResources().getString(R.string.redpacket_send_title));
        redpacket_send_amount_et = (EditText) findViewById(R.id.redpacket_send_amount_et);
        redpacket_send_amount_et.addTextChangedListener(textWatcher_Amount);

        redpacket_send_message_et = (EditText) findViewById(R.id.redpacket_send_message_et);
        redpacket_send_message_et.addTextChangedListener(textWatcher);

        redpacket_send_btn = (Button) findViewById(R.id.redpacket_send_btn);
        // The button starts disabled; only the amount watcher enables it.
        redpacket_send_btn.setEnabled(isSendEnable);

        setTotalShow(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RedPacketPwdActivity reports the new packet id under this request code.
        if (requestCode == Constants.REQUEST_REDPACKET_SEND) {
            if (resultCode == Activity.RESULT_OK) {
                long packetid = data.getLongExtra("packetid", -1);
                resultToChat(packetid);
            }
        } else if (requestCode == Constants.REQUEST_REDPACKET_PWD_SET) {
            // nothing to do after the pay password has been set
        } else if (requestCode == Constants.REQUEST_REDPACKET_PAYTYPE) {
            // Handles the same packetid extra as the send branch.
            if (Activity.RESULT_OK == resultCode) {
                long packetid = data.getLongExtra("packetid", -1);
                resultToChat(packetid);
            }
        }
    }

    private void resultToChat(long packetid) {
        String message = redpacket_send_message_et.getText().toString().trim();
        if (StringUtility.isBlank(message)) {
            message = getString(R.string.redpacket_send_message_default);
        }
        // Example: packetid 42 with message "hi" gives "42|1|hi"; a blank message is first
        // replaced by the default string, so the third field is never empty.
        String content = new StringBuilder(String.valueOf(packetid)).append("|1|").append(message).toString();
        Intent intent = new Intent();
        intent.putExtra("redpacket", content);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setListeners() {
        aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        aq.id(R.id.redpacket_send_btn).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String message = redpacket_send_message_et.getText().toString().trim();
                if (UserHelper.calculateLength(message, messageLimit) > messageLimit) {
                    showTipDialog(getString(R.string.redpacket_send_message_limit));
                } else {
                    // logtype is stored as a string and defaults to "0"; type 1 with no mobile
                    // opens mobile binding and stops there.
                    int login_tpye = Integer.parseInt(SharedPreferencesUtility.getString("logtype",
                            String.valueOf(0)));
                    if (login_tpye == 1 && StringUtility.isBlank(SysInfo.getMobile())) {
                        Intent intent = new Intent(mContext, BindingMobileActivity.class);
                        startActivity(intent);
                    } else {
                        // The flag is read again on every tap, so a password set through
                        // PwdModifyActivity counts on the next press.
                        isHasPayPassword = SysInfo.getHasPayPasswd() == 1;
                        if (!isHasPayPassword) {
                            showPwdTipDialog();
                        } else {
                            String amount = redpacket_send_amount_et.getText().toString().trim();
                            double payAmount = Double.parseDouble(amount);
                            // Formats the amount with the same changeToDecimal2 call used by
                            // setTotalShow and parses it back, so the value sent follows the
                            // displayed total.
                            payAmount = Double.parseDouble(UIHelper.changeToDecimal2(payAmount).toString());
                            if (StringUtility.isBlank(message)) {
                                message = getString(R.string.redpacket_send_message_default);
                            }
                            Intent intent = new Intent(mContext, RedPacketPwdActivity.class);
                            intent.putExtra("sendamount", payAmount);
                            // Type 0 and num 1 fix this to a single packet; no redpacketcategory
                            // extra is sent, so the password screen uses its default of 0.
                            intent.putExtra("type", 0);
                            intent.putExtra("num", 1);
                            intent.putExtra("content", message);
                            intent.putExtra("targetid", targetid);
                            intent.putExtra("msgtype", msgtype);
                            startActivityForResult(intent, Constants.REQUEST_REDPACKET_SEND);
                        }
                    }
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled: the positive button opens PwdModifyActivity in set mode,
     * whose result is ignored, and the negative button just closes it.
     */
    private void showPwdTipDialog() {
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lb_alert)
                .setMessage(R.string.redpacket_send_pwd_noset)
                .setPositiveButton(R.string.redpacket_send_tosetpwd, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent(mContext, PwdModifyActivity.class);
                        intent.putExtra("isset", true);
                        startActivityForResult(intent, Constants.REQUEST_REDPACKET_PWD_SET);
                    }
                }).setNegativeButton(R.string.lb_CANCEL, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showTipDialog(String message) {
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lb_alert).setMessage(message)
                .setPositiveButton(R.string.lb_OK, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showError(String message) {
        aq.id(R.id.redpacket_send_errortip).visible();
        aq.id(R.id.redpacket_send_errortip).text(message);
    }

    private void dismissError() {
        aq.id(R.id.redpacket_send_errortip).gone();
    }

    private void setTotalShow(double total) {
        aq.id(R.id.redpacket_send_amount_show).text(
                String.format(getString(R.string.redpacket_send_amount_show),
                        UIHelper.changeToDecimal2(total).toString()));
    }

    private TextWatcher textWatcher_Amount = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The error is hidden on every change and shown again only if the new value is still
            // over the limit.
            dismissError();
            String amountStr = s.toString().trim();
            if (StringUtility.isBlank(amountStr)) {
                isSendEnable = false;
                setTotalShow(0);
            } else {
                // A lone "." would make parseDouble throw, so it is treated as not sendable
                // without parsing.
                if (".".equals(amountStr)) {
                    isSendEnable = false;
                } else {
                    double amount = Double.parseDouble(amountStr);
                    // Example: "600" exceeds 500, so the error appears, sending is disabled and
                    // the total keeps its last value.
                    if (amount > maxAmountSingle) {
                        showError(String.format(getString(R.string.redpacket_send_amountsingle_error),
                                (int) maxAmountSingle));
                        isSendEnable = false;
                    } else {
                        // Zero values such as "0" or "0.00" disable sending without changing the
                        // total.
                        if (amount == 0) {
                            isSendEnable = false;
                        } else {
                            isSendEnable = true;
                            setTotalShow(amount);
                        }
                    }
                }
            }
            redpacket_send_btn.setEnabled(isSendEnable);
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = redpacket_send_amount_et.getSelectionStart();
            editEnd = redpacket_send_amount_et.getSelectionEnd();
            // The watcher is removed while it edits the text so its own deletions do not run it
            // again; it is added back at the end. Those deletions also skip onTextChanged, which
            // is why the zero check below is repeated.
            redpacket_send_amount_et.removeTextChangedListener(this);
            // keep at most two decimal places
            String[] arr = s.toString().split("\\.");
            // Example: typing "3.456" is cut back to "3.45" by deleting the character before the
            // cursor, which moves back with it.
            while (arr.length > 1) {
                // Only the part after the first dot is examined, and it is cut one character per
                // pass.
                if (arr[1].length() > 2) {
                    s.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                    arr[1] = arr[1].substring(0, arr[1].length() - 1);
                } else {
                    break;
                }
            }
            // Example: "0.001" parses as non-zero in onTextChanged, which enables sending; trimmed
            // to "0.00" it is zero, so sending is disabled again here.
            if (isSendEnable && Double.parseDouble(s.toString()) == 0) {
                isSendEnable = false;
                redpacket_send_btn.setEnabled(isSendEnable);
            }
            // Puts the cursor back at its moved position after the deletions.
            redpacket_send_amount_et.setSelection(editStart);
            redpacket_send_amount_et.addTextChangedListener(this);
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = redpacket_send_message_et.getSelectionStart();
            editEnd = redpacket_send_message_et.getSelectionEnd();
            redpacket_send_message_et.removeTextChangedListener(textWatcher);
            // trim the message back to the length limit
            while (UserHelper.calculateLength(s.toString(), messageLimit) > messageLimit) {
                // Each pass deletes the character just before the cursor and moves the cursor
                // back, so text inserted mid-message loses its own last characters rather than the
                // end of the message.
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            redpacket_send_message_et.setSelection(editStart);
            redpacket_send_message_et.addTextChangedListener(textWatcher);
        }
    };
}
