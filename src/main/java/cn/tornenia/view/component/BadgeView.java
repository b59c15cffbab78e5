/*
 * A TextView styled as a red, rounded count badge that places itself at the top right of a
 * FrameLayout. setTargetView() attaches it beside a target view, wrapping the target in a new
 * FrameLayout when the target's parent is another kind of ViewGroup. The setText() override shows
 * or hides the badge on every text change, and setBadgeCount() passes counts through it.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 数字角标：贴在目标view的右上角
 */
public class BadgeView extends TextView {

	// 文字为空或0时隐藏
	private boolean hideOnNull = true;

	public BadgeView(Context context) {
		super(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
		setLayoutParams(lp);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int p = dip2Px(5);
		setPadding(p, 0, p, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#d3321b"));
		background.setCornerRadius(dip2Px(9));
		setBackgroundDrawable(background);
	}

	/**
	 * Reapplies the current text so the visibility rule takes effect at once.
	 */
	public void setHideOnNull(boolean hideOnNull) {
		this.hideOnNull = hideOnNull;
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// While hideOnNull is on, only null or the exact text "0" hides the badge; any other text,
		// such as "12", shows it.
		if (hideOnNull && (text == null || text.toString().equalsIgnoreCase("0"))) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
		super.setText(text, type);
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
	}

	/** 边距单位dip */
	public void setBadgeMargin(int leftDipMargin, int topDipMargin, int rightDipMargin, int bottomDipMargin) {
		// Relies on the layout params still being the FrameLayout ones set in the constructor.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.leftMargin = dip2Px(leftDipMargin);
		params.topMargin = dip2Px(topDipMargin);
		params.rightMargin = dip2Px(rightDipMargin);
		params.bottomMargin = dip2Px(bottomDipMargin);
		setLayoutParams(params);
	}

	/** 把角标放到目标view上（目标的父布局不是FrameLayout时用一个FrameLayout包住目标） */
	public void setTargetView(View target) {
		// Detaches from any earlier target first, so passing null just removes the badge.
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (target == null) {
			return;
		}
		// A target with no parent leaves the badge unattached.
		if (target.getParent() instanceof FrameLayout) {
			((FrameLayout) target.getParent()).addView(this);
		} else if (target.getParent() instanceof ViewGroup) {
			// The target's index is read before it is removed so the wrapper goes back in the same
			// place. The wrapper takes the target's original layout params, and the target then
			// fills the wrapper.
			ViewGroup parentContainer = (ViewGroup) target.getParent();
			int groupIndex = parentContainer.indexOfChild(target);
			parentContainer.removeView(target);

			FrameLayout badgeContainer = new FrameLayout(getContext());
			ViewGroup.LayoutParams parentLayoutParams = target.getLayoutParams();
			badgeContainer.setLayoutParams(parentLayoutParams);
			target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			parentContainer.addView(badgeContainer, groupIndex, parentLayoutParams);
			badgeContainer.addView(target);
			// Added after the target so it draws on top.
			badgeContainer.addView(this);
		}
	}

	private int dip2Px(float dip) {
		// Adds 0.5 to round to the nearest pixel; for example, 5 dip at density 1.5 gives 8 px.
		return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
}
