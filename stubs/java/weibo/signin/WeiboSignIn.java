/*
 * Stand-in for the Weibo (Sina/Tencent) sign-in service, which can't be had here. It answers at
 * once with a newly generated access token, its lifetime in seconds and the account's uid, taken
 * from the system property "weibo.uid" (default 1001).
 */
package weibo.signin;

import java.util.UUID;

public class WeiboSignIn {

	/** Lifetime of each token handed out, in seconds (one day). */
	public static final long EXPIRES_IN = 24 * 60 * 60;

	public interface Callback {
		void onSignedIn(String accessToken, long expiresIn, int uid);
	}

	public static void signIn(Callback callback) {
		callback.onSignedIn(UUID.randomUUID().toString(), EXPIRES_IN, Integer.getInteger("weibo.uid", 1001));
	}
}
