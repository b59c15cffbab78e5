/*
 * Models one chat message and derives display data from its packed content string. The contentType
 * code decides how content is read: most media types hold '|'-separated parts, such as two image
 * names, a picture and a video name, a voice uuid with an optional length, or longitude and
 * latitude. Each derived getter switches on contentType and returns null (0 for voice length) for
 * any other type. Remote URLs come from FileUtility.getFileURL, while local paths are resolved
 * against a FileUtility directory and kept only if isInsideDir accepts them. Identity in equals
 * and hashCode rests on id alone.
 */
package cn.tornenia.entity;

import android.content.Context;

import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.qiuou.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

public class ChatEntity extends BaseEntity {

    /**
     * Codes stored in contentType and matched by every switch below; the numeric value is what is
     * compared, so changing a value changes which branch stored messages take.
     */
    public static final int CONTENT_TYPE_TXT = 0;
    public static final int CONTENT_TYPE_VOICE = 1;
    public static final int CONTENT_TYPE_IMAGE = 2;
    public static final int CONTENT_TYPE_LOCATION = 3;
    public static final int CONTENT_TYPE_DYNAMIC = 4;
    public static final int CONTENT_TYPE_VIDEO = 5;
    public static final int CONTENT_TYPE_GIF_6 = 6;
    public static final int CONTENT_TYPE_GIF_7 = 7;
    public static final int CONTENT_TYPE_REDPACKET = 8;
    public static final int CONTENT_TYPE_REDPACKET_FIVE = 9;
    public static final int CONTENT_TYPE_REDPACKET_FIVE_10 = 10;
    public static final int CONTENT_TYPE_RAISEFUND = 11;
    public static final int CONTENT_TYPE_RAISEFUND_SUCCESS = 12;
    /**
     * Of the codes outside the 0–12 run, getSimpleContent summarises only 106 and 108, so the
     * others, 107 included, get an empty summary.
     */
    public static final int CONTENT_TYPE_GET_RED = 106;
    public static final int CONTENT_TYPE_CHAT5_ACCEPT = 107;
    public static final int CONTENT_TYPE_CHAT5_RESULT = 108;

    public static final int CONTENT_TYPE_WELCOME = 101;
    public static final int CONTENT_TYPE_START = 104;
    /**
     * 显示未读信息分割线
     */
    public static final int CONTENT_TYPE_UNREAD_SEPERATE = 105;

    public static final int CONTENT_TYPE_MSG_NOTIFY = 59;
    public static final int CONTENT_TYPE_OPPOSITE_SEX = 58;
    public static final int CONTENT_TYPE_GROUP = 61;
    public static final int CONTENT_TYPE_PARTY = 62;

    private int src;

    public int getSrc() {
        return src;
    }

    public void setSrc(int src) {
        this.src = src;
    }

    public long getClubid() {
        return clubid;
    }

    public void setClubid(long clubid) {
        this.clubid = clubid;
    }

    private int seq;

    private long id;

    private long ltime;

    private long clubid;

    private String username;

    private String shead;

    private int status;

    private long targetUserId;

    /**
     * Defaults to text, so an entity whose type is never set is summarised as text and every media
     * getter returns null, or 0 for voice length.
     */
    private int contentType = CONTENT_TYPE_TXT;

    /**
     * Layout depends on contentType; the getters split it on a literal '|' (escaped because split
     * takes a regex), and split drops trailing empty parts, so "a|" yields one part.
     */
    private String content;

    /**
     * chat 5 通知
     */
    private String subcontent;

    private Date chatTime;

    /**
     * 是否是接收消息
     */
    private boolean isComeMsg;

    /**
     * 接收信息时的显示时间，用户修饰时间条
     */
    private long showTime;

    /**
     * 性别
     */
    private int sex;

    private int seattype;

    private String seat;

    /**
     * 是否显示时间
     */
    private boolean isShowTime;

    /**
     * 生日
     */
    private String birthday;

    /**
     * 经度
     */
    private double lng;

    /**
     * 纬度
     */
    private double lat;

