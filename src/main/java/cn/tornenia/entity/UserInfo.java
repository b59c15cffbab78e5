/*
 * Holds one user's profile as a flat set of annotated fields stored in the user_info table, plus
 * helpers that turn stored text fields into lists. Several fields keep encoded text:
 * semicolon-separated numeric ids (attraction, dstyle, shape, characters, hobby, party, pet, food,
 * tags), semicolon-separated photos and club entries, comma-separated medal names, and JSON text
 * (vehicles, grouplist, activitylist, dynamicphoto, impress, declaration). Every list helper
 * re-parses its field on each call and looks values up in Android string-array resources or in
 * SysInfo, so a setter's change shows up on the next call without any refresh step. Methods taking
 * a Context need it only for resources, and the sex field picks between paired resource arrays and
 * id offsets. Equality and hashing depend on userid alone.
 */
package cn.tornenia.entity;

import android.content.Context;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.qiuou.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "user_info")
public class UserInfo extends BaseEntity implements Serializable {

    public static int FRIEND_TYPE_NORMAL = 1;
    public static int FRIEND_TYPE_BLOCK = 0;

	/**
	 * Plain accessors for every column field follow. They store and return values with no checks
	 * or conversion, so the encoded fields keep the raw text that the list helpers further down
	 * parse.
	 */
	public int getVisit() {
		return visit;
	}

	public void setVisit(int visit) {
		this.visit = visit;
	}

	/**
	 * Returns the raw JSON text. getVideoCut and getVideoUrl parse its "resource" member into two
	 * '|'-separated parts.
	 */
	public String getDeclaration() {
		return declaration;
	}

	public void setDeclaration(String declaration) {
		this.declaration = declaration;
	}

	public int getImu() {
		return imu;
	}

	public void setImu(int imu) {
		this.imu = imu;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}


	public String getCharacters() {
		return characters;
	}

	public void setCharacters(String characters) {
		this.characters = characters;
	}


	public String getShape() {
		return shape;
	}

	public void setShape(String shape) {
		this.shape = shape;
	}


	public int getVipdate() {
		return vipdate;
	}

	public void setVipdate(int vipdate) {
		this.vipdate = vipdate;
	}


	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getFincome() {
		return fincome;
	}

	public void setFincome(int fincome) {
		this.fincome = fincome;
	}


	public String getFnative() {
		return fnative;
	}

	public void setFnative(String fnative) {
		this.fnative = fnative;
	}

	public int getEmotion() {
		return emotion;
	}

	public void setEmotion(int emotion) {
		this.emotion = emotion;
	}

	public String getProv() {
		return prov;
	}

	public void setProv(String prov) {
		this.prov = prov;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Returns the raw semicolon-separated key string. getTaglist and getTagIds turn it into tag
	 * objects and normalised ids.
	 */
	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}


	public String getMedal() {
		return medal;
	}

