/*
 * Adds nothing to DecelerateInterpolator; it decelerates with the default factor.
 */
package cn.tornenia.view.component.Interpolator;

import android.view.animation.DecelerateInterpolator;

/**
 * 减速插值器
 */
public class DecelerateInterpolator2 extends DecelerateInterpolator {

	public DecelerateInterpolator2() {
		super();
	}
}
