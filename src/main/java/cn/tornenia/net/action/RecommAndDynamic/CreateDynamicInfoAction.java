/*
 * Adds nothing to HandlerReplyAction except the command id, which becomes the what of the Message
 * sent to the caller.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 发布动态 应答: what=10804, arg1=doneCode, obj=应答体
 */
public class CreateDynamicInfoAction extends HandlerReplyAction {

	public CreateDynamicInfoAction() {
		super(Command.ID_createDynamicInfo);
	}
}
