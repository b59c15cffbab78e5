/*
 * Maps a chat room's name, logo and tag to the chatroom_info table, keyed by roomid, whose @Id has
 * no autoIncrement flag, unlike the message entities. The four annotated columns are all flagged
 * inSimple = true, and roomsize and roommaxsize have no @Column at all.
 */
package cn.tornenia.entity.find;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;
import cn.tornenia.entity.BaseEntity;

@Table(name = "chatroom_info")
public class ChatRoomInfo extends BaseEntity {

    @Column(name = "roomid", type = ColumnType.INTEGER, inSimple = true)
    @Id
    private long roomid;
    @Column(name = "roomname", type = ColumnType.TEXT, inSimple = true)
    private String roomname;
    @Column(name = "logo", type = ColumnType.TEXT, inSimple = true)
    private String logo;
    private int roomsize;
    private int roommaxsize;

    public long getRoomid() {
        return roomid;
    }

    public void setRoomid(long roomid) {
        this.roomid = roomid;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getRoomsize() {
        return roomsize;
    }

    public void setRoomsize(int roomsize) {
        this.roomsize = roomsize;
    }

    public int getRoommaxsize() {
        return roommaxsize;
    }

    public void setRoommaxsize(int roommaxsize) {
        this.roommaxsize = roommaxsize;
    }
    /**
     * Declared after the accessors but annotated like the first three columns, inSimple included.
     */
    @Column(name = "tagid", type = ColumnType.INTEGER, inSimple = true)
    private int tagid;

    public int getTagid() {
        return tagid;
    }

    public void setTagid(int tagid) {
        this.tagid = tagid;
    }
}
