/*
 * Shows one destination marker on a 2D map and, when its info window is tapped, hands the trip off
 * to an installed navigation app. onCreate reads lat, lng and destination from the launching
 * Intent, builds the map through init and setUpMap, and starts location updates whose fixes fill
 * currentPoint. A delayed run() acts as an eight-second timeout that flags failure and stops
 * updates if no fix has arrived. When no destination name is given, reverse geocoding fetches an
 * address and showMarker redraws the marker with it. Tapping the info window checks location state
 * and installed apps, then offers a chooser that builds a route Intent from currentPoint to the
 * destination.
 */
package cn.tornenia.view.homeview.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.tornenia.common.util.AppUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.qiuou.R;
import cn.tornenia.view.component.CustomAlert;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.net.URISyntaxException;

/**
 * 在地图上标出目的地，并可打开导航软件
 */
@SuppressLint("InflateParams")
public class MarkerActivity extends Activity implements AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, GeocodeSearch.OnGeocodeSearchListener, AMapLocationListener, Runnable {
	/**
	 * These labels fill the chooser and also act as identifiers: the dialog callback compares the
	 * first entry with baiDutMap to decide which app index 0 opens.
	 */
	private static final String gaoDeMap = "高德地图";//高德地图
	private static final String baiDutMap = "百度地图";//百度地图
	private MapView mapView;
	private AMap aMap;
	/**
	 * -1 marks a missing extra; onCreate finishes the activity if either coordinate still equals
	 * it.
	 */
	private double lat=-1,lng=-1;//目的地
	
	/**
	 * Stays null until the first fix arrives; onInfoWindowClick treats null as still locating, and
	 * both route URIs read it as the start point.
	 */
	private LatLonPoint currentPoint=null;//当前坐标
	
	/**
	 * Set only by run() when no fix arrived before the timeout; it makes every later info-window
	 * tap show a failure toast.
	 */
	private boolean isLocationFail = false;//是否定位失败

	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Holds the last fix received; run() checks it for null to tell whether the timeout passed
	 * without any location.
	 */
	private AMapLocation aMapLocation;// 用于判断定位超时
	private Handler handler = new Handler();

