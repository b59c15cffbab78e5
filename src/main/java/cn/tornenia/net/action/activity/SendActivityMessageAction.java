package cn.tornenia.net.action.activity;

import cn.tornenia.net.action.common.AsynReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 发送活动聊天消息的应答: 附加数据为 AsynRequest, what=10614, arg1=doneCode, obj=AsynRequest 的内容 (含 entity 的 Map)
 */
public class SendActivityMessageAction extends AsynReplyAction {

	public SendActivityMessageAction() {
		super(Command.ID_sendActivityMessage);
	}
}
