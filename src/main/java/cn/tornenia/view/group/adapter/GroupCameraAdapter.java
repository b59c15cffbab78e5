/*
 * Lists group albums; each row shows the album name with its picture count, a formatted date and a
 * nested grid of thumbnails. setData takes the "res" string from each JSON resource, gives the
 * list to a GroupCameraGridAdapter and also puts it in the grid's tag. The shared item click
 * listener reads that tag back, splits each entry into small and big image names and opens
 * DynamicGalleryViewActivity at the tapped position. isEnabled keeps the rows themselves from
 * being clickable, so only the inner grid reacts to taps.
 */
package cn.tornenia.view.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.group.GroupAlbum;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.CustomGridView;
import cn.tornenia.view.dynamic.DynamicGalleryViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupCameraAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<GroupAlbum> cameralist;
    /**
     * Holds only the holder of the row being bound in the current getView call; it is reassigned
     * every time.
     */
    private ViewHolder holder;

    public GroupCameraAdapter(Context context, ArrayList<GroupAlbum> list) {
        this.context = context;
        cameralist = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cameralist.size();
    }

    @Override
    public Object getItem(int arg0) {
        return cameralist.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so the list does not select or click whole rows, and taps are
        // left to each row's grid.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.view_group_camera_item,
                    null);
            holder.tv_camera_name = (TextView) convertView
                    .findViewById(R.id.tv_camera_name);
            holder.tv_camera_date = (TextView) convertView
                    .findViewById(R.id.tv_camera_date);
            holder.gv_camera = (CustomGridView) convertView
                    .findViewById(R.id.gv_camera);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setData(cameralist.get(position), position);
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_camera_name;
        private TextView tv_camera_date;
        private CustomGridView gv_camera;

        public void setData(GroupAlbum info, int position) {
            tv_camera_date.setText(DateUtility.getStrDate(
                    info.getActivitytime(), 0));
            List<JSONObject> resList = info.getResList();
            // String.valueOf turns a null album name into "null" instead of failing. An album
            // named "Trip" with five resources is shown as "Trip（5张）".
            tv_camera_name.setText(new StringBuilder(String.valueOf(info.getAlbumname()))
                    .append("（").append(resList.size()).append("张）"));
            int size = resList.size();
            ArrayList<String> imgList = null;
            // With no resources the grid is hidden. Otherwise a new grid adapter is built on every
            // bind, so a recycled row never keeps the previous album's images.
            if (size != 0) {
                imgList = new ArrayList<String>();
                for (int i = 0; i < resList.size(); i++) {
                    imgList.add(JSONHelper.getString(resList.get(i), "res"));
                }
                gv_camera.setVisibility(View.VISIBLE);
                GroupCameraGridAdapter gridAdapter = new GroupCameraGridAdapter(
                        context, imgList);
                gv_camera.setAdapter(gridAdapter);
                // The same list goes into the tag so the click listener can rebuild the URLs from
                // the grid alone.
                gv_camera.setTag(imgList);
                gv_camera.setOnItemClickListener(cameraOnItemClickListener);
            } else {
                gv_camera.setVisibility(View.GONE);
            }
        }
    }

    private AdapterView.OnItemClickListener cameraOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // A grid whose tag was never set returns null here, and the tap does nothing.
            ArrayList<String> imgList = (ArrayList<String>) parent.getTag();
            if (null != imgList) {
                String[] imgs;
                ArrayList<String> photoBigList = new ArrayList<String>();
                ArrayList<String> photoSmallList = new ArrayList<String>();

                // 每项为“小图|大图”
                for (int i = 0; i < imgList.size(); i++) {
                    // split takes a regex, so the bar is escaped. An entry without "|" is used for
                    // both the small and the big image.
                    imgs = imgList.get(i).split("\\|");
                    // "a.jpg|b.jpg" gives small "a.jpg" and big "b.jpg", while "c.jpg" gives
                    // "c.jpg" for both. The two lists keep the grid's order.
                    photoSmallList.add(FileUtility.getFileURL(imgs[0], 2));
                    photoBigList.add(FileUtility.getFileURL(imgs.length > 1 ? imgs[1] : imgs[0], 2));
                }
                Intent intent = new Intent(context,
                        DynamicGalleryViewActivity.class);
                // The tapped index lets the gallery open on the same picture, because both lists
                // are in grid order.
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("photosmalllist", photoSmallList);
                intent.putStringArrayListExtra("photobiglist", photoBigList);
                context.startActivity(intent);
            }
        }
    };
}
