/*
 * Opens an HTTP POST connection with ten-second connect and read timeouts, writes the form body as
 * UTF-8 bytes, and hands back the still-open connection so the caller reads the status and
 * response from it.
 */
package com.beldano.kankannews.upload;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

	/** Posts body as a url-encoded form; the caller reads the answer from the open connection. */
	public static HttpURLConnection postConnection(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// A server that never answers makes connecting or reading throw after 10000 ms instead of
		// blocking the calling thread indefinitely.
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = conn.getOutputStream();
		os.write(body.getBytes("UTF-8"));
		os.close();
		return conn;
	}
}
