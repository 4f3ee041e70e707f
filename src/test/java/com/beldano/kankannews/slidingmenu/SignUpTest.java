/*
 * Robolectric tests for the sign-up form in WoYaoBaomingActivity. A fresh screen is built before
 * each test, fill sets the name, age and contact fields, and the send button either posts the form
 * to the stub server or shows a toast refusing it. One test checks that every field reaches the
 * server with the right values; the other checks that a blank name or empty contact stops the
 * post.
 */
package com.beldano.kankannews.slidingmenu;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import com.beldano.kankannews.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AppTestCase {
	Activity activity;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(WoYaoBaomingActivity.class).setup().get();
	}

	@Test
	public void filledFormReachesTheServer() {
		fill("张小明", "8", "13800001111");
		((EditText) activity.findViewById(R.id.skill)).setText("唱歌");
		((EditText) activity.findViewById(R.id.topic)).setText("我的暑假");
		((RadioButton) activity.findViewById(R.id.gender_right)).setChecked(true);
		// With gender_right checked, the server must receive 女 as the gender.
		activity.findViewById(R.id.send).performClick();
		// The success toast appears and exactly one sign-up is recorded.
		assertEquals("报名成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ReplacementServer.signUps().size());
		Map<String, String> s = ReplacementServer.signUps().get(0);
		// Joining the six fields with | compares all of them in one assertion, with a readable
		// diff on failure.
		assertEquals("张小明|8|女|13800001111|唱歌|我的暑假", s.get("name") + "|" + s.get("age") + "|" + s.get("gender")
				+ "|" + s.get("contact") + "|" + s.get("skill") + "|" + s.get("topic"));
	}

	@Test
	public void missingNameOrContactIsRefused() {
		// A single space counts as a missing name, so the name is trimmed before the check.
		fill(" ", "8", "13800001111");
		activity.findViewById(R.id.send).performClick();
		assertEquals("请输入姓名...", ShadowToast.getTextOfLatestToast());
		// With the name given, the empty contact gets its own toast.
		fill("张小明", "8", "");
		activity.findViewById(R.id.send).performClick();
		assertEquals("请输入联系方式...", ShadowToast.getTextOfLatestToast());
		// Neither refused form reached the server.
		assertTrue(ReplacementServer.signUps().isEmpty());
	}

	private void fill(String name, String age, String contact) {
		((EditText) activity.findViewById(R.id.name)).setText(name);
		((EditText) activity.findViewById(R.id.age)).setText(age);
		((EditText) activity.findViewById(R.id.contact)).setText(contact);
	}
}