	 private RadioGroup radioOption;
	 /**
	  * Filled on info-window taps from which navigation apps are installed; the dialog callback
	  * reads this field, so its order decides what each chosen index opens.
	  */
	 private String[] maps=null;
	 private LatLng latlng;
	 private String destination;
	 private GeocodeSearch geocoderSearch;
	 private LatLonPoint latLonPoint;
	 private TextView header_title;
			 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marker_activity);
		header_title=(TextView)findViewById(R.id.tv_header_title);
		header_title.setText(getResources().getString(R.string.map_destination));//设置标题
		
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive the activity lifecycle calls starting here, which is why the
		// later lifecycle overrides forward to it.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		lat=getIntent().getDoubleExtra("lat", -1);
		lng=getIntent().getDoubleExtra("lng", -1);
		destination=getIntent().getStringExtra("destination");
		
		// Returning here skips all map and geocoder setup, so the methods below can rely on latlng
		// and latLonPoint being set.
		if(lat==-1||lng==-1){
			UIHelper.showToast(getApplicationContext(), "信息不全，无法使用地图");
			finish();
			return;
		}
		LogUtil.debug("MarkerActivity", "lat:lng = "+lat+":"+lng+" destination =="+destination);
		latlng=new LatLng(lat, lng);
		latLonPoint=new LatLonPoint(lat, lng);
		
		geocoderSearch=new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		// init draws the marker first, so the destination is shown before any location fix
		// arrives.
		init();//初始化直
		getLocation();//获取定位
	}

	/*定位*/
	private void getLocation() {
		aMapLocManager = LocationManagerProxy.getInstance(this);
		/**
		 * 第一个参数是定位provider，第二个参数时间最短是2000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
		 */
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		// The activity itself is the Runnable, so run() fires once after 8000 ms to check whether
		// any fix was received.
		handler.postDelayed(this, 8000);// 设置超过8秒还没有定位到就停止定位
	}
	 private void init() {
		 findViewById(R.id.iv_header_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MarkerActivity.this.finish();
				}
			});
		 
		 radioOption = (RadioGroup) findViewById(R.id.custom_info_window_options);
	        // setUpMap runs only the first time aMap is obtained, so its listeners and first
	        // marker are added once.
	        if (aMap == null) {
	        	aMap = mapView.getMap();
	            setUpMap();
	        }
	    }
	 private void setUpMap() {
         aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
         aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
         // The marker is drawn right away; with no destination name, drawMarkers shows a
         // placeholder title and reverse geocoding later redraws it with the found address.
         showMarker(destination);
         if (StringUtil.isNullOrEmpty(destination)) {
             getAddress(latLonPoint);
         }
     }
	 
		/**
		 * 停止定位
		 */
		private void stopLocation() {
			// Both run() and onPause call this; the null check together with the reset to null
			// makes a second call do nothing.
			if (aMapLocManager != null) {
				aMapLocManager.removeUpdates(this);
				aMapLocManager.destory();
			}
			aMapLocManager = null;
		}
		
	@Override
	public void onLocationChanged(Location location) {
	}
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	//定位回调
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Every fix is stored for the timeout check, and its coordinates go into currentPoint,
		// which is created on the first fix and updated in place afterwards, so it holds the
		// latest position used as the route start.
		if (amapLocation != null) { 
			this.aMapLocation = amapLocation;// 判断超时机制
			double geoLat = amapLocation.getLatitude();
			double geoLng = amapLocation.getLongitude();
			
			if(currentPoint == null){
				currentPoint=new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
			}else{
				if (currentPoint.getLatitude() != geoLat ||geoLng != currentPoint.getLongitude()) { // 经纬度发生变化了
					currentPoint.setLatitude(amapLocation.getLatitude());//获得坐标纬度
					currentPoint.setLongitude(amapLocation.getLongitude());//获得坐标经度
				}
			}
		}
	}
	
	/**
	 * 判断定位是否超时
	 */
	public void run() {
		// If a fix arrived in time, updates keep running until onPause; otherwise location is
		// marked failed so taps stop waiting for it.
		if (aMapLocation == null) {
			isLocationFail = true;
			stopLocation();// 销毁掉定位
		}
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Updates stopped here are not restarted in onResume, so currentPoint keeps the last
		// position found before the pause.
		stopLocation();//销毁定位
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}


	public void drawMarkers(String mess) {
		// A null or empty message shows a loading placeholder title until reverse geocoding
		// supplies an address.
		String snippet= StringUtil.isNullOrEmpty(mess)?"正在获取地址...":mess;
		Marker marker=aMap.addMarker(new MarkerOptions()
			.position(latlng)
			.title(snippet)//图例主体
			.icon(BitmapDescriptorFactory.defaultMarker(210.0F))//品泽的颜色
			.draggable(true));//允许拖动
		marker.showInfoWindow();//显示信息窗口
	}
	    // 对marker标注点点击响应事件，显示导航
	    @Override
	    public void onInfoWindowClick(Marker marker) {
	    	// Three outcomes: a failed location shows an error, a missing first fix asks the user
	    	// to wait, and otherwise the installed apps decide the chooser entries.
	    	if(isLocationFail){//定位失败
	    		UIHelper.showToast(getApplicationContext(), "定位失败无法使用地图");
	    	}else{
	    		if(currentPoint==null &&!isLocationFail){
	    			UIHelper.showToast(getApplicationContext(), "请稍等，正在确定您的位置");
				}else{
					boolean  isBaiDuInstall =AppUtil.isInstall(this,"com.baidu.BaiduMap");
    				boolean isGaoDeInstall=AppUtil.isInstall(this,"com.autonavi.minimap");
    				// Example: with both apps installed maps becomes {gaoDeMap, baiDutMap}; with
    				// only the Baidu package it is {baiDutMap}; with neither, maps is not
    				// reassigned, so on a first tap it is still null and the download prompt is
    				// shown.
    				if(isBaiDuInstall&& isGaoDeInstall) {
    					if(maps==null){
    						maps=new String[]{gaoDeMap,baiDutMap};
    					}
    				}else if(isBaiDuInstall){
    					maps=new String[]{baiDutMap};
    				}else if(isGaoDeInstall){
    					maps=new String[]{gaoDeMap};
    				}
    				
    				if(maps == null){
    					UIHelper.showToast(this, "请下载导航软件！");
    				}else{
	    				showDialog(maps);
    				}
				}
	    	}
		}
	    private void showDialog(String[] maps) {
	    	CustomAlert.showAlert(this,
					getString(R.string.lb_alert_title), maps,
					null, new CustomAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							// Index 0 is whichever app was listed first, Baidu when it is the only
							// entry and Gaode otherwise; index 1 exists only in the two-entry
							// list, where it is Baidu.
							if (whichButton == 0) {
								if (baiDutMap.equals(MarkerActivity.this.maps[0])) {
									openBaiDuMap();
								} else {
									openGaodeMap();
								}
							} else if (whichButton == 1) {
								if (MarkerActivity.this.maps.length == 2) {
									openBaiDuMap();
								}
							}
						}
					},null);
			
		}
	    
	    private void openGaodeMap() {
	    	 LogUtil.debug("PartyDetailActivity", "打开高德地图");
	         Intent intent = new Intent();
	         intent.setAction("android.intent.action.VIEW");
	         intent.addCategory("android.intent.category.DEFAULT");
	         // The route runs from currentPoint to the destination coordinates with the name
	         // URI-encoded; setPackage limits the Intent to the same package checked in
	         // onInfoWindowClick.
	         intent.setData(Uri.parse("androidamap://route?sourceApplication=softname&slat="
	         +currentPoint.getLatitude()+"&slon="+currentPoint.getLongitude()+"&sname=我的位置&dlat="+lat+"&dlon="+lng+"&dname="+Uri.encode(destination)+"&dev=0&m=0&t=2&showType=1"));
	         intent.setPackage("com.autonavi.minimap");
	         startActivity(intent);
	    }
	    
	    
	    private void openBaiDuMap() {
	    	 LogUtil.debug("PartyDetailActivity", "打开百度地图");
	    	try {
				// Intent.getIntent parses the intent: URI, including its scheme and end markers,
				// into an Intent; a malformed string throws URISyntaxException, which is only
				// printed, so the tap then opens nothing.
				Intent intent = Intent.getIntent("intent://map/direction?" +
				        "origin=latlng:"+currentPoint.getLatitude()+","+currentPoint.getLongitude()+"|name:我的位置&" +       //起点
				        "destination=latlng:"+lat+","+lng+"|name:"+Uri.encode(destination)+ //终点
				        "&mode=driving&" +          //导航路线方式
				        "region=北京"+
				        "&referer=Autohome|GasStation#Intent;scheme=bdapp;end");
			startActivity(intent);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	    }

	    // 自定义一个图文布局
	    @Override
	    public View getInfoContents(Marker marker) {
	        View infoContent = null;
	        // A layout radio button picks the style: when custom_info_contents is checked the body
	        // is inflated here, otherwise null leaves the content to the map's default rendering.
	        if (radioOption.getCheckedRadioButtonId() == R.id.custom_info_contents) {
	            infoContent = getLayoutInflater().inflate(R.layout.custom_info_window, null);
	            render(marker, infoContent);
	        }
	        return infoContent;
	    }

	    // 自定义一个图文布局
	    @Override
	    public View getInfoWindow(Marker marker) {
	        View infoWindow = null;
	        // Each adapter method checks a different button id, so for a given selection at most
	        // one of them returns a custom view.
	        if (radioOption.getCheckedRadioButtonId() == R.id.custom_info_window) {
	            infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
	            render(marker, infoWindow);
	        }
	        return infoWindow;
	    }

	    // 根据Marker信息来自定义InfoWindow
	    public void render(Marker marker, View view) {
	        // The title is the text set in drawMarkers: the destination name, the fetched address
	        // or the loading placeholder.
	        String title = marker.getTitle();
	        LogUtil.error("render>>>>>>>>>>>>>>>>", " Marker title = "+title);
	        
	        TextView titleUi = ((TextView) view.findViewById(R.id.custom_info_title));
	      	titleUi.setText(title);
	      	LogUtil.error("render>>>>>>>>>>>>>>>>", " Marker title ------- "+titleUi);
	    }
	    /**
		 * 响应地理编码
		 */
		public void getAddress(final LatLonPoint latLonPoint) {
			// The answer arrives later in onRegeocodeSearched, which redraws the marker with the
			// address it finds.
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
					GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
			geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
		}
		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
			
		}
		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			// Code 0 with a full address redraws the marker; 27 and 32 show the network and key
			// error strings; any other code is appended to a generic error message.
			if (rCode == 0) {
				if (result != null && result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null) {
					String addressName = result.getRegeocodeAddress().getFormatAddress();
					LogUtil.debug("onRegeocodeSearched", "addressName>>>>>"+addressName);
					showMarker(addressName);
				} else {
					UIHelper.showToast(this, R.string.no_result);
				}
			} else if (rCode == 27) {
				UIHelper.showToast(this, R.string.error_network);
			} else if (rCode == 32) {
				UIHelper.showToast(this, R.string.error_key);
			} else {
				UIHelper.showToast(this, getString(R.string.error_other)+ rCode);
			}
			
		}
		private void showMarker(String addressName) {
			drawMarkers(addressName);
			// Each call adds a further marker through drawMarkers rather than moving the existing
			// one, then animates the camera to the destination at zoom level 18.
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng,18, 0, 30)),null);
			
		}
}
