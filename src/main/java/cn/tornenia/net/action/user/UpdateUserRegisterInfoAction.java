/*
 * Reply action for the register-info update command: it binds Command.ID_updateUserRegisterInfo,
 * and all reply handling is inherited from HandlerReplyAction.
 */
package cn.tornenia.net.action.user;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 更新注册资料 应答: what=10113, arg1=doneCode, obj=应答体
 */
public class UpdateUserRegisterInfoAction extends HandlerReplyAction {

	public UpdateUserRegisterInfoAction() {
		super(Command.ID_updateUserRegisterInfo);
	}
}
