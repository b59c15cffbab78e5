/*
 * Reuses HandlerReplyAction for the reply to setting an impression tag, supplying
 * Command.ID_setUserImpressTag.
 */
package cn.tornenia.net.action.user;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 设置印象标签 应答: what=10117, arg1=doneCode, obj=应答体
 */
public class SetUserImpressTagAction extends HandlerReplyAction {

	public SetUserImpressTagAction() {
		super(Command.ID_setUserImpressTag);
	}
}
