/*
 * Carries one user's chat5 profile, preferences and target criteria between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, since a Parcel stores no field names: userInfo as a Serializable, then type, purpose,
 * tags, topic, starsign, the age, height and income values, targettags and targetincome.
 * latesttime, likedList, activityList and userVehicle are not written, so a copy rebuilt from a
 * Parcel has 0 or null for them.
 */
package cn.tornenia.entity.chat5;

import android.os.Parcel;
import android.os.Parcelable;

import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserVehicle;
import cn.tornenia.entity.activity.ActivityInfo;

import java.util.List;

public class Chat5UserInfo implements Parcelable{

	/**
	 * Android uses CREATOR to rebuild instances: createFromParcel delegates to the Parcel
	 * constructor, and newArray only allocates.
	 */
	public static Parcelable.Creator<Chat5UserInfo> CREATOR = new Parcelable.Creator<Chat5UserInfo>() {

        public Chat5UserInfo[] newArray(int size) {
            return new Chat5UserInfo[size];
        }

        public Chat5UserInfo createFromParcel(Parcel in) {
            return new Chat5UserInfo(in);
        }
    };
	
	private int type;
	
	private int purpose;
	
	private String tags;
	private String topic;
	
	/** 星座数据 **/
	private int starsign;
	
	private int agemin;
	private int agemax;
	private int heightmin;
	private int heightmax;
	private int income;
	
	private String targettags;
	private int targetincome;
	private long latesttime;
	/**
	 * Written with writeSerializable, so it travels through Java serialization inside the parcel
	 * rather than as a Parcelable.
	 */
	private UserInfo userInfo;
	/** 喜爱的人 **/
	private List<UserInfo> likedList = null;
	private List<ActivityInfo> activityList = null;
	
	private UserVehicle userVehicle;
	
	/**
	 * Leaves every field at its default, with both lists null.
	 */
	public Chat5UserInfo(){}
	
	/**
	 * Reads in the order writeToParcel writes. A new field must go at the same position in both
	 * methods, or later reads pick up the wrong values.
	 */
	public Chat5UserInfo(Parcel in){
		userInfo = (UserInfo)in.readSerializable();
		
		type = in.readInt();
		
		purpose = in.readInt();
		tags = in.readString();
		topic = in.readString();
		
		/** 星座数据 **/
		starsign = in.readInt();
		
		agemin = in.readInt();
		agemax = in.readInt();
		heightmin = in.readInt();
		heightmax = in.readInt();
		income = in.readInt();
		
		targettags = in.readString();
		targetincome = in.readInt();
	}
	
	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPurpose() {
		return purpose;
	}

	public void setPurpose(int purpose) {
		this.purpose = purpose;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getStarsign() {
		return starsign;
	}

	public void setStarsign(int starsign) {
		this.starsign = starsign;
	}

	public int getAgemin() {
		return agemin;
	}

	public void setAgemin(int agemin) {
		this.agemin = agemin;
	}

	public int getAgemax() {
		return agemax;
	}

	public void setAgemax(int agemax) {
		this.agemax = agemax;
	}

	public int getHeightmin() {
		return heightmin;
	}

	public void setHeightmin(int heightmin) {
		this.heightmin = heightmin;
	}

	public int getHeightmax() {
		return heightmax;
	}

	public void setHeightmax(int heightmax) {
		this.heightmax = heightmax;
	}

	public int getIncome() {
		return income;
	}

	public void setIncome(int income) {
		this.income = income;
	}

	public int getTargetincome() {
		return targetincome;
	}

	public void setTargetincome(int targetincome) {
		this.targetincome = targetincome;
	}

	public String getTargettags() {
		return targettags;
	}

	public void setTargettags(String targettags) {
		this.targettags = targettags;
	}

	public long getLatesttime() {
		return latesttime;
	}

	public void setLatesttime(long latesttime) {
		this.latesttime = latesttime;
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

	public UserVehicle getUserVehicle() {
		return userVehicle;
	}

	public void setUserVehicle(UserVehicle userVehicle) {
		this.userVehicle = userVehicle;
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * flags is ignored, and the write order here must stay in step with the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeSerializable(userInfo);
		
		dest.writeInt(type);
		dest.writeInt(purpose);
		dest.writeString(tags);
		dest.writeString(topic);
		

		dest.writeInt(starsign);
		
		dest.writeInt(agemin);
		dest.writeInt(agemax);
		dest.writeInt(heightmin);
		dest.writeInt(heightmax);
		dest.writeInt(income);
		
		dest.writeString(targettags);
		dest.writeInt(targetincome);	
	}
	
}
