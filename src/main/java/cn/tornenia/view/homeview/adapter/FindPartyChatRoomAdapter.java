/*
 * Feeds a ListView of ChatRoomInfo rows from a list the adapter owns: updateData replaces its
 * contents, addData appends, and both call notifyDataSetChanged. getView inflates a row once,
 * keeps its views in a ViewHolder stored as the row's tag, and on every call rebinds that holder
 * to the item at the requested position. Binding loads the room logo and sets the name and the
 * member count.
 */
package cn.tornenia.view.homeview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.entity.find.ChatRoomInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.CircleImageView;
import cn.tornenia.view.component.FlowLayout_3_0;

import java.util.ArrayList;
import java.util.List;

public class FindPartyChatRoomAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Created in the constructor and never replaced; callers' lists are copied into it, so later
     * changes to a caller's list do not reach the adapter until it is passed in again.
     */
    private  List<ChatRoomInfo> data = null;
    public FindPartyChatRoomAdapter(Context context){
        this.context = context;
        data = new ArrayList<ChatRoomInfo>();
    }
    //替换为新的数据
    public void updateData(List<ChatRoomInfo> updateData){
        // Null is ignored and the current rows stay; an empty list clears every row.
        if(updateData != null){
            data.clear();
            data.addAll(updateData);
            this.notifyDataSetChanged();
        }
    }
    //追加更多的数据
    public void addData(List<ChatRoomInfo> addData){
        // Null is ignored; new rooms go after the current last row.
        if(addData != null){
            data.addAll(addData);
            this.notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a room's id changes if rows ahead of it change.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means ListView has no row to reuse; a reused row already carries its
        // ViewHolder as its tag, so view lookups happen once per inflated row.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_home_find_party_chatroom_item,null);
            viewHolder.buildView(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs for new and reused rows alike, so each value a row shows must be set here to
        // replace the previous room's.
        viewHolder.setContentView(data.get(position));
        return convertView;
    }
    private class ViewHolder{
        private RelativeLayout rl_group = null;
        private CircleImageView civ_group_logo = null;
        private ImageView iv_group_v = null;
        private TextView tv_group_name = null;
        private ImageView iv_group_official = null;
        private ImageView iv_group_activity = null;
        private TextView tv_group_member = null;
        private TextView tv_group_intro = null;
        private FlowLayout_3_0 ll_group_tags = null;

        //建立对应的视图
        private void buildView(View convertView){
            rl_group = (RelativeLayout) convertView.findViewById(R.id.rl_group);
            civ_group_logo = (CircleImageView) convertView.findViewById(R.id.civ_group_logo);
            iv_group_v = (ImageView) convertView.findViewById(R.id.iv_group_v);
            tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
            iv_group_official = (ImageView) convertView.findViewById(R.id.iv_group_official);
            iv_group_activity = (ImageView) convertView.findViewById(R.id.iv_group_activity);
            tv_group_member = (TextView) convertView.findViewById(R.id.tv_group_member);
            tv_group_intro = (TextView) convertView.findViewById(R.id.tv_group_intro);
            ll_group_tags = (FlowLayout_3_0) convertView.findViewById(R.id.ll_group_tags);
        }
        //加载视图对象的内容
        private void setContentView(ChatRoomInfo info){
            // The stored logo path is turned into a URL by FileUtility.getFileURL before the
            // loader fetches it.
            String logoUrl = FileUtility.getFileURL(info.getLogo(), 3);
            //加载logo
            ImageLoaderUtil.loadImage(civ_group_logo,null,new String[]{logoUrl});
            tv_group_name.setText(info.getRoomname());
            // Members are shown as current over maximum, e.g. 12 and 50 give "12/50".
            tv_group_member.setText(info.getRoomsize() + "/" + info.getRoommaxsize());
        }
    }
}
