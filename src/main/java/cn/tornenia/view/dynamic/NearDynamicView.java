package cn.tornenia.view.dynamic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 附近动态的列表视图 (与 DynamicView 同级); 目前只有 DynamicAdapter2 用到它的类名
 */
public class NearDynamicView extends LinearLayout {

	public NearDynamicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
