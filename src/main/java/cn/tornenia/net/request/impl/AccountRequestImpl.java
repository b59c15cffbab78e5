/*
 * Carries out the account and system calls of AccountRequest: each method fills form or query and
 * header maps, sends them through RestHandler, and reads the integer doneCode from the JSON reply,
 * taking -1 when it is missing. Most calls send SysInfo.getSequence() as the _piv header.
 * Passwords go through UserHelper.desCrypto with UserHelper.finger, except in a logtype 1 login.
 * After a zero doneCode, register, login and the WeChat publicLogin pass the reply to
 * PubLoginHelper.handleResult, and reconnect passes it to handleServerAddr. getAppConstants and
 * firstOpen work on new threads and save their results through SharedPreferencesUtility instead of
 * returning them.
 */
package cn.tornenia.net.request.impl;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.annotation.Autowired;
import cn.tornenia.common.Channel;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.PubLoginHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.SystemUtils;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.UserTags;
import cn.tornenia.entity.wx.WxUserInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.net.request.BusiRequest;
import cn.tornenia.net.rest.RestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-call state: every method builds new parameter maps. What the calls share lives in
 * SysInfo, Channel and the preference store, which several methods read or write.
 */
public class AccountRequestImpl implements AccountRequest {
	@Autowired
	private BusiRequest busiRequest;

	/**
	 * 注册
	 * 
	 * @param userid
	 * @param phone
	 * @param chptacha
	 * @param passwd
	 * @param ntry
	 * @return
	 * @throws NetworkException
	 */
	@Override
	public int register(long userid, String phone, String chptacha,
			String passwd, int ntry) throws NetworkException {
		Map<String, String> formParams = new HashMap<String, String>();
		Map<String, String> headParams = new HashMap<String, String>();

		// Register sends the channel as _chnl even when it is 0, while login and firstOpen add a
		// channel header only when it is non-zero.
		int _chnl = Channel.get();
		headParams.put("_chnl", _chnl + "");
		headParams.put("_piv", SysInfo.getSequence() + "");
		formParams.put("userid", userid + "");
		formParams.put("mobile", phone);
		// Only the encrypted password goes into the form; the plain passwd is what handleResult
		// receives below.
		formParams.put("passwd",
				UserHelper.desCrypto(passwd, UserHelper.finger));
		formParams.put("captcha", chptacha);
		formParams.put("ntry", String.valueOf(ntry));

		JSONObject result = RestHandler.post(
				"http://app.example/web/account/register", headParams, formParams);
		LogUtil.info("register", result.toString());
		// Because -1 is the fallback, a reply without doneCode counts as a failure, and only 0
		// leads to handleResult.
		int doneCode = JSONHelper.getInt(result, "doneCode", -1);
		if (doneCode == 0) {
			// Register passes a fixed pubtype of 0 and a fixed status of -2, where login reads the
			// status from the reply; the caller gets the raw doneCode either way.
			PubLoginHelper.handleResult(result, passwd, 0, -2);
		}

		return doneCode;
	}

	/**
	 * 登录
	 * 
	 * @param username
	 * @param passwd
	 * @param logtype
	 * @return
	 * @throws NetworkException
	 */
	@Override
	public int login(String username, String passwd, int logtype)
			throws NetworkException {
		Map<String, String> formParams = new HashMap<String, String>();

		formParams.put("logname", username);
		// Logtype 1 sends the password unchanged and logtype 0 sends it encrypted. Any other value
		// sends only logname, with neither passwd nor logtype.
		if (logtype == 1) {
			formParams.put("passwd", passwd);
			formParams.put("logtype", String.valueOf(1));
		} else if (logtype == 0) {
			formParams.put("passwd",
					UserHelper.desCrypto(passwd, UserHelper.finger));
			formParams.put("logtype", String.valueOf(0));
		}

		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("_piv", SysInfo.getSequence() + "");
		int _chnl = Channel.get();
		// The header key here is "chnl", without the underscore register uses, and it is added
		// only for a non-zero channel.
		if (_chnl != 0){
			headParams.put("chnl", _chnl + "");
		}		
		// 请求网络
		JSONObject result = RestHandler.post(
				"http://app.example/web/account/login", headParams, formParams);
		LogUtil.info("login", result.toString());

		int doneCode = JSONHelper.getInt(result, "doneCode", -1);
		if (doneCode == 0) {
			// Status arrives as a string and is parsed with Integer.valueOf, so a non-numeric
			// value throws NumberFormatException rather than NetworkException.
			String status = JSONHelper.getString(result, "status");
			// 处理登录结果
			PubLoginHelper.handleResult(result, passwd, 0, Integer.valueOf(status));
		}

		return doneCode;
	}

