/*
 * Binds chat room user rows from an internal UserInfo list, which updateData replaces and addData
 * extends. getView reuses or inflates a row and hands it to setContentView, which fills the head
 * image, name, proof icons and a one-line summary. The summary joins age, sex, star sign, height
 * and income, and the row also shows vehicle, distance and last-active time, signature and tags.
 * The head image carries its UserInfo as tag and fires the listener from setHeadClickListener.
 * Every part is reset on each bind, because a recycled row still shows its earlier user.
 */
package cn.tornenia.view.latestmessage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.entity.UserVehicle;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.FlowLayout_3_0;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：派对号聊天室User列表
 */

public class ChatRoomUserListAdapter_3_0 extends BaseAdapter
{
    /**
     * Owned by the adapter: both updateData and addData copy the caller's entries in, so later
     * changes to the caller's list do not reach the rows.
     */
    private List<UserInfo> nearbyList;
    private LayoutInflater mInflater;
    private Context mContext;
    private View.OnClickListener headClickListener;
    private View.OnClickListener listener;

    /**
     * Labels from a string array resource; an income value n above 0 shows entry n-1, e.g. income
     * 2 shows the second label.
     */
    private String[] income;// 收入

    public ChatRoomUserListAdapter_3_0(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        nearbyList = new ArrayList<UserInfo>();

        income = context.getResources().getStringArray(R.array.array_myspace_income);
    }

    public void updateData(List<UserInfo> data)
    {
        // A null list is ignored and keeps the current rows; an empty list clears them and
        // redraws.
        if (data != null)
        {
            nearbyList.clear();
            nearbyList.addAll(data);
            notifyDataSetChanged();
        }

    }

    public void addData(List<UserInfo> data)
    {
        if (data != null)
        {
            // New entries go after the current rows; a null list does nothing.
            nearbyList.addAll(data);
            notifyDataSetChanged();
        }

    }

    public void setHeadClickListener(View.OnClickListener headClickListener)
    {
        this.headClickListener = headClickListener;
    }

