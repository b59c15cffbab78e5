/*
 * Maps a party invitation onto the activity_invite table, with one Column annotation per stored
 * field. It carries the party's id, name, theme and start time together with the inviting user's
 * id, name, sex, birthday and two image fields. Its only derived getter renders the start time the
 * same way ActivityInfo does.
 */
package cn.tornenia.entity.activity;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Table;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.entity.BaseEntity;

/**
 * 派对邀请（activity_invite表）
 */
@Table(name = "activity_invite")
public class ActivityInvite extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Column types pair Java long and int fields with INTEGER and String fields with TEXT. The
	 * name in each annotation matches its field name, so renaming a field does not rename its
	 * column.
	 */
	@Column(name = "activityid", type = ColumnType.INTEGER)
	private long activityid;

	@Column(name = "activityname", type = ColumnType.TEXT)
	private String activityname;

	@Column(name = "theme", type = ColumnType.TEXT)
	private String theme;

	/** 开始时间（秒） */
	@Column(name = "starttime", type = ColumnType.INTEGER)
	private long starttime;

	/** 邀请者 */
	@Column(name = "userid", type = ColumnType.INTEGER)
	private long userid;

	@Column(name = "username", type = ColumnType.TEXT)
	private String username;

	@Column(name = "sex", type = ColumnType.INTEGER)
	private int sex;

	/**
	 * birthday is kept as TEXT, so it is stored exactly as given rather than as a number.
	 */
	@Column(name = "birthday", type = ColumnType.TEXT)
	private String birthday;

	@Column(name = "blogo", type = ColumnType.TEXT)
	private String blogo;

	@Column(name = "shead", type = ColumnType.TEXT)
	private String shead;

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

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBlogo() {
		return blogo;
	}

	public void setBlogo(String blogo) {
		this.blogo = blogo;
	}

	public String getShead() {
		return shead;
	}

	public void setShead(String shead) {
		this.shead = shead;
	}

	/**
	 * 开始时间，格式yyyy-MM-dd HH:mm
	 */
	public String getFormatStarttime() {
		// starttime stays in seconds and goes to DateUtility unconverted, with the same style code
		// 2 used in ActivityInfo.
		return DateUtility.getStrDate(starttime, 2);
	}
}
