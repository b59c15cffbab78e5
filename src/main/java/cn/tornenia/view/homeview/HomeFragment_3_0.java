/*
 * Hosts the home tab, swapping two child fragments inside one container as the user taps the love
 * and chat5 radio buttons. The love fragment is added when the view is created and is shown first;
 * the chat5 one is built the first time it is asked for. currentFragment records which child is
 * visible, so a tap hides it and shows the target. Children report a string back through
 * onCallBack, and that string lands in the city label.
 */
package cn.tornenia.view.homeview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.homeview.interf.HomeCallBack;

/**
 * 首页
 */
public class HomeFragment_3_0 extends BaseFragment implements View.OnClickListener, HomeCallBack {
	private final String Tag = HomeFragment_3_0.class.getSimpleName();
	private Context context;
	private HomeChat5Fragment homeChat5Fragment = null;
	private HomeLoveFragment homeLoveFragment = null;
	private Fragment currentFragment = null;
	
	/**
	 * An empty public constructor lets the framework re-create the fragment from saved state.
	 */
	public HomeFragment_3_0(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_home, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context = getActivity();
		view.findViewById(R.id.rb_chat5).setOnClickListener(this);
		view.findViewById(R.id.rb_love).setOnClickListener(this);
		
		homeLoveFragment = new HomeLoveFragment();
		homeLoveFragment.setCallBack(this);
		addFrament(R.id.fl_content, homeLoveFragment);
		currentFragment = homeLoveFragment;
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.rb_chat5){
			if(homeChat5Fragment==null){
				homeChat5Fragment = new HomeChat5Fragment();
				homeChat5Fragment.setCallBack(this);
				addFrament(R.id.fl_content, homeChat5Fragment);
			}
			// Skipping when the target is already current stops a repeated tap on the same button
			// from hiding and re-showing it.
			if(currentFragment!=homeChat5Fragment){
				hideFragment(currentFragment);
				showFragment(homeChat5Fragment);
				currentFragment=homeChat5Fragment;
			}
		}
		else if(v.getId()==R.id.rb_love){
			if(homeLoveFragment==null){
				homeLoveFragment = new HomeLoveFragment();
				addFrament(R.id.fl_content, homeLoveFragment);
			}
			if(currentFragment!=homeLoveFragment){
				hideFragment(currentFragment);
				showFragment(homeLoveFragment);
				currentFragment=homeLoveFragment;
			}
		}
	}

	@Override
	public void onCallBack(String args) {
		aq.id(R.id.tv_city).text(args);
	}
	
	
}
