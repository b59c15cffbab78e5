/*
 * Shows the find-party screen: it inflates the layout, looks up the chat-room fragment declared
 * there, sets the header title and closes when the header back icon is tapped.
 */
package cn.tornenia.view.homeview;

import android.os.Bundle;
import android.view.View;

import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

/**
 * 找派对
 */
public class HomeFindPartyActivity extends BaseActivity implements View.OnClickListener {
	private FindPartyChatRoomFragment partyChatRoomFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_find_party);
		initView();
		initData();
		initListener();
	}

	private void initView(){
		// The fragment is declared in the layout, so it already exists once setContentView has run
		// and is looked up rather than created.
		partyChatRoomFragment = (FindPartyChatRoomFragment) getSupportFragmentManager().findFragmentById(R.id.frag_chatroom);
	}
	
	private void initData(){
		String title = ""+getString(R.string.lb_home_findparty_title);
		aq.id(R.id.tv_header_title).text(title);
	}
	
	private void initListener(){
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.iv_header_back){
			finish();
		}
	}

}
