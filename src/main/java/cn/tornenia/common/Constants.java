/*
 * Holds the app's shared constants: the preference store name and key names, broadcast action
 * strings, activity request codes, status and type codes, size limits and chat bubble paddings,
 * grouped into nested holder classes by topic. Most values are compile-time constants, which javac
 * copies into every class that reads them, so reading one never runs this class's static
 * initializer, and changing one needs a rebuild of the classes that read it. The non-final keys
 * that append SysInfo.getUserid(), and the pixel values computed through UIHelper.dip2px with
 * NightSeApplication.getAppContext(), are evaluated once, in declaration order, when Constants (or
 * ChatPadding, for its fields) is first initialized.
 */
package cn.tornenia.common;

import cn.tornenia.NightSeApplication;
import cn.tornenia.common.util.UIHelper;

/**
 * Only holds static values: the private constructor keeps the outer class from being created,
 * while the nested holder classes have default constructors and only group related codes under one
 * name.
 */
public class Constants {
    //本地存储文件名及键值
    public static final String PREFERENCES_FILENAME = "nightse_setting";
    public static final String PREFERENCES_FIRST_OPEN = "nightse_first_open";
    public static final String PREFERENCES_ITEM_USER_ID = "userid";
    public static final String PREFERENCES_ITEM_USER_NAME = "username";
    public static final String PREFERENCES_ITEM_IMEI = "imei";
    public static final String PREFERENCES_ITEM_TOKEN = "token";
    public static final String PREFERENCES_ITEM_CLIENT_ID = "client_id";
    public static final String PREFERENCES_ITEM_SERV_ADDR = "servAddr";
    public static final String PREFERENCES_ITEM_LOGIN_STATE = "loginState";
    public static final String PREFERENCES_ITEM_USER_TAGS = "splash_user_tags";
    public static final String PREFERENCES_ITEM_AD = "ad";
    public static final String PREFERENCES_ITEM_BANNER = "banner";
    public static final String PREFERENCES_ITEM_VSPLASH = "vsplash";
    public static final String PREFERENCES_ITEM_VSPLASH_VERSION = "vsplash_version";
    public static final String PREFERENCES_ITEM_VUSERTAG_VERSION = "vusertag_version";
    public static final String PREFERENCES_ITEM_VINDUSTRY_VERSION = "vindustry_version";
    public static final String PREFERENCES_ITEM_VGROUPCITY_VERSION = "vgroupcity_version";
    public static final String PREFERENCES_ITEM_VBANNER_VERSION = "vbanner_version";
    public static final String PREFERENCES_ITEM_VIMPRESS_VERSION = "vimpress_version";
    public static final String PREFERENCES_ITEM_CM_ADDR = "cmAddr";
    public static final String PREFERENCES_ITEM_CM_PORT = "cmPort";
    public static final String PREFERENCES_ITEM_RES_UPADDR = "resUpAddr";
    public static final String PREFERENCES_ITEM_RESCDN_ADDR = "rescdnaddr";
    public static final String PREFERENCES_ITEM_RES_DOWNADDR = "resDownAddr";
    public static final String PREFERENCES_ITEM_SHARE_ADDR = "shareaddr";
    public static final String PREFERENCES_ITEM_GROUPCITY = "groupcity";
    public static final String PREFERENCES_ITEM_GROUPMAXCOUNT = "groupmaxcount";
    public static final String PREFERENCES_ITEM_CALLCENTER = "callcenter";
    public static final String PREFERENCES_ITEM_CALLCENTER_SHOW = "callcentershow";
    public static final String PREFERENCES_ITEM_PASSWORD = "password";
    public static final String PREFERENCES_ITEM_VIMPRESS = "vimpress";
    public static final String PREFERENCES_ITEM_VINDUSTRY = "vindustry";
    public static final String PREFERENCES_ITEM_ACTIVITYTAG = "activitytag";
    public static final String PREFERENCES_ITEM_ACTIVITY_ATTENTION = "activityattention";
    public static final String PREFERENCES_ITEM_ACTIVITY_MAXNUM = "activitymaxnum";
    public static final String PREFERENCES_ITEM_VACTIVITYTAG_VERSION = "vactivitytag_version";
    public static final String PREFERENCES_ITEM_TENPAY_ADDR = "tenpayaddr";
    public static final String PREFERENCES_ITEM_ALIPAY_ADDR = "alipayaddr";
    public static final String PREFERENCES_ITEM_HAS_PAYPASSWD = "haspaypasswd";
    public static final String PREFERENCES_ITEM_MEDAL = "medal";
    public static final String PREFERENCES_ITEM_VIP = "vip";
    public static final String PREFERENCES_ITEM_VVIP_VERSION = "vvip_version";
    public static final String PREFERENCES_ITEM_VVEHICLE_VERSION = "vvehicle_version";
    public static final String PREFERENCES_ITEM_VVEHICLE = "vvehicle";
    public static final String PREFERENCES_ITEM_VMEDAL_VERSION = "vmedal_version";
    public static final String PREFERENCES_ITEM_LOGIN_TYPE = "logtype";
    public static final String PREFERENCES_ITEM_HAS_MOBILE = "hasmobile";
    public static final String PREFERENCES_ITEM_HAS_PASSWD = "haspasswd";
    public static final String PREFERENCES_ITEM_LOGIN_STATUS = "loginStatus";
    public static final String PREFERENCES_ITEM_LOGIN_THIRD_HEAD = "thirdloginhead";
    public static final String PREFERENCES_ITEM_LOGIN_THIRD_NICKNAME = "thirdloginnickname";
    public static final String PREFERENCES_ITEM_LOGIN_THIRD_SEX = "thirdloginsex";
    /**
     * Unlike the literal keys above, this key and the later ones that append SysInfo.getUserid()
     * are non-final and are concatenated once, during class initialization; with an id of 42 the
     * key becomes queryUserHeadInSameClub42 and keeps that text after the id changes, unless some
     * code assigns the field again.
     */
    public static String PREFERENCES_ITEM_USER_HEADINSAMECLUB_REFRESH_TIME = "queryUserHeadInSameClub" + SysInfo.getUserid();  //上次获取附近异性的时间


