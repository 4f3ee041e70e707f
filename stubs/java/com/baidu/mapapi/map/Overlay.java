// Stand-in for the Baidu map SDK: a layer that a MapView draws.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public class Overlay {

	void draw(Canvas canvas, MapView mapView) {
	}

	// Draws the marker standing on the point.
	static void drawMarker(Canvas canvas, Drawable marker, Point p) {
		int w = Math.max(marker.getIntrinsicWidth(), 16);
		int h = Math.max(marker.getIntrinsicHeight(), 16);
		marker.setBounds(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
		marker.draw(canvas);
	}
}
