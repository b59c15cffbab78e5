package cn.tornenia.net.request;

import android.os.Handler;

import cn.tornenia.entity.wx.WxUserInfo;
import cn.tornenia.net.common.NetworkException;

import org.json.JSONObject;

/**
 * 登录、 注册、 找回密码等接口
 */
public interface AccountRequest {
	/**
	 * 登录
	 * @param account
	 * @param password
	 * @param loginType
	 * 1：手机号、密码登录（不需token验证）
	 * 2：密码登录
	 * @return
	 */
	public int login(String account, String password, int loginType) throws NetworkException;
	
	/**
	 * 注册
	 * @param userId 在从服务器获取到用户通信的id后注册
	 * @param account
	 * @param password
	 * @param authcode
	 * @param type
	 * 1：手机号、密码注册（不需token验证）
	 * 2：手机号、验证码注册（不需token验证）
	 * @return
	 */
	public int register(long userId, String account, String password, String authcode, int type) throws NetworkException;
	
	/**
	 * 找回密码
	 * @param account
	 * @param type 验证方式： 1：手机号验证 2：邮箱验证
	 * @return
	 */
	public int fetchPassword(String account, int type) throws NetworkException;
	
	/**
	 * 登录时获取网络图片验证码
	 * @param captchaURL
	 * @param imageSize
	 */
	public int getCaptcha(String captchaURL, int imageSize) throws NetworkException;
	
	/**
	 * 业务操作错误后reconnect
	 * @return
	 */
	public int reconnect() throws NetworkException;
	
	/**
	 * 获取微信登录返回结果
	 * @param openId openId
	 * @param access_token 服务器返回的authorizationCode
	 * @param loginType 1
	 * @return 
	 * @throws NetworkException
	 */
	public JSONObject publicLogin(String openId, String access_token, int loginType) throws NetworkException;
	
	/**
	 * 微信更改服务器在登录的申请结果
	 * @param wxDetailInfo
	 * @param loginType
	 * @return
	 * @throws NetworkException
	 */
	public int publicLogin(WxUserInfo wxDetailInfo, int loginType) throws NetworkException;

	/**
	 * 获取版本更新信息
	 * @return
	 * @throws NetworkException
	 */
	public JSONObject getLatestVersion() throws NetworkException;
	
	/**
	 * 更新密码
	 * @param oldPassword
	 * @param newPassword
	 * @param authcode
	 * @return
	 * @throws NetworkException
	 */
	public int updatePassword(String oldPassword, String newPassword, String authcode) throws NetworkException;
	
	/**
	 * 获取用户标签和印象页面
	 * @return
	 * @throws NetworkException
	 */
	public int getUserTagInfoList() throws NetworkException;
	
	/**
	 * 绑定手机号
	 * @param mobile
	 * @param password
	 * @return
	 * @throws NetworkException
	 */
	public int bindingMobile(String mobile, String password) throws NetworkException;
	
	/**
	 * 解绑手机号
	 * @param mobile 已经绑定的手机号
	 * @param password 密码
	 * @return
	 * @throws NetworkException
	 */
	public int unbindingMobile(String mobile, String password) throws NetworkException;
	
	/**
	 * 即刻动态 每次启动应用接口调用
	 */
	public void firstOpen() ;
	
	/**
	 * 即刻动态，首次使用APP下载大学数据
	 * @param keyword
	 * @param pos
	 * @return
	 * @throws NetworkException
	 */
	public JSONObject queryUniversityList(String keyword, int pos) throws NetworkException;
	
	/**
	 * 获取应用常量，结果通过handler返回
	 * @param handler
	 * @throws NetworkException
	 */
	public  void getAppConstants(Handler handler)throws NetworkException;
}
