/*
 * Lets the user pick a place name from POI search results and returns the chosen title to the
 * caller as the "location" extra with RESULT_OK. On start it requests location updates. The first
 * non-null fix stops those updates and, if the search field is still blank, searches for the
 * located address. Typing runs a keyword search, and clearing the field runs the address search
 * again. Each accepted result replaces the contents of poiListItems, which ResultAdapter shows. In
 * blank-field mode, an extra no-location row is put first. A row whose title equals the incoming
 * "location" extra shows a check image.
 */
package cn.tornenia.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.BaseActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchActivity extends BaseActivity implements
        PoiSearch.OnPoiSearchListener, AMapLocationListener {

    private final String tag = "PoiSearchActivity";
    private ListView search_listView;
    private EditText search_edittext;
    private InputMethodManager imm;
    private Button btn_cancle;
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private ResultAdapter poiResultAdapter;
    private List<PoiItem> poiListItems;// poi数据
    private RelativeLayout search_header;
    private LocationManagerProxy locationManager = null;
    /**
     * True while the search field is blank. In that mode, results come from searching the located
     * address and get an extra first row titled with R.string.lb_no_location.
     */
    private boolean isDefalut = true;
    /**
     * Set from the "location" extra when present. ResultAdapter shows the check image on rows
     * whose title equals it, so with no extra only a row whose title is the empty string would be
     * checked.
     */
    private String currentLocation = "";
    /**
     * Holds the first non-null fix. onDestroy also reads it to tell whether location updates were
     * already removed.
     */
    private AMapLocation location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_poi_search);
        search_listView = (ListView) this.findViewById(R.id.search_list);
        search_edittext = (EditText) this.findViewById(R.id.search_edittext);
        search_header = (RelativeLayout) this.findViewById(R.id.rl_top);
        btn_cancle = (Button) this.findViewById(R.id.btn_cancle);
        if(this.getIntent().hasExtra("location")){
            currentLocation = this.getIntent().getStringExtra("location");
        }
        initView();
        initData();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initData() {
        poiListItems = new ArrayList<PoiItem>();
        poiResultAdapter = new ResultAdapter(this,
                R.layout.activity_poi_search_item, poiListItems);
        // The adapter wraps poiListItems itself. onPoiSearched therefore edits this same list in
        // place and calls notifyDataSetChanged instead of replacing it.
        search_listView.setAdapter(poiResultAdapter);
        queryLocation();
    }

    private void initView() {
        btn_cancle.setVisibility(View.GONE);
        aq.id(R.id.btn_cancle).clicked(mClickListener);
        aq.id(R.id.search_edittext).clicked(mClickListener);
        aq.id(R.id.iv_header_back).clicked(mClickListener);
        aq.id(R.id.tv_header_title).visible().text(R.string.lb_search);
        search_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes poiListItems directly. In blank-field mode, index 0 is the
                // inserted no-location row, so picking it returns that string as the location.
                PoiItem poiItem = poiListItems.get(position);
                Intent intent = new Intent();
                intent.putExtra("location", poiItem.getTitle());
                PoiSearchActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        search_edittext.addTextChangedListener(new TextWatcher() {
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
                // Text that isNotBlank rejects switches back to blank-field mode. It then searches
                // the located address, or the empty string if no fix has arrived yet or the fix
                // has no address.
                if (StringUtility.isNotBlank(s.toString())) {
                    isDefalut = false;
                    doSearchQuery(s.toString());
                } else{
                    isDefalut = true;
                    doSearchQuery(location == null || location.getAddress()==null?"":location.getAddress());
                }
            }
        });
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancle:
                    btn_cancle.setVisibility(View.GONE);
                    search_header.setVisibility(View.VISIBLE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case R.id.search_edittext:
                    search_header.setVisibility(View.GONE);
                    btn_cancle.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_header_back:
                    PoiSearchActivity.this.onBackPressed();
                    finish();
                    break;
            }
        }

    };

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery(String keyword) {
        // Every call builds a new query and search object and asks only for the first page of up
        // to 20 items. Callbacks from earlier searches still reach onPoiSearched, which uses only
        // the result of the current query.
        query = new PoiSearch.Query(keyword, "", "");// 第一个参数表示查询关键字，第二个参数表示查询类别，第三个参数表示查询城市区号
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);// 设置查第一页

        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    /**
     * 开启定位
     */
    private void queryLocation() {
        // The proxy is created once and reused. Updates are requested from the "lbs" provider with
        // a minimum time of 60 000 ms and a minimum distance of 10, with this activity as the
        // listener.
        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(this);
        }
        locationManager.requestLocationData("lbs",
                60 * 1000, 10, this);
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Example: typing "a" then "ab" quickly starts two searches, and a late reply for "a" is
        // dropped here because query now holds the "ab" query. A null result or a result with a
        // null query is not dropped; it falls through to the checks below.
        if (result != null && result.getQuery() != null && !result.getQuery().equals(query)) {
            return;
        }
        // 0 counts as success. Codes 27 and 32 get their own messages, and any other code is
        // appended to the generic error text; for example, 21 shows error_other followed by "21".
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                List<SuggestionCity> suggestionCities = result.getSearchSuggestionCitys();
                // The list is cleared only when new items arrived, so an empty result leaves the
                // previous rows on screen. The no-result toast appears only when there are no
                // suggested cities either.
                if (result.getPois() != null && result.getPois().size() > 0) {// 取得第一页的poiitem数据，页数从数字0开始
                    poiListItems.clear();
                    // The placeholder is added after each clear, which keeps it at index 0 for
                    // every result in blank-field mode.
                    if (isDefalut) {
                        PoiItem poiItem = new PoiItem("", null, getString(R.string.lb_no_location), "");
                        poiListItems.add(poiItem);
                    }
                    poiListItems.addAll(result.getPois());
                    poiResultAdapter.notifyDataSetChanged();
                } else if (suggestionCities == null
                        || suggestionCities.size() <= 0) {
                    UIHelper.showToast(PoiSearchActivity.this, R.string.no_result);
                }
            } else {
                UIHelper.showToast(PoiSearchActivity.this, R.string.no_result);
            }
        } else if (rCode == 27) {
            UIHelper.showToast(PoiSearchActivity.this, R.string.network_disabled);
        } else if (rCode == 32) {
            UIHelper.showToast(PoiSearchActivity.this, R.string.error_key);
        } else {
            UIHelper.showToast(PoiSearchActivity.this,getString(R.string.error_other)+ rCode);
        }
    }

    /**
     * poi没有搜索到数据，返回一些推荐城市的信息
     */
    private void showSuggestCity(List<SuggestionCity> cities) {
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
        UIHelper.showToast(this, infomation);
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
        // Only the first non-null fix is used. Updates are removed and the proxy destroyed right
        // away, so later fixes never arrive, while a null location leaves updates running. The
        // address search starts only if the user has not typed anything yet.
        if (location != null) {
            this.location = location;
            locationManager.removeUpdates(this);
            locationManager.destory();
            if (isDefalut) {
                doSearchQuery(location.getAddress());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // When a fix was received, onLocationChanged has already removed updates and destroyed the
        // proxy, so this cleanup runs only when no fix arrived.
        if (locationManager != null && location == null) {
            locationManager.removeUpdates(this);
            locationManager.destory();
        }
        super.onDestroy();
    }

    /**
     * Unparameterized ArrayAdapter over poiListItems. getView reads the outer list by position
     * rather than through getItem.
     */
    class ResultAdapter extends ArrayAdapter {
        private Context context;
        private int resourseId;

        public ResultAdapter(Context context, int resource, List<PoiItem> objects) {
            super(context, resource, objects);
            this.context = context;
            this.resourseId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when convertView is non-null. That is why the check image visibility
            // and both texts are set on every call, overwriting what the previous item left.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        resourseId, null);
            }
            PoiItem poiItem = poiListItems.get(position);
            TextView title_tv = (TextView) convertView
                    .findViewById(R.id.poi_title_name);
            TextView adname_tv = (TextView) convertView
                    .findViewById(R.id.poi_ad_name);
            ImageView poi_check_iv = (ImageView) convertView.findViewById(R.id.poi_check_img);
            if(currentLocation.equals(poiItem.getTitle())){
                poi_check_iv.setVisibility(View.VISIBLE);
            }else{
                poi_check_iv.setVisibility(View.GONE);
            }
            // A null title or snippet is shown as an empty string.
            title_tv.setText(poiItem.getTitle() == null ? "" : poiItem.getTitle());
            adname_tv.setText(poiItem.getSnippet() == null ? "" : poiItem.getSnippet());
            return convertView;
        }
    }
}
