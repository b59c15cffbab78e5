/*
 * Plain holder for a WeChat user's profile. Each field is set and read directly, with no checks,
 * so any value a caller passes is kept.
 */
package cn.tornenia.entity.wx;

/**
 * 微信用户信息
 */
public class WxUserInfo {

	private String unionid;

	private String nickName;

	/** 1男 2女 */
	private int sex;

	private String province;

	private String city;

	private String headimgurl;

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * An int field left unset reads as 0, which is neither of the two values the field comment
	 * lists.
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
}
