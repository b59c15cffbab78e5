/*
 * Shows join requests for groups the user manages, loaded from a per-user preference string, and
 * sends an approve or refuse decision for one of them through GroupRequest. The decision is stored
 * in pendingInvent and pendingType before the request goes out. When mHandler gets the reply, it
 * updates each still-pending entry from the same user for the same group, writes the whole list
 * back and refreshes the adapter. loadInvents and saveInvents are static, so the stored list can
 * be read or written without an instance.
 */
package cn.tornenia.view.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.group.GroupMemberInvent;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.adapter.GroupMasterHelperAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群助手：别人申请加入我管理的群(10506 推送)的列表，可同意或拒绝(10507)。
 * 申请存在偏好 "group_masterhelper"+uid 中，新的在前；状态 1 待处理，2 已同意，3 已拒绝。
 */
public class GroupMasterHelperActivity extends BaseActivity {

	/**
	 * The current user id is appended to this prefix, so each account keeps its own stored list.
	 */
	private static final String PREFERENCES_GROUP_MASTERHELPER = "group_masterhelper";

	private ListView group_masterhelper_list;
	private GroupMasterHelperAdapter masterHelperAdapter;
	private List<GroupMemberInvent> inventList;
	private GroupRequest groupRequest = (GroupRequest) ApplicationContext.getBean("groupRequest");
	/** 正在处理的申请和处理方式，10507 应答时用 */
	private GroupMemberInvent pendingInvent;
	private int pendingType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_masterhelper);
		aq.id(R.id.view_head_title).text(R.string.lb_group_masterhelper_title);
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Loaded once here. The adapter and mHandler share this same list object, so status
		// changes made in mHandler show after notifyDataSetChanged.
		inventList = loadInvents();
		group_masterhelper_list = (ListView) findViewById(R.id.group_masterhelper_list);
		masterHelperAdapter = new GroupMasterHelperAdapter(this, inventList);
		masterHelperAdapter.setReceiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				approve((GroupMemberInvent) v.getTag(), 1);
			}
		});
		masterHelperAdapter.setRefuseClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				approve((GroupMemberInvent) v.getTag(), 0);
			}
		});
		group_masterhelper_list.setAdapter(masterHelperAdapter);
	}

	/**
	 * type 1 同意，0 拒绝
	 */
	private void approve(GroupMemberInvent invent, int type) {
		// Only the latest decision is kept; tapping another row before the reply arrives replaces
		// both fields.
		pendingInvent = invent;
		pendingType = type;
		try {
			// The two trailing arguments are passed as null and 0. The outcome arrives on mHandler
			// as Command.ID_sendApprovalJoinInGroup.
			groupRequest.sendApprovalJoinInGroup(invent.getGroupid(), invent.getUserid(), type, null, 0, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_sendApprovalJoinInGroup) {
				if (msg.arg1 == Constants.DONECODE_SUCCESS && pendingInvent != null) {
					// 同一人对同一群的申请一并处理
					for (GroupMemberInvent invent : inventList) {
						// Entries are matched on group and user, not on object identity, so
						// repeated requests from one user to one group are settled together. With
						// type 1 each becomes 2, with type 0 each becomes 3, and entries already
						// at 2 or 3 are left as they are.
						if (invent.getGroupid() == pendingInvent.getGroupid() && invent.getUserid() == pendingInvent.getUserid()
								&& invent.getStatus() == 1) {
							invent.setStatus(pendingType == 1 ? 2 : 3);
						}
					}
					// Cleared so that a later success reply cannot apply this decision a second
					// time.
					pendingInvent = null;
					saveInvents(inventList);
					masterHelperAdapter.notifyDataSetChanged();
				} else {
					// On failure, shows the reply's "doneMsg" text, falling back to the default
					// passed here when the field is absent.
					String doneMsg = JSONHelper.getString((JSONObject) msg.obj, "doneMsg", "");
					UIHelper.showToast(GroupMasterHelperActivity.this, doneMsg);
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				UIHelper.showToast(GroupMasterHelperActivity.this, R.string.network_disabled);
			}
		}
	};

	/**
	 * 本地保存的入群申请，新的在前
	 */
	public static List<GroupMemberInvent> loadInvents() {
		List<GroupMemberInvent> list = new ArrayList<GroupMemberInvent>();
		JSONArray array = JSONHelper.string2JSONArray(SharedPreferencesUtility.getString(
				PREFERENCES_GROUP_MASTERHELPER + SysInfo.getUserid(), ""));
		// A null array leaves the list empty; otherwise entries keep their stored order.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			GroupMemberInvent invent = new GroupMemberInvent();
			invent.setUserid(item.optLong("userid"));
			invent.setUsername(item.optString("username"));
			invent.setShead(item.optString("shead"));
			invent.setGroupid(item.optLong("groupid"));
			invent.setGroupname(item.optString("groupname"));
			invent.setContent(item.optString("content"));
			invent.setTime(item.optLong("time"));
			// Entries stored without a status count as pending (1).
			invent.setStatus(item.optInt("status", 1));
			list.add(invent);
		}
		return list;
	}

	public static void saveInvents(List<GroupMemberInvent> list) {
		JSONArray array = new JSONArray();
		for (GroupMemberInvent invent : list) {
			JSONObject item = new JSONObject();
			JSONHelper.putLong(item, "userid", invent.getUserid());
			JSONHelper.putString(item, "username", invent.getUsername());
			JSONHelper.putString(item, "shead", invent.getShead());
			JSONHelper.putLong(item, "groupid", invent.getGroupid());
			JSONHelper.putString(item, "groupname", invent.getGroupname());
			JSONHelper.putString(item, "content", invent.getContent());
			JSONHelper.putLong(item, "time", invent.getTime());
			JSONHelper.putInt(item, "status", invent.getStatus());
			array.put(item);
		}
		// Overwrites the stored string with the whole list, so callers must pass every entry, not
		// only the changed ones.
		SharedPreferencesUtility.putString(PREFERENCES_GROUP_MASTERHELPER + SysInfo.getUserid(), array.toString());
	}
}
