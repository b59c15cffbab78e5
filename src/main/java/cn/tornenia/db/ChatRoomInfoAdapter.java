/*
 * Keeps chat room entries in chatroom_info, saving each one through the inherited saveOrUpdate and
 * reading all of them back.
 */
package cn.tornenia.db;

import android.content.Context;

import cn.tornenia.entity.find.ChatRoomInfo;

import java.util.List;

public class ChatRoomInfoAdapter extends BaseAdapter<ChatRoomInfo> {
	private final String TABLE = "chatroom_info";	//数据表名
	
	public ChatRoomInfoAdapter(Context ctx) {
		super(ctx);
	}
	
	public void saveChatRoomList(List<ChatRoomInfo> data, int tagid) {
		for (ChatRoomInfo clubInfo : data) {
			// Stamps the given tagid on each passed object before saving, so the caller's objects
			// are changed too.
			clubInfo.setTagid(tagid);
			saveOrUpdate(clubInfo, true);
		}
	}

    public void saveChatRoominfo(ChatRoomInfo clubInfo) {
        saveOrUpdate(clubInfo, true);
    }

	/**
	 * Empties the whole table.
	 */
	public void clearChatRoomList() {
		mDb.execSQL("delete from " + TABLE);
	}

    //查询聊天室信息列表
	public List<ChatRoomInfo> queryClubInfoList() {
		String sql;
		List<ChatRoomInfo> ret;
		sql = "select * from " + TABLE;
		ret = query(sql, null, ChatRoomInfo.class);
		return ret;
	}
}
