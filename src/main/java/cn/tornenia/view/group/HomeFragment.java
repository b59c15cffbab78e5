/*
 * Shows a group's home screen: onCreateView inflates the layout, then onViewCreated fills a
 * six-column grid of member avatars and makes this fragment the click listener for six controls.
 * Both steps find views through the aq helper, so they run from onViewCreated, once the view
 * returned by onCreateView exists. setGroupId only stores the id in a field.
 */
package cn.tornenia.view.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.tornenia.common.util.UIHelper;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseFragment;
import cn.tornenia.view.component.NoClickGridView_3_0;
import cn.tornenia.view.group.adapter.GroupDetailMemberAdapter;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
	private long groupid;
	private NoClickGridView_3_0 groupMember;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root element's layout_* attributes are not
		// resolved against the container.
		View view = inflater.inflate(R.layout.fragment_group_home, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		setListeners();
	}

	private void initView() {
		groupMember = (NoClickGridView_3_0) aq.id(R.id.ncgv_grouphome_member).getView();
		ArrayList<String> memberlist = new ArrayList<String>();
		memberlist.add("");
		memberlist.add("");
		// The list is cut to at most six entries so the avatars fill a single six-column row;
		// removing index 6 again and again drops the tail, so nine entries lose three.
		int size = memberlist.size();
		if (size > 6) {
			for (int i = 6; i < size; i++) {
				memberlist.remove(6);
			}
		}
		// Column width is the reduced screen width split six ways and truncated; with a 1080-pixel
		// screen and a px2dip result of 10, gridW is 1053 and itemW is 175.
		int gridW = UIHelper.getScreenWidth(getActivity()) - 17
				- UIHelper.px2dip(getActivity(), 30);
		int itemW = (int) (gridW / 6f);
		groupMember.setNumColumns(6);
		groupMember.setColumnWidth(itemW);
		GroupDetailMemberAdapter normalAdapter = new GroupDetailMemberAdapter(
				getActivity(), memberlist);
		// The avatar size equals the column width, so each image fills its cell as a square.
		normalAdapter.setImageSize(itemW);
		groupMember.setAdapter(normalAdapter);
	}

	private void setListeners() {
		aq.id(R.id.rl_grouphome_memberimg).getView().setOnClickListener(this);
		aq.id(R.id.ll_grouphome_invite).getView().setOnClickListener(this);
		aq.id(R.id.iv_grouphome_introedit).getView().setOnClickListener(this);
		aq.id(R.id.iv_grouphome_admittanceedit).getView()
				.setOnClickListener(this);
		aq.id(R.id.iv_grouphome_noticeedit).getView().setOnClickListener(this);
		aq.id(R.id.btn_grouphome_chat).getView().setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_grouphome_memberimg:
			break;
		case R.id.ll_grouphome_invite:
			break;
		case R.id.iv_grouphome_introedit:
			break;
		case R.id.iv_grouphome_admittanceedit:
			break;
		case R.id.iv_grouphome_noticeedit:
			break;
		case R.id.btn_grouphome_chat:
			break;
		}
	}

	public void setGroupId(long groupid) {
		this.groupid = groupid;
	}
}
