/*
 * Shows a Baidu map centred on the device's position and marks the schools found in the district
 * that the location fix reports. onCreate opens the local parent.s3db database and sets up the
 * map, a search object and a LocationClient that asks for a fix every 5000 ms. Each fix reaches
 * BDLocationListenerImpl, which moves the location marker. On the first fix it also centres the
 * map and calls initSchoolOverlay, which reads school rows for the shared district field through
 * getSchoolGPList. The location listener is registered in onResume and removed in onPause, so
 * fixes are handled only between those calls. The search button opens SearchTab, whose list starts
 * this activity again with an "s_id" extra.
 */
package com.beldano.kankannews.schoolmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.beldano.kankannews.slidingmenu.R;

import java.util.ArrayList;

/**
 * Holds one open SQLite handle, one map manager and one location client for the activity's life,
 * and releases all three in onDestroy.
 */
public class SchoolMapActivity extends Activity {

	public DBManager dbHelper;

	SQLiteDatabase database;
	/**
	 * Set to the application context in onCreate; the search listener and getContext read it from
	 * here.
	 */
	static Context mContext = null;
	View mPopView = null;
	static boolean m_bKeyRight = true;
	
	MapView mMapView = null;
	LocationListener mLocationListener = null;
	MyLocationOverlay mLocationOverlay = null;
	MapController mapController = null;
	MKSearch mSearch = null;
	MKSearch pos_city=null;
	
	ImageButton mBtnSearch = null;
	
	GeoPoint current_pt=null;
	
	/**
	 * Parsed from the "s_id" extra; when any extras are present, that extra must be a decimal
	 * integer string, or Integer.parseInt throws.
	 */
	int school_id=0;
	
	
	ImageButton back=null;
	

	
	private LocationClient mLocClient;
	private LocationData mLocData;
	private BMapManager mapManager = null;
	private boolean isRequest = false;
	/**
	 * True until the first non-null fix arrives; that fix is the one that centres the map and
	 * builds the school overlay.
	 */
	private boolean isFirstLoc = true;
	BDLocationListenerImpl locationListioner;
	private BDLocation location;
	
	String key="YOUR_BAIDU_MAP_KEY";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContext = getApplicationContext();
		super.onCreate(savedInstanceState);
		// The manager is obtained before setContentView inflates the MapView and is later passed
		// to MKSearch.init.
		MapManagerClass mm=new MapManagerClass(mContext);
		if(mapManager== null){
			mapManager =mm.getMapManager(mContext);
		}
		
		setContentView(R.layout.school_layout);
		
		Intent intent = getIntent();
		if(intent.getExtras()!=null){
			String str_id = intent.getExtras().getString("s_id");
			school_id = Integer.parseInt(str_id);
		}
		
