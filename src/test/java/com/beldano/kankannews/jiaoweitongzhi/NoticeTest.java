/*
 * Tests the notice list against the replacement server, which serves eight notices in pages of up
 * to three. Each test starts from an empty static exampleRecords list and waits three seconds for
 * the first page. The tests cover rows that expand on a title tap, the image opening in
 * PopupImageActivity, paging and refresh without duplicates, rows arriving on the main thread,
 * recovery from a failed first page, and late images not landing on reused rows.
 */
package com.beldano.kankannews.jiaoweitongzhi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldano.kankannews.AppTestCase;
import com.beldano.kankannews.slidingmenu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends AppTestCase {
	/**
	 * The eight notice titles in server order; after n rows have loaded, the list should show
	 * subList(0, n).
	 */
	static final List<String> TITLES = Arrays.asList("关于做好2013年小学入学工作的通知", "暑期中小学生安全教育提示", "中考报名工作安排",
			"幼儿园招生信息登记开始", "全市中小学开展读书节活动", "关于调整学校作息时间的通知", "家庭教育讲座报名", "校园开放日活动安排");
	JiaoweiNoticeActivity activity;
	ListView list;

	@Before
	public void open() throws Exception {
		JiaoweiNoticeActivity.exampleRecords.clear();
		activity = Robolectric.buildActivity(JiaoweiNoticeActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.list);
		settle(3000);
	}

	@Test
	public void firstPageShowsAndRowsExpandAndOpenTheImage() throws Exception {
		assertEquals(TITLES.subList(0, 3), titles());
		// Child 0 is the pull header, so child 1 is the first notice.
		View row = list.getChildAt(1);
		TextView title = (TextView) row.findViewById(R.id.title);
		View content = row.findViewById(R.id.content);
		assertEquals(View.GONE, content.getVisibility());
		title.performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals("各区县教育局：现就做好本市小学入学工作通知如下……", ((TextView) content).getText().toString());
		title.performClick();
		assertEquals(View.GONE, content.getVisibility());

		row.findViewById(R.id.img).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PopupImageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://video.example/img/n1.png", intent.getStringExtra("imagepath"));
	}

	@Test
	public void loadMorePagesOnAndRefreshAddsNoDuplicates() throws Exception {
		// Each footer tap loads the next page: 3 rows become 6, then 8. The third tap finds
		// nothing new, and the list stays at 8.
		for (int shown : new int[] { 6, 8, 8 }) {
			activity.findViewById(R.id.xlistview_footer_content).performClick();
			settle(3000);
			assertEquals(TITLES.subList(0, shown), titles());
		}
		// A refresh after every page is in reloads from the server; the list must still hold each
		// notice exactly once.
		activity.onRefresh();
		settle(5000);
		assertEquals(TITLES, titles());
	}

	// Rows are added on the main thread: a relayout while a page is coming in finds the list as notified.
	@Test
	public void rowsArriveOnTheMainThread() throws Exception {
		JiaoweiNoticeActivity.exampleRecords.clear();
		// The adapter is told the data is empty before the refresh, so the list's known count
		// matches the cleared records.
		activity.mAdapter.notifyDataSetChanged();
		activity.onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Thread.sleep(3000); // the page has come in; the main thread has not run since
		list.onTouchModeChanged(true); // a touch lays the rows out again
		settle(1000);
		assertEquals(TITLES.subList(0, 3), titles());
	}

	// A first page that fails ends its loader; a refresh then loads the page.
	@Test
	public void aFailedFirstPageLeavesNoLoaderWaitingAndRefreshLoadsIt() throws Exception {
		// The port is read from the proxy setting so the server can be restarted on the same port
		// after the failed load.
		int port = Integer.parseInt(System.getProperty("http.proxyPort"));
		ReplacementServer.stop();
		JiaoweiNoticeActivity.exampleRecords.clear();
		activity.mAdapter.notifyDataSetChanged();
		activity = Robolectric.buildActivity(JiaoweiNoticeActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.list);
		settle(3000);
		// Every live thread's stack is scanned; a frame in loadDate would mean a loader is still
		// waiting.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				assertNotEquals("a loader still waits", "loadDate", frame.getMethodName());
		ReplacementServer.start(port);
		activity.onRefresh();
		settle(5000);
		assertEquals(TITLES.subList(0, 3), titles());
	}

	// A row reused for another notice before its own image came keeps the other notice's image.
	@Test
	public void aLateImageStaysOffAReusedRow() throws Exception {
		activity.findViewById(R.id.xlistview_footer_content).performClick();
		settle(3000);
		String port = System.getProperty("http.proxyPort");
		// A listening socket that never replies becomes the proxy, so the image request for the
		// first row hangs.
		try (ServerSocket silent = new ServerSocket(0)) {
			// The accept below gives up after five seconds if no request arrives.
			silent.setSoTimeout(5000);
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			View row = activity.mAdapter.getView(0, null, list); // its image's request goes unanswered
			// Waiting for the connection confirms the image request is in flight before the proxy
			// is pointed back at the server.
			Socket held = silent.accept();
			System.setProperty("http.proxyPort", port);
			// Adapter index 3 is the first notice of page two, loaded by the footer tap above; its
			// image comes from the working server.
			activity.mAdapter.getView(3, row, list); // reused for the page-2 notice with an image
			settle(1000);
			ImageView img = (ImageView) row.findViewById(R.id.img);
			Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
			silent.close();
			// Closing both sockets makes the pending request fail only now, after the row already
			// shows the other image. The drawable must still hold that same bitmap object
			// afterwards.
			held.close(); // the first image's request fails now, late
			settle(500);
			assertSame(shown, ((BitmapDrawable) img.getDrawable()).getBitmap());
		}
	}

	/** The titles the list's rows show, header and footer left out. */
	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		// Index 0 is the header and the last index is the footer; the wrapped adapter counts both.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}
}
