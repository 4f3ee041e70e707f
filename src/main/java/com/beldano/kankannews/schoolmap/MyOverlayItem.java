/*
 * Holds school markers for a Baidu map. mItemList and mPosList run in parallel, so a tap on index
 * i finds that marker's GPSPoint and opens SchoolDetailActivity with its id. A caller adding
 * markers to an overlay built with the first constructor has to call addItem, addItemToList and
 * addPosToList together, in the same order, as the second constructor does.
 */
package com.beldano.kankannews.schoolmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/**
 * 学校覆盖物图层，点击学校标注打开学校详细信息
 * 
 * mItemList与mPosList按相同顺序添加，下标i对应同一所学校
 */
public class MyOverlayItem extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mItemList = new ArrayList<OverlayItem>();
	private ArrayList<GPSPoint> mPosList = new ArrayList<GPSPoint>();

	public MyOverlayItem(Drawable marker, MapView mapView) {
		super(marker, mapView);
	}

	/**
	 * 只含一所学校的图层（未加到地图上）
	 */
	public MyOverlayItem(Drawable marker, GPSPoint point) {
		super(marker, null);
		// Degrees become whole microdegrees: 31.5 gives 31500000, and the int cast drops any
		// fraction below one microdegree.
		OverlayItem item = new OverlayItem(new GeoPoint((int) (point.getmLat() * 1E6),
				(int) (point.getmLon() * 1E6)), "覆盖物", "");
		addItem(item);
		addItemToList(item);
		addPosToList(point);
	}

	public void addItemToList(OverlayItem item) {
		// Only records the item in the list; the overlay shows a marker only after addItem has run
		// for it.
		mItemList.add(item);
	}

	public void addPosToList(GPSPoint point) {
		mPosList.add(point);
	}

	/**
	 * 点击第i个标注，打开该学校的详细信息
	 */
	@Override
	public boolean onTap(int i) {
		Context context = mapView.getContext();
		Intent intent = new Intent(context, SchoolDetailActivity.class);
		// i must be below mPosList's size; the list read here gives the school id for the tapped
		// marker.
		intent.putExtra("school_id", mPosList.get(i).getmId());
		// Android requires this flag when starting an activity from a context that is not an
		// Activity; without it startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		// Returning true marks the tap as handled.
		return true;
	}
}
