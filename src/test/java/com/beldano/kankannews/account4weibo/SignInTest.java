/*
 * Checks that signing in with either button finishes the sign-in screen, stores a valid token and
 * UID 1001, and makes the video page's comment button open CommentHomePage with account type 1 for
 * sinaBtn and 2 for qqBtn. A second test backdates both tokens. It then checks that the comment
 * and sign taps lead back to AccountMainActivity and that the server's like count for item 1 stays
 * 0.
 */
package com.beldano.kankannews.account4weibo;

import android.content.Context;
import android.content.Intent;

import com.beldano.kankannews.AppTestCase;
import com.beldano.kankannews.account4weibo.tencentweibo.PreferenceUtil;
import com.beldano.kankannews.slidingmenu.R;
import com.beldano.kankannews.vedioplayer.CommentHomePage;
import com.beldano.kankannews.vedioplayer.VedioShowPlayerActivity;
import com.beldano.kankannews.vedioplayer.VideoPageTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ReplacementServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestCase {

	/** Signs in through the sign-in screen's button (sinaBtn or qqBtn). */
	public static AccountMainActivity signIn(int button) {
		// Returns the activity so callers can check that it is finishing after the click.
		AccountMainActivity a = Robolectric.buildActivity(AccountMainActivity.class, new Intent()).setup().get();
		a.findViewById(button).performClick();
		return a;
	}

	@Test
	public void eachButtonKeepsItsTokenAndUid() {
		Context c = RuntimeEnvironment.getApplication();
		PreferenceUtil pu = PreferenceUtil.getInstance(c);
		assertTrue(signIn(R.id.sinaBtn).isFinishing());
		assertTrue(AccessTokenKeeper.readAccessToken(c).isSessionValid());
		assertEquals(1001, pu.getInt("UID", -1));
		Intent next = VideoPageTest.click(VideoPageTest.openVideo(), R.id.video_comment);
		assertEquals(CommentHomePage.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("account_type", -1));

		// The first account's token and UID are cleared, so the second half sees only what the
		// qqBtn sign-in stores, and account type 2 can come only from it.
		AccessTokenKeeper.clear(c);
		pu.remove("UID");
		assertTrue(signIn(R.id.qqBtn).isFinishing());
		assertFalse(pu.getString("TX_ACCESS_TOKEN", "").isEmpty());
		// The stored expiry is in epoch milliseconds and must lie more than an hour ahead.
		assertTrue(Long.parseLong(pu.getString("TX_EXPIRES_TIME", "")) > System.currentTimeMillis() + 3600 * 1000);
		assertEquals(1001, pu.getInt("UID", -1));
		next = VideoPageTest.click(VideoPageTest.openVideo(), R.id.video_comment);
		assertEquals(CommentHomePage.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("account_type", -1));
	}

	@Test
	public void expiredTokensCountAsSignedOut() {
		Context c = RuntimeEnvironment.getApplication();
		signIn(R.id.sinaBtn);
		signIn(R.id.qqBtn);
		// One second in the past is enough for both stored tokens to count as expired.
		long past = System.currentTimeMillis() - 1000;
		AccessTokenKeeper.keep(c, "expired", past);
		PreferenceUtil.getInstance(c).putString("TX_EXPIRES_TIME", String.valueOf(past));
		VedioShowPlayerActivity v = VideoPageTest.openVideo();
		assertEquals(AccountMainActivity.class.getName(), VideoPageTest.click(v, R.id.video_comment).getComponent().getClassName());
		assertEquals(AccountMainActivity.class.getName(), VideoPageTest.click(v, R.id.video_sign).getComponent().getClassName());
		assertEquals(0, ReplacementServer.likes(1));
	}
}
