package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态的评论列表: what=10812, arg1=doneCode, obj=ArrayList<ReplyInfoEntity> (失败时为应答体)
 */
public class QueryCommentReplyListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler hd = (Handler) getAttatchment(packet);
		if (hd == null) {
			return;
		}
		Message msg = hd.obtainMessage(10812);
		msg.arg1 = doneCode;
		if (doneCode == 0) {
			ArrayList<ReplyInfoEntity> list = new ArrayList<ReplyInfoEntity>();
			if (body.has("list")) {
				JSONArray array = body.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					ReplyInfoEntity info = JSONHelper.json2Bean(item, ReplyInfoEntity.class, "replyid", "infoid", "userid", "username", "shead", "sex", "tuserid", "type", "content", "time");
					info.setInterfaceflag(1);
					info.setType(1);
					list.add(info);
				}
			}
			msg.obj = list;
		} else {
			msg.obj = body;
		}
		hd.sendMessage(msg);
	}
}
