/*
 * Groups two Chat5UserInfo objects with two String fields and two lists. Nothing in this class
 * converts between the strings and the lists, so whoever fills it keeps them consistent.
 */
package cn.tornenia.entity.chat5;

import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityInfo;

import java.util.List;

public class Chat5UserInfo2 {

	private Chat5UserInfo chat5UserInfo1;
	private Chat5UserInfo chat5UserInfo2;
	
	private String likePersonList;
	private String partyList;
	
	/** 喜爱的人 **/
	private List<UserInfo> likedList = null;
	/**
	 * Both lists start null rather than empty, so their getters return null until a setter is
	 * called.
	 */
	private List<ActivityInfo> activityList = null;
	
	public String getLikePersonList() {
		return likePersonList;
	}

	public void setLikePersonList(String likePersonList) {
		this.likePersonList = likePersonList;
	}

	public String getPartyList() {
		return partyList;
	}

	public void setPartyList(String partyList) {
		this.partyList = partyList;
	}
	
	public Chat5UserInfo getChat5UserInfo1() {
		return chat5UserInfo1;
	}

	public void setChat5UserInfo1(Chat5UserInfo chat5UserInfo1) {
		this.chat5UserInfo1 = chat5UserInfo1;
	}

	public Chat5UserInfo getChat5UserInfo2() {
		return chat5UserInfo2;
	}

	public void setChat5UserInfo2(Chat5UserInfo chat5UserInfo2) {
		this.chat5UserInfo2 = chat5UserInfo2;
	}
	
	public List<UserInfo> getLikedList() {
		return likedList;
	}

	public void setLikedList(List<UserInfo> likedList) {
		this.likedList = likedList;
	}
	
	public List<ActivityInfo> getActivityList() {
		return activityList;
	}

	public void setActivityList(List<ActivityInfo> activityList) {
		this.activityList = activityList;
	}

}
