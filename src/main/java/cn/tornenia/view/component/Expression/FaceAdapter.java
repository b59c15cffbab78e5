/*
 * Feeds one page of emoji cells to a grid, each cell an ImageView showing an emoji's drawable
 * resource. Cells are 30dp high for the face type and 60dp for other types, and recycled views are
 * reused.
 */
package cn.tornenia.view.component.Expression;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.UIHelper;

/**
 * 一页表情的格子适配器
 */
public class FaceAdapter extends BaseAdapter {

	private final Context context;
	private final List<MsgEmojiModle> data;
	private final int type;

	public FaceAdapter(Context context, List<MsgEmojiModle> list) {
		this(context, list, ExpressionUtil.Expression_Face);
	}

	public FaceAdapter(Context context, List<MsgEmojiModle> list, int type) {
		this.context = context;
		this.data = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		// Size is set only when a cell is created; type is final, so a recycled view already has
		// the right size.
		if (iv == null) {
			iv = new ImageView(context);
			// 动画表情格子大一些
			int size = UIHelper.dip2px(context, type == ExpressionUtil.Expression_Face ? 30f : 60f);
			iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		MsgEmojiModle emoji = data.get(position);
		// An id of 0 marks a filler cell; clearing the image matters because a recycled view may
		// still show an earlier emoji.
		if (emoji.getId() == 0) {
			// 空格子
			iv.setImageDrawable(null);
		} else {
			iv.setImageResource(emoji.getId());
		}
		return iv;
	}
}