    /**
     * Appending the user id gives each account its own key, so values saved for one id are not
     * overwritten by another; reading any of these fields triggers Constants initialization,
     * because they are not inlined.
     */
    public static String PREFERENCES_LOCAL_BLACK_FRIEND_VERSION = "blackversion" + SysInfo.getUserid();
    //关注版本号存储键值
    public static String PREFERENCES_LOCAL_USER_ATTENTION_VERSION = "attentionversion" + SysInfo.getUserid();
    //好友版本号存储键值
    public static String PREFERENCES_LOCAL_FRIEND_VERSION = "buddyversion" + SysInfo.getUserid();
    //群版本值
    public static String PREFERENCES_LOCAL_GROUP_VERSION = "groupversion" + SysInfo.getUserid();
    //群成员版本值
    public static String PREFERENCES_LOCAL_GROUPMEMBER_VERSION = "groupmemberversion" + SysInfo.getUserid();
    //本地动态数量
    public static String PREFERENCES_ITEM_DYNAMIC_COUNT = "dynamiccount" + SysInfo.getUserid();
    /**
     * These two keys carry no user id suffix, so a single stored value per key serves whichever id
     * is current; being non-final, they are still read from the field at run time.
     */
    public static String PREFERENCES_LOCAL_FANS_COUNT = "localfanscount";
    public static String PREFERENCES_NEW_FANS_COUNT = "newfanscount";
    //用户离线存储键值
    public static String PREFERENCES_OFFLINE = "offline" + SysInfo.getUserid();
    //消息提醒免打扰设置
    public static String PREFERENCES_MSG_NOTIFICATION_LIMIT = "setting_msg_nitification" + SysInfo.getUserid();
    //按性别过滤用户
    public static String PREFERENCES_ITEM_USER_FILTER_BY_SEX = "userFilterBySex" + SysInfo.getUserid();
    /**
     * Both club keys share the same suffix, so a value written under one user id is only found
     * again while the field still holds that id.
     */
    public static String PREFERENCES_ITEM_CLUB_MATCH = "club_match" + SysInfo.getUserid();//同桌匹配
    public static String PREFERENCES_ITEM_CLUB_CHAT = "club_chat" + SysInfo.getUserid();//同桌聊天
    /**
     * The four location keys are built from the same id at the same moment, so longitude,
     * latitude, city code and time stored together stay paired under one account.
     */
    public static String PREFERENCES_ITEM_LAST_LNG = "last_lng" + SysInfo.getUserid();
    public static String PREFERENCES_ITEM_LAST_LAT = "last_lat" + SysInfo.getUserid();
    public static String PREFERENCES_ITEM_LAST_CITYCODE = "last_citycode" + SysInfo.getUserid();
    public static String PREFERENCES_ITEM_LOCATION_LAST_TIME = "last_time" + SysInfo.getUserid();
    public static String PREFERENCES_ACTIVITY_PHONE = "activity" + SysInfo.getUserid();
    public static String PREFERENCES_ACTIVITY_LIST = "activity_list" + SysInfo.getUserid();
    public static String PREFERENCES_GROUP_SELCITYCODE = "group_selcitycode" + SysInfo.getUserid();
    public static String PREFERENCES_GROUP_SELCITYNAME = "group_selcityname" + SysInfo.getUserid();

