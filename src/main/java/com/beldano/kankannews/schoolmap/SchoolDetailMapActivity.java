/*
 * Shows a school's position on a map. onCreate reads the name and coordinates from the intent,
 * obtains the map manager, configures the MapView and a popup layer, then initOverlay clears the
 * overlays, places one marker at the school, centres the map there and shows a bubble with the
 * name. Degrees are turned into GeoPoint integers by multiplying by 1e6. showMyLocation instead
 * starts a LocationClient; its listener writes each fix into the shared mLocData and the location
 * overlay, and the first fix, or the next one after requestLocation, moves the map and shows an
 * address bubble. The lifecycle methods forward resume, pause and destroy to the manager, the
 * MapView and the location client.
 */
package com.beldano.kankannews.schoolmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.beldano.kankannews.slidingmenu.R;

import java.util.ArrayList;

/**
 * 校园地图界面
 * 
 * intent中包括学校名称及经纬度
 */
public class SchoolDetailMapActivity extends Activity {
	/**
	 * Set in onCreate; every other method and lifecycle callback relies on it being non-null.
	 */
	private MapView myMapView = null;
	private MapController mMapController = null;//地图控制器
	String key = "YOUR_BAIDU_MAP_KEY";//百度地图key
	private BMapManager mapManager;//地图管理器
	
	/**
	 * Replaced whenever showSchoolLocation or showMyLocation runs; the location listener calls
	 * setData on it for each fix.
	 */
	private LocationOverlay myLocationOverlay = null;//定位图层
	/**
	 * Shared by the listener, which writes into it, and the overlay that displays it.
	 */
	private LocationData mLocData = new LocationData();//定位数据

	/**
	 * Set by requestLocation and cleared after the next fix is handled, so one request recentres
	 * the map once.
	 */
	private boolean isRequest = false;//是否手动触发请求定位
	/**
	 * Makes the first fix always move the map and show the bubble; every handled fix clears it.
	 */
	private boolean isFirstLoc = true;//是否首次定位
	/**
	 * Latest fix from the listener; it stays null until the first fix arrives.
	 */
	private BDLocation location;//定位数据
	private LocationClient mLocClient;//定位客户端

	/**
	 * viewCache is a second inflation of the popup layout, used for the own-position bubble so it
	 * does not share a TextView with the school bubble in popView.
	 */
	private View viewCache;
	private PopupOverlay mPopupOverlay = null;//弹出框图层
	private Toast mToast;//弹出信息提示

	
	/*****学校坐标****/
	String name;//学校名称
	double lt;//纬度
	double lg;//经度
	private View popView;//弹出View
	MyOverlay mOverlay;
	ArrayList<OverlayItem> mItems;//覆盖物
	/**
	 * School point built in initOverlay and reused by the school-name bubble.
	 */
	GeoPoint s_gp;
	
	int s_id = 0;//学校ID
	
	Context mContext;//页面内容
	/**
	 * 初始化地图、弹出泡泡图层并显示学校位置
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		
        //建立地图管理类
        MapManagerClass mm = new MapManagerClass(mContext);
        // The field is null on every new instance, so this branch runs on each onCreate.
        if (mapManager == null) {
        	mapManager = mm.getMapManager(mContext);//建立
        }
		
		
		// The manager is obtained before setContentView inflates the MapView.
		setContentView(R.layout.schooldetailmap);//设置布局

		//设置MapView内容
		myMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = myMapView.getController();//获取地图控制器
		mMapController.enableClick(true);//点击地图
		mMapController.setZoom(15);//设置地图缩放级别
		myMapView.setBuiltInZoomControls(true);//设置地图放大、缩小键

		popView = LayoutInflater.from(this).inflate(R.layout.pop_layout, null);
		viewCache = LayoutInflater.from(this).inflate(R.layout.pop_layout, null);

		/****** 创建 弹出泡泡图层 ******/
		mPopupOverlay = new PopupOverlay(myMapView,//将弹出泡泡图层覆盖到myMapView地图上
				new PopupClickListener() {
					@Override
					public void onClickedPopup(int index) {
						// Tapping a bubble hides it.
						mPopupOverlay.hidePop();
					}
				});
		
		Intent intent = getIntent();
		// Bundle getters return 0 or 0.0 for missing keys, so missing coordinates place the marker
		// at (0, 0).
		s_id = intent.getExtras().getInt("school_id");
		name = intent.getExtras().getString("name");
		lt = intent.getExtras().getDouble("lt");
		lg = intent.getExtras().getDouble("lg");
		
