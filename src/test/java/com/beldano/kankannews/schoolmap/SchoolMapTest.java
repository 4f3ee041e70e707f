/*
 * Robolectric tests for the school map, its search screen and DBManager's database copy. startMap
 * builds SchoolMapActivity and waits, schools finds the marker overlay among the map's overlays,
 * and assertAt compares points as E6 integers; SchoolDetailTest reuses all three. The map tests
 * trace a fix to a centred map with district-filtered markers, the location client across pause,
 * resume and destroy, and a fix without address data. The search test runs keyword and
 * district-and-stage queries and opens a row back on the map. The last test checks that the
 * bundled database is copied only when the file is absent.
 */
package com.beldano.kankannews.schoolmap;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.beldano.kankannews.AppTestCase;
import com.beldano.kankannews.slidingmenu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolMapTest extends AppTestCase {

	static SchoolMapActivity startMap(Intent intent) throws Exception {
		SchoolMapActivity map = Robolectric.buildActivity(SchoolMapActivity.class, intent).setup().get();
		// Callers read the centre and markers right away, so the first fix has to be handled
		// before this returns.
		settle(300);
		return map;
	}

	/**
	 * Returns the first overlay that is a MyOverlayItem; throwing AssertionError here keeps a
	 * missing layer from surfacing later as a NullPointerException.
	 */
	static MyOverlayItem schools(SchoolMapActivity map) {
		for (Overlay o : ((com.baidu.mapapi.map.MapView) map.findViewById(R.id.mapsView)).getOverlays())
			if (o instanceof MyOverlayItem)
				return (MyOverlayItem) o;
		throw new AssertionError("no school markers");
	}

	/**
	 * Both values are scaled by 1E6 and cast to int, which truncates, then compared with the E6
	 * integers that GeoPoint holds.
	 */
	static void assertAt(double lat, double lon, GeoPoint p) {
		assertEquals((int) (lat * 1E6), p.getLatitudeE6());
		assertEquals((int) (lon * 1E6), p.getLongitudeE6());
	}

	// The default fix (徐汇区) centres the map; only that
	// district's stage-2 schools (1, 2) are marked, not its stage-3 school 3 nor 黄浦区's school 4.
	@Test
	public void fixCentresMapMarksDistrictPrimarySchoolsAndMarkersOpenDetails() throws Exception {
		// A launcher intent carries no school id, so the markers come only from the fix's district
		// and stage filter.
		SchoolMapActivity map = startMap(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		assertAt(31.1920, 121.4410, ((com.baidu.mapapi.map.MapView) map.findViewById(R.id.mapsView)).getCenter());
		MyOverlayItem markers = schools(map);
		assertEquals(2, markers.size());
		// Expected points indexed by school id minus one, so row 0 is school 1 and row 1 is school
		// 2.
		double[][] at = { { 31.1880, 121.4370 }, { 31.1950, 121.4450 } };
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < markers.size(); i++) {
			// Each tap must start SchoolDetailActivity with the school's id; the id, not the tap
			// order, picks the expected point.
			markers.onTap(i);
			Intent next = shadowOf(map).getNextStartedActivity();
			assertEquals(SchoolDetailActivity.class.getName(), next.getComponent().getClassName());
			String id = next.getStringExtra("school_id");
			ids.add(id);
			double[] ll = at[Integer.parseInt(id) - 1];
			assertAt(ll[0], ll[1], markers.getItem(i).getPoint());
		}
		// Markers come in id order, 1 then 2.
		assertEquals(Arrays.asList("1", "2"), ids);

		// The search button opens SearchTab.
		map.findViewById(R.id.search).performClick();
		assertEquals(SearchTab.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
	}

	// Back from the search (pause, resume), fixes reach the map again; at destroy the client stops.
	@Test
	public void fixesReachTheMapAfterResumeAndTheClientStopsAtDestroy() throws Exception {
		// The controller is kept so the test can drive pause, resume and destroy itself.
		ActivityController<SchoolMapActivity> c = Robolectric.buildActivity(SchoolMapActivity.class, new Intent()).setup();
		settle(300);
		// Pause then resume is what happens when returning from the search; fixes must reach the
		// map again after it.
		c.pause().resume();
		LocationClient client = ReflectionHelpers.getField(c.get(), "mLocClient");
		// The latitude asserted on mLocData below is the one set in this property, which is
		// cleared in finally so later tests get the default fix.
		System.setProperty("location.latitude", "31.2000");
		try {
			client.requestLocation();
			settle(300);
		} finally {
			System.clearProperty("location.latitude");
		}
		// mLocData holds the last fix the activity took in.
		LocationData data = ReflectionHelpers.getField(c.get(), "mLocData");
		assertEquals(31.2000, data.latitude, 1E-9);
		c.pause().stop().destroy();
		// Destroy must leave the location client stopped.
		assertFalse(client.isStarted());
	}

	// A first fix without address data has no district: the map opens with no school marked.
	@Test
	public void firstFixWithoutAddressMarksNoSchool() throws Exception {
		// Only create runs, and the fix is handed to locationListioner by hand.
		SchoolMapActivity map = Robolectric.buildActivity(SchoolMapActivity.class, new Intent()).create().get();
		// The three trailing nulls leave the fix without address data, so no district can be read
		// from it.
		map.locationListioner.onReceiveLocation(new BDLocation(31.1920, 121.4410, 50, 0, null, null, null));
		// The marker layer exists but holds no school, while the map is still centred on the fix.
		assertEquals(0, schools(map).size());
		assertAt(31.1920, 121.4410, ((com.baidu.mapapi.map.MapView) map.findViewById(R.id.mapsView)).getCenter());
	}

	/**
	 * Reads each row's sch_item text; a list with no adapter yet counts as empty, because the loop
	 * checks the adapter on every pass.
	 */
	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.sch_item)).getText().toString());
		return names;
	}

	// Keyword (LIKE) search, no match, district-and-stage search, a row opens the map.
	@Test
	public void searchByKeywordAndByDistrictAndStageAndRowOpensMap() throws Exception {
		SchoolMapActivity map = startMap(new Intent());
		map.findViewById(R.id.search).performClick();
		SearchTab search = Robolectric.buildActivity(SearchTab.class, shadowOf(map).getNextStartedActivity()).setup().get();
		// Gives the search screen time to fill its spinners before they are used.
		settle(200);
		ListView list = (ListView) search.findViewById(R.id.slist);
		EditText key = (EditText) search.findViewById(R.id.edit_text);

		// Keyword search matches the three school names containing the keyword and lists them in
		// id order.
		key.setText("小学");
		search.findViewById(R.id.bt_search1).performClick();
		assertEquals(Arrays.asList("徐汇区第一小学", "徐汇区第二小学", "黄浦区中心小学"), rows(list));
		key.setText("大学");
		search.findViewById(R.id.bt_search1).performClick();
		// No name contains this keyword, so the list is left with no rows.
		assertEquals(0, rows(list).size());

		((Spinner) search.findViewById(R.id.spinner1)).setSelection(0); // 黄浦区
		((Spinner) search.findViewById(R.id.spinner2)).setSelection(1); // 小学, stage 2
		// Lets the spinner selections be delivered before the search runs.
		settle(200);
		search.findViewById(R.id.bt_search2).performClick();
		// Only school 4 lies in that district at that stage.
		assertEquals(Arrays.asList("黄浦区中心小学"), rows(list));

		// performItemClick needs a row view, a position and an id, all taken from the adapter.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(SchoolMapActivity.class.getName(), open.getComponent().getClassName());
		// The row opens the map with s_id "4", and the map turns it into the int school_id 4.
		assertEquals("4", open.getStringExtra("s_id"));
		assertEquals(4, startMap(open).school_id);
	}

	// DBManager: the first open copies res/raw/parents into the app's databases folder; a later
	// open leaves the existing file alone.
	@Test
	public void databaseIsCopiedOnFirstOpenOnly() {
		Application app = RuntimeEnvironment.getApplication();
		DBManager db = new DBManager(app);
		File file = new File(DBManager.DB_PATH, DBManager.DB_NAME);
		// DB_PATH plus DB_NAME must equal the app's database path, so the copy lands where
		// databases opened by name are looked for.
		assertEquals(app.getDatabasePath(DBManager.DB_NAME), file);
		// Deleting the file forces the next open to copy it again.
		file.delete();
		db.openDatabase();
		db.closeDatabase();
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// A fresh copy holds six schoollist rows.
		assertEquals(6, DatabaseUtils.queryNumEntries(copy, "schoollist"));
		// Removing row 6 marks this copy: if the next open recopied the file, the count would be
		// back to six.
		copy.delete("schoollist", "s_id=?", new String[] { "6" });
		copy.close();
		db.openDatabase();
		db.closeDatabase();
		copy = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Five rows remain, so the second open left the existing file alone.
		assertEquals(5, DatabaseUtils.queryNumEntries(copy, "schoollist"));
		copy.close();
	}
}