	/**
	 * 公众号登录
	 * 
	 * @param pubid
	 * @param pubname
	 * @param pubtype
	 * @return
	 * @throws NetworkException
	 */
	@Override
	public JSONObject publicLogin(String pubid, String pubname, int pubtype)
			throws NetworkException {
		Map<String, String> formParams = new HashMap<String, String>();
		formParams.put("pubid", pubid);
		formParams.put("pubtype", pubtype + "");
		formParams.put("pubname", pubname);

		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("_piv", SysInfo.getSequence() + "");

		// The reply comes back as is, without a doneCode check; reading it and any login handling
		// are left to the caller.
		JSONObject result = RestHandler.post(
				"http://app.example/web/account/publiclogin", headParams, formParams);

		return result;
	}
	
	/**
	 * 微信登录用
	 * @param wxUserInfo
	 * @param pubtype
	 * @return
	 * @throws NetworkException
	 */
	@Override
	public int publicLogin(WxUserInfo wxUserInfo,int pubtype)throws NetworkException{
		Map<String, String> formParams = new HashMap<String, String>();
		formParams.put("pubid", wxUserInfo.getUnionid());
		// The form always carries pubtype "0"; the pubtype argument only reaches handleResult.
		formParams.put("pubtype", "0");
		formParams.put("pubname", wxUserInfo.getNickName());
		// Sex 1 is sent as 1 and every other value, including 2, is sent as 0. For example, a
		// getSex() of 2 or 0 both give "0".
		int sex=0;
		if(wxUserInfo.getSex()==1){
			sex=1;
		}else if(wxUserInfo.getSex()==2){
			sex=0;
		}
		formParams.put("sex", String.valueOf(sex));
		formParams.put("prov", wxUserInfo.getProvince());
		formParams.put("city", wxUserInfo.getCity());
		formParams.put("head", wxUserInfo.getHeadimgurl());
		

		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("_piv", SysInfo.getSequence() + "");

		// Posted with null headers, so no _piv goes out on this call.
		JSONObject result = RestHandler.post(
				"http://app.example/web/account/publiclogin", null, formParams);
		int doneCode = JSONHelper.getInt(result, "doneCode", -1);

		if (doneCode == 0) {
			// The password comes from the server reply, not from the user, and handleResult stores
			// the session from it together with the parsed status.
			String passwd = JSONHelper.getString(result, "passwd");
			String status = JSONHelper.getString(result, "status");
			LogUtil.info("publicLogin", "status"+status);
			PubLoginHelper.handleResult(result, passwd, pubtype, Integer.valueOf(status));
		}

		return doneCode;
	}

	/**
	 * 找回密码
	 * 
	 * @param value
	 * @param type
	 * @return
	 * @throws NetworkException
	 */
	@Override
	public int fetchPassword(String value, int type) throws NetworkException {
		Map<String, String> formParams = new HashMap<String, String>();
		formParams.put("value", value);
		formParams.put("type", type + "");

		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("_piv", SysInfo.getSequence() + "");

		JSONObject result = RestHandler.post(
				"http://app.example/web/account/fetchpassword", null, formParams);
		int doneCode = JSONHelper.getInt(result, "doneCode", -1);

		return doneCode;
	}

