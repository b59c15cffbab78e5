/*
 * Stores and reads one-to-one chat messages in the user_message table through the mDb handle
 * inherited from BaseAdapter, turning each row into a ChatEntity. Direction is kept by which of
 * targetid and fromid holds the local user id from SysInfo: writes put the local id opposite the
 * peer, and convertBean reverses this by setting comeMsg when targetid equals the local id.
 * Incoming rows use the unread and read states; outgoing rows move from unsend to sent or failed,
 * and several updates first read the row with getChatEntity and change it only from an allowed
 * state. List queries for display also mark which entries get a time header, using the one- and
 * five-minute gaps. Deleting the newest message of a conversation refreshes or removes that peer's
 * summary row in LatestMessageAdapter. Every method except getChatEntity uses mDb without a null
 * check, so the adapter must be open first.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.tornenia.common.SysInfo;
import cn.tornenia.db.dbcommon.DBConvertCodeUtil;
import cn.tornenia.entity.ChatEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 
 * 消息记录数据库适配器
 * 
 */

public class UserMessageAdapter extends BaseAdapter<ChatEntity> {

	/**
	 * Gaps are in milliseconds to match createtime: 60000 ms here, 300000 ms for MAXTIMEGAP; both
	 * decide which list entries show a time header.
	 */
	public static final long MINTIMEGAP = 60*1000;//最小时间间隔
	public static final long MAXTIMEGAP = 5*60*1000;//最大时间间隔

	private static final String DATABASE_TABLE = "user_message";
	/**
	 * Values 1 and 2 are set on incoming rows, and 3 to 5 track outgoing rows; createMessage
	 * writes 1 or 3 depending on direction.
	 */
	public static final int STATUS_UNREAD = 1;
	public static final int STATUS_READED = 2;
	public static final int STATUS_UNSEND = 3;//未发送
	public static final int STATUS_SENTED = 4;//已发送
	public static final int STATUS_SENT_FAILD = 5;//发送失败
	
	/**
	 * convertBean reads columns by position, so every query projection must list these columns in
	 * the order _id, targetid, fromid, content, type, createtime, status, username, shead, src,
	 * seq, ltime, sex, subcontent.
	 */
	public static final String ROW_ID = "_id";
	public static final String TARGET_ID = "targetid";
	public static final String FROM_ID = "fromid";
	public static final String CONTENT = "content";
	public static final String TYPE = "type";
	public static final String TIMESTAMP = "createtime";
	public static final String STATUS = "status";
	public static final String USERNAME="username";
	public static final String SHEAD="shead";
	public static final String SRC="src";
	public static final String SEQ="seq";
	public static final String LTIME="ltime";
	public static final String SEX="sex";
	public static final String SUBCONTENT="subcontent";

	public UserMessageAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 
	 * @param bean
	 *            要保存的bean对象
	 * @return long 成功返回>0的int，否则就是失败
	 */
	public long createMessage(ChatEntity bean) {
		// The bean goes through DBConvertCodeUtil before any field is copied, so the stored values
		// are the ones it holds after that call.
		DBConvertCodeUtil.convertCodeEntity(bean);
		ContentValues initialValues = new ContentValues();
		// For an incoming message the peer is the sender, so it goes in fromid and the local user
		// in targetid; the status is forced to unread or unsend and the bean's own status is
		// ignored.
		if (bean.isComeMsg()) {
			initialValues.put(FROM_ID, bean.getTargetUserId());
			initialValues.put(TARGET_ID, SysInfo.getUserid());
			initialValues.put(STATUS, STATUS_UNREAD);
		} else {
			initialValues.put(TARGET_ID, bean.getTargetUserId());
			initialValues.put(FROM_ID, SysInfo.getUserid());
			initialValues.put(STATUS, STATUS_UNSEND);
		}
		initialValues.put(CONTENT, bean.getContent());
		// getChatTime must not be null; the time is stored as epoch milliseconds, which
		// queryMessageAfter and getLastChatEntity sort and compare on.
		initialValues.put(TIMESTAMP, bean.getChatTime().getTime());
		initialValues.put(TYPE, bean.getContentType());
		initialValues.put(SRC, bean.getSrc());
		initialValues.put(USERNAME, bean.getUsername());
		initialValues.put(SHEAD, bean.getShead());
		initialValues.put(SEQ, bean.getSeq());
		initialValues.put(LTIME, bean.getLtime());
		initialValues.put(SEX, bean.getSex());
		initialValues.put(SUBCONTENT, bean.getSubcontent());
		
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		long ret = mDb.insert(DATABASE_TABLE, null, initialValues);
		return ret;
	}
	
