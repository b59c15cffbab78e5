/*
 * Binds group members to friend-style rows showing head, name, signature or phone, distance and
 * time, and personal tags. getView recycles rows through AQuery id lookups rather than a holder
 * and tags each row with its GroupMember. The orgid passed to the second constructor decides
 * whether the content line shows the mobile number: when it equals the current user's id from
 * SysInfo, the phone replaces the signature. Tapping a head sends the UserInfo stored in its tag
 * to toUserSpace, which opens OtherSpaceActivity.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserTags;
import cn.tornenia.entity.group.GroupMember;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.FlowLayout_3_0;
import cn.tornenia.view.myview.OtherSpaceActivity;

import com.androidquery.AQuery;

import java.util.List;

public class GroupMemberListAdapter extends BaseAdapter {
    private Context context;
    private List<GroupMember> group_memberlist;
    private LayoutInflater mInflater;
    /**
     * Stays 0 unless the three-argument constructor sets it. With 0, the phone number shows only
     * when SysInfo.getUserid() is itself 0.
     */
    private long orgid = 0;

    public GroupMemberListAdapter(Context context, List<GroupMember> data) {
        this.context = context;
        group_memberlist = data;
        this.mInflater = LayoutInflater.from(context);;
    }

    public GroupMemberListAdapter(Context context, List<GroupMember> data, long orgid) {
        this.context = context;
        group_memberlist = data;
        this.orgid=orgid;
        this.mInflater = LayoutInflater.from(context);;
    }

    @Override
    public int getCount() {
        return group_memberlist.size();
    }

    @Override
    public Object getItem(int arg0) {
        return group_memberlist.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	if(convertView == null)
    		convertView = mInflater.inflate(R.layout.activity_buddy_friends_listitem,null);
    	
        AQuery aq = new AQuery(convertView);
        GroupMember groupMember = (GroupMember) getItem(position);
        UserInfo user = groupMember.getUserInfo();
        
            	// Every entry is drawn as a member card, so the separator is hidden and the body
            	// shown on each bind, undoing any state the recycled view had.
            	aq.id(R.id.buddy_friend_sepline_text).gone();
            	aq.id(R.id.buddy_friend_body_rl).visible();
                
               ImageView headImg = aq.id(R.id.buddy_friend_head_img).getImageView();

                if(user.getStatus() == 0) {    // 若用户被封了，则显示遮挡罩
                	headImg.setBackgroundResource(0);
                    headImg.setImageResource(R.drawable.space_user_forbbien);
                } else {
                    // A blank head path clears the image, so a reused row does not keep the
                    // previous member's picture.
                    if (!StringUtility.isBlank(user.getShead())) {
                        String url = FileUtility.getFileURL(user.getShead(),2);
                        ImageLoaderUtil.loadImageWithRound(headImg,user.getSex(),url);
                    } else {
                        headImg.setImageDrawable(null);
                    }
                }

                // A non-blank group alias is shown instead of the username; both pass through
                // unicode2UTF.
                if(StringUtility.isNotBlank(groupMember.getAlias())) {
                	aq.id(R.id.buddy_friend_name_tv).text(UserHelper.unicode2UTF(groupMember.getAlias()));
                } else {
					aq.id(R.id.buddy_friend_name_tv).text(UserHelper.unicode2UTF(user.getUsername()));
                }
                
               
                aq.id(R.id.buddy_friend_content_tv).visible();
                if(!StringUtility.isBlank(user.getSign())) {
                	aq.id(R.id.buddy_friend_content_tv).text(UserHelper.unicode2UTF(user.getSign()));
                } else {
                	aq.id(R.id.buddy_friend_content_tv).text(R.string.lb_sign_default);
                }
                
                
                // This runs after the signature is set so that the mobile number overwrites it.
                // Example: orgid 1001 with current user id 1001 shows the phone text on every row.
                if(orgid == SysInfo.getUserid()) {
                	aq.id(R.id.buddy_friend_content_tv).text("电话:"+user.getMobile());
                }

                // headClickListener casts this tag back to UserInfo.
                aq.id(R.id.buddy_friend_head_img).tag(user);
                aq.id(R.id.buddy_friend_head_img).clicked(headClickListener);

                // 距离显示设置
                if(user.getLng()==0 && user.getLat()==0) {     // 若没有位置，则不显示
                	aq.id(R.id.buddy_friend_distanceandtime_tv).gone();
                }else {
                	// The text is the distance from SysInfo's last known location to the user,
                	// then " | ", then the user's createtime rendered by DateUtility.
                	StringBuffer dis_time = new StringBuffer();

                    String dis = LocationUtility.getDefineDistance(SysInfo.getLastLocation().getLongitude(),
                            SysInfo.getLastLocation().getLatitude(), user.getLng(),
                            user.getLat());
                    dis_time.append(dis);
                    dis_time.append(" | ");
                    
                    String timeStr = DateUtility.getDefineTimeInUserBy(user.getCreatetime());
                     dis_time.append(timeStr);
                   
                    aq.id(R.id.buddy_friend_distanceandtime_tv).visible();
                    aq.id(R.id.buddy_friend_distanceandtime_tv).text(dis_time);
                }
            	
            	//个人标签显示部分
			    FlowLayout_3_0 fl_usertag = (FlowLayout_3_0) aq.id(R.id.fl_usertag).getView();
			    // Made visible before refilling, so a row that was left invisible for an empty tag
			    // list can show tags again.
			    fl_usertag.setVisibility(View.VISIBLE);
			    // 复用的视图可能仍带有上一个成员的标签
			    fl_usertag.removeAllViews();
			    List<UserTags> tags=user.getTaglist();
			    // After the clear above, the child count is zero and the tags are rebuilt from the
			    // list. An empty list sets the layout to INVISIBLE, which, unlike GONE, keeps its
			    // space in the row.
			    if (fl_usertag.getChildCount() <= 0) {
			    	if(tags.size()>0){
			    		for (int i = 0; i < tags.size(); i++) {
				            fl_usertag.addView(UIHelper.getTagView(context, tags.get(i)));
				        }
			    	}else{
			    		fl_usertag.setVisibility(View.INVISIBLE);
			    	}
				}
            	
            	
            	
            
            // 将数据保存在tag中
            convertView.setTag(groupMember);
        return convertView;
    }
    
    /**
     * A tap on a head opens that user's space through toUserSpace.
     */
    private View.OnClickListener headClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            UserInfo user = (UserInfo)v.getTag();
            toUserSpace(user);
        }
    };
    
    /**
     * Starts OtherSpaceActivity from the adapter's context, with the user id under "tuserid".
     */
    public void toUserSpace(UserInfo user) {
    	Intent intent = new Intent(context, OtherSpaceActivity.class);
        intent.putExtra("tuserid", user.getUserid());
        context.startActivity(intent);
    }
    
}
