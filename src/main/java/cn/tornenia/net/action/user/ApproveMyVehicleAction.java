/*
 * Reuses HandlerReplyAction for the vehicle verification reply, supplying only
 * Command.ID_approveMyVehicle.
 */
package cn.tornenia.net.action.user;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 车辆认证 应答: what=10121, arg1=doneCode, obj=应答体
 */
public class ApproveMyVehicleAction extends HandlerReplyAction {

	public ApproveMyVehicleAction() {
		super(Command.ID_approveMyVehicle);
	}
}
