package com.beldano.kankannews.jiaoweitongzhi;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldano.kankannews.AppTestCase;
import com.beldano.kankannews.slidingmenu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends AppTestCase {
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
		for (int shown : new int[] { 6, 8, 8 }) {
			activity.findViewById(R.id.xlistview_footer_content).performClick();
			settle(3000);
			assertEquals(TITLES.subList(0, shown), titles());
		}
		activity.onRefresh();
		settle(5000);
		assertEquals(TITLES, titles());
	}

	/** The titles the list's rows show, header and footer left out. */
	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}
}
