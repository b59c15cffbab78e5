/*
 * Provides a TextView plus a link movement method that acts only when the touch lands on a
 * ClickableSpan and otherwise returns false, so the touch can reach an enclosing list item. The
 * touch point is mapped through the text layout to a character offset, and the spans at that
 * offset decide the outcome.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 带可点击文字片段的TextView；点在片段以外时不拦截点击（列表条目仍可点）
 */
public class ClickableSpanTextView extends TextView {

	public ClickableSpanTextView(Context context) {
		super(context);
	}

	public ClickableSpanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		private static LocalLinkMovementMethod sInstance;

		/**
		 * Lazily creates one shared instance; the class has no instance fields, so any number of
		 * TextViews can share it.
		 */
		public static LocalLinkMovementMethod getInstance_2() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				// Convert to layout coordinates: remove the padding and add the scroll so the
				// offset matches the visible text.
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					} else {
						// On DOWN the span is highlighted by selecting its range; on UP it is
						// clicked.
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
					}
					return true;
				}
				// No span under the finger: drop any highlight left from an earlier DOWN.
				Selection.removeSelection(buffer);
			}
			return false;
		}
	}
}