	/**
	 * 获取验证码
	 * 
	 * @param mobile
	 * @param src
	 * @return
	 * @throws NetworkException
	 */
	@Override
	public int getCaptcha(String mobile, int src) throws NetworkException {
		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("_piv", SysInfo.getSequence() + "");

		// 生成随机 key
		String key = UserHelper.getRandomKey();

		// 生成 str(str的计算方法：str = md5(apptype&mobile-key))
		String str = new StringBuilder().append(SysInfo.getApptype())
				.append("&").append(mobile).append("-").append(key).toString();
		// The digest covers apptype, mobile and the random key joined as apptype&mobile-key. For
		// example, apptype "1", mobile "13800000000" and key "k" are hashed as "1&13800000000-k".
		// The key goes in the header and the mobile in the query beside it.
		str = UserHelper.encryptToMD5(str);

		// 添加到头信息上
		headParams.put("key", key);
		// A HashMap keeps one value per key, so this replaces the _piv put above with a newly
		// fetched sequence value.
		headParams.put("_piv", SysInfo.getSequence() + "");

		Map<String, String> formParams = new HashMap<String, String>();
		formParams.put("mobile", mobile);
		formParams.put("src", String.valueOf(src));
		formParams.put("str", str);

		// 请求网络
		JSONObject result = RestHandler.get(
				"http://app.example/web/sys/captcha", headParams, formParams);
		// Captcha is the one account call here sent with RestHandler.get and query parameters
		// rather than a post.
		int doneCode = JSONHelper.getInt(result, "doneCode", -1);
		return doneCode;
	}

