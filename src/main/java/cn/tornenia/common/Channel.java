/*
 * Always returns the fixed channel number 0 held in a constant.
 */
package cn.tornenia.common;

/**
 * 发布渠道号，0表示没有渠道
 */
public class Channel {

	private static final int CHANNEL = 0;

	public static int get() {
		return CHANNEL;
	}
}