    /**
     * Per-user flag keys for the red packet and VIP flows, built the same way as the other
     * suffixed keys.
     */
    public static String PREFERENCES_REDPACKET_THIRDPAY_FLAG = "redpacket_thirdpay_flag" + SysInfo.getUserid();
    public static String PREFERENCES_VIP_THIRDPAY_FLAG = "vip_thirdpay_flag" + SysInfo.getUserid();


    /**
     * 网络变化广播
     */
    public static final String BROADCAST_RECEICE_NET_CHANGE_ACTION = "cn.nightse.msg.action.new_change";
    /**
     * A broadcast is only delivered when the action string sent and the action in each receiver's
     * filter match exactly, character for character.
     */
    public static final String BROADCAST_GLOBAL_ACTION_QUIT = "cn.nightse.global.action.quit";
    /**
     * 服务器异常退出
     */
    public static final String BROADCAST_GLOBAL_SERVER_EXCEPTION = "cn.nightse.global.server.exception";

    /**
     * Nothing creates a Constants instance; every member is reached statically.
     */
    private Constants() {}
    
    //第三方平台类型
    public static class ThirdPlatformType {
    	/**
    	 * Distinct platform codes 0 to 4, so a value can serve as an index into a five-slot table.
    	 */
    	public static final int PLATFORM_WEIXIN = 0;
    	public static final int PLATFORM_SINA = 1;
    	public static final int PLATFORM_QQ = 2;
    	public static final int PLATFORM_WEIXIN_CIRCLE = 3;
    	public static final int PLATFORM_QQ_ZONE = 4;
    }
    //登录状态
    public static class LoginStatus {
    	/**
    	 * 1 means logged in and 0 logged out; a value of any other number matches neither
    	 * constant.
    	 */
    	public static final int STATUS_LOGININ = 1; 
    	public static final int STATUS_LOGINOUT = 0;
    }
    //登录类型
    public static class LoginType {
    	/**
    	 * Two login kinds, 0 and 1.
    	 */
    	public static final int LOGIN_MOBILE = 0;
    	public static final int LOGIN_PUBLIC = 1;
    }
    
    //用户状态
    public static class UserStatus {
    	/**
    	 * The status values skip -1, so STATUS_IMPERFECT (-2) differs from FRIEND_STATUS_INFO_NO
    	 * (-1) in the separate friend scheme below.
    	 */
    	public static final int STATUS_NORMAL = 0;
    	public static final int STATUS_PERFECT = 1;
    	public static final int STATUS_IMPERFECT = -2;	//完善个人信息
    }
    
    //好友用户状态
    public static final int FRIEND_STATUS_NORMAL = 1;
    /**
     * In this scheme 1 is normal and 0 is forbidden, the reverse of UserStatus, where 0 is normal;
     * compare each field only against constants from its own group.
     */
    public static final int FRIEND_STATUS_FORRBIDDEN = 0;
    public static final int FRIEND_STATUS_INFO_NO = -1;	//个人信息不完善

    //好友来源
    public static final int FRIEND_SRC_NORMAL = 0;
    /**
     * Origin of a friend: 0 for the ordinary path and 1 for one made through a club.
     */
    public static final int FRIEND_SRC_CLUB = 1;

    //拉黑类型
    public static final int BLOCK_TYPE_BLOCK = 0;
    /**
     * Here 0 means block and 1 unblock, so a truthy reading of the number gives the wrong action.
     */
    public static final int BLOCK_TYPE_UNBLOCK = 1;
    
