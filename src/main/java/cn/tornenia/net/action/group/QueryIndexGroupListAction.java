/*
 * Reuses the group list parsing under the index page command id. It replaces each item's json with
 * the text of the entire list.
 */
package cn.tornenia.net.action.group;

import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.net.common.Command;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页聚组列表: what=10501, arg1=doneCode, obj=ArrayList<GroupInfo> (失败时为应答体); 每项的 json 为整页列表的 JSON 文本 (首页缓存用)
 */
public class QueryIndexGroupListAction extends QueryGroupListAction {

	public QueryIndexGroupListAction() {
		super(Command.ID_queryIndexGroupList);
	}

	@Override
	protected GroupInfo toItem(JSONObject item, JSONArray list) {
		GroupInfo info = super.toItem(item, list);
		// Every item carries the same full list text, so any single item is enough to cache the
		// page.
		info.setJson(list.toString());
		return info;
	}
}
