/*
 * Reuses HandlerReplyAction unchanged for the reply to deleting an impression tag, via
 * Command.ID_removeUserImpressTag.
 */
package cn.tornenia.net.action.user;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 删除印象标签 应答: what=10118, arg1=doneCode, obj=应答体
 */
public class RemoveUserImpressTagAction extends HandlerReplyAction {

	public RemoveUserImpressTagAction() {
		super(Command.ID_removeUserImpressTag);
	}
}
