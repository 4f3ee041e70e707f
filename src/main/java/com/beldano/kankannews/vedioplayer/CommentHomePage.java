/*
 * Shows a comment box; a tap on the comment button sends the typed text to
 * NewsService.postComment, together with the id, comment type and account type from the launching
 * intent and the UID kept in preferences. A true result shows a success toast and closes the
 * screen. A false result or an exception keeps the screen open with a failure toast, so the user
 * can try again.
 */
package com.beldano.kankannews.vedioplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.beldano.kankannews.account4weibo.tencentweibo.PreferenceUtil;
import com.beldano.kankannews.jsondata.NewsService;
import com.beldano.kankannews.slidingmenu.R;

/**
 * Posts the typed comment on a video (comment_type 0) or a school (comment_type 1) as the
 * signed-in user, then closes. An empty comment is refused.
 */
public class CommentHomePage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_homepage);

		Intent intent = getIntent();
		// Missing extras fall back to id -1, comment type 0 and account type 1. The values are
		// final so the click listener can read them.
		final int id = intent.getIntExtra("id", -1);
		final int comment_type = intent.getIntExtra("comment_type", 0);
		final int account_type = intent.getIntExtra("account_type", 1);
		final EditText editText = (EditText) findViewById(R.id.editText);

		Button comment = (Button) findViewById(R.id.comment);
		comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = editText.getText().toString();
				if (TextUtils.isEmpty(text)) {
					Toast.makeText(CommentHomePage.this, "请输入评论内容...", Toast.LENGTH_SHORT).show();
					return;
				}
				// Without a stored UID, the post goes out with uid -1.
				int uid = PreferenceUtil.getInstance(CommentHomePage.this).getInt("UID", -1);
				boolean ret = false;
				try {
					ret = NewsService.postComment(id, comment_type, account_type, uid, text);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (ret) {
					Toast.makeText(CommentHomePage.this, "评论成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(CommentHomePage.this, "评论失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
