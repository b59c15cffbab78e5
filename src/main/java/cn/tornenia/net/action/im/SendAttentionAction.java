package cn.tornenia.net.action.im;

import cn.tornenia.net.action.common.HandlerReplyAction;

/**
 * 关注/取消关注 应答: what=10222, arg1=doneCode, obj=应答体
 */
public class SendAttentionAction extends HandlerReplyAction {

	public SendAttentionAction() {
		super(10222);
	}
}