    public ChatEntity() {
        super();
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getSeattype() {
        return seattype;
    }

    public void setSeattype(int seattype) {
        this.seattype = seattype;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    public void setShowTime(boolean isShowTime) {
        this.isShowTime = isShowTime;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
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

    public String getSubcontent() {
        return subcontent;
    }

    public void setSubcontent(String subcontent) {
        this.subcontent = subcontent;
    }

    /**
     * Takes the first part of image content as the small file's name and joins it to the local
     * message image directory; a name such as "../x" resolves outside that directory, so the
     * result stays null.
     */
    public String getSmallFilePath() {
        String result = null;
        switch (contentType) {
            case ChatEntity.CONTENT_TYPE_IMAGE:
                String[] arr = content.split("\\|");
                File imageDir = FileUtility.getLocalMsgImagePath();
                if (isInsideDir(imageDir, arr[0])) {
                    result = imageDir.getAbsolutePath() + File.separator + arr[0];
                }
                break;
        }
        return result;
    }

    /**
     * Resolves the first part against the video picture directory; the File is built before the
     * check, but its path is returned only when isInsideDir accepts the name.
     */
    public String getVideoPicPath() {
        String result = null;
        switch (contentType) {
            case ChatEntity.CONTENT_TYPE_VIDEO:
                String[] arr = content.split("\\|");
                File picPath = FileUtility.getVideoPicPath();
                File file = new File(picPath, arr[0]);
                if (isInsideDir(picPath, arr[0])) {
                    result = file.getAbsolutePath();
                }
                break;
        }
        return result;
    }

    /**
     * Reads the second part, so video content must hold at least two parts, as picture|video.
     */
    public String getVideoPath() {
        String result = null;
        switch (contentType) {
            case ChatEntity.CONTENT_TYPE_VIDEO:
                String[] arr = content.split("\\|");
                File dPath = FileUtility.getVideoPath();
                File file = new File(dPath, arr[1]);
                if (isInsideDir(dPath, arr[1])) {
                    result = file.getAbsolutePath();
                }
                break;
        }
        return result;
    }

    /**
     * Passes code 2 for the picture part, the same code the image URL getters use, while
     * getVideoUrl passes 4 for the video part; the codes are handed to FileUtility unchanged.
     */
    public String getVideoPicUrl() {
        String result = null;
        switch (contentType) {
            case ChatEntity.CONTENT_TYPE_VIDEO:
                String[] arr = content.split("\\|");
                result = FileUtility.getFileURL(arr[0], 2);
                break;
        }
        return result;
    }

    public String getVideoUrl() {
        String result = null;
        switch (contentType) {
            case ChatEntity.CONTENT_TYPE_VIDEO:
                String[] arr = content.split("\\|");
                result = FileUtility.getFileURL(arr[1], 4);
                break;
        }
        return result;
    }

    /**
     * Image content is small|big: this getter uses part 0 and getBigUrl part 1, both with code 2.
     */
    public String getSmallUrl() {
        String result = null;
        switch (contentType) {
            case ChatEntity.CONTENT_TYPE_IMAGE:
                String[] arr = content.split("\\|");
                result = FileUtility.getFileURL(arr[0], 2);
                break;
        }
        return result;
    }

    public String getBigUrl() {
        String result = null;
        switch (contentType) {
            case ChatEntity.CONTENT_TYPE_IMAGE:
                String[] arr = content.split("\\|");
                result = FileUtility.getFileURL(arr[1], 2);
                break;
        }
        return result;
    }

    /**
     * Returns the raw name with no directory or URL, so "s1|b1" gives "b1" here and "s1" from
     * getSmallUUID.
     */
    public String getBigUUID() {
        String result = null;
        switch (contentType) {
            case ChatEntity.CONTENT_TYPE_IMAGE:
                String[] arr = content.split("\\|");
                result = arr[1];
                break;
        }
        return result;
    }

    public String getSmallUUID() {
        String result = null;
        switch (contentType) {
            case ChatEntity.CONTENT_TYPE_IMAGE:
                String[] arr = content.split("\\|");
                result = arr[0];
                break;
        }
        return result;
    }

    public String getBigFilePath() {
        String result = null;
        switch (contentType) {
            case ChatEntity.CONTENT_TYPE_IMAGE:
                String[] arr = content.split("\\|");
                // Demands exactly two parts, unlike getSmallFilePath: "s1" and "s1|b1|x" both give
                // null, and "s1|" also gives null because split drops the empty trailing part.
                if (arr.length == 2) {
                    File imageDir = FileUtility.getLocalMsgImagePath();
                    if (isInsideDir(imageDir, arr[1])) {
                        result = imageDir.getAbsolutePath() + File.separator + arr[1];
                    }
                }
                break;
        }
        return result;
    }

    public String getVoiceFilePath() {
        String result = null;
        switch (contentType) {
            case ChatEntity.CONTENT_TYPE_VOICE:
                String msgUUID = content;
                // 内容中没有'|'时整段作为uuid使用
                String[] arr = content.split("\\|");
                // Only an exact two-part split takes part 0: "v1|12" gives "v1", while "a|b|c" is
                // used whole as the file name.
                if (arr.length == 2) {
                    msgUUID = arr[0];
                }
                File voiceDir = FileUtility.getLocalMsgVoicePath();
                if (isInsideDir(voiceDir, msgUUID)) {
                    result = voiceDir.getAbsolutePath() + File.separator + msgUUID;
                }
                break;
        }
        return result;
    }

    /**
     * Checks that name, resolved under dir, canonicalises to a path under dir. With dir /data/img,
     * "p.jpg" becomes /data/img/p.jpg and passes, while "../p.jpg" becomes /data/p.jpg and fails.
     */
    private static boolean isInsideDir(File dir, String name) {
        try {
            String dirPath = dir.getCanonicalPath();
            // The trailing separator stops a sibling directory sharing the prefix, such as
            // /data/img2/p.jpg, from passing a startsWith test meant for /data/img.
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            return new File(dir, name).getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Applies the same uuid rule as getVoiceFilePath but returns the bare name without the
     * directory check.
     */
    public String getVoiceUuid() {
        String result = null;
        switch (contentType) {
            case ChatEntity.CONTENT_TYPE_VOICE:
                String msgUUID = content;
                String[] arr = content.split("\\|");
                if (arr.length == 2) {
                    msgUUID = arr[0];
                }
                result = msgUUID;
                break;
        }
        return result;
    }

    /**
     * 得到语音留言的长度
     */
    public int getVoiceLenth() {
        int result = 0;
        switch (contentType) {
            case ChatEntity.CONTENT_TYPE_VOICE:
                String msgUUID = content;
                String[] arr = content.split("\\|");
                // Uses length > 1, looser than the == 2 test used for the uuid, so "a|7|x" reports
                // 7 while its uuid is the whole string; "a|abc" makes parseInt throw
                // NumberFormatException.
                if (arr.length > 1) {
                    result = Integer.parseInt(arr[1]);
                }
                break;
        }
        return result;
    }

    public String getLocationMapUrl() {
        String result = null;
        switch (contentType) {
            case ChatEntity.CONTENT_TYPE_LOCATION:
                if (content != null) {
                    String[] item = content.split("\\|");
                    // Content is longitude|latitude and both parts are parsed as float, so only
                    // about seven significant digits survive. The local lat and lng shadow the
                    // fields, which are neither read nor written here.
                    if (item.length == 2) {
                        float lat = Float.parseFloat(item[1]);
                        float lng = Float.parseFloat(item[0]);
                        // Locale.US keeps '.' as the decimal separator on every device, and %f
                        // prints six decimals, so 116.4 becomes 116.400000; longitude comes first
                        // in both the location and the marker parameter.
                        result = String.format(Locale.US,
                                "http://restapi.amap.com/v3/staticmap?location=%f,%f&zoom=14&size=250*200&markers=mid,,A:%f,%f&key=YOUR_AMAP_KEY",
                                lng, lat, lng, lat);
                    }
                }
                break;
        }
        return result;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(long targetUserId) {
        this.targetUserId = targetUserId;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getChatTime() {
        return chatTime;
    }

    public void setChatTime(Date chatTime) {
        this.chatTime = chatTime;
    }

    public boolean isComeMsg() {
        return isComeMsg;
    }

    public void setComeMsg(boolean isComeMsg) {
        this.isComeMsg = isComeMsg;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public long getLtime() {
        return ltime;
    }

    public void setLtime(long ltime) {
        this.ltime = ltime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getShead() {
        return shead;
    }

    public void setShead(String shead) {
        this.shead = shead;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns a short text summary: a bracketed localized label for media types,
     * expression-replaced text for plain messages, and "" for any type without a case.
     */
    public String getSimpleContent(Context context) {
        String simpleContent = "";
        switch (contentType) {
            case ChatEntity.CONTENT_TYPE_DYNAMIC:
                simpleContent = "[" + context.getString(R.string.chat_type_dynamic) + "]";
                break;
            case ChatEntity.CONTENT_TYPE_GIF_6:
                // GIF_6 content is treated as a uuid, and its description comes from
                // ExpressionUtil.
                simpleContent = "[" + ExpressionUtil.findGifDesByUUID(getContent()) + "]";
                break;
            case ChatEntity.CONTENT_TYPE_GIF_7:
                simpleContent = "[" + context.getString(R.string.chat_type_gif_7) + "]";
                break;
            case ChatEntity.CONTENT_TYPE_IMAGE:
                simpleContent = "[" + context.getString(R.string.chat_type_image) + "]";
                break;
            case ChatEntity.CONTENT_TYPE_LOCATION:
                simpleContent = "[" + context.getString(R.string.chat_type_location) + "]";
                break;
            case ChatEntity.CONTENT_TYPE_TXT:
                simpleContent = content;
                // The pattern matches "f:n" followed by a number from 1 to 63, and ExpressionUtil
                // replaces each match.
                simpleContent = ExpressionUtil.replaceExpressionString(context, simpleContent,
                        "f:n(6[0-3]|[1-5][0-9]|[1-9])");
                break;
            case ChatEntity.CONTENT_TYPE_VIDEO:
                simpleContent = "[" + context.getString(R.string.chat_type_vedio) + "]";
                break;
            case ChatEntity.CONTENT_TYPE_VOICE:
                simpleContent = "[" + context.getString(R.string.chat_type_voice) + "]";
                break;
            case ChatEntity.CONTENT_TYPE_REDPACKET:
                // The second part of red packet content is read as a number: 1 and 2 pick
                // different labels, any other value leaves the summary "", and a non-numeric part
                // makes Integer.valueOf throw.
                String str[] = getContent().split("\\|");
                int sender = Integer.valueOf(str[1]);
                if (sender == 1) {
                    simpleContent = "[" + context.getString(R.string.chat_type_redpacket) + "]";
                } else if (sender == 2) {
                    simpleContent = "[" + context.getString(R.string.chat_type_redpacket_msg) + "]";
                }
                break;
            case ChatEntity.CONTENT_TYPE_REDPACKET_FIVE:
                // Both five-packet codes and CHAT5_RESULT share one label, as do the two
                // fund-raising codes.
                simpleContent = "[" + context.getString(R.string.chat_type_redpacket_five_10) + "]";
                break;
            case ChatEntity.CONTENT_TYPE_REDPACKET_FIVE_10:
                simpleContent = "[" + context.getString(R.string.chat_type_redpacket_five_10) + "]";
                break;
            case ChatEntity.CONTENT_TYPE_RAISEFUND:
                simpleContent = "[" + context.getString(R.string.chat_type_raise_fund) + "]";
                break;
            case ChatEntity.CONTENT_TYPE_RAISEFUND_SUCCESS:
                simpleContent = "[" + context.getString(R.string.chat_type_raise_fund) + "]";
                break;
            case ChatEntity.CONTENT_TYPE_GET_RED:
                simpleContent = "[" + context.getString(R.string.chat_type_redpacket) + "]";
                break;
            case ChatEntity.CONTENT_TYPE_CHAT5_RESULT:
                simpleContent = "[" + context.getString(R.string.chat_type_redpacket_five_10) + "]";
                break;
        }
        return simpleContent;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // XOR of the high and low halves of id folds the 64-bit id into an int, so id 5 hashes to
        // 31 + 5 = 36, which matches equals comparing id alone.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // getClass rather than instanceof means a subclass instance never equals a ChatEntity,
        // even with the same id.
        if (getClass() != obj.getClass())
            return false;
        ChatEntity other = (ChatEntity) obj;
        if (id != other.id)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Prints only ltime and targetUserId, e.g. "[1000---42]"; id and content are left out.
        return "[" + ltime + "---" + targetUserId + "]";
    }
}
