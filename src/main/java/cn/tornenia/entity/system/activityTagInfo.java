/*
 * Plain holder for a tag's id, text and colour together with a room's name, logo and maximum size.
 * It has only getters and setters, with no validation or logic.
 */
package cn.tornenia.entity.system;

public class activityTagInfo {
  
	private int tagid; //标签id
	private String tag; //标签
	private String color; //颜色
	private String roomname; //房间名
	/**
	 * Defaults to 0 until setRoommaxsiz is called; no limit is enforced here.
	 */
	private int roommaxsiz; //房间最大容量
	private String roomlogo;//房间logo
	public String getRoomlogo() {
		return roomlogo;
	}
	public void setRoomlogo(String roomlogo) {
		this.roomlogo = roomlogo;
	}
	public int getRoommaxsiz() {
		return roommaxsiz;
	}
	public void setRoommaxsiz(int roommaxsiz) {
		this.roommaxsiz = roommaxsiz;
	}
	public int getTagid() {
		return tagid;
	}
	public void setTagid(int tagid) {
		this.tagid = tagid;
	}
	public String getRoomname() {
		return roomname;
	}
	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	
}