	/**
	 * 
	 * @param bean
	 *            要保存的bean对象
	 * @return long 成功返回>0的int，否则就是失败
	 */
	public long createMessage2(ChatEntity bean) {
		DBConvertCodeUtil.convertCodeEntity(bean);
		ContentValues initialValues = new ContentValues();
		if (bean.isComeMsg()) {
			initialValues.put(FROM_ID, bean.getTargetUserId());
			initialValues.put(TARGET_ID, SysInfo.getUserid());
		} else {
			initialValues.put(TARGET_ID, bean.getTargetUserId());
			initialValues.put(FROM_ID, SysInfo.getUserid());
		}
		// Unlike createMessage, the bean's own status is written as is, so a caller can store a
		// message that is already read, sent or failed.
		initialValues.put(STATUS, bean.getStatus());
		initialValues.put(CONTENT, bean.getContent());
		initialValues.put(TIMESTAMP, bean.getChatTime().getTime());
		initialValues.put(TYPE, bean.getContentType());
		initialValues.put(SRC, bean.getSrc());
		initialValues.put(USERNAME, bean.getUsername());
		initialValues.put(SHEAD, bean.getShead());
		initialValues.put(SEQ, bean.getSeq());
		initialValues.put(LTIME, bean.getLtime());
		initialValues.put(SEX, bean.getSex());
		initialValues.put(SUBCONTENT, bean.getSubcontent());
		
		long ret = mDb.insert(DATABASE_TABLE, null, initialValues);
		return ret;
	}
	
	/****
	 * 开始语音录音的时候插入msgbean对item，如果数据库中已经存在，则删除之前的，插入新的。
	 * 
	 * @param bean
	 * @return
	 */
	public long createStartMessage(ChatEntity bean) {
		// 先判断有没有  录音开始的语音
		mDb.delete(DATABASE_TABLE, TYPE +" = ?  ", new String[] { String.valueOf(bean.getContentType()) });
		//重新建立一个新的item,这个时候是录音状态。
		long ret =createMessage(bean);
		// The delete above removes every row whose type equals the bean's type, in all
		// conversations, so at most one row of that type remains afterwards: the one just
		// inserted.
		return ret;
	}

	/**
	 * 当消息发送成功的时候 需要修改数据库中 当前消息项的 消息状态 为已发送状态。成功返回TRUE反之
	 * 
	 * @param rowId消息项的主键
	 *            row id
	 * @return booelan 成功返回true，否则返回false
	 */