		// DBManager opens and closes its connection, and then the file at DB_PATH/parent.s3db is
		// opened directly; getschoolID and getSchoolGPList query this handle, and onDestroy closes
		// it.
		dbHelper = new DBManager(SchoolMapActivity.this); // 创建新的DBManager对象
		dbHelper.openDatabase(); // 打开数据库连接
		dbHelper.closeDatabase(); // 关闭数据库连接
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH
				+ "/" + "parent.s3db", null);
		
		mMapView = (MapView)findViewById(R.id.mapsView);
		mMapView.setBuiltInZoomControls(true);
		mapController = mMapView.getController();
		mapController.setZoom(15);
		
				
		
		//建立搜索对象
		mSearch = new MKSearch();
		// MySearchListener receives the search results; its address callback also writes the
		// shared district field.
		mSearch.init(mapManager, new MySearchListener());
	
		mLocationListener = new LocationListener(){
			@Override
			public void onLocationChanged(Location location){
					if(location != null){
						//获得当前位置
					   current_pt = new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6));							
					    Log.v("you", "*********------------mSearch.reverseGeocode");
				    	}
						Log.v("you", "*********------------current_pt="+current_pt);
				}		
			
			  @Override public void onProviderDisabled(String provider) { 
			  }
			  
			  @Override
			  public void onProviderEnabled(String provider) {
			  }
			  @Override
			  public void onStatusChanged(String provider, int status, Bundle extras) {
			  }
			
		};
		

		
		  // One LocationData instance is shared with the overlay, and each fix overwrites its
		  // fields in place.
		  mLocData = new LocationData();
		  mLocClient = new LocationClient(getApplicationContext());
		  locationListioner = new BDLocationListenerImpl();
		  LocationClientOption option = new LocationClientOption();
		  option.setOpenGps(true);// 打开gps
		  // Address type "all" makes fixes carry address parts, including the district that
		  // getSchoolGPList filters on; "bd09ll" returns Baidu latitude/longitude.
		  option.setAddrType("all");// 返回的定位结果包含地址信息
		  option.setCoorType("bd09ll");// 设置坐标类型
		  option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		  option.disableCache(false);// 不禁用缓存定位
		  mLocClient.setLocOption(option);
		  // Requests start here, but fixes are delivered only once onResume has registered
		  // locationListioner.
		  mLocClient.start();

		  //定位图层初始化
         mLocationOverlay = new MyLocationOverlay(mMapView);
          //设置定位数据
          mLocationOverlay.setData(mLocData);
          //添加定位图层
          mLocationOverlay.enableCompass();
          // The location overlay goes into the overlay list before any school overlay, which is
          // added later on the first fix.
          mMapView.getOverlays().add(mLocationOverlay);
          mMapView.refresh();
		
		
		// The popup is a view added hidden (GONE). It stays attached to the map for the
		// activity's life.
		mPopView = super.getLayoutInflater().inflate(R.layout.popview, null);
		mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, Gravity.CENTER));
		mPopView.setVisibility(View.GONE);
	
		
		mBtnSearch  = (ImageButton)findViewById(R.id.search);
		// The search button opens SearchTab, which lists schools from the same database.
		mBtnSearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SearchTab.class);
				startActivity(intent);
			}
		});
	
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {				
				onBackPressed();
			}
		});
	}

	
	

	MyOverlayItem mOverlay;
	ArrayList<OverlayItem> mItems;
	String district=null;
	
	
	/**
	 * 根据用户所在区县，标注周边学校
	 */
	public void initSchoolOverlay(){
		// Each call creates a fresh overlay and adds it to the map, so the district's markers are
		// added again every time this runs.
		mOverlay = new MyOverlayItem(getResources().getDrawable(R.drawable.icon_mark), mMapView); //创建覆盖物
		
		ArrayList<GPSPoint> schoolist =  getSchoolGPList(district); 
		   
			for(int i=0;i<schoolist.size();i++){
				double mLat = schoolist.get(i).getmLat();
				double mLon = schoolist.get(i).getmLon();
				// Degrees are scaled to integer microdegrees, for example latitude 31.2304 becomes
				// 31230400; the int cast truncates any further digits.
				GeoPoint p = new GeoPoint((int)(mLat* 1E6), (int)(mLon * 1E6));
				
				OverlayItem item = new OverlayItem(p,"覆盖物","");
				item.setMarker(getResources().getDrawable(R.drawable.icon_mark));
				mOverlay.addItem(item);
				// The item and its GPSPoint are added in the same iteration, so the two lists stay
				// in step.
				mOverlay.addItemToList(item);			
				mOverlay.addPosToList(schoolist.get(i));
			}
		// mItems holds a copy of all the overlay's items after the loop.
		mItems = new ArrayList<OverlayItem>();
		mItems.addAll(mOverlay.getAllItem());		
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();	
	}
     
	 
	 /**	
	 * 初始化搜索接口
	 */	 
	public void searchInit(){
	}
	 	 
	/**
	 * 地图搜索后监听器
	 */
	
	public class MySearchListener implements MKSearchListener {
	
		@Override
		public void onGetAddrResult(MKAddrInfo result, int error) {
			Log.v("you", "*******MySearchListener -onGetAddrResult-onGetAddrResult***********");
			  // Error code 0 with a non-null result counts as success; the district stored here is
			  // the one the next initSchoolOverlay call will read.
			  if (error== 0 && result != null ) {

			    	MKGeocoderAddressComponent addressComponent = result.addressComponents;
			        String city= addressComponent.city;
			        district= addressComponent.district;
					    mContext.getResources().getDrawable(R.drawable.icon_mark);
						
			    }
			    else {
			    	String str = String.format("获取定位信息失败", error);
			    	Toast.makeText(SchoolMapActivity.this, str, Toast.LENGTH_LONG).show();
			    }
			}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			// A null result is ignored; otherwise the name of each POI is looked up in schoollist
			// through getschoolID.
			if(res ==null){
				return;
			}
				mContext.getResources().getDrawable(R.drawable.icon_mark);
				
				int res_count = 0;
				ArrayList<MKPoiInfo> mplist =res.getAllPoi();
				res_count  = mplist.size();
				for(int i=0;i<res_count;i++){
					MKPoiInfo mp = mplist.get(i);
		
					String school_id =getschoolID(mp.name);
					
				}
					
				if(res.getNumPois()>0){
					res.getPoi(0);		
				}			
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			
		}
	}

	protected boolean isRouteDisplayed() {
		return false;
	}
	
	
	@Override
	protected void onDestroy() {
		// The manager is destroyed and set to null, so the null checks in onPause and onResume
		// skip it from then on.
		if(mapManager != null){
			mapManager.destroy();
			mapManager = null;
		}
		
		Log.v("you", "schoolmapactivity: ----onDestroy" );
		super.onDestroy();
		
		// Location requests stop and the shared database handle closes after the map manager is
		// gone.
		mLocClient.stop();
		database.close();
	}

	@Override
	protected void onPause() {
		Log.v("you", "schoolmapactivity: ----onPause" );
		// Stops the map manager while the activity is paused; onResume starts it again.
		if(mapManager!= null){
			mapManager.stop();
		}
		Log.v("you", "-----onPause---44---------mMapView.getOverlays().size ="+mMapView.getOverlays().size() );
		for(int i=0;i<mMapView.getOverlays().size();i++){
			Log.v("you", "----onPause------showoverlay------mMapView.getOverlays().get(i) ="+mMapView.getOverlays().get(i).toString());
		}
		
		// Unregistering here means no fix updates the map or the district while the activity is
		// paused.
		mLocClient.unRegisterLocationListener(locationListioner);
		mMapView.onPause();
		
		Log.v("you", "--------55---------mMapView.getOverlays().size ="+mMapView.getOverlays().size() );
		super.onPause();
	}

	@Override
	protected void onResume() {
		  Log.v("you", "SchoolMapActivity onResume()-------------");
		  // Restarts the map manager that onPause stopped.
		  if(mapManager!= null){
				mapManager.start();
			}

			Log.v("you", "------before resume---------mMapView.getOverlays().size ="+mMapView.getOverlays().size() );
		  
		// fixes reach the map again after onPause unregistered the listener
		mLocClient.registerLocationListener(locationListioner);
		mMapView.onResume();
		
		
		Log.v("you", "------after resume---------mMapView.getOverlays().size ="+mMapView.getOverlays().size() );
		
		super.onResume();
	}
	
		
		public class BDLocationListenerImpl implements BDLocationListener {
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				 // Null fixes are ignored; otherwise latitude, longitude, radius and direction are
				 // copied into the shared mLocData and pushed to the overlay.
				 if(location!=null){
					 SchoolMapActivity.this.location = location;
					 mLocData.latitude = location.getLatitude();
					 mLocData.longitude = location.getLongitude();
					 mLocData.accuracy = location.getRadius();
					 mLocData.direction = location.getDerect();
					 mLocationOverlay.setData(mLocData);
					 mMapView.refresh();
					 String loc=location.getAddrStr();
					 // The district is overwritten on every fix, and getSchoolGPList returns an
					 // empty list when it is null.
					 district=location.getDistrict();
					 String street = location.getStreet();
					 float rad=location.getRadius();
					 Log.v("you", "当前地址："+loc+"; 区县："+district+";街道："+street+";半径："+rad);												                            
					 // Only the first fix, or one made while isRequest is set, centres the map and
					 // builds the school markers; later fixes only move the location marker.
					 if (isFirstLoc || isRequest) { // 第一次定位
						 mapController.animateTo(new GeoPoint((int)(location.getLatitude()* 1E6), (int)(location.getLongitude() * 1E6)));
						 initSchoolOverlay();
						 isRequest = false;	  
					 }
					 // Cleared after every non-null fix, so the branch above runs at most once
					 // unless isRequest is set.
					 isFirstLoc = false;
		        }                  
				                            
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			
			}
		}
	
			
			public String getschoolID(String name){				
				String s_id =null;
				// Matches the exact school name with a bound parameter and returns the s_id of the
				// first row, or null when no row matches; the cursor is closed on both paths.
				Cursor cur = database.rawQuery( "select * from schoollist where s_name=?",new String[]{name});
				  
				if (cur != null && cur.getCount() > 0) {
				    cur.moveToFirst();
				    s_id= cur.getString(cur.getColumnIndex("s_id"));
				}
				if (cur != null)
				    cur.close();
				
				return s_id;
			}
			
		

			  
		  /**
		   * Filters on the district field set by the latest fix or address result, and returns an
		   * empty list when that field is null.
		   */
		  private ArrayList<GPSPoint> getSchoolGPList(String strict){
			  ArrayList<GPSPoint>schoolGPList = null;
			  Log.v("you", "district="+district);
			  // A fix without address data has no district, and so no schools to mark.
			  if (district == null)
				  return new ArrayList<GPSPoint>();
			  // Reopens the same file if the shared handle has been closed.
			  if(!database.isOpen())
			  database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH
						+ "/" + "parent.s3db", null);

			  // Selects the rows whose s_region equals the district and whose s_stage is "2";
			  // latitude and longitude come from the s_lt1 and s_lg1 columns.
			  Cursor cur = database.rawQuery("select * from schoollist where s_region=? and s_stage=?",new String[]{district,String.valueOf(2)});			  
			      if(cur!=null){
					 int school_count= cur.getCount();
					 // The list is sized to the row count, and it stays empty when no school
					 // matches.
					 schoolGPList = new ArrayList<GPSPoint>(school_count);
			  
					if (cur.moveToFirst()) {
					do{
					        String id = cur.getString(cur.getColumnIndex("s_id"));				
							Double school_latitude= cur.getDouble(cur.getColumnIndex("s_lt1"));
							Double school_longitude= cur.getDouble(cur.getColumnIndex("s_lg1"));
							String school_name= cur.getString(cur.getColumnIndex("s_name"));
							 GPSPoint mSchool = new GPSPoint(school_latitude,school_longitude,school_name,id);
							 schoolGPList.add(mSchool);
							 
					}while(cur.moveToNext()); 
					}
	
					cur.close();
			   }
					return schoolGPList;
				}
				
			  
		public Context getContext(){
			  return mContext;
		  }
		  
		@Override
		public void onBackPressed() {
			super.onBackPressed();
		}

	}
