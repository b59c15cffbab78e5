/*
 * Binds HandlerReplyAction to Command.ID_submitMyVehicle for the vehicle submission reply.
 */
package cn.tornenia.net.action.user;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 提交我的车辆 应答: what=10119, arg1=doneCode, obj=应答体
 */
public class SubmitMyVehicleAction extends HandlerReplyAction {

	public SubmitMyVehicleAction() {
		super(Command.ID_submitMyVehicle);
	}
}
