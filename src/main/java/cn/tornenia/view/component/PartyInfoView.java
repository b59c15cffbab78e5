/*
 * Fills an inflated party_info_view layout from an ActivityInfo, using AQuery to set texts and
 * toggle child visibility. isParty, read only by the two-argument constructor, picks between two
 * modes. Party mode colours the title and shows a ticket count or a sold-out state; the other mode
 * shows the club name and attendance. Prices are then shown as all free, as plain male and female
 * prices, or as discounted prices next to struck-through originals. setTicketNum can be called
 * again later to refresh the remaining-ticket text.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.tornenia.common.util.ActivityUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.TextViewUtil;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.qiuou.R;

import com.androidquery.AQuery;

/**
 * 派对相关信息显示视图
 */
public class PartyInfoView extends LinearLayout{

    private static final String COST_FREE = "免费";

    private AQuery aq;

    private boolean isParty;

    public PartyInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PartyInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Party);
        // Index 0 of the Party styleable, defaulting to true when unset; the other two
        // constructors leave isParty false.
        isParty = a.getBoolean(0, true);
        a.recycle();
        init(context);
    }

    public PartyInfoView(Context context) {

        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.party_info_view, this, true);
        aq = new AQuery(this);
    }

    public void setPartyData(ActivityInfo info) {
        LogUtil.debug("PartyInfoView", "PartyInfoView>>>>>" + isParty);
        //标题和主题
        aq.id(R.id.group_detial_party_title).text(info.getActivityname());
        aq.id(R.id.group_detial_party_theme).text(info.getTheme());
        //时间
        aq.id(R.id.group_detial_party_time).text(info.getFormatStarttime());
        //活动/地址
        if (isParty) {
            aq.id(R.id.group_detial_party_title).textColor(getResources().getColor(R.color.aquamarine));
            //门票数目/售票停止
            if (info.getStatus() == 0) {
                aq.id(R.id.group_detial_party_num_rl).gone();
                aq.id(R.id.partyinfo_party_timeout).visible();
            } else {
                // Passing 0 leaves the stored female count unchanged, so this call only renders
                // the current remainder.
                setTicketNum(info, 0);
                aq.id(R.id.partyinfo_party_timeout).gone();
            }
            aq.id(R.id.group_detial_party_address_rl).gone();
        }else {
            aq.id(R.id.group_detial_party_title_left).visible();
            aq.id(R.id.group_detial_party_address).text(info.getClubname());
            // Shows attendance as num/maxnum; for example 12 and 30 give "12/30".
            aq.id(R.id.group_detial_party_num).text(new StringBuilder().append(info.getNum())
                            .append("/").append(info.getMaxnum()).toString());
        }
        //门票费用
        double costfemale = info.getCostfemale() / 100;
        double costmale = info.getCostmale() / 100;
        String formatCostMale = ActivityUtil.decimalFormat(costmale);
        String formatCostFemale = ActivityUtil.decimalFormat(costfemale);
        // When both sides are free, only the all-free label is shown and the rest of the price
        // logic is skipped, including the text spans below.
        if (costfemale == 0 && costmale == 0) {
            aq.id(R.id.party_cost_all_free).visible();
            aq.id(R.id.party_cost_notice).gone();
        } else {
            aq.id(R.id.party_cost_all_free).gone();
            // A rate of 1 on both sides means no discount, so only the plain price pair is shown.
            // A zero price on a side shows the free label instead of a currency amount.
            if (info.getRatefemale() == 1 && info.getRatemale() == 1) {
                aq.id(R.id.party_cost_notice).gone();
                aq.id(R.id.party_cost_has_discount).gone();
                aq.id(R.id.party_cost_no_discount).visible();
                aq.id(R.id.party_cost_no_discount_m1).text(costmale == 0 ? COST_FREE : "￥"
                        + formatCostMale);
                aq.id(R.id.party_cost_no_discount_w1).text(
                        costfemale == 0 ? COST_FREE : "￥" + formatCostFemale);
            } else {
                aq.id(R.id.party_cost_notice).visible();
                aq.id(R.id.party_cost_notice_text).text(
                        StringUtil.isNullOrEmpty(info.getRatedesc()) ? "" : info.getRatedesc());
                aq.id(R.id.party_cost_notice_text).text(
                        StringUtil.isNullOrEmpty(info.getRatedesc()) ? "" : info.getRatedesc());
                aq.id(R.id.party_detail_has_discount).visible();
                aq.id(R.id.party_cost_has_discount).visible();
                aq.id(R.id.party_cost_no_discount).gone();
                // A side whose rate is not 1 shows rate times cost as the current price, formatted
                // by ActivityUtil.decimalFormat, with the full price struck through beside it. A
                // side at rate 1 shows only the full price and hides the original-price view.
                if (info.getRatemale() != 1) {
                    aq.id(R.id.party_cost_discount_m).text(
                            costmale == 0 ? COST_FREE : "￥"
                                    + ActivityUtil.decimalFormat(info.getRatemale() * costmale));
                    aq.id(R.id.party_cost_no_discount_m).text(
                            costmale == 0 ? COST_FREE : "￥" + formatCostMale);
                    // Strikes through the original price next to the discounted one. The strike
                    // flag is added to the paint's existing flags.
                    aq.id(R.id.party_cost_no_discount_m).getTextView().getPaint()
                            .setFlags(aq.id(R.id.party_cost_no_discount_m).getTextView().getPaint()
                                    .getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    aq.id(R.id.party_cost_discount_m).text(
                            costmale == 0 ? COST_FREE : "￥" + formatCostMale);
                    aq.id(R.id.party_cost_no_discount_m).gone();
                }
                if (info.getRatefemale() != 1) {
                    aq.id(R.id.party_cost_discount_w).text(
                            costfemale == 0 ? COST_FREE : "￥"
                                    + ActivityUtil.decimalFormat(info.getRatefemale() * costfemale));
                    aq.id(R.id.party_cost_no_discount_w).text(
                            costfemale == 0 ? COST_FREE : "￥" + formatCostFemale);
                    aq.id(R.id.party_cost_no_discount_w).getTextView().getPaint()
                            .setFlags(aq.id(R.id.party_cost_no_discount_w).getTextView().getPaint()
                                    .getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    aq.id(R.id.party_cost_discount_w).text(
                            costfemale == 0 ? COST_FREE : "￥" + formatCostFemale);
                    aq.id(R.id.party_cost_no_discount_w).gone();
                }
            }

            // All six price views get TextViewUtil.setPartyCostTextSpan, whether or not they are
            // currently visible.
            TextViewUtil.setPartyCostTextSpan(aq.id(R.id.party_cost_discount_m).getTextView());
            TextViewUtil.setPartyCostTextSpan(aq.id(R.id.party_cost_no_discount_m).getTextView());
            TextViewUtil.setPartyCostTextSpan(aq.id(R.id.party_cost_discount_w).getTextView());
            TextViewUtil.setPartyCostTextSpan(aq.id(R.id.party_cost_no_discount_w).getTextView());
            TextViewUtil.setPartyCostTextSpan(aq.id(R.id.party_cost_no_discount_m1).getTextView());
            TextViewUtil.setPartyCostTextSpan(aq.id(R.id.party_cost_no_discount_w1).getTextView());
        }
        // Outside party mode the discount section made visible above is hidden again, so it
        // appears only in party mode.
        if (!isParty) {
            aq.id(R.id.party_detail_has_discount).gone();
        }
    }

    /***
     * 设置剩余门票数量
     * 
     * @param info 派对数据
     * @param lastPurchaseNum 已购买门票数量
     */
    public void setTicketNum(ActivityInfo info, int lastPurchaseNum) {
        // Status 0 means sales are closed: the count row is hidden if showing, and no text is set.
        if (info.getStatus() == 0) {
            if (aq.id(R.id.group_detial_party_num_rl).getView().getVisibility() == View.VISIBLE) {
                aq.id(R.id.group_detial_party_num_rl).gone();
            }
        } else {
            // lastPurchaseNum is added to the female sold count, so the passed ActivityInfo is
            // changed, and calling twice with the same value adds it twice.
            info.setNumfemale(info.getNumfemale() + lastPurchaseNum);
            // Remaining tickets are the unsold female plus unsold male places. For example, max
            // female 50 with 25 sold and max male 50 with 35 sold gives 25 + 15 = 40.
            int ticketNum = info.getMaxnumfemale()
                    - info.getNumfemale()
                    + (info.getMaxnummale() - info.getNummale());
            String content = "门票剩余张数 " + ticketNum;
            // A remainder of zero or below shows the sold-out text instead of a number.
            if (ticketNum <= 0) {
                content = "门票已售罄";
            }
            aq.id(R.id.group_detial_party_num).text(content);
        }
    }

}