    //同桌常用字段
    public static final int CLUB_SIGN_IN = 1;
    /**
     * CLUB_SIGNIN and CLUB_SIGNOUT further down hold the same 1 and 0, but those two are non-final
     * and are read at run time.
     */
    public static final int CLUB_SIGN_OUT = 0;
    /**
     * 0 is set apart for no result; the request codes then run 1001 to 1051 with each value used
     * once, REQUEST_VIP (1049) being declared out of numeric order, so a new code should take 1052
     * or later to avoid two screens' results being confused.
     */
    public static final int REQUEST_NO_RESULT = 0;
    public static final int REQUEST_IMAGE_ACTIVITY = 1001;//从头像浏览中返回结果改变
    public static final int REQUEST_CAMERA_ACTIVITY = 1002;
    public static final int REQUEST_PHOTO_CROP = 1003;//图片裁切
    /**
     * Two crop codes, 1003 and 1004, exist side by side; a result handler tells them apart only by
     * exact value.
     */
    public static final int CUT_PHOTO_REQUEST_CODE = 1004;//图片裁切
    public static final int REQUEST_DYNAMIC_DETAIL_ACTIVITY = 1005;
    //请求vip界面
    public static final int REQUEST_VIP = 1049;
    public static final int REQUEST_MAIN_ACTIVITY = 1006;
    public static final int REQUEST_TIME_ACTIVITY = 1007;
    public static final int REQUEST_FUNCTION_ACTIVITY = 1008;
    public static final int REQUEST_IMAGE_PREVIEW = 1009;
    public static final int REQUEST_MAP_PREVIEW = 1010;
    public static final int REQUEST_TIME_OUT = 1011;
    public static final int REQUEST_RESULT_LOCATION = 1012;
    public static final int REQUEST_PREVIEW_IMAGE_ACTIVITY = 1013;
    public static final int REQUEST_RESULT_DYNAMIC = 1014;
    public static final int REQUEST_GROUP_SELECT_CITY = 1015;
    public static final int REQUEST_PARTY_SELECT_CITY = 1016;
    public static final int REQUEST_PARTY_SIGNUP_SELECT_COUPON = 1017;
    public static final int REQUEST_DECK_ACTIVITY = 1018;
    public static final int REQUEST_AT_ACTIVITY = 1019;
    public static final int REQUEST_GROUP_DETAIL_SETTING = 1020;
    public static final int REQUEST_GROUP_DETAIL = 1021;
    public static final int REQUEST_RANKING_POPUP = 1022;
    public static final int REQUEST_RANKING_HOT = 1023;
    public static final int REQUEST_RANKING_CONTENT = 1024;
    public static final int REQUEST_RESULT_GROUP_EDITINTRO_NOPERMISSION = 1025;
    public static final int REQUEST_GROUP_EDITMEMBER = 1026;
    public static final int REQUEST_RESULT_GROUP_EDITMEMBER_NOPERMISSION = 1027;
    public static final int REQUEST_GROUP_APPLY = 1028;
    public static final int REQUEST_REDPACKET_SEND = 1029;
    public static final int REQUEST_REDPACKET_PAYTYPE = 1030;
    public static final int REQUEST_REDPACKET_PWD_SET = 1031;
    public static final int REQUEST_CHAT_VIDEO = 1032;
    public static final int REQUEST_CHAT_REDPACKET = 1033;
    public static final int REQUEST_RESULT_REDPACKET_PAYTYPE_FAIL = 1034;
    public static final int REQUEST_PWDMANAGER_TO_BINDMOBILE = 1035;
    public static final int REQUEST_CHAT_REDPACKET_FIVE = 1036;
    public static final int REQUEST_PARTY_BUSINESS = 1037;
    public static final int REQUEST_PARTY_CONDITION = 1038;
    public static final int REQUEST_PARTY_PERSONNUM = 1039;
    public static final int REQUEST_CHATROOM_RAISEFUND = 1040;
    public static final int REQUEST_CHATROOM_CREATEPARTY = 1041;
    public static final int REQUEST_PUBLISH_CHAT5 = 1042;//发布消息
    public static final int REQUEST_RAISEFUND_CHECKPSWD = 1043;//圈子验证密码
    public static final int REQUEST_CHAT5HELPER = 1044;//帮助
    public static final int REQUEST_DYNAMIC_COUNT = 1045;
    public static final int REQUEST_CERTIFY_SELECT_CAR = 1046;//选择车辆
    public static final int REQUEST_ZXING_CAPTURE = 1047;//扫描二维码
    public static final int REQUEST_MSG_NUM = 1048;//Badger未读消息数量
    public static final int REQUEST_EDIT_PROFILE = 1050;
    public static final int REQUEST_FUNDLIST_RAISEFUND = 1051;
    //登陆同店群 登出同店群
    public static int CLUB_SIGNIN = 1;
    public static int CLUB_SIGNOUT = 0;

