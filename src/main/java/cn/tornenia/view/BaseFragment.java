/*
 * Fragment counterpart of BaseActivity. It registers with the event bus from onCreate to onDestroy
 * and forwards EventDataBase events to the overridable onReceiveMessage. It builds its AQuery
 * helper from the view in onViewCreated. The fragment helpers work on the child fragment manager,
 * so added fragments live inside this fragment's own layout.
 */
package cn.tornenia.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.tornenia.event.EventDataBase;

import com.androidquery.AQuery;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 所有fragment的基类：aq、子fragment切换、事件总线
 */
public class BaseFragment extends Fragment {

	protected AQuery aq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册事件总线，收到的事件交给onReceiveMessage
		EventBus.getDefault().register(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// aq is null until the view exists. Because the bus registration spans onCreate to
		// onDestroy, onReceiveMessage can run before this point, or after onDestroyView while aq
		// still wraps the old view.
		aq = new AQuery(view);
	}

	@Override
	public void onDestroy() {
		// Paired with the register call in onCreate, not with the view lifecycle.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscriber
	private void onEventMessage(EventDataBase data) {
		onReceiveMessage(data);
	}

	/**
	 * 事件总线上的事件，子类按名字处理
	 */
	protected void onReceiveMessage(EventDataBase data) {
	}

	/** 添加fragment到本fragment的容器 */
	public void addFrament(int containerId, Fragment fragment) {
		// Uses the child manager, so containerId must be a view inside this fragment's layout.
		getChildFragmentManager().beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
	}

	public void showFragment(Fragment fragment) {
		if (fragment != null) {
			getChildFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
		}
	}

	public void hideFragment(Fragment fragment) {
		if (fragment != null) {
			getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
		}
	}
}
