/*
 * Syncs the list of groups the user has joined. On success each list entry is copied into a
 * UserGroup, the groups are saved to the local group table under the current user id, and the
 * reply's version is stored. The sync runs even with no Handler attached. A Handler, if present,
 * then receives the raw body whatever the outcome.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我加入的聚组列表: 成功时把 list[{groupid,groupname,blogo,intro,alias,config,state}] 存入本地聚组表,
 * 记下 version; what=10105, arg1=doneCode, obj=应答体
 */
public class QueryUserGroupListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler hd = (Handler) getAttatchment(packet);

		// A failed reply, or one without list, skips both the table write and the version update.
		if (doneCode == 0 && body.has("list")) {
			JSONArray list = body.getJSONArray("list");
			List<UserGroup> groupList = new ArrayList<UserGroup>();
			for (int i = 0; i < list.length(); i++) {
				UserGroup userGroup = JSONHelper.json2Bean(list.getJSONObject(i), UserGroup.class,
						"groupid", "groupname", "blogo", "intro", "alias", "config", "state");
				groupList.add(userGroup);
			}
			// An empty list leaves the local group table untouched here, so previously stored
			// groups are not cleared.
			if (groupList.size() > 0) {
				UserGroupAdapter dbUgAdapter = new UserGroupAdapter(NightSeApplication.getAppContext());
				dbUgAdapter.open();
				dbUgAdapter.saveUserGroups(groupList, SysInfo.getUserid());
				dbUgAdapter.close();
			}
			if (body.has("version")) {
				SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_GROUP_VERSION, body.getInt("version"));
			}
		}

		if (hd != null) {
			Message msg = hd.obtainMessage(Command.ID_queryUserGroupList);
			msg.arg1 = doneCode;
			// obj is always the body, not the parsed groups, so receivers must parse it again if
			// they need the entries.
			msg.obj = body;
			hd.sendMessage(msg);
		}
	}
}
