/*
 * Reuses HandlerReplyAction for the follow or unfollow reply, adding only
 * Command.ID_sendAttention.
 */
package cn.tornenia.net.action.im;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 关注/取消关注 应答: what=10222, arg1=doneCode, obj=应答体
 */
public class SendAttentionAction extends HandlerReplyAction {

	public SendAttentionAction() {
		super(Command.ID_sendAttention);
	}
}
