/*
 * Command id only; HandlerReplyAction forwards the reply to the sender's Handler, or drops it when
 * there is no Handler.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import cn.tornenia.net.action.common.HandlerReplyAction;
import cn.tornenia.net.common.Command;

/**
 * 播放视频计数 应答: what=10817, arg1=doneCode, obj=应答体
 */
public class PlayVideoAction extends HandlerReplyAction {

	public PlayVideoAction() {
		super(Command.ID_playVideo);
	}
}
