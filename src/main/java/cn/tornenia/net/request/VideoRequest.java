package cn.tornenia.net.request;

import cn.tornenia.net.common.NetworkException;

/**
 * 视频页面接口
 */
public interface VideoRequest {
	/**
	 * 查询首页视频列表
	 * @param type
	 * @param pos
	 * @param pageSize
	 * @throws NetworkException
	 */
	public int queryVideoList(int type, int pos, int pageSize, Object... args) throws NetworkException;
	
	/**
	 * 查询大家都在看的视频
	 * @param index
	 * @param pageSize
	 * @throws NetworkException
	 */
	public int queryPopularVideoList(int index, int pageSize, Object... args) throws NetworkException;
	
	/**
	 * 查询大家都在关注用户
	 * @param gender
	 * @param age
	 * @throws NetworkException
	 */
	public int queryPopularUserList(int gender, int age, Object... args) throws NetworkException;
}
