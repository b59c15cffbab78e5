package cn.tornenia.net.action.RecommAndDynamic;

import cn.tornenia.net.action.common.HandlerReplyAction;

/**
 * 举报动态 应答: what=10815, arg1=doneCode, obj=应答体
 */
public class ComplainDynamicInfoAction extends HandlerReplyAction {

	public ComplainDynamicInfoAction() {
		super(10815);
	}
}
