/*
 * Reply action for the user-info update command: it binds Command.ID_updateUserInfo, and all reply
 * handling is inherited from HandlerReplyAction.
 */
package cn.tornenia.net.action.user;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 更新用户资料 应答: what=10102, arg1=doneCode, obj=应答体
 */
public class UpdateUserInfoAction extends HandlerReplyAction {

	public UpdateUserInfoAction() {
		super(Command.ID_updateUserInfo);
	}
}
