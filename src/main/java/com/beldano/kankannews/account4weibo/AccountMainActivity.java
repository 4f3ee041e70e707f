/*
 * Shows a back button and two sign-in buttons, one for Sina and one for Tencent. Each sign-in
 * button starts WeiboSignIn; on success the callback turns the lifetime in seconds into an
 * absolute expiry and stores the token in that provider's store. signedIn then records the UID and
 * closes the screen. Sina's expiry is stored as a long by AccessTokenKeeper, while Tencent's is
 * stored as decimal text through PreferenceUtil.
 */
package com.beldano.kankannews.account4weibo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.beldano.kankannews.account4weibo.tencentweibo.PreferenceUtil;
import com.beldano.kankannews.slidingmenu.R;

import weibo.signin.WeiboSignIn;

/**
 * Weibo sign-in screen. Sina keeps its token through AccessTokenKeeper, Tencent keeps
 * TX_ACCESS_TOKEN and TX_EXPIRES_TIME (epoch milliseconds); both keep the user's UID. The screen
 * then closes, back to the one that opened it.
 */
public class AccountMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allweibo_accounts);

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button sinaBtn = (Button) findViewById(R.id.sinaBtn);
		sinaBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WeiboSignIn.signIn(new WeiboSignIn.Callback() {
					public void onSignedIn(String accessToken, long expiresIn, int uid) {
						// expiresIn is in seconds and the multiplication turns it into
						// milliseconds: 7200 gives now + 7,200,000.
						AccessTokenKeeper.keep(AccountMainActivity.this, accessToken,
								System.currentTimeMillis() + expiresIn * 1000);
						signedIn(uid);
					}
				});
			}
		});

		Button qqBtn = (Button) findViewById(R.id.qqBtn);
		qqBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WeiboSignIn.signIn(new WeiboSignIn.Callback() {
					public void onSignedIn(String accessToken, long expiresIn, int uid) {
						PreferenceUtil pu = PreferenceUtil.getInstance(AccountMainActivity.this);
						pu.putString("TX_ACCESS_TOKEN", accessToken);
						// Stored as text, so a reader has to parse it back into a long before
						// comparing it with the clock.
						pu.putString("TX_EXPIRES_TIME", String.valueOf(System.currentTimeMillis() + expiresIn * 1000));
						signedIn(uid);
					}
				});
			}
		});
	}

	/**
	 * Both providers write the same UID key, so the latest sign-in overwrites the UID whichever
	 * provider it used.
	 */
	private void signedIn(int uid) {
		PreferenceUtil.getInstance(this).putInt("UID", uid);
		Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
		finish();
	}
}
