/*
 * Holds only the enum of a chat video's two loading states.
 */
package cn.tornenia.view.common;

/**
 * 聊天视频的加载状态
 */
public class ChatVideoView {

	public enum LoadingStatus {
		SUCCESS, UNKNOWN
	}
}
