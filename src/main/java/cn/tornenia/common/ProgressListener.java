/*
 * Callback interface that receives upload progress as a single int.
 */
package cn.tornenia.common;

/**
 * 上传进度回调
 */
public interface ProgressListener {
	void progress(int progress);
}
