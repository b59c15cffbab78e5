/*
 * Wraps one ActivityInvite in a Serializable holder for the party invite panel; both the
 * constructor and the setter just store the reference they are given.
 */
package cn.tornenia.view.party.bean;

import java.io.Serializable;

import cn.tornenia.entity.activity.ActivityInvite;

/**
 * 派对邀请面板带的邀请内容
 */
public class ActivityInviteData implements Serializable {

	private static final long serialVersionUID = 1L;

	private ActivityInvite activityInvite;

	public ActivityInviteData() {
	}

	public ActivityInviteData(ActivityInvite activityInvite) {
		this.activityInvite = activityInvite;
	}

	public ActivityInvite getActivityInvite() {
		return activityInvite;
	}

	public void setActivityInvite(ActivityInvite activityInvite) {
		this.activityInvite = activityInvite;
	}
}
