/*
 * Backs a ListView of Chat5UserInfo rows with two row kinds: an item whose liked list is non-null
 * is drawn by a Chat5LikePersonView, and every other item by an inflated layout filled through a
 * private ViewHolder. The adapter owns chat5List; updateData replaces it, the list-taking addData
 * appends, and the single-item addData inserts at a fixed index, each followed by
 * notifyDataSetChanged. The four string arrays loaded in the constructor turn numeric codes in
 * each item into text. Taps on a row or its want icon open Chat5DetailActivity with the whole list
 * and a shifted index, and a tap on the head opens OtherSpaceActivity for that user.
 */
package cn.tornenia.view.homeview.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserTags;
import cn.tornenia.entity.chat5.Chat5UserInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.homeview.Chat5DetailActivity;
import cn.tornenia.view.homeview.Chat5LikePersonView;
import cn.tornenia.view.myview.OtherSpaceActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Chat5Adaper extends BaseAdapter {

    public static final int TYPE_CHAT5 = 0;
    public static final int TYPE_LIKEPERION = 1;
    public static final int TYPE_PARTYLIST = 2;
    /**
     * Returned by getViewTypeCount; it must stay larger than every value getItemViewType returns,
     * and those are 0 and 1.
     */
    public static final int COUNT = 2;
    private Context context = null;
    private List<Chat5UserInfo> chat5List = null;
    /**
     * Indexed directly by an item's starsign code in setContentView; code 0 means no preference
     * and is never used as an index.
     */
    private String[] constellation = null;
    //自己的收入
    private String[] income = null;
    private String[] boyswants = null;
    private String[] girlwants = null;
    private int sex = 0;

    /**
     * Loads the four arrays once from the context's resources, so binding a row never reads
     * resources; context is also used for inflating rows and starting activities.
     */
    public Chat5Adaper(Context context, int sex) {
        this.context = context;
        this.sex = sex;
        chat5List = new ArrayList<Chat5UserInfo>();
        income = this.context.getResources().getStringArray(R.array.array_myspace_income_self);
        constellation = this.context.getResources().getStringArray(R.array.constellation_array);
        boyswants = this.context.getResources().getStringArray(R.array.array_ms_wants_boy);
        girlwants = this.context.getResources().getStringArray(R.array.array_ms_wants_gril);
    }


    //替换为新的列表，清空原来的数据
    public void updateData(List<Chat5UserInfo> list) {
        // A null list is ignored and the current rows stay; an empty list clears every row.
        if (list != null) {
            chat5List.clear();
            chat5List.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    //追加更多的数据
    public void addData(List<Chat5UserInfo> list) {
        // Null is ignored; items are appended in order after the current last row.
        if (list != null) {
            chat5List.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    public List<Chat5UserInfo> getData(){
        return chat5List;
    }

    /**
     * Inserts info at index 2 when type is 1 or at index 3 when type is 2; any other type inserts
     * nothing but still notifies. List.add throws IndexOutOfBoundsException if the list holds
     * fewer items than that index. A null info does nothing.
     */
    public void addData(Chat5UserInfo info,int type){
        if(info!=null){
            if(type==1) {
                this.chat5List.add(2,info);
            }else if(type==2){
                this.chat5List.add(3,info);
            }
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return chat5List.size();
    }

    @Override
    public Object getItem(int position) {
        return chat5List.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift whenever items are inserted or removed ahead of a
        // row.
        return position;
    }



    @Override
    public int getItemViewType(int position) {
        int type;
        // The liked list alone picks the kind: non-null, even if empty, means the
        // Chat5LikePersonView row.
        if(chat5List.get(position).getLikedList()!=null){
            type = TYPE_LIKEPERION;
        }else{
            type = TYPE_CHAT5;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = this.getItemViewType(position);
        // ListView hands back only views of the same type as this position, so the holder cast and
        // the Chat5LikePersonView cast below match the type computed here.
        if(convertView == null){
            if (type == TYPE_CHAT5){
                ViewHolder viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_home_chat5_item, null);
                viewHolder.buildView(convertView);
                convertView.setTag(viewHolder);
            }else if(type == TYPE_LIKEPERION){
                // The liked list is handed over here and again on every bind below.
                convertView = new Chat5LikePersonView(context);
                Chat5LikePersonView likepersonView = (Chat5LikePersonView)convertView;
                likepersonView.updataData(chat5List.get(position).getLikedList());
            }

        }

        // Binding runs for new and reused views alike, so every value a row shows must be set or
        // cleared in setContentView.
        if(type == TYPE_CHAT5){
            Chat5UserInfo chat5UserInfo = chat5List.get(position);
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // The index must be stored before setContentView, which writes it into iv_want's tag,
            // and the row-click branch reads it back later.
            viewHolder.setPosition(position);
            viewHolder.setContentView(convertView, chat5UserInfo);
        }else if(type == TYPE_LIKEPERION){
            ((Chat5LikePersonView)convertView).updataData(chat5List.get(position).getLikedList());
        }
        return convertView;
    }


    //高性能ViewHolder方法
    private class ViewHolder {
        //将组件写成ViewHolder的模式
        private ImageView iv_userhead = null;
        private TextView tv_user_name = null;
        private ImageView iv_car_logo = null;
        private TextView tv_car_name = null;
        private TextView tv_user_timeanddistance = null;
        private TextView tv_usertag = null;
        private TextView tv_user_sign = null;
        private ImageView iv_identity_state = null;
        private ImageView iv_mobile_state = null;
        private ImageView iv_photo_state = null;
        private ImageView iv_property_state = null;
        private ImageView iv_degree_state = null;
        private ImageView iv_car_state = null;
        private ImageView iv_user_v = null;
        private ImageView iv_want = null;
        private TextView tv_age = null;
        private TextView tv_height = null;
        private TextView tv_xingzuo = null;
        private TextView tv_income = null;
        private TextView tv_age_f = null;
        private TextView tv_height_f = null;
        private TextView tv_xingzuo_f = null;
        private TextView tv_income_f = null;
        private TextView tv_wants = null;
        private ImageView iv_show = null;
        private LinearLayout ll_data_f = null;
        private LinearLayout ll_operate = null;
        private RelativeLayout ll_usertag = null;
        private TextView dynamic_list_location = null;
        private LinearLayout ll_state_icon_list = null;


        /**
         * Index of the item this holder last bound; updated by getView on every bind and read by
         * the row-click branch.
         */
        private int position = 0;

        public void setPosition(int position){
            this.position = position;
        }

        public int getPosition(){
            return this.position;
        }

        /**
         * Runs once per inflated row. The four containers hidden at the end are not touched by
         * setContentView, so they stay hidden for as long as the row is reused.
         */
        private void buildView(View convertView) {
            //头像
            iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);

            tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);

            iv_car_logo = (ImageView) convertView.findViewById(R.id.iv_car_logo);

            tv_car_name = (TextView) convertView.findViewById(R.id.tv_car_name);
            //时间+距离
            tv_user_timeanddistance = (TextView) convertView.findViewById(R.id.tv_user_timeanddistance);
            //个人标签

            tv_usertag = (TextView) convertView.findViewById(R.id.tv_usertag);

            tv_user_sign = (TextView) convertView.findViewById(R.id.tv_sign);

            iv_identity_state = (ImageView) convertView.findViewById(R.id.iv_identity_state);

            iv_mobile_state = (ImageView) convertView.findViewById(R.id.iv_mobile_state);

            iv_photo_state = (ImageView) convertView.findViewById(R.id.iv_photo_state);

            iv_property_state = (ImageView) convertView.findViewById(R.id.iv_property_state);

            iv_degree_state = (ImageView) convertView.findViewById(R.id.iv_degree_state);

            iv_car_state = (ImageView) convertView.findViewById(R.id.iv_car_state);

            iv_want = (ImageView) convertView.findViewById(R.id.iv_want);

            iv_user_v = (ImageView) convertView.findViewById(R.id.iv_user_v);

            tv_age = (TextView) convertView.findViewById(R.id.tv_age);

            tv_height = (TextView) convertView.findViewById(R.id.tv_height);

            tv_xingzuo = (TextView) convertView.findViewById(R.id.tv_xingzuo);

            tv_income = (TextView) convertView.findViewById(R.id.tv_income);

            tv_age_f = (TextView) convertView.findViewById(R.id.tv_age_f);

            tv_height_f = (TextView) convertView.findViewById(R.id.tv_height_f);

            tv_xingzuo_f = (TextView) convertView.findViewById(R.id.tv_xingzuo_f);

            tv_income_f = (TextView) convertView.findViewById(R.id.tv_income_f);

            tv_wants = (TextView) convertView.findViewById(R.id.tv_wants);

            iv_show = (ImageView) convertView.findViewById(R.id.iv_show);

            ll_data_f = (LinearLayout) convertView.findViewById(R.id.ll_data_f);

            ll_operate = (LinearLayout) convertView.findViewById(R.id.ll_operate);

            ll_usertag = (RelativeLayout) convertView.findViewById(R.id.ll_usertag);

            dynamic_list_location = (TextView) convertView.findViewById(R.id.dynamic_list_location);

            ll_state_icon_list = (LinearLayout) convertView.findViewById(R.id.ll_state_icon_list);

            ll_state_icon_list.setVisibility(View.GONE);

            ll_operate.setVisibility(View.GONE);

            ll_usertag.setVisibility(View.GONE);

            dynamic_list_location.setVisibility(View.GONE);

        }

       /**
        * One listener per holder, dispatched on the clicked view's id. Any id not matched falls to
        * the last branch, which expects the row view whose tag is this ViewHolder. Because the
        * listener is an inner object, ll_data_f and position refer to this holder's row.
        */
       private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.iv_userhead) {
                    //头像准备跳转
                    long tuserid = (long) v.getTag();
                    Intent intent = new Intent(context, OtherSpaceActivity.class);
                    intent.putExtra("tuserid", tuserid);
                    context.startActivity(intent);
                } else if (v.getId() == R.id.iv_show) {
                    // The arrow's rotation doubles as the expanded flag: 0 expands ll_data_f and
                    // turns the arrow to 180, and 180 collapses it and turns the arrow back; any
                    // other angle does nothing.
                    if (v.getRotation() == 0.0f) {
                        v.setRotation(180.0f);
                        ll_data_f.setVisibility(View.VISIBLE);
                    } else if (v.getRotation() == 180.0f) {
                        v.setRotation(0.0f);
                        ll_data_f.setVisibility(View.GONE);
                    }
                }else if(v.getId() == R.id.iv_want){
                    int pos = (int)v.getTag();
                    // Indexes from 3 up are decreased by one before they go to the detail screen,
                    // e.g. row 5 is sent as 4, while rows 0 to 2 are sent unchanged. The extra
                    // carries the full list.
                    if(pos>=3){
                        pos = pos - 1;
                    }
                    // Logs the holder's position field, not the shifted pos.
                    LogUtil.info("Chat5Adaper","position = " + position);
                    Intent intent = new Intent(context,Chat5DetailActivity.class);
                    intent.putExtra("position",pos);
                    intent.putParcelableArrayListExtra("chat5data",(ArrayList)chat5List);
                    context.startActivity(intent);
                } else {
                    //整个条目，跳转到chat5详细页面
                    ViewHolder viewHolder = (ViewHolder)v.getTag();
                    Intent intent = new Intent(context,Chat5DetailActivity.class);
                    int pos = viewHolder.getPosition();
                    if(pos>=3){
                        pos = pos - 1;
                    }
                    LogUtil.info("Chat5Adaper","position = " + position);
                    intent.putExtra("position",pos);
                    intent.putParcelableArrayListExtra("chat5data",(ArrayList)chat5List);
                    context.startActivity(intent);
                }
            }
        };

        /**
         * Listeners and tags are reassigned on each bind, so a reused row reports the item it now
         * shows.
         */
        private void setContentView(View convertView,Chat5UserInfo chat5UserInfo) {
            iv_show.setOnClickListener(onClickListener);
            convertView.setOnClickListener(onClickListener);
            iv_want.setOnClickListener(onClickListener);
            iv_want.setTag(position);
            //加载头像
            if (!StringUtility.isBlank(chat5UserInfo.getUserInfo().getShead())) {
                String headImgUrl = FileUtility.getFileURL(chat5UserInfo.getUserInfo().getShead(), 2);
                ImageLoaderUtil.loadImage(iv_userhead, null,new String[]{headImgUrl});
            } else {
                // A blank head path clears the image, so a reused row does not keep the previous
                // drawable.
                iv_userhead.setImageDrawable(null);
            }
            // The user id is stored as the head's tag for the head-click branch.
            iv_userhead.setTag(chat5UserInfo.getUserInfo().getUserid());
            iv_userhead.setOnClickListener(onClickListener);

            String username =UserHelper.unicode2UTF( chat5UserInfo.getUserInfo().getUsername());
            SpannableString nameSpanable = new SpannableString(username);
            // Any non-zero vip value shows the V icon and colours the whole name red (0xffff0000);
            // otherwise the icon is hidden, so a reused row does not keep it.
            if(chat5UserInfo.getUserInfo().getVip()!=0){
                iv_user_v.setVisibility(View.VISIBLE);
                //会员
                ForegroundColorSpan fChatRoomNameColor;
                fChatRoomNameColor = new ForegroundColorSpan(0xffff0000);
                nameSpanable.setSpan(fChatRoomNameColor, 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                iv_user_v.setVisibility(View.GONE);
            }
            tv_user_name.setText(nameSpanable);




            // Wants codes are offset by sex: for sex 0, code 1003 gives girlwants[2]; for sex 1,
            // code 2001 gives boyswants[0]. A code of 0 clears the text.
            if(chat5UserInfo.getUserInfo().getWants()!=0) {
                if (chat5UserInfo.getUserInfo().getSex() == 0) {
                    tv_wants.setText("想要 , " + girlwants[chat5UserInfo.getUserInfo().getWants() - 1001]);
                } else if (chat5UserInfo.getUserInfo().getSex() == 1) {
                    tv_wants.setText("想要 , " + boyswants[chat5UserInfo.getUserInfo().getWants() - 2001]);
                }
            } else {
                tv_wants.setText("");
            }
            // Keys are read in this order. getInt throws on a missing or non-numeric key, which
            // skips every later key. An icon is set only when its value is 1; otherwise the
            // layout's icon shows.
            JSONObject proveObject = JSONHelper.string2JSONObject(chat5UserInfo.getUserInfo().getProve());
            // Every badge is reset first, so a reused row, or a parse that stops early, does not
            // show the previous user's verified icons.
            for (ImageView iv : new ImageView[] { iv_identity_state, iv_mobile_state, iv_photo_state,
                    iv_property_state, iv_degree_state, iv_car_state }) {
                UIHelper.restoreDefaultImage(iv);
            }
            try {
                int proveId;
                proveId = proveObject.getInt("idcard");
                if (proveId == 1) {
                    iv_identity_state.setImageResource(R.drawable.ic_ms_identity_1);
                }

                proveId = proveObject.getInt("mobile");
                if (proveId == 1) {
                    iv_mobile_state.setImageResource(R.drawable.ic_ms_mobile_1);
                }

                proveId = proveObject.getInt("head");
                if (proveId == 1) {
                    iv_photo_state.setImageResource(R.drawable.ic_ms_photo_1);
                }

                proveId = proveObject.getInt("asset");
                if (proveId == 1) {
                    iv_property_state.setImageResource(R.drawable.ic_ms_property_1);
                }

                proveId = proveObject.getInt("edu");
                if (proveId == 1) {
                    iv_degree_state.setImageResource(R.drawable.ic_ms_degree_1);
                }

                proveId = proveObject.getInt("vehicle");
                if (proveId == 1) {
                    iv_car_state.setImageResource(R.drawable.ic_ms_car_1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String height = "";
            // Made visible first because a previous bind with height code 0 may have hidden it.
            // Codes 1 and 2 are bands, 0 hides the text, and any other value is shown as
            // centimetres, e.g. 172 becomes "172cm".
            tv_height.setVisibility(View.VISIBLE);
            if(chat5UserInfo.getUserInfo().getHeight()==1){
                height = "140cm以下";
            }else if(chat5UserInfo.getUserInfo().getHeight()==2){
                height = "190cm以上";
            }else if(chat5UserInfo.getUserInfo().getHeight()==0) {
                tv_height.setVisibility(View.GONE);
            }else {
                height = chat5UserInfo.getUserInfo().getHeight() + "cm";
            }
            String incomestr = "";
            // The user's own income code is one-based: code 3 reads income[2]; 0 or below leaves
            // the text empty.
            if(chat5UserInfo.getUserInfo().getIncome()>0) {
                incomestr = income[chat5UserInfo.getUserInfo().getIncome()-1];
            }
            // Age and star sign are both derived from the birthday, not from the starsign code
            // used for the partner filter below.
            tv_age.setText(UserHelper.getAge(chat5UserInfo.getUserInfo().getBirthday()) + "岁");
            tv_height.setText(height);
            tv_xingzuo.setText(UserHelper.getConstellation(chat5UserInfo.getUserInfo().getBirthday()) + "座");
            tv_income.setText(incomestr);

            String age_f = "";
            String xingzuo_f = "";
            String height_f = "";
            String income_f = "";
            // Partner filter: both bounds 0 means any age; otherwise, e.g. 20 and 30 gives
            // "20~30岁". Only both zero counts as unlimited, so 0 and 30 prints "0~30岁".
            if(chat5UserInfo.getAgemin()==0&&chat5UserInfo.getAgemax()==0){
                age_f = "年龄不限";
            }else {
                age_f = chat5UserInfo.getAgemin() + "~" + chat5UserInfo.getAgemax() + "岁";
            }
            if(chat5UserInfo.getStarsign()==0){
                xingzuo_f = "星座不限";
            }else {
                // The star sign code indexes the array directly, e.g. code 5 reads
                // constellation[5].
                xingzuo_f = constellation[chat5UserInfo.getStarsign()];
            }
            if(chat5UserInfo.getHeightmin()==0&&chat5UserInfo.getHeightmax()==0){
                height_f = "身高不限";
            }else {
                height_f = chat5UserInfo.getHeightmin() + "~" + chat5UserInfo.getHeightmax() + "cm";
            }
            // Target income indexes income directly, not code minus one: target code 3 reads
            // income[3], while the user's own code 3 reads income[2]. A negative code leaves the
            // text empty; 0 means no preference.
            if(chat5UserInfo.getTargetincome()>=0){
                if(chat5UserInfo.getTargetincome()==0){
                    income_f = "收入不限";
                }else {
                    income_f = income[chat5UserInfo.getTargetincome()];
                }

            }

            tv_age_f.setText(age_f);
            tv_height_f.setText(height_f);
            tv_xingzuo_f.setText(xingzuo_f);
            tv_income_f.setText(income_f);




            StringBuffer dis_time = new StringBuffer();
            // Distance runs from the device's last known location to the user's coordinates,
            // passed longitude first; the text is the distance, " | ", then the user's latest
            // time.
            String dis = LocationUtility.getDefineDistance(SysInfo.getLastLocation().getLongitude(), SysInfo.getLastLocation().getLatitude(), chat5UserInfo.getUserInfo().getLng(), chat5UserInfo.getUserInfo().getLat());
            dis_time.append(dis);
            dis_time.append(" | ");
            String timeStr = DateUtility.getDefineTimeInUserBy(chat5UserInfo.getLatesttime());
            dis_time.append(timeStr);
            tv_user_timeanddistance.setText(dis_time);

            List<UserTags> tags = chat5UserInfo.getUserInfo().getTaglist();
            StringBuilder tagBuilder = new StringBuilder();
            // tags must be non-null. Tags are joined with " | " and none trails the last, e.g.
            // three tags A, B, C give "A | B | C". With no tags the view becomes INVISIBLE,
            // keeping its space, rather than GONE.
            if(tags.size()>0) {
                for(int i = 0;i<tags.size();i++){
                    tagBuilder.append(tags.get(i).getTag());
                    if(i==tags.size()-1){

                    }else {
                        tagBuilder.append(" | ");
                    }
                }
                tv_usertag.setVisibility(View.VISIBLE);
                tv_usertag.setText(tagBuilder.toString());
            }else {
                tv_usertag.setVisibility(View.INVISIBLE);
            }
            // A null or empty sign falls back to the default string; anything else is decoded
            // through UserHelper.unicode2UTF and given the "简介: " prefix.
            if (chat5UserInfo.getUserInfo().getSign() == null || chat5UserInfo.getUserInfo().getSign().equals("")) {
                tv_user_sign.setText(R.string.lb_sign_default);
            } else {
                tv_user_sign.setText("简介: " + UserHelper.unicode2UTF(chat5UserInfo.getUserInfo().getSign()));
            }


        }
    }

}