    /**
     * Outcome codes: 0 for success and -2 for a network failure; non-final, so not inlined into
     * readers.
     */
    public static int DONECODE_SUCCESS = 0;
    public static int DONECODE_FAILED_NETWORK = -2; //网络服务连接不可用，或则出错(登录)
    public static final String WEIXIN_APPID = "WEIXIN_APP_ID_PLACEHOLDER";
    public static final String WEIXIN_APPSERECT = "WEIXIN_APP_SECRET_PLACEHOLDER";
    public static final String QQ_APPID = "QQ_APP_ID_PLACEHOLDER";
    public static final String QQ_APPSERECT = "QQ_APP_SECRET_PLACEHOLDER";
    public static final String WEIXIN_DESCRIPTOR_LOGIN = "com.umeng.login";
    public static final String WEIXIN_DESCRIPTOR_SHARE = "com.umeng.share";
    /**
     * text chat message padding
     */
    public final static int LEFT_MESSAGE_TOP_PADDING = 0;
    public final static int RIGHT_MESSAGE_TOP_PADDING = 0;
    /**
     * A method call makes this a run-time value even though it is final: 23 dp is converted to
     * pixels once, at class initialization, and the result is kept from then on.
     */
    public final static int STATUS_MESSAGE_TOP_PADDING = UIHelper.dip2px(NightSeApplication.getAppContext(), 23);
    /**
     * Default page size 15
     */
    public static final int DEFAULT_PAGE_SIZE = 15;
    //最大可以选择选项数
    public static final int MAX_CHOICE = 6;
    //最多加入同店群
    public static final int MAX_JOINED_GROUP = 3;

    //动态类型
    public static final int DYNAMICTYPE_WORD = 0;
    public static final int DYNAMICTYPE_AUDIO = 1;
    public static final int DYNAMICTYPE_PIC = 2;
    public static final int DYNAMICTYPE_POSTION = 3;
    public static final int DYNAMICTYPE_VIDEO = 4;
    public static final int DYNAMICTYPE_LINK = 5;
    /**
     * The dynamic type codes jump from 5 to 11 and from 13 to 61, so an array indexed by type
     * would need 63 slots for 11 types; a switch or map fits them.
     */
    public static final int DYNAMICTYPE_SIGN = 11;
    public static final int DYNAMICTYPE_HEAD = 12;
    public static final int DYNAMICTYPE_CLUB = 13;
    public static final int DYNAMICTYPE_GROUP = 61;
    public static final int DYNAMICTYPE_PARTY = 62;

    //表情尺寸
    public static final int FACE_PIC_SIZE = 55;
    /**
     * Two sizes for the same face images, 55 for display and 25 inside an edit field; the units
     * are whatever the readers pass them to.
     */
    public static final int EDIT_TEXT_FACE_PIC_SIZE = 25;

    /**
     * A char rather than a String, so it fits char-based calls such as indexOf(char) or split on a
     * single character.
     */
    public static final char PHONE_SPLITE = '-';

    //视频宽高比
    public static final int VIDEO_WIDTH_RATIO = 300;
    /**
     * Width to height is 300:329; a height from width w in int math is w * 329 / 300, with the
     * multiply first: w = 450 gives 493, whereas 450 / 300 * 329 gives 329.
     */
    public static final int VIDEO_HEIGTH_RATIO = 329;

    //图片尺寸
    public static int PIC_SMALL_SIZE = 400;
    /**
     * Image sizes are non-final ints, so any code may change them at run time, and each change is
     * seen by every later reader.
     */
    public static int PIC_BIG_SIZE = 800;
    public static int PIC_CROP_SIZE = 500;
    public static int PIC_HEAD_SMALL_SIZE = 200;
    public static int PIC_HEAD_ROUND_CORNER = 25;

    //请求模式
    public static int REQ_MODE_REFRESH = 1;
    /**
     * Three request modes, 1 to 3; non-final like the image sizes.
     */
    public static int REQ_MODE_INCREASE = 2;
    public static int REQ_MODE_CURRENT = 3;

    /**
     * The full-width yen sign character, not the ASCII-range one, so it matches only text that
     * uses the same code point.
     */
    public static final String COST_SYMBOL = "￥";
    public static final int TORNENIA_ID = 10000;
    public static final int PARTYGIRL_ID = 10001;


    /**
     * Message sources number buddy 0, same bar 1, group 2, which differs from MsgCategory, where
     * private is 1 and group 2; the two schemes must not be mixed.
     */
    public static final int MSG_SRC_BUDDY = 0;
    public static final int MSG_SRC_GROUP = 2;
    public static final int MSG_SRC_SAMEBAR = 1;

