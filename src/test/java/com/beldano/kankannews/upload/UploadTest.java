/*
 * Robolectric tests for the video upload path. A screen's upload button opens a chooser, and the
 * picked file goes to UploadVideoActivity, which uploads it under a server-given name and then
 * posts title, memo, mobile, author and time. pick drives the dialog, the activity result and the
 * follow-on intent; uploaded builds the upload screen and waits for its progress dialog to close;
 * waitFor polls up to 100 times between settles. The tests cover the stored bytes and posted info,
 * the order of form checks and the anonymous author, retrying while the server is down, and the
 * time that ApiUtils.decorateParams adds.
 */
package com.beldano.kankannews.upload;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldano.kankannews.AppTestCase;
import com.beldano.kankannews.account4weibo.tencentweibo.PreferenceUtil;
import com.beldano.kankannews.myparentsclub.MyParentsClubActivity;
import com.beldano.kankannews.programeprocast.ProgrameProcastActivity;
import com.beldano.kankannews.slidingmenu.R;
import com.beldano.kankannews.slidingmenu.SlidingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadTest extends AppTestCase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * 20000 bytes, compared byte for byte with the server's copy.
	 */
	private final byte[] bytes = new byte[20000];
	private File clip;

	@Before
	public void makeClip() throws Exception {
		for (int i = 0; i < bytes.length; i++) {
			// A fixed pattern rather than zeros, so a shifted or cut copy fails; for example, i =
			// 9 gives 279, stored as the byte 23.
			bytes[i] = (byte) (i * 31);
		}
		clip = tmp.newFile("clip.mp4");
		Files.write(clip.toPath(), bytes);
	}

	private static <T extends Activity> T start(Class<T> c) throws InterruptedException {
		T a = Robolectric.buildActivity(c).setup().get();
		settle(300);
		return a;
	}

	/** Taps the screen's upload button, picks the file in the chooser and returns the upload screen's intent. */
	private Intent pick(Activity a, int button) {
		a.findViewById(button).performClick();
		// Item 1 of the button's dialog leads to the file chooser, which must be started with
		// request code 100.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(100, chooser.requestCode);
		// Returning RESULT_OK with the clip's file URI makes the screen start UploadVideoActivity
		// with the clip's path as fileName.
		shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(UploadVideoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(clip.getPath(), next.getStringExtra("fileName"));
		return next;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of settle(100); the final assert fails the test if the condition
		// never became true.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			settle(100);
		}
		assertTrue(done.getAsBoolean());
	}

	private static UploadVideoActivity uploaded(Intent up) throws InterruptedException {
		UploadVideoActivity u = Robolectric.buildActivity(UploadVideoActivity.class, up).setup().get();
		// The latest dialog right after setup is the upload's progress dialog, which closes when
		// the upload finishes.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		return u;
	}

	private static void submit(Activity u, String title, String memo, String mobile) {
		((EditText) u.findViewById(R.id.Title)).setText(title);
		((EditText) u.findViewById(R.id.Content)).setText(memo);
		((EditText) u.findViewById(R.id.Mobile)).setText(mobile);
		u.findViewById(R.id.BtnSubmit).performClick();
	}

	private static String firstRow(Activity a, int list) {
		ListView l = (ListView) a.findViewById(list);
		// Throws if the list is empty, since row 0 is built without checking the count.
		return ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.programe_title)).getText().toString();
	}

	@Test
	public void pickedFileIsUploadedPostedAndListed() throws Exception {
		// UID 1001 becomes the posted author.
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).putInt("UID", 1001);
		// The server clock is set apart from the device clock, so the posted time must carry the
		// stored delta.
		ReplacementServer.setClockOffset(-1000);
		UploadVideoActivity u = uploaded(pick(start(SlidingActivity.class), R.id.upload));
		// The server names the first upload upload1.mp4 and stores exactly the clip's bytes.
		assertArrayEquals(bytes, ReplacementServer.uploadedFile("upload1.mp4"));

		submit(u, "我家宝宝", "第一次登台", "13800000000");
		// Taken in seconds, the unit of the time field.
		long now = System.currentTimeMillis() / 1000;
		waitFor(() -> ReplacementServer.lastUploadInfo() != null);
		Map<String, String> info = ReplacementServer.lastUploadInfo();
		assertEquals("upload1.mp4", info.get("fileName"));
		assertEquals("我家宝宝", info.get("title"));
		assertEquals("第一次登台", info.get("memo"));
		assertEquals("13800000000", info.get("tags"));
		assertEquals("1001", info.get("author"));
		// The time field equals device seconds minus the delta of 1000, within 2.
		assertEquals(now - 1000, Long.parseLong(info.get("time")), 2);
		assertTrue(u.isFinishing());

		// The new upload heads both the broadcast and club lists, and each screen's own upload
		// button goes through the same pick path.
		ProgrameProcastActivity broadcast = start(ProgrameProcastActivity.class);
		assertEquals("我家宝宝", firstRow(broadcast, R.id.upload_list));
		pick(broadcast, R.id.upload_act);
		MyParentsClubActivity club = start(MyParentsClubActivity.class);
		assertEquals("我家宝宝", firstRow(club, R.id.uploadlist));
		pick(club, R.id.upload_act);
	}

	@Test
	public void submitNeedsTitleDescriptionAndMobileThenPostsAnonymously() throws Exception {
		UploadVideoActivity u = uploaded(pick(start(SlidingActivity.class), R.id.upload));
		// Checks run in the order title, description, mobile, and each toast names the first empty
		// field.
		submit(u, "", "", "");
		assertEquals("请输入标题...", ShadowToast.getTextOfLatestToast());
		submit(u, "周末", "", "");
		assertEquals("请输入描述...", ShadowToast.getTextOfLatestToast());
		submit(u, "周末", "踏青", "");
		assertEquals("请输入手机号...", ShadowToast.getTextOfLatestToast());
		settle(300);
		// None of the refused submits posted anything.
		assertNull(ReplacementServer.lastUploadInfo());

		submit(u, "周末", "踏青", "13900000000");
		waitFor(() -> ReplacementServer.lastUploadInfo() != null);
		// With no UID stored, the author is sent as 匿名.
		assertEquals("匿名", ReplacementServer.lastUploadInfo().get("author"));
	}

	@Test
	public void uploadRetriesUntilTheServerNamesTheFile() throws Exception {
		Intent up = pick(start(SlidingActivity.class), R.id.upload);
		// The stub server's port is read from the proxy setting so it can be restarted on the same
		// port.
		int port = Integer.parseInt(System.getProperty("http.proxyPort"));
		ReplacementServer.stop();
		Robolectric.buildActivity(UploadVideoActivity.class, up).setup();
		Dialog progress = ShadowDialog.getLatestDialog();
		settle(500);
		assertEquals("视频上传失败，正在重试...", ShadowToast.getTextOfLatestToast());
		// Only one toast appears within 500 ms, because the next try is delayed; the progress
		// dialog stays open meanwhile.
		assertEquals(1, ShadowToast.shownToastCount()); // the next try waits a while
		assertTrue(progress.isShowing());
		ReplacementServer.start(port);
		waitFor(() -> !progress.isShowing());
		// Once the server is back, a retry succeeds and still gets the first upload name.
		assertArrayEquals(bytes, ReplacementServer.uploadedFile("upload1.mp4"));
	}

	@Test
	public void decorateParamsAddsTheServersTimeToTheEncodedForm() throws Exception {
		// Starting the main screen runs the clock comparison, which leaves the time-sync settings
		// that decorateParams reads.
		start(SlidingActivity.class);
		// TreeMap keeps keys sorted, so the body lists author, time and title in that order.
		TreeMap<String, String> p = new TreeMap<>(Map.of("title", "我 的", "author", "匿名"));
		String body = ApiUtils.decorateParams(p);
		long now = System.currentTimeMillis() / 1000;
		// Values are URL-encoded as UTF-8 with a space as +, and time is written into the map
		// itself as well as into the body.
		assertTrue(body, body.matches("author=%E5%8C%BF%E5%90%8D&time=\\d+&title=%E6%88%91\\+%E7%9A%84"));
		assertEquals(now, Long.parseLong(p.get("time")), 1);

		RuntimeEnvironment.getApplication().getSharedPreferences("TIME_SYNC_PREFERENCE", Context.MODE_PRIVATE).edit()
				.putBoolean("isSyncTime", false).putLong("delta", 1000).commit();
		ApiUtils.decorateParams(p);
		assertEquals(now - 1000, Long.parseLong(p.get("time")), 1);
	}
}
