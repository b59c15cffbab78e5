/*
 * Hosts one of two list fragments under a shared header. Which one is chosen by comparing the
 * title extra with two string resources. The header menu opens RaiseFundCreateActivity for a
 * result, passing targetid. When that screen returns OK, its content extra is passed back as this
 * activity's own result and this activity finishes. Clicks on two radio ids switch between the
 * fragments, creating each on first use and tracking the visible one in currentFragment.
 */
package cn.tornenia.view.latestmessage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.tornenia.common.Constants;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

public class RaiseFundActivity extends BaseActivity implements View.OnClickListener {

	private final String Tag = "RaiseFundActivity";
	private Context context;
	private Fragment currentFragment;
	private RaiseFundFragment raiseFundFragment;
	private ChatRoomUserListFragment userListFragment;
	private String title = "";
	private long targetid = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raisefund_list);
		context = this;
		// Read before initData and initView, because both use title.
		title = getIntent().getStringExtra("title");
		initData();
		initView();
		setListener();
	}
	
	public void initData(){
		aq.id(R.id.tv_header_title).visible().text(title);
		targetid = getIntent().getLongExtra("targetid", 0);
		// The menu gets its text here, but initView only makes it visible for the first title.
		aq.id(R.id.tv_header_menu).text("\u53d1\u8d77\u4f17\u7b79");
	}
	
	public void initView(){
		// A title that matches neither resource string adds no fragment, leaving the content area
		// empty.
		if(title.equals(context.getString(R.string.raisefund_menu_1))){
			aq.id(R.id.tv_header_menu).visible();
			raiseFundFragment = new RaiseFundFragment();
			addFrament(R.id.fl_raisefund_content, raiseFundFragment);
		}else if(title.equals(context.getString(R.string.lb_chatroom_member))){
			userListFragment = new ChatRoomUserListFragment();
			addFrament(R.id.fl_raisefund_content, userListFragment);
		}
	}
	
	public void setListener(){
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
		aq.id(R.id.tv_header_menu).getView().setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_header_back) {
			finish();
		} else if(v.getId() == R.id.tv_header_menu){
			Intent raiseFundIntent = new Intent(this,RaiseFundCreateActivity.class);
			raiseFundIntent.putExtra("targetid", targetid);
			startActivityForResult(raiseFundIntent, Constants.REQUEST_FUNDLIST_RAISEFUND);
		}
		
		else if (v.getId() == R.id.rb_raisefund) {
			// Each fragment is created and added at most once; later clicks reuse it.
			if(raiseFundFragment == null){
				raiseFundFragment = new RaiseFundFragment();
				addFrament(R.id.fl_raisefund_content, raiseFundFragment);
			}
			
			// A click on the tab already shown does nothing, so a fragment is never hidden and
			// shown again needlessly.
			if(currentFragment != raiseFundFragment){
				hideFragment(currentFragment);
				showFragment(raiseFundFragment);
				currentFragment = raiseFundFragment;
			}
		} else if (v.getId() == R.id.rb_party) {
			if(userListFragment == null){
				userListFragment = new ChatRoomUserListFragment();
				addFrament(R.id.fl_raisefund_content, userListFragment);
			}
			
			if(currentFragment != userListFragment){
				hideFragment(currentFragment);
				showFragment(userListFragment);
				currentFragment = userListFragment;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1051: 发起众筹页面返回
		if (requestCode == Constants.REQUEST_FUNDLIST_RAISEFUND && resultCode == RESULT_OK) {
			// The content string built by RaiseFundCreateActivity is passed on unchanged to
			// whoever started this activity.
			String content = data.getStringExtra("content");
			LogUtil.info(Tag, "content = " + content);
			Intent intent = new Intent();
			intent.putExtra("content", content);
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
		// The super call runs for every request code, even after finish().
		super.onActivityResult(requestCode, resultCode, data);
	}

}
