/*
 * Lists requests to join groups, one per row. Each row shows the applicant's head, name, target
 * group, reason and time, plus either a handled label or accept and refuse buttons. getView
 * inflates a row once, caches its child views in a ViewHolder stored as the row tag, and setView
 * fills that holder from the GroupMemberInvent at the position. The accept and refuse listeners
 * come from the caller through the two setters and are attached on every bind. Each button carries
 * its GroupMemberInvent as a tag, so those listeners can tell which request was pressed.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.group.GroupMemberInvent;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.myview.OtherSpaceActivity;

import java.util.List;

public class GroupMasterHelperAdapter extends BaseAdapter {
	private Context mContext;
	private List<GroupMemberInvent> inventList;
	private LayoutInflater mInflater;

	public GroupMasterHelperAdapter(Context context,
			List<GroupMemberInvent> dataList) {
		mContext = context;
		inventList = dataList;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Keeps a reference to the given list itself, so changes the caller later makes to that list
	 * appear after the next notifyDataSetChanged.
	 */
	public void updateData(List<GroupMemberInvent> dataList) {
		this.inventList = dataList;
		this.notifyDataSetChanged();
	}

	/**
	 * These stay null until set. setView reads them on each bind, so setting them after the list
	 * appears takes effect once rows are rebound.
	 */
	private View.OnClickListener receiveClickListener;
	private View.OnClickListener refuseClickListener;

	public void setReceiveClickListener(View.OnClickListener listener) {
		this.receiveClickListener = listener;
	}

	public void setRefuseClickListener(View.OnClickListener listener) {
		this.refuseClickListener = listener;
	}

	@Override
	public int getCount() {
		return inventList.size();
	}

	@Override
	public Object getItem(int position) {
		return inventList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row builds its holder once; a recycled row reuses the holder kept in its tag, so
	 * setView has to reset every field it uses.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_masterhelper_item,null);
			holder = new ViewHolder();
			buildView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupMemberInvent groupMemberInvent = inventList.get(position);
		setView(holder, groupMemberInvent);
		return convertView;
	}

	/**
	 * Only a scratch reference for getView; each row's own holder lives in that row's tag.
	 */
	private ViewHolder holder;

	private void setView(ViewHolder holder, GroupMemberInvent info) {
		// A blank head path clears the image, so a reused row does not show the previous
		// applicant.
		if (StringUtility.isNotBlank(info.getShead())) {
			String url = FileUtility.getFileURL(info.getShead(),2);
    		ImageLoaderUtil.loadImageWithRound(holder.masterhelper_item_img, -1,url);
		} else {
			holder.masterhelper_item_img.setImageDrawable(null);
		}
		holder.masterhelper_item_img.setTag(info);
		holder.masterhelper_item_img.setOnClickListener(headClickListener);
		holder.masterhelper_item_info1.setText(UserHelper.unicode2UTF(info.getUsername()));
		holder.masterhelper_item_info2.setText("申请加入" + info.getGroupname());

		// The blank check runs on the converted content, so a reason that is blank after
		// unicode2UTF shows the fixed no-reason text.
		if (StringUtility.isBlank(UserHelper.unicode2UTF(info.getContent()))) {
			holder.masterhelper_item_info3.setText("申请理由：无");
		} else {
			holder.masterhelper_item_info3.setText("申请理由："+ UserHelper.unicode2UTF(info.getContent()));
		}
		holder.masterhelper_item_time.setText(DateUtility.getDefineTime(info.getTime()));
		
		// Statuses 2, 3 and 4 each show the single handled label, with a different string resource
		// for each. Any other status, such as 0 or 1, hides that label and shows the accept and
		// refuse buttons.
		int status = info.getStatus();
		if(status == 2) {
			holder.masterhelper_item_handle_already.setVisibility(View.VISIBLE);
			holder.masterhelper_item_handle_receive.setVisibility(View.GONE);
			holder.masterhelper_item_handle_refuse.setVisibility(View.GONE);
			holder.masterhelper_item_handle_already.setText(R.string.group_masterhelper_receive);
		} else if(status == 3) {
			holder.masterhelper_item_handle_already.setVisibility(View.VISIBLE);
			holder.masterhelper_item_handle_receive.setVisibility(View.GONE);
			holder.masterhelper_item_handle_refuse.setVisibility(View.GONE);
			holder.masterhelper_item_handle_already.setText(R.string.group_masterhelper_refuse);
		} else if(status == 4) {
			holder.masterhelper_item_handle_already.setVisibility(View.VISIBLE);
			holder.masterhelper_item_handle_receive.setVisibility(View.GONE);
			holder.masterhelper_item_handle_refuse.setVisibility(View.GONE);
			holder.masterhelper_item_handle_already.setText(R.string.group_masterhelper_handle_already);
		} else {
			holder.masterhelper_item_handle_already.setVisibility(View.GONE);
			holder.masterhelper_item_handle_receive.setVisibility(View.VISIBLE);
			holder.masterhelper_item_handle_refuse.setVisibility(View.VISIBLE);
		}
		
		// Tags are set on every bind, even when the buttons are hidden, so a reused row never
		// keeps another request's tag.
		holder.masterhelper_item_handle_receive.setTag(info);
		holder.masterhelper_item_handle_refuse.setTag(info);

		holder.masterhelper_item_handle_receive.setOnClickListener(receiveClickListener);
		holder.masterhelper_item_handle_refuse.setOnClickListener(refuseClickListener);

	}

	/**
	 * Opens the applicant's user space, passing the id under the key "tuserid".
	 */
	private View.OnClickListener headClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			GroupMemberInvent info = (GroupMemberInvent) v.getTag();
			Intent intent = new Intent(mContext, OtherSpaceActivity.class);
			intent.putExtra("tuserid", info.getUserid());
			mContext.startActivity(intent);
		}
	};

	/**
	 * Called once per inflated row. The ids must exist in activity_masterhelper_item, or the
	 * matching holder fields stay null.
	 */
	private void buildView(ViewHolder holder, View convertView) {
		holder.masterhelper_item_img = (ImageView) convertView.findViewById(R.id.masterhelper_item_img);
		holder.masterhelper_item_info1 = (TextView) convertView.findViewById(R.id.masterhelper_item_info1);
		holder.masterhelper_item_info2 = (TextView) convertView.findViewById(R.id.masterhelper_item_info2);
		holder.masterhelper_item_info3 = (TextView) convertView.findViewById(R.id.masterhelper_item_info3);
		holder.masterhelper_item_time = (TextView) convertView.findViewById(R.id.masterhelper_item_time);
		holder.masterhelper_item_handle_receive = (TextView) convertView.findViewById(R.id.masterhelper_item_handle_receive);
		holder.masterhelper_item_handle_refuse = (TextView) convertView.findViewById(R.id.masterhelper_item_handle_refuse);
		holder.masterhelper_item_handle_already = (TextView) convertView.findViewById(R.id.masterhelper_item_handle_already);
	}

	private class ViewHolder {
		private ImageView masterhelper_item_img; // 图标
		private TextView masterhelper_item_info1; // 用户名
		private TextView masterhelper_item_info2; // 申请加入的群组
		private TextView masterhelper_item_info3; // 申请理由
		private TextView masterhelper_item_time; // 刚刚
		private TextView masterhelper_item_handle_receive; // 受理
		private TextView masterhelper_item_handle_refuse; // 拒绝
		private TextView masterhelper_item_handle_already; // 已处理
	}

}
