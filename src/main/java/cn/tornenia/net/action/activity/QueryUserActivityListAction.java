/*
 * Reuses QueryActivityListAction's item mapping and only swaps in a different command id for the
 * Handler message.
 */
package cn.tornenia.net.action.activity;

import cn.tornenia.net.common.Command;

/**
 * 用户参加的活动 (账单): what=10610, arg1=doneCode, obj=ArrayList<ActivityInfo> (失败时为应答体)
 */
public class QueryUserActivityListAction extends QueryActivityListAction {

	public QueryUserActivityListAction() {
		super(Command.ID_queryUserActivityList);
	}
}
