package cn.tornenia.net.action.club;

import cn.tornenia.net.action.common.AsynReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 发送俱乐部消息的应答: 附加数据为 AsynRequest, what=10410, arg1=doneCode, obj=AsynRequest 的内容 (含 entity 的 Map)
 */
public class SendMessageInClubAction extends AsynReplyAction {

	public SendMessageInClubAction() {
		super(Command.ID_sendMessageInClub);
	}
}
