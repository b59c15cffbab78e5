/*
 * Event payload that wraps a ChatEntity under the name passed to EventDataBase. Its only
 * constructor takes the entity up front.
 */
package cn.tornenia.event;

import cn.tornenia.entity.ChatEntity;

public class EventDataReceiveFivespotResult extends EventDataBase {
	
	public static final String NAME = "EventDataReceiveFivespotResult";
	
	/**
	 * 实体数据
	 */
	private ChatEntity entity;
	
	public EventDataReceiveFivespotResult(String aName, ChatEntity entity) {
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
