/*
 * Single-method callback interface that hands one message string to whoever implements it.
 */
package cn.tornenia.view.homeview.interf;

/**
 * 回调函数接口
 */

public interface HomeCallBack {
	public void onCallBack(String cbMess);
}
