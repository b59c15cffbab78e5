/*
 * Hosts the followed-dynamics list, whose inflated layout root is itself a DynamicView; the
 * fragment only inflates it and passes refresh calls on to it.
 */
package cn.tornenia.view.dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;

/**
 * 动态
 */
public class DynamicAttentionFragment extends BaseFragment {
	private final String Tag = "DynamicFragment";
	private DynamicView dynamicView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dynamicView = (DynamicView) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dynamic_attention, null);
		return dynamicView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * DynamicFragment calls this when a share event arrives; it needs onCreateView to have run
	 * first, because dynamicView is assigned there.
	 */
	public void refresh() {
		dynamicView.update();
	}
}
