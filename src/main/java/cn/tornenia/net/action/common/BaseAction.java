/*
 * Shared helpers for reply and push handlers: parsing the body, reading doneCode and doneMsg with
 * defaults, and fetching the data stored under the packet's sequence value. Subclasses implement
 * excute and combine these helpers as needed.
 */
package cn.tornenia.net.action.common;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.RequestAttachmentMap;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.Timer;

import org.json.JSONObject;

/**
 * 应答和推送处理的基类. 实例由 ApplicationContext 按 "action_"+命令号 创建并缓存.
 */
public abstract class BaseAction {

	public BaseAction() {
	}

	public abstract void excute(PacketMessage packet) throws Exception;

	protected JSONObject getBodyObject(PacketMessage packet) {
		return JSONHelper.string2JSONObject(packet.getMsgBody());
	}

	/**
	 * 应答码 doneCode, 没有时为 0 (推送没有应答码).
	 */
	protected int getReturnCode(JSONObject body) {
		return JSONHelper.getInt(body, "doneCode", 0);
	}

	/**
	 * 应答说明 doneMsg, 没有时为空串.
	 */
	protected String getReturnMsg(PacketMessage packet) {
		// This parses the body a second time instead of taking a JSONObject, so a caller that
		// already holds the body pays for another parse.
		return JSONHelper.getString(getBodyObject(packet), "doneMsg", "");
	}

	/**
	 * 取出 (并移除) 发送时按序列号存下的附加数据 (Handler 或 AsynRequest), 同时停掉该序列号的超时计时.
	 */
	protected Object getAttatchment(PacketMessage packet) {
		RequestAttachmentMap requestAttachmentMap = (RequestAttachmentMap) ApplicationContext.getBean("requestAttachmentMap");
		// The timer for this sequence value is cancelled before the lookup, so a reply that
		// arrives in time stops its timeout from firing.
		Timer timer = (Timer) requestAttachmentMap.getTimer(packet.getPrivateValue());
		if (timer != null) {
			timer.cancel();
		}
		return requestAttachmentMap.get(packet.getPrivateValue());
	}

	protected int getSequence(PacketMessage packet) {
		return packet.getPrivateValue();
	}
}
