/*
 * Shows the user's bound mobile number in masked form and offers to rebind it or go back. The
 * number is read from SysInfo in onCreate and again in onResume, so a number saved by
 * BindingMobileActivity after a successful rebind is shown when the user returns.
 */
package cn.tornenia.view.myview.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.tornenia.common.SysInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

public class BindMobileAlreadyActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_already_3_0);
        aq.id(R.id.tv_header_title).text(R.string.lb_setting_bind_title);
        String phonenum =  SysInfo.getMobile();
        // Passes characters 0–2 and 7–10 into the tip format, so for an 11-digit number the middle
        // four digits are not shown; a stored number shorter than 11 characters makes substring
        // throw.
        aq.id(R.id.tv_binding_already).text(String.format(getString(R.string.lb_setting_bindalready_tip), phonenum.substring(0, 3), phonenum.substring(7, 11)));
        aq.id(R.id.btn_binding_re).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BindMobileAlreadyActivity.this, BindingMobileActivity.class);
                // Passing false lets the user back out of the binding screen, which by default
                // blocks the back key.
                intent.putExtra("isrebinding", true);
                intent.putExtra("isforbiddenKeyBack", false);
                startActivity(intent);
            }
        });
        aq.id(R.id.iv_header_back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        String phonenum =  SysInfo.getMobile();
        aq.id(R.id.tv_binding_already).text(String.format(getString(R.string.lb_setting_bindalready_tip), phonenum.substring(0, 3), phonenum.substring(7, 11)));
    }
}
