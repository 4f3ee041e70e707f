/*
 * Holds a school's position in degrees, its name and its id, all fixed at construction.
 * MyOverlayItem reads the coordinates to place a marker and the id to open the school's page.
 */
package com.beldano.kankannews.schoolmap;

/**
 * 学校坐标：纬度、经度、名称及学校ID
 */
public class GPSPoint {
	private double mLat;//纬度
	private double mLon;//经度
	private String mName;//学校名称
	private String mId;//学校ID

	public GPSPoint(double lat, double lon, String name) {
		// Leaves the id null, so tapping such a point's marker sends a null school_id.
		this(lat, lon, name, null);
	}

	public GPSPoint(double lat, double lon, String name, String id) {
		mLat = lat;
		mLon = lon;
		mName = name;
		mId = id;
	}

	public double getmLat() {
		return mLat;
	}

	public double getmLon() {
		return mLon;
	}

	public String getmId() {
		return mId;
	}
}
