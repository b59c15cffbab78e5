/*
 * Shows ActivityInfo entries as rows with cover image, name, start time and an expired marker.
 * updateData copies the entries into the adapter's own list. getView reuses rows through a
 * ViewHolder stored as each row's tag, so the child views are looked up once per inflated row. The
 * holder's setContentView then fills them for each position.
 */
package cn.tornenia.view.latestmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.qiuou.R;

import java.util.ArrayList;
import java.util.List;

public class OrgActivityAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private List<ActivityInfo> partylist = new ArrayList<ActivityInfo>();
    /**
     * Shared scratch field: getView points it at the current row's holder before use, so it holds
     * meaning only within one getView call.
     */
    private ViewHolder holder;

    public OrgActivityAdapter(Context context)
    {
        mInflater = LayoutInflater.from(context);
    }

    public void updateData(List<ActivityInfo> activityList)
    {
        // Clears, then copies, so the caller's list is not kept and later changes to it do not
        // reach the rows.
        partylist.clear();
        partylist.addAll(activityList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return partylist == null ? 0 : partylist.size();
    }

    @Override
    public Object getItem(int position)
    {
        return partylist.get(position);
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
            convertView = mInflater.inflate(R.layout.view_orgactivity_item, null);
            holder = new ViewHolder();
            holder.buildView(convertView);
            // The holder is stored as the row's tag so a recycled row can get it back without
            // searching its views again.
            convertView.setTag(holder);
        }
        else
        {
            // A reused row already holds the holder built when it was inflated.
            holder = (ViewHolder) convertView.getTag();

        }

        holder.setContentView(partylist.get(position));
        return convertView;
    }

    private class ViewHolder
    {
        private ImageView iv_party_logo;
        private TextView tv_party_activityname;
        private TextView tv_party_starttime;
        private ImageView iv_party_outtime;

        private void buildView(View convertView)
        {
            iv_party_logo = (ImageView) convertView.findViewById(R.id.iv_party_logo);
            tv_party_activityname = (TextView) convertView.findViewById(R.id.tv_party_activityname);
            tv_party_starttime = (TextView) convertView.findViewById(R.id.tv_party_starttime);
            iv_party_outtime = (ImageView) convertView.findViewById(R.id.iv_party_outtime);
        }

        private void setContentView(ActivityInfo activityInfo)
        {
            // 活动图标
            String logoUrl = FileUtility.getFileURL(activityInfo.getCover(), 2);
            // A blank cover gives an empty URL.
            if (StringUtil.isNullOrEmpty(activityInfo.getCover()))
            {
                logoUrl = "";
            }

            // The URL last loaded is kept as the image's tag, so a reused row showing the same
            // cover skips reloading; a new row's tag is null, never equals the URL, and so always
            // loads.
            if (!logoUrl.equals((String) iv_party_logo.getTag()))
            {
                ImageLoaderUtil.loadImageUseBigDefaultImage(iv_party_logo, null, logoUrl);
                iv_party_logo.setTag(logoUrl);
            }

            if (activityInfo.getStatus() == 0)
            {// 活动状态，1正常，0过期
                iv_party_outtime.setVisibility(View.VISIBLE);
            }
            else
            {
                // Any status other than 0 hides the expired marker, so a recycled row does not
                // keep it.
                iv_party_outtime.setVisibility(View.GONE);
            }

            // 活动名称
            tv_party_activityname.setText(activityInfo.getActivityname());
            // 时间
            tv_party_starttime.setText(activityInfo.getFormatStarttime());
        }

    }
}
