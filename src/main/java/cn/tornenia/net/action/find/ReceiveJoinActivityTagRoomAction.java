/*
 * Publishes a pushed notice of a join to an activity tag room on the default EventBus, wrapping
 * the raw body. No return code is read.
 */
package cn.tornenia.net.action.find;

import cn.tornenia.event.EventDataRJActivityTagRoom;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ReceiveJoinActivityTagRoomAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject json = getBodyObject(packet);
		EventBus.getDefault().post(new EventDataRJActivityTagRoom("EventDataRmClub", json));
	}

}
