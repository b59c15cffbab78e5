/*
 * Holds one group message as a row of group_chat, laid out like the chat-room message entity:
 * content holds '|'-separated uuids, a voice length or coordinates according to type, and
 * type-specific getters read them back or return null for other types. It adds groupid, a seq
 * column and groupalias, which starts as an empty string rather than null. File names go through
 * resolveInFolder, which keeps a path only if it lies inside the expected folder. getSimpleContent
 * builds the preview from fewer types than the chat-room version.
 */
package cn.tornenia.entity.group;

import android.content.Context;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.qiuou.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

@Table(name = "group_chat")
public class GroupChatEntity extends BaseEntity {

    /**
     * Primary key of group_chat, flagged for auto-increment.
     */
    @Id(autoIncrement = true)
    @Column(name = "msgid", type = ColumnType.INTEGER)
    private long msgid;


    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }
    @Column(name = "groupid", type = ColumnType.INTEGER)
    private long groupid;
    @Column(name = "userid", type = ColumnType.INTEGER)
    private long userid;
    @Column(name = "username", type = ColumnType.TEXT)
    private String username;
    @Column(name = "shead", type = ColumnType.TEXT)
    private String shead;
    @Column(name = "content", type = ColumnType.TEXT)
    private String content;
    @Column(name = "type", type = ColumnType.INTEGER)
    private int type;
    @Column(name = "time", type = ColumnType.INTEGER)
    private long time;//发送时间
    @Column(name = "ltime", type = ColumnType.INTEGER)
    private long ltime;
    @Column(name = "status", type = ColumnType.INTEGER)
    private int status;
    @Column(name = "tuserid", type = ColumnType.INTEGER)
    private long tuserid;// 转发人的id
    @Column(name = "sex", type = ColumnType.INTEGER)
    private int sex;
    @Column(name = "birthday", type = ColumnType.TEXT)
    private String birthday;
    @Column(name = "seq", type = ColumnType.INTEGER)
    private int seq;
    @Column(name = "lng", type = ColumnType.REAL)
    private double lng;
    @Column(name = "lat", type = ColumnType.REAL)
    private double lat;

    public long getGroupid() {
        return groupid;
    }

    public void setGroupid(long groupid) {
        this.groupid = groupid;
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

    public String getShead() {
        return shead;
    }

    public void setShead(String shead) {
        this.shead = shead;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getLtime() {
        return ltime;
    }

    public void setLtime(long ltime) {
        this.ltime = ltime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTuserid() {
        return tuserid;
    }

    public void setTuserid(long tuserid) {
        this.tuserid = tuserid;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    private boolean isShowTime;
    private long showTime;

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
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

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
    /**
     * Starts as "", so a new entity returns an empty alias rather than null until setGroupalias
     * replaces it.
     */
    @Column(name = "groupalias", type = ColumnType.TEXT)
    private String groupalias = "";

    public String getGroupalias() {
        return groupalias;
    }

    public void setGroupalias(String groupalias) {
        this.groupalias = groupalias;
    }

    /**
     * Names only codes 0 to 4; the methods below compare type against literals such as 5, 6 and 8
     * directly.
     */
    public static final int CONTENT_TYPE_TXT = 0;
    public static final int CONTENT_TYPE_VOICE = 1;
    public static final int CONTENT_TYPE_IMAGE = 2;
    public static final int CONTENT_TYPE_LOCATION = 3;
    public static final int CONTENT_TYPE_DYNAMIC = 4;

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
     * Resolves the first '|' part of type 5 content in the video picture folder, giving null if it
     * lands outside that folder.
     */
    public String getVideoPicPath() {
        if (type == 5) {
            String uins[] = content.split("\\|");
            File path = FileUtility.getVideoPicPath();
            return resolveInFolder(path, uins[0]);
        }
        return null;
    }

    /**
     * Needs at least two parts in type 5 content, since uins[1] throws
     * ArrayIndexOutOfBoundsException on a single part.
     */
    public String getVideoPath() {
        if (type == 5) {
            String uins[] = content.split("\\|");
            File path = FileUtility.getVideoPath();
            return resolveInFolder(path, uins[1]);
        }
        return null;
    }

    /**
     * Returns the joined absolute path only if its canonical form lies strictly inside folder's
     * canonical path, else null, and null on IOException. With folder /d/img, "p.jpg" yields
     * /d/img/p.jpg, and "../x" yields null.
     */
    private static String resolveInFolder(File folder, String name) {
        File file = new File(folder, name);
        try {
            String folderPath = folder.getCanonicalPath();
            // The trailing separator rejects siblings like /d/img2 and a name such as "." that
            // resolves to the folder itself.
            if (file.getCanonicalPath().startsWith(folderPath + File.separator)) {
                // Returns the absolute, not canonical, path, so "sub/../p.jpg" is returned as
                // written once it has passed.
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /**
     * Handles only types 0 to 6 and 8, so 7, 9 to 12, 106 and 108, which the chat-room preview
     * labels, give the empty string here, as does a type 8 value other than 1 or 2.
     */
    public String getSimpleContent(Context context) {
        String lmContent = "";
        switch (type) {
            case 0:
                lmContent = content;
                // Matches "f:n" followed by a number from 1 to 63; replaceExpressionString decides
                // the replacement.
                lmContent = ExpressionUtil.replaceExpressionString(context, lmContent, "f:n(6[0-3]|[1-5][0-9]|[1-9])");
                break;
            case 1:
                lmContent = "[" + context.getString(R.string.chat_type_voice) + "]";
                break;
            case 2:
                lmContent = "[" + context.getString(R.string.chat_type_image) + "]";
                break;
            case 3:
                lmContent = "[" + context.getString(R.string.chat_type_location) + "]";
                break;
            case 4:
                lmContent = "[" + context.getString(R.string.chat_type_dynamic) + "]";
                // After decoding, a '|' makes the second field a template id: "x|62" gives 62 and
                // the party label, while ids other than 61, 101 and 62 keep the dynamic label. A
                // missing or non-integer second field throws.
                String canshu = UserHelper.unicode2UTF(getContent());
                if (StringUtility.isNotBlank(canshu) && canshu.contains("|")) {
                    String cans[] = canshu.split("\\|");
                    int templateid = Integer.valueOf(cans[1]);
                    if (templateid == 61) {//组局
                        lmContent = "[" + context.getString(R.string.chat_type_group) + "]";
                    } else if (templateid == 101) {
                        lmContent = "[" + context.getString(R.string.group_welcome_joinin_title) + "]";
                    } else if (templateid == 62) {
                        lmContent = "[" + context.getString(R.string.party_joinin_share) + "]";
                    }
                }
                break;
            case 5:
                lmContent = "[" + context.getString(R.string.chat_type_vedio) + "]";
                break;
            case 6:
                // Looks the label up by the whole content string.
                lmContent = "[" + ExpressionUtil.findGifDesByUUID(getContent()) + "]";
                break;
            case 8:
                String con = getContent();
                // Content must have a numeric second '|' field, or the index or Integer.valueOf
                // throws.
                int redpacket = Integer.valueOf(con.split("\\|")[1]);
                if (redpacket == 1) {
                    lmContent = "[" + context.getString(R.string.chat_type_redpacket) + "]";
                } else if (redpacket == 2) {
                    lmContent = "[" + context.getString(R.string.chat_type_redpacket_msg) + "]";
                }
                break;
        }
        return lmContent;
    }

    /**
     * Type 1 content is "uuid|length", and other types give 0. "abc|" splits to one element;
     * like a bare uuid, it gives 0.
     */
    public int getVoiceLenth() {
        int len = 0;
        if (type == 1) {
            String uins[] = content.split("\\|");
            if (uins.length == 2) {
                // A non-numeric length throws NumberFormatException instead of giving 0.
                len = Integer.parseInt(uins[1]);
            }
        }
        return len;
    }

    /**
     * The only null check on content is here; anything other than exactly "lng|lat" gives null.
     */
    public String getLocationMapUrl() {
        if (type == 3 && content != null) {
            String lgnlat[] = content.split("\\|");
            if (lgnlat.length == 2) {
                float lat = Float.parseFloat(lgnlat[1]);
                float lng = Float.parseFloat(lgnlat[0]);
                // Locale.US fixes the decimal point, %f prints six decimals, and the same lng,lat
                // pair sets both the centre and the marker.
                String url = String.format(Locale.US, "http://restapi.amap.com/v3/staticmap?location=%f,%f&zoom=14&size=250*200&markers=mid,,A:%f,%f&key=YOUR_AMAP_KEY", lng, lat, lng, lat);
                return url;
            }
        }
        return null;
    }

    /**
     * Works with one part or two, since it reads only the first.
     */
    public String getSmallFilePath() {
        if (type == 2) {
            String uins[] = content.split("\\|");
            String url = resolveInFolder(FileUtility.getLocalMsgImagePath(), uins[0]);
            return url;
        }
        return null;
    }

    /**
     * Returns null unless content splits into exactly two parts.
     */
    public String getBigFilePath() {
        if (type == 2) {
            String uins[] = content.split("\\|");
            if (uins.length == 2) {
                String url = resolveInFolder(FileUtility.getLocalMsgImagePath(), uins[1]);
                return url;
            }
        }
        return null;
    }

    /**
     * "uuid|length" uses the uuid, and any other part count uses the whole content; "abc|12"
     * resolves "abc" in the voice folder.
     */
    public String getVoiceFilePath() {
        if (type == 1) {
            String uuid = content;
            String uins[] = content.split("\\|");
            if (uins.length == 2) {
                uuid = uins[0];
            }
            String url = resolveInFolder(FileUtility.getLocalMsgVoicePath(), uuid);
            return url;
        }
        return null;
    }

    /**
     * Same uuid choice as getVoiceFilePath, without resolving a path.
     */
    public String getVoiceUuid() {
        if (type == 1) {
            String uuid = content;
            String uins[] = content.split("\\|");
            if (uins.length == 2) {
                uuid = uins[0];
            }
            return uuid;
        }
        return null;
    }

    /**
     * No part-count check, so single-part image content throws ArrayIndexOutOfBoundsException.
     */
    public String getBigUUID() {
        if (type == 2) {
            String uins[] = content.split("\\|");
            return uins[1];
        }
        return null;
    }

    public String getSmallUUID() {
        if (type == 2) {
            String uins[] = content.split("\\|");
            return uins[0];
        }
        return null;
    }

    /**
     * Both URL getters call FileUtility.getFileURL with the same second argument, 2, and differ
     * only in which part they pass.
     */
    public String getBigUrl() {
        if (type == 2) {
            String uins[] = content.split("\\|");
            return FileUtility.getFileURL(uins[1], 2);
        }
        return null;
    }

    public String getSmallUrl() {
        if (type == 2) {
            String uins[] = content.split("\\|");
            return FileUtility.getFileURL(uins[0], 2);
        }

        return null;
    }
}
