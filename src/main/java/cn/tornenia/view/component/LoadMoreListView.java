/*
 * A ListView with no added behaviour, bundled with the LoadmoreHandle callback that callers
 * implement; nothing here calls onLoadmore.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可加载更多的ListView与它的加载更多回调
 */
public class LoadMoreListView extends ListView {

	public interface LoadmoreHandle {
		/** 点击加载更多 */
		void onLoadmore();
	}

	public LoadMoreListView(Context context) {
		super(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
