/*
 * Maps each album entry of the group album reply to a GroupAlbum through the ListReplyAction
 * per-item hook. Each album's photo objects are attached as a plain list.
 */
package cn.tornenia.net.action.group;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.group.GroupAlbum;
import cn.tornenia.net.action.common.ListReplyAction;
import cn.tornenia.net.common.Command;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聚组相册: what=10514, arg1=doneCode, obj=ArrayList<GroupAlbum> (失败时为应答体); 每项的 list 为照片 [{res:"small|big"}]
 */
public class QueryGroupAlbumListAction extends ListReplyAction<GroupAlbum> {

	public QueryGroupAlbumListAction() {
		super(Command.ID_queryGroupAlbumList);
	}

	@Override
	protected GroupAlbum toItem(JSONObject item, JSONArray list) throws Exception {
		GroupAlbum info = JSONHelper.json2Bean(item, GroupAlbum.class, "albumname", "activitytime");
		List<JSONObject> resList = new ArrayList<JSONObject>();
		// An album without a list key still gets an empty, non-null resList, so readers need no
		// null check.
		if (item.has("list")) {
			JSONArray resArray = item.getJSONArray("list");
			for (int j = 0; j < resArray.length(); j++) {
				resList.add(resArray.getJSONObject(j));
			}
		}
		info.setResList(resList);
		return info;
	}
}
