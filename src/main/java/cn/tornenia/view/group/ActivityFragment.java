/*
 * Shows a group's activities in a grid through a PartyAdapter. onViewCreated runs initData, then
 * initView, then setListeners, because the adapter has to exist and hold its list before initView
 * attaches it to the grid. The list is built here from three ActivityInfo entries, each starting
 * at the current time in seconds. setGroupId stores a group id, and clicks on the launch button go
 * to onClick.
 */
package cn.tornenia.view.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.component.CustomGridView;
import cn.tornenia.view.party.adapter.PartyAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityFragment extends BaseFragment implements View.OnClickListener {
	
	private CustomGridView cgv_groupactivity;
	private List<ActivityInfo> activityList;
	private PartyAdapter mPartyAdapter_3_0;
	private long groupid;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_group_activity, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initData comes first because initView hands mPartyAdapter_3_0 to the grid; in the other
		// order the grid would get a null adapter.
		initData();
		initView();
		setListeners();
	}
	
	private void initData() {

		activityList = new ArrayList<ActivityInfo>();

		ActivityInfo activityInfo1 = new ActivityInfo();
		activityInfo1.setActivityname("单身派对");
		// Start times are kept in seconds, so currentTimeMillis is divided by 1000; integer
		// division truncates, so 5,999 ms becomes 5.
		activityInfo1.setStarttime(System.currentTimeMillis() / 1000);
		activityList.add(activityInfo1);
		ActivityInfo activityInfo_2 = new ActivityInfo();
		activityInfo_2.setActivityname("单身派对");
		activityInfo_2.setStarttime(System.currentTimeMillis() / 1000);
		activityList.add(activityInfo_2);
		ActivityInfo activityInfo_3 = new ActivityInfo();
		activityInfo_3.setActivityname("单身派对");
		activityInfo_3.setStarttime(System.currentTimeMillis() / 1000);
		activityList.add(activityInfo_3);
	
		mPartyAdapter_3_0 = new PartyAdapter(getActivity());

		mPartyAdapter_3_0.updateData(true, activityList);
	}

	private void initView() {
		cgv_groupactivity = (CustomGridView) aq.id(R.id.cgv_groupactivity)
				.getView();
		// The item listener is attached before the adapter, and its handler takes no action.
		cgv_groupactivity.setOnItemClickListener(onItemClickListener);
		cgv_groupactivity.setAdapter(mPartyAdapter_3_0);
	}

	private void setListeners() {
		// The launch button is wired to this fragment, so its clicks reach onClick.
		aq.id(R.id.ll_groupactivity_launch).getView()
				.setOnClickListener(this);
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};
	
	public void setGroupId(long groupid){
		this.groupid = groupid;
	}
	
	@Override
	public void onClick(View v) {
		// There is only a default branch, so every click, including the launch button's, is
		// ignored.
		switch (v.getId()) {
		default:
			break;
		}
	}

}
