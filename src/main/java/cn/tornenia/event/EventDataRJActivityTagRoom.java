/*
 * Wraps a JSONObject in a named event. getJson returns that same object, so changes one receiver
 * makes are visible to others.
 */
package cn.tornenia.event;

import org.json.JSONObject;

/**
 * 有人加入聊天室，json为服务器推送的原文
 */
public class EventDataRJActivityTagRoom extends EventDataBase {

	public static final String NAME = "EventDataRJActivityTagRoom";

	private JSONObject json;

	public EventDataRJActivityTagRoom(String aName, JSONObject json) {
		super(aName);
		this.json = json;
	}

	public JSONObject getJson() {
		return json;
	}
}
