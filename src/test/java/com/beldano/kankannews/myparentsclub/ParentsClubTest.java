/*
 * Tests the account row of the home menu and the club screen it leads to. While signed out, the
 * row opens AccountMainActivity. After sign-in with both buttons, it opens MyParentsClubActivity,
 * which shows the profile and uploads from the replacement server and opens a tapped upload's
 * video page. A confirmed unbind clears both tokens, starts sign-in and finishes the club;
 * afterwards the same home screen's row opens sign-in again.
 */
package com.beldano.kankannews.myparentsclub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.beldano.kankannews.AppTestCase;
import com.beldano.kankannews.account4weibo.AccessTokenKeeper;
import com.beldano.kankannews.account4weibo.AccountMainActivity;
import com.beldano.kankannews.account4weibo.SignInTest;
import com.beldano.kankannews.account4weibo.tencentweibo.PreferenceUtil;
import com.beldano.kankannews.slidingmenu.R;
import com.beldano.kankannews.slidingmenu.SlidingActivity;
import com.beldano.kankannews.vedioplayer.VedioShowPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParentsClubTest extends AppTestCase {

	static Intent accountRow(Activity home) {
		ListView menu = (ListView) home.findViewById(R.id.menuList);
		// Clicks position 5, the account row, then reads which activity the home screen started in
		// response.
		menu.performItemClick(null, 5, 5);
		return shadowOf(home).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void clubShowsProfileAndAllUploadsAndUnbinds() {
		SlidingActivity home = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		assertEquals(AccountMainActivity.class.getName(), accountRow(home).getComponent().getClassName());
		SignInTest.signIn(R.id.sinaBtn);
		SignInTest.signIn(R.id.qqBtn);
		Intent in = accountRow(home);
		assertEquals(MyParentsClubActivity.class.getName(), in.getComponent().getClassName());

		// The club is built from the intent the row started, so it receives whatever extras the
		// home screen put there.
		MyParentsClubActivity club = Robolectric.buildActivity(MyParentsClubActivity.class, in).setup().get();
		assertEquals("快乐妈妈", text(club, R.id.user_nickname));
		assertEquals("已签到 【12】次", text(club, R.id.user_signum));
		assertEquals("本地缓存【3】个", text(club, R.id.user_activitynum));
		assertEquals("我是小主播", text(club, R.id.act_title));
		ListView uploads = (ListView) club.findViewById(R.id.uploadlist);
		assertEquals(3, uploads.getAdapter().getCount());
		// Position 2, the third upload, is the video with id 31.
		uploads.performItemClick(null, 2, 2);
		Intent video = shadowOf(club).getNextStartedActivity();
		assertEquals(VedioShowPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(31, video.getIntExtra("id", -1));
		assertEquals("宝宝的第一次演讲", video.getStringExtra("title"));

		club.findViewById(R.id.unbind).performClick();
		// The unbind button opens a dialog; the unbind itself runs from its OK button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.unbind_OK).performClick();
		Context c = RuntimeEnvironment.getApplication();
		assertFalse(AccessTokenKeeper.readAccessToken(c).isSessionValid());
		assertEquals("", PreferenceUtil.getInstance(c).getString("TX_ACCESS_TOKEN", ""));
		assertEquals(AccountMainActivity.class.getName(), shadowOf(club).getNextStartedActivity().getComponent().getClassName());
		assertTrue(club.isFinishing());
		// The same home instance that opened the club now opens sign-in, so the row checks the
		// sign-in state on each click.
		assertEquals(AccountMainActivity.class.getName(), accountRow(home).getComponent().getClassName());
	}
}