    /**
     * Folded at compile time to 10000 and copied into readers.
     */
    public static final int MAX_SEND_CHECK_WAIT_TIME = 10 * 1000;
    public static final int MAX_CHAT_DIVER_TIME = 1;
    /**
     * The learn keys carry no user id suffix, so each is one value for the whole store.
     */
    public final static String PREFERENCES_ITEM_LEARN_ENTER_CLUB = "learn_enter_club";
    public final static String PREFERENCES_ITEM_LEARN_LEARN_MORE = "learn_more";
    public final static String PREFERENCES_ITEM_LEARN_CLUB_MATCH = "learn_match";
    public final static String PREFERENCES_ITEM_LEARN_SWIPE_CLUB = "learn_swipe_club";
    public final static String PREFERENCES_ITEM_LEARN_SIGN_CLUB = "learn_sign_club";
    public final static String PREFERENCES_ITEM_LEARN_SEND_DYNAMIC = "learn_send_dynamic";
    public final static String PREFERENCES_ITEM_LEARN_PRAISE = "learn_praise";
    public final static String PREFERENCES_ITEM_LEARN_ADD_SEAT = "learn_add_seat";
    public final static String PREFERENCES_ITEM_LEARN_VIDEO_RECORDER = "learn_video_recorder";
    /**
     * This has the same value as TORNENIA_ID but is a long. == between the two widens the int and
     * gives true, while Long.equals against a boxed Integer gives false.
     */
    public static final long PARTY_SECRETARY_ID = 10000;
    /**
     * Date pattern letters: MM is month, mm is minute and HH is the 24-hour hour, so swapping the
     * case of M or H changes the meaning of the parsed or formatted text.
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    //聊天背景信息处理
    public static class ChatPadding {
        //默认图片气泡相对于边缘的距离
        public final static int imageLeft = UIHelper.dip2px(NightSeApplication.getAppContext(), 13);
        /**
         * ChatPadding is initialized on its own the first time one of its fields is read, apart
         * from Constants, and its fields are set in declaration order, so imageTop already holds
         * its value by the time textTop and the later fields read it.
         */
        public final static int imageTop = UIHelper.dip2px(NightSeApplication.getAppContext(), 14);
        public final static int imageRight = UIHelper.dip2px(NightSeApplication.getAppContext(), 15);
        public final static int imageBottom = UIHelper.dip2px(NightSeApplication.getAppContext(), 15);
        //默认文本气泡相对于边缘的距离
        public final static int textLeft = UIHelper.dip2px(NightSeApplication.getAppContext(), 19);
        /**
         * Takes imageTop unless it came out 0, and then calls dip2px(14) again; as imageTop comes
         * from the same call, a nonzero imageTop is copied unchanged.
         */
        public final static int textTop = (imageTop == 0 ? UIHelper.dip2px(NightSeApplication.getAppContext(), 14) : imageTop);
        public final static int textRight = UIHelper.dip2px(NightSeApplication.getAppContext(), 19);
        public final static int textBottom = UIHelper.dip2px(NightSeApplication.getAppContext(), 16);
        //party_share 分享派对发送内容
        public final static int partyShareLeft = (imageLeft == 0 ? UIHelper.dip2px(NightSeApplication.getAppContext(), 13) : imageLeft);
        public final static int partyShareTop = (imageTop == 0 ? UIHelper.dip2px(NightSeApplication.getAppContext(), 14) : imageTop);
        public final static int partyShareRight = (imageRight == 0 ? UIHelper.dip2px(NightSeApplication.getAppContext(), 15) : imageRight);
        public final static int partyShareBottom = UIHelper.dip2px(NightSeApplication.getAppContext(), 15);
        //默认语音气泡相对于边缘的距离
        public final static int voiceLeft = UIHelper.dip2px(NightSeApplication.getAppContext(), 20);
        public final static int voiceTop = (imageTop == 0 ? UIHelper.dip2px(NightSeApplication.getAppContext(), 14) : imageTop);
        public final static int voiceRight = (imageRight == 0 ? UIHelper.dip2px(NightSeApplication.getAppContext(), 15) : imageRight);
        /**
         * The bottom reuses imageTop, so its fallback is 14 dp, not the 15 dp used by imageBottom.
         */
        public final static int voiceBottom = (imageTop == 0 ? UIHelper.dip2px(NightSeApplication.getAppContext(), 14) : imageTop);
        //默认红包气泡
        public final static int RedPacketLeft = (imageLeft == 0 ? UIHelper.dip2px(NightSeApplication.getAppContext(), 13) : imageLeft);
        public final static int RedPacketTop = (imageTop == 0 ? UIHelper.dip2px(NightSeApplication.getAppContext(), 14) : imageTop);
        public final static int RedPacketRight = (imageRight == 0 ? UIHelper.dip2px(NightSeApplication.getAppContext(), 15) : imageRight);
        public final static int RedPacketBottom = UIHelper.dip2px(NightSeApplication.getAppContext(), 15);
        //视频
        public final static int ViedeoLeft = UIHelper.dip2px(NightSeApplication.getAppContext(), 15);
        public final static int ViedeoTop = UIHelper.dip2px(NightSeApplication.getAppContext(), 14);
        public final static int ViedeoRight = UIHelper.dip2px(NightSeApplication.getAppContext(), 13);
        public final static int ViedeoBottom = UIHelper.dip2px(NightSeApplication.getAppContext(), 15);
        //Chat5
        public final static int Chat5Left = UIHelper.dip2px(NightSeApplication.getAppContext(), 15);
        public final static int Chat5Top = UIHelper.dip2px(NightSeApplication.getAppContext(), 14);
        public final static int Chat5Right = UIHelper.dip2px(NightSeApplication.getAppContext(), 14);
        public final static int Chat5Bottom = UIHelper.dip2px(NightSeApplication.getAppContext(), 14);
    }

    public static class Sex {
        /**
         * 1 is male and 0 female.
         */
        public static final int MALE = 1;
        public static final int FEMALE = 0;
    }


    /**
     * 表情正则表达式
     */
    public static final String EXPRESSION_REG_EXP = "f:n(6[0-3]|[1-5][0-9]|[1-9])";

    public static class CostType {
        /**
         * Four cost cases 0 to 3: one sex pays, all pay or all free.
         */
        public static final int MALE_COST = 0;
        public static final int FEMALE_COST = 1;
        /**
         * ALL COST PAY
         */
        public static final int ALL_COST = 2;
        /**
         * ALL FREE
         */
        public static final int ALL_FREE = 3;
    }

    public static class RedPacketCategory {
        /**
         * Three red packet kinds, 0 to 2.
         */
        public static final int REDPACKKET_NORMAL = 0;
        public static final int REDPACKKET_RAISEFUND = 1;
        public static final int REDPACKKET_VIP = 2;
    }

    public static class EditItem {
        /**
         * Edit items start at 1, so 0 matches none of them.
         */
        public static final int GROUP_NAME = 1;
        public static final int GROUP_INTRO = 2;
        public static final int GROUP_ADMITTANCE = 3;
        public static final int GROUP_NOTICE = 4;
        public static final int GROUP_DETAIL_NAME = 5;
    }

    public static class OrgType {
        /**
         * Owner kinds 1 to 3, with 0 unused.
         */
        public static final int ORG_SELF = 1;
        public static final int ORG_GROUP = 2;
        public static final int ORG_CHATROOM = 3;
    }

    public static class SelectImageConstants {
        /**
         * Image-pick sources run 1 to 18 with no gaps and no repeats, so a new source takes 19.
         */
        public static final int ME_PHOTO = 1;
        public static final int REGISTER_PHOTO = 2;
        public static final int ME_BG = 3;
        public static final int PUBLISH_DYNAMIC = 4;
        public static final int SINGLE_CHAT = 5;
        public static final int GROUP_CHAT = 6;
        public static final int CLUB_GROUP_CHAT = 7;
        public static final int CAR_PHOTO = 8;
        public static final int ACTIVITY_CHAT = 9;//活动聊天
        public static final int PUBLISH_PARTY = 10;//发布派对的选取图片页
        public static final int CREATE_GROUP = 11;//创建群 选取图片
        public static final int CHAT_ROOM = 12;//圈子选取图片
        public static final int CERTIFY_DRIVE = 13;//驾驶证图片认证
        public static final int CERTIFY_PHOTO = 14;//单身认证
        public static final int CERTIFY_IDENTITY = 15;//学生认证
        public static final int CERTIFY_DEGREE = 16;//学历认证
        public static final int CERTIFY_PROPERTY = 17;//房产认证
        public static final int DYNAMIC_SELECT_IMAGE = 18;
    }

    public static class Medal {
        /**
         * Medal names are strings; "group" is also the value of Banner.HomeGroup, so only the
         * nested class name tells the two apart.
         */
        public static final String Group = "group";
        public static final String LoveCar = "vehicle";
        public static final String PartyGirl = "girl";
    }

    /**
     * Notify is a non-static inner class, which is allowed to hold these statics only because each
     * one is a constant variable; adding a static field with a computed value fails to compile
     * before Java 16.
     */
    public final class Notify {
        /**
         * Notification ids 1 to 13 are each used once but are declared out of order; 7, 8, 9, 11
         * and 12 follow 10 and 13.
         */
        public static final int NOTIFY_PUBLIC = 1;
        public static final String NOTIFY_PUBLIC_CONTENT = "您收到一条官方消息";

        public static final int NOTIFY_FRIEND_MSG = 2;
        public static final String NOTIFY_FRIEND_MSG_CONTENT = "您收到一条好友消息";

        public static final int NOTIFY_DYNAMIC_REPLY = 3;
        public static final String NOTIFY_DYNAMIC_REPLY_CONTENT = "您收到一条动态消息";

        public static final int NOTIFY_FRIEND_INVITE = 4;
        public static final String NOTIFY_FRIEND_INVITE_CONTENT = "您有一条好友申请";

        public static final int NOTIFY_ENTER_CLUB = 5;
        public static final String NOTIFY_ENTER_CLUB_CONTENT = "有新异性进店哦，去看看TA";

        public static final int NOTIFY_CLUB_GROUP_CHAT = 6;
        public static final String NOTIFY_CLUB_GROUP_CHAT_CONTENT = "您收到一条同店群聊消息";

        /**
         * Group and chatroom messages have ids but no content string of their own.
         */
        public static final int NOTIFY_MSG_GROUP = 10;

        public static final int NOTIFY_MSG_CHATROOM = 13;

        public static final int NOTIFY_TEMP_FRIEND_MSG = 7;
        public static final String NOTIFY_TEMP_FRIEND_MSG_CONTENT = "您收到一条临时好友消息";

        public static final int NOTIFY_JOIN_GROUP = 8;
        public static final int NOTIFY_LEAVE_GROUP = 9;

        public static final int NOTIFY_ACTIVITY_INVITE = 11;
        public static final String NOTIFY_ACTIVITY_INVITE_CONTENT = "你有一条派对邀请函";

        public static final int NOTIFY_APPLY_JOININGROUP = 12; //申请入群审核


        /**
         * The show and open entries are short keys, unlike the _CONTENT fields above, which hold
         * text shown to the user.
         */
        public static final String NOTIFY_OPEN_SHOW_MSG_CONTENT = "show_msg";
        public static final String NOTIFY_OPEN_SHOW_VIBER = "show_viber";
        public static final String NOTIFY_OPEN_SHOW_VOICE = "show_voice";
        public static final String NOTIFY_OPEN_SHOW_DYNAMIC = "show_dynamic";
        public static final String NOTIFY_OPEN_SHOW_FRIEND = "show_friend";
        public static final String NOTIFY_OPEN_EXCUESE_TIME = "excuse_time";
        public static final String NOTIFY_OPEN_RECIVE_MSG = "open_recive_msg";

    }

    public static class MsgCategory {
        /**
         * Category 1 is private and every other value is some kind of group chat, 2 to 5.
         */
        public static final int Category_Private = 1;//个人消息(消息处理的category值暂定1,除此之外均为群消息)
        public static final int Category_Group = 2;//群聊
        public static final int Category_Activity = 3;//活动聊天
        public static final int Category_Club = 4;//同桌群聊
        public static final int Category_ChatRoom = 5;//客户端圈子消息
    }

    public static class Banner {
        /**
         * Banner places are strings; "activity" here is the same text as the prefix of
         * PREFERENCES_ACTIVITY_PHONE, but they serve different maps.
         */
        public static final String HomeClub = "club";
        public static final String HomeGroup = "group";
        public static final String INDEXACTIVITY = "indexactivity";
        public static final String INDEXGROUP = "indexgroup";
        public static final String HotVideo = "hotvideo";
        public static final String PublishParty = "activity";

    }

    public static class PREFERENCES {
        public static final String PREFERENCES_CLUB_COMEIN_TIP = "prefences_club_comein_tip";
    }

    /**
     * DEVELOPER_MODE is a compile-time false, so javac may leave out the body of an if
     * (Config.DEVELOPER_MODE) block, and changing it needs a rebuild of every reader.
     */
    public static class Config {
        //开发者模式
        public static final boolean DEVELOPER_MODE = false;
    }

}
