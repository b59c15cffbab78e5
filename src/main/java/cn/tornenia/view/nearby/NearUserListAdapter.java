/*
 * Binds UserInfo items to reused friend-list rows. Each row shows the head image, name, age, sex
 * badge, the distance from the last known location with the item's time, the signature, and up to
 * three label badges. Views whose visibility depends on the item are reset on every call, because
 * a recycled row still holds the previous item's state. The head image carries the item as its tag
 * along with the listener set through setHeadClickListener. The row view is also tagged with the
 * item.
 */
package cn.tornenia.view.nearby;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.qiuou.R;

import com.androidquery.AQuery;

import java.util.List;

public class NearUserListAdapter extends ArrayAdapter<UserInfo> {
    private Context mContext;
    private View.OnClickListener headClickListener;

    /**
     * textViewResourceId goes only to ArrayAdapter; getView always inflates its own fixed row
     * layout.
     */
    public NearUserListAdapter(Context context, int textViewResourceId,
                               List<UserInfo> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
    }

    public void setHeadClickListener(View.OnClickListener headClickListener) {
        this.headClickListener = headClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given; otherwise it inflates a new row with no parent.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(mContext);
            v = vi.inflate(R.layout.activity_buddy_friends_listitem, null);
        }

        AQuery aq = new AQuery(v);
        // Visibility is set on each call so that a recycled row's earlier state does not carry
        // over.
        aq.id(R.id.buddy_friend_sepline_text).gone();
        aq.id(R.id.buddy_friend_body_rl).visible();
        aq.id(R.id.buddy_friend_label_rl).visible();
        aq.id(R.id.buddy_friend_content_tv).visible();
        aq.id(R.id.buddy_friend_distanceandtime_tv).visible();

        final UserInfo userInfo = getItem(position);

        // The head view's tag and listener are set on every row; when the user has no head image,
        // the image view is cleared.
        ImageView headView = aq.id(R.id.buddy_friend_head_img).getImageView();
        headView.setTag(userInfo);
        headView.setOnClickListener(headClickListener);
        // A non-blank shead is turned into a URL by FileUtility with the argument 2 and loaded as
        // a round image.
        if (!StringUtility.isBlank(userInfo.getShead())) {
            String headImgUrl = FileUtility.getFileURL(userInfo.getShead(), 2);
            Log.e("headView", "headView sex>>>" + userInfo.getSex() + ":::" + userInfo.getUserid());
            // For user id 10000 the item's own sex is set to 2. The image loader and
            // setSexAndAgeWithBg below then get 2, and the change stays on the item.
            if (userInfo.getUserid() == 10000)
                userInfo.setSex(2);
            ImageLoaderUtil.loadImageWithRound(headView, userInfo.getSex(), headImgUrl);
        } else {
            // Clearing the drawable keeps a recycled row from showing another user's head image.
            headView.setImageDrawable(null);
        }
        if(userInfo.getUsername()!=null)
        {
            aq.id(R.id.buddy_friend_name_tv).text(UserHelper.unicode2UTF(userInfo.getUsername()));
        }
        // Age is computed from a non-blank birthday; otherwise a fixed text takes its place.
        if(StringUtility.isNotBlank(userInfo.getBirthday()))
        {
            aq.id(R.id.near_item_age).text(String.valueOf(UserHelper.getAge(userInfo.getBirthday())));
        }
        else{
            aq.id(R.id.near_item_age).text("没有年龄");
        }

        UIHelper.setSexAndAgeWithBg(mContext, aq.id(R.id.buddy_friend_age_tv).getTextView(), userInfo.getSex(), userInfo.getBirthday());
        // 显示距离和时间
        StringBuffer dis_time = new StringBuffer();

        // Distance runs from SysInfo's last location (longitude, then latitude) to the item's lng
        // and lat, and is joined to the formatted createtime with " | ".
        String dis = LocationUtility.getDefineDistance(SysInfo.getLastLocation().getLongitude(),
                SysInfo.getLastLocation().getLatitude(), userInfo.getLng(), userInfo.getLat());
        dis_time.append(dis);
        dis_time.append(" | ");
        String timeStr = DateUtility.getDefineTimeInUserBy(userInfo.getCreatetime());
        dis_time.append(timeStr);
        aq.id(R.id.buddy_friend_distanceandtime_tv).text(dis_time);
        // A null or empty sign falls back to the default sign string.
        if (userInfo.getSign() == null || userInfo.getSign().equals(""))
        {
            aq.id(R.id.buddy_friend_content_tv).text(R.string.lb_sign_default);
        }
        else{
            aq.id(R.id.buddy_friend_content_tv).text(UserHelper.unicode2UTF(userInfo.getSign()));
        }
        // 获取user的标签信息,以便比较
        List<MedalInfo> labelList = userInfo.getMedalList();

        // All three label views are hidden first. Each MedalInfo named vehicle, girl or group then
        // shows and styles its view, and a repeated name restyles the same view, so the last one
        // wins.
        aq.id(R.id.buddy_friend_lovecar_tv).gone();
        aq.id(R.id.buddy_friend_partygirl_tv).gone();
        aq.id(R.id.buddy_friend_group_tv).gone();

        for (int i = 0; i < labelList.size(); i++) {
            if ("vehicle".equals(labelList.get(i).getName())) {
                aq.id(R.id.buddy_friend_lovecar_tv).visible();
                UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_lovecar_tv).getTextView(),
                        labelList.get(i).getDisplay(), labelList.get(i).getColor());
            }
            if ("girl".equals(labelList.get(i).getName())) {
                aq.id(R.id.buddy_friend_partygirl_tv).visible();
                UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_partygirl_tv).getTextView(),
                        labelList.get(i).getDisplay(), labelList.get(i).getColor());
            }
            if ("group".equals(labelList.get(i).getName())) {
                aq.id(R.id.buddy_friend_group_tv).visible();
                UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_group_tv).getTextView(),
                        labelList.get(i).getDisplay(), labelList.get(i).getColor());
            }
        }
        // The row's tag holds the item so that item-click handlers can read it back.
        v.setTag(userInfo);
        return v;
    }
}
