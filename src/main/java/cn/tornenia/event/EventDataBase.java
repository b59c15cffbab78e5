/*
 * Immutable event base: the name is set once in the constructor and has no setter.
 */
package cn.tornenia.event;

/**
 * EventBus事件基类，接收方按名称区分事件
 */
public class EventDataBase {

	private String name;

	public EventDataBase(String aName) {
		this.name = aName;
	}

	public String getName() {
		return name;
	}
}
