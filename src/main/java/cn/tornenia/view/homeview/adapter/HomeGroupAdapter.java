/*
 * Lists GroupInfo entries in two kinds of rows. An entry becomes a group card built from a layout
 * through AQuery, or, when its activity field is not blank, a HomeGroupPartyView showing its
 * activity list. Every getView call builds a fresh view of the needed kind instead of reusing
 * convertView. A group card opens the group detail screen on tap, or the group chat when the local
 * UserGroupAdapter database shows that the current user already belongs to the group; both screens
 * start for a result on the hosting Activity. addData appends to, and updateData refills, the same
 * list given to the constructor.
 */
package cn.tornenia.view.homeview.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.group.GroupChatActivity;
import cn.tornenia.view.group.GroupDetailActivity_3_0;
import cn.tornenia.view.homeview.HomeGroupPartyView;

import com.androidquery.AQuery;

import java.util.List;

public class HomeGroupAdapter extends BaseAdapter{

    /**
     * getItemViewType returns only these two values, and both must stay below COUNT.
     */
    final int TYPE_GROUP = 0;
    final int TYPE_ACTIVITY = 1;
    final int COUNT = 2;
    private boolean isViewPagerUpdate = false;
    private Context mContext = null;
    private List<GroupInfo> groupList;
    private LayoutInflater mInflater;
    /**
     * Opened in the constructor and queried once per group card to decide membership.
     */
    private UserGroupAdapter mUserGroupAdapter;
    
    public HomeGroupAdapter(Context context,List<GroupInfo> glist){
        this.mContext = context;
        this.groupList = glist;
        mInflater = LayoutInflater.from(context);
        mUserGroupAdapter = new UserGroupAdapter(context);
        mUserGroupAdapter.open();
    }
    
    
    /**
     * Appends to the list given to the constructor, so the caller's list grows too.
     */
    public void addData(List<GroupInfo> data){
        this.groupList.addAll(data);
        notifyDataSetChanged();
    }


    /**
     * Clears and refills the existing list object instead of replacing the reference, so callers
     * holding that list see the new contents.
     */
    public void updateData(List<GroupInfo> data){
        isViewPagerUpdate = true;
        this.groupList.clear();
        this.groupList.addAll(data);
        notifyDataSetChanged();
    }
    
    @Override
    public int getItemViewType(int position) {
        // A blank activity value means an ordinary group card, and anything else means a party
        // view.
        return StringUtility.isBlank(groupList.get(position).getActivity())?TYPE_GROUP:TYPE_ACTIVITY;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, here 0 and 1.
        return COUNT;
    }
    
    @Override
    public int getCount() {
        return groupList.size();
    }
    
    @Override
    public Object getItem(int arg0) {
        return groupList.get(arg0);
    }
    
    @Override
    public long getItemId(int arg0) {
        return arg0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        LogUtil.info("type", type+"");
        LogUtil.info("type", " ---1");
        // A new view is built for every position, so nothing carries over from a recycled row.
        if (type == TYPE_GROUP) {
            convertView = mInflater.inflate(R.layout.activity_group_item, null);
            setGroup(groupList.get(position),new AQuery(convertView));
        } else if (type == TYPE_ACTIVITY) {
            // Party rows get no click handling here; the view is built from the entry's activity
            // list alone.
            convertView = new HomeGroupPartyView(mContext);
            ((HomeGroupPartyView)convertView).updateData(groupList.get(position).getActivityList());
        }
        return convertView;
    }
    
