/*
 * Mutable holder for one long-connection packet: command id, private value and body text. The
 * receive loop fills it field by field and senders populate it the same way. createBody gives
 * senders a fresh JSON body that already carries the session fields.
 */
package cn.tornenia.net.socket.common;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;

import org.json.JSONObject;

/**
 * 长连接(CM)上的一个数据包: 命令号, 私有值(请求序列号, 应答原样带回) 和 JSON 消息体.
 * 线上格式见 SocketHandler.
 */
public class PacketMessage {

	private int commandId;

	private int privateValue;

	private String msgBody;

	public PacketMessage() {
	}

	public int getCommandId() {
		return commandId;
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	public int getPrivateValue() {
		return privateValue;
	}

	public void setPrivateValue(int privateValue) {
		this.privateValue = privateValue;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	/**
	 * 新的消息体, 带上会话字段 _uid _tkn _ver _tye.
	 */
	public static JSONObject createBody() {
		// Unlike HttpCMParameter.getInputStream, which fills only missing keys, this always writes
		// all four session fields, using the SysInfo values current at the time of the call.
		JSONObject body = new JSONObject();
		JSONHelper.putLong(body, "_uid", SysInfo.getUserid());
		JSONHelper.putString(body, "_tkn", SysInfo.getToken());
		JSONHelper.putString(body, "_ver", SysInfo.getVersion());
		JSONHelper.putString(body, "_tye", SysInfo.getApptype());
		return body;
	}
}
