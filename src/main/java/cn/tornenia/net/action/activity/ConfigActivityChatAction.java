/*
 * Supplies the command id to HandlerReplyAction, which forwards doneCode and the body to the
 * sender's Handler.
 */
package cn.tornenia.net.action.activity;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 活动聊天设置 应答: what=10617, arg1=doneCode, obj=应答体
 */
public class ConfigActivityChatAction extends HandlerReplyAction {

	public ConfigActivityChatAction() {
		super(Command.ID_configActivityChat);
	}
}
