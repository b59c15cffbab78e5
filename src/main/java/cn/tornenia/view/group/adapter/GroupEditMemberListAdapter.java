/*
 * Binds a list of GroupMember entries to rows of one shared layout, and each row becomes a text
 * separator, a set-secretary row or a full member card. The caller supplies the list, the viewer's
 * identity and the chosen sort index through updateData, and the edit listener through
 * setEditClickListener; getView reads all of these each time it binds a row. A member card tags
 * its head image with the UserInfo, which headClickListener passes to toUserSpace, and tags its
 * edit handle with the GroupMember for the caller's listener. The sort index picks, from two
 * parallel string arrays loaded from resources, what the second text line shows.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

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
import cn.tornenia.entity.group.GroupMember;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.myview.OtherSpaceActivity;

import com.androidquery.AQuery;

import java.util.List;

public class GroupEditMemberListAdapter extends BaseAdapter {
    private final String TAG="GroupEditMemberListAdapter";

    private Context context;
    private List<GroupMember> group_memberlist;
    private LayoutInflater mInflater;
    private final int SEPERATELINE = -1;
    private final int SET_SECRETARY_LINE = -2;
    /**
     * Identity values compared in getView: -1 manager, -2 secretary, -3 plain member or not in the
     * group. my_identity starts at -3, so no edit handle shows until updateData passes another
     * identity.
     */
    private final int MANAGER = -1;
    private final int SECRETARY = -2;
    private final int MEMBER_OR_NOIN = -3;
    private final String color_manager_bg="#c53b04";
    private int my_identity = -3;
    private View.OnClickListener editClickListener;
    /**
     * Parallel arrays indexed by selWhich: orderbys holds sort keys and orderbysStr the matching
     * labels. Any selWhich other than -1 also reads index 3, so both arrays need at least four
     * entries.
     */
    private String[] orderbys;
	private String[] orderbysStr;
    /**
     * -1 means no sort field is chosen, so member rows show the signature instead of a sorted
     * value.
     */
    private int selWhich = -1;

    public GroupEditMemberListAdapter(Context context, List<GroupMember> data) {
        this.context = context;
        group_memberlist = data;
        this.mInflater = LayoutInflater.from(context);;
        orderbys = context.getResources().getStringArray(R.array.array_group_manager_select_orderby);
        orderbysStr = context.getResources().getStringArray(R.array.array_group_manager_select);
    }
    
    /**
     * Replaces the list and stores the identity and sort index that getView reads on each bind.
     * which must be -1 or a valid index into both resource arrays.
     */
    public void updateData(List<GroupMember> data,int my_identity, int which) {
    	group_memberlist = data;
    	this.notifyDataSetChanged();
    	this.my_identity = my_identity;
        this.selWhich = which;
    }

    public void setEditClickListener(View.OnClickListener listener) {
        this.editClickListener = listener;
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

    /**
     * Recycles convertView without a holder: AQuery finds each child by id on every bind, so each
     * branch sets the visibility of all three sections to undo whatever the reused row showed
     * before.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	if(convertView == null)
    		convertView = mInflater.inflate(R.layout.activity_group_member_item,null);
    	
        AQuery aq = new AQuery(convertView);
        GroupMember groupMember = (GroupMember) getItem(position);
        UserInfo user = groupMember.getUserInfo();
        
        // A user id of -1 marks a separator row, whose header text is that entry's username; -2
        // marks the set-secretary row. Only the member-card branch sets the row tag.
        if(user.getUserid() == (-1l)) {
        	aq.id(R.id.group_member_sepline_text).visible();
        	aq.id(R.id.group_member_setsecretary_rl).gone();
        	aq.id(R.id.group_member_body_rl).gone();
        	aq.id(R.id.group_member_sepline_text).text(user.getUsername());
        } else if(user.getUserid() == (-2l)) {
        	aq.id(R.id.group_member_sepline_text).gone();
        	aq.id(R.id.group_member_setsecretary_rl).visible();
        	aq.id(R.id.group_member_body_rl).gone();
        	
        } else {
        	aq.id(R.id.group_member_sepline_text).gone();
        	aq.id(R.id.group_member_setsecretary_rl).gone();
        	aq.id(R.id.group_member_body_rl).visible();
            
            ImageView headImg = aq.id(R.id.group_member_head_img).getImageView();

            if(user.getStatus() == 0) {    // 若用户被封了，则显示遮挡罩
            	headImg.setBackgroundResource(0);
                headImg.setImageResource(R.drawable.space_user_forbbien);
            } else {
                // A blank head path clears the image, so a reused row does not keep the previous
                // member's picture.
                if (!StringUtility.isBlank(user.getShead())) {
                    String url = FileUtility.getFileURL(user.getShead(),2);
                    ImageLoaderUtil.loadImageWithRound(headImg,user.getSex(),url);
                } else {
                    headImg.setImageDrawable(null);
                }
            }

            // Member type 2 gets the manager badge, type 1 gets the secretary badge, and any other
            // type hides the badge.
            if(groupMember.getType() == 2) {
            	aq.id(R.id.group_member_head_manager_tv).visible();
            	aq.id(R.id.group_member_head_manager_tv).background(R.color.group_editmember_manager_color);
            	aq.id(R.id.group_member_head_manager_tv).text(R.string.group_member_manager);
            } else if(groupMember.getType() == 1) {
            	aq.id(R.id.group_member_head_manager_tv).visible();
            	aq.id(R.id.group_member_head_manager_tv).background(R.color.group_editmember_secretary_color);
            	aq.id(R.id.group_member_head_manager_tv).text(R.string.group_member_secretary);
            } else {
            	aq.id(R.id.group_member_head_manager_tv).gone();
            }
            
            // A non-blank group alias is shown instead of the username; both pass through
            // unicode2UTF before display.
            if(StringUtility.isNotBlank(groupMember.getAlias())) {
            	aq.id(R.id.group_member_name_tv).text(UserHelper.unicode2UTF(groupMember.getAlias()));
            } else {
				aq.id(R.id.group_member_name_tv).text(UserHelper.unicode2UTF(user.getUsername()));
            }
            
            
            aq.id(R.id.group_member_content_tv).visible();
            // Example: selWhich 3, or any index whose key equals orderbys[3], shows orderbysStr[3]
            // followed by the raw value. selWhich 1 shows orderbysStr[1] followed by the value
            // formatted as a time by DateUtility.
            if(selWhich==-1){
                if(!StringUtility.isBlank(user.getSign())) {
                	aq.id(R.id.group_member_content_tv).text(UserHelper.unicode2UTF(user.getSign()));
                } else {
                	aq.id(R.id.group_member_content_tv).text(R.string.lb_sign_default);
                }
            }else if (orderbys[3].equals(orderbys[selWhich])) {
            	aq.id(R.id.group_member_content_tv).text(orderbysStr[3]+"："+groupMember.getValue());
			}else{
            	aq.id(R.id.group_member_content_tv).text(orderbysStr[selWhich]+"："+DateUtility.getDefineTimeGroupMemberSort(groupMember.getValue()));
            }
            // headClickListener casts this tag back to UserInfo.
            aq.id(R.id.group_member_head_img).tag(user);
            aq.id(R.id.group_member_head_img).clicked(headClickListener);

            // 距离显示设置
            if(user.getLng()==0 && user.getLat()==0) {     // 若没有位置，则不显示
            	aq.id(R.id.group_member_distanceandtime_tv).gone();
            }else {
            	// The text is the distance from SysInfo's last known location to the user, then "
            	// | ", then the user's createtime rendered by DateUtility.
            	StringBuffer dis_time = new StringBuffer();

                String dis = LocationUtility.getDefineDistance(SysInfo.getLastLocation().getLongitude(),
                        SysInfo.getLastLocation().getLatitude(), user.getLng(),
                        user.getLat());
                dis_time.append(dis);
                dis_time.append(" | ");
                
                String timeStr = DateUtility.getDefineTimeInUserBy(user.getCreatetime());
                 dis_time.append(timeStr);
               
                aq.id(R.id.group_member_distanceandtime_tv).visible();
                aq.id(R.id.group_member_distanceandtime_tv).text(dis_time);
            }
            	
            //性别年龄背景设置
            TextView tvSexAge=aq.id(R.id.buddy_friend_age_tv).getTextView();
            UIHelper.setSexAndAgeWithBg(context, tvSexAge,user.getSex(), user.getBirthday());

            // All three medal labels are hidden first. Then each medal named vehicle, girl or
            // group shows its label with that medal's own text and colour; if a name appears
            // twice, the later medal's styling is the one left.
            List<MedalInfo> labelList = user.getMedalList();
			aq.id(R.id.buddy_friend_lovecar_tv).gone();
			aq.id(R.id.buddy_friend_partygirl_tv).gone();
			aq.id(R.id.buddy_friend_group_tv).gone();
            for (int i = 0; i < labelList.size(); i++) {
				if ("vehicle".equals(labelList.get(i).getName())) {
					aq.id(R.id.buddy_friend_lovecar_tv).visible();
					UIHelper.setLabelWithBg(context, aq.id(R.id.buddy_friend_lovecar_tv).getTextView(),labelList.get(i).getDisplay(),labelList.get(i).getColor());
				}
				if ("girl".equals(labelList.get(i).getName())) {
					aq.id(R.id.buddy_friend_partygirl_tv).visible();
					UIHelper.setLabelWithBg(context, aq.id(R.id.buddy_friend_partygirl_tv).getTextView(),labelList.get(i).getDisplay(),labelList.get(i).getColor());
				}
				if ("group".equals(labelList.get(i).getName())) {
					aq.id(R.id.buddy_friend_group_tv).visible();
					UIHelper.setLabelWithBg(context, aq.id(R.id.buddy_friend_group_tv).getTextView(),labelList.get(i).getDisplay(),labelList.get(i).getColor());
				}
			}

            // A manager sees the edit handle on plain members (type 0) and secretaries (type 1)
            // but not on the manager (type 2). A secretary sees it only on type 0. Identity -3
            // hides it.
            if(my_identity == MANAGER) {
            	// 组长有权限才显示编辑控点
            	if(groupMember.getType() == 0) {
                	aq.id(R.id.group_member_edit).visible();
                }
            	
                else if(groupMember.getType() == 2) {
                	aq.id(R.id.group_member_edit).gone();
                } else if(groupMember.getType() == 1) {
                	aq.id(R.id.group_member_edit).visible();
                }
                
            } else if(my_identity == SECRETARY) {
            	// 副组长有权限才显示编辑控点
                if(groupMember.getType() == 0) {
                	aq.id(R.id.group_member_edit).visible();
                }
            	
                else if(groupMember.getType() == 2) {
                	aq.id(R.id.group_member_edit).gone();
                } else if(groupMember.getType() == 1) {
                	aq.id(R.id.group_member_edit).gone();
                }
            } else if(my_identity == MEMBER_OR_NOIN) {
            	aq.id(R.id.group_member_edit).gone();
            }

            // The listener and tag are attached even when the handle is hidden, so the caller's
            // editClickListener can read the row's GroupMember from v.getTag().
            aq.id(R.id.group_member_edit).clicked(editClickListener);
            aq.id(R.id.group_member_edit).tag(groupMember);
            
            // Lets the caller recover the member from a clicked row view.
            convertView.setTag(groupMember);
        }
        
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
     * Opens the user space page, passing the user id under the key "tuserid".
     */
    public void toUserSpace(UserInfo user) {
    	Intent intent = new Intent(context, OtherSpaceActivity.class);
        intent.putExtra("tuserid", user.getUserid());
        context.startActivity(intent);
    }
    
}
