package cn.tornenia.net.action.activity;

import cn.tornenia.net.action.common.HandlerReplyAction;

/**
 * 活动聊天设置 应答: what=10617, arg1=doneCode, obj=应答体
 */
public class ConfigActivityChatAction extends HandlerReplyAction {

	public ConfigActivityChatAction() {
		super(10617);
	}
}
