/*
 * Shows the find-person screen: a grid of user tags above two fragments, one listing groups and
 * one listing users, with radio buttons switching which one is visible. The sex passed in the
 * launching intent filters the tags. Picking a tag asks both fragments to search by its id, so
 * whichever tab is shown next already reflects the last choice. The user-list fragment starts
 * hidden.
 */
package cn.tornenia.view.homeview;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CustomGridView;
import cn.tornenia.view.homeview.adapter.HomeFindAdaper;

import java.util.ArrayList;
import java.util.List;

/**
 * 找人
 */
public class HomeFindPersonActivity extends BaseActivity implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
	private FindPersonGroupFragment groupFragment;
	private FindPersonUserlistFragment userlistFragment;
	
	/**
	 * 标签
	 */
	private CustomGridView gv_topic;
	/** 标签适配器 */
	private HomeFindAdaper hfAdaper;
	/** 性别 **/
	private int sex;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_find_person);
		// Falls back to 0 when the intent carries no "sex" extra; the value only feeds sexFilter.
		sex = getIntent().getIntExtra("sex", 0);
		initView();
		initData();
		initListener();
	}
	
	private void initView(){
		groupFragment = (FindPersonGroupFragment) getSupportFragmentManager().findFragmentById(R.id.frag_person_group);
		userlistFragment = (FindPersonUserlistFragment) getSupportFragmentManager().findFragmentById(R.id.frag_person_userlist);
		gv_topic = (CustomGridView) aq.id(R.id.gv_topic_person).getView();
		aq.id(R.id.tv_header_title).text(R.string.lb_home_findperion_title);
	}
	
	private void initData(){
		hfAdaper = new HomeFindAdaper(this);
		gv_topic.setAdapter(hfAdaper);
		List<UserTags> data = sexFilter(sex);
		hfAdaper.updateData(data);
		hideFragment(userlistFragment);
	}
	
	
	/**
	 * Keeps the tags whose sex differs from the given one, in their original order; with sex 1,
	 * tags marked 0 or 2 stay and tags marked 1 are dropped. Returns an empty list when no tag
	 * qualifies.
	 */
	private List<UserTags> sexFilter(int sex){
		List<UserTags> data = new ArrayList<UserTags>();
		List<UserTags> targetData = SysInfo.getUsertagsList();
		for(int i=0;i<targetData.size();i++){
			if(targetData.get(i).getSex()!=sex){
				data.add(targetData.get(i));
			}
		}
		return data;
	}
	
	private void initListener(){
		aq.id(R.id.iv_header_back).getView().setOnClickListener(this);
		aq.id(R.id.rb_person_user).getView().setOnClickListener(this);
		aq.id(R.id.rb_person_group).getView().setOnClickListener(this);
		gv_topic.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.iv_header_back){
			finish();
		}
		// Hiding one fragment before showing the other keeps exactly one of the two lists on
		// screen.
		if(v.getId()==R.id.rb_person_group){
			hideFragment(userlistFragment);
			showFragment(groupFragment);
		}
		if(v.getId()==R.id.rb_person_user){
			hideFragment(groupFragment);
			showFragment(userlistFragment);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UserTags userTags = (UserTags) parent.getItemAtPosition(position);
		if(userTags!=null){
			int tagid = Integer.valueOf(userTags.getTagid());
			userlistFragment.find(tagid);
			groupFragment.find(tagid);
		}
		
	}
}
