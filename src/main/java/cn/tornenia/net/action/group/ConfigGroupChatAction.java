/*
 * Reuses HandlerReplyAction as is for the group chat settings reply, and only provides
 * Command.ID_configGroupChat as its message id.
 */
package cn.tornenia.net.action.group;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 聚组聊天设置 应答: what=10515, arg1=doneCode, obj=应答体
 */
public class ConfigGroupChatAction extends HandlerReplyAction {

	public ConfigGroupChatAction() {
		super(Command.ID_configGroupChat);
	}
}
