/*
 * Feeds a ListView with one row per ClubInfo, showing the club name, its distance from the
 * device's last known location and four counters whose numbers are enlarged and styled by sign-in
 * state. getView inflates a row only when no recycled view is supplied, caching the row's child
 * views in a ViewHolder stored as the view's tag. Every call then rebinds the listener, the
 * position tag and the data. The click listener set through setOnClickListener is shared by the
 * join images of all rows, and each image carries its row position as an Integer tag so that one
 * listener can tell rows apart. updateData swaps the list and refreshes the whole list view.
 */
package cn.tornenia.view.homeview.adapter;

import android.content.Context;
import android.location.Location;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.ClubInfo;
import cn.tornenia.qiuou.R;

import java.util.List;

public class HomeClubAdapter extends BaseAdapter{

    /**
     * Needed after construction only by ViewHolder, which reads it for resources, screen width and
     * dp conversion.
     */
    private Context mContext = null;
    /**
     * Backing list read directly by getCount, getItem and getView, so it must be non-null;
     * updateData replaces the reference instead of copying the contents.
     */
    private List<ClubInfo> clubList;
    private LayoutInflater mInflater ; 
    /**
     * Stays null until setOnClickListener is called, and while it is null getView attaches nothing
     * to the join images.
     */
    private OnClickListener mClickListener = null;
    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    private ViewHolder holder = null;
    
    public HomeClubAdapter(Context context, List<ClubInfo> clubList){
        this.mContext = context;
        this.clubList = clubList;
        this.mInflater = LayoutInflater.from(context);
    }
    
    public void setOnClickListener(OnClickListener listener){
        this.mClickListener = listener;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up on the next refresh.
     */
    public void updateData(List<ClubInfo> data){
        this.clubList = data;
        notifyDataSetChanged();
    }
    
    
    @Override
    public int getCount() {
        return clubList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return clubList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids change whenever rows move after updateData.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is nothing to recycle, so the row is inflated and its
        // views looked up once; otherwise the holder saved in the tag is reused.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_home_club_item,null);
            findView(convertView,holder);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // Listener and position tag are rebound on every call because a recycled view may last
        // have shown another position.
        holder.setListener(mClickListener);
        holder.setData(clubList.get(position), position);
        return convertView;
    }

    private void findView(View convertView,ViewHolder holder){
        holder.home_club_item_label = (TextView)convertView.findViewById(R.id.home_club_item_label);
        holder.home_club_item_name = (TextView)convertView.findViewById(R.id.home_club_item_name);
        holder.home_club_item_location_tv = (TextView)convertView.findViewById(R.id.home_club_item_location_tv);
        holder.home_club_item_join_img = (ImageView)convertView.findViewById(R.id.home_club_item_join_img);

        holder.home_club_item_currnum = (TextView)convertView.findViewById(R.id.home_club_item_currnum);
        holder.home_club_item_pairnum = (TextView)convertView.findViewById(R.id.home_club_item_pairnum);
        holder.home_club_item_chatnum = (TextView)convertView.findViewById(R.id.home_club_item_chatnum);
        holder.home_club_item_joinnum = (TextView)convertView.findViewById(R.id.home_club_item_joinnum);
        
        holder.home_club_item_curriv = (ImageView)convertView.findViewById(R.id.home_club_item_curriv);
        holder.home_club_item_pairiv = (ImageView)convertView.findViewById(R.id.home_club_item_pairiv);
        holder.home_club_item_chativ = (ImageView)convertView.findViewById(R.id.home_club_item_chativ);
        holder.home_club_item_joiniv = (ImageView)convertView.findViewById(R.id.home_club_item_joiniv);
    }
    
    /**
     * A non-static inner class, so its binding code can reach mContext for colors, screen width
     * and dp conversion.
     */
    private class ViewHolder{
        
        private TextView home_club_item_label;
        private TextView home_club_item_name;
        private TextView home_club_item_location_tv;
        private ImageView home_club_item_join_img;

        private TextView home_club_item_currnum;
        private TextView home_club_item_pairnum;
        private TextView home_club_item_chatnum;
        private TextView home_club_item_joinnum;
        
        private ImageView home_club_item_curriv;
        private ImageView home_club_item_pairiv;
        private ImageView home_club_item_chativ;
        private ImageView home_club_item_joiniv;
        
        
        /**
         * With a null listener the join image keeps whatever listener it already had, which on a
         * recycled row is the one set in an earlier call.
         */
        public void setListener(OnClickListener listener){
            if(listener!= null)
                this.home_club_item_join_img.setOnClickListener(listener);
        }
        
        /**
         * The boxed position lets the shared click listener find the clicked row through getTag.
         */
        public void setTag(int position){
            this.home_club_item_join_img.setTag(Integer.valueOf(position));
        }
        
        /**
         * A preferred value of 0 hides the label with INVISIBLE, which keeps its space in the
         * layout. A signin value of 0 selects the sign-up icon and the plain counter icons, and
         * any other value selects the leave icon and the _in variants.
         */
        public void setView(ClubInfo info){
            if(info.getPreferred() == 0){
                home_club_item_label.setVisibility(View.INVISIBLE);
            }else{
                home_club_item_label.setVisibility(View.VISIBLE);
            }
            if(info.getSignin() == 0){
                home_club_item_join_img.setImageResource(R.drawable.home_club_signup);
                home_club_item_curriv.setImageResource(R.drawable.home_club_signinnow);
                home_club_item_pairiv.setImageResource(R.drawable.home_club_matchedmore);
                home_club_item_chativ.setImageResource(R.drawable.home_club_saysthmore);
                home_club_item_joiniv.setImageResource(R.drawable.home_club_signinmore);
            }else{
                home_club_item_join_img.setImageResource(R.drawable.home_club_leave);
                home_club_item_curriv.setImageResource(R.drawable.home_club_signinnow_in);
                home_club_item_pairiv.setImageResource(R.drawable.home_club_matchedmore_in);
                home_club_item_chativ.setImageResource(R.drawable.home_club_saysthmore_in);
                home_club_item_joiniv.setImageResource(R.drawable.home_club_signinmore_in);
            }
        }
        
        
        /**
         * Sets the tag and icons first, then the name, the distance and the four counters; each
         * counter string is a four-character label, the number, and a one-character unit.
         */
        public void setData(ClubInfo info,int position){
            setTag(position);
            setView(info);
            if(info.getClubname() != null){
                home_club_item_name.setText(info.getClubname());
                // Caps the name at the screen width minus 130dp converted to pixels; for example,
                // a 1080px screen at density 3 gives 1080 - 390 = 690px.
                home_club_item_name.setMaxWidth(UIHelper.getScreenWidth(mContext) - UIHelper.dip2px(mContext, 130));
            }else{
                home_club_item_name.setText("");
            }
            // The location cached in SysInfo is the origin for the distance, and it is read again
            // on every bind.
            Location loc = SysInfo.getLastLocation();
            
            // Arguments go longitude first and then latitude, for both the device and the club.
            double dis = LocationUtility.getDistanceBetweenTwoPoint(loc.getLongitude(), loc.getLatitude(),info.getLng(), info.getLat());
            String d = LocationUtility.clubFromatDistance(dis);
            // With no formatted distance, the location text is cleared.
            if ( d!= null)
            {
                home_club_item_location_tv.setText(d);
            }else{
                home_club_item_location_tv.setText("");
            }
            
            //填充当前人数控件内容 
            String tmp = "当前人数"+info.getSigninnow()+"人";  //当前人数
            Spannable tmpS = new SpannableString(tmp);
            // The span [4, length-1) covers only the number. For signinnow 12 the text has 7
            // characters and the span is [4, 6). AbsoluteSizeSpan takes pixels, hence the dip2px
            // of 19dp.
            tmpS.setSpan(new AbsoluteSizeSpan(UIHelper.dip2px(mContext, 19)),4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Signed-in rows show the number bold in the title color; all other rows show it at
            // normal weight in the content color.
            if(info.getSignin() == 0){
                tmpS.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL),4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
                tmpS.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.home_club_content_color))   ,4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                tmpS.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
                tmpS.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.home_club_title_color))   ,4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            home_club_item_currnum.setText(tmpS);
            
