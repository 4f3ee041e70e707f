// Stand-in for the Baidu map SDK's MapView: a view that keeps its overlays, centre and zoom and
// draws the overlays' markers on a plain background around the centre (no map tiles).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center;
	int zoom = 12;
	PopupOverlay popup;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getCenter() {
		return center;
	}

	public int getZoom() {
		return zoom;
	}

	// The stand-in shows no zoom buttons.
	public void setBuiltInZoomControls(boolean on) {
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	// Flat projection around the centre: 256 * 2^zoom pixels per 360 degrees.
	Point toPixels(GeoPoint p) {
		double scale = (256 << zoom) / 360.0 / 1E6;
		return new Point(
				getWidth() / 2 + (int) ((p.getLongitudeE6() - center.getLongitudeE6()) * scale),
				getHeight() / 2 - (int) ((p.getLatitudeE6() - center.getLatitudeE6()) * scale));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(232, 240, 224));
		if (center == null)
			return;
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this);
		if (popup != null)
			popup.draw(canvas, this);
	}

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point, int align) {
			super(width, height, align);
			this.point = point;
		}
	}
}
