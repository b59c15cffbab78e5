/*
 * Quantity stepper built from an inflated layout holding a text field with add and minus buttons.
 * The child views are looked up only after inflation finishes, so getText and setEnabled rely on
 * onFinishInflate having run first. Both buttons read the current text through parseNum, step it
 * by one and write it back.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.tornenia.qiuou.R;

/**
 * 数量编辑组件
 * 
 */
public class NumberEditor extends RelativeLayout {
    private Button bAdd, bReduce;
    private EditText mEditText;

    public NumberEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating into this view must come before init_widget and addListener, since those look
        // up and wire the child views.
        LayoutInflater.from(getContext()).inflate(R.layout.component_num_editor, this);
        init_widget();
        addListener();
    }

    public void init_widget() {
        mEditText = (EditText) findViewById(R.id.etContent);
        bAdd = (Button) findViewById(R.id.bt_add);
        bReduce = (Button) findViewById(R.id.bt_minus);
        mEditText.setText("1");
    }

    public Editable getText() {
        return mEditText.getText();
    }

    private int parseNum() {
        try {
            return Integer.parseInt(mEditText.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEditText.setEnabled(enabled);
        bAdd.setEnabled(enabled);
        bReduce.setEnabled(enabled);
    }

    public void addListener() {
        bAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = parseNum();
                num++;
                mEditText.setText(Integer.toString(num));
            }
        });
        bReduce.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = parseNum();
                num--;
                // Floors the count at zero: from "0" the step gives -1, which is reset to 0.
                if (num < 0) {
                    num = 0;
                }
                mEditText.setText(Integer.toString(num));
            }
        });
    }

}