	public void setMedal(String medal) {
		this.medal = medal;
	}


	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}


	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}


	public String getClub() {
		return club;
	}

	public void setClub(String club) {
		this.club = club;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}


	public String getShead() {
		return shead;
	}

	public void setShead(String shead) {
		this.shead = shead;
	}


	public String getBhead() {
		return bhead;
	}

	public void setBhead(String bhead) {
		this.bhead = bhead;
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


	/**
	 * Returns the raw semicolon-separated string. getPhotoList splits it into an array.
	 */
	public String getPhotos() {
		return photos;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}


	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}


	public int getIndustry() {
		return industry;
	}

	public void setIndustry(int industry) {
		this.industry = industry;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public int getContract() {
		return contract;
	}

	public void setContract(int contract) {
		this.contract = contract;
	}

	public int getVehicleshow() {
		return vehicleshow;
	}

	public void setVehicleshow(int vehicleshow) {
		this.vehicleshow = vehicleshow;
	}

	/**
	 * Returns the raw JSON array text. getVerhicleList combines each entry with SysInfo vehicle
	 * data.
	 */
	public String getVehicles() {
		return vehicles;
	}

	public void setVehicles(String vehicles) {
		this.vehicles = vehicles;
	}

	/**
	 * getSpaceImpresses reads impress through this getter rather than the field, so a subclass
	 * overriding it changes what gets parsed.
	 */
	public String getImpress() {
		return impress;
	}

	public void setImpress(String impress) {
		this.impress = impress;
	}

	public String getDynamicphoto() {
		return dynamicphoto;
	}

	public void setDynamicphoto(String dynamicphoto) {
		this.dynamicphoto = dynamicphoto;
	}

	public int getNpraise() {
		return npraise;
	}

	public void setNpraise(int npraise) {
		this.npraise = npraise;
	}

	public int getNplay() {
		return nplay;
	}

	public void setNplay(int nplay) {
		this.nplay = nplay;
	}

	public int getNattention() {
		return nattention;
	}

	public void setNattention(int nattention) {
		this.nattention = nattention;
	}

	public int getNfans() {
		return nfans;
	}

	public void setNfans(int nfans) {
		this.nfans = nfans;
	}

	public String getBgpic() {
		return bgpic;
	}

	public void setBgpic(String bgpic) {
		this.bgpic = bgpic;
	}

	/**
	 * Differs from getActivityList only in letter case. This one returns the stored JSON text, and
	 * that one parses it into ActivityInfo objects.
	 */
	public String getActivitylist() {
		return activitylist;
	}

	public void setActivitylist(String activitylist) {
		this.activitylist = activitylist;
	}

	/**
	 * Differs from getGroupList only in letter case. This one returns the stored JSON text, and
	 * that one builds GroupInfo objects.
	 */
	public String getGrouplist() {
		return grouplist;
	}

	public void setGrouplist(String grouplist) {
		this.grouplist = grouplist;
	}

	public long getLatesttime() {
		return latesttime;
	}

	public void setLatesttime(long latesttime) {
		this.latesttime = latesttime;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getDegree() {
		return degree;
	}

	public void setDegree(int degree) {
		this.degree = degree;
	}

	public String getHaunt() {
		return haunt;
	}

	public void setHaunt(String haunt) {
		this.haunt = haunt;
	}

	public int getIncome() {
		return income;
	}

	public void setIncome(int income) {
		this.income = income;
	}

	public int getHouse() {
		return house;
	}

	public void setHouse(int house) {
		this.house = house;
	}

	public int getCar() {
		return car;
	}

	public void setCar(int car) {
		this.car = car;
	}

	public int getOpening() {
		return opening;
	}

	public void setOpening(int opening) {
		this.opening = opening;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getPurpose() {
		return purpose;
	}

	public void setPurpose(int purpose) {
		this.purpose = purpose;
	}

	public int getFagemin() {
		return fagemin;
	}

	public void setFagemin(int fagemin) {
		this.fagemin = fagemin;
	}

	public int getFagemax() {
		return fagemax;
	}

	public void setFagemax(int fagemax) {
		this.fagemax = fagemax;
	}

	public int getFheightmin() {
		return fheightmin;
	}

	public void setFheightmin(int fheightmin) {
		this.fheightmin = fheightmin;
	}

	public int getFheightmax() {
		return fheightmax;
	}

	public void setFheightmax(int fheightmax) {
		this.fheightmax = fheightmax;
	}

	public int getFemotion() {
		return femotion;
	}

	public void setFemotion(int femotion) {
		this.femotion = femotion;
	}

	public int getFdegree() {
		return fdegree;
	}

	public void setFdegree(int fdegree) {
		this.fdegree = fdegree;
	}

	public String getFregion() {
		return fregion;
	}

	public void setFregion(String fregion) {
		this.fregion = fregion;
	}

	public String getAttraction() {
		return attraction;
	}

	public void setAttraction(String attraction) {
		this.attraction = attraction;
	}

	public int getFace() {
		return face;
	}

	public void setFace(int face) {
		this.face = face;
	}

	public int getBody() {
		return body;
	}

	public void setBody(int body) {
		this.body = body;
	}

	public String getDstyle() {
		return dstyle;
	}

	public void setDstyle(String dstyle) {
		this.dstyle = dstyle;
	}

	public int getSmoke() {
		return smoke;
	}

	public void setSmoke(int smoke) {
		this.smoke = smoke;
	}

	public int getDrink() {
		return drink;
	}

	public void setDrink(int drink) {
		this.drink = drink;
	}

	public String getParty() {
		return party;
	}

	public void setParty(String party) {
		this.party = party;
	}

	public String getPet() {
		return pet;
	}

	public void setPet(String pet) {
		this.pet = pet;
	}

	public String getFood() {
		return food;
	}

	public void setFood(String food) {
		this.food = food;
	}

	public int getCompany() {
		return company;
	}

	public void setCompany(int company) {
		this.company = company;
	}

	public int getWork() {
		return work;
	}

	public void setWork(int work) {
		this.work = work;
	}

	public int getUniversityid() {
		return universityid;
	}

	public void setUniversityid(int universityid) {
		this.universityid = universityid;
	}

	public String getUniversityname() {
		return universityname;
	}

	public void setUniversityname(String universityname) {
		this.universityname = universityname;
	}

	public int getInfoperc() {
		return infoperc;
	}

	public void setInfoperc(int infoperc) {
		this.infoperc = infoperc;
	}

	public String getProve() {
		return prove;
	}

	public void setProve(String prove) {
		this.prove = prove;
	}

	public int getVehiclemodelid() {
		return vehiclemodelid;
	}

	public void setVehiclemodelid(int vehiclemodelid) {
		this.vehiclemodelid = vehiclemodelid;
	}

	public int getWants() {
		return wants;
	}

	public void setWants(int wants) {
		this.wants = wants;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public int getSexuality() {
		return sexuality;
	}

	public void setSexuality(int sexuality) {
		this.sexuality = sexuality;
	}

	public String getCup() {
		return cup;
	}

	public void setCup(String cup) {
		this.cup = cup;
	}

	public String getWechat() {
		return wechat;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

    /**
     * Key column. hashCode and equals read only this value, and getSpaceImpresses returns built-in
     * lists for the ids 10000 and 10001.
     */
    @Id
    @Column(name="userid",type=ColumnType.INTEGER,inSimple=true)
    private long userid;

    @Column(name="username",type=ColumnType.TEXT,inSimple=true)
    private String username;

    @Column(name="birthday",type=ColumnType.TEXT,inSimple=true)
    private String birthday;

    @Column(name="mobile",type=ColumnType.INTEGER,inSimple=true)
    private String mobile;

    @Column(name="sign",type=ColumnType.TEXT,inSimple=true)
    private String sign;

    /**
     * getDstylelist, getShapelist, getCharacterslist and getHobbylist test this for 0 to choose
     * the girls resource arrays and their id offsets. Any other value, including the default 0
     * being changed to 2 or -1, selects the boys arrays.
     */
    @Column(name="sex",type=ColumnType.INTEGER,inSimple=true)
    private int sex;

    /**
     * Semicolon-separated entries, each split on ':' by getClubList, which keeps the second
     * colon-separated part. For example "3:abc;7:def" yields {"abc", "def"}.
     */
    @Column(name="club",type=ColumnType.TEXT,inSimple=true)
    private String club;

    @Column(name="createtime",type=ColumnType.INTEGER,inSimple=true)
    private long createtime;

    @Column(name="shead",type=ColumnType.TEXT,inSimple=true)
    private String shead;

    @Column(name="bhead",type=ColumnType.TEXT,inSimple=true)
    private String bhead;

    @Column(name="lng",type=ColumnType.REAL,inSimple=true)
    private double lng;

    @Column(name="lat",type=ColumnType.REAL,inSimple=true)
    private double lat;

    /**
     * Semicolon-separated values. getPhotoList returns them as an array, or null when this is null
     * or empty.
     */
    @Column(name="photos",type=ColumnType.TEXT,inSimple=true)
    private String photos;

    /**
     * New instances start with status 1 rather than 0. A row mapped without this column therefore
     * keeps 1.
     */
    @Column(name="status",type=ColumnType.INTEGER,inSimple=true)
    private int status=1;

    @Column(name="industry",type=ColumnType.INTEGER,inSimple=true)
    private int industry;

    @Column(name="job",type=ColumnType.TEXT,inSimple=true)
    private String job;

    @Column(name="contract",type=ColumnType.INTEGER,inSimple=true)
    private int contract;

    @Column(name="vehicleshow",type=ColumnType.INTEGER,inSimple=true)
    private int vehicleshow;

    /**
     * JSON array whose objects carry integer vehicleid, modelid and status. modelid is the key
     * getVerhicleList passes to SysInfo.getUserVehicleById.
     */
    @Column(name="vehicles",type=ColumnType.TEXT,inSimple=true)
    private String vehicles;

    /**
     * JSON array of objects with ntag and tagid, read by getSpaceImpresses for users other than
     * 10000 and 10001 and sorted by ntag there.
     */
    @Column(name="impress",type=ColumnType.TEXT,inSimple=true)
    private String impress;

    /**
     * JSON array text. getDynamicPhotoList returns its elements as JSONObject instances, without
     * reading any member of them.
     */
    @Column(name="dynamicphoto",type=ColumnType.TEXT,inSimple=true)
    private String dynamicphoto;

    @Column(name="npraise",type=ColumnType.INTEGER,inSimple=true)
    private int npraise;      // 赞

    @Column(name="nplay",type=ColumnType.INTEGER,inSimple=true)
    private int nplay;      // 去玩

    @Column(name="nattention",type=ColumnType.INTEGER,inSimple=true)
    private int nattention;  // 关注

    @Column(name="nfans",type=ColumnType.INTEGER,inSimple=true)
    private int nfans;     // 粉丝

    @Column(name="bgpic",type=ColumnType.TEXT,inSimple=true)
    private String bgpic;

    /**
     * JSON array text. getActivityList maps each element to an ActivityInfo using six named
     * fields.
     */
    @Column(name="activitylist",type=ColumnType.TEXT,inSimple=true)
    private String activitylist;

    /**
     * JSON array text. getGroupList maps each element to a GroupInfo using four named fields.
     */
    @Column(name="grouplist",type=ColumnType.TEXT,inSimple=true)
    private String grouplist;

    @Column(name="latesttime",type=ColumnType.INTEGER,inSimple=true)
    private long latesttime;      // 用户最后动态的时间

    @Column(name="height",type=ColumnType.INTEGER,inSimple=true)
    private int height;

    @Column(name="weight",type=ColumnType.INTEGER,inSimple=true)
    private int weight;

    @Column(name="degree",type=ColumnType.INTEGER,inSimple=true)
    private int degree;

    @Column(name="haunt",type=ColumnType.TEXT,inSimple=true)
    private String haunt;

    @Column(name="income",type=ColumnType.INTEGER,inSimple=true)
    private int income;

    @Column(name="house",type=ColumnType.INTEGER,inSimple=true)
    private int house;

    @Column(name="car",type=ColumnType.INTEGER,inSimple=true)
    private int car;

    @Column(name="opening",type=ColumnType.INTEGER,inSimple=true)
    private int opening;

    @Column(name="orientation",type=ColumnType.INTEGER,inSimple=true)
    private int orientation;

    @Column(name="purpose",type=ColumnType.INTEGER,inSimple=true)
    private int purpose;

    @Column(name="fagemin",type=ColumnType.INTEGER,inSimple=true)
    private int fagemin;

    @Column(name="fagemax",type=ColumnType.INTEGER,inSimple=true)
    private int fagemax;

    @Column(name="fheightmin",type=ColumnType.INTEGER,inSimple=true)
    private int fheightmin;

    @Column(name="fheightmax",type=ColumnType.INTEGER,inSimple=true)
    private int fheightmax;

    @Column(name="femotion",type=ColumnType.INTEGER,inSimple=true)
    private int femotion;

    @Column(name="fdegree",type=ColumnType.INTEGER,inSimple=true)
    private int fdegree;

    @Column(name="fregion",type=ColumnType.TEXT,inSimple=true)
    private String fregion;

    /**
     * Semicolon-separated 1-based ids. Id n picks entry n-1 of the attraction string array and
     * colour (n-1) modulo the colour count.
     */
    @Column(name="attraction",type=ColumnType.TEXT,inSimple=true)
    private String attraction;

    @Column(name="face",type=ColumnType.INTEGER,inSimple=true)
    private int face;

    @Column(name="body",type=ColumnType.INTEGER,inSimple=true)
    private int body;

    /**
     * Semicolon-separated ids carrying an offset: 1000 when sex is 0, 2000 otherwise.
     * getDstylelist subtracts the offset plus one to index the resource array. The shape,
     * characters and hobby fields use the opposite pairing.
     */
    @Column(name="dstyle",type=ColumnType.TEXT,inSimple=true)
    private String dstyle;

    @Column(name="smoke",type=ColumnType.INTEGER,inSimple=true)
    private int smoke;

    @Column(name="drink",type=ColumnType.INTEGER,inSimple=true)
    private int drink;

    /**
     * Semicolon-separated 1-based ids. They are resolved the same way as attraction, against the
     * party string array.
     */
    @Column(name="party",type=ColumnType.TEXT,inSimple=true)
    private String party;

    /**
     * Semicolon-separated 1-based ids resolved against the pet string array, with colours chosen
     * by (id-1) modulo the colour count.
     */
    @Column(name="pet",type=ColumnType.TEXT,inSimple=true)
    private String pet;

    /**
     * Semicolon-separated 1-based ids resolved against the food string array, with colours chosen
     * by (id-1) modulo the colour count.
     */
    @Column(name="food",type=ColumnType.TEXT,inSimple=true)
    private String food;

    @Column(name="company",type=ColumnType.INTEGER,inSimple=true)
    private int company;

    @Column(name="work",type=ColumnType.INTEGER,inSimple=true)
    private int work;

    @Column(name="universityid",type=ColumnType.INTEGER,inSimple=true)
    private int universityid;

    @Column(name="universityname",type=ColumnType.TEXT,inSimple=true)
    private String universityname;

    @Column(name="infoperc",type=ColumnType.INTEGER,inSimple=true)
    private int infoperc;

    @Column(name="prove",type=ColumnType.TEXT,inSimple=true)
    private String prove;

    @Column(name="vehiclemodelid",type=ColumnType.INTEGER,inSimple=true)
    private int vehiclemodelid;

    @Column(name="wants",type=ColumnType.INTEGER,inSimple=true)
    private int wants;

    @Column(name="relationship",type=ColumnType.TEXT,inSimple=true)
    private String relationship;

    @Column(name="emotion",type=ColumnType.INTEGER,inSimple=true)
    private int emotion;

    @Column(name="sexuality",type=ColumnType.INTEGER,inSimple=true)
    private int sexuality;

    @Column(name="cup",type=ColumnType.TEXT,inSimple=true)
    private String cup;

    @Column(name="wechat",type=ColumnType.TEXT,inSimple=true)
    private String wechat;

    @Column(name="qq",type=ColumnType.TEXT,inSimple=true)
    private String qq;

    //用户自定义标签
    @Column(name="tags",type=ColumnType.TEXT,inSimple=true)
    private String tags;

    /**
     * Comma-separated, not semicolon-separated, medal names. getMedalList matches each name
     * against SysInfo.getMedallist by exact string equality.
     */
    @Column(name="medal",type=ColumnType.TEXT,inSimple=true)
    private String medal;

    @Column(name="fincome",type=ColumnType.INTEGER,inSimple=true)
    private int fincome;
    @Column(name="fnative",type=ColumnType.TEXT,inSimple=true)
    private String fnative;
    @Column(name="prov",type=ColumnType.TEXT,inSimple=true)
    private String prov;
    @Column(name="city",type=ColumnType.TEXT,inSimple=true)
    private String city;
    /**
     * JSON object text. Its "resource" string holds two parts joined by '|': getVideoCut uses the
     * first and getVideoUrl the second.
     */
    @Column(name="declaration",type=ColumnType.TEXT,inSimple=true)
    private String declaration;
    //是否是重要用户
    @Column(name="imu",type=ColumnType.INTEGER,inSimple=true)
    private int imu;

    /**
     * Semicolon-separated ids offset by 2000 when sex is 0 and by 1000 otherwise. getHobbylist
     * removes the offset plus one to reach a 0-based index.
     */
    @Column(name="hobby",type=ColumnType.TEXT,inSimple=true)
    private String hobby;

    /**
     * Same encoding as hobby, with offset 2000 for sex 0 and 1000 otherwise. getCharacterslist
     * resolves the ids against its own pair of resource arrays.
     */
    @Column(name="characters",type=ColumnType.TEXT,inSimple=true)
    private String characters;

    /**
     * Same encoding as hobby, with offset 2000 for sex 0 and 1000 otherwise. getShapelist resolves
     * the ids against its own pair of resource arrays.
     */
    @Column(name="shape",type=ColumnType.TEXT,inSimple=true)
    private String shape;

    @Column(name="vip",type=ColumnType.INTEGER,inSimple=true)
    private int vip;

    @Column(name="vipdate",type=ColumnType.INTEGER,inSimple=true)
    private int vipdate;
    //访问人数
    @Column(name="visit",type=ColumnType.INTEGER,inSimple=true)
    private int visit;

    /**
     * Rebuilds the user's vehicles from the vehicles JSON. Each entry's modelid is looked up in
     * SysInfo, and the catalog's brand, brandid, icon, initial and models are copied into a new
     * object together with the entry's own vehicleid, status and modelid. Entries whose modelid
     * finds nothing are skipped, so the result can be shorter than the array.
     */
    public List<UserVehicle> getVerhicleList() {
        List<UserVehicle> target = new ArrayList<UserVehicle>();
        JSONArray vehiclesArray = JSONHelper.string2JSONArray(vehicles);
        for (int i = 0; i < vehiclesArray.length(); i++) {
            // Elements are cast to JSONObject. A non-object element in the array ends in a
            // ClassCastException here.
            JSONObject jsonObject = (JSONObject) JSONHelper.getObject(vehiclesArray, i);
            int vehicleid = JSONHelper.getInt(jsonObject, "vehicleid");
            int modelid = JSONHelper.getInt(jsonObject, "modelid");
            int status = JSONHelper.getInt(jsonObject, "status");
            UserVehicle userVehicle = SysInfo.getUserVehicleById(modelid);
            if (userVehicle != null) {
                // Building a new UserVehicle keeps the per-user vehicleid, status and modelid off
                // the object SysInfo returned. That object is never written to.
                UserVehicle _userVehicle = new UserVehicle();
                _userVehicle.setBrand(userVehicle.getBrand());
                _userVehicle.setBrandid(userVehicle.getBrandid());
                _userVehicle.setIcon(userVehicle.getIcon());
                _userVehicle.setInitial(userVehicle.getInitial());
                _userVehicle.setModels(userVehicle.getModels());

                _userVehicle.setVehicleid(vehicleid);
                _userVehicle.setStatus(status);
                _userVehicle.setModelid(modelid);
                target.add(_userVehicle);
            }
        }
        return target;
    }

    /**
     * Turns attraction ids into display tags. With a 5-colour array and attraction "2;7", the tags
     * are attractions[1] with colors[1], and attractions[6] with colors[(7-1)%5] = colors[1]. Each
     * id must be a decimal integer from 1 to the array length, or parseInt or the array index
     * throws.
     */
    public List<UserTags> getAttractionlist(Context mContext) {
        List<UserTags> attractionlist = new ArrayList<UserTags>();
        String[] attractions = mContext.getResources().getStringArray(R.array.array_myspace_attraction);
        String[] colors=mContext.getResources().getStringArray(R.array.array_ms_colors);
        if (StringUtility.isNotBlank(attraction)) {
            UserTags userTags;
            // split drops trailing empty strings, so "3;" gives one id. An empty middle entry such
            // as "1;;2" still reaches parseInt and throws NumberFormatException.
            if (attraction.contains(";")) {
                String[] attractionArray = attraction.split(";");
                for (int i = 0; i < attractionArray.length; i++) {
                    userTags = new UserTags();
                    userTags.setTagid(attractionArray[i]);
                    userTags.setTag(attractions[Integer.parseInt(attractionArray[i]) - 1]);
                    userTags.setColor(colors[(Integer.parseInt(attractionArray[i]) - 1)%colors.length]);
                    attractionlist.add(userTags);
                }
            } else {
                userTags = new UserTags();
                userTags.setTagid(attraction);
                userTags.setTag(attractions[Integer.parseInt(attraction) - 1]);
                userTags.setColor(colors[(Integer.parseInt(attraction) - 1)%colors.length]);
                attractionlist.add(userTags);
            }
        }
        return attractionlist;
    }

    /**
     * Like getAttractionlist, but the tag text comes from a sex-specific array after removing an
     * offset. For sex 0 and dstyle "1003", the text is girlsdstyles[1003-1-1000] =
     * girlsdstyles[2].
     */
    public List<UserTags> getDstylelist(Context mContext) {
        List<UserTags> dstylelist = new ArrayList<UserTags>();
        String[] boysdstyles = mContext.getResources().getStringArray(R.array.array_myspace_boysdstyle);
        String[] girlsdstyles = mContext.getResources().getStringArray(R.array.array_myspace_girlsdstyle);
        String[] dstyles;
        if (sex == 0) {
            dstyles = girlsdstyles;
        } else {
            dstyles = boysdstyles;
        }
        String[] colors=mContext.getResources().getStringArray(R.array.array_ms_colors);
        if (StringUtility.isNotBlank(dstyle)) {
            UserTags userTags;
            if (dstyle.contains(";")) {
                String[] dstyleArray = dstyle.split(";");
                for (int i = 0; i < dstyleArray.length; i++) {
                    userTags = new UserTags();
                    userTags.setTagid(dstyleArray[i]);
                    userTags.setTag(dstyles[(sex == 0 ? Integer.parseInt(dstyleArray[i]) - 1 - 1000 : Integer.parseInt(dstyleArray[i]) - 1 - 2000)]);
                    // The colour index uses the full id, not the offset one. With 5 colours, id
                    // 1003 gives (1003-1)%5 = colors[2], and id 2001 gives 2000%5 = colors[0].
                    userTags.setColor(colors[(Integer.parseInt(dstyleArray[i]) - 1)%colors.length]);
                    dstylelist.add(userTags);
                }
            } else {
                userTags = new UserTags();
                userTags.setTagid(dstyle);
                userTags.setTag(dstyles[(sex == 0 ? Integer.parseInt(dstyle) - 1 - 1000 : Integer.parseInt(dstyle) - 1 - 2000)]);
                userTags.setColor(colors[(Integer.parseInt(dstyle) - 1)%colors.length]);
                dstylelist.add(userTags);
            }
        }
        return dstylelist;
    }

    /**
     * Resolves shape ids to tags with the offsets swapped relative to dstyle. For sex 0, "2004"
     * maps to girlsshapes[3]; otherwise "1001" maps to boysshapes[0]. No colour is assigned. Ids
     * outside the expected offset range index out of the array and throw.
     */
    public List<UserTags> getShapelist(Context mContext) {
        List<UserTags> shapelist = new ArrayList<UserTags>();
        String[] boysshapes = mContext.getResources().getStringArray(R.array.array_myspace_boysshape);
        String[] girlsshapes = mContext.getResources().getStringArray(R.array.array_myspace_girlsshape);
        String[] shapes;
        if (sex == 0) {
            shapes = girlsshapes;
        } else {
            shapes = boysshapes;
        }
        if (StringUtility.isNotBlank(shape)) {
            UserTags userTags;
            if (shape.contains(";")) {
                String[] shapeArray = shape.split(";");
                for (int i = 0; i < shapeArray.length; i++) {
                    userTags = new UserTags();
                    userTags.setTagid(shapeArray[i]);
                    userTags.setTag(shapes[(sex == 0 ? Integer.parseInt(shapeArray[i]) - 1 - 2000 : Integer.parseInt(shapeArray[i]) - 1 - 1000)]);
                    shapelist.add(userTags);
                }
            } else {
                userTags = new UserTags();
                userTags.setTagid(shape);
                userTags.setTag(shapes[(sex == 0 ? Integer.parseInt(shape) - 1 - 2000 : Integer.parseInt(shape) - 1 - 1000)]);
                shapelist.add(userTags);
            }
        }
        return shapelist;
    }

    /**
     * Same scheme as getShapelist over the characters field and its two resource arrays. For
     * example, sex 1 with "1002;1005" gives boyscharacters[1] and boyscharacters[4], in that order
     * and without colours.
     */
    public List<UserTags> getCharacterslist(Context mContext) {
        List<UserTags> characterslist = new ArrayList<UserTags>();
        String[] boyscharacterss = mContext.getResources().getStringArray(R.array.array_myspace_boyscharacters);
        String[] girlscharacterss = mContext.getResources().getStringArray(R.array.array_myspace_girlscharacters);
        String[] characterss;
        if (sex == 0) {
            characterss = girlscharacterss;
        } else {
            characterss = boyscharacterss;
        }
        if (StringUtility.isNotBlank(characters)) {
            UserTags userTags;
            if (characters.contains(";")) {
                String[] charactersArray = characters.split(";");
                for (int i = 0; i < charactersArray.length; i++) {
                    userTags = new UserTags();
                    userTags.setTagid(charactersArray[i]);
                    userTags.setTag(characterss[(sex == 0 ? Integer.parseInt(charactersArray[i]) - 1 - 2000 : Integer.parseInt(charactersArray[i]) - 1 - 1000)]);
                    characterslist.add(userTags);
                }
            } else {
                userTags = new UserTags();
                userTags.setTagid(characters);
                userTags.setTag(characterss[(sex == 0 ? Integer.parseInt(characters) - 1 - 2000 : Integer.parseInt(characters) - 1 - 1000)]);
                characterslist.add(userTags);
            }
        }
        return characterslist;
    }

    /**
     * Same scheme as getShapelist over the hobby field. A sex-0 user with hobby "2001" gets
     * girlshobby[0]. The id string itself is kept as the tag id, offset included.
     */
    public List<UserTags> getHobbylist(Context mContext) {
        List<UserTags> hobbylist = new ArrayList<UserTags>();
        String[] boyshobbys = mContext.getResources().getStringArray(R.array.array_myspace_boyshobby);
        String[] girlshobbys = mContext.getResources().getStringArray(R.array.array_myspace_girlshobby);
        String[] hobbys;
        if (sex == 0) {
            hobbys = girlshobbys;
        } else {
            hobbys = boyshobbys;
        }
        if (StringUtility.isNotBlank(hobby)) {
            UserTags userTags;
            if (hobby.contains(";")) {
                String[] hobbyArray = hobby.split(";");
                for (int i = 0; i < hobbyArray.length; i++) {
                    userTags = new UserTags();
                    userTags.setTagid(hobbyArray[i]);
                    userTags.setTag(hobbys[(sex == 0 ? Integer.parseInt(hobbyArray[i]) - 1 - 2000 : Integer.parseInt(hobbyArray[i]) - 1 - 1000)]);
                    hobbylist.add(userTags);
                }
            } else {
                userTags = new UserTags();
                userTags.setTagid(hobby);
                userTags.setTag(hobbys[(sex == 0 ? Integer.parseInt(hobby) - 1 - 2000 : Integer.parseInt(hobby) - 1 - 1000)]);
                hobbylist.add(userTags);
            }
        }
        return hobbylist;
    }

    /**
     * Same 1-based scheme as getAttractionlist over party. Party "4" gives partys[3] and colors[3
     * % colors.length].
     */
    public List<UserTags> getPartylist(Context mContext) {
        List<UserTags> partylist = new ArrayList<UserTags>();
        String[] partys = mContext.getResources().getStringArray(R.array.array_myspace_party);
        String[] colors=mContext.getResources().getStringArray(R.array.array_ms_colors);
        if (StringUtility.isNotBlank(party)) {
            UserTags userTags;
            if (party.contains(";")) {
                String[] partyArray = party.split(";");
                for (int i = 0; i < partyArray.length; i++) {
                    userTags = new UserTags();
                    userTags.setTagid(partyArray[i]);
                    userTags.setTag(partys[Integer.parseInt(partyArray[i]) - 1]);
                    userTags.setColor(colors[(Integer.parseInt(partyArray[i]) - 1)%colors.length]);
                    partylist.add(userTags);
                }
            } else {
                userTags = new UserTags();
                userTags.setTagid(party);
                userTags.setTag(partys[Integer.parseInt(party) - 1]);
                userTags.setColor(colors[(Integer.parseInt(party) - 1)%colors.length]);
                partylist.add(userTags);
            }
        }
        return partylist;
    }

    /**
     * Same 1-based scheme as getAttractionlist over pet, using the pet string array and the shared
     * colour array.
     */
    public List<UserTags> getPetlist(Context mContext) {
        List<UserTags> petlist = new ArrayList<UserTags>();
        String[] pets = mContext.getResources().getStringArray(R.array.array_myspace_pet);
        String[] colors=mContext.getResources().getStringArray(R.array.array_ms_colors);
        if (StringUtility.isNotBlank(pet)) {
            UserTags userTags;
            if (pet.contains(";")) {
                String[] petArray = pet.split(";");
                for (int i = 0; i < petArray.length; i++) {
                    userTags = new UserTags();
                    userTags.setTagid(petArray[i]);
                    userTags.setTag(pets[Integer.parseInt(petArray[i]) - 1]);
                    userTags.setColor(colors[(Integer.parseInt(petArray[i]) - 1)%colors.length]);
                    petlist.add(userTags);
                }
            } else {
                userTags = new UserTags();
                userTags.setTagid(pet);
                userTags.setTag(pets[Integer.parseInt(pet) - 1]);
                userTags.setColor(colors[(Integer.parseInt(pet) - 1)%colors.length]);
                petlist.add(userTags);
            }
        }
        return petlist;
    }

    /**
     * Same 1-based scheme as getAttractionlist over food, using the food string array and the
     * shared colour array.
     */
    public List<UserTags> getFoodlist(Context mContext) {
        List<UserTags> foodlist = new ArrayList<UserTags>();
        String[] foods = mContext.getResources().getStringArray(R.array.array_myspace_food);
        String[] colors=mContext.getResources().getStringArray(R.array.array_ms_colors);
        if (StringUtility.isNotBlank(food)) {
            UserTags userTags;
            if (food.contains(";")) {
                String[] foodArray = food.split(";");
                for (int i = 0; i < foodArray.length; i++) {
                    userTags = new UserTags();
                    userTags.setTagid(foodArray[i]);
                    userTags.setTag(foods[Integer.parseInt(foodArray[i]) - 1]);
                    userTags.setColor(colors[(Integer.parseInt(foodArray[i]) - 1)%colors.length]);
                    foodlist.add(userTags);
                }
            } else {
                userTags = new UserTags();
                userTags.setTagid(food);
                userTags.setTag(foods[Integer.parseInt(food) - 1]);
                userTags.setColor(colors[(Integer.parseInt(food) - 1)%colors.length]);
                foodlist.add(userTags);
            }
        }
        return foodlist;
    }

    /**
     * Looks up each semicolon-separated key with SysInfo.getUsertagBykey and adds whatever comes
     * back as is. The list therefore has one entry per key, in the stored order. A blank or null
     * tags field returns an empty list.
     */
    public List<UserTags> getTaglist() {
        List<UserTags> tagllist = new ArrayList<UserTags>();
        if (StringUtility.isNotBlank(tags)) {
            UserTags userTags;
            if (tags.contains(";")) {
                String[] tagArray = tags.split(";");
                for (int i = 0; i < tagArray.length; i++) {
                    userTags = SysInfo.getUsertagBykey(tagArray[i]);
                    tagllist.add(userTags);
                }
            } else {
                userTags = SysInfo.getUsertagBykey(tags);
                tagllist.add(userTags);
            }
        }
        return tagllist;
    }

    /**
     * 以分号连接的标签id
     *
     * @return
     */
    public String getTagIds() {
        // Builds the result by appending each tag id plus ';' and then removing the last
        // character. Tags with ids "5" and "9" give "5;9;" and then "5;9". The ids come from the
        // objects SysInfo returned, not from the raw string.
        String tagIds = "";
        if (tags != null && !tags.equals("")) {
            List<UserTags> tagList = getTaglist();
            for (int i = 0; i < tagList.size(); i++) {
                tagIds += tagList.get(i).getTagid() + ";";
            }
            if (tagIds.length() > 0) {
                tagIds = tagIds.substring(0, tagIds.length() - 1);
            }
        }
        return tagIds;
    }

    public List<GroupInfo> getGroupList() {
        JSONArray groupAry = JSONHelper.string2JSONArray(grouplist);
        String[] convertGroupField = {"groupid", "groupname", "slogo", "intro"};
        List<GroupInfo> grouplist = new ArrayList<GroupInfo>();
        for (int i = 0; i < groupAry.length(); i++) {
            JSONObject info = (JSONObject) JSONHelper.getObject(groupAry, i);
            GroupInfo groupInfo = JSONHelper.json2Bean(info, GroupInfo.class, convertGroupField);
            grouplist.add(groupInfo);
        }
        return grouplist;
    }

    /**
     * A JSONException from getJSONObject is caught after the loop is left. The entries already
     * parsed are returned, and the rest are dropped.
     */
    public List<ActivityInfo> getActivityList() {
        List<ActivityInfo> listActivity = new ArrayList<ActivityInfo>();
        String[] convertField = new String[]{"activityid", "activityname", "cover", "ticket", "theme", "starttime"};
        try {
            JSONArray jsonArray = JSONHelper.string2JSONArray(activitylist);
            for (int i = 0; i < jsonArray.length(); i++) {
                ActivityInfo actInfo = JSONHelper.json2Bean(jsonArray.getJSONObject(i), ActivityInfo.class, convertField);
                listActivity.add(actInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listActivity;
    }

    /**
     * Returns "" when declaration is null or empty. Otherwise the part of "resource" before the
     * first '|' goes to FileUtility.getFileCDNURL with argument 2. An empty resource still yields
     * one empty element, since "".split gives [""].
     */
    public String getVideoCut() {
        String cut = "";
        if (declaration != null && !declaration.equals("")) {
            JSONObject object = JSONHelper.string2JSONObject(declaration);
            String resource = JSONHelper.getString(object, "resource", "");
            cut = FileUtility.getFileCDNURL(resource.split("\\|")[0], 2);
        }
        return cut;
    }
    /**
     * Counterpart of getVideoCut that takes the second '|'-separated part of the declaration's
     * resource and passes it to FileUtility.getFileCDNURL with argument 4.
     */
    public String getVideoUrl(){
        String videoUrl="";
        if (declaration != null && !declaration.equals("")) {
            JSONObject object = JSONHelper.string2JSONObject(declaration);
            String resource = JSONHelper.getString(object, "resource", "");
            // Index 1 requires a "|" in resource. Without one, split returns a single element and
            // videoUrl stays "".
            String[] parts = resource.split("\\|");
            if (parts.length > 1) {
                videoUrl = FileUtility.getFileCDNURL(parts[1], 4);
            }
        }
        return videoUrl;
    }




    /**
     * Returns null, not an empty array, when photos is null or empty, so callers must test for
     * null. "a;b" gives {"a","b"}, and "a" gives {"a"}.
     */
    public String[] getPhotoList() {
        String[] photoList = null;
        if (photos != null && !photos.equals("")) {
            if (photos.contains(";")) {
                photoList = photos.split(";");
            } else {
                photoList = new String[]{photos};
            }
        }
        return photoList;
    }

    /**
     * Each element is cast to JSONObject and added without reading it. A blank dynamicphoto
     * returns an empty list without calling the parser.
     */
    public List<JSONObject> getDynamicPhotoList() {
        List<JSONObject> dynamicList = new ArrayList<JSONObject>();
        if (StringUtility.isNotBlank(dynamicphoto)) {
            JSONArray jsonArray = JSONHelper.string2JSONArray(dynamicphoto);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) JSONHelper.getObject(jsonArray, i);
                dynamicList.add(jsonObject);
            }
        }
        return dynamicList;
    }

    /**
     * Returns null when club is null or empty. Otherwise it returns one string per
     * semicolon-separated entry, taken from that entry's second colon-separated part.
     */
    public String[] getClubList() {
        String[] clubList = null;
        if (club != null && !club.equals("")) {
            if (club.contains(";")) {
                String[] _club = club.split(";");
                clubList = new String[_club.length];
                for (int i = 0; i < _club.length; i++) {
                    String[] temp = _club[i].split(":");
                    // Each entry needs at least one ':'. Without it, split returns one element and
                    // index 1 throws ArrayIndexOutOfBoundsException.
                    clubList[i] = temp[1];
                }
            } else {
                clubList = new String[]{club.split(":")[1]};
            }
        }
        return clubList;
    }

    /**
     * 得到勋章列表
     *
     * @return
     */
    public List<MedalInfo> getMedalList() {
        // The outer loop follows the order of names in medal, so the result keeps the user's
        // order. A repeated name is added twice, a name with no catalog match is skipped, and each
        // catalog entry with that name is added.
        List<MedalInfo> medallist = new ArrayList<MedalInfo>();
        if (StringUtility.isNotBlank(medal)) {
            List<MedalInfo> tempList = SysInfo.getMedallist();
            String[] temps = medal.split(",");
            for (int i = 0; i < temps.length; i++) {
                for (MedalInfo medalInfo : tempList) {
                    if (medalInfo.getName().equals(temps[i])) {
                        medallist.add(medalInfo);
                    }
                }
            }
        }
        return medallist;
    }

    /**
     * Users 10000 and 10001 always get a fixed six-word list with ntag 0, whatever impress holds.
     * Other users get impress parsed into ntag/tagid pairs and sorted by ntag, highest first.
     */
    public List<UserSpaceImpress> getSpaceImpresses() {
        List<UserSpaceImpress> userSpaceImpresseslist = new ArrayList<UserSpaceImpress>();
        if(userid==10000){
            String[] torneNiaArray={"派对","狂欢","疯狂","游弋","新鲜","有趣"};
            for(int i=0;i<torneNiaArray.length;i++){
                UserSpaceImpress userSpaceImpress=new UserSpaceImpress();
                userSpaceImpress.setNtag(0);
                userSpaceImpress.setTagid(torneNiaArray[i]);
                userSpaceImpresseslist.add(userSpaceImpress);
            }
        }else if (userid==10001){
            String[] partyGrilArray={"性感","时尚","魅惑","玩乐","大妞","派对"};
            for(int i=0;i<partyGrilArray.length;i++){
                UserSpaceImpress userSpaceImpress=new UserSpaceImpress();
                userSpaceImpress.setNtag(0);
                userSpaceImpress.setTagid(partyGrilArray[i]);
                userSpaceImpresseslist.add(userSpaceImpress);
            }
        }else {
            if (StringUtility.isNotBlank(getImpress())) {
                try {
                    JSONArray jsonArray = new JSONArray(getImpress());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        UserSpaceImpress userSpaceImpress = JSONHelper.json2Bean(jsonObject, UserSpaceImpress.class, new String[]{"ntag", "tagid"});
                        userSpaceImpresseslist.add(userSpaceImpress);
                    }
                    // Sorting runs only after every element has parsed. If a JSONException stops
                    // the loop, the partial list is returned in JSON order. Collections.sort is
                    // stable, so equal ntag values keep their JSON order.
                    Collections.sort(userSpaceImpresseslist, new MyComparator());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return userSpaceImpresseslist;
    }

    /**
     * Orders UserSpaceImpress objects by descending ntag. For ntag 3 against 7, it returns 7-3 =
     * 4, which is positive, so the 7 sorts first. It is a raw Comparator, so the casts throw
     * ClassCastException for other types.
     */
    class MyComparator implements Comparator {

        public int compare(Object obj1, Object obj2) {
            UserSpaceImpress u1 = (UserSpaceImpress) obj1;
            UserSpaceImpress u2 = (UserSpaceImpress) obj2;
            return u2.getNtag() - u1.getNtag();
        }
    }

    /**
     * Folds the 64-bit userid into 32 bits by XOR-ing its high and low halves, then applies 31*1 +
     * value. userid 10000 gives 31 + 10000 = 10031. No other field affects the hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (userid ^ (userid >>> 32));
        return result;
    }

    /**
     * Two profiles are equal exactly when they are the same class and share a userid. Every other
     * field may differ, so a stale copy equals a fresh one in sets and maps.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass rather than using instanceof means an instance of a UserInfo subclass
        // never equals a plain UserInfo, even with the same userid.
        if (getClass() != obj.getClass())
            return false;
        UserInfo other = (UserInfo) obj;
        if (userid != other.userid)
            return false;
        if (obj.hashCode() != this.hashCode())
            return false;
        return true;
    }

}