            //填充累计配对控件内容
            tmp = "累计配对"+info.getMatchedmore()+"对"; //累计配对
            tmpS = new SpannableString(tmp);
            // Uses the same range rule, so 5 pairs gives a 6-character string and a span of [4,
            // 5).
            tmpS.setSpan(new AbsoluteSizeSpan(UIHelper.dip2px(mContext, 19)),4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if(info.getSignin() == 0){
                tmpS.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL),4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
                tmpS.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.home_club_content_color))   ,4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                tmpS.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
                tmpS.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.home_club_title_color))   ,4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
            home_club_item_pairnum.setText(tmpS); 
            
            //填充累计搭讪控件内容
            tmp = "累计搭讪"+info.getSaysthmore()+"人";
            tmpS = new SpannableString(tmp);
            // Uses the same size, range and sign-in styling as the counters above.
            tmpS.setSpan(new AbsoluteSizeSpan(UIHelper.dip2px(mContext, 19)),4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if(info.getSignin() == 0){
                tmpS.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL),4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
                tmpS.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.home_club_content_color))   ,4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                tmpS.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
                tmpS.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.home_club_title_color))   ,4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            home_club_item_chatnum.setText(tmpS);
            
            //填充累计人数控件内容
            tmp = "累计人数"+info.getSigninmore()+"人";
            tmpS = new SpannableString(tmp);
            // This last counter keeps the span range and sign-in styling of the three above it.
            tmpS.setSpan(new AbsoluteSizeSpan(UIHelper.dip2px(mContext, 19)),4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if(info.getSignin() == 0){
                tmpS.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL),4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
                tmpS.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.home_club_content_color))   ,4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                tmpS.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
                tmpS.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.home_club_title_color))   ,4,tmp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
            
            // Bound last, so all four counters share the style chosen from info.getSignin().
            home_club_item_joinnum.setText(tmpS);
        }
    }
}
