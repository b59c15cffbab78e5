package cn.tornenia.net.action.redpacket;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 红包详情列表的应答: 附加数据为 Handler, what=10906, arg1=doneCode, obj=应答体 (红包信息及领取列表 list)
 */
public class GetRedPacketDetailAction extends HandlerReplyAction {

	public GetRedPacketDetailAction() {
		super(Command.ID_GetRedPacketDetail);
	}
}
