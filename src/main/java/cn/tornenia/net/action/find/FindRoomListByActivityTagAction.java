/*
 * Converts the answer to a chat room search by activity tag into a Handler message. arg1 carries
 * the return code. On code 0, each "list" entry becomes a ChatRoomInfo holding only id, name, logo
 * and the two size fields, and the list goes into obj.
 */
package cn.tornenia.net.action.find;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.find.ChatRoomInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindRoomListByActivityTagAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject json = getBodyObject(packet);
		int donecode = this.getReturnCode(json);

		Handler mHandler = (Handler) this.getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_findRoomListByActivityTag);
		msg.arg1 = donecode;
		if (donecode == 0) {
			String convertField[] = { "roomid", "roomname", "logo",
					"roomsize", "roommaxsize"};

			JSONArray nclubs = json.getJSONArray("list");
			// With zero rooms obj stays null, which is also what any non-zero return code
			// produces.
			if (nclubs.length() > 0) {
				List<ChatRoomInfo> datas = new ArrayList<ChatRoomInfo>();
				for (int i = 0, count = nclubs.length(); i < count; i++) {
					JSONObject jsonClub = (JSONObject) JSONHelper.getObject(
							nclubs, i);
					ChatRoomInfo club = JSONHelper
							.json2Bean(jsonClub, ChatRoomInfo.class,
									convertField);
					datas.add(club);
				}
				msg.obj = datas;
			}
		}
		// The message goes out even on failure, so the waiting screen always gets a reply to this
		// packet.
		mHandler.sendMessage(msg);
	}

}
