/*
 * Maps a row of the activity_chat table to a chat message and derives preview text, local file
 * paths and download URLs from its content field. The type field decides how content is read. Most
 * non-text types pack several values into content separated by '|', and each accessor splits it
 * again on every call and returns null when the type does not match. Local path accessors resolve
 * a name against a fixed directory and pass it through isInsideDir, returning null when the file
 * lies outside that directory.
 */
package cn.tornenia.entity.activity;

import android.content.Context;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.qiuou.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

@Table(name = "activity_chat")
public class ActivityChatEntity extends BaseEntity{
	
	/**
	 * 0 文本 1语音 2图片 3位置 4动态分享 5视频消息
	 */
	public static final int CONTENT_TYPE_TXT = 0;
	public static final int CONTENT_TYPE_VOICE = 1;
	public static final int CONTENT_TYPE_IMAGE = 2;
	public static final int CONTENT_TYPE_LOCATION = 3;
	/**
	 * Only types 0 to 4 have constants; video (5) and types 6 and 8 are matched by literal numbers
	 * in the methods below.
	 */
	public static final int CONTENT_TYPE_DYNAMIC = 4;
	
	

	/**
	 * Auto-incrementing primary key of the activity_chat table.
	 */
	@Column(name = "msgid", type = ColumnType.INTEGER)
	@Id(autoIncrement=true)
	private long msgid;
	
	@Column(name = "activityid", type = ColumnType.INTEGER)
	private long activityid;
	@Column(name = "userid", type = ColumnType.INTEGER)
	private long userid;
	@Column(name = "username", type = ColumnType.TEXT)
	private String username;
	@Column(name = "shead", type = ColumnType.TEXT)
	private String shead;
	@Column(name = "content", type = ColumnType.TEXT)
	private String content;
	/**
	 * 0 文本 1语音 2图片  3位置
	 */
	@Column(name = "type", type = ColumnType.INTEGER)
	private int type;
	@Column(name = "time", type = ColumnType.INTEGER)
	private long time;
	@Column(name = "ltime", type = ColumnType.INTEGER)
	private long ltime;
	@Column(name = "status", type = ColumnType.INTEGER)
	private int status;
	
	@Column(name = "tuserid", type = ColumnType.INTEGER)
	private long tuserid;
	@Column(name = "sex", type = ColumnType.INTEGER)
	private int sex;
	
	private long showTime;
	@Column(name = "birthday", type = ColumnType.TEXT)
	private String birthday;
	@Column(name = "seq", type = ColumnType.INTEGER)
	private int seq;
	@Column(name = "lng", type = ColumnType.REAL)
	private double lng;
	@Column(name = "lat", type = ColumnType.REAL)
	private double lat;
	
