package cn.tornenia.event;

import cn.tornenia.entity.chat5.Chat5UserInfo;

/**
 * 接收聊天5秒，个人信息
 */
public class EventDataReceivePublishFivespot extends EventDataBase {
	
	public static final String NAME = "EventDataReceivePublishFivespot";
	
	/**
	 * 实体数据
	 */
	Chat5UserInfo info;
	
	public EventDataReceivePublishFivespot(String aName) {
		super(aName);
	}

	/**
	 * info is package-private and has no getter, so only classes in cn.tornenia.event can read it.
	 */
	public EventDataReceivePublishFivespot(String aName,
			Chat5UserInfo info) {
		super(aName);
		this.info = info;
	}
	
}
