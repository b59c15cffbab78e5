/*
 * Reuses HandlerReplyAction for the user impression list reply, adding only
 * Command.ID_queryUserImpressList.
 */
package cn.tornenia.net.action.user;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 查询用户印象 (list[{tagid,ntag}]) 应答: what=10122, arg1=doneCode, obj=应答体
 */
public class QueryUserImpressListAction extends HandlerReplyAction {

	public QueryUserImpressListAction() {
		super(Command.ID_queryUserImpressList);
	}
}
