/*
 * Command id only; HandlerReplyAction sends the doneCode and body to whichever Handler the request
 * attached.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 推荐视频 应答: what=10816, arg1=doneCode, obj=应答体
 */
public class RecommendVideoAction extends HandlerReplyAction {

	public RecommendVideoAction() {
		super(Command.ID_recommendVideo);
	}
}