	/**
	 * 获取用户标签列表
	 * 
	 * @return
	 * @throws NetworkException
	 */
	@Override
	public int getUserTagInfoList() throws NetworkException {
		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("_piv", SysInfo.getSequence() + "");

		// doneCode is set before any JSON parsing. A JSONException thrown while reading the list
		// therefore still returns the 0 already read, but neither the cache nor SysInfo is
		// updated.
		int doneCode = 0;
		JSONObject result;
		try {
			result = RestHandler.get(
					"http://app.example/web/sys/usertaginfo", headParams);

			doneCode = JSONHelper.getInt(result, "doneCode", -1);
			// With a non-zero code or no list key, nothing is stored, and any earlier SysInfo tag
			// list stays in place.
			if (doneCode == 0 && result.has("list")) {
				JSONArray list = result.getJSONArray("list");

				// These four field names are handed to json2Bean for every list element.
				String[] convertField = new String[] { "tagid", "tag", "color", "sex" };
				UserTags usetag;
				List<UserTags> usertagsList = new ArrayList<UserTags>();
				for (int i = 0; i < list.length(); i++) {
					JSONObject jsontag = list.getJSONObject(i);
					usetag = JSONHelper.json2Bean(jsontag,
							UserTags.class, convertField);
					usertagsList.add(usetag);
				}
				// The raw array text is cached under the same key that getAppConstants overwrites
				// with its usertag value.
				SharedPreferencesUtility.putString("splash_user_tags",
						list.toString());
				// 将数据保存到 SysInfo中
				SysInfo.setUsertagsList(usertagsList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return doneCode;
	}

	/**
	 * 修改密码
	 * 
	 * @param phone
	 * @param chptacha
	 * @param passwd
	 * @return
	 * @throws NetworkException
	 */
	@Override
	public int updatePassword(String phone, String chptacha, String passwd)
			throws NetworkException {
		Map<String, String> formParams = new HashMap<String, String>();
		formParams.put("mobile", phone);
		formParams.put("captcha", chptacha);
		// Encrypted the same way as in register, so the server receives the same password form on
		// both paths.
		formParams.put("passwd",
				UserHelper.desCrypto(passwd, UserHelper.finger));

		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("_piv", SysInfo.getSequence() + "");

		JSONObject result = RestHandler.post(
				"http://app.example/web/account/updatepassword", headParams, formParams);
		int doneCode = JSONHelper.getInt(result, "doneCode", -1);

		return doneCode;
	}

	/**
	 * 服务重连
	 * 
	 * @return
	 * @throws NetworkException
	 */
	@Override
	public int reconnect() throws NetworkException {
		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("_piv", SysInfo.getSequence() + "");

		// Only this call builds its address from SysInfo.getServAddr(). On success
		// handleServerAddr takes the server address information from the reply.
		JSONObject result = RestHandler.get(SysInfo.getServAddr()
				+ "/service/reconnect", headParams);
		int doneCode = JSONHelper.getInt(result, "doneCode", -1);

		if (doneCode == 0) {
			PubLoginHelper.handleServerAddr(result);
		}

		return doneCode;
	}

	/**
	 * Apk更新(即检查是否最新版本)
	 * 
	 * @return
	 * @throws NetworkException
	 */
	@Override
	public JSONObject getLatestVersion() throws NetworkException {

		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("_piv", SysInfo.getSequence() + "");
		// Version, app type and channel travel as headers through getCustomHeader, and the reply
		// is returned without a doneCode check.
		headParams.put("_ver", SysInfo.getVersion());
		headParams.put("_tye", SysInfo.getApptype());
		headParams.put("_chnl", Channel.get() + "");

		JSONObject result = RestHandler.getCustomHeader(
				"http://app.example/web/sys/version", headParams);

		return result;
	}

	/**
	 * 获取应用常量
	 * 
	 * @throws NetworkException
	 */
	@Override
	public void getAppConstants(final Handler handler) throws NetworkException {
		// The request runs on a new thread and the method returns at once. Results exist only as
		// preference entries, and the handler hears only of a NetworkException.
		Runnable consTd = new Runnable() {
			@Override
			public void run() {
				try{
				Map<String, String> queryParams = new HashMap<String, String>();// 数据字段
				// Each query value is the locally stored version of one constant group, 0 when it
				// was never stored. The reply is then handled group by group, each only when its
				// key is present.
				queryParams.put(
						"vsplash",
						String.valueOf(SharedPreferencesUtility.getInt("vsplash_version", 0)));
				queryParams.put(
						"vimpress",
						String.valueOf(SharedPreferencesUtility.getInt("vimpress_version", 0)));
				queryParams.put(
						"vindustry",
						String.valueOf(SharedPreferencesUtility.getInt("vindustry_version", 0)));
				queryParams.put(
						"vvehicle",
						String.valueOf(SharedPreferencesUtility.getInt("vvehicle_version", 0)));
				queryParams.put(
						"vgroupcity",
						String.valueOf(SharedPreferencesUtility.getInt("vgroupcity_version", 0)));
				queryParams.put(
						"vbanner",
						String.valueOf(SharedPreferencesUtility.getInt("vbanner_version", 0)));
				queryParams.put(
						"vmedal",
						String.valueOf(SharedPreferencesUtility.getInt("vmedal_version", 0)));
				queryParams.put(
						"vad",
						String.valueOf(SharedPreferencesUtility.getInt("vad_version", 0)));
				queryParams.put(
						"vusertag",
						String.valueOf(SharedPreferencesUtility.getInt("vusertag_version", 0)));
				queryParams.put(
						"vactivitytag",
						String.valueOf(SharedPreferencesUtility.getInt("vactivitytag_version", 0)));
				queryParams.put(
						"vvip",
						String.valueOf(SharedPreferencesUtility.getInt("vvip_version", 0)));
				JSONObject result = RestHandler.get(
						"http://app.example/web/sys/appconstants", null, queryParams);
				LogUtil.info("appconstants", "result = "+result.toString());
				LogUtil.info("splashhhh", "has"+result.has("splash"));
				int doneCode = JSONHelper.getInt(result, "doneCode", -1);
				if (doneCode == 0) {
					if (result.has("splash")) {
						// These values are final because the inner download runnable captures
						// them.
						final int vsplash = JSONHelper.getInt(result,"vsplash", 0);
						final JSONObject splash = (JSONObject) JSONHelper
								.getObject(result, "splash");
						final JSONArray array = JSONHelper.getJSONArray(splash,
								"splash");
						// Splash entries are keyed by screen size in width x height form; a 1080
						// by 1920 display looks for the key "1080x1920".
						final String targetDisplay = UIHelper.getDisplayWidth()
								+ "x" + UIHelper.getDisplayHeight();
						LogUtil.info("splashhhh","splash = "+JSONHelper.getString(result, "splash", ""));
						
							Runnable loadBusinessImage=new Runnable() {
								@Override
								public void run() {
									try{
									// A stored version that differs from the reply's deletes the
									// cached splash file before the new one is fetched.
									int oldVsplash = SharedPreferencesUtility.getInt("vsplash_version", 0);
									if(oldVsplash != vsplash){//版本不相等，图片不一致
										FileUtility.cleanTempCropedFile("tempBusinessImAGE1.jpg");
									}
									//找图片，利用比较原则，挑出符合的图片
									String loadStr=null;
									// The loop does not stop at a match, so when several entries
									// hold the display key, the last one wins.
									for (int i = 0; i < array.length(); i++) {
										JSONObject o = array.getJSONObject(i);
										
										if(o.has(targetDisplay)){
											loadStr = o.getString(targetDisplay);
										}
									}
									// With no entry for this display size, the splash object's
									// "common" value is used.
									if(loadStr == null){
										loadStr = splash.getString("common");
									}
									String loadBusinessUrl = FileUtility.getFileURL(loadStr, 3);

									// 保存文件
									String localfilePath = FileUtility.createTempCropedFile("tempBusinessImAGE1.jpg").getAbsolutePath();
									// 加载图片
									FileUtility.downloadImage(loadBusinessUrl, localfilePath);
									// The new version is saved only after the download returns.
									// Any exception stores 0, so the next constants request
									// reports version 0 for the splash group.
									SharedPreferencesUtility.putInt("vsplash_version", vsplash);
								}catch (Exception e1) {
									SharedPreferencesUtility.putInt("vsplash_version", 0);
								}
								}
							};
							// The download starts only for a non-zero user id; otherwise
							// vsplash_version is left unchanged, because the outer thread never
							// writes it.
							if(SysInfo.getUserid()!=0){
								new Thread(loadBusinessImage).start();
							}
						
					}

					// Each remaining group stores its version under name_version and its raw
					// string under its own key. impress, industry and vehicle use v-prefixed keys,
					// while medal, banner and groupcity do not.
					if (result.has("impress")) {
						int vimpress = JSONHelper.getInt(result, "vimpress", 0);
						SharedPreferencesUtility.putInt("vimpress_version",vimpress);
						SharedPreferencesUtility.putString("vimpress",JSONHelper.getString(result, "impress", ""));
						LogUtil.info("appconstants",JSONHelper.getString(result,"impress", ""));
					}

					if (result.has("industry")) {
						int vindustry = JSONHelper.getInt(result, "vindustry", 0);
						SharedPreferencesUtility.putInt("vindustry_version",vindustry);
						SharedPreferencesUtility.putString("vindustry",JSONHelper.getString(result, "industry", ""));
						LogUtil.info("appconstants",JSONHelper.getString(result, "industry",""));
					}

					if (result.has("vehicle")) {
						int vvehicle = JSONHelper.getInt(result, "vvehicle", 0);
						SharedPreferencesUtility.putInt("vvehicle_version",vvehicle);
						SharedPreferencesUtility.putString("vvehicle",JSONHelper.getString(result, "vehicle", ""));
						LogUtil.info("appconstants",JSONHelper.getString(result, "vehicle",""));
					}
					if (result.has("medal")) {
						int vmedal = JSONHelper.getInt(result, "vmedal", 0);
						SharedPreferencesUtility.putInt("vmedal_version", vmedal);
						SharedPreferencesUtility.putString("medal",JSONHelper.getString(result, "medal", ""));
						LogUtil.info("appconstants",JSONHelper.getString(result, "medal",""));
					}

					if (result.has("banner")) {
						int vbanner = JSONHelper.getInt(result, "vbanner", 0);
						SharedPreferencesUtility.putInt("vbanner_version", vbanner);
						SharedPreferencesUtility.putString("banner",JSONHelper.getString(result, "banner", ""));
						LogUtil.info("appconstants",JSONHelper.getString(result, "banner",""));
					}
					if (result.has("groupcity")) {
						int vgroupcity = JSONHelper.getInt(result, "vgroupcity", 0);
						SharedPreferencesUtility.putInt("vgroupcity_version", vgroupcity);
						SharedPreferencesUtility.putString("groupcity",JSONHelper.getString(result, "groupcity", ""));
						LogUtil.info("appconstants",JSONHelper.getString(result, "groupcity",""));
					}
					// Dashes are inserted at indexes 3 and 7. For example, "4001234567" becomes
					// "400-1234567" and then "400-123-4567", so the value must have at least six
					// characters.
					if (result.has("callcenter")) {
						String callcenter = JSONHelper.getString(result,"callcenter", "");
						if(!StringUtil.isNullOrEmpty(callcenter)){
							StringBuilder builder= new StringBuilder(callcenter);
							builder.insert(3, '-');
							builder.insert(7, '-');
							SharedPreferencesUtility.putString("callcenter",builder.toString());
							LogUtil.info("appconstants",callcenter);
						}
					}
					if (result.has("callcentershow")) {
						String callcentershow = JSONHelper.getString(result,"callcentershow", "");
						if(!StringUtil.isNullOrEmpty(callcentershow)){
							SharedPreferencesUtility.putString("callcentershow",callcentershow);
							LogUtil.info("appconstants",callcentershow);
						}
					}
					
					if (result.has("groupmaxcount")) {
						int groupmaxcount = JSONHelper.getInt(result, "groupmaxcount", 0);
						SharedPreferencesUtility.putInt("groupmaxcount", groupmaxcount);
						LogUtil.info("appconstants",groupmaxcount+"");
					}
					// This overwrites the splash_user_tags text that getUserTagInfoList caches
					// from its own list.
					if (result.has("usertag")) {
						int vusertag = JSONHelper.getInt(result, "vusertag", 0);
						SharedPreferencesUtility.putInt("vusertag_version", vusertag);
						SharedPreferencesUtility.putString("splash_user_tags",JSONHelper.getString(result, "usertag", ""));
						LogUtil.info("usertag",JSONHelper.getString(result, "usertag",""));
					}
					if (result.has("ad")) {
						 int vad = JSONHelper.getInt(result, "vad", 0);
						SharedPreferencesUtility.putInt("vad_version", vad);
						final String ad = JSONHelper.getString(result, "ad", "");
						SharedPreferencesUtility.putString("ad",ad);
						LogUtil.info("ad",ad);
					}
					if (result.has("activitytag")) {
						int vactivitytag = JSONHelper.getInt(result, "vactivitytag", 0);
						SharedPreferencesUtility.putInt("vactivitytag_version", vactivitytag);
						String activitytag = JSONHelper.getString(result, "activitytag", "");
						SharedPreferencesUtility.putString("activitytag",activitytag);
						LogUtil.info("activitytag",activitytag);
					}
					// Unlike the versioned groups, activityattention, activitymaxnum, callcenter
					// and groupmaxcount are stored without a version entry.
					if (result.has("activityattention")) {
						String activityAttention = JSONHelper.getString(result, "activityattention", "");
						SharedPreferencesUtility.putString("activityattention",activityAttention);
						LogUtil.info("activityattention",activityAttention);
					}
					if (result.has("activitymaxnum")) {
						int activitymaxnum = JSONHelper.getInt(result, "activitymaxnum", 0);
						SharedPreferencesUtility.putInt("activitymaxnum", activitymaxnum);
						LogUtil.info("activitymaxnum",activitymaxnum+"");
					}
					if (result.has("vip")) {
						 int vvip = JSONHelper.getInt(result, "vvip", 0);
						SharedPreferencesUtility.putInt("vvip_version", vvip);
						final String vip = JSONHelper.getString(result, "vip", "");
						SharedPreferencesUtility.putString("vip",vip);
						LogUtil.info("vip",vip+"");
					}
				}
			}catch (NetworkException e1) {
				if(handler != null){
					Message msg = handler.obtainMessage(Constants.DONECODE_FAILED_NETWORK);
					handler.sendMessage(msg);
				}
			}
			}
		};
		// Each call starts a separate thread, so two calls close together send two requests and
		// both write the same preference keys.
		new Thread(consTd).start();
	}

	/**
	 * 第一次开启软件
	 */
	@Override
	public void firstOpen() {
		// Sends the device details once on a new thread and records the outcome as a flag, not as
		// a return value.
		Runnable firstOpenRa = new Runnable() {
			@Override
			public void run() {
				Map<String, String> formParams = new HashMap<String, String>();
				Map<String, String> headParams = new HashMap<String, String>();
				int _chnl = Channel.get();
				// The channel header is added only when it is non-zero, as in login.
				if(_chnl != 0)
					headParams.put("_chnl", _chnl + "");
				formParams.put("imei", SystemUtils.getAndroidIMEI());
				// secret is the same IMEI passed through desCrypto with finger.
				formParams.put("secret", UserHelper.desCrypto(SystemUtils.getAndroidIMEI(), UserHelper.finger));
				formParams.put("osversion", SystemUtils.getAndroidVersionRelease());
				formParams.put("manufacturer", SystemUtils.getAndroidManufacturer());
				formParams.put("model", SystemUtils.getAndroidModel());
				// guid takes SysInfo.getIMEI(), while the imei field above comes from SystemUtils.
				formParams.put("guid", SysInfo.getIMEI());
				try {
					JSONObject result = RestHandler.post(
							"http://app.example/web/sys/firstopen", headParams, formParams);
					int doneCode = JSONHelper.getInt(result, "doneCode", -1);
					// The flag is true only for doneCode 0; any other code, and any
					// NetworkException, stores false.
					if(doneCode == 0){
						SharedPreferencesUtility.putBoolean("nightse_first_open",true);
					}else{
						SharedPreferencesUtility.putBoolean("nightse_first_open",false);
					}
				} catch (NetworkException e) {
					SharedPreferencesUtility.putBoolean("nightse_first_open",false);
				}
			}
		};
		new Thread(firstOpenRa).start();
	}

	/**
	 * 绑定手机
	 */
	@Override
	public int bindingMobile(String mobile, String captcha)
			throws NetworkException {

		Map<String, String> headParams = new HashMap<String, String>();// 头数据
		headParams.put("_piv", String.valueOf(SysInfo.getSequence()));
		Map<String, String> formParams = new HashMap<String, String>();// 数据字段
		formParams.put("mobile", mobile);
		formParams.put("captcha", captcha);

		// The reply is read only for its doneCode; the binding itself is not recorded anywhere
		// locally.
		JSONObject result = RestHandler.post(
				"http://app.example/web/service/bindmobile", headParams, formParams);
		int doneCode = JSONHelper.getInt(result, "doneCode", -1);
		return doneCode;
	}

	/**
	 * 解绑手机
	 */
	@Override
	public int unbindingMobile(String mobile, String captcha)
			throws NetworkException {
		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("_piv", String.valueOf(SysInfo.getSequence()));
		Map<String, String> formParams = new HashMap<String, String>();
		formParams.put("mobile", mobile);
		formParams.put("captcha", captcha);

		// As with binding, only the doneCode is returned and no local state changes.
		JSONObject result = RestHandler.post(
				"http://app.example/web/service/unbindmobile", headParams, formParams);
		int doneCode = JSONHelper.getInt(result, "doneCode", -1);

		return doneCode;
	}

	/**
	 * 查询大学列表
	 * 
	 * @param qname
	 * @param page
	 */
	@Override
	public JSONObject queryUniversityList(String qname, int page)
			throws NetworkException {
		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("_piv", String.valueOf(SysInfo.getSequence()));

		Map<String, String> formParams = new HashMap<String, String>();
		formParams.put("qname", qname);
		formParams.put("page", String.valueOf(page));

		// The page number is sent as its decimal string, and the whole reply is returned for the
		// caller to read.
		JSONObject result = RestHandler.post(
				"http://app.example/web/sys/universitylist", headParams, formParams);

		return result;
	}

}