		// Needs name, lt and lg, so it must run after the extras are read.
		initOverlay();
		// 刷新地图
		myMapView.refresh();
	}
	
	/**
	 * 显示学校的位置
	 */
	public void showSchoolLocation(int id) {
		// 显示了定位数据
		mLocData.latitude = lt;
		mLocData.longitude = lg;

		// 构造自定义图层
		myLocationOverlay = new LocationOverlay(myMapView);
		myLocationOverlay.setData(mLocData);
		myLocationOverlay.setMarker(getResources().getDrawable(
				R.drawable.location_arrows));

		// 覆盖物加入到地图对象中
		myMapView.getOverlays().add(myLocationOverlay);

		// 开启指南针定义
		myLocationOverlay.enableCompass();
	}
	
	/**
	 * 显示我的位置
	 */
	public void showMyLocation() {
		// A fresh LocationData, so later fixes do not write into the data held by an earlier
		// overlay.
		mLocData = new LocationData();
		
		//开启定位
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListenerImpl());
		LocationClientOption option = new LocationClientOption();
		
		
		//设置定位参数
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		//设置坐标类型
		option.setCoorType("bd09ll");// 设置坐标类型
		//设置扫描间隔 (非必须)
		option.setScanSpan(5000);//设置定时定位的时间间隔。单位毫秒
		option.disableCache(false);// 启用缓存定位
		//设置参数
		mLocClient.setLocOption(option);
		//启动定位
		mLocClient.start();

		//创建定位图层
		myLocationOverlay = new LocationOverlay(myMapView);
		//显示定位数据
		myLocationOverlay.setData(mLocData);
		myLocationOverlay.setMarker(getResources().getDrawable(R.drawable.location_arrows));
		//覆盖物加入到地图对象中
		myMapView.getOverlays().add(myLocationOverlay);
		
		//开启指南针定义
		myLocationOverlay.enableCompass();
	}
	
	/**
	 * 初始化覆盖物
	 */
	public void initOverlay() {
		Log.v("you", "--------00---------myMapView.getOverlays().size ="
				+ myMapView.getOverlays().size());
		// Removes every earlier overlay, so repeated calls leave just one school marker.
		myMapView.getOverlays().clear();//清空地图内容
		Log.v("you", "--------11---------myMapView.getOverlays().size ="
				+ myMapView.getOverlays().size());

		// 创建自定义覆盖物
		mOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.icon_mark), myMapView);

		// Degrees to micro-degrees: 31.23 becomes 31230000; the int cast truncates toward zero.
		s_gp = new GeoPoint((int) (lt * 1E6), (int) (lg * 1E6));
		//覆盖物位置以及图标
		OverlayItem item1 = new OverlayItem(s_gp, "学校名", "");//覆项
		item1.setMarker(getResources().getDrawable(R.drawable.icon_mark));//设置覆盖物图标
		// 添加覆盖物到自定义覆盖层中
		mOverlay.addItem(item1);

		mItems = new ArrayList<OverlayItem>();
		// After the single addItem this copy holds one item.
		mItems.addAll(mOverlay.getAllItem());

		// 显示自定义覆盖层
		myMapView.getOverlays().add(mOverlay);

		Log.v("you", "--------22---------myMapView.getOverlays().size ="
				+ myMapView.getOverlays().size());

		myMapView.refresh();//刷新地图

		// 将学校位置设为地图中心
		mMapController.setCenter(s_gp);

		// 弹出泡泡显示学校名称
		showPopupOverlay();
	}

	/**
	 * 弹出泡泡显示学校名称
	 */
	private void showPopupOverlay() {
		// The bitmap is rendered from the TextView alone, not from the whole inflated layout.
		TextView popText = (TextView) popView.findViewById(R.id.location_tips);
		popText.setText(name);
		//显示泡泡
		mPopupOverlay.showPopup(getBitmapFromView(popText), s_gp, 10);
	}

	/**
	 * 弹出泡泡显示自身信息
	 * 
	 * @param location
	 */
	private void showPopupOverlay(BDLocation location) {
		TextView popText = (TextView) viewCache
				.findViewById(R.id.location_tips);
		// getAddrStr carries an address because showMyLocation sets the address type to "all".
		popText.setText("[我的位置]\n" + location.getAddrStr());
		//显示泡泡
		mPopupOverlay.showPopup(getBitmapFromView(popText), new GeoPoint(
				(int) (location.getLatitude() * 1e6), (int) (location
						.getLongitude() * 1e6)), 10);
	}

	/**
	 * 清除覆盖物
	 * 
	 * @param view
	 */
	public void clearOverlay(View view) {
		// Empties the marker overlay, but the overlay itself stays in the map's list.
		mOverlay.removeAll();
		myMapView.refresh();
	}

	/**
	 * 手动请求定位
	 */
	public void requestLocation() {
		// The flag is set even when the client is not running, so it applies to whichever fix next
		// arrives.
		isRequest = true;
		// The client exists only after showMyLocation has run.
		if (mLocClient != null && mLocClient.isStarted()) {
			//判断是否Start
			showToast("正在定位......");
			//发起定位
			mLocClient.requestLocation();
		} else {
			Log.d("LocSDK3", "locClient is null or not started");
		}
	}

	/**
	 * 自定义定位图层，点击时弹出自己当前位置
	 */
	private class LocationOverlay extends MyLocationOverlay {

		public LocationOverlay(MapView mapView) {
			super(mapView);
		}

		//点击处理
		@Override
		protected boolean dispatchTap() {
			// no bubble before the first fix has arrived
			if (location != null)
				showPopupOverlay(location);
			return super.dispatchTap();
		}

		//设置Marker
		@Override
		public void setMarker(Drawable marker) {
			super.setMarker(marker);
		}
	}

	/**
	 * 定位监听类
	 */
	public class BDLocationListenerImpl implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			//判断位置是否为空
			if (location == null)
				return;

			// Stored so that a tap on the location overlay can show this fix's address.
			SchoolDetailMapActivity.this.location = location;
			//获得新的地位数据
			mLocData.latitude = location.getLatitude();
			mLocData.longitude = location.getLongitude();
			//如果不显示定位精度圈，将accuracy赋值为0即可
			mLocData.accuracy = location.getRadius();
			mLocData.direction = location.getDerect();
			//将获取的location信息给百度map
			myLocationOverlay.setData(mLocData);
			myMapView.refresh();
			//更新图标数据
			if (isFirstLoc || isRequest) {
				mMapController.animateTo(new GeoPoint((int) (location
						.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6)));
				showPopupOverlay(location);
				isRequest = false;
			}
			isFirstLoc = false;
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		if (mapManager != null) {
			// The manager is started here and stopped in onPause, so it runs only while the
			// activity is in the foreground.
			mapManager.start();//启动地图管理器
		}
		myMapView.onResume();//地图view重启
		Log.v("you", "-------after resume---------myMapView ="
				+ myMapView.toString());

		Log.v("you", "-----onResume befor------myMapView.getOverlays().size ="
				+ myMapView.getOverlays().size());
		super.onResume();
		Log.v("you", "-----onResume after------myMapView.getOverlays().size ="
				+ myMapView.getOverlays().size());

	}

	@Override
	protected void onPause() {
		//MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		if (mapManager != null) {
			mapManager.stop();
		}
		myMapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Log.v("you", "detailmapactivity-------------->onStop");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		//MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destoy()
		myMapView.destroy();//销毁地图view
		// The MapView is destroyed first, then the manager, the reverse of their order in
		// onCreate.
		if (mapManager != null) {
			mapManager.destroy();//地图销毁
			mapManager = null;
		}
		Log.v("you", "detailmapactivity-------------->onDestroy");
		// Null unless showMyLocation ran.
		if (mLocClient != null) {
			mLocClient.stop();//定位客户端停止
		}
		super.onDestroy();
	}

	public class MKGeneralListenerImpl implements MKGeneralListener {

		/**
		 * 该回调在每次检查网络状况时调用
		 * */
		@Override
		public void onGetNetworkState(int iError) {
			// Only code 2 produces a toast; every other code is ignored.
			if (iError == 2) {
				showToast("您的网络出错啦！");
			}
		}

		/**
		 * 该回调在每次检查key合法性( authorization ）时调用
		 */
		@Override
		public void onGetPermissionState(int iError) {
			// Only code 300 produces a toast.
			if (iError == 300) {
				showToast("API KEY错误, 请检查！");
			}
		}
	}

	/**
	 * 提示信息
	 * @param msg
	 */
	private void showToast(String msg) {
		// One Toast is reused, so a new message replaces the text of the one showing instead of
		// queueing behind it.
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * 自定义覆盖物
	 * 
	 */
	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		/**
		 * Returning true consumes taps on a marker.
		 */
		public boolean onTap(int index) {
			Log.v("you", "onTap**************************");
			getItem(index);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			// Returning false leaves taps on empty map space to the map.
			return false;
		}

	}

	// 将View绘制为Bitmap
	public static Bitmap getBitmapFromView(View view) {
		// UNSPECIFIED specs let the view take its natural size, which layout then applies so the
		// drawing cache has something to draw; the returned bitmap is the view's own cache.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();//创建缓冲
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}
}
