/*
 * An activity that only runs the base activity's creation and sets no content view.
 */
package cn.tornenia.view.myview;

import android.os.Bundle;

import cn.tornenia.view.BaseActivity;

/**
 * 
 * 用户空间页面
 *
 */
public class UserSpaceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
}
