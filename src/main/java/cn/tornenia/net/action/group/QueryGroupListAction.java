/*
 * Converts each entry of the group list reply into a GroupInfo through the ListReplyAction
 * per-item hook. The protected constructor lets a subclass reuse the same parsing under another
 * command id.
 */
package cn.tornenia.net.action.group;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.net.action.common.ListReplyAction;
import cn.tornenia.net.common.Command;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聚组列表: what=10502, arg1=doneCode, obj=ArrayList<GroupInfo> (失败时为应答体)
 */
public class QueryGroupListAction extends ListReplyAction<GroupInfo> {

	public QueryGroupListAction() {
		this(Command.ID_queryGroupList);
	}

	/**
	 * QueryIndexGroupListAction calls this to supply its own what value.
	 */
	protected QueryGroupListAction(int what) {
		super(what);
	}

	/** 每项的字段; json 为该项的 JSON 文本 */
	@Override
	protected GroupInfo toItem(JSONObject item, JSONArray list) {
		GroupInfo info = JSONHelper.json2Bean(item, GroupInfo.class, "groupid", "groupname", "type", "preferred", "cover", "slogo", "blogo", "num", "maxnum", "rank", "motto", "purpose", "intro", "tagsmale", "tagsfemale", "nactivity", "notice", "admittance");
		// Here json holds only this entry's text; the index subclass replaces it with the whole
		// list.
		info.setJson(item.toString());
		return info;
	}
}