	/** 是否显示时间 **/
	private boolean isShowTime;
	
	
	public long getMsgid() {
		return msgid;
	}
	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}
	public long getActivityid() {
		return activityid;
	}
	public void setActivityid(long activityid) {
		this.activityid = activityid;
	}
	public long getUserid() {
		return userid;
	}
	public void setUserid(long userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getShead() {
		return shead;
	}
	public void setShead(String shead) {
		this.shead = shead;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public long getLtime() {
		return ltime;
	}
	public void setLtime(long ltime) {
		this.ltime = ltime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public long getTuserid() {
		return tuserid;
	}
	public void setTuserid(long tuserid) {
		this.tuserid = tuserid;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public long getShowTime() {
		return showTime;
	}
	/**
	 * The two setShowTime overloads write different fields: a long goes to showTime and a boolean
	 * to isShowTime, so setShowTime(0) sets the timestamp, not the flag.
	 */
	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}
	public boolean isShowTime() {
		return isShowTime;
	}
	public void setShowTime(boolean isShowTime) {
		this.isShowTime = isShowTime;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public int getSeq() {
		return seq;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	
	/**
	 * Video content (type 5) is read as "picture|video", and the first field is resolved under the
	 * video picture directory. Content without '|' still works here, since only str[0] is read.
	 */
	public String getVideoPicPath() {
		if(type == 5) {
			String[] str = content.split("\\|");
			File picDir = FileUtility.getVideoPicPath();
			File fOutPic = new File(picDir, str[0]);
			if(!isInsideDir(picDir, fOutPic)) {
				return null;
			}
			return fOutPic.getAbsolutePath();
		}
		return null;

	}
	
	/**
	 * Reads the second field of the same content under the video directory, so video content with
	 * no '|' makes str[1] throw ArrayIndexOutOfBoundsException.
	 */
	public String getVideoPath() {
		if(type == 5) {
			String[] str = content.split("\\|");
			File videoDir = FileUtility.getVideoPath();
			File fOut = new File(videoDir, str[1]);
			if(!isInsideDir(videoDir, fOut)) {
				return null;
			}
			return fOut.getAbsolutePath();
		}
		return null;

	}

	/**
	 * Builds a one-line preview. Text keeps its content with expression codes replaced, and other
	 * types become a localized label wrapped in square brackets. Types with no case below yield
	 * the empty string.
	 */
	public String getSimpleContent(Context context) {
		
		String lmContent = "";
		
		switch (type) {
		//文本
		case 0:
			lmContent = content;
			// The pattern matches "f:n" followed by a number from 1 to 63, such as "f:n12", for
			// ExpressionUtil to replace.
			lmContent = ExpressionUtil.replaceExpressionString(context, lmContent, "f:n(6[0-3]|[1-5][0-9]|[1-9])");
			break;
		//语音
		case 1:
			lmContent = new StringBuilder("[").append(context.getString(R.string.chat_type_voice)).append("]").toString();
			break;
		//图片
		case 2:
			lmContent = new StringBuilder("[").append(context.getString(R.string.chat_type_image)).append("]").toString();
			break;
		//位置
		case 3:
			lmContent = new StringBuilder("[").append(context.getString(R.string.chat_type_location)).append("]").toString();
			break;
		case 4:
			lmContent = new StringBuilder("[").append(context.getString(R.string.chat_type_dynamic)).append("]").toString();
			
			// The preview starts with the generic dynamic label. If the converted content contains
			// '|', its second field picks a more specific label for 61, 101 or 62, and any other
			// number keeps the generic one. Integer.valueOf throws NumberFormatException when that
			// field is not an integer.
			String dynamicStr = UserHelper.unicode2UTF(getContent());
			if(StringUtility.isNotBlank(dynamicStr) && dynamicStr.contains("|")){
				String[] contentArr = dynamicStr.split("\\|");
				int num = Integer.valueOf(contentArr[1]);
				if(num == 61){														//将聊天的消息显示为群动态
					lmContent = new StringBuilder("[").append(context.getString(R.string.chat_type_group)).append("]").toString();
				}else{
					if(num == 101){													//将聊天的消息显示为群招募信息
						lmContent = new StringBuilder("[").append(context.getString(R.string.group_welcome_joinin_title)).append("]").toString();
					} else if(num == 62){											// 活动匹配分享
						lmContent = new StringBuilder("[").append(context.getString(R.string.party_joinin_share)).append("]").toString();
					}
				}
			}
			break;
		case 5:
			lmContent = new StringBuilder("[").append(context.getString(R.string.chat_type_vedio)).append("]").toString();
			break;
		case 6:
			// The whole content is passed as the lookup key, and the description found is wrapped
			// in brackets.
			String decs = ExpressionUtil.findGifDesByUUID(getContent());
			lmContent = new StringBuilder("[").append(decs).append("]").toString();
			break;
		case 8:
            // This local type shadows the field and is the second '|' field of content. A value of
            // 1 or 2 selects one of the two red packet labels, and any other value leaves the
            // preview empty. The case then continues into default, which only breaks.
            int type = Integer.valueOf(getContent().split("\\|")[1]);
            if (type == 1) {
                lmContent = new StringBuilder("[").append(context.getString(R.string.chat_type_redpacket)).append("]").toString();
            } else if (type == 2) {
                lmContent = new StringBuilder("[").append(context.getString(R.string.chat_type_redpacket_msg)).append("]").toString();
            }
		default:
			break;
		}
		
		return lmContent;
	}
	
	/**
	 * Voice content is "uuid|length". Returns the second field as an int, and 0 for other types.
	 * Voice content without a length, which getVoiceUuid accepts, also gives 0.
	 */
	public int getVoiceLenth(){
		if(type == 1){
			String[] lengthArr = content.split("\\|");
			if(lengthArr.length == 2){
				return Integer.parseInt(lengthArr[1]);
			}
		}
		return 0;
	}

	/**
	 * Location content is "lng|lat", read from content rather than from the lng and lat fields.
	 * Both parts are parsed as floats. The result is null for other types, for null content, or
	 * when the part count is not exactly two.
	 */
	public String getLocationMapUrl(){
		
		if(type == CONTENT_TYPE_LOCATION){
			
			if(content != null){
				String[] lgnlat = this.content.split("\\|");
				if(lgnlat.length == 2){
					
	                float lat = Float.parseFloat(lgnlat[1]);
	                float lng = Float.parseFloat(lgnlat[0]);
	                
	                // Locale.US keeps '.' as the decimal separator on comma-decimal devices. %f
	                // prints six decimals, so "120.5|30.25" gives "120.500000,30.250000" for both
	                // the centre and the marker.
	                String url = String.format(Locale.US,
	                        "http://restapi.amap.com/v3/staticmap?location=%f,%f&zoom=14&size=250*200&markers=mid,,A:%f,%f&key=YOUR_AMAP_KEY",
	                        lng, lat,
	                        lng, lat);
					
					return url;
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * Image content is "small|big". Only the first field is used, so content without '|' still
	 * yields a small-image path.
	 */
	public String getSmallFilePath(){
		if(type == 2){
			
			String[] smallUrlArray = this.content.split("\\|");
			
			File path = FileUtility.getLocalMsgImagePath();
			String localPath = path.getAbsolutePath() + File.separator + smallUrlArray[0];
			if(!isInsideDir(path, new File(localPath))){
				return null;
			}
			
			return localPath;
		}
		return null;
	}
	
	public String getBigFilePath(){
		
		if(type == 2){
			
			String[] bigUrlArray = this.content.split("\\|");
			// Unlike the small path, the big path needs exactly two fields and returns null
			// otherwise.
			if(bigUrlArray.length == 2){
			
				File path = FileUtility.getLocalMsgImagePath();
				String localPath = path.getAbsolutePath() + File.separator + bigUrlArray[1];
				if(!isInsideDir(path, new File(localPath))){
					return null;
				}
				
				return localPath;
			}
		}
		return null;
	}
	
	public String getVoiceFilePath(){
		
		// Voice content may be "uuid|length" or a bare name. With exactly two fields the first
		// field is the file name; otherwise the whole content is used. For example, "a1|7" gives
		// "a1", while "a1|7|x" keeps "a1|7|x". getVoiceUuid follows the same rule.
		if(type == 1){
			
			String voiceUrl = this.content;
			String[] voiceUrlArray = this.content.split("\\|");
			if(voiceUrlArray.length == 2){
				voiceUrl = voiceUrlArray[0];
			}
			File path = FileUtility.getLocalMsgVoicePath();
			String localPath = path.getAbsolutePath() + File.separator + voiceUrl;
			if(!isInsideDir(path, new File(localPath))){
				return null;
			}
			
			return localPath;
		}
		return null;
	}
	
	/**
	 * Canonicalizes both paths, which resolves "..", and checks that the file path starts with the
	 * directory plus a trailing separator. With dir "/data/img", the file "/data/img2/a" does not
	 * match "/data/img/", and neither does the directory itself. An IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file){
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Splits like getVoiceFilePath but returns the bare name instead of a path.
	 */
	public String getVoiceUuid(){
		if(type == 1){
			
			String voiceUuid = this.content;
			
			String[] voiceUrlArray = this.content.split("\\|");
			if(voiceUrlArray.length == 2){
				voiceUuid = voiceUrlArray[0];
			}
			return voiceUuid;
		}
		return null;
	}

	/**
	 * Image content without '|' makes bigUrlArray[1] throw ArrayIndexOutOfBoundsException here,
	 * whereas getBigFilePath returns null for it.
	 */
	public String getBigUUID() {
		String bigUUID = null;
		if(type == 2){
			String[] bigUrlArray = this.content.split("\\|");
			bigUUID = bigUrlArray[1];
		}
		
		return bigUUID;
	}
	
	public String getSmallUUID(){
		if(type == 2){
			String[] smallUrlArray = this.content.split("\\|");
			return smallUrlArray[0];
		}
		return null;
	}

	/**
	 * Passes the second field to FileUtility.getFileURL with the same second argument, 2, that
	 * getSmallUrl uses, and splits the same way as getBigUUID.
	 */
	public String getBigUrl() {
		String imgNetUrl = null;
		if(type == 2){
			String uuId = this.content.split("\\|")[1];
			imgNetUrl = FileUtility.getFileURL(uuId, 2);
		}
		return imgNetUrl;
	}
	
	/**
	 * Uses the first field, so it works for content without '|', as getSmallUUID does.
	 */
	public String getSmallUrl(){
		String bImgUrl = null;
		if(type == 2){
			String bUuId = this.content.split("\\|")[0];
			bImgUrl = FileUtility.getFileURL(bUuId, 2);
		}
		return bImgUrl;
	}
}
