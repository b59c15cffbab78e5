/*
 * Pairs an upload stream with its byte count; getInputObject fills it with a file stream that is
 * still open.
 */
package cn.tornenia.common.util;

import java.io.InputStream;

/**
 * 上传内容: 输入流及其字节数
 */
public class InputObject {

	private InputStream inputStream;
	private long length;

	public InputObject(InputStream inputStream, long length) {
		this.inputStream = inputStream;
		this.length = length;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public long getLength() {
		return length;
	}
}
