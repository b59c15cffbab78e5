/*
 * Takes a login reply and records the session twice: in shared preferences through
 * SharedPreferencesUtility, and in the in-memory SysInfo fields. handleResult stores the user id,
 * token, mobile number, login type, status and password flags, then passes the same reply to
 * handleServerAddr. handleServerAddr is public, so a reply holding only addresses can be passed to
 * it alone. Missing JSON fields fall back to 0 or an empty string and are still written, so they
 * overwrite any earlier values.
 */
package cn.tornenia.common.util;

import org.json.JSONObject;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;

/**
 * 登录/注册应答的处理: 把会话信息写入本地存储 (NightSeApplication、SplashActivity 启动时读回) 并填入 SysInfo
 */
public class PubLoginHelper {
	private final static String Tag = "PubLoginHelper";

	/**
	 * 登录成功 (doneCode 0) 后保存会话
	 * 
	 * @param result 登录应答: userid, token, mobile, haspasswd, haspaypasswd 及服务器地址
	 * @param passwd 登录密码 (自动重新登录用)
	 * @param pubtype 登录类型: 0 手机号, 1 微信 (Constants.LoginType)
	 * @param status 用户状态: 0/1 正常, -2 待完善资料 (Constants.UserStatus)
	 */
	public static void handleResult(JSONObject result, String passwd, int pubtype, int status) {
		// Missing fields fall back to 0 or "", and those fallbacks are still stored below.
		long userid = JSONHelper.getLong(result, "userid", 0);
		String token = JSONHelper.getString(result, "token", "");
		// 登录名即手机号 (登录页预填，找回密码时用作手机号)
		String mobile = JSONHelper.getString(result, "mobile", "");
		int haspasswd = JSONHelper.getInt(result, "haspasswd", 0);
		int haspaypasswd = JSONHelper.getInt(result, "haspaypasswd", 0);
		LogUtil.info(Tag, "handleResult userid = " + userid + " logtype = " + pubtype + " status = " + status);

		SharedPreferencesUtility.putLong(Constants.PREFERENCES_ITEM_USER_ID, userid);
		// The mobile number is stored under both the user-name key and the has-mobile key.
		SharedPreferencesUtility.putString(Constants.PREFERENCES_ITEM_USER_NAME, mobile);
		SharedPreferencesUtility.putString(Constants.PREFERENCES_ITEM_TOKEN, token);
		// The login type is kept as a string, so a pubtype of 1 is stored as "1".
		SharedPreferencesUtility.putString(Constants.PREFERENCES_ITEM_LOGIN_TYPE, String.valueOf(pubtype));
		// These two keys end with the user id, so each account keeps its own login state and
		// status; for example, userid 123 writes to PREFERENCES_ITEM_LOGIN_STATE + "123".
		SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_LOGIN_STATE + userid, Constants.LoginStatus.STATUS_LOGININ);
		SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_LOGIN_STATUS + userid, status);
		SharedPreferencesUtility.putString(Constants.PREFERENCES_ITEM_HAS_MOBILE, mobile);

		SysInfo.setUserid(userid);
		SysInfo.setLoginUsername(mobile);
		SysInfo.setToken(token);
		// The password goes only to SysInfo; none of the preference writes above store it.
		SysInfo.setPassword(passwd);
		SysInfo.setLoginType(String.valueOf(pubtype));
		SysInfo.setMobile(mobile);
		// 这两项的 setter 同时写入本地存储 (haspasswd, haspaypasswd)
		SysInfo.setHasLoginPasswd(haspasswd);
		SysInfo.setHasPayPasswd(haspaypasswd);

		// The server addresses come from the same reply and are saved last.
		handleServerAddr(result);
	}

	/**
	 * 保存登录/重连应答中的服务器地址: 长连接 cmaddr/cmport, 业务 servaddr, 资源上传/下载/CDN, 分享, 支付
	 */
	public static void handleServerAddr(JSONObject result) {
		// Each address falls back to "" and the port falls back to 0 when absent, and the fallback
		// overwrites whatever was stored before.
		String cmAddr = JSONHelper.getString(result, "cmaddr", "");
		int cmPort = JSONHelper.getInt(result, "cmport", 0);
		String servAddr = JSONHelper.getString(result, "servaddr", "");
		String resUpAddr = JSONHelper.getString(result, "resupaddr", "");
		String resDownAddr = JSONHelper.getString(result, "resdownaddr", "");
		String shareAddr = JSONHelper.getString(result, "shareaddr", "");
		String rescdnAddr = JSONHelper.getString(result, "rescdnaddr", "");
		String tenpayAddr = JSONHelper.getString(result, "tenpayaddr", "");
		String alipayAddr = JSONHelper.getString(result, "alipayaddr", "");
		LogUtil.info(Tag, "handleServerAddr cm = " + cmAddr + ":" + cmPort + " serv = " + servAddr);

		// Each put commits on its own, so nine separate writes reach storage before the SysInfo
		// copy below is updated.
		SharedPreferencesUtility.putString(Constants.PREFERENCES_ITEM_CM_ADDR, cmAddr);
		SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CM_PORT, cmPort);
		SharedPreferencesUtility.putString(Constants.PREFERENCES_ITEM_SERV_ADDR, servAddr);
		SharedPreferencesUtility.putString(Constants.PREFERENCES_ITEM_RES_UPADDR, resUpAddr);
		SharedPreferencesUtility.putString(Constants.PREFERENCES_ITEM_RES_DOWNADDR, resDownAddr);
		SharedPreferencesUtility.putString(Constants.PREFERENCES_ITEM_SHARE_ADDR, shareAddr);
		SharedPreferencesUtility.putString(Constants.PREFERENCES_ITEM_RESCDN_ADDR, rescdnAddr);
		SharedPreferencesUtility.putString(Constants.PREFERENCES_ITEM_TENPAY_ADDR, tenpayAddr);
		SharedPreferencesUtility.putString(Constants.PREFERENCES_ITEM_ALIPAY_ADDR, alipayAddr);

		SysInfo.setCmAddr(cmAddr);
		SysInfo.setCmPort(cmPort);
		SysInfo.setServAddr(servAddr);
		SysInfo.setResupaddr(resUpAddr);
		SysInfo.setResdownaddr(resDownAddr);
		SysInfo.setShareaddr(shareAddr);
		SysInfo.setRescdnaddr(rescdnAddr);
		SysInfo.setTenpayaddr(tenpayAddr);
		SysInfo.setAlipayaddr(alipayAddr);
	}
}
