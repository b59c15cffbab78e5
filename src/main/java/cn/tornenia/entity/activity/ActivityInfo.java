/*
 * Models a party as loaded for display: times in seconds, headcounts and caps overall and per sex,
 * per-sex fees in cents with discount rates, organizer, club, location and the viewer's own order.
 * Most members are plain accessors. getFormatStarttime formats starttime through DateUtility.
 * getUsersList unpacks the avatar text in list. getSmallUrlList and getBigUrlList both delegate to
 * getPicUrlList, which splits pics into entries and picks the small or big half of each. Every
 * derived call reparses its source field and returns a new list, so nothing is cached.
 */
package cn.tornenia.entity.activity;

import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 派对
 */
public class ActivityInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private long activityid;

	private String activityname;

	/** 主题 */
	private String theme;

	/** 封面 */
	private String cover;

	private String blogo;

	/** 入场券号 */
	private String ticket;

	/** 0进行中 */
	private int status;

	/** 开始时间（秒） */
	private long starttime;

	/** 结束时间（秒） */
	private long endtime;

	/** 报名截止（秒） */
	private long lastordertime;

	/** 已报名人数 */
	private int num;

	/** 人数上限 */
	private int maxnum;

	/**
	 * These per-sex counts and caps sit beside num and maxnum; no code here checks that they add
	 * up or stay within the caps.
	 */
	private int nummale;

	private int numfemale;

	private int maxnummale;

	private int maxnumfemale;

	/** 男士费用（分） */
	private int costmale;

	/** 女士费用（分） */
	private int costfemale;

	/** 现场支付 */
	private int payonspot;

	/** 男士折扣率，1为不打折 */
	private double ratemale;

	/** 女士折扣率，1为不打折 */
	private double ratefemale;

	private String ratedesc;

	private int opentype;

	private int usecoupons;

	/** 自己的订单，0为未报名 */
	private long orderid;

	private long clubid;

	private String clubname;

	private String addr;

	/**
	 * Coordinates default to 0.0 until set, and 0.0 is itself a real coordinate, so it does not
	 * mark a missing location.
	 */
	private double lng;

	private double lat;

	private String citycode;

	/** 介绍 */
	private String intro;

	/** 介绍图片"小图|大图"，多张以";"分隔 */
	private String pics;

	/** 报名成员头像 */
	private String list;

	private String inviteslogan;

	private String review;

	private String preview;

	private String chat;

	private String sharerebates;

	private String tagid;

	/** 浏览数 */
	private int viewcount;

	/** 是否开场 */
	private int opening;

	private int openingincome;

	private String income;

	private int openingnum;

	/** 发起方类型 */
	private int orgtype;

	private long orgid;

	private String orglogo;

	private String orgname;

	private String grouplist;

	private String mobile;

	private long userid;

	private String shead;

	private String username;

	public long getActivityid() {
		return activityid;
	}

	public void setActivityid(long activityid) {
		this.activityid = activityid;
	}

	public String getActivityname() {
		return activityname;
	}

	public void setActivityname(String activityname) {
		this.activityname = activityname;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getBlogo() {
		return blogo;
	}

	public void setBlogo(String blogo) {
		this.blogo = blogo;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public long getLastordertime() {
		return lastordertime;
	}

	public void setLastordertime(long lastordertime) {
		this.lastordertime = lastordertime;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getMaxnum() {
		return maxnum;
	}

	public void setMaxnum(int maxnum) {
		this.maxnum = maxnum;
	}

	public int getNummale() {
		return nummale;
	}

	public void setNummale(int nummale) {
		this.nummale = nummale;
	}

	public int getNumfemale() {
		return numfemale;
	}

	public void setNumfemale(int numfemale) {
		this.numfemale = numfemale;
	}

	public int getMaxnummale() {
		return maxnummale;
	}

	public void setMaxnummale(int maxnummale) {
		this.maxnummale = maxnummale;
	}

	public int getMaxnumfemale() {
		return maxnumfemale;
	}

	public void setMaxnumfemale(int maxnumfemale) {
		this.maxnumfemale = maxnumfemale;
	}

	public int getCostmale() {
		return costmale;
	}

	public void setCostmale(int costmale) {
		this.costmale = costmale;
	}

	public int getCostfemale() {
		return costfemale;
	}

	public void setCostfemale(int costfemale) {
		this.costfemale = costfemale;
	}

	public int getPayonspot() {
		return payonspot;
	}

	public void setPayonspot(int payonspot) {
		this.payonspot = payonspot;
	}

	public double getRatemale() {
		return ratemale;
	}

	public void setRatemale(double ratemale) {
		this.ratemale = ratemale;
	}

	public double getRatefemale() {
		return ratefemale;
	}

	public void setRatefemale(double ratefemale) {
		this.ratefemale = ratefemale;
	}

	public String getRatedesc() {
		return ratedesc;
	}

	public void setRatedesc(String ratedesc) {
		this.ratedesc = ratedesc;
	}

	public int getOpentype() {
		return opentype;
	}

	public void setOpentype(int opentype) {
		this.opentype = opentype;
	}

	public int getUsecoupons() {
		return usecoupons;
	}

	public void setUsecoupons(int usecoupons) {
		this.usecoupons = usecoupons;
	}

	public long getOrderid() {
		return orderid;
	}

	public void setOrderid(long orderid) {
		this.orderid = orderid;
	}

	public long getClubid() {
		return clubid;
	}

	public void setClubid(long clubid) {
		this.clubid = clubid;
	}

	public String getClubname() {
		return clubname;
	}

	public void setClubname(String clubname) {
		this.clubname = clubname;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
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

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	/**
	 * Returns the raw packed text; getUsersList gives the parsed avatar list built from it.
	 */
	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public String getInviteslogan() {
		return inviteslogan;
	}

	public void setInviteslogan(String inviteslogan) {
		this.inviteslogan = inviteslogan;
	}

	public String getReview() {
		return review;
	}

	public void setReview(String review) {
		this.review = review;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getChat() {
		return chat;
	}

	public void setChat(String chat) {
		this.chat = chat;
	}

	public String getSharerebates() {
		return sharerebates;
	}

	public void setSharerebates(String sharerebates) {
		this.sharerebates = sharerebates;
	}

	public String getTagid() {
		return tagid;
	}

	public void setTagid(String tagid) {
		this.tagid = tagid;
	}

	public int getViewcount() {
		return viewcount;
	}

	public void setViewcount(int viewcount) {
		this.viewcount = viewcount;
	}

	public int getOpening() {
		return opening;
	}

	public void setOpening(int opening) {
		this.opening = opening;
	}

	public int getOpeningincome() {
		return openingincome;
	}

	public void setOpeningincome(int openingincome) {
		this.openingincome = openingincome;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public int getOpeningnum() {
		return openingnum;
	}

	public void setOpeningnum(int openingnum) {
		this.openingnum = openingnum;
	}

	public int getOrgtype() {
		return orgtype;
	}

	public void setOrgtype(int orgtype) {
		this.orgtype = orgtype;
	}

	public long getOrgid() {
		return orgid;
	}

	public void setOrgid(long orgid) {
		this.orgid = orgid;
	}

	public String getOrglogo() {
		return orglogo;
	}

	public void setOrglogo(String orglogo) {
		this.orglogo = orglogo;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public String getGrouplist() {
		return grouplist;
	}

	public void setGrouplist(String grouplist) {
		this.grouplist = grouplist;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getShead() {
		return shead;
	}

	public void setShead(String shead) {
		this.shead = shead;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * 开始时间，格式yyyy-MM-dd HH:mm
	 */
	public String getFormatStarttime() {
		// Passes starttime in seconds as stored, with style code 2. ActivityInvite makes the same
		// call, so both show the start time alike.
		return DateUtility.getStrDate(starttime, 2);
	}

	/**
	 * 报名成员的头像；list为JSON数组（头像或含shead的对象）或以";"分隔
	 */
	public List<String> getUsersList() {
		// The same fresh list is returned in the blank case too, so callers never get null and
		// edits to the result leave list unchanged.
		List<String> usersList = new ArrayList<String>();
		if (StringUtility.isBlank(list)) {
			return usersList;
		}
		// Whitespace is trimmed only for this format test. Text starting with "[" is read as a
		// JSON array; anything else is read as semicolon-separated values.
		if (list.trim().startsWith("[")) {
			JSONArray jsonArray = JSONHelper.string2JSONArray(list);
			for (int i = 0; i < jsonArray.length(); i++) {
				Object item = JSONHelper.getObject(jsonArray, i);
				// An object element contributes its "shead" value. Any other non-null element,
				// such as a plain string, contributes its toString(). Null elements are skipped,
				// so the result can be shorter than the array.
				if (item instanceof JSONObject) {
					usersList.add(JSONHelper.getString((JSONObject) item, "shead"));
				} else if (item != null) {
					usersList.add(item.toString());
				}
			}
		} else {
			// Example: "a.jpg;b.jpg;" yields two entries because String.split drops trailing empty
			// strings, while "a;;b" still yields an empty middle entry.
			String[] users = list.split(";");
			for (int i = 0; i < users.length; i++) {
				usersList.add(users[i]);
			}
		}
		return usersList;
	}

	/**
	 * 介绍图片的小图地址
	 */
	public List<String> getSmallUrlList() {
		// Index 0 takes the part before "|"; for an entry "s1|b1" that is s1.
		return getPicUrlList(0);
	}

	/**
	 * 介绍图片的大图地址，与小图一一对应
	 */
	public List<String> getBigUrlList() {
		// Index 1 takes the part after "|". It falls back to the small address when an entry has
		// no big one.
		return getPicUrlList(1);
	}

	/**
	 * Each chosen part goes through FileUtility.getFileURL with code 2. Both public lists come
	 * from the same split of pics, so their sizes match and the i-th small and big entries belong
	 * to the same picture.
	 */
	private List<String> getPicUrlList(int index) {
		List<String> urlList = new ArrayList<String>();
		if (StringUtility.isBlank(pics)) {
			return urlList;
		}
		// Trailing empty entries are dropped by String.split, so "s1|b1;s2|b2;" gives two
		// pictures.
		String[] images = pics.split(";");
		for (int i = 0; i < images.length; i++) {
			// The bar is escaped because split takes a regular expression, and a bare "|" would
			// match the empty string and cut the entry into single characters.
			String[] pair = images[i].split("\\|");
			// Uses the first part when the entry has no "|". Example: for pics "s1|b1;s2", the big
			// list is built from b1 and s2, and the small list from s1 and s2.
			urlList.add(FileUtility.getFileURL(pair.length > index ? pair[index] : pair[0], 2));
		}
		return urlList;
	}
}
