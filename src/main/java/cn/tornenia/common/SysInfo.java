/*
 * Keeps process-wide session and configuration state in static fields: login identity, server
 * addresses, connection flags, clock offsets, the last location, and catalogues (tags, industries,
 * impressions, vehicles, medals, banners, ads, cities) parsed from JSON strings in
 * SharedPreferencesUtility. Most getters load lazily: if the field still holds its empty value
 * (null, blank or 0), they read the stored preference, and some also cache the parsed list for
 * later calls. Some setters write through to preferences and others change memory only.
 * getCurrentTime and getCurrentLTime add server offsets to the local clock, and getSequence builds
 * request numbers from that clock. destory tears the session down; it reads the user id for push
 * unbinding before it resets that id.
 */
package cn.tornenia.common;

import android.app.Activity;
import android.telephony.TelephonyManager;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.util.AlarmHelper;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.db.DatabaseHelper;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.entity.UserImpress;
import cn.tornenia.entity.UserIndustry;
import cn.tornenia.entity.UserTags;
import cn.tornenia.entity.UserVehicle;
import cn.tornenia.entity.UserVehicleModel;
import cn.tornenia.entity.system.AdInfo;
import cn.tornenia.entity.system.BannerInfo;
import cn.tornenia.entity.system.activityTagInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.push.PushHelper;
import cn.tornenia.net.socket.SocketHandler;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class SysInfo {
	public static boolean isCancelled = false;
	
	// 设备终端类型
	private static final String apptype = "A";

	private static String loginUsername;

	/**
	 * This accessor and its setter are synchronized on the class monitor, which getSequence also
	 * uses, so they cannot run at the same time as a sequence is being issued.
	 */
	public static synchronized int getClubRecentMsgNum() {
		return clubRecentMsgNum;
	}

	public static synchronized void setClubRecentMsgNum(int clubRecentMsgNum) {
		SysInfo.clubRecentMsgNum = clubRecentMsgNum;
	}

	// 意见框里最近聊天条数
	private static int clubRecentMsgNum = 0;

	/**
	 * 获取当前软件版本号
	 * 
	 * @return
	 */
	public static String getVersion() {
		return Version.get();
	}

	// 本机客户端ID
	private static String clientId;
	/**
	 * Null and "" both count as not loaded, so while the stored value is empty, every call reads
	 * preferences again.
	 */
	public static String getClientId(){
		if(clientId == null || clientId.equals("")){
			clientId = SharedPreferencesUtility.getString(
					"PREFERENCES_ITEM_CLIENT_ID", "");
		}
		return clientId;
	}

	/**
	 * Updates memory and the stored preference together, so a restart's first getClientId returns
	 * this value.
	 */
	public static void setClientId(String clientId) {
		SysInfo.clientId = clientId;
		SharedPreferencesUtility.putString(
				"PREFERENCES_ITEM_CLIENT_ID", clientId);
	}

	private static String loginType;
	/**
	 * Reads the stored "logtype" only while the field is blank; with nothing stored, the result is
	 * "0".
	 */
	public static String getLoginType() {
		if (StringUtility.isBlank(loginType)) {
			loginType = SharedPreferencesUtility.getString("logtype", "0");
		}
		return loginType;
	}

	/**
	 * Changes memory only; nothing is written to preferences, so after a restart getLoginType
	 * again returns the stored value.
	 */
	public static void setLoginType(String loginType) {
		SysInfo.loginType = loginType;
	}


	public static String getLoginUsername() {
		return loginUsername;
	}

	public static void setLoginUsername(String loginUsername) {
		SysInfo.loginUsername = loginUsername;
	}

	private static String mobile;

	/**
	 * Returns only the in-memory value; the "hasmobile" preference written by setMobile is not
	 * read here.
	 */
	public static String getMobile() {
		return mobile;
	}

	/**
	 * A blank number updates the field but leaves the preference as it was.
	 */
	public static void setMobile(String mobile) {
		SysInfo.mobile = mobile;
		if (StringUtility.isNotBlank(mobile)) {
			SharedPreferencesUtility.putString("hasmobile", mobile);
		}
	}

	private static int hasLoginPasswd;

	public static int getHasLoginPasswd() {
		return hasLoginPasswd;
	}

	/**
	 * Writes through to "haspasswd", but getHasLoginPasswd reads only the field, which starts at
	 * 0.
	 */
	public static void setHasLoginPasswd(int hasLoginPasswd) {
		SysInfo.hasLoginPasswd = hasLoginPasswd;
		SharedPreferencesUtility.putInt("haspasswd", hasLoginPasswd);
	}

	private static int hasPayPasswd;

	public static int getHasPayPasswd() {
		return hasPayPasswd;
	}

	public static void setHasPayPasswd(int hasPayPasswd) {
		SysInfo.hasPayPasswd = hasPayPasswd;
		SharedPreferencesUtility.putInt("haspaypasswd", hasPayPasswd);
	}

	private static String thirdHead;

	/**
	 * Same lazy pattern as getThirdSex and getThirdNickname: a blank field triggers a read of its
	 * "thirdlogin..." preference each time.
	 */
	public static String getThirdHead() {
		if (StringUtility.isBlank(thirdHead)) {
			thirdHead = SharedPreferencesUtility.getString("thirdloginhead", "");
		}
		return thirdHead;
	}

	public static void setThirdHead(String thirdHead) {
		SysInfo.thirdHead = thirdHead;
		SharedPreferencesUtility.putString("thirdloginhead", thirdHead);
	}

	private static String thirdSex;

	public static String getThirdSex() {
		if (StringUtility.isBlank(thirdSex)) {
			thirdSex = SharedPreferencesUtility.getString("thirdloginsex", "");
		}
		return thirdSex;
	}

	public static void setThirdSex(String thirdSex) {
		SysInfo.thirdSex = thirdSex;
		SharedPreferencesUtility.putString("thirdloginsex", thirdSex);
	}

	private static String thirdNickname;

	public static String getThirdNickname() {
		if (StringUtility.isBlank(thirdNickname)) {
			thirdNickname = SharedPreferencesUtility.getString("thirdloginnickname", "");
		}
		return thirdNickname;
	}

	public static void setThirdNickname(String thirdNickname) {
		SysInfo.thirdNickname = thirdNickname;
		SharedPreferencesUtility.putString("thirdloginnickname", thirdNickname);
	}

	/**
	 * Parsed again on every call with no caching. A blank preference gives null rather than an
	 * empty list, so callers must check for null.
	 */
	public static List<activityTagInfo> getActivityTagInfoList() {
		List<activityTagInfo> list = null;
		String activitytag = SharedPreferencesUtility.getString("activitytag", "");
		if (StringUtility.isNotBlank(activitytag)) {
			list = new ArrayList<activityTagInfo>();
		}else {
			return list;
		}
		JSONArray jsonArray = JSONHelper.string2JSONArray(activitytag);
		activityTagInfo tagInfo = null;
		JSONObject jsontag = null;
		String[] convertField = new String[] { "roomlogo", "tagid", "roomname", "color", "tag" };
		// Each array element becomes one activityTagInfo, mapped by the field names listed in
		// convertField.
		for (int ii = 0; ii < jsonArray.length(); ii++) {
			jsontag = (JSONObject) JSONHelper.getObject(jsonArray, ii);
			tagInfo = JSONHelper.json2Bean(jsontag, activityTagInfo.class, convertField);
			list.add(tagInfo);
		}
		return list;
	}

	
	private static List<UserTags> usertagsList = null;
	//获取所有用户tag list
	public static List<UserTags> getUsertagsList() {
		// The parsed list is cached in the static field. While the preference is blank the field
		// stays null, so a later call tries again.
		if(usertagsList == null){
			String usertagStr = SharedPreferencesUtility.getString("splash_user_tags","");
			if(usertagStr != null && !usertagStr.equals("")){
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(usertagStr);
					UserTags usetag = null;
					JSONObject jsontag = null;
					String[] convertField = new String[] {"tagid","tag","color","sex"};
					// The list is assigned before the loop, so a JSONException on a later element
					// leaves the entries parsed so far cached.
					usertagsList = new ArrayList<UserTags>();
					for (int ii = 0; ii < jsonArray.length(); ii++) {
						jsontag=jsonArray.getJSONObject(ii);
						usetag = JSONHelper.json2Bean(jsontag,UserTags.class,convertField);
						usertagsList.add(usetag);
					}
				} catch (JSONException e) {
				}
			}
		}
		// An empty shared list stands in for null, so callers never get null from here.
		return usertagsList == null ? Collections.<UserTags>emptyList() : usertagsList;
	}
	
	//根据key获取Tags
	public static UserTags getUsertagBykey(String key){
		List<UserTags> usertagsList = getUsertagsList();
		if(usertagsList != null){
			for (int i = 0; i < usertagsList.size(); i++) {
				UserTags userTags = usertagsList.get(i);
				// Matches by equals on the tag id; the first match wins, and null means no tag has
				// that id.
				if(userTags.getTagid().equals(key)){
					return userTags;
				}
			}
		}
		return null;		
	}
	
	/**
	 * A blank key gives an empty list. For "3;7" each part is looked up in order, and a part with
	 * no matching tag adds a null entry, so the size always equals the number of parts.
	 */
	public static List<UserTags> getUsertagListByKey(String key){
		List<UserTags> tagllist = new ArrayList<UserTags>();
		if(StringUtility.isNotBlank(key)){
			if(key.contains(";")){
				String[] tagArray = key.split(";");
				for (int i = 0; i < tagArray.length; i++) {
					UserTags userTags = getUsertagBykey(tagArray[i]);
					tagllist.add(userTags);
				}
			}else {
				UserTags userTags = getUsertagBykey(key);
				tagllist.add(userTags);
			}
		}
		return tagllist;		
	}
	/**
	 * Replaces the cached list directly; the preference is not touched, so the next restart parses
	 * "splash_user_tags" again.
	 */
	public static void setUsertagsList(List<UserTags> usertagsList) {
		SysInfo.usertagsList = usertagsList;
	}

	
	private static List<UserIndustry> userIndustryList = null;
	//获取所有行业tag list
	public static List<UserIndustry> getUserIndustryList() {
		// Cached once built, even if empty. Nothing in this class resets it, so later changes to
		// "vindustry" go unseen for the life of the process.
		if(userIndustryList == null){
			String industryJson = SharedPreferencesUtility.getString("vindustry", "");

				userIndustryList = new ArrayList<UserIndustry>();
				JSONArray industryArray = JSONHelper.string2JSONArray(industryJson);
				for (int i = 0; i < industryArray.length(); i++) {
					JSONObject jsonObj = (JSONObject) JSONHelper
							.getObject(industryArray, i);
					String[] convertField = new String[] { "id", "icon","desc" };
					UserIndustry userIndustry = JSONHelper.json2Bean(jsonObj,
							UserIndustry.class, convertField);
					userIndustryList.add(userIndustry);
				}
		}
		return userIndustryList;
	}
	

	//根据ID获取UserIndustry
	public static UserIndustry getUserIndustryById(int id) {
		// Linear scan comparing the int id; null when no industry matches.
		UserIndustry userIndustry = null;
		List<UserIndustry> industries = getUserIndustryList();
		for (int i = 0; i < industries.size(); i++) {
			if (id == industries.get(i).getId()) {
				userIndustry = industries.get(i);
				break;
			}
		}
		return userIndustry;
	}

	private static List<UserImpress> userPraiseList = null;
	//获取印象
	public static List<UserImpress> getUserPraiseList() {
		// The list is created before parsing, so an empty or malformed "vimpress" string leaves an
		// empty, non-null list cached. Nothing in this class rebuilds it.
		if(userPraiseList == null) {
			String impressJson = SharedPreferencesUtility.getString("vimpress", "");
			userPraiseList = new ArrayList<UserImpress>();
			try {
				// Only entries whose "type" is "praise" are kept; getUserScoffList reads the same
				// array and keeps the "scoff" entries.
				JSONArray impressArray = new JSONArray(impressJson);
				for (int i = 0; i < impressArray.length(); i++) {
					String type = impressArray.getJSONObject(i).getString("type");
					if (type.equals("praise")) {
						String tag = impressArray.getJSONObject(i).getString("tag");
						int tagId = impressArray.getJSONObject(i).getInt("tagid");
						UserImpress userImpress = new UserImpress();
						userImpress.setTag(tag);
						userImpress.setTagid(tagId);
						userImpress.setType(type);
						userPraiseList.add(userImpress);
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userPraiseList == null ? Collections.<UserImpress>emptyList() : userPraiseList;
	}

	private static List<UserImpress> userScoffList = null;
	//获取印象
	public static List<UserImpress> getUserScoffList(){
		if (userScoffList == null) {
			String impressJson = SharedPreferencesUtility.getString("vimpress",
					"");
			userScoffList = new ArrayList<UserImpress>();
			try {
				JSONArray impressArray = new JSONArray(impressJson);
				for (int i = 0; i < impressArray.length(); i++) {
					String type = impressArray.getJSONObject(i)
							.getString("type");
					if (type.equals("scoff")) {
						String tag = impressArray.getJSONObject(i).getString(
								"tag");
						int tagId = impressArray.getJSONObject(i).getInt(
								"tagid");
						UserImpress userImpress = new UserImpress();
						userImpress.setTag(tag);
						userImpress.setTagid(tagId);
						userImpress.setType(type);
						userScoffList.add(userImpress);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userScoffList == null ? Collections.<UserImpress>emptyList() : userScoffList;
	}
	//根据id 获取印象
	public static String getUserImpressById(int tagid){
			// Praise entries come before scoff entries, so if both hold the same tagid the praise
			// tag is returned; null if neither matches.
			List<UserImpress> userImpressesList = new ArrayList<UserImpress>();
			userImpressesList.addAll(getUserPraiseList());
			userImpressesList.addAll(getUserScoffList());
			String impress = null;
			for (int i = 0; i < userImpressesList.size(); i++) {
				if(tagid == userImpressesList.get(i).getTagid()){
					impress = userImpressesList.get(i).getTag();
					break;
				}
			}
			return impress;
	}

	/**
	 * Same search order as getUserImpressById, but returns the whole object.
	 */
	public static UserImpress getUserImpressObjById(int tagid) {
		List<UserImpress> userImpressesList = new ArrayList<UserImpress>();
		userImpressesList.addAll(getUserPraiseList());
		userImpressesList.addAll(getUserScoffList());
		UserImpress impress = null;
		for (int i = 0; i < userImpressesList.size(); i++) {
			if(tagid == userImpressesList.get(i).getTagid()){
				impress = userImpressesList.get(i);
				break;
			}
		}
		return impress;
	}

	private static List<UserVehicle> verhicleList = null;
	/**
	 * Cached on first use, even if empty. Each brand is mapped by convertField, including its
	 * "models" data, which getUserVehicleById later reads through getModelList.
	 */
	public static List<UserVehicle> getUserVehicleList() {
		if (verhicleList == null) {
			verhicleList = new ArrayList<UserVehicle>();
			String vvehicle = SharedPreferencesUtility.getString("vvehicle", "");
			JSONArray jsonArray = JSONHelper.string2JSONArray(vvehicle);
			UserVehicle userVehicle = null;
			JSONObject jsonObject = null;

			String[] convertField = new String[] { "models", "brandid", "brand","icon", "initial" };
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = (JSONObject) JSONHelper.getObject(jsonArray, i);
				userVehicle = JSONHelper.json2Bean(jsonObject,UserVehicle.class, convertField);
				verhicleList.add(userVehicle);
			}
		}
		return verhicleList == null ? Collections.<UserVehicle>emptyList() : verhicleList;
	}
	
	//根据modelid获取车型
	public static UserVehicle getUserVehicleById(int modelid) {
		List<UserVehicle> userVehicles = getUserVehicleList();
		UserVehicle userVehicle = null;
		for (int i = 0; i < userVehicles.size(); i++) {
			List<UserVehicleModel> userVehicleModelList = userVehicles.get(i).getModelList();
			for (int j = 0; j < userVehicleModelList.size(); j++) {
				if(modelid == userVehicleModelList.get(j).getModelid()){
					userVehicle = userVehicles.get(i);
					// Returns the cached brand object itself after setting its modelid, so the
					// change is seen by every later holder of that list entry.
					userVehicle.setModelid(modelid);
					break;
				}
			}
		}
		return userVehicle;
	}

	//MedalInfo 勋章信息
	public static List<MedalInfo> getMedallist() {
		// Parsed again on every call. A blank preference gives an empty list, and a JSONException
		// stops parsing but keeps the entries already added.
		List<MedalInfo> medallist = new ArrayList<MedalInfo>();
		String medal = SharedPreferencesUtility.getString("medal", "");
		if (StringUtility.isNotBlank(medal)) {
			try {
				JSONArray medalAry = new JSONArray(medal);
				JSONObject info = null;
				MedalInfo medalInfo = null;
				String[] convertField = new String[] { "name", "display", "color", "intro" };
				for (int ii = 0; ii < medalAry.length(); ii++) {
					info = medalAry.getJSONObject(ii);
					medalInfo = JSONHelper.json2Bean(info,
							MedalInfo.class, convertField);
					medallist.add(medalInfo);
				}
			} catch (JSONException e) {
			}
		}
		return medallist;
	}

	/**
	 * 广告横幅列表
	 * @return
	 */
	public static List<BannerInfo> getBannerlist() {
		// Same rules as getMedallist: an empty list when blank, and the entries before a parse
		// error are kept.
		List<BannerInfo> bannerllist = new ArrayList<BannerInfo>();
		String banner = SharedPreferencesUtility.getString("banner", "");
		if (StringUtility.isNotBlank(banner)) {
			JSONArray bannerAry;
			try {
				bannerAry = new JSONArray(banner);
				JSONObject info = null;
				BannerInfo bannerInfo = null;
				String[] convertField = new String[] { "position", "uuid", "url" };
				for (int ii = 0; ii < bannerAry.length(); ii++) {
					info = bannerAry.getJSONObject(ii);
					bannerInfo = JSONHelper.json2Bean(info,BannerInfo.class, convertField);
					bannerllist.add(bannerInfo);
				}
			} catch (JSONException e) {
			}
		}
		return bannerllist;
	}

	/**
	 * Like getActivityTagInfoList, this returns null, not an empty list, when the "ad" preference
	 * is blank.
	 */
	public static List<AdInfo> getAdlist() {
		List<AdInfo> adList = null;
		String ad = SharedPreferencesUtility.getString("ad", "");
		if (StringUtility.isNotBlank(ad)) {
			adList = new ArrayList<AdInfo>();
		} else {
			return adList;
		}
		JSONArray adArray = JSONHelper.string2JSONArray(ad);
		AdInfo adInfo = null;
		JSONObject info = null;
		String[] convertField = new String[] { "content", "uuid", "type" };
		for (int ii = 0; ii < adArray.length(); ii++) {
			info = (JSONObject) JSONHelper.getObject(adArray, ii);
			adInfo = JSONHelper.json2Bean(info, AdInfo.class,
					convertField);
			adList.add(adInfo);
		}
		return adList;
	}


	// 城市列表，每项为 "cityname|citycode"
	public static List<String> getGroupCityList() {
		// Each entry joins the two fields, so a city named "X" with code "Y" becomes "X|Y";
		// callers split on "|" to recover them.
		List<String> groupCitylist = new ArrayList<String>();
		String groupCity = SharedPreferencesUtility.getString("groupcity", "");
		if (StringUtility.isNotBlank(groupCity)) {
			JSONArray citysAry = JSONHelper.string2JSONArray(groupCity);
			String cityname = null;
			String citycode = null;
			JSONObject info = null;
			for (int ii = 0; ii < citysAry.length(); ii++) {
				info = (JSONObject) JSONHelper.getObject(citysAry, ii);
				cityname = JSONHelper.getString(info, "cityname");
				citycode = JSONHelper.getString(info, "citycode");
				groupCitylist.add(cityname + "|" + citycode);
			}
		}
		return groupCitylist;
	}


	
	//当前活跃activity
	private static String activeActivityName = null;
	
	/**
	 * Stores the class name, not the Activity, so no reference to the Activity is kept; null
	 * clears it.
	 */
	public static void setActiveActivityName(Activity act){
		if(act!=null){
			activeActivityName = act.getClass().getName();
		}else{
			activeActivityName = null;
		}
	}
	
	//判断是否处于activty顶端
	public static boolean isAtTop(Class<? extends Activity> actClass){
		// Compares fully qualified class names; false when no activity has been recorded.
		return activeActivityName ==null?false:activeActivityName.equals(actClass.getName());
	}
	

	
	//最后一次定位信息
	private static AMapLocation lastLocation = null;
	/**
	 * On first use, builds a "network" location from the stored coordinates, with 0 for a missing
	 * coordinate; the result is then cached until destory sets it to null.
	 */
	public static AMapLocation getLastLocation(){
		if(lastLocation == null){
			double lng = SharedPreferencesUtility.getDouble(Constants.PREFERENCES_ITEM_LAST_LNG, 0d);
			double lat = SharedPreferencesUtility.getDouble(Constants.PREFERENCES_ITEM_LAST_LAT, 0d);
			String cityCode = SharedPreferencesUtility.getString(Constants.PREFERENCES_ITEM_LAST_CITYCODE, "010");//默认北京
			lastLocation = new AMapLocation("network");
			lastLocation.setLatitude(lat);
			lastLocation.setLongitude(lng);
			lastLocation.setCityCode(cityCode);	
		}
		return lastLocation;
	}
	

	public static void setLastLocation(AMapLocation lastLocation) {
		// Ignores null locations and any with a zero latitude or longitude, so the stored
		// coordinates keep their last non-zero values.
		if(lastLocation!=null && lastLocation.getLatitude()!=0 && lastLocation.getLongitude() != 0){
			SysInfo.lastLocation = lastLocation;
			SharedPreferencesUtility.putFloat(Constants.PREFERENCES_ITEM_LAST_LNG, (float)lastLocation.getLongitude());	
			SharedPreferencesUtility.putFloat(Constants.PREFERENCES_ITEM_LAST_LAT, (float)lastLocation.getLatitude());
			SharedPreferencesUtility.putString(Constants.PREFERENCES_ITEM_LAST_CITYCODE, lastLocation.getCityCode());	
			// The time is stored in seconds, corrected by the server offset through
			// getCurrentTime.
			SharedPreferencesUtility.putLong(Constants.PREFERENCES_ITEM_LOCATION_LAST_TIME, getCurrentTime());
		}
	}

	//是否登录
	private static boolean logined = false;

	public static boolean isLogined() {
		return logined;
	}

	public static void setLogined(boolean logined) {
		SysInfo.logined = logined;
	}
	

	
	public static String getApptype() {
		return SysInfo.apptype;
	}
	

	
	private static String token;
	private static long userid = 0;
	private static String password;
	private static String cmAddr;
	private static int cmPort;
	private static String servAddr;
	private static String resupaddr;
	private static String resdownaddr;
	private static String shareaddr;
	private static String rescdnaddr;
	private static String tenpayaddr;
	private static String alipayaddr;
	
	
	public static String getToken() {
		return token;
	}
	public static void setToken(String token) {
		SysInfo.token = token;
	}
	
	/**
	 * 本机用户ID
	 * 
	 */
	public static long getUserid() {
		// 0 means not loaded, so while no id is stored, every call reads "userid" again.
		if(userid == 0){
			userid = SharedPreferencesUtility.getLong("userid", 0);
		}		
		return userid;
	}
	
	
	public static void setUserid(long userid) {
		SysInfo.userid = userid;
	}
	
	public static String getPassword() {
		return password;
	}
	public static void setPassword(String password) {
		SysInfo.password = password;
	}
	public static String getCmAddr() {
		return cmAddr;
	}
	public static void setCmAddr(String cmAddr) {
		SysInfo.cmAddr = cmAddr;
	}
	public static int getCmPort() {
		return cmPort;
	}
	public static void setCmPort(int cmPort) {
		SysInfo.cmPort = cmPort;
	}

	public static final String BASE_URL = "http://app.example/web";

	public static String getServAddr() {
		return servAddr;
	}
	public static void setServAddr(String servAddr) {
		SysInfo.servAddr = servAddr;
	}
	
	public static String getResupaddr() {
		return resupaddr;
	}
	public static void setResupaddr(String resupaddr) {
		SysInfo.resupaddr = resupaddr;
	}
	public static String getResdownaddr() {
		return resdownaddr;
	}
	public static void setResdownaddr(String resdownaddr) {
		SysInfo.resdownaddr = resdownaddr;
	}
	public static String getShareaddr() {
		return shareaddr;
	}
	public static void setShareaddr(String shareaddr) {
		SysInfo.shareaddr = shareaddr;
	}
	public static String getRescdnaddr() {
		return rescdnaddr;
	}
	public static void setRescdnaddr(String rescdnaddr) {
		SysInfo.rescdnaddr = rescdnaddr;
	}
	public static String getTenpayaddr() {
		// The pay addresses fall back to the stored preference when the field is empty; their
		// setters change memory only.
		if(StringUtil.isNullOrEmpty(tenpayaddr)) tenpayaddr = SharedPreferencesUtility.getString("tenpayaddr", "");
		return tenpayaddr;
	}
	public static void setTenpayaddr(String tenpayaddr) {
		SysInfo.tenpayaddr = tenpayaddr;
	}
	public static String getAlipayaddr() {
		if(StringUtil.isNullOrEmpty(alipayaddr)) alipayaddr = SharedPreferencesUtility.getString("alipayaddr", "");
		return alipayaddr;
	}
	public static void setAlipayaddr(String alipayaddr) {
		SysInfo.alipayaddr = alipayaddr;
	}
	
	
	/**
	 * Socket Handler
	 */
	private static SocketHandler socketHandler = null;
	
	/**
	 * Callers must catch NetworkException when no handler has been set; destory does exactly that.
	 */
	public static SocketHandler getSocketHandler() throws NetworkException {
		if (socketHandler == null)
			throw new NetworkException("SocketHandler is NULL!");		
		return socketHandler;
	}
	
	public static void setSocketHandler(SocketHandler socketHandler) {
		SysInfo.socketHandler = socketHandler;
	}
	
	/**
	 * 心跳包发送间隔
	 */
	private static long hbinterval = 60000;

	public static long getHbinterval() {
		return hbinterval;
	}
	public static void setHbinterval(long hbinterval) {
		SysInfo.hbinterval = hbinterval;
	}
	/**
	 * 服务器和本机的系统时间差
	 */
	private static long timeGap = 0;
	private static long ltimeGap = 0;
	/**
	 * timeGap is in seconds and is added by getCurrentTime; ltimeGap is in milliseconds and is
	 * added by getCurrentLTime.
	 */
	public static void setTimeGap(long timeGap) {
		SysInfo.timeGap = timeGap;
	}
	public static void setLTimeGap(long ltimeGap) {
		SysInfo.ltimeGap = ltimeGap;
	}
	
	/**
	 * Example: if the server runs 30 s ahead and timeGap is 30, a local time of 1000 s gives 1030.
	 */
	public static long getCurrentTime(){
		return System.currentTimeMillis()/1000 + timeGap;
	}
	
	public static long getCurrentLTime(){
		return System.currentTimeMillis() + ltimeGap;
	}
	
	private static int lastSequence;

	// 以当前毫秒时间去掉高位数字作为序列号; 同一毫秒内的请求顺延, 各有自己的序列号
	public static synchronized int getSequence(){
		// Drops the leading digits of the corrected millisecond time so that the rest fits in an
		// int.
		long currentTimeMillis = getCurrentLTime();
		String _piv;
		// A 13-digit value loses 4 digits: 1700000123456 gives "000123456", which parses to
		// 123456. A 14-digit value loses 5, so at most 9 digits remain, no more than 999999999.
		if (currentTimeMillis < 10000000000000L) {
			_piv = ("" + currentTimeMillis).substring(4);
		} else {
			_piv = ("" + currentTimeMillis).substring(5);
		}
		int piv = Integer.parseInt(_piv);
		// If the new value is at most the last one and less than 1000 below it, it is moved to
		// last+1. With last 123456, a second call in the same millisecond gets 123457. A value
		// 1000 or more below is kept as is, so the counter can restart.
		if (piv <= lastSequence && piv > lastSequence - 1000) {
			piv = lastSequence + 1;
		}
		lastSequence = piv;
		return piv;
	}
	
	
	//与服务器连接状态：1，已连接，0：未连接
	private static int busiConnectionState = 0;
	public static int getBusiConnectionState() {
		return busiConnectionState;
	}
	public static void setBusiConnectionState(int busiConnectionState) {
		SysInfo.busiConnectionState = busiConnectionState;
	}
	
	//网络连接状态：1，已连接，0：未连接
	private static int networkConnectionState = 1;
	public static int getNetworkConnectionState() {
		return networkConnectionState;
	}
	public static void setNetworkConnectionState(int networkConnectionState) {
		SysInfo.networkConnectionState = networkConnectionState;
	}
	
	//IMEI
	private static String IMEI = null;
	public static String getIMEI(){
		// Runs only when the userid field is already non-zero. It checks the field, not getUserid,
		// so it returns null until the id has been set or loaded.
		if(IMEI==null && userid != 0){
			IMEI = SharedPreferencesUtility.getString("imei", null);
			if(IMEI==null){
				try{
					TelephonyManager tm = (TelephonyManager) NightSeApplication.getAppContext().getSystemService(android.content.Context.TELEPHONY_SERVICE);
					IMEI = tm.getDeviceId();
					// A null device id makes indexOf throw; the empty catch swallows that and the
					// fallback below is used.
					if(IMEI.indexOf("000000000000000")!=-1){
						//如果imei无效则重新生成
						IMEI = null;
					}
				}catch(Exception ex){}
			}
			if(IMEI==null){
				IMEI = apptype;
				//补足13位，以userid补0为IMEI
				int len = 13-(""+userid).length();
				// Pads with zeros so that the id part is 13 digits after the apptype prefix. For
				// userid 12345, len is 8, giving "A" followed by eight zeros and then 12345. An id
				// longer than 13 digits makes len negative, so no zeros are added.
				for(int i=0; i<len; i++){
					IMEI = IMEI+"0";
				}
				IMEI = IMEI + userid;
			}
		}
		return IMEI;
	}
	
	public static void setIMEI(String iMEI) {
		IMEI = iMEI;
	}
	
	/**
	 * Order matters: the push alias and the per-user "loginState" key are built from getUserid
	 * before setUserid(0) clears the id.
	 */
	public static void destory(){
		SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_MATCH, 1);
		SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_CHAT, 1);
		AlarmHelper.cancel();
		PushHelper.unbindAlias(NightSeApplication.getAppContext(), String.valueOf(SysInfo.getUserid()));
		PushHelper.stopPush();
		SharedPreferencesUtility.putInt("loginState" + SysInfo.getUserid(), 0);
		ImageLoaderUtil.clearMemoryCache();
		EventBus.getDefault().clear();
		
		// Removes the stored session values, server addresses and password flags, so the lazy
		// getters find nothing to reload after logout.
		SharedPreferencesUtility.remove("cmAddr");
		SharedPreferencesUtility.remove("cmPort");
		SharedPreferencesUtility.remove("token");
		SharedPreferencesUtility.remove("servAddr");
		SharedPreferencesUtility.remove("loginState");
		SharedPreferencesUtility.remove("imei");
		SharedPreferencesUtility.remove("userid");
		SharedPreferencesUtility.remove("loginStatus");
		SharedPreferencesUtility.remove("loginState");
		SharedPreferencesUtility.remove("haspasswd");
		SharedPreferencesUtility.remove("haspaypasswd");
		SharedPreferencesUtility.remove("hasmobile");
		SharedPreferencesUtility.remove("alipayaddr");
		SharedPreferencesUtility.remove("tenpayaddr");
		SharedPreferencesUtility.remove("rescdnaddr");
		SharedPreferencesUtility.remove("shareaddr");
		SharedPreferencesUtility.remove("resUpAddr");
		SharedPreferencesUtility.remove("resDownAddr");
		
		setLogined(false);

		setUserid(0);
		setLoginUsername("");

		// If no socket handler was set, getSocketHandler throws, and the empty catch lets the
		// teardown go on.
		try {
			getSocketHandler().destroy();
		} catch (NetworkException e) {
		}
		DatabaseHelper.clear();
		lastLocation = null;
		busiConnectionState = 0;
		IMEI = null;
		
		// Resets the in-memory session fields and restores the heartbeat interval to its initial
		// 60000.
		token = null;
		userid = 0;
		password = null;
		cmAddr = null;
		cmPort = 0;
		servAddr = null;
		hbinterval = 60000;
		timeGap = 0;
		logined = false;
		loginUsername = "";
	}

}
