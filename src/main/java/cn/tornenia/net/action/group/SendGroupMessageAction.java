package cn.tornenia.net.action.group;

import cn.tornenia.net.action.common.AsynReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 发送聚组消息的应答: 附加数据为 AsynRequest, what=10516, arg1=doneCode, obj=AsynRequest 的内容 (含 entity 的 Map)
 */
public class SendGroupMessageAction extends AsynReplyAction {

	public SendGroupMessageAction() {
		super(Command.ID_sendGroupMessage);
	}
}
