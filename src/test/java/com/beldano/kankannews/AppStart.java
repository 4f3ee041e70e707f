/*
 * Runs in a fixed order: server, proxy properties, activity setup, then a three-second settle so
 * background loads and their posted UI updates land before the decor view is drawn into a bitmap
 * and the activity is paused. print walks the view tree depth-first: it expands lists, pagers and
 * maps into lines and recurses into other groups. texts flattens one subtree's texts into a single
 * line for a row or a page.
 */
package com.beldano.kankannews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): `mvn test -Dtest=AppStart [-Dactivity=<launcher activity class>]`.
 * Starts the replacement server, points the app at it through the JVM proxy setting, launches the
 * launcher activity under Robolectric, waits for its data, saves target/screen.png and prints what
 * the screen shows. Not a test: surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The proxy properties point at the port the server returns, so every plain-HTTP request
		// the app opens goes to it, whatever host the request names.
		int port = ReplacementServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// The activity property chooses the screen; without it, the sliding home screen starts.
		// The package is fixed to the app's, so only the class name varies.
		String name = System.getProperty("activity", "com.beldano.kankannews.slidingmenu.SlidingActivity");
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.beldano.kankannews.slidingmenu", name);
		@SuppressWarnings("unchecked")
		ActivityController<? extends Activity> controller = Robolectric
				.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
		Activity activity = controller.get();
		AppTestCase.settle(3000);
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. Native graphics mode makes draw render
		// real pixels into it.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		controller.pause().stop(); // stops timers such as the carousel's, so the pages below print as set
		System.out.println("== " + name + " (screenshot " + png.getAbsolutePath() + ")");
		print(root, "");
	}

	/** Prints the visible texts in tree order: list rows one a line, and each carousel page's title. */
	static void print(View view, String indent) throws InterruptedException {
		// Views that are not VISIBLE are skipped along with their whole subtrees, so only what a
		// user could see is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
			System.out.println(indent + "[list, " + count + " rows]");
			for (int i = 0; i < count; i++) {
				// Rows are built fresh from the adapter rather than read from the list's children.
				// Rows scrolled off screen, and any header or footer rows the adapter counts, are
				// printed too.
				View row = list.getAdapter().getView(i, null, list);
				System.out.println(indent + "  " + (i + 1) + ". " + texts(row).trim());
			}
		} else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
			ViewPager pager = (ViewPager) view;
			int count = pager.getAdapter().getCount();
			System.out.println(indent + "[pager, " + count + " pages]");
			for (int i = 0; i < count; i++) {
				// Each page is selected without animation, and the looper is idled so the pager
				// lays it out. The shown page is the child whose left edge equals the pager's
				// scroll offset. Example: page index 2 with width 480 scrolls to 960, so the child
				// laid out at left 960 is picked.
				pager.setCurrentItem(i, false);
				shadowOf(Looper.getMainLooper()).idle();
				View shown = pager;
				for (int c = 0; c < pager.getChildCount(); c++) {
					if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
						shown = pager.getChildAt(c);
					}
				}
				String page = texts(shown).trim();
				// A page with no text of its own falls back to all the texts under the pager's
				// parent.
				System.out.println(indent + "  page " + (i + 1) + ": " + (page.isEmpty() ? texts((View) pager.getParent()).trim() : page));
			}
			// The pager is put back on its first page after the walk.
			pager.setCurrentItem(0, false);
		} else if (view instanceof MapView) {
			MapView map = (MapView) view;
			GeoPoint c = map.getCenter();
			// Coordinates print as E6 integers, degrees times one million; a map with no centre
			// prints "none".
			System.out.println(indent + "[map, centre " + (c == null ? "none" : c.getLatitudeE6() + "," + c.getLongitudeE6()) + "]");
			for (Overlay overlay : map.getOverlays()) {
				if (overlay instanceof ItemizedOverlay) {
					// Only itemized overlays carry markers; other overlays are skipped.
					for (Object item : ((ItemizedOverlay<?>) overlay).getAllItem()) {
						GeoPoint p = ((OverlayItem) item).getPoint();
						System.out.println(indent + "  marker " + p.getLatitudeE6() + "," + p.getLongitudeE6());
					}
				}
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + " ");
			}
		}
	}

	static String texts(View view) {
		if (view instanceof TextView) {
			// Each text ends with a bar and a space, so a row prints as its texts joined by bars;
			// the caller's trim removes only the final space.
			return ((TextView) view).getText() + " | ";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		// Views that are neither text views nor groups, and empty groups, give an empty string.
		return sb.toString();
	}
}
