/*
 * Stores a user's check-in at a club as one row of club_user, keyed by the @Id field userid. The
 * other mapped columns give the club, the check-in time, the seat type, the seat and a type code.
 * The user's profile rides along in memory.
 */
package cn.tornenia.entity.club;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.UserInfo;

/**
 * 俱乐部中的用户（club_user表）。以userid为主键：一个用户同时只在一个俱乐部签到，
 * 再次保存时整行（所有列都是inSimple）更新为新的俱乐部和座位
 */
@Table(name = "club_user")
public class ClubUserInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "userid", type = ColumnType.INTEGER)
	private long userid;

	@Column(name = "clubid", type = ColumnType.INTEGER, inSimple = true)
	private long clubid;

	/** 签到时间 */
	@Column(name = "time", type = ColumnType.INTEGER, inSimple = true)
	private long time;

	/** 座位类型 */
	@Column(name = "seattype", type = ColumnType.INTEGER, inSimple = true)
	private int seattype;

	/** 座位 */
	@Column(name = "seat", type = ColumnType.TEXT, inSimple = true)
	private String seat;

	/**
	 * type is a bare int with no named values here, and it defaults to 0 until set.
	 */
	@Column(name = "type", type = ColumnType.INTEGER, inSimple = true)
	private int type;

	/** 用户资料 */
	private UserInfo userInfo;

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public long getClubid() {
		return clubid;
	}

	public void setClubid(long clubid) {
		this.clubid = clubid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getSeattype() {
		return seattype;
	}

	public void setSeattype(int seattype) {
		this.seattype = seattype;
	}

	/**
	 * seat is TEXT while seattype is INTEGER; they are set separately, and nothing here checks
	 * that they agree.
	 */
	public String getSeat() {
		return seat;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * userInfo carries no Column annotation, unlike every other field, so it is not among the
	 * mapped columns and is attached through setUserInfo.
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
