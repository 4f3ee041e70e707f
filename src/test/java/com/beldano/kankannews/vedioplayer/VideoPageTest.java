package com.beldano.kankannews.vedioplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.beldano.kankannews.AppTestCase;
import com.beldano.kankannews.account4weibo.AccountMainActivity;
import com.beldano.kankannews.account4weibo.SignInTest;
import com.beldano.kankannews.jsondata.NewsService;
import com.beldano.kankannews.slidingmenu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import stubserver.ReplacementServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPageTest extends AppTestCase {

	/** Opens seeded video 1 with the extras a list row gives. */
	public static VedioShowPlayerActivity openVideo() {
		Intent in = new Intent().putExtra("id", 1).putExtra("title", "亲子阅读：和孩子一起读绘本")
				.putExtra("content", "专家教您如何陪伴孩子阅读，培养孩子的阅读兴趣。")
				.putExtra("playurl", "http://video.example/media/v1.mp4").putExtra("imgurl", "http://video.example/img/v1.png");
		return Robolectric.buildActivity(VedioShowPlayerActivity.class, in).setup().get();
	}

	/** Clicks the view and gives back the activity it started. */
	public static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	static String row(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void showsVideoPlaysItAndNeedsSignIn() throws Exception {
		VedioShowPlayerActivity a = openVideo();
		settle(300); // the cover arrives from its own thread
		BitmapDrawable cover = (BitmapDrawable) a.findViewById(R.id.video_img).getBackground();
		assertEquals(160, cover.getBitmap().getWidth());
		assertEquals(120, cover.getBitmap().getHeight());
		assertEquals("亲子阅读：和孩子一起读绘本", ((TextView) a.findViewById(R.id.vedio_title)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.vedio_summary)).getText().toString().contains("培养孩子的阅读兴趣"));
		ListView list = (ListView) a.findViewById(R.id.comment_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("我家孩子也爱看绘本。", row(list, 0, R.id.Comment_Body));
		assertEquals("阳光爸爸", row(list, 0, R.id.Commenter));
		assertEquals("快乐妈妈", row(list, 1, R.id.Commenter));

		Intent play = click(a, R.id.video_play);
		assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://video.example/media/v1.mp4", play.getStringExtra("video_source"));
		PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
		assertEquals("http://video.example/media/v1.mp4", shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());

		assertEquals(AccountMainActivity.class.getName(), click(a, R.id.video_comment).getComponent().getClassName());
		assertEquals(AccountMainActivity.class.getName(), click(a, R.id.video_sign).getComponent().getClassName());
		assertEquals(0, ReplacementServer.likes(1));
	}

	// A video the server has no address for: play says so instead of crashing.
	@Test
	public void playWithoutTheVideosAddressAsksToCheckTheNetwork() {
		Intent in = new Intent().putExtra("id", 999).putExtra("title", "已下线的视频").putExtra("playurl", "http://video.example/media/v999.mp4");
		VedioShowPlayerActivity a = Robolectric.buildActivity(VedioShowPlayerActivity.class, in).setup().get();
		assertNull(click(a, R.id.video_play));
		assertEquals(a.getString(R.string.check_net_status), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void likeIsPostedAndCounted() {
		SignInTest.signIn(R.id.qqBtn);
		Intent next = click(openVideo(), R.id.video_sign);
		assertEquals(1, ReplacementServer.likes(1));
		assertEquals("赞一个", ShadowToast.getTextOfLatestToast());
		assertEquals(CommentHomePage.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("isComment", -1));
	}

	@Test
	public void commentIsPostedAndShownInItsList() throws Exception {
		SignInTest.signIn(R.id.sinaBtn);
		CommentHomePage page = Robolectric.buildActivity(CommentHomePage.class, click(openVideo(), R.id.video_comment)).setup().get();
		((EditText) page.findViewById(R.id.editText)).setText("很有帮助，谢谢！");
		page.findViewById(R.id.comment).performClick();
		assertTrue(page.isFinishing());
		ListView list = (ListView) openVideo().findViewById(R.id.comment_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("很有帮助，谢谢！", row(list, 0, R.id.Comment_Body));
		assertEquals("快乐妈妈", row(list, 0, R.id.Commenter));

		// a school's comment page, as SchoolDetailActivity opens it
		Intent in = new Intent().putExtra("id", 3).putExtra("account_type", 1).putExtra("isComment", 1).putExtra("comment_type", 1);
		page = Robolectric.buildActivity(CommentHomePage.class, in).setup().get();
		((EditText) page.findViewById(R.id.editText)).setText("校园很漂亮");
		page.findViewById(R.id.comment).performClick();
		List<HashMap<String, Object>> school = NewsService.parseSchoolCommentListJSON(3);
		assertEquals(2, school.size());
		assertEquals("校园很漂亮", school.get(0).get("ItemBody"));
		assertEquals(3, NewsService.parseCommentListJSON(1).size());
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		SignInTest.signIn(R.id.sinaBtn);
		CommentHomePage page = Robolectric.buildActivity(CommentHomePage.class, click(openVideo(), R.id.video_comment)).setup().get();
		page.findViewById(R.id.comment).performClick();
		assertEquals("请输入评论内容...", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		assertEquals(2, NewsService.parseCommentListJSON(1).size());
	}
}
