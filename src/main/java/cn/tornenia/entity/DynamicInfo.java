/*
 * Holds one feed post and decodes its resource string into URLs or text according to the post
 * type. For image posts, getSmallUrlList and getBigUrlList split the "small|big" pairs separated
 * by ";" into arrays and pass each part through FileUtility.getFileURL. For video posts,
 * getVideoCut and getVideoUrl pick one part of "cut|video" and pass it through
 * FileUtility.getFileCDNURL. For link posts, getLinkUrl and getLinkTitle return the parts of
 * "url|title" unchanged. None of the decoders reads type, so the caller has to choose the one that
 * matches the post.
 */
package cn.tornenia.entity;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.StringUtility;

import java.util.List;

/**
 * 动态。resource随type而定：
 * 图片（2、12）为"小图|大图"，多张以";"分隔；视频（4）为"截图|视频"；链接（5）为"链接地址|链接标题"。
 */
public class DynamicInfo extends BaseEntity {

	/**
	 * Fixed at 1L; changing it stops instances serialized under the old value from being read
	 * back.
	 */
	private static final long serialVersionUID = 1L;

	/** 范围 */
	private int scope;

	private long infoid;

	private long userid;

	private String username;

	private String shead;

	private int sex;

	/** 0、11、13文字，2、12图片，4视频，5链接 */
	private int type;

	private String content;

	/** 资源，见类说明 */
	private String resource;

	/** 图片尺寸"宽|高" */
	private String ressize;

	/** 秒 */
	private long time;

	/** 自己点赞的id，0为未赞 */
	private int praiseid;

	private int praise;

	private int comment;

	/** 地址 */
	private String addr;

	/** 赞数 */
	private int npraise;

	/** 评论数 */
	private int ncomment;

	/** 播放数 */
	private int nplay;

	/** 距离 */
	private double distance;

	private double lng;

	private double lat;

	private String citycode;

	/** 是否推荐 */
	private int recommend;

	/** 是否热门 */
	private int hot;

	/** 发布者 */
	private UserInfo userInfo;

	/** 评论 */
	private List<ReplyInfoEntity> commentsList;

	/** 赞 */
	private List<ReplyInfoEntity> praisesList;

	public int getScope() {
		return scope;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	public long getInfoid() {
		return infoid;
	}

	public void setInfoid(long infoid) {
		this.infoid = infoid;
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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getRessize() {
		return ressize;
	}

	public void setRessize(String ressize) {
		this.ressize = ressize;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getPraiseid() {
		return praiseid;
	}

	public void setPraiseid(int praiseid) {
		this.praiseid = praiseid;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public int getNpraise() {
		return npraise;
	}

	public void setNpraise(int npraise) {
		this.npraise = npraise;
	}

	public int getNcomment() {
		return ncomment;
	}

	public void setNcomment(int ncomment) {
		this.ncomment = ncomment;
	}

	public int getNplay() {
		return nplay;
	}

	public void setNplay(int nplay) {
		this.nplay = nplay;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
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

	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	/**
	 * Starts as null, unlike the default UserInfo created in AttentionInfo, BlackInfo and
	 * FriendInfo.
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Comments and praises share ReplyInfoEntity, and its type field tells them apart; both lists
	 * stay null until they are set.
	 */
	public List<ReplyInfoEntity> getCommentsList() {
		return commentsList;
	}

	public void setCommentsList(List<ReplyInfoEntity> commentsList) {
		this.commentsList = commentsList;
	}

	public List<ReplyInfoEntity> getPraisesList() {
		return praisesList;
	}

	public void setPraisesList(List<ReplyInfoEntity> praisesList) {
		this.praisesList = praisesList;
	}

	/**
	 * 各图片的小图地址；resource为空时返回null
	 */
	public String[] getSmallUrlList() {
		return getUrlList(0);
	}

	/**
	 * 各图片的大图地址；resource为空时返回null
	 */
	public String[] getBigUrlList() {
		return getUrlList(1);
	}

	/**
	 * An index of 0 picks the small image and 1 the big one; a piece without "|" gives its only
	 * part for both, so "a|b;c" yields small {a, c} and big {b, c} before FileUtility.getFileURL
	 * is applied with 2.
	 */
	private String[] getUrlList(int index) {
		if (StringUtility.isBlank(resource)) {
			// A blank resource gives null, not an empty array, so callers must check for null
			// before reading the length.
			return null;
		}
		// One entry per ";"-separated piece; String.split drops trailing empty pieces, so "a|b;"
		// yields a single entry.
		String[] images = resource.split(";");
		String[] urls = new String[images.length];
		for (int i = 0; i < images.length; i++) {
			// The "|" is escaped because split takes a regular expression, and an unescaped "|"
			// would split between every character.
			String[] pair = images[i].split("\\|");
			urls[i] = FileUtility.getFileURL(pair.length > index ? pair[index] : pair[0], 2);
		}
		return urls;
	}

	/**
	 * 视频截图地址，没有时为""
	 */
	public String getVideoCut() {
		return getResourcePart(0, 2);
	}

	/**
	 * 视频地址，没有时为""
	 */
	public String getVideoUrl() {
		return getResourcePart(1, 4);
	}

	/**
	 * Splits on every "|" and hands the chosen part, together with fileType, to
	 * FileUtility.getFileCDNURL; for "c|v", index 0 with 2 gives the cut and index 1 with 4 gives
	 * the video.
	 */
	private String getResourcePart(int index, int fileType) {
		if (StringUtility.isBlank(resource)) {
			return "";
		}
		// split drops trailing empty parts, so "c|" has length 1 and the video lookup returns "".
		String[] parts = resource.split("\\|");
		// Covers a resource with fewer parts than index, which would otherwise throw
		// ArrayIndexOutOfBoundsException.
		if (parts.length <= index) {
			return "";
		}
		return FileUtility.getFileCDNURL(parts[index], fileType);
	}

	/**
	 * 链接地址，没有时为""
	 */
	public String getLinkUrl() {
		return getLinkPart(0);
	}

	/**
	 * 链接标题，没有时为""
	 */
	public String getLinkTitle() {
		return getLinkPart(1);
	}

	/**
	 * Unlike getResourcePart, this returns raw strings and does not build URLs.
	 */
	private String getLinkPart(int index) {
		if (StringUtility.isBlank(resource)) {
			return "";
		}
		// The limit of 2 keeps any later "|" inside the title, so "u|a|b" gives the url "u" and
		// the title "a|b"; with a limit, a trailing empty part is kept, so "u|" gives the title
		// "".
		String[] parts = resource.split("\\|", 2);
		// A resource with no "|" at all, such as "u", has one part, so the title falls back to "".
		return parts.length > index ? parts[index] : "";
	}
}
