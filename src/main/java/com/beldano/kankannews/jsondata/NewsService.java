/*
 * Every read goes through get, which opens BASE plus the call with timeouts, and read, which
 * buffers the whole body and parses it as one JSON object. Writes go through post, which builds a
 * URL-encoded form, sends it via NetworkUtils.postConnection and then uses the same read. The
 * news, map and maps helpers turn JSON into News lists or string-valued maps, and the public
 * methods put them at fixed positions that screens index. All calls block the calling thread and
 * throw on network, HTTP or JSON failure; none of them retries.
 */
package com.beldano.kankannews.jsondata;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.beldano.kankannews.jsondata.VoteAct.VoteItem;
import com.beldano.kankannews.slidingmenu.R;
import com.beldano.kankannews.upload.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The app's calls to the mobile API: GET BASE + call for reads, form POSTs for writes, JSON
 * answers parsed into the lists and maps the screens read.
 */
public class NewsService {
	public static final String BASE = "http://video.example/appcms/api/mobile/";

	public static ArrayList<ArrayList<News>> getJSONMainPageNews() throws Exception {
		JSONObject o = get("mainPageNews");
		ArrayList<ArrayList<News>> list = new ArrayList<ArrayList<News>>();
		// Index 0 holds the header items and index 1 the list items; callers index by these
		// positions.
		list.add(news(o.getJSONArray("header")));
		list.add(news(o.getJSONArray("list")));
		return list;
	}

	public static ArrayList<ArrayList<Object>> getJSONProgrameProcast() throws Exception {
		JSONObject o = get("programeProcast");
		// Four lists in fixed order: 0 header News, 1 one VoteAct per vote with its items in JSON
		// order, 2 a single VoteAct built from activity, 3 uploaded News. A missing votes, items
		// or activity key throws and fails the whole call.
		ArrayList<ArrayList<Object>> list = new ArrayList<ArrayList<Object>>();
		list.add(new ArrayList<Object>(news(o.getJSONArray("header"))));
		ArrayList<Object> acts = new ArrayList<Object>();
		JSONArray votes = o.getJSONArray("votes");
		for (int i = 0; i < votes.length(); i++) {
			JSONObject v = votes.getJSONObject(i);
			VoteAct act = new VoteAct(v.getInt("id"), v.getString("title"), v.getInt("total"),
					v.optString("ismutiple"), v.optBoolean("isactive"), new ArrayList<VoteItem>());
			JSONArray items = v.getJSONArray("items");
			for (int j = 0; j < items.length(); j++) {
				JSONObject item = items.getJSONObject(j);
				act.getItems().add(act.getVoteItemInstance(item.getInt("id"), item.getString("title"), item.getInt("count")));
			}
			acts.add(act);
		}
		list.add(acts);
		JSONObject a = o.getJSONObject("activity");
		ArrayList<Object> intro = new ArrayList<Object>();
		intro.add(new VoteAct(a.getInt("id"), a.getString("title"), a.getString("content")));
		list.add(intro);
		list.add(new ArrayList<Object>(news(o.getJSONArray("uploads"))));
		return list;
	}

	public static ArrayList<News> getJSONProgrameList() throws Exception {
		return news(get("programeList").getJSONArray("list"));
	}

