/*
 * Reuses HandlerReplyAction as is for the notification settings query reply; this class supplies
 * only Command.ID_getUserNotificationConfig.
 */
package cn.tornenia.net.action.user;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 查询通知设置 (open,show,invite,dynamic,sound,vibrate,period) 应答: what=10114, arg1=doneCode, obj=应答体
 */
public class GetUserNotificationConfigAction extends HandlerReplyAction {

	public GetUserNotificationConfigAction() {
		super(Command.ID_getUserNotificationConfig);
	}
}
