/*
 * Robolectric tests for the school detail screen and its detail map, reached the way a user gets
 * there: by tapping a marker on the school map. openSchool1 reuses SchoolMapTest's startMap and
 * schools helpers to tap the first marker, then builds SchoolDetailActivity from the intent the
 * map recorded. comments reads the rendered comment list by inflating each adapter row. The tests
 * cover the server-supplied details and the map button that opens SchoolDetailMapActivity centred
 * on the school. They also cover the detail map's own-location layer before and after a fix, and
 * show that commenting needs a sign-in, after which the comment appears in a freshly built detail
 * screen.
 */
package com.beldano.kankannews.schoolmap;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;
import com.beldano.kankannews.AppTestCase;
import com.beldano.kankannews.account4weibo.AccountMainActivity;
import com.beldano.kankannews.slidingmenu.R;
import com.beldano.kankannews.vedioplayer.CommentHomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.beldano.kankannews.schoolmap.SchoolMapTest.assertAt;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolDetailTest extends AppTestCase {

	/** From the map's launcher start, taps the first marker (school 1) and opens its details. */
	private SchoolDetailActivity openSchool1() throws Exception {
		// startMap has already given the first fix time to be handled, so the district's markers
		// are in place before the tap.
		SchoolMapActivity map = SchoolMapTest.startMap(new Intent());
		// Marker 0 is school 1 because the default fix's district marks schools 1 and 2 in id
		// order, as SchoolMapTest checks.
		SchoolMapTest.schools(map).onTap(0);
		// Robolectric records started activities instead of launching them, so the intent is read
		// back here and used to build the next screen by hand.
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("school_id"));
		// setup runs create, start and resume, so the detail screen has filled its views before it
		// is returned.
		return Robolectric.buildActivity(SchoolDetailActivity.class, intent).setup().get();
	}

	/**
	 * Each row is built through the adapter with a null convertView, so every row is inflated
	 * fresh and its Comment_Body text is read; an empty adapter yields an empty list.
	 */
	private static List<String> comments(SchoolDetailActivity detail) {
		ListView list = (ListView) detail.findViewById(R.id.comlist);
		List<String> bodies = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			bodies.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.Comment_Body)).getText().toString());
		return bodies;
	}

	// The school's info, cover, feature and comments from the server; the map
	// button opens the detail map centred on the school's marker with its name in the bubble.
	@Test
	public void detailsShowServerInfoAndMapButtonOpensDetailMap() throws Exception {
		SchoolDetailActivity detail = openSchool1();
		assertEquals("徐汇区第一小学", ((TextView) detail.findViewById(R.id.sch_name)).getText().toString());
		// Several fields share the school_info text view, so each expected part is checked with
		// contains rather than as one exact string.
		String info = ((TextView) detail.findViewById(R.id.school_info)).getText().toString();
		for (String part : new String[] { "公办", "徐汇区漕溪北路100号", "021-64000001", "创办于1950年的公办小学" })
			assertTrue(info, info.contains(part));
		assertEquals("英语特色教学", ((TextView) detail.findViewById(R.id.school_feature)).getText().toString());
		BitmapDrawable cover = (BitmapDrawable) ((ImageView) detail.findViewById(R.id.school_img)).getDrawable();
		assertEquals(160, cover.getBitmap().getWidth()); // the server's picture, not school_default
		assertEquals(List.of("老师很负责，孩子很喜欢。"), comments(detail));

		// The view whose id is android.R.attr.label acts as the map button on this screen.
		detail.findViewById(android.R.attr.label).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(SchoolDetailMapActivity.class.getName(), intent.getComponent().getClassName());
		SchoolDetailMapActivity at = Robolectric.buildActivity(SchoolDetailMapActivity.class, intent).setup().get();
		MapView map = (MapView) at.findViewById(R.id.bmapView);
		// assertAt compares E6 integers, so the centre must equal the school's coordinates scaled
		// by 1E6 and truncated.
		assertAt(31.1880, 121.4370, map.getCenter());
		// The marker layer is expected as the first overlay, holding only this school's item.
		ItemizedOverlay<?> marker = (ItemizedOverlay<?>) map.getOverlays().get(0);
		assertEquals(1, marker.size());
		assertAt(31.1880, 121.4370, marker.getItem(0).getPoint());
		// mPopupOverlay and popView are private fields read by reflection, so renaming either in
		// the activity breaks this test.
		PopupOverlay bubble = ReflectionHelpers.getField(at, "mPopupOverlay");
		assertNotNull(bubble.getBitmap());
		assertAt(31.1880, 121.4370, bubble.getPoint());
		View pop = ReflectionHelpers.getField(at, "popView");
		assertEquals("徐汇区第一小学", ((TextView) pop.findViewById(R.id.location_tips)).getText().toString());
	}

	// A school the server has no info for: the map button has no place to show and opens nothing.
	@Test
	public void mapButtonWithoutSchoolInfoOpensNothing() throws Exception {
		// The stub server has no record for school 99, so the screen sets up with no school info
		// and the map has nothing to show.
		SchoolDetailActivity detail = Robolectric.buildActivity(SchoolDetailActivity.class,
				new Intent().putExtra("school_id", "99")).setup().get();
		detail.findViewById(android.R.attr.label).performClick();
		// A null result means no startActivity call was recorded at all.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	// The detail map's own-location layer: the school's point shown and the layer tapped before
	// any fix, then the first fix shows its address in the bubble.
	@Test
	public void detailMapLocationLayerBeforeAndAfterTheFirstFix() throws Exception {
		// The detail map is built straight from the extras the detail screen sends: name, lt and
		// lg.
		Intent in = new Intent().putExtra("name", "徐汇区第一小学").putExtra("lt", 31.1880).putExtra("lg", 121.4370);
		SchoolDetailMapActivity at = Robolectric.buildActivity(SchoolDetailMapActivity.class, in).setup().get();
		MapView map = (MapView) at.findViewById(R.id.bmapView);
		// The school's point is shown and the last overlay, the own-location layer, is tapped
		// through dispatchTap, both before any fix has arrived, so neither may depend on location
		// data.
		at.showSchoolLocation(1);
		ReflectionHelpers.callInstanceMethod(map.getOverlays().get(map.getOverlays().size() - 1), "dispatchTap");
		// The first fix that follows must move the bubble to its own point and fill it with its
		// address.
		at.showMyLocation();
		settle(300);
		PopupOverlay bubble = ReflectionHelpers.getField(at, "mPopupOverlay");
		// The bubble sits at the fix's point, the same default fix that centres the school map,
		// not at the school.
		assertAt(31.1920, 121.4410, bubble.getPoint());
		// After a fix the bubble's text view is read from viewCache, not from popView as in the
		// map-button test.
		View pop = ReflectionHelpers.getField(at, "viewCache");
		assertEquals("[我的位置]\n上海市徐汇区漕溪北路", ((TextView) pop.findViewById(R.id.location_tips)).getText().toString());
	}

	// Commenting needs a sign-in; signed in, a school comment (comment_type 1)
	// is posted and shows in the school's list when the details are opened again.
	@Test
	public void schoolCommentNeedsSignInThenShowsInList() throws Exception {
		SchoolDetailActivity detail = openSchool1();
		// The view whose id is android.R.attr.theme is the comment button; while signed out, it
		// sends the user to AccountMainActivity.
		detail.findViewById(android.R.attr.theme).performClick();
		Intent signIn = shadowOf(detail).getNextStartedActivity();
		assertEquals(AccountMainActivity.class.getName(), signIn.getComponent().getClassName());
		// Tapping sinaBtn signs in, which the second tap on the comment button relies on.
		Robolectric.buildActivity(AccountMainActivity.class, signIn).setup().get().findViewById(R.id.sinaBtn).performClick();

		detail.findViewById(android.R.attr.theme).performClick();
		Intent write = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentHomePage.class.getName(), write.getComponent().getClassName());
		// The -1 default makes a missing comment_type extra fail rather than match.
		assertEquals(1, write.getIntExtra("comment_type", -1));
		CommentHomePage page = Robolectric.buildActivity(CommentHomePage.class, write).setup().get();
		((EditText) page.findViewById(R.id.editText)).setText("操场很大，伙食不错");
		page.findViewById(R.id.comment).performClick();
		// The page finishes once the comment is posted.
		assertTrue(page.isFinishing());

		// A new detail screen built from the same intent reloads comments from the server, so
		// finding the text proves it was stored, not only added locally.
		SchoolDetailActivity again = Robolectric.buildActivity(SchoolDetailActivity.class, detail.getIntent()).setup().get();
		assertTrue(comments(again).contains("操场很大，伙食不错"));
		// Two rows: the one comment school 1 already had, plus the new one.
		assertEquals(2, comments(again).size());
	}
}
