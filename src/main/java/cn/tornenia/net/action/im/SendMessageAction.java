package cn.tornenia.net.action.im;

import cn.tornenia.net.action.common.AsynReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 发送私聊消息的应答: 附加数据为 AsynRequest, what=10211, arg1=doneCode, obj=AsynRequest 的内容 (含 entity 的 Map)
 */
public class SendMessageAction extends AsynReplyAction {

	public SendMessageAction() {
		super(Command.ID_sendMessage);
	}
}
