/*
 * Compound LinearLayout that inflates view_home_like_person into itself, sets its title and
 * visible subtitle, and shows recommended users in a GridView. Tapping a cell opens
 * OtherSpaceActivity for that user. Callers push users through updataData, which refreshes the
 * adapter and resizes the grid to one row.
 */
package cn.tornenia.view.homeview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.homeview.adapter.LikePsersonAdaper;
import cn.tornenia.view.myview.OtherSpaceActivity;

import java.util.List;

/**
 * 推荐好友Gridview
 */
public class Chat5LikePersonView extends LinearLayout {

	private Context context;
	private final String Tag = "Chat5LikePersonView";
	/**
	 * 推荐用户GridView
	 */
	private GridView gv_likeperson;

	/**
	 * 推荐好友适配器
	 */
	private LikePsersonAdaper likePersonAdaper = null;

	public Chat5LikePersonView(Context context) {

		super(context);
		this.context = context;
		// Both constructors end in init, so the layout exists whether the view is built in code or
		// inflated from XML.
		init();
	}

	public Chat5LikePersonView(Context context, AttributeSet paramAttributeSet) {

		super(context, paramAttributeSet);
		this.context = context;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_home_like_person, this, true);
		// 设置标题
		TextView tv_head_title = (TextView) findViewById(R.id.tv_head_title);
		tv_head_title.setText(getResources().getString(R.string.lb_home_likeperson_title));
		// 设置副标题
		TextView tv_head_title_little = (TextView) findViewById(R.id.tv_head_title_little);
		tv_head_title_little.setText(getResources().getString(R.string.lb_official_reommend));
		tv_head_title_little.setVisibility(View.VISIBLE);

		// 可能认识
		gv_likeperson = (GridView) findViewById(R.id.gv_like_person);
		likePersonAdaper = new LikePsersonAdaper(context);
		gv_likeperson.setAdapter(likePersonAdaper);

		gv_likeperson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.info(Tag, "onItemClick");
				UserInfo tuserInfo = (UserInfo) gv_likeperson.getItemAtPosition(position);
				// A null item is ignored, so tapping an empty cell starts nothing.
				if (tuserInfo != null) {
					Intent intent = new Intent(context, OtherSpaceActivity.class);
					intent.putExtra("tuserid", tuserInfo.getUserid());
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * 更新数据
	 * 
	 * @param data
	 */
	public void updataData(List<UserInfo> data) {
		// A null list is ignored and the grid keeps its old data and width; an empty list still
		// refreshes the adapter and shrinks the grid to zero width.
		if (data != null) {
			likePersonAdaper.updateData(data);
			setGridViewWidth(data.size());
		}
	}

	/**
	 * 动态设置GridView的宽度
	 * @param size
	 */
	private void setGridViewWidth(int size) {
		// LayoutParams resolves to LinearLayout.LayoutParams here. The MATCH_PARENT width is
		// overwritten below, so the grid is exactly as wide as its columns.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int tartetWidth = UIHelper.dip2px(context, 160.0F);
		// Each user gets a 160dp column and the column count equals the user count, so all users
		// sit in one row. For example, three users on a screen where 160dp is 320px give a grid
		// 960px wide with three 320px columns.
		params.width = tartetWidth * size;
		gv_likeperson.setLayoutParams(params);
		gv_likeperson.setNumColumns(size);
		gv_likeperson.setColumnWidth(tartetWidth);
		// NO_STRETCH keeps columns at the set width rather than spreading them over spare space.
		gv_likeperson.setStretchMode(GridView.NO_STRETCH);
	}

}
