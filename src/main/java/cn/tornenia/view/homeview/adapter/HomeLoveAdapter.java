/*
 * Binds a list of DynamicInfo entries to video rows that show a frame image and the poster's
 * avatar, name and sign line. getView inflates a row only when no view is recycled and stores a
 * ViewHolder in its tag. buildView wires the three clickable views to one shared listener once,
 * and setContent rewrites their tags on every bind. The listener switches on the clicked view's
 * id: the frame and the play button open PlayVideoActivity at the start of the entry's video, and
 * the avatar opens OtherSpaceActivity for that user id.
 */
package cn.tornenia.view.homeview.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.myview.OtherSpaceActivity;

import com.pub.recorder.PlayVideoActivity;

import java.util.List;

/**
 * 首页我的爱好适配器
 */
public class HomeLoveAdapter extends BaseAdapter {

    private final String TAG = "HomeLoveAdapter";
    /**
     * Backing list, read directly with no copy, so it must be non-null.
     */
    private List<DynamicInfo> data;
    private Context mContext;

    public HomeLoveAdapter(Context mContext, List<DynamicInfo> data) {
        this.mContext = mContext;
        this.data = data;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the root layout params from the XML are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_home_love_item, null);
            viewHolder.buildView(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.setContent(data.get(position));
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_video_cut;
        ImageView civ_user_head;
        ImageView iv_play;

        TextView tv_username;
        TextView tv_play_times;
        TextView tv_user_sign;
        ImageView iv_user_v;

        private void buildView(View convertView) {
            iv_video_cut = (ImageView) convertView.findViewById(R.id.iv_video_cut);
            civ_user_head = (ImageView) convertView.findViewById(R.id.civ_user_head);
            tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            tv_play_times = (TextView) convertView.findViewById(R.id.tv_play_times);
            tv_user_sign = (TextView) convertView.findViewById(R.id.tv_user_sign);
            iv_user_v = (ImageView) convertView.findViewById(R.id.iv_user_v);
            iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
            // Listeners are set once per inflated view, and row data reaches them only through the
            // tags set in setContent.
            iv_video_cut.setOnClickListener(onClickListener);
            civ_user_head.setOnClickListener(onClickListener);
            iv_play.setOnClickListener(onClickListener);
        }

        private void setContent(DynamicInfo dynamicInfo) {
            /**
             * 个人头像地址
             */
            if (!StringUtility.isBlank(dynamicInfo.getUserInfo().getShead())) {
                String headImgUrl = FileUtility.getFileURL(dynamicInfo.getUserInfo().getShead(), 2);
               
                ImageLoaderUtil.loadImage(civ_user_head, null, headImgUrl);
            } else {
                civ_user_head.setImageDrawable(null);
            }
            // The avatar click casts this tag back to Long, so the stored value must box to Long.
            civ_user_head.setTag(dynamicInfo.getUserInfo().getUserid());
            /**
             * 视频截图
             */
            if (!StringUtility.isBlank(dynamicInfo.getVideoCut())) {
            	ImageLoaderUtil.loadImage(iv_video_cut, null, dynamicInfo.getVideoCut());
            }
            // The frame and the play button both carry the whole entry, since the click needs its
            // video URL.
            iv_video_cut.setTag(dynamicInfo);
            /**
             * 播放按钮
             */
            iv_play.setTag(dynamicInfo);
            /**
             * 用户名
             */
            String username = UserHelper.unicode2UTF(dynamicInfo.getUserInfo().getUsername());
            SpannableString nameSpanable = new SpannableString(username);
            // Any non-zero vip value colors the whole name red.
            if (dynamicInfo.getUserInfo().getVip() != 0) {
                nameSpanable.setSpan(new ForegroundColorSpan(Color.RED), 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv_username.setText(nameSpanable);
            /**
             * 用户签名
             */
            if (dynamicInfo.getUserInfo().getSign() == null || dynamicInfo.getUserInfo().getSign().equals("")) {
                tv_user_sign.setText(R.string.lb_sign_default);
            } else {
                tv_user_sign.setText("简介: " + UserHelper.unicode2UTF(dynamicInfo.getUserInfo().getSign()));
            }
        }
    }

    /**
     * 各种点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the view id because one listener serves all three clickable views.
            switch (v.getId()) {
                //视频截图
                case R.id.iv_video_cut:
                    DynamicInfo dynamicInfo = (DynamicInfo) v.getTag();
                    Intent intentCut = new Intent(mContext, PlayVideoActivity.class);
                    intentCut.putExtra("videoUrl", dynamicInfo.getVideoUrl());//视频地址
                    // The frame and the play button both start playback at time 0 with progress 0.
                    intentCut.putExtra("playTime", 0);//开始播放时间
                    intentCut.putExtra("progress", 0);//开始播放进度
                    mContext.startActivity(intentCut);
                    break;
                //播放按钮
                case R.id.iv_play:
                    DynamicInfo dyInfo = (DynamicInfo) v.getTag();
                    Intent intentPlay = new Intent(mContext, PlayVideoActivity.class);
                    intentPlay.putExtra("videoUrl", dyInfo.getVideoUrl());//视频地址
                    intentPlay.putExtra("playTime", 0);//开始播放时间
                    intentPlay.putExtra("progress", 0);//开始播放进度
                    mContext.startActivity(intentPlay);
                    break;
                //用户头像
                case R.id.civ_user_head:
                     long tuserid = (Long) v.getTag();
                     // Opens the poster's space, passing the user id as tuserid.
                     Intent intent = new Intent(mContext, OtherSpaceActivity.class);
                     intent.putExtra("tuserid", tuserid);
                     mContext.startActivity(intent);
                    break;
            }
        }
    };
}
