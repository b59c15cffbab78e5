package cn.tornenia.net.action.activity;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.activity.CouponsInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可用优惠券: what=10604, arg1=doneCode, obj=ArrayList<CouponsInfo> (失败时为应答体)
 */
public class QueryUserCouponsListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler hd = (Handler) getAttatchment(packet);
		if (hd == null) {
			return;
		}
		Message msg = hd.obtainMessage(10604);
		msg.arg1 = doneCode;
		if (doneCode == 0) {
			ArrayList<CouponsInfo> list = new ArrayList<CouponsInfo>();
			if (body.has("list")) {
				JSONArray array = body.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					CouponsInfo info = JSONHelper.json2Bean(item, CouponsInfo.class, "type", "validdate");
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
