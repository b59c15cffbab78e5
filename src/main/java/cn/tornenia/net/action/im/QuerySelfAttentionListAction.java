/*
 * Processes the reply that lists the users the current user follows. Each entry becomes both an
 * AttentionInfo and a linked UserInfo. Both lists are written to the local database, and the
 * reply's version is stored in preferences. These updates run even when no Handler is attached. A
 * Handler, if present, receives the parsed list, or the raw body when the reply failed.
 */
package cn.tornenia.net.action.im;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我关注的人: 成功时存入用户表和关注表, 记下 version;
 * what=10220, arg1=doneCode, obj=List&lt;AttentionInfo&gt; (失败时为应答体)
 */
public class QuerySelfAttentionListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler hd = (Handler) getAttatchment(packet);

		// Defaults to the body, so a failed reply still delivers something the receiver can
		// inspect.
		Object result = body;
		if (doneCode == 0) {
			List<AttentionInfo> attentionInfoList = new ArrayList<AttentionInfo>();
			List<UserInfo> useInfoList = new ArrayList<UserInfo>();
			// A success without a list key still replaces result with an empty list, but skips the
			// database and version updates.
			if (body.has("list")) {
				JSONArray list = body.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
					AttentionInfo attentionInfo = JSONHelper.json2Bean(item, AttentionInfo.class,
							"userid", "username", "sex", "shead", "contract", "status");
					UserInfo userInfo = JSONHelper.json2Bean(item, UserInfo.class,
							"userid", "username", "sex", "shead", "contract", "status", "medal", "birthday", "tags", "sign", "vip");
					// The follow time comes from the item's time field and is 0 when absent.
					attentionInfo.setCreatetime(JSONHelper.getLong(item, "time", 0L));
					attentionInfo.setUserInfo(userInfo);
					attentionInfoList.add(attentionInfo);
					useInfoList.add(userInfo);
				}
				// An empty list skips opening the database at all.
				if (useInfoList.size() > 0) {
					UserInfoAdapter dbAdapter = new UserInfoAdapter(NightSeApplication.getAppContext());
					dbAdapter.open();
					dbAdapter.saveUsers(useInfoList);
					// Attentions are saved under the logged-in user's id.
					dbAdapter.saveAttentions(attentionInfoList, SysInfo.getUserid());
					dbAdapter.close();
				}
				// The version is saved whenever list is present, even if the list was empty.
				if (body.has("version")) {
					SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_USER_ATTENTION_VERSION, body.getInt("version"));
				}
			}
			result = attentionInfoList;
		}

		if (hd != null) {
			Message msg = hd.obtainMessage(Command.ID_querySelfAttentionList);
			msg.arg1 = doneCode;
			msg.obj = result;
			hd.sendMessage(msg);
		}
	}
}
