/*
 * Holds one group album: its name, the activity time in seconds and a list of JSON resource
 * objects.
 */
package cn.tornenia.entity.group;

import cn.tornenia.entity.BaseEntity;

import java.util.List;
import org.json.JSONObject;

/**
 * 群相册
 */
public class GroupAlbum extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/** 相册名 */
	private String albumname;

	/** 活动时间（秒） */
	private long activitytime;

	/** 资源，每项含"res" */
	private List<JSONObject> resList;

	public String getAlbumname() {
		return albumname;
	}

	public void setAlbumname(String albumname) {
		this.albumname = albumname;
	}

	public long getActivitytime() {
		return activitytime;
	}

	public void setActivitytime(long activitytime) {
		this.activitytime = activitytime;
	}

	public List<JSONObject> getResList() {
		return resList;
	}

	/**
	 * The list reference is stored as given, so later changes by the caller show here. It stays
	 * null until set.
	 */
	public void setResList(List<JSONObject> resList) {
		this.resList = resList;
	}
}