    public void setAttentionClickListener(View.OnClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        return nearbyList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return nearbyList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // A row is inflated only when no recycled view is given; setContentView then rebinds
            // every part of it.
            convertView = mInflater.inflate(R.layout.view_common_item, null);
        }
        setContentView(convertView, nearbyList.get(position));
        return convertView;
    }

    private void setContentView(View convertView, UserInfo userInfo)
    {
        // The row carries its UserInfo as tag, the same object the head image is tagged with
        // below.
        convertView.setTag(userInfo);

        AQuery aq = new AQuery(convertView);

        aq.id(R.id.rl_item_cut).gone();

        ImageView civ_userhead = (ImageView) aq.id(R.id.civ_userhead).getView();
        // Clearing first is what lets a blank head show nothing rather than the image this view
        // showed for its earlier row.
        civ_userhead.setImageDrawable(null);
        if (!StringUtility.isBlank(userInfo.getShead()))
        {
            // This applies only to a non-blank head. Status 0 shows the forbidden image, status 1
            // loads the head, and any other status leaves the view cleared.
            if (userInfo.getStatus() == 0)
            {
                civ_userhead.setBackgroundResource(0);
                civ_userhead.setImageResource(R.drawable.space_user_forbbien);
            }
            else if (userInfo.getStatus() == 1)
            {
                String headImgUrl = FileUtility.getFileURL(userInfo.getShead(), 2);
                ImageLoaderUtil.loadImageUseBigDefaultImage(civ_userhead, null, headImgUrl);
            }

        }

        civ_userhead.setTag(userInfo);
        civ_userhead.setOnClickListener(headClickListener);
        String username = UserHelper.unicode2UTF(userInfo.getUsername());
        SpannableString nameSpanable = new SpannableString(username);

        if (userInfo.getVip() != 0)
        {
            aq.id(R.id.iv_user_v).visible();
            // VIP names are colored red over their full length, e.g. a 5-character name is spanned
            // from 0 to 5; non-VIP rows build a plain span.
            nameSpanable.setSpan(new ForegroundColorSpan(Color.RED), 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
            aq.id(R.id.iv_user_v).gone();
        }
        aq.id(R.id.tv_user_name).text(nameSpanable);

        // Each flag equal to 1 swaps in its "_1" icon, and other values keep the layout's icon.
        // getInt throws on a missing key, so the first missing flag skips all the flags after it.
        JSONObject proveObject = JSONHelper.string2JSONObject(userInfo.getProve());
        for (int id : new int[] { R.id.iv_identity_state, R.id.iv_mobile_state, R.id.iv_photo_state,
                R.id.iv_property_state, R.id.iv_degree_state, R.id.iv_car_state })
        {
            // Resetting all six icons first keeps a recycled row from showing another user's
            // proofs when flags are 0 or missing.
            UIHelper.restoreDefaultImage(aq.id(id).getImageView());
        }
        try
        {
            int proveId = proveObject.getInt("idcard");
            if (proveId == 1)
            {
                aq.id(R.id.iv_identity_state).image(R.drawable.ic_ms_identity_1);
            }
            proveId = proveObject.getInt("mobile");
            if (proveId == 1)
            {
                aq.id(R.id.iv_mobile_state).image(R.drawable.ic_ms_mobile_1);
            }
            proveId = proveObject.getInt("head");
            if (proveId == 1)
            {
                aq.id(R.id.iv_photo_state).image(R.drawable.ic_ms_photo_1);
            }
            proveId = proveObject.getInt("asset");
            if (proveId == 1)
            {
                aq.id(R.id.iv_property_state).image(R.drawable.ic_ms_property_1);

            }
            proveId = proveObject.getInt("edu");
            if (proveId == 1)
            {
                aq.id(R.id.iv_degree_state).image(R.drawable.ic_ms_degree_1);
            }
            proveId = proveObject.getInt("vehicle");
            if (proveId == 1)
            {
                aq.id(R.id.iv_car_state).image(R.drawable.ic_ms_car_1);
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        StringBuffer user_info = new StringBuffer();

        // Age and star sign both come from the birthday; e.g. sex 0, height 170 and income 0 give
        // the age, 女, the star sign and 170cm joined by " · ", with no income part.
        user_info.append(UserHelper.getAge(userInfo.getBirthday()) + "岁");
        user_info.append(" · ");
        user_info.append(userInfo.getSex() == 0 ? "女" : "男");
        user_info.append(" · ");
        user_info.append(UserHelper.getConstellation(userInfo.getBirthday()) + "座");
        user_info.append(" · ");

        // Height codes 1 and 2 stand for the open-ended ranges; any other value is printed as
        // centimeters.
        if (userInfo.getHeight() == 1)
        {
            user_info.append("140cm以下");
        }
        else if (userInfo.getHeight() == 2)
        {
            user_info.append("190cm以上");
        }
        else
        {
            user_info.append(userInfo.getHeight() + "cm");
        }

        // Income 0 or below leaves out both the separator and the income text.
        if (userInfo.getIncome() > 0)
        {
            user_info.append(" · ");
            user_info.append("收入" + income[userInfo.getIncome() - 1]);
        }

        aq.id(R.id.tv_short_userinfo).text(user_info);

        int modeid = userInfo.getVehiclemodelid();
        if (modeid == 0)
        {
            // INVISIBLE rather than gone keeps the vehicle row's space in the layout when the user
            // has no vehicle model.
            aq.id(R.id.ll_third).visibility(View.INVISIBLE);
        }
        else
        {
            // 取得其名称 和 图标
            aq.id(R.id.ll_third).visible();
            // Model name and icon are looked up by model id from the vehicle data held in SysInfo.
            UserVehicle userVehicle = SysInfo.getUserVehicleById(modeid);
            String model = userVehicle.getVehicleModel();
            String headImgUrl = FileUtility.getFileURL(userVehicle.getIcon(), 3);
            ImageLoaderUtil.loadImage(aq.id(R.id.iv_car_logo).getImageView(), null, headImgUrl);
            aq.id(R.id.tv_car_name).text(model);
        }

        StringBuffer dis_time = new StringBuffer();
        // 补充距离和时间
        String dis = LocationUtility.getDefineDistance(SysInfo.getLastLocation().getLongitude(), SysInfo.getLastLocation().getLatitude(),
            userInfo.getLng(), userInfo.getLat());
        dis_time.append(dis);
        dis_time.append(" | ");
        String timeStr = DateUtility.getDefineTimeInUserBy(userInfo.getLatesttime());
        dis_time.append(timeStr);
        aq.id(R.id.tv_user_timeanddistance).text(dis_time);

        // 签名处理
        if (userInfo.getSign() != null && userInfo.getSign().equals(""))
        {
            aq.id(R.id.tv_user_sign).text(R.string.lb_sign_default);
        }
        else
        {
            aq.id(R.id.tv_user_sign).text(UserHelper.unicode2UTF(userInfo.getSign()));
        }

        // 标签处理
        FlowLayout_3_0 fl_usertag = (FlowLayout_3_0) aq.id(R.id.fl_usertag).getView();
        List<UserTags> tags = userInfo.getTaglist();

        // Tags are built only into an empty flow layout. Earlier children are removed on each
        // binding of this view.
        fl_usertag.removeAllViews();
        if (fl_usertag.getChildCount() <= 0)
        {
            // An empty tag list hides the layout with INVISIBLE, keeping its space; otherwise each
            // tag gets a view with a 3dp top margin.
            if (tags.size() > 0)
            {
                fl_usertag.setVisibility(View.VISIBLE);
                fl_usertag.setChildMargin(0, UIHelper.dip2px(mContext, 3), 0, 0);
                for (int i = 0; i < tags.size(); i++)
                {
                    fl_usertag.addView(UIHelper.getTagView(mContext, tags.get(i)));
                }
            }
            else
            {
                fl_usertag.setVisibility(View.INVISIBLE);
            }
        }
    }
}
