/*
 * A counter widget made of a minus label, a value label and a plus label, inflated from one
 * layout. The click handler steps the value by one within the range from minValue to maxValue and
 * reports each step to an optional listener. The setters change the value or the bounds without
 * calling the listener and only refresh the shown text. The bounds and the current value are
 * shared by the click handler and every setter, and each constructor wires the labels through
 * init.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tornenia.qiuou.R;

public class AddSubtractView extends LinearLayout {
	public static final int TYPE_ADD = 1;
	public static final int TYPE_SUBTRACT = 2;
	private final String TAG = "AddSubtractView";

	private OnValueChangeListener mOnValueChangeListener;

	private int maxValue = Integer.MAX_VALUE;
	private int minValue = 0;
	private int currentValue = 0;

	private TextView tv_subtract;
	private TextView tv_value;
	private TextView tv_add;

	/**
	 * A tap moves the value only while it is strictly inside the bound, so with the default upper
	 * bound of Integer.MAX_VALUE the increment cannot overflow. At a bound the value is snapped to
	 * that bound and the listener is not called: with min 0 and value 0, a minus tap leaves 0 and
	 * reports nothing. The text is rewritten in both cases.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
        public void onClick(View v) {
			if (v.getId() == R.id.tv_subtract) {// 减
				if (currentValue > minValue) {
					currentValue--;
					if (mOnValueChangeListener != null)
						mOnValueChangeListener
								.onChange(AddSubtractView.this, currentValue,TYPE_SUBTRACT);
				} else {
					currentValue = minValue;
				}
				tv_value.setText(currentValue + "");
			} else if (v.getId() == R.id.tv_add) {// 加
				if (currentValue < maxValue) {
					currentValue++;
					if (mOnValueChangeListener != null)
						mOnValueChangeListener
								.onChange(AddSubtractView.this, currentValue,TYPE_ADD);
				} else {
					currentValue = maxValue;
				}
				tv_value.setText(currentValue + "");
			}
		}
	};

	public AddSubtractView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AddSubtractView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AddSubtractView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_add_subtract, this,
				true);

		tv_subtract = (TextView) findViewById(R.id.tv_subtract);
		tv_value = (TextView) findViewById(R.id.tv_value);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_subtract.setOnClickListener(mOnClickListener);
		tv_add.setOnClickListener(mOnClickListener);
		// Shows the lower bound, which matches the initial value of zero until a setter changes
		// either one.
		tv_value.setText(minValue + "");
	}

	public int getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(int curentValue) {
		// Only values between min and max, inclusive, are accepted. Others are logged and
		// ignored.
		if (curentValue >= minValue && curentValue <= maxValue) {
			currentValue = curentValue;
			tv_value.setText(currentValue + "");
		} else {
			Log.e(TAG, "设置的值应在最大值和最小值之间");
		}
	}

	/**
	 * The new maximum is stored before the check, so it takes effect even when it is below the
	 * minimum, and in that case the value is not clamped. Otherwise a value above it is pulled
	 * down without a listener call: value 8 with setMaxValue(5) becomes 5.
	 */
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		if (maxValue < minValue) {
			Log.e(TAG, "最大值不能小于最小值");
		} else {
			if (currentValue > maxValue) {
				currentValue = maxValue;
				tv_value.setText(currentValue + "");
			}
		}
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		if (minValue > maxValue) {
			Log.e(TAG, "最小值不能大于最大值");
		} else {
			if (currentValue < minValue) {
				currentValue = minValue;
				tv_value.setText(currentValue + "");
			}
		}
	}

	public void setOnValueChangeListener(
			OnValueChangeListener onValueChangeListener) {
		this.mOnValueChangeListener = onValueChangeListener;
	}

	public static abstract class OnValueChangeListener {
		public abstract void onChange(View view, int value, int type);
	}

}
