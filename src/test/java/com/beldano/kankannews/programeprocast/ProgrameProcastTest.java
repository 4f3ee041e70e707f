/*
 * Tests the programme broadcast screen, whose header carousel, vote pages, activity intro and
 * upload list all come from the replacement server. Each test resets the static page position and
 * clears preference files "1" and "2", which hold each vote activity's last vote time, so no vote
 * is refused because of an earlier test. Voting taps a vote page and picks an option in the
 * dialog. The test then checks the count on screen, the participant count and the server's tally.
 * A second vote within 24 hours is refused with a toast, and a vote the server never gets changes
 * nothing.
 */
package com.beldano.kankannews.programeprocast;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldano.kankannews.AppTestCase;
import com.beldano.kankannews.slidingmenu.R;
import com.beldano.kankannews.vedioplayer.VedioShowPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgrameProcastTest extends AppTestCase {
	static final String ACT1 = "你最喜欢哪位小主播", ACT2 = "下期亲子活动去哪儿", REFUSED = "今天您已经投票了。";
	ProgrameProcastActivity activity;

	@Before
	public void open() throws Exception {
		// pos is static, so without this reset the carousel would start on the page the previous
		// test left selected.
		ProgrameProcastActivity.pos = 0;
		activity = Robolectric.buildActivity(ProgrameProcastActivity.class).setup().get();
		activity.getSharedPreferences("1", 0).edit().clear().commit();
		activity.getSharedPreferences("2", 0).edit().clear().commit();
		settle(300);
	}

	@Test
	public void showsHeadersVotesIntroAndUploads() {
		ViewPager vp = (ViewPager) activity.findViewById(R.id.vp);
		TextView title = (TextView) activity.findViewById(R.id.tv_title);
		String[] heads = { "我是小主播：第一期", "我是小主播：第二期", "我是小主播：第三期", "我是小主播：第四期", "我是小主播：总决赛" };
		assertEquals(5, vp.getAdapter().getCount());
		// Pages are walked backwards from 4, so each selection is a real change of page, and the
		// title must follow every time.
		for (int i = 4; i >= 0; i--) {
			vp.setCurrentItem(i, false);
			assertEquals(heads[i], title.getText().toString());
		}
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.vote_act_viewpage)).getAdapter().getCount());
		assertEquals("25人参与投票活动", joinNum(ACT1));
		assertEquals("44人参与投票活动", joinNum(ACT2));
		assertEquals("我是小主播", ((TextView) activity.findViewById(R.id.act_tit)).getText().toString());
		assertEquals("上传孩子的主播视频，就有机会登上电视节目！活动时间：即日起至月底。",
				((TextView) activity.findViewById(R.id.act_content)).getText().toString());

		ListView uploads = (ListView) activity.findViewById(R.id.upload_list);
		assertEquals(4, uploads.getAdapter().getCount());
		// on the host's default screen at least two rows show whole, and a shown row answers a tap
		assertTrue(uploads.getChildCount() >= 2 && uploads.getChildAt(1).getBottom() <= uploads.getHeight());
		uploads.performItemClick(uploads.getChildAt(0), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VedioShowPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(34, intent.getIntExtra("id", 0));
		assertEquals("爸爸教我骑自行车", intent.getStringExtra("title"));
		assertEquals("http://video.example/media/v34.mp4", intent.getStringExtra("playurl"));
	}

	@Test
	public void voteRaisesCountsOnScreenAndServerAndASecondIsRefused() throws Exception {
		ListView options = vote(ACT1, 0);
		// Option 0 of the first activity starts at 12 votes, so one vote shows 13. The participant
		// count goes from 25 to 26, and the server counts 13 for option 101.
		assertEquals("13票", ((TextView) options.getChildAt(0).findViewById(R.id.ItemVoteNum)).getText().toString());
		assertEquals("26人参与投票活动", joinNum(ACT1));
		assertEquals(13, ReplacementServer.votes(101));

		vote(ACT1, 1);
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
		// The refused second vote leaves option 102 at its seeded 8 votes and the participant
		// count at 26.
		assertEquals(8, ReplacementServer.votes(102));
		assertEquals("26人参与投票活动", joinNum(ACT1));
	}

	@Test
	public void voteIsRefusedUntil24HoursHavePassed() throws Exception {
		SharedPreferences sp = activity.getSharedPreferences("2", 0);
		long now = System.currentTimeMillis();
		// A vote stored 23 hours ago is inside the 24-hour window, so this vote is refused and
		// option 201 stays at 20. The second run stores a time 25 hours back, outside the window,
		// so that vote counts.
		sp.edit().putLong("vote_publish_time", now - 23 * 3600000L).commit();
		vote(ACT2, 0);
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
		assertEquals(20, ReplacementServer.votes(201));

		sp.edit().putLong("vote_publish_time", now - 25 * 3600000L).commit();
		ShadowToast.reset();
		vote(ACT2, 0);
		// After the reset, the absence of any toast shows the accepted vote raised none.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(21, ReplacementServer.votes(201));
		assertEquals("45人参与投票活动", joinNum(ACT2));
	}

	// A vote the server did not get: the count stays, no time is kept, and the user may vote again.
	@Test
	public void aVoteThatIsNotPostedIsNotCounted() throws Exception {
		// Stopping the server makes the vote's post fail. The port is kept so the server can
		// restart where the proxy setting still points.
		int port = Integer.parseInt(System.getProperty("http.proxyPort"));
		ReplacementServer.stop();
		ListView options = vote(ACT1, 0);
		assertEquals(activity.getString(R.string.check_net_status), ShadowToast.getTextOfLatestToast());
		assertEquals("12票", ((TextView) options.getChildAt(0).findViewById(R.id.ItemVoteNum)).getText().toString());
		assertEquals("25人参与投票活动", joinNum(ACT1));
		// A value of 0, the default, shows no vote time was stored, which is why the retry below
		// is allowed.
		assertEquals(0, activity.getSharedPreferences("1", 0).getLong("vote_publish_time", 0));

		ReplacementServer.start(port);
		vote(ACT1, 0);
		assertEquals(13, ReplacementServer.votes(101));
		assertEquals("26人参与投票活动", joinNum(ACT1));
	}

	// A first launch without the server shows the network message, with no headers, votes or intro.
	@Test
	public void firstLaunchWithoutServerAsksToCheckTheNetwork() throws Exception {
		ReplacementServer.stop();
		// Clearing the static lists removes data a previous launch left behind, so this launch
		// must load and, with no server, has nothing to show.
		ProgrameProcastActivity.mlist = null;
		ProgrameProcastActivity.head_newes = null;
		ProgrameProcastActivity offline = Robolectric.buildActivity(ProgrameProcastActivity.class).setup().get();
		settle(300);
		assertEquals(offline.getString(R.string.check_net_status), ((TextView) offline.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(0, ((ViewPager) offline.findViewById(R.id.vp)).getAdapter().getCount());
		assertEquals(0, ((ViewPager) offline.findViewById(R.id.vote_act_viewpage)).getAdapter().getCount());
		assertEquals("", ((TextView) offline.findViewById(R.id.act_tit)).getText().toString());
	}

	/** Taps the activity's page and the option in the vote dialog; returns the dialog's list. */
	private ListView vote(String act, int option) throws Exception {
		page(act).findViewById(R.id.vote_act_item).performClick();
		// A short settle lets the dialog open; the latest dialog is then taken to be the vote
		// dialog.
		settle(100);
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.actlist);
		options.performItemClick(options.getChildAt(option), option, option);
		settle(200);
		return options;
	}

	private String joinNum(String act) {
		return ((TextView) page(act).findViewById(R.id.vote_act_joinnum)).getText().toString();
	}

	private View page(String act) {
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.vote_act_viewpage);
		// Only pages the pager holds as children are searched. With two vote pages, both are held,
		// and an unknown title fails the test.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (act.equals(((TextView) page.findViewById(R.id.vote_act_title)).getText().toString())) {
				return page;
			}
		}
		throw new AssertionError("no page " + act);
	}
}
