/*
 * Base for every screen. On create it builds an AQuery helper and registers the activity with
 * ManageActivity and the event bus. On resume and pause it records or clears itself as the active
 * activity in SysInfo, and on destroy it undoes both registrations. Bus events of type
 * EventDataBase reach a private subscriber, which forwards them to the overridable
 * onReceiveMessage. The fragment helpers work on the support fragment manager.
 */
package cn.tornenia.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.tornenia.common.SysInfo;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.view.common.ManageActivity;

import com.androidquery.AQuery;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 所有界面的基类：aq、fragment切换、事件总线
 */
public class BaseActivity extends FragmentActivity {

	protected AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// aq exists only from onCreate on, so subclasses must call super.onCreate before using it.
		aq = new AQuery(this);
		// Paired with removeActivity in onDestroy. Skipping either call leaves ManageActivity's
		// list out of step.
		ManageActivity.addActivity(this);
		// 注册事件总线，收到的事件交给onReceiveMessage
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SysInfo.setActiveActivityName(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared to null, so between one screen's onPause and the next screen's onResume no
		// activity is recorded.
		SysInfo.setActiveActivityName(null);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops the bus from delivering to a screen that is
		// being destroyed.
		EventBus.getDefault().unregister(this);
		ManageActivity.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Private, so subclasses cannot override it; they receive events only through
	 * onReceiveMessage.
	 */
	@Subscriber
	private void onEventMessage(EventDataBase data) {
		onReceiveMessage(data);
	}

	/**
	 * 事件总线上的事件，子类按名字处理
	 */
	protected void onReceiveMessage(EventDataBase data) {
	}

	/** 添加fragment到容器 */
	public void addFrament(int containerId, Fragment fragment) {
		// commitAllowingStateLoss lets the change run even after the state has been saved, at the
		// cost of losing it if the activity is later restored.
		getSupportFragmentManager().beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
	}

	public void showFragment(Fragment fragment) {
		// A null fragment is ignored here and in hideFragment; addFrament does no such check.
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
		}
	}

	public void hideFragment(Fragment fragment) {
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
		}
	}
}
