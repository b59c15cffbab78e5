/*
 * Builds SpannableStrings that colour, make clickable, or shrink parts of a text. The price and
 * coupon helpers read the view's current text and write back a styled copy, so they must run after
 * the text is set.
 */
package cn.tornenia.common.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

/**
 * 文字样式
 */
public class TextViewUtil {

	/**
	 * text 中 [start, end) 的文字着色，返回带样式的文字 (由调用方设给 textView)
	 */
	public static SpannableString setForegroundSpan(TextView textView, String text, int start, int end, int color) {
		SpannableString span = new SpannableString(text);
		// start and end are char offsets with 0 ≤ start ≤ end ≤ length, otherwise setSpan throws;
		// for example, ("Hello", 0, 2) colours "He".
		span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * content 中 [start, end) 的文字着色并可点击，设给 textView
	 */
	public static void setClickableSpan(TextView textView, ClickableSpan clickableSpan, String content, int start,
			int end, int color) {
		SpannableString span = new SpannableString(content);
		span.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The colour covers the same range as the clickable span. Taps reach the ClickableSpan
		// only if the view has a movement method such as LinkMovementMethod, and this method sets
		// only the text.
		span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(span);
	}

	/**
	 * 价格 "￥40.5": 货币符号缩小
	 */
	public static void setPartyCostTextSpan(TextView textView) {
		String text = textView.getText().toString();
		// Text without a leading "￥" is left as it is; "￥40.5" keeps "40.5" at full size and draws
		// "￥" at 60%.
		if (!text.startsWith("￥")) {
			return;
		}
		SpannableString span = new SpannableString(text);
		span.setSpan(new RelativeSizeSpan(0.6f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(span);
	}

	/**
	 * 优惠券面值 "￥20" / "8.5折": 货币符号或"折"字缩小
	 */
	public static void setPartyCouponTextSpan(TextView textView) {
		String text = textView.getText().toString();
		// Strings shorter than two chars are skipped, so a bare symbol keeps its size.
		if (text.length() < 2) {
			return;
		}
		SpannableString span = new SpannableString(text);
		// The currency check is tried first: "￥20" shrinks its first char and "8.5折" its last,
		// both to 50%.
		if (text.startsWith("￥")) {
			span.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (text.endsWith("折")) {
			span.setSpan(new RelativeSizeSpan(0.5f), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// The text is rewritten even when neither case matched, which replaces any spans the view
		// held before.
		textView.setText(span);
	}
}
