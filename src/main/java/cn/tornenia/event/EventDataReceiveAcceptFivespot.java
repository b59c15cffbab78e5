/*
 * Event payload that carries a ChatEntity under the name passed to EventDataBase. The one-argument
 * constructor leaves entity null until setEntity is called.
 */
package cn.tornenia.event;

import cn.tornenia.entity.ChatEntity;

/**
 * 接受或拒绝
 */
public class EventDataReceiveAcceptFivespot extends EventDataBase {
	
	public static final String NAME = "EventDataReceiveAcceptFivespot";
	
	/**
	 * 实体数据
	 */
	private ChatEntity entity;
	
	public EventDataReceiveAcceptFivespot(String aName) {
		super(aName);
	}
	public EventDataReceiveAcceptFivespot(String aName,
			ChatEntity entity) {
		super(aName);
		this.entity = entity;
	}
	public ChatEntity getEntity() {
		return entity;
	}
	public void setEntity(ChatEntity entity) {
		this.entity = entity;
	}
}
