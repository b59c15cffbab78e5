/*
 * Passes Command.ID_sendTypingState to HandlerReplyAction, which it reuses unchanged for the
 * typing state reply.
 */
package cn.tornenia.net.action.im;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 发送输入状态 应答: what=10215, arg1=doneCode, obj=应答体
 */
public class SendTypingStateAction extends HandlerReplyAction {

	public SendTypingStateAction() {
		super(Command.ID_sendTypingState);
	}
}
