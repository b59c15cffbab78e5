/*
 * Turns the server's answer to a group search by user tag into a Handler message for the caller.
 * The body's return code goes into arg1. On code 0, each entry of "list" is mapped onto a
 * GroupInfo through the named fields, and the list is put into obj.
 */
package cn.tornenia.net.action.find;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindGroupListByUserTagAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject json = getBodyObject(packet);
		int donecode = this.getReturnCode(json);

		Handler mHandler = (Handler) this.getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_findGroupListByUserTag);
		msg.arg1 = donecode;
		if (donecode == 0) {
			// Only these keys are passed to json2Bean for each entry, so a new GroupInfo field
			// needs its key added here.
			String convertField[] = { "groupid", "groupname", "type",
					"preferred", "blogo", "num", "maxnum", "rank", "motto",
					"purpose", "intro", "tagsmale", "tagsfemale", "nactivity" };

			JSONArray nclubs = json.getJSONArray("list");
			// An empty list leaves obj null even with arg1 0, so receivers must treat null as no
			// groups found.
			if (nclubs.length() > 0) {
				List<GroupInfo> datas = new ArrayList<GroupInfo>();
				for (int i = 0, count = nclubs.length(); i < count; i++) {
					JSONObject jsonClub = (JSONObject) JSONHelper.getObject(
							nclubs, i);
					GroupInfo club = JSONHelper.json2Bean(jsonClub,
							GroupInfo.class, convertField);
					datas.add(club);
				}
				msg.obj = datas;
			}
		}
		// Sent on every path, errors included; the receiver tells success from arg1.
		mHandler.sendMessage(msg);
	}

}
