/*
 * Holds one row of the group_info table, mapped through @Column annotations, plus list views
 * derived on demand from its text columns. album and activity hold JSON array text, which
 * getAlbumList and getActivityList parse into new lists on every call. users, tagsfemale and
 * tagsmale hold ';'-separated values, which getListUsers and getTaglist split. listActivity,
 * listUser and json have no column annotation and are never synced with those text columns.
 * Equality and hashing use only groupid.
 */
package cn.tornenia.entity.group;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.UserTags;
import cn.tornenia.entity.activity.ActivityInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe:群组实体
 */
@Table(name = "group_info")
public class GroupInfo extends BaseEntity implements Serializable{
	private static final long serialVersionUID = -7635490941555593442L;
	/**群组id*/
	@Column(name="groupid",type=ColumnType.INTEGER,inSimple=true)
	@Id
	private long groupid;
	/**群名称*/
	@Column(name="groupname",type=ColumnType.TEXT,inSimple=true)
	private String groupname;
	/**封面*/
	@Column(name="cover",type=ColumnType.TEXT,inSimple=true)
	private String cover;
	/**组长*/
	@Column(name="admin_id",type=ColumnType.INTEGER)
	private long adminId;
	/**组长*/
	@Column(name="admin_shead",type=ColumnType.TEXT)
	private String adminShead;
	/**组长*/
	@Column(name="admin_name",type=ColumnType.TEXT)
	private String adminName;
	/**人数*/
	@Column(name="num",type=ColumnType.INTEGER,inSimple=true)
	private int num;
	/**
	 * maxnum sits beside num, and nothing in this class checks num against maxnum.
	 */
	@Column(name="maxnum",type=ColumnType.INTEGER,inSimple=true)
	private int maxnum;
	/**群介绍*/
	@Column(name="intro",type=ColumnType.TEXT,inSimple=true)
	private String intro;
	/**方形头像*/
	@Column(name="slogo",type=ColumnType.TEXT)
	private String slogo;
	/**圆形头像*/
	@Column(name="blogo",type=ColumnType.TEXT,inSimple=true)
	private String blogo;
	/**标签男*/
	@Column(name="tagsmale",type=ColumnType.TEXT)
	private String tagsmale;
	/**标签女*/
	@Column(name="tagsfemale",type=ColumnType.TEXT)
	private String tagsfemale;
	/**相册*/
	@Column(name="album",type=ColumnType.TEXT)
	private String album;
	
	/**活动*/
	@Column(name="activity",type=ColumnType.TEXT)
	private String activity;
	
	/**族长*/
	@Column(name="user",type=ColumnType.TEXT)
	private String user;
	/**通知*/
	@Column(name="notice",type=ColumnType.TEXT)
	private String notice;
	/**准入*/
	@Column(name="admittance",type=ColumnType.TEXT)
	private String admittance;
	/**等级*/
	@Column(name="rank",type=ColumnType.INTEGER)
	private int rank;
	/**格言*/
	@Column(name="motto",type=ColumnType.TEXT)
	private String motto;
	/**群宗旨*/
	@Column(name="purpose",type=ColumnType.TEXT)
	private String purpose;
	/**参加活动数*/
	@Column(name="nactivity",type=ColumnType.INTEGER)
	private int nactivity;
	/**成员*/
	@Column(name="users",type=ColumnType.TEXT)
	private String users;
	@Column(name="type",type=ColumnType.INTEGER)
	private int type;
	/**是否置顶(0:否,1:是)*/
	@Column(name="preferred",type=ColumnType.INTEGER)
	private int preferred;
	/**活动列表**/
	private List<ActivityInfo> listActivity;
	/**成员**/
	private List<GroupMember> listUser;
	
	/** 将json中的实体存储  **/
	private String json;
	
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getPreferred() {
		return preferred;
	}
	public void setPreferred(int preferred) {
		this.preferred = preferred;
	}
	public long getAdminId() {
		return adminId;
	}
	public void setAdminId(long adminId) {
		this.adminId = adminId;
	}
	public String getAdminName() {
		return adminName;
	}
	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getMaxnum() {
		return maxnum;
	}
	public void setMaxnum(int maxnum) {
		this.maxnum = maxnum;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getSlogo() {
		return slogo;
	}
	public void setSlogo(String slogo) {
		this.slogo = slogo;
	}
	public String getBlogo() {
		return blogo;
	}
	public void setBlogo(String blogo) {
		this.blogo = blogo;
	}
	public long getGroupid() {
		return groupid;
	}
	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getAdminShead() {
		return adminShead;
	}
	public void setAdminShead(String adminShead) {
		this.adminShead = adminShead;
	}
	public String getAlbum() {
		return album;
	}
	/**
	 * album is expected to hold JSON array text, which getAlbumList parses.
	 */
	public void setAlbum(String album) {
		this.album = album;
	}
	
	/**
	 * Parses album again on every call, so edits to the returned list never write back to album. A
	 * null or blank album gives an empty list. Each element that JSONHelper.getObject returns is
	 * cast to JSONObject, so the array must hold objects.
	 */
	public List<JSONObject> getAlbumList() {
		List<JSONObject> albumList = new ArrayList<JSONObject>();
		if(StringUtility.isNotBlank(album)){
			JSONArray jsonArray = JSONHelper.string2JSONArray(album);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = (JSONObject) JSONHelper.getObject(jsonArray, i);
				albumList.add(jsonObject);
			}
			return albumList;
		}
		return albumList;
	}
	