	public boolean finishSendMessage(long rowId,String small,String big) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(STATUS, STATUS_SENTED);
		// Both names are stored in one content value joined by '|', e.g. "s.jpg" and "b.jpg"
		// become "s.jpg|b.jpg"; this overload updates the row whatever its current status.
		initialValues.put(CONTENT, small+'|'+big);
		int ret = mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[] { String.valueOf(rowId) });
		return ret > 0;
	}
	
	/**
	 * 当消息发送成功的时候 需要修改数据库中 当前消息项的 消息状态 为已发送状态。成功返回TRUE反之
	 * 
	 * @param rowId消息项的主键
	 *            row id
	 * @return booelan 成功返回true，否则返回false
	 */

	public boolean finishSendMessage(long rowId,String content) {
		ContentValues initialValues = new ContentValues();
		boolean ret=false;
		ChatEntity chat=getChatEntity(rowId);
		// Only an unsend or failed row is marked sent; a row already sent, an incoming row, or a
		// missing row leaves the table unchanged and returns false.
		if(chat!=null && (chat.getStatus()==STATUS_UNSEND || chat.getStatus()==STATUS_SENT_FAILD)){
			initialValues.put(STATUS, STATUS_SENTED);
			initialValues.put(CONTENT, content);
			ret = mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[] { String.valueOf(rowId) })>0;
		}
		return ret;
	}
	
	/**
	 * Returns true only if a row with this id existed, since update reports the number of rows it
	 * changed.
	 */
	public boolean updateMessageSubcontent(long rowId,String subcontent){
		ContentValues initialValues = new ContentValues();
		initialValues.put(SUBCONTENT, subcontent);
		int ret = mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[] { String.valueOf(rowId) });
		return ret > 0;
	}
	
	/**
	 * 消息当前在未发送以及发送失败的时候，可以发送。当发送成功的时候，修改状态为已发送
	 * 
	 * @return boolean
	 */
	public synchronized boolean finishSendMessage(long rowId) {
		ContentValues initialValues = new ContentValues();
		boolean ret=false;
		// The read-check-write sequence is serialized only among calls to this synchronized
		// overload on the same adapter object, not against the other finishSendMessage overloads.
		ChatEntity chat=getChatEntity(rowId);
		if(chat!=null && (chat.getStatus()==STATUS_UNSEND || chat.getStatus()==STATUS_SENT_FAILD)){
			initialValues.put(STATUS, STATUS_SENTED);
			ret = mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[] { String.valueOf(rowId) })>0;
		}
		return ret;
	}
	
	//---1未读,2已读
	public boolean updateMessageStatus(long rowId,int status){
		// The status is written without checking the current value, so any code, including the
		// send states, can be set here.
		ContentValues initialValues = new ContentValues();
		initialValues.put(STATUS, status);
		int ret = mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[] { String.valueOf(rowId) });
		return ret > 0;
	}

	public boolean updateMessageContent(long rowId,String content){
		ContentValues initialValues = new ContentValues();
		initialValues.put(CONTENT, content);
		int ret = mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[] { String.valueOf(rowId) });
		return ret > 0;
	}

	/**
	 * 
	 * 判断当前消息的状态是不是未发送，如果是,就该变为失败
	 * 
	 * @param rowId
	 * @return
	 */
	public boolean checkMessageSendStatus(long rowId) {
		boolean ret=false;
		ChatEntity chat=getChatEntity(rowId);
		// Only an unsend row becomes failed; a sent or already failed row is left alone and the
		// method returns false.
		if(chat!=null && chat.getStatus()==STATUS_UNSEND){
			ContentValues initialValues = new ContentValues();
			initialValues.put(STATUS, STATUS_SENT_FAILD);
			ret = mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[] { String.valueOf(rowId)}) > 0;
		}
		return ret;
	}

	/**
	 * 
	 * 删除一个消息记录
	 * 
	 * @param rowId
	 *            要删除的消息的主健
	 * @return 成功返回true
	 */
	public boolean deleteMessage(long rowId) {
		
		boolean ret=false;
		ChatEntity bean = getChatEntity(rowId);
		if(bean == null){
			return false;
		}
		// The peer id from convertBean is the other party whichever way the message went, which is
		// the key the summary row in LatestMessageAdapter is updated under.
		long buddyId=bean.getTargetUserId();
		// The newest row is looked up before deleting, because afterwards it could no longer be
		// compared with rowId; it cannot be null here, since the row being deleted itself matches
		// the peer.
		ChatEntity lastEntity = getLastChatEntity(buddyId);
		ret=(mDb.delete(DATABASE_TABLE, ROW_ID + "=?", new String[] { String.valueOf(rowId) })>0);
		
		if(ret){
			// Only when the deleted row was the newest does the summary need changing: it is
			// replaced by the new newest row, or removed when the conversation is now empty.
			if(lastEntity.getId()==rowId){//原来的这一条是最后一条，需要更新数据库
				lastEntity=getLastChatEntity(buddyId);
				LatestMessageAdapter lmAdapter=new LatestMessageAdapter(mCtx);
				lmAdapter.open();
				if(lastEntity!=null){
					lmAdapter.updateChatMessage(buddyId, lastEntity,lastEntity.getSrc());
				}else{
					lmAdapter.deleteByTargetId(buddyId);
				}
				lmAdapter.close();
			}
			ret=true;
		}
		
		return ret;
	}

	private ChatEntity getLastChatEntity(long buddyId) {
		ChatEntity ret = null;
		// The peer can be in either column, so this matches messages in both directions; the
		// newest by createtime comes first and null is returned when there are none.
		String  condition = "(" + TARGET_ID + "=? or "+FROM_ID+"=?)";
		String sBuddyIdString=String.valueOf(buddyId);
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { ROW_ID, TARGET_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP, STATUS,USERNAME,SHEAD,SRC,SEQ,LTIME,SEX,SUBCONTENT }, 
				condition, new String[]{sBuddyIdString,sBuddyIdString
				}, null, null, TIMESTAMP+" DESC", null); 
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			ret = convertBean(mCursor);
		}
		mCursor.close();
		return ret;
	}

	public void clearAll() {
		// Removes every message of every conversation.
		mDb.delete(DATABASE_TABLE, null, null);
	}

	/**
	 * 
	 * 删除指定userid相关的所有消息
	 * 
	 * @param userid
	 * @return
	 */

	public boolean deleteMessageByUserId(long userid) {

		// Deletes both directions of the conversation with bind arguments; the method returns true
		// whether or not any rows existed.
		mDb.execSQL("delete from "
				+ DATABASE_TABLE
				+ " where "
				+ UserMessageAdapter.TARGET_ID
				+ " = ? or "
				+ UserMessageAdapter.FROM_ID
				+ " = ?",
				new String[] { String.valueOf(userid), String.valueOf(userid) });
		return true;
	}

	/**
	 * 
	 * 查询结构按时间升序排列
	 * 
	 * @param userid
	 * @param time
	 * @param pageCount
	 * @return
	 */
	public List<ChatEntity> queryMessageBefore(long userid, long time,int pageCount) {
		
		String condition = "(" + TARGET_ID + "=? or " + FROM_ID + "=?)";
		// Paging filters on ltime rather than createtime, and the time is put into the SQL text
		// directly instead of as a bind argument.
		condition = condition + " and " + LTIME + " <" + time;
		
		String uid = String.valueOf(userid);
		String slimit = "" + pageCount;
		// The newest pageCount rows with ltime below time are fetched in descending order, then
		// reversed so the page reads oldest first.
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { ROW_ID,
				TARGET_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP, STATUS,USERNAME,SHEAD,SRC,SEQ,LTIME,SEX,SUBCONTENT }, condition,
				new String[] { uid, uid }, null, null, LTIME + " desc", slimit);
		List<ChatEntity> ret = convertList(mCursor);
		Collections.reverse(ret);
		long showTime = 0;
		for(int i = 0;i < ret.size();i ++){
			// Unsend rows are shown as failed only in the returned objects; the table itself is
			// not updated.
			if(ret.get(i).getStatus() == STATUS_UNSEND){
				ret.get(i).setStatus(STATUS_SENT_FAILD);
			}
			// A header is shown on the first entry, on any entry at least 60 s after the previous
			// one, or on any entry at least 5 min after the last header; e.g. messages every 50 s
			// from 0 s show headers at 0 s and 300 s only.
			if(i == 0){
				showTime = ret.get(i).getChatTime().getTime();
				ret.get(i).setShowTime(true);
			}else if(i >0 && ret.get(i).getChatTime().getTime() - ret.get(i-1).getChatTime().getTime() >=MINTIMEGAP){
				showTime = ret.get(i).getChatTime().getTime();
				ret.get(i).setShowTime(true);
			}
			else if(i > 0 && ret.get(i).getChatTime().getTime() - showTime >=MAXTIMEGAP ){
				
				showTime = ret.get(i).getChatTime().getTime();
				ret.get(i).setShowTime(true);
				
			}
			else{
				ret.get(i).setShowTime(false);
			}
			// Every entry records the time of the header it falls under, including entries whose
			// own header is hidden.
			ret.get(i).setShowTime(showTime);
		}
		mCursor.close();
		return ret;
	}

	/**
	 * 
	 * 查询结构按时间降序排列
	 * 
	 * @param userid
	 * @return
	 */
	public List<ChatEntity> queryMessageBefore(long userid) {
		
		String condition = "(" + TARGET_ID + "=? or " + FROM_ID + "=?)";
		
		String uid = String.valueOf(userid);
		// The whole conversation is returned newest first, with no limit and no header flags set.
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { ROW_ID,
				TARGET_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP, STATUS,USERNAME,SHEAD,SRC,SEQ,LTIME,SEX,SUBCONTENT }, condition,
				new String[] { uid, uid }, null, null, TIMESTAMP + " desc",null);
		List<ChatEntity> ret = convertList(mCursor);
		for(int i = 0;i < ret.size();i ++){
			if(ret.get(i).getStatus() == STATUS_UNSEND){
				ret.get(i).setStatus(STATUS_SENT_FAILD);
			}
		}
		mCursor.close();
		return ret;
	}

	public List<ChatEntity> queryMessageAfter(long userid, long time) {
		
		String condition = "(" + TARGET_ID + "=? or " + FROM_ID + "=?)";
		// Unlike the paged query, this filters on createtime and sorts ascending, so newer
		// messages come back in display order.
		condition = condition + " and " + TIMESTAMP + " >" + time;
		String uid = String.valueOf(userid);
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { ROW_ID,
				TARGET_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP, STATUS,USERNAME,SHEAD,SRC,SEQ,LTIME,SEX,SUBCONTENT }, condition,
				new String[] { uid, uid }, null, null, TIMESTAMP
						+ " asc");
		List<ChatEntity> ret = convertList(mCursor);
		long showTime = 0;
		for(int i = 0;i < ret.size();i ++){
			if(ret.get(i).getStatus() == STATUS_UNSEND){
				ret.get(i).setStatus(STATUS_SENT_FAILD);
			}
			if(i == 0){
				showTime = ret.get(i).getChatTime().getTime();
			}
			// The anchor is recorded before it may move, so an entry that becomes a new header
			// (other than the first) carries the previous header's time.
			ret.get(i).setShowTime(showTime);
			if(ret.get(i).getChatTime().getTime() - showTime >=MAXTIMEGAP ){
				showTime = ret.get(i).getChatTime().getTime();
				ret.get(i).setShowTime(true);
				
			}else{
				
				long timeGap = ret.get(i).getChatTime().getTime()- showTime ;
				// Gaps here are measured from the last header, not from the previous message: with
				// a header at 0 s, a message at 30 s is hidden and one at 70 s is shown; a gap of
				// 0 counts as shown, which is how the first entry gets its header.
				if(timeGap<MINTIMEGAP && timeGap!=0){
					ret.get(i).setShowTime(false);
				}else{
					showTime = ret.get(i).getChatTime().getTime();
					ret.get(i).setShowTime(true);
				}
				
			}
		}
		mCursor.close();
		return ret;
	}
	
	
	
	/**
	 * 查所有的失败消息个数
	 * @return
	 */
	
	public int queryFailedMsgCount(){
		// Counts failed and unsend rows across all conversations by fetching them and taking the
		// cursor's row count.
		String sql = "select * from "+DATABASE_TABLE+" where "+STATUS+" = "+STATUS_SENT_FAILD + " or "+STATUS+" = "+STATUS_UNSEND;
		Cursor mCursor = mDb.rawQuery(sql, null);
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}
	
	/**
	 * 查询总的未读消息数量
	 * @return
	 */
	
	public int queryUnReadedMsgCount(){
		// Counts unread rows across all conversations, not per peer.
		String sql = "select * from "+DATABASE_TABLE+" where "+STATUS+" = "+ STATUS_UNREAD;
		Cursor mCursor = mDb.rawQuery(sql, null);
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}
	/**
	 * 查出所有的失败消息
	 * @return
	 */
	
	public List<ChatEntity> queryFailedMsgList(){
		// Returns failed and unsend rows from all conversations, newest first, leaving out rows
		// whose type is 104.
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { ROW_ID,
				TARGET_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP, STATUS,USERNAME,SHEAD,SRC,SEQ,LTIME,SEX,SUBCONTENT }, " ("+STATUS +" = ? or "+STATUS +" = ?) and "+TYPE+" != ? ",
				new String[]{String.valueOf(STATUS_SENT_FAILD),String.valueOf(STATUS_UNSEND),String.valueOf(104)}, null, null, TIMESTAMP + " DESC",null); 
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		List<ChatEntity> ret = convertList(mCursor);
		mCursor.close();
		return ret;
	}
	/**
	 * 查询本地当前用户是否存在七点之后的消息
	 * @param userid
	 * @param tuserid
	 * @return
	 */
	public int querySevenAfterMessage(long userid,long tuserid){
		int count = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 07:00:00");
		Cursor mCursor = null; 
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// SysInfo.getCurrentTime is scaled from seconds to milliseconds; formatting with the
			// fixed 07:00:00 pattern and parsing back gives 07:00 of the current day in the
			// default time zone.
			Date startTime = sdf2.parse(sdf.format(new Date(SysInfo.getCurrentTime()*1000L)));
			long time = startTime.getTime();
			Log.i("UserMessageAdapter", startTime.toString());
			// Counts only messages sent from userid to tuserid after that time; before 07:00 the
			// threshold is still ahead of the current time, so the count is 0 unless a row carries
			// a later timestamp.
			String sql = "select * from "+DATABASE_TABLE+" where "+TARGET_ID+" = ? and "+FROM_ID+" = ? and  "+TIMESTAMP +" > ? ";
			mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(tuserid),String.valueOf(userid),String.valueOf(time)});
		} catch (ParseException e) {
			e.printStackTrace();
		}
		count = mCursor.getCount();
		mCursor.close();
		return count;
	}

	/**
	 * 
	 * 按id查找消息
	 * 
	 * @param rowId
	 * @return ChatEntity
	 */
	public ChatEntity getChatEntity(long rowId) {
		ChatEntity ret = null;
		// Returns null when the database handle is not set or no row has this id, and callers
		// treat null as no change.
		if(mDb != null){
			Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { ROW_ID,
					TARGET_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP, STATUS,USERNAME,SHEAD,SRC,SEQ,LTIME,SEX,SUBCONTENT }, ROW_ID + "=?", new String[] { String
					.valueOf(rowId) }, null, null, null, null); 
			if (mCursor != null && mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					ret = convertBean(mCursor);
			}
			mCursor.close();
		}
		return ret;
	}

	private List<ChatEntity> convertList(Cursor mCursor) {
		List<ChatEntity> ret = new ArrayList<ChatEntity>();
		// An empty cursor reports isAfterLast, so the loop does not run and an empty list is
		// returned; the cursor is left open for the caller to close.
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		while (mCursor.isAfterLast() == false) {
			ChatEntity entity = convertBean(mCursor);
			ret.add(entity);
			mCursor.moveToNext();
		}

		return ret;
	}

	private ChatEntity convertBean(Cursor mCursor) {
		ChatEntity entity = new ChatEntity();
		entity.setId(mCursor.getInt(0));
		long targetid = mCursor.getLong(1);
		// With a local id of 7, a row with targetid 7 and fromid 42 becomes an incoming message
		// from peer 42; any other targetid is taken as an outgoing message to that id.
		if(targetid == SysInfo.getUserid()){
			entity.setComeMsg(true);
			entity.setTargetUserId(mCursor.getLong(2));
		}else{
			entity.setComeMsg(false);
			entity.setTargetUserId(targetid);
		}
		entity.setContent(mCursor.getString(3));
		entity.setContentType(mCursor.getInt(4));		
		entity.setChatTime(new Date(mCursor.getLong(5)));
		entity.setStatus(mCursor.getInt(6));
		entity.setUsername(mCursor.getString(7));
		entity.setShead(mCursor.getString(8));
		entity.setSrc(mCursor.getInt(9));
		entity.setSeq(mCursor.getInt(10));
		entity.setLtime(mCursor.getLong(11));
		entity.setSex(mCursor.getInt(12));
		entity.setSubcontent(mCursor.getString(13));
		return entity;
	}
}
