// Stand-in for the Baidu map SDK: a bubble bitmap shown above a point of its MapView.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private Bitmap bitmap;
	private GeoPoint point;
	private int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		this.bitmap = bitmap;
		this.point = point;
		this.yOffset = yOffset;
		mapView.popup = this;
		mapView.invalidate();
	}

	public void hidePop() {
		bitmap = null;
		point = null;
		mapView.popup = null;
		mapView.invalidate();
	}

	// What is shown, or null when hidden.
	public Bitmap getBitmap() {
		return bitmap;
	}

	public GeoPoint getPoint() {
		return point;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (bitmap == null || point == null)
			return;
		Point p = mapView.toPixels(point);
		canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2, p.y - yOffset - bitmap.getHeight(), null);
	}
}
