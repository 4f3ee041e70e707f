/*
 * Streams one local file to a URL as a single multipart/form-data POST part and keeps the server's
 * reply as text. upload() writes the part header and then copies the file in chunks, reporting
 * progress to an optional listener. It then writes the closing boundary and reads the response
 * only after the request body is closed. The call blocks, so it must run off the UI thread, and
 * getResponse() means something only after upload() returns.
 */
package com.beldano.kankannews.upload;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpFileUploader {
	public interface OnBytesWrittenListener {
		/**
		 * Called on the uploading thread after each chunk with the running total, then once more
		 * with both values equal to the total after the closing boundary is written.
		 */
		void onBytesWritten(long writtenLength, long totalLength);
	}
	
	private final URL connectURL;
	private final String paramName;
	/**
	 * Taken from File.length() at construction, so a file that does not exist gives 0.
	 */
	private final long totalLength;
	private File file;
	/**
	 * Summed over every chunk and never reset, so each upload attempt needs a new instance.
	 */
	private int writtenLength;
	private OnBytesWrittenListener onBytesWrittenListener;
	/**
	 * Stays null unless the request and the response read both succeed, since every failure path
	 * skips the assignment.
	 */
	private String response;
	
	private static int BUFFER_SIZE = 8192;
	
	public OnBytesWrittenListener getOnBytesWrittenListener() {
		return onBytesWrittenListener;
	}
	
	public String getResponse(){
		return response;
	}
	
	public long getTotalLength() {
		return totalLength;
	}
	
	public int getWrittenLength() {
		return writtenLength;
	}

	public void setOnBytesWrittenListener(OnBytesWrittenListener listener) {
		this.onBytesWrittenListener = listener;
	}

	private FileInputStream fileInputStream;

	public HttpFileUploader(String urlString, String paramName, String fileName) throws MalformedURLException {
		this.connectURL = new URL(urlString);
		this.file = new File(fileName);
		this.paramName = paramName;
		totalLength = file.length();
	}

	public void upload(){
		
		try {
			fileInputStream = new FileInputStream( file );
		} catch(FileNotFoundException fileException) {
			return;
		}
			
		String iFileName = file.getName();
		String lineEnd = "\r\n";
	    String twoHyphens = "--";
	    String boundary =  "*****";
	    String TAG = "3rd";
	    
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) connectURL.openConnection();
			conn.setReadTimeout(10 * 1000);
			conn.setConnectTimeout(10 * 1000);
			// Sends the body as it is written instead of buffering the whole file to compute a
			// Content-Length; it must be set before connect().
			conn.setChunkedStreamingMode(BUFFER_SIZE);
					
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
			
			conn.connect();
			
			DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );
	
			// multipart part header for the file
			dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\""+ paramName + "\";filename=\"" + iFileName + "\"" + lineEnd);
			dos.writeBytes(lineEnd);
	
			Log.e(TAG,"Headers are written");
							
			// create a buffer of maximum size
			byte[] buffer = new byte[BUFFER_SIZE];
			// read file and write it into form...
			int bytesRead = fileInputStream.read(buffer, 0, BUFFER_SIZE);
			// For example, a 20000-byte file goes out as 8192, 8192 and 3616 bytes, reporting
			// 8192, 16384 and 20000.
			while (bytesRead > 0) {
				dos.write(buffer, 0, bytesRead);
				dos.flush();
				writtenLength += bytesRead;
				if (onBytesWrittenListener != null) {
					onBytesWrittenListener.onBytesWritten(writtenLength, totalLength);
				}
					bytesRead = fileInputStream.read(buffer, 0, BUFFER_SIZE);
					try {
						// The 10 ms pause per chunk caps throughput: a 10 MB file of 1280 chunks
						// sleeps at least 12.8 s. An interrupt is only printed and the loop goes
						// on.
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}
				
			// send multipart form data necessary after file data...
			dos.writeBytes(lineEnd);
			// The boundary followed by "--" marks the last part.
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
				
			// close streams
			fileInputStream.close();
			
			dos.flush();
			dos.close();
			if(onBytesWrittenListener != null) {
				onBytesWrittenListener.onBytesWritten(totalLength, totalLength);
			}
			Log.e(TAG, "File is written");
			
			// read the response body from the server
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			int read = 0;
			StringBuilder sb = new StringBuilder();
			char[] buffer1 = new char[BUFFER_SIZE];
			while ((read = reader.read(buffer1, 0, BUFFER_SIZE)) != -1) {
				sb.append(buffer1, 0, read);
			}
			reader.close();
			
			this.response = sb.toString();
			
			Log.i("Response", response);
		} catch (MalformedURLException ex) {
			Log.e(TAG, "error: " + ex.getMessage(), ex);
		} catch (IOException ioe) {
			Log.e(TAG, "error: " + ioe.getMessage(), ioe);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			try {
				fileInputStream.close();
			} catch (IOException e) {
			}
		}
		
		return ;	
	}
}
