/*
 * Lets the user pick a nearby business and returns its title and address as "busi_name" and
 * "busi_addr" with RESULT_OK. On start it shows a progress dialog and requests a location fix. A
 * successful first fix is stored in SysInfo and starts a search by coordinates. Non-blank typing
 * starts a search by keyword instead. Each search runs on its own thread, turns the "pois" array
 * of the reply into SinaLocationInfo objects, and posts them to handler. handler closes the dialog
 * and replaces dataList only if the reply still fits the current text in the search field.
 */
package cn.tornenia.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.KeyBoardUtils;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.MapHelper;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.entity.sina.SinaLocationInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.rest.SinaApiHandler;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchNearbyBusiness extends BaseActivity implements
        View.OnClickListener, AMapLocationListener {

    private final String tag = "SearchNearbyBusiness";
    /**
     * Message codes for handler. Location replies apply only while the search field is blank, and
     * keyword replies only while the field still holds their keyword.
     */
    private final int SINA_NEARBY_LOCATION = 1;
    private final int SINA_NEARBY_KEYWORD = 2;
    /**
     * Field names passed to JSONHelper.json2Bean for each entry of "pois".
     */
    private final String Fileds[] = {"title", "address"};
    /**
     * Shared by every request of both kinds. The keyword path resets its page to 1 before each
     * request, while the location path sends it as it is.
     */
    private Pagination page = new Pagination(20, 1);
    private final String tips = "正在搜索附近商家,请稍后";
    /**
     * Never reassigned in this class, so every REQ_MODE_REFRESH check in the text watcher and
     * handler passes.
     */
    private int refreshFlag = Constants.REQ_MODE_REFRESH;

    private ResultAdapter resultAdapter;
    private List<SinaLocationInfo> dataList;// poi数据

    private ListView lv_listView;
    private EditText et_search;
    private View viewHeader;
    private Button btn_cancle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_search);
        lv_listView = aq.id(R.id.search_list).getListView();
        et_search = aq.id(R.id.search_edittext).getEditText();
        btn_cancle = aq.id(R.id.btn_cancle).getButton();
        viewHeader = aq.id(R.id.header).getView();
        initLisener();
        initData();
        queryLocation();
    }

    @Override
    protected void onDestroy() {
        // Removes this listener and destroys the proxy on every exit, including after
        // onLocationChanged has already done both.
        LocationManagerProxy.getInstance(this).removeUpdates(this);
        LocationManagerProxy.getInstance(this).destroy();
        super.onDestroy();
    }

    private void initData() {
        dataList = new ArrayList<SinaLocationInfo>();
        resultAdapter = new ResultAdapter(this,
                R.layout.activity_poi_search_item, dataList);
        lv_listView.setAdapter(resultAdapter);
    }

    /**
     * 开启定位
     */
    @SuppressWarnings("deprecation")
    private void queryLocation() {
        // The dialog stays up until handler gets any message. A failed fix sends an empty
        // SINA_NEARBY_LOCATION message just to close it.
        ProgressDialogUtil.showDefaultProgerss(this, "正在搜索附近商家，请稍后");
        // Updates come from the "lbs" provider with a minimum time of 60 000 ms and a minimum
        // distance of 10.
        LocationManagerProxy.getInstance(this).requestLocationData(
                "lbs", 1 * 60 * 1000, 10, this);
    }

    private void initLisener() {
        lv_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getItemAtPosition reads through the adapter, so this is the dataList entry at
                // that position. A null entry leaves the screen open.
                SinaLocationInfo info = (SinaLocationInfo) parent.getItemAtPosition(position);
                if (info != null) {
                    KeyBoardUtils.closeKeybord(et_search, SearchNearbyBusiness.this);
                    Intent intent = new Intent();
                    intent.putExtra("busi_name", info.getTitle());
                    intent.putExtra("busi_addr", info.getAddress());
                    SearchNearbyBusiness.this.setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every non-blank edit shows the dialog and starts a separate thread and request.
                // Blank text leaves the list as it is. Only a reply for the text currently in the
                // field is shown.
                if (StringUtility.isNotBlank(s.toString())
                        && refreshFlag == Constants.REQ_MODE_REFRESH) {
                    ProgressDialogUtil.showDefaultProgerss(SearchNearbyBusiness.this, tips);
                    //重新查询第一页数据
                    page.setPage(1);
                    searceNearbyBusinessByKeyword(s.toString());
                }
            }
        });
        // All three clicks go to onClick below. Tapping the field hides the header and shows
        // cancel, cancel reverses that, and back finishes.
        aq.id(R.id.btn_cancle).getView().setOnClickListener(this);
        aq.id(R.id.search_edittext).getView().setOnClickListener(this);
        aq.id(R.id.iv_header_back).getView().setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                btn_cancle.setVisibility(View.GONE);
                viewHeader.setVisibility(View.VISIBLE);
                break;
            case R.id.search_edittext:
                viewHeader.setVisibility(View.GONE);
                btn_cancle.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_header_back:
                finish();
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // 移除地图定位
        LocationManagerProxy.getInstance(this).removeUpdates(this);
        LocationManagerProxy.getInstance(this).destroy();

        // 初始化定位信息
        if (location == null || location.getAMapException().getErrorCode() != MapHelper.SUCCESS) {
            handler.sendEmptyMessage(SINA_NEARBY_LOCATION);
        }
        if (location != null) {
            int errorCode = location.getAMapException().getErrorCode();

            if (errorCode == MapHelper.SUCCESS) {
                SysInfo.setLastLocation(location);
                searceNearbyBusinessByLocation(location);
            } else if (errorCode == MapHelper.ERRORCODE_LOCATION_PERMISSION_FORBIDDEN
                    || errorCode == MapHelper.ERRORCODE_UNKONW_ERROE
                    || errorCode == MapHelper.ERRORCODE_NOT_CITY) {
                MapHelper.showDialogForLocation(this);
            }
        }
    }

    /**
     * 新浪调用，依据当前坐标搜索附近的商业场所
     */
    private void searceNearbyBusinessByLocation(final AMapLocation location) {
        // Each call starts a new thread for the request. The parsed list travels back in msg.obj,
        // and only handler changes dataList.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(SINA_NEARBY_LOCATION);
                try {
                    JSONObject body = SinaApiHandler.getSinaApiHandler().searceNearbyBusinessByLocation(location.getLongitude(),
                            location.getLatitude(), page);
                    LogUtil.info(tag, "body location = " + body);
                    // A null body or one without "pois" leaves obj null, the same as a
                    // NetworkException. arg1 records the failure, but handler never reads arg1.
                    if (body != null
                            && body.has("pois")) {
                        msg.arg1 = 0;
                        List<SinaLocationInfo> data = new ArrayList<SinaLocationInfo>();
                        JSONArray array = JSONHelper.getJSONArray(body, "pois");
                        // Each array entry becomes one SinaLocationInfo. An empty "pois" array
                        // gives an empty list, which handler still accepts, clearing the displayed
                        // rows.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject) JSONHelper.getObject(array, i);
                            SinaLocationInfo info = JSONHelper.json2Bean(object, SinaLocationInfo.class, Fileds);
                            data.add(info);
                        }
                        msg.obj = data;
                    } else {
                        msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
                    }

                } catch (NetworkException e) {
                    msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
                } finally {
                    // Sending from finally means each request that ends normally or with a
                    // NetworkException posts exactly one message, so the progress dialog is closed
                    // on failure as well.
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 新浪搜素，通过关键字搜索附近商家
     */
    private void searceNearbyBusinessByKeyword(final String keyword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage(SINA_NEARBY_KEYWORD);
                // The keyword travels in the message data so handler can compare it with the
                // field's text when the reply arrives.
                msg.getData().putString("keyword", keyword);
                try {
                    JSONObject body = SinaApiHandler.getSinaApiHandler().searceNearbyBusinessByKeyword(keyword, page);
                    LogUtil.info(tag, "body keyword = " + body);
                    if (body != null
                            && body.has("pois")) {
                        msg.arg1 = 0;
                        List<SinaLocationInfo> data = new ArrayList<SinaLocationInfo>();
                        JSONArray array = JSONHelper.getJSONArray(body, "pois");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject) JSONHelper.getObject(array, i);
                            SinaLocationInfo info = JSONHelper.json2Bean(object, SinaLocationInfo.class, Fileds);
                            data.add(info);
                        }
                        msg.obj = data;
                    } else {
                        msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
                    }

                } catch (NetworkException e) {
                    msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
                } finally {
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Each row keeps a ViewHolder in its tag, so findViewById runs only when a row is first
     * inflated. getItem reads dataList, the list given to the constructor.
     */
    class ResultAdapter extends ArrayAdapter<SinaLocationInfo> {
        private Context context;

        public ResultAdapter(Context context, int resource,
                             List<SinaLocationInfo> objects) {
            super(context, resource, objects);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_poi_search_item, null);
                viewHolder.buildView(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            SinaLocationInfo item = getItem(position);
            viewHolder.setContentView(item);
            return convertView;
        }

        private class ViewHolder {
            private TextView title, address;

            private void buildView(View convertView) {
                title = (TextView) convertView.findViewById(R.id.poi_title_name);
                address = (TextView) convertView.findViewById(R.id.poi_ad_name);
            }

            /**
             * Both texts are set on every bind, replacing whatever a reused row showed before.
             */
            private void setContentView(SinaLocationInfo info) {
                title.setText(info.getTitle());
                address.setText(info.getAddress());
            }
        }
    }

    /**
     * Built as a field initializer of the activity on the UI thread, so handleMessage runs there
     * and may change dataList and the views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message closes the dialog first, stale ones included. With several keyword
            // requests in flight, the first reply closes it while the others are still pending.
            ProgressDialogUtil.closeDefalutProgerss();
            // Example: if the user typed "cafe" before the coordinate reply arrived, that reply is
            // dropped and the list keeps its current rows.
            if (msg.what == SINA_NEARBY_LOCATION
                    && !StringUtility.isNotBlank(et_search.getText().toString())) {
                List<SinaLocationInfo> data = (List<SinaLocationInfo>) msg.obj;
                if (data != null) {
                    dataList.clear();
                    dataList.addAll(data);
                    resultAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == SINA_NEARBY_KEYWORD
                    && refreshFlag == Constants.REQ_MODE_REFRESH
                    && et_search.getText().toString().equals(msg.getData().getString("keyword"))) {
                // Example: a reply for "caf" that arrives after the field already reads "cafe"
                // fails the equals check above and never reaches this point.
                List<SinaLocationInfo> data = (List<SinaLocationInfo>) msg.obj;
                if (data != null) {
                    dataList.clear();
                    dataList.addAll(data);
                    resultAdapter.notifyDataSetChanged();
                }
            }
        }
    };
}
