/*
 * Edits one text field of a group. The "data" extra picks the field (1 name, 2 intro, 3
 * admittance, 4 notice, 5 name again), and "content" gives the starting text. initWithData sets
 * the title, tip, hint and length bounds for that field and attaches a TextWatcher that trims
 * typing beyond the maximum. On save the trimmed text is checked against the minimum and, for
 * field 1, a required suffix. It then goes back with RESULT_OK as "data", together with the field
 * number as "which".
 */
package cn.tornenia.view.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

public class EditActivity extends BaseActivity implements View.OnClickListener{

    private EditText et_edit_content;

    private String content;
    private int which;

    /**
     * Unknown field numbers keep these defaults, 0 and -1, and then no watcher is attached.
     */
    private int minLenth = 0;
    private int maxLenth = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupedit);
        aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
        aq.id(R.id.btn_edit_save).getView().setOnClickListener(this);
        et_edit_content = aq.id(R.id.et_edit_content).getEditText();

        which = getIntent().getIntExtra("data", -1);
        content = getIntent().getStringExtra("content");
        // finish() does not leave this method, so initWithData still runs for -1 and falls into
        // its default case.
        if(which == -1){
            UIHelper.showToast(this, "参数传入错误");
            finish();
        }

        initWithData();
    }

    private void initWithData(){
        // Blank incoming text leaves the field empty, so its hint shows.
        if (StringUtility.isNotBlank(content)) {
            et_edit_content.setText(content);
        }
        switch (which) {
            case 1://group name
            case 5:
                aq.id(R.id.tv_header_title).text(R.string.lb_group_create_name);
                aq.id(R.id.tv_edit_tip).text(R.string.lb_group_create_edittip_name);
                et_edit_content.setHint(getString(R.string.lb_group_create_inputhint_name));
                // Names must be 5 to 9 long; the intro and notice allow 20 to 300, and the
                // admittance 20 to 200.
                minLenth = 5;
                maxLenth = 9;
                // Every field case attaches the watcher, so maxLenth is trimmed while typing
                // for each field.
                et_edit_content.addTextChangedListener(textWatcher);
                break;
            case 2://group intro
                aq.id(R.id.tv_header_title).text(R.string.lb_group_create_intro);
                aq.id(R.id.tv_edit_tip).text(R.string.lb_group_create_edittip_intro);
                et_edit_content.setHint(getString(R.string.lb_group_create_inputhint_intro));
                minLenth = 20;
                maxLenth = 300;
                et_edit_content.addTextChangedListener(textWatcher);
                break;
            case 3://group admittance
                aq.id(R.id.tv_header_title).text(R.string.lb_group_create_admittance);
                aq.id(R.id.tv_edit_tip).text(R.string.lb_group_create_edittip_admittance);
                et_edit_content.setHint(getString(R.string.lb_group_create_inputhint_admittance));
                minLenth = 20;
                maxLenth = 200;
                et_edit_content.addTextChangedListener(textWatcher);
                break;

            case 4://group notice
                aq.id(R.id.tv_header_title).text(R.string.lb_group_create_notice);
                aq.id(R.id.tv_edit_tip).text(R.string.lb_group_create_edittip_notice);
                et_edit_content.setHint(getString(R.string.lb_group_create_inputhint_notice));
                minLenth = 20;
                maxLenth = 300;
                et_edit_content.addTextChangedListener(textWatcher);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_header_back) {
            finish();
        } else if (v.getId() == R.id.btn_edit_save) {
            // This trimmed local hides the content field. Surrounding spaces don't count toward
            // minLenth, and they aren't sent back.
            String content = et_edit_content.getText().toString().trim();
            // Text shorter than minLenth shows that field's input hint as a toast; 5 shows the
            // name hint.
            if (content.length() < minLenth) {
                switch (which) {
                    case 1:
                    case 5:
                        UIHelper.showToast(this, R.string.lb_group_create_inputhint_name);
                        break;
                    case 2:
                        UIHelper.showToast(this, R.string.lb_group_create_inputhint_intro);
                        break;
                    case 3:
                        UIHelper.showToast(this, R.string.lb_group_create_inputhint_admittance);
                        break;
                    case 4:
                        UIHelper.showToast(this, R.string.lb_group_create_inputhint_notice);
                        break;
                    default:
                        break;
                }
            } else {
                // Only field 1 must end with "俱乐部"; field 5 skips that check.
                if(which == 1 && (!content.endsWith("俱乐部"))){
                    UIHelper.showToast(this, "俱乐部名称以俱乐部结尾");
                }else{
                    // Both branches return the same result; the caller tells the fields apart by
                    // "which".
                    if(which == 5){//更改俱乐部名字
                        Intent intent = new Intent();
                        intent.putExtra("data", content);
                        intent.putExtra("which", which);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        Intent intent = new Intent();
                        intent.putExtra("data", content);
                        intent.putExtra("which", which);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            // UserHelper.calculateLength measures the text against maxLenth. When the result is
            // larger, the characters from index maxLenth up to that length are deleted, and the
            // cursor is put back at maxLenth and made visible.
            int number = UserHelper.calculateLength(s.toString(), maxLenth);
            if (number > maxLenth) {
                s.delete(maxLenth, number);
                aq.id(R.id.et_edit_content).getEditText().setCursorVisible(true);
                aq.id(R.id.et_edit_content).setSelection(maxLenth);
            }
        }
    };
}
