/*
 * Checks that the programme list loads four programmes from the replacement server. A tap on one
 * must open VedioShowPlayerActivity carrying that programme's id, title, description, play address
 * and image address as extras.
 */
package com.beldano.kankannews.programelist;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.beldano.kankannews.AppTestCase;
import com.beldano.kankannews.slidingmenu.R;
import com.beldano.kankannews.vedioplayer.VedioShowPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgrameListTest extends AppTestCase {

	@Test
	public void programmesShowAndATapOpensTheVideoPage() throws Exception {
		ProgrameListActivity activity = Robolectric.buildActivity(ProgrameListActivity.class).setup().get();
		// A short settle is enough for the list to load and lay out its rows.
		settle(200);
		ListView list = (ListView) activity.findViewById(R.id.viewBookList);
		String[] titles = { "家长俱乐部", "成长的烦恼", "名校面对面", "健康宝贝" };
		// getChildCount counts laid-out rows, so all four must fit on the default screen. Child i
		// must also be programme i, which rules out a header row.
		assertEquals(titles.length, list.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.programe_title)).getText().toString());
		}
		assertEquals("聚焦孩子成长中的常见问题。",
				((TextView) list.getChildAt(1).findViewById(R.id.programe_body)).getText().toString());

		// Row 1, the second programme, is both the clicked view and the position, matching the
		// extras checked below.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VedioShowPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(22, intent.getIntExtra("id", 0));
		assertEquals("成长的烦恼", intent.getStringExtra("title"));
		assertEquals("聚焦孩子成长中的常见问题。", intent.getStringExtra("content"));
		assertEquals("http://video.example/media/v22.mp4", intent.getStringExtra("playurl"));
		assertEquals("http://video.example/img/v22.png", intent.getStringExtra("imgurl"));
	}
}
