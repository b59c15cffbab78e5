/*
 * Turns each entry of a coupon-list reply into a CouponsInfo bean. ListReplyAction supplies the
 * Handler lookup, the doneCode branch and the empty-list default.
 */
package cn.tornenia.net.action.activity;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.activity.CouponsInfo;
import cn.tornenia.net.action.common.ListReplyAction;
import cn.tornenia.net.common.Command;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 可用优惠券: what=10604, arg1=doneCode, obj=ArrayList<CouponsInfo> (失败时为应答体)
 */
public class QueryUserCouponsListAction extends ListReplyAction<CouponsInfo> {

	public QueryUserCouponsListAction() {
		super(Command.ID_queryUserCouponsList);
	}

	@Override
	protected CouponsInfo toItem(JSONObject item, JSONArray list) {
		// The list argument is ignored; each coupon depends only on its own JSON object.
		return JSONHelper.json2Bean(item, CouponsInfo.class, "couponsid", "type", "value", "discount", "validdate");
	}
}
