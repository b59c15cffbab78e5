/*
 * Describes a club with its location, sign-in state and running counters. Only clubid, clubname
 * and signin carry @Column, so only those three are declared as columns of club_info.
 */
package cn.tornenia.entity;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;

/**
 * 俱乐部（club_info表只存clubid、clubname、signin）
 */
@Table(name = "club_info")
public class ClubInfo extends BaseEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "clubid", type = ColumnType.INTEGER)
	private long clubid;

	@Column(name = "clubname", type = ColumnType.TEXT)
	private String clubname;

	private double lng;

	private double lat;

	/** 是否推荐 */
	private int preferred;

	/** 是否已签到 */
	@Column(name = "signin", type = ColumnType.INTEGER)
	private int signin;

	/** 当前人数 */
	private int signinnow;

	/** 累计人数 */
	private int signinmore;

	/** 累计配对 */
	private int matchedmore;

	/** 累计搭讪 */
	private int saysthmore;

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

	public int getPreferred() {
		return preferred;
	}

	public void setPreferred(int preferred) {
		this.preferred = preferred;
	}

	public int getSignin() {
		return signin;
	}

	public void setSignin(int signin) {
		this.signin = signin;
	}

	public int getSigninnow() {
		return signinnow;
	}

	public void setSigninnow(int signinnow) {
		this.signinnow = signinnow;
	}

	public int getSigninmore() {
		return signinmore;
	}

	public void setSigninmore(int signinmore) {
		this.signinmore = signinmore;
	}

	public int getMatchedmore() {
		return matchedmore;
	}

	public void setMatchedmore(int matchedmore) {
		this.matchedmore = matchedmore;
	}

	public int getSaysthmore() {
		return saysthmore;
	}

	public void setSaysthmore(int saysthmore) {
		this.saysthmore = saysthmore;
	}
}
