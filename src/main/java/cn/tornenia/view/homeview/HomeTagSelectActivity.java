/*
 * Lets the user pick an activity tag from a grid, then opens HomeFindPartyActivity for that tag.
 * The target sex arrives as the "sex" extra and is passed on together with the chosen tag's id and
 * room name. The picker finishes itself after starting the next screen, and the close button
 * finishes it without a choice.
 */
package cn.tornenia.view.homeview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.entity.system.activityTagInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.homeview.adapter.HomeTagSelectAdaper;

import java.util.List;

public class HomeTagSelectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,View.OnClickListener {
	private GridView gv_topic;
	private HomeTagSelectAdaper hfAdaper;
	private List<activityTagInfo> tagData;
	private int targetSex =0 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_tag_select);
		// Defaults to 0 when the caller sends no "sex" extra. initView must run before
		// initListener and initData, because both use the grid it finds.
		targetSex = getIntent().getIntExtra("sex", 0);
		initView();
		initListener();
		initData();
	}

	private void initView() {
		aq.id(R.id.iv_header_back).invisible();
		gv_topic = (GridView) aq.id(R.id.gv_topic_party).getView();
	}

	private void initData() {
		hfAdaper = new HomeTagSelectAdaper(this);
		gv_topic.setAdapter(hfAdaper);
		aq.id(R.id.tv_header_title).text(R.string.lb_home_findparty_title);
		tagData= SysInfo.getActivityTagInfoList();
		// When no tag list is available, the grid stays empty.
		if(tagData!=null){
			hfAdaper.updateData(tagData);
		}
	}

	private void initListener() {
		gv_topic.setOnItemClickListener(this);
		aq.id(R.id.tv_close).getView().setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activityTagInfo tagInfo = (activityTagInfo) parent.getItemAtPosition(position);
		int tagid = tagInfo.getTagid();
		Intent intent = new Intent(this,HomeFindPartyActivity.class);
        intent.putExtra("sex", targetSex);
        intent.putExtra("tagid", tagid);
        intent.putExtra("roomname", tagInfo.getRoomname());
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_close){
			finish();
		}
	}
}
