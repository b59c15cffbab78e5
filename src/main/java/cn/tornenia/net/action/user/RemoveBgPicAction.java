/*
 * Supplies Command.ID_removeBgPic to HandlerReplyAction for the background removal reply.
 */
package cn.tornenia.net.action.user;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 删除背景图 应答: what=10116, arg1=doneCode, obj=应答体
 */
public class RemoveBgPicAction extends HandlerReplyAction {

	public RemoveBgPicAction() {
		super(Command.ID_removeBgPic);
	}
}