    private void setGroup(GroupInfo  info , AQuery aq){
        // The row's tag holds the GroupInfo so the click listeners can read it back. The detail
        // listener is the default and is replaced below for groups the user belongs to.
        aq.id(R.id.group_listitem1_rl).background(R.color.home_club_item_bg);
        aq.id(R.id.group_listitem1_rl).tag(info);
        aq.id(R.id.group_listitem1_rl).clicked(gotoDetailListener);

        ImageView headLogo = aq.id(R.id.group_listitem1_img).getImageView();
        if(StringUtility.isNotBlank(info.getBlogo()))
        {
            String logoUrl = FileUtility.getFileURL(info.getBlogo(),3);
            // The logo's tag records which group its image was requested for, so the load is
            // skipped when the same group is bound again.
            if (!info.equals((GroupInfo) headLogo.getTag())) {
            	ImageLoaderUtil.loadImage(headLogo, null, logoUrl);
                headLogo.setTag(info);
            }
        }
        
        TextView name = aq.id(R.id.group_listitem1_name).getTextView();
        name.setText(info.getGroupname());
        
        aq.id(R.id.group_listitem1_grade).text(String.valueOf(info.getRank()));
        // Shows the current and maximum member counts as num/maxnum, for example 12/50.
        aq.id(R.id.group_listitem1_num).text(String.valueOf(info.getNum())+"/"+info.getMaxnum());
        aq.id(R.id.group_listitem1_intro).text(info.getIntro());
        
        // Members tap the row to open chat, while the logo still opens details. With no logo tag
        // set, that tap does nothing because the listener checks for null.
        if(mUserGroupAdapter.isInUserGroups(SysInfo.getUserid(), info.getGroupid()))
        {
            aq.id(R.id.group_listitem1_ingroup).visible();
            aq.id(R.id.group_listitem1_rl).clicked(gotoChatListener);
            headLogo.setOnClickListener(gotoDetailListener);
        }
        else
        {
            aq.id(R.id.group_listitem1_ingroup).gone();
        }
        
        if(info.getNactivity()==0)
        {
            aq.id(R.id.group_listitem1_hasparty).gone();
        }
        else
        {
            aq.id(R.id.group_listitem1_hasparty).visible();
        }
        
        
        if(info.getType()==1)
        {
            aq.id(R.id.group_listitem1_official).visible();
        }
        else
        {
            aq.id(R.id.group_listitem1_official).gone();
        }
        
        // The name width starts at the screen width minus 135dp, loses 25dp for the official badge
        // and 35dp for the party badge, so with both shown it is the screen width minus 195dp. It
        // reads the visibilities set just above, so it must stay after them.
        int rightWidth = UIHelper.getScreenWidth(mContext) - UIHelper.dip2px(mContext, 135);
        if(aq.id(R.id.group_listitem1_official).getView().getVisibility()==View.VISIBLE)
        {
            rightWidth -= UIHelper.dip2px(mContext, 25);
        }
        if(aq.id(R.id.group_listitem1_hasparty).getView().getVisibility()==View.VISIBLE)
        {
            rightWidth -= UIHelper.dip2px(mContext, 35);
        }
        
        name.setMaxWidth(rightWidth);
        
        if(info.getPreferred()==1)
        {
            aq.id(R.id.group_listitem1_recommend).visible();
        }
        else
        {
            aq.id(R.id.group_listitem1_recommend).gone();
        }
        
    }


    /**
     * Opens the detail screen with the row's GroupInfo; mContext must be an Activity for the cast
     * and for startActivityForResult.
     */
    OnClickListener gotoDetailListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                GroupInfo p = (GroupInfo) v.getTag();
                Intent i = new Intent(mContext, GroupDetailActivity_3_0.class);
                i.putExtra("groupinfo", p);
                ((Activity)mContext).startActivityForResult(i, Constants.REQUEST_GROUP_DETAIL);
            }
        }
    };
    
    /**
     * Passes only the id and name to the chat screen, using the same request code as the detail
     * screen.
     */
    OnClickListener gotoChatListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                GroupInfo p = (GroupInfo) v.getTag();
                Intent intent = new Intent(mContext, GroupChatActivity.class);
                intent.putExtra("groupid", p.getGroupid());
                intent.putExtra("groupname", p.getGroupname());
                ((Activity)mContext).startActivityForResult(intent, Constants.REQUEST_GROUP_DETAIL);
            }
        }
    };

}
