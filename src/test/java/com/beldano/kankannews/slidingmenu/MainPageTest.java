/*
 * Robolectric tests for the main sliding screen and the vote result screen, run against the stub
 * server. Every SlidingActivity is built through start, which records its controller so
 * stopActivities can pause and stop it after the test. SampleListFragment's static fields are
 * reset before each test because building a new activity does not reset them. The tests cover the
 * news carousel and list and the video page they open, the carousel's fallback without a server,
 * and the clock comparison with the server at start. They also cover the menu's toggle and
 * targets, including the sign-in check on the club row, and the vote grid.
 */
package com.beldano.kankannews.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.kankannews.AppTestCase;
import com.beldano.kankannews.account4weibo.AccessTokenKeeper;
import com.beldano.kankannews.account4weibo.AccountMainActivity;
import com.beldano.kankannews.account4weibo.tencentweibo.PreferenceUtil;
import com.beldano.kankannews.jiaoweitongzhi.JiaoweiNoticeActivity;
import com.beldano.kankannews.myparentsclub.MyParentsClubActivity;
import com.beldano.kankannews.programelist.ProgrameListActivity;
import com.beldano.kankannews.programeprocast.ProgrameProcastActivity;
import com.beldano.kankannews.vedioplayer.VedioShowPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest extends AppTestCase {
	/**
	 * Controllers of the screens started in this test, for stopActivities to pause and stop.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void freshStatics() {
		// These statics outlive any single activity, so a previous test's news and page index
		// would otherwise leak into this one.
		SampleListFragment.mlist = null;
		SampleListFragment.head_newes = null;
		SampleListFragment.currentItem = 0;
	}

	@After
	public void stopActivities() {
		// Each screen is left resumed by setup; pausing and stopping it ends the test with no
		// screen in the foreground.
		for (ActivityController<?> c : started) {
			c.pause().stop();
		}
	}

	/**
	 * Builds and resumes the main screen, then waits so the server's news has arrived before the
	 * caller checks it.
	 */
	private SlidingActivity start() throws InterruptedException {
		ActivityController<SlidingActivity> c = Robolectric.buildActivity(SlidingActivity.class).setup();
		started.add(c);
		settle(500);
		return c.get();
	}

	/**
	 * Dereferences the intent without a null check, so a tap that started nothing fails here with
	 * a NullPointerException; assertVideoPage checks for null first.
	 */
	private static void assertOpens(Activity from, Class<?> target) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(target.getName(), next.getComponent().getClassName());
	}

	/**
	 * The playurl and imgurl extras are built from the item id, so a wrong id fails three
	 * assertions, not one.
	 */
	private static void assertVideoPage(Activity from, int id, String title, String content) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("the tap opened no screen", i);
		assertEquals(VedioShowPlayerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getIntExtra("id", 0));
		assertEquals(title, i.getStringExtra("title"));
		assertEquals(content, i.getStringExtra("content"));
		assertEquals("http://video.example/media/v" + id + ".mp4", i.getStringExtra("playurl"));
		assertEquals("http://video.example/img/v" + id + ".png", i.getStringExtra("imgurl"));
	}

	/**
	 * Clicks only the child whose left edge equals the pager's scroll offset, which is the page in
	 * view; ViewPager keeps neighbouring pages laid out as children too.
	 */
	private static void tapCarousel(ViewPager vp) {
		for (int c = 0; c < vp.getChildCount(); c++) {
			if (vp.getChildAt(c).getLeft() == vp.getScrollX()) {
				vp.getChildAt(c).performClick();
			}
		}
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void mainPageShowsServerNewsAndOpensTheVideoPage() throws Exception {
		SlidingActivity a = start();
		// The carousel title starts as the first item's title.
		assertEquals("亲子阅读：和孩子一起读绘本", title(a));
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp);
		assertEquals(5, vp.getAdapter().getCount());
		ListView list = (ListView) a.findViewById(R.id.list);
		assertEquals(5, list.getAdapter().getCount());
		// Row 1 is built with a null convertView, and that same view is passed to the click.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("科学小实验：会跳舞的葡萄干", ((TextView) row.findViewById(R.id.programe_title)).getText().toString());
		list.performItemClick(row, 1, 1);
		// Row 1 is server item 8.
		assertVideoPage(a, 8, "科学小实验：会跳舞的葡萄干", "在家就能做的趣味实验。");

		// After a change, the page shown answers a tap.
		vp.setCurrentItem(1, false);
		// Switching without animation updates the title at once.
		assertEquals("小学入学准备全攻略", title(a));
		tapCarousel(vp);
		// Carousel page 1 is server item 2.
		assertVideoPage(a, 2, "小学入学准备全攻略", "从作息到学习习惯，帮孩子顺利适应小学生活。");
	}

	@Test
	public void withoutServerTheCarouselAsksToCheckTheNetwork() throws Exception {
		// With the server stopped, the news request fails.
		ReplacementServer.stop();
		SlidingActivity a = start();
		assertEquals(a.getString(R.string.check_net_status), title(a));
		// The title asks to check the network, and the carousel adapter is empty, so there is
		// nothing to tap.
		assertEquals(0, ((ViewPager) a.findViewById(R.id.vp)).getAdapter().getCount());
	}

	@Test
	public void startComparesTheClockWithTheServers() throws Exception {
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("TIME_SYNC_PREFERENCE", Context.MODE_PRIVATE);
		// An offset of 250 counts as in sync: isSyncTime is true and no delta is stored.
		ReplacementServer.setClockOffset(250);
		start();
		assertTrue(sp.getBoolean("isSyncTime", false));
		assertFalse(sp.contains("delta"));

		// An offset of -1000 is out of sync, and the stored delta is 1000, within a tolerance of
		// 1.
		ReplacementServer.setClockOffset(-1000);
		start();
		assertFalse(sp.getBoolean("isSyncTime", true));
		assertEquals(1000, sp.getLong("delta", 0), 1);
	}

	@Test
	public void menuButtonTogglesTheMenuAndItsRowsOpenTheirScreens() throws Exception {
		SlidingActivity a = start();
		View menu = a.findViewById(R.id.left_frame);
		View button = a.findViewById(R.id.showLeft);
		// The showLeft button toggles left_frame between VISIBLE and GONE.
		button.performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		button.performClick();
		assertEquals(View.GONE, menu.getVisibility());

		button.performClick();
		ListView rows = (ListView) a.findViewById(R.id.menuList);
		// Seven rows: row 0 only closes the menu, and rows 1 to 6 each open a screen.
		assertEquals(7, rows.getAdapter().getCount());
		// Rows are clicked with a null view, so the menu's listener must work from the position
		// alone.
		rows.performItemClick(null, 0, 0);
		assertEquals(View.GONE, menu.getVisibility());
		// screens[r - 1] is row r's target; row 5 opens AccountMainActivity here because no token
		// is stored yet.
		Class<?>[] screens = { ProgrameProcastActivity.class, ProgrameListActivity.class, JiaoweiNoticeActivity.class,
				WoYaoBaomingActivity.class, AccountMainActivity.class, AboutMeActivity.class };
		for (int r = 1; r <= 6; r++) {
			rows.performItemClick(null, r, r);
			assertOpens(a, screens[r - 1]);
		}

		// Row 5 checks sign-in. An expired TX token still opens sign-in, a valid TX token opens
		// the club, and with the TX token removed a valid sina token kept by AccessTokenKeeper is
		// enough.
		PreferenceUtil pu = PreferenceUtil.getInstance(a);
		pu.putString("TX_ACCESS_TOKEN", "tx");
		// Expired one second ago.
		pu.putString("TX_EXPIRES_TIME", String.valueOf(System.currentTimeMillis() - 1000));
		rows.performItemClick(null, 5, 5);
		assertOpens(a, AccountMainActivity.class);
		// Valid for one more hour.
		pu.putString("TX_EXPIRES_TIME", String.valueOf(System.currentTimeMillis() + 3600000));
		rows.performItemClick(null, 5, 5);
		assertOpens(a, MyParentsClubActivity.class);
		pu.remove("TX_ACCESS_TOKEN");
		AccessTokenKeeper.keep(a, "sina", System.currentTimeMillis() + 3600000);
		rows.performItemClick(null, 5, 5);
		assertOpens(a, MyParentsClubActivity.class);
	}

	@Test
	public void voteResultsShowOneCellPerOptionAndATapTitlesIt() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoteResultActivity.class);
		VoteResultActivity a = Robolectric.buildActivity(VoteResultActivity.class, intent).setup().get();
		// The grid is taken as the first child of rl.
		GridView grid = (GridView) ((RelativeLayout) a.findViewById(R.id.rl)).getChildAt(0);
		assertEquals(6, grid.getAdapter().getCount());
		// A non-zero child count shows the grid was laid out, so getChildAt(1) below is a real
		// cell.
		assertTrue(grid.getChildCount() > 0);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// A tap titles the activity with that option's name and vote count.
		assertEquals("豆豆：8票", a.getTitle().toString());
	}
}
