/*
 * Holds one row of the latest_message table, the per-conversation summary with its target, preview
 * content, creation time, unread count and category. Annotations map each field to a named column
 * with an INTEGER or TEXT type, and @Id marks id as the key. The constants supply the values
 * stored in type and category, plus fixed ids for special entries. The class only stores values:
 * setters accept anything and nothing ties type, category and targetId together.
 */
package cn.tornenia.entity;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;

@Table(name = "latest_message")
public class LatestMessage extends BaseEntity {

    /**
     * Values for the type column; the class never checks that a stored type is one of them.
     */
    public static final int TYPE_CHAT_SESSION = 0;
    public static final int TYPE_CHAT_SAMEBAR = 1;
    /**
     * 群通知
     */
    public static final int TYPE_GROUP_NOTICE = 2;
    /**
     * 公共通知
     */
    public static final int TYPE_PUBLIC_NOTICE = 3;

    /**
     * 最近消息id
     */
    public static final int LATESTMSG_ACTIVITY_ID = -10;
    /**
     * Fixed negative ids set beside LATESTMSG_ACTIVITY_ID for specific entries; they are plain
     * constants, and setId does not reserve them.
     */
    public static final int LATESTMSG_GROUP_HELPER_ID = -11;
    public static final int LATESTMSG_REDPACKET_HELPER_ID = -12;

    /**
     * Values for the category column, 0 to 7; CATEGORY_GROUP_HELPER and CATEGORY_REDPACKET_HELPER
     * correspond by name to the fixed ids above, but the class does not link them.
     */
    public static final int CATEGORY_PRIVATE = 0;
    public static final int CATEGORY_CLUB = 1;
    public static final int CATEGORY_GROUP = 2;
    public static final int CATEGORY_ACTIVITY_INVITE = 3;
    public static final int CATEGORY_ACTIVITY_CHAT = 4;
    public static final int CATEGORY_GROUP_HELPER = 5;
    public static final int CATEGORY_CHAT_ROOM = 6;
    public static final int CATEGORY_REDPACKET_HELPER = 7;

    /**
     * 最近消息编号
     */
    @Id
    @Column(inSimple = true, name = "_id", type = ColumnType.INTEGER)
    private long id;

    /**
     * 最近消息类型
     */
    @Column(inSimple = true, name = "type", type = ColumnType.INTEGER)
    private int type;

    /**
     * 最近消息目标
     */
    @Column(inSimple = true, name = "targetid", type = ColumnType.INTEGER)
    private long targetId;

    /**
     * 最近消息内容 消息内容概览
     */
    @Column(inSimple = true, name = "content", type = ColumnType.TEXT)
    private String content;

    /**
     * 最近消息的接收时间/发送时间
     */
    @Column(inSimple = true, name = "createtime", type = ColumnType.INTEGER)
    private long createTime;

    /**
     * Stored as given in their own INTEGER and TEXT columns; nothing here derives them from
     * targetId or content.
     */
    @Column(inSimple = true, name = "abstractid", type = ColumnType.INTEGER)
    private long abstractid;

    @Column(inSimple = true, name = "abstractname", type = ColumnType.TEXT)
    private String abstractname;

    @Column(inSimple = true, name = "notification", type = ColumnType.TEXT)
    private String notification;

    /**
     * 未读数
     */
    @Column(inSimple = true, name = "unread", type = ColumnType.INTEGER)
    private int unread;

    /**
     * 通知分类
     */
    @Column(inSimple = true, name = "category", type = ColumnType.INTEGER)
    private int category;

    public long getId() {
        return id;
    }
    
    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getAbstractid() {
        return abstractid;
    }

    public void setAbstractid(long abstractid) {
        this.abstractid = abstractid;
    }

    public String getAbstractname() {
        return abstractname;
    }

    public void setAbstractname(String abstractname) {
        this.abstractname = abstractname;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
