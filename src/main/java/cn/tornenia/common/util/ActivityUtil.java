/*
 * Formats party money values and coupon faces as display strings.
 */
package cn.tornenia.common.util;

import java.text.DecimalFormat;

import cn.tornenia.entity.activity.CouponsInfo;

/**
 * 派对 (活动) 费用显示
 */
public class ActivityUtil {

	/**
	 * 金额最多保留两位小数，去掉末尾的 0 (40.0 -> "40", 40.50 -> "40.5")
	 */
	public static String decimalFormat(double value) {
		return new DecimalFormat("0.##").format(value);
	}

	/**
	 * 优惠券面值: 代金券 (type 1) 显示 "￥金额"，优惠券显示 "x折"
	 */
	public static String couponsDiscount(CouponsInfo info) {
		// For example, a value of 4050 becomes "￥40.5".
		if (info.getType() == 1) {
			// 金额以分为单位
			return "￥" + decimalFormat(info.getValue() / 100d);
		}
		// The discount is scaled by 10, so 0.85 becomes "8.5折".
		return decimalFormat(info.getDiscount() * 10) + "折";
	}
}
