/*
 * Posts the metadata of a video whose file is already uploaded as form parameters and treats HTTP
 * 200 as success. The constructor only stores the values. call, run on NetworkMgr's worker thread,
 * builds the parameter map, opens a POST through NetworkUtils and returns whether the status was
 * 200.
 */
package com.beldano.kankannews.upload;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.SortedMap;
import java.util.TreeMap;

public class UploadVideoInfoAPI implements IHHAPI<Object> {
	private final String fileName;
	private final String title;
	private final String memo;
	private final String tags;
	private final String cid;
	private String uid;
	
	public UploadVideoInfoAPI(String fileName, String title, String memo, String tags, String cid, String uid) {
		this.fileName = fileName;
		this.title = title;
		this.memo = memo;
		this.tags = tags;
		this.cid = cid;
		this.uid=uid;
	}
	
	@Override
	public boolean call(Context context) {
		boolean result = false;
		
		// A TreeMap keeps the parameters ordered by key name when they are handed to
		// ApiUtils.decorateParams.
		SortedMap<String, String> params =new TreeMap<String, String>(); 
		params.put("fileName",fileName);
		params.put("title",title);
		params.put("memo",memo);
		params.put("tags",tags);
		params.put("webCols",cid);
		params.put("webid", "33");
		params.put("author",uid);
		
		try {
			String url = "http://203.0.113.10/oms/video-upload/v/upload/do2.php";
			
			HttpURLConnection connection = NetworkUtils.postConnection(url, ApiUtils.decorateParams(params));
			
			// Any other status, or an IOException, leaves result false; the response body is never
			// read.
			result= (connection.getResponseCode() == 200);
			connection.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public Object getData() {
		// No result is produced, so this always returns null.
		return null;
	}

}
