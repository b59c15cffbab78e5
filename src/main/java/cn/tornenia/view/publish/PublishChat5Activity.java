/*
 * Hosts a PublishChat5Fragment as the whole content area through BaseActivity's addFrament helper.
 */
package cn.tornenia.view.publish;

import android.os.Bundle;

import cn.tornenia.view.BaseActivity;

public class PublishChat5Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addFrament(android.R.id.content, new PublishChat5Fragment());
	}
}
