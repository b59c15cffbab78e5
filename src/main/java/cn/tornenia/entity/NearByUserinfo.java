/*
 * Pairs a UserInfo with a distance and a fivespot string for one nearby user; it only stores
 * values and checks none of them.
 */
package cn.tornenia.entity;

/**
 * 附近的人
 * 
 * @see cn.tornenia.entity.UserInfo
 */
public class NearByUserinfo extends BaseEntity {
    /**
     * 距离
     */
    private int distance;

    /**
     * 五点信息
     */
    private String fivespot;

    /**
     * May be null until set; the class never creates it.
     */
    private UserInfo userInfo;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getFivespot() {
        return fivespot;
    }

    public void setFivespot(String fivespot) {
        this.fivespot = fivespot;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

}