	public String getActivity() {
		return activity;
	}
	/**
	 * activity is expected to hold JSON array text, which getActivityList turns into ActivityInfo
	 * objects.
	 */
	public void setActivity(String activity) {
		this.activity = activity;
	}
	/**
	 * Builds one ActivityInfo per array element with JSONHelper.json2Bean, copying only the six
	 * names in field. getJSONObject throws JSONException for an element that is not an object; the
	 * exception is printed, and the activities added before that element are returned. A blank
	 * activity gives an empty list.
	 */
	public List<ActivityInfo> getActivityList() {
		List<ActivityInfo> activityList = new ArrayList<ActivityInfo>();
		boolean notBlank = StringUtility.isNotBlank(activity);
		try {
			if(notBlank){
				JSONArray jsonArray = JSONHelper.string2JSONArray(activity);
				String[] field={"activityid","activityname","theme","starttime","clubname","cover"};
				for(int i=0;i<jsonArray.length();i++){
					ActivityInfo ac  = JSONHelper.json2Bean(jsonArray.getJSONObject(i), ActivityInfo.class,field);
					activityList.add(ac);
				}
				return activityList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return activityList;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public String getAdmittance() {
		return admittance;
	}
	public void setAdmittance(String admittance) {
		this.admittance = admittance;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public String getMotto() {
		return motto;
	}
	public void setMotto(String motto) {
		this.motto = motto;
	}
	public String getPurpose() {
		return purpose;
	}
	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}
	public int getNactivity() {
		return nactivity;
	}
	public void setNactivity(int nactivity) {
		this.nactivity = nactivity;
	}
	public String getUsers() {
		return users;
	}
	/**
	 * users is a ';'-separated string, read back by getListUsers.
	 */
	public void setUsers(String users) {
		this.users = users;
	}
	/**
	 * Splits users on ';' on each call. String.split drops trailing empty pieces but keeps leading
	 * and inner ones, so "12;34;" gives ["12","34"] while ";12" gives ["","12"]. A blank users
	 * gives an empty list. The result is separate from listUser.
	 */
	public List<String> getListUsers() {
		List<String> usersList = new ArrayList<String>();
		if(StringUtility.isNotBlank(this.users)){
			String[] userArr = this.users.split(";");
			for(int i=0;i<userArr.length;i++){
				usersList.add(userArr[i]);
			}
			return usersList;
		}
		return usersList;
	}
	
	
	/**
	 * listUser is set by callers and is not derived from users; it stays null until setListUser is
	 * called.
	 */
	public List<GroupMember> getListUser() {
		return listUser;
	}
	public void setListUser(List<GroupMember> listUser) {
		this.listUser = listUser;
	}
	/**
	 * listActivity is stored as given and is separate from the list that getActivityList parses
	 * out of activity.
	 */
	public List<ActivityInfo> getListActivity() {
		return listActivity;
	}
	public void setListActivity(List<ActivityInfo> listActivity) {
		this.listActivity = listActivity;
	}
	
	/**
	 * Collects female tags first, then male ones, in one list. Each key is resolved by
	 * SysInfo.getUsertagBykey and added as returned, with no de-duplication. "a;b" becomes two
	 * lookups, while a value without ';' is looked up whole. A blank field adds nothing, so two
	 * blank fields give an empty list.
	 */
	public List<UserTags> getTaglist(){
	
		List<UserTags> tagllist = new ArrayList<UserTags>();
		if(StringUtility.isNotBlank(tagsfemale)){
			if(tagsfemale.contains(";")){
				String[] tagArray = tagsfemale.split(";");
				for(int i=0;i<tagArray.length;i++){
					UserTags userTags = SysInfo.getUsertagBykey(tagArray[i]);
					tagllist.add(userTags);
				}
			}else{
				UserTags userTags = SysInfo.getUsertagBykey(tagsfemale);
				tagllist.add(userTags);
			}
		}
		if(StringUtility.isNotBlank(tagsmale)){
			if(tagsmale.contains(";")){
				String[] tagArray = tagsmale.split(";");
				for(int i=0;i<tagArray.length;i++){
					UserTags userTags = SysInfo.getUsertagBykey(tagArray[i]);
					tagllist.add(userTags);
				}
				// Returning here gives the same list as falling through to the final return.
				return tagllist;
			}else{
				UserTags userTags = SysInfo.getUsertagBykey(tagsmale);
				tagllist.add(userTags);
			}
		}
		return tagllist;
	}
	
	
	
	/**
	 * Hashes only groupid, which keeps it consistent with equals. The long is folded by XOR of its
	 * high and low 32 bits; for example, groupid 5 gives 31*1+5 = 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (groupid ^ (groupid >>> 32));
		return result;
	}
	/**
	 * Two groups are equal when their groupid matches, whatever their other fields hold. Because
	 * of the getClass check, a subclass instance never equals a plain GroupInfo.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GroupInfo other = (GroupInfo) obj;
		if (groupid != other.groupid)
			return false;
		return true;
	}
	
	
}
