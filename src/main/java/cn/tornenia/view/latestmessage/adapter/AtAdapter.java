/*
 * Binds friend rows from a FriendInfo list that updateData either replaces or extends, then
 * redraws the list. getView passes each row to getAttentionView, which shows the body and hides
 * the separator, distance and content parts. It then fills the head image, name, sex-and-age badge
 * and medal labels. The head image carries the user id as its tag, so the listener from
 * setHeadClickListener can tell which user was tapped. Each bound row view carries its FriendInfo
 * as its tag.
 */
package cn.tornenia.view.latestmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.qiuou.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class AtAdapter extends BaseAdapter
{
    /**
     * Either the caller's list or null; getCount treats null as empty, so the list shows no rows
     * until data arrives.
     */
    private List<FriendInfo> objects;

    private View.OnClickListener headClickListener;
    private Context mContext;
    /**
     * Rows for these two user ids get the label area hidden in getAttentionView.
     */
    private final int TorneNiaUid = 10000;
    private final int PartyGrilUid = 10001;

    public AtAdapter(Context mContext, List<FriendInfo> objects)
    {
        this.objects = objects;
        this.mContext = mContext;

    }

    /**
     * 刷新或加载操作后的数据适配
     * 
     * @param isRefresh
     * @param buddyList
     */
    public void updateData(boolean isRefresh, List<FriendInfo> buddyList)
    {

        // On load-more the new batch goes first and the held items follow, e.g. held [A, B] plus
        // batch [C] gives [C, A, B]; a fresh list is built, so neither input list is changed.
        List<FriendInfo> objs = new ArrayList<FriendInfo>();

        if (isRefresh)
        {
            // Refresh takes the caller's list by reference; a null list leaves zero rows.
            this.objects = buddyList;
        }
        else
        {
            // A null or empty batch on load-more returns before notifyDataSetChanged, so the held
            // rows stay and the list is not redrawn.
            if (buddyList == null || buddyList.isEmpty())
                return;

            objs.addAll(buddyList);

            if (this.objects != null)
            {
                objs.addAll(this.objects);
            }
            this.objects = objs;
        }
        notifyDataSetChanged();
    }

    public void setHeadClickListener(View.OnClickListener headClickListener)
    {
        this.headClickListener = headClickListener;
    }

    @Override
    public int getCount()
    {
        return objects == null ? 0 : objects.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return objects.get(arg0);
    }

    @Override
    public long getItemId(int arg0)
    {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getAttentionView(parent, convertView, position);
    }

    /**
     * 我的关注的内容列表
     * 
     * @param parent
     * @param convertView
     * @param position
     * @return
     */
    private View getAttentionView(ViewGroup parent, View convertView, int position)
    {

        FriendInfo buddyInfo = (FriendInfo) getItem(position);

        if (convertView == null)
        {
            // A row is inflated only when no recycled view is given; a recycled view keeps the
            // visibility and images of its earlier row, so every part below is set on each bind.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_buddy_friends_listitem, parent, false);
        }
        AQuery aq = new AQuery(convertView);

        aq.id(R.id.buddy_friend_sepline_text).gone();
        aq.id(R.id.buddy_friend_body_rl).visible();

        //如果是公共号，标签隐藏
        if (buddyInfo.getUserid() == TorneNiaUid || buddyInfo.getUserid() == PartyGrilUid)
        {
            aq.id(R.id.buddy_friend_label_rl).gone();
        }
        else
        {
            aq.id(R.id.buddy_friend_label_rl).visible();

        }
        aq.id(R.id.buddy_friend_distanceandtime_tv).gone();

        //加载头像
        ImageView headView = aq.id(R.id.buddy_friend_head_img).getImageView();
        // A blank head clears the image so a recycled row does not keep the previous user's head.
        if (!StringUtility.isBlank(buddyInfo.getShead()))
        {
            String headImgUrl = FileUtility.getFileURL(buddyInfo.getShead(), 2);
            ImageLoaderUtil.loadImageWithRound(headView, buddyInfo.getSex(), headImgUrl);
        }
        else
        {
            headView.setImageDrawable(null);
        }
        // Tagging with the user id lets the one shared headClickListener read which user was
        // tapped.
        aq.id(R.id.buddy_friend_head_img).tag(buddyInfo.getUserid()).clicked(headClickListener);
        aq.id(R.id.buddy_friend_name_tv).text(UserHelper.unicode2UTF(buddyInfo.getUsername()));
        aq.id(R.id.buddy_friend_content_tv).gone();

        //出现性别年龄
        UIHelper.setSexAndAgeWithBg(mContext, aq.id(R.id.buddy_friend_age_tv).getTextView(), buddyInfo.getUserInfo().getSex(),
            buddyInfo.getUserInfo().getBirthday());

        //加载标签
        List<MedalInfo> labelList = buddyInfo.getUserInfo().getMedalList();

        //隐藏标志
        aq.id(R.id.buddy_friend_lovecar_tv).gone();
        // All three badges are hidden first and only medals named vehicle, girl or group turn one
        // back on, so a row with no such medal shows none; a repeated name just restyles the same
        // badge.
        aq.id(R.id.buddy_friend_partygirl_tv).gone();
        aq.id(R.id.buddy_friend_group_tv).gone();
        //显示标签
        for (int i = 0; i < labelList.size(); i++)
        {
            if ("vehicle".equals(labelList.get(i).getName()))
            {
                aq.id(R.id.buddy_friend_lovecar_tv).visible();
                UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_lovecar_tv).getTextView(), labelList.get(i).getDisplay(), labelList
                    .get(i).getColor());
            }
            if ("girl".equals(labelList.get(i).getName()))
            {
                aq.id(R.id.buddy_friend_partygirl_tv).visible();
                UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_partygirl_tv).getTextView(), labelList.get(i).getDisplay(), labelList
                    .get(i).getColor());

            }
            if ("group".equals(labelList.get(i).getName()))
            {
                aq.id(R.id.buddy_friend_group_tv).visible();
                UIHelper.setLabelWithBg(mContext, aq.id(R.id.buddy_friend_group_tv).getTextView(), labelList.get(i).getDisplay(), labelList
                    .get(i).getColor());
            }
        }

        // The row view carries its FriendInfo as tag for code that reads the tapped row.
        convertView.setTag(buddyInfo);
        return convertView;
    }

}