	public static HashMap<String, Object> getJSONVedioDetail(Integer id) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The key is id's decimal text, so id 42 gives {"42": playUrl}; id must not be null, and a
		// missing playUrl throws.
		map.put(id.toString(), get("videoDetail?id=" + id).getString("playUrl"));
		return map;
	}

	public static List<HashMap<String, Object>> parseCommentListJSON(int id) throws Exception {
		// Comment type 0 here and 1 for the school variant; comments handles both the same way.
		return comments(0, id);
	}

	public static List<HashMap<String, Object>> parseSchoolCommentListJSON(int id) throws Exception {
		return comments(1, id);
	}

	public static ArrayList<HashMap<String, Object>> getJSONMyParentsClub(int uid) throws Exception {
		JSONObject o = get("myParentsClub?uid=" + uid);
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Index 0 is the user, 1 the activity, and the uploads start at 2, so a club with three
		// uploads gives five maps.
		list.add(map(o.getJSONObject("user")));
		list.add(map(o.getJSONObject("activity")));
		list.addAll(maps(o.getJSONArray("uploads")));
		return list;
	}

	/** An empty list follows the last page. */
	public static List<HashMap<String, Object>> parseJiaoweiNoticeListJSON(int page) throws Exception {
		// page goes into the query as its decimal digits.
		return maps(get("noticeList?page=" + page).getJSONArray("list"));
	}

	public static List<HashMap<String, Object>> parseSchoolInfoJSON(int id) throws Exception {
		return maps(get("schoolInfo?id=" + id).getJSONArray("list"));
	}

	public static ArrayList<HashMap<String, Object>> parseVoteResultJSON() throws Exception {
		ArrayList<HashMap<String, Object>> list = maps(get("voteResult").getJSONArray("list"));
		for (HashMap<String, Object> m : list) {
			// Built from the map's text values: title "A" and count "3" give "A：3票"; a missing key
			// shows as "null".
			m.put("ItemText", m.get("title") + "：" + m.get("count") + "票");
			// Every row gets the same drawable resource id, stored as decimal text.
			m.put("img", String.valueOf(R.drawable.performance));
		}
		return list;
	}

	/** The token is the server's clock in epoch seconds. */
	public static String getServerTimeToken() throws Exception {
		return get("serverTime").getString("token");
	}

	public static Long getUnencryptTime_1(String token) {
		// The token must be a decimal number such as "120", or Long.valueOf throws
		// NumberFormatException.
		return Long.valueOf(token);
	}

	public static Boolean postRecomment(String url, Integer id, String encode) throws Exception {
		// url is used as given, without BASE, and the result is false when the answer has no
		// usable result value.
		return post(url, encode, "id", id).optBoolean("result");
	}

	public static boolean postPoll(int itemId, String encode) throws Exception {
		return post(BASE + "poll", encode, "item_id", itemId).optBoolean("result");
	}

	public static boolean postComment(int id, int commentType, int accountType, int uid, String content) throws Exception {
		// A null encode makes post use UTF-8.
		return post(BASE + "comment", null, "id", id, "comment_type", commentType,
				"account_type", accountType, "uid", uid, "content", content).optBoolean("result");
	}

	public static boolean postSignUp(String name, String age, String gender, String contact, String skill, String topic) throws Exception {
		return post(BASE + "signUp", null, "name", name, "age", age, "gender", gender,
				"contact", contact, "skill", skill, "topic", topic).optBoolean("result");
	}

	public static Bitmap getHttpBitmap(String url) {
		return RemoteImageHelper.getHttpBitmap(url);
	}

	/**
	 * Fetches exactly as getHttpBitmap does.
	 */
	public static Bitmap getHttpOriginalBitmap(String url) {
		return RemoteImageHelper.getHttpBitmap(url);
	}

	public static Drawable loadImageFromUrl(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		// Returns null for data it cannot decode; AsyncImageLoader relies on that to skip caching.
		Drawable d = Drawable.createFromStream(in, "src");
		in.close();
		return d;
	}

	private static List<HashMap<String, Object>> comments(int type, int id) throws Exception {
		List<HashMap<String, Object>> list = maps(get("commentList?type=" + type + "&id=" + id).getJSONArray("list"));
		for (HashMap<String, Object> m : list) {
			// Renames the keys to the ones the comment rows read; a source key that is absent
			// leaves the new key mapped to null, because remove returns null.
			m.put("ItemImage", m.remove("avatar"));
			m.put("ItemCommenter", m.remove("commenter"));
			m.put("ItemBody", m.remove("body"));
			m.put("ItemPublishTime", m.remove("time"));
		}
		return list;
	}

	/** News objects; an image that is a JSON array stays its JSON text. */
	private static ArrayList<News> news(JSONArray a) throws Exception {
		ArrayList<News> list = new ArrayList<News>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			News n = new News();
			// getInt makes id required, so one item without a numeric id fails the whole array;
			// optString turns the other missing fields into empty strings.
			n.setId(o.getInt("id"));
			n.setTitle(o.optString("title"));
			n.setBody(o.optString("body"));
			n.setImage(o.optString("image"));
			n.setPlayUrl(o.optString("playUrl"));
			list.add(n);
		}
		return list;
	}

	/** Every value as text (numbers as digits, arrays as their JSON text). */
	private static HashMap<String, Object> map(JSONObject o) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		for (Iterator<String> keys = o.keys(); keys.hasNext();) {
			String key = keys.next();
			m.put(key, o.optString(key));
		}
		return m;
	}

	private static ArrayList<HashMap<String, Object>> maps(JSONArray a) throws Exception {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Objects keep their JSON order, so list index i matches array index i.
		for (int i = 0; i < a.length(); i++) {
			list.add(map(a.getJSONObject(i)));
		}
		return list;
	}

	private static JSONObject get(String call) throws Exception {
		// call may carry its own query string; the ids callers add are numbers, which need no
		// encoding.
		HttpURLConnection conn = (HttpURLConnection) new URL(BASE + call).openConnection();
		// Connect gives up after 5 s and reading after 10 s, each throwing a timeout exception.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		return read(conn);
	}

	/** Posts the name/value pairs as a form, URL-encoded in encode (UTF-8 when null). */
	private static JSONObject post(String url, String encode, Object... form) throws Exception {
		StringBuilder sb = new StringBuilder();
		// form alternates name and value: ("id", 5, "content", "a b") gives id=5&content=a+b.
		// Names are appended unencoded, and String.valueOf turns a null value into "null".
		for (int i = 0; i < form.length; i += 2) {
			sb.append(i == 0 ? "" : "&").append(form[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(form[i + 1]), encode != null ? encode : "UTF-8"));
		}
		return read(NetworkUtils.postConnection(url, sb.toString()));
	}

	private static JSONObject read(HttpURLConnection conn) throws Exception {
		// getInputStream throws for an error status, so only successful answers reach the parser.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		// The whole body is decoded at once, so multi-byte characters split across buffer reads
		// stay whole; a body that is not a JSON object throws.
		return new JSONObject(out.toString("UTF-8"));
	}
}
