package cn.tornenia.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.group.GroupAlbum;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聚组相册: what=10514, arg1=doneCode, obj=ArrayList<GroupAlbum> (失败时为应答体); 每项的 list 为照片 [{res:"small|big"}]
 */
public class QueryGroupAlbumListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler hd = (Handler) getAttatchment(packet);
		if (hd == null) {
			return;
		}
		Message msg = hd.obtainMessage(10514);
		msg.arg1 = doneCode;
		if (doneCode == 0) {
			ArrayList<GroupAlbum> list = new ArrayList<GroupAlbum>();
			if (body.has("list")) {
				JSONArray array = body.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					GroupAlbum info = JSONHelper.json2Bean(item, GroupAlbum.class, "albumname", "activitytime");
					List<JSONObject> resList = new ArrayList<JSONObject>();
					if (item.has("list")) {
						JSONArray resArray = item.getJSONArray("list");
						for (int j = 0; j < resArray.length(); j++) {
							resList.add(resArray.getJSONObject(j));
						}
					}
					info.setResList(resList);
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
