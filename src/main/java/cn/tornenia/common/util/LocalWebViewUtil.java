/*
 * Turns web addresses in a TextView's current text into links that open HomeBannerActivity with
 * the address under the "webUrl" extra. Linkify finds the addresses, and each URLSpan it adds is
 * swapped for a ClickableSpan over the same range. The styled text is then written back together
 * with LinkMovementMethod, so that taps reach the spans.
 */
package cn.tornenia.common.util;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import cn.tornenia.view.homeview.HomeBannerActivity;

/**
 * 文字中的网址在应用内的网页界面 (HomeBannerActivity) 打开，而不是系统浏览器
 */
public class LocalWebViewUtil {

	/**
	 * @param textView 已设好文字的控件
	 * @param isUnderline 链接是否带下划线
	 */
	public static void openLocalUrl(TextView textView, final boolean isUnderline) {
		CharSequence text = textView.getText();
		// Null or empty text leaves the view untouched, including its movement method.
		if (text == null || text.length() == 0) {
			return;
		}
		SpannableString span = new SpannableString(text);
		// addLinks returns false when it finds no web address; the view then keeps its original
		// text and gets no movement method.
		if (!Linkify.addLinks(span, Linkify.WEB_URLS)) {
			return;
		}
		URLSpan[] urls = span.getSpans(0, span.length(), URLSpan.class);
		// The spans are collected before the loop, so replacing them inside it does not disturb
		// the iteration.
		for (final URLSpan url : urls) {
			int start = span.getSpanStart(url);
			int end = span.getSpanEnd(url);
			// The URLSpan is removed so that only the ClickableSpan below handles the tap; a
			// URLSpan on its own would open the address with an ACTION_VIEW intent.
			span.removeSpan(url);
			span.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Context context = widget.getContext();
					Intent intent = new Intent(context, HomeBannerActivity.class);
					intent.putExtra("webUrl", url.getURL());
					// Starting an activity from a non-Activity context needs
					// FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
					if (!(context instanceof android.app.Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					// super applies the link colour and underline, and the underline is then
					// overridden by the caller's choice.
					ds.setUnderlineText(isUnderline);
				}
			}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(span);
		// LinkMovementMethod routes touches to ClickableSpans; without it the links are drawn but
		// do not respond.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
