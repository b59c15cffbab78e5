/*
 * Converts a list reply into typed items for the sender's Handler, leaving the mapping of each
 * item to toItem.
 */
package cn.tornenia.net.action.common;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表应答交给发送时附带的 Handler: what=命令号, arg1=doneCode,
 * obj=成功时应答体 list 的每项变成的 ArrayList (没有 list 时为空), 失败时为应答体.
 * 子类给出命令号和每项的转换.
 */
public abstract class ListReplyAction<T> extends BaseAction {

	private final int what;

	protected ListReplyAction(int what) {
		this.what = what;
	}

	/** list 中的一项 item 变成列表的一项; list 为整个列表 */
	protected abstract T toItem(JSONObject item, JSONArray list) throws Exception;

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler hd = (Handler) getAttatchment(packet);
		if (hd == null) {
			return;
		}
		Message msg = hd.obtainMessage(what);
		msg.arg1 = doneCode;
		// On doneCode 0 the Handler gets a list, possibly empty; on any other code it gets the raw
		// body. Receivers must check arg1 before casting obj.
		if (doneCode == 0) {
			ArrayList<T> list = new ArrayList<T>();
			if (body.has("list")) {
				JSONArray array = body.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					// An exception from toItem, or an entry that is not an object, aborts the
					// whole reply and no message is sent.
					list.add(toItem(array.getJSONObject(i), array));
				}
			}
			msg.obj = list;
		} else {
			msg.obj = body;
		}
		hd.sendMessage(msg);
	}
}
