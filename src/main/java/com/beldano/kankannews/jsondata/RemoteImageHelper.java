/*
 * Shows remote images in ImageViews. Each loadImage call shows a placeholder, tags the view with
 * the URL and downloads the bitmap on a new thread. A handler built in loadImage takes the result
 * back to the calling thread, scales it to a quarter and sets it if the view still waits for that
 * URL. Downloaded bitmaps are kept in a concurrent map keyed by URL. loadImage must run on a
 * thread with a Looper, usually the main one, for the handler to be built.
 */
package com.beldano.kankannews.jsondata;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.beldano.kankannews.slidingmenu.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class that downloads a remote image and caches it for later use.
 */

public class RemoteImageHelper {

    private final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();

	public void loadImage(final ImageView imageView,final String urlString) {//加载图片方法
		loadImage(imageView, urlString, true);
	}

	public void loadImage(final ImageView imageView, final String urlString, boolean useCache) {//加载图片方法
		if (useCache && cache.containsKey(urlString)) {
			imageView.setImageBitmap(cache.get(urlString));
		}
		imageView.setImageResource(R.drawable.header_default);							
		// The tag names the image the view waits for, so a late download for a recycled view is
		// dropped.
		imageView.setTag(urlString);
		final Handler handler = new Handler(){
			public void handleMessage(Message msg){
				if (!urlString.equals(imageView.getTag()))
					return;
				Matrix matrix = new Matrix(); 
				// Both sides shrink to a quarter, e.g. an 800×600 download is shown at 200×150.
				matrix.postScale(0.25f,0.25f); //长和宽放大缩小的比例. 	       
				Bitmap bm=(Bitmap)msg.obj;
				Log.v("you", "bm="+bm);
				Bitmap temp=null;
				if(bm!=null )
				    temp=Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			    imageView.setImageBitmap(temp);	
			}
		};
		
		Runnable runnable=new Runnable(){
			public void run(){
				Bitmap bp=null;

				try {

			        Log.v("you", "RemoteImageHelper:----urlString="+urlString);
					// getHttpBitmap returns null rather than throwing on any failure; the handler
					// then sets a null bitmap, which clears the view.
					bp=getHttpBitmap(urlString);
					if(bp!=null)
					    cache.put(urlString, bp);
				} catch (Exception e) {
					Log.e(getClass().getSimpleName(), "Image download failed", e);	
					bp=((BitmapDrawable) imageView.getResources().getDrawable(R.drawable.image_fail)).getBitmap();	
				}
				Message msg=handler.obtainMessage(1,bp);
				if(cache!=null)
		            handler.sendMessage(msg);
				
			  }
		};
	    // 启动图片下载线程
		new Thread(runnable).start();
		
	}
	
	 private InputStream download(String urlString) throws MalformedURLException, IOException {
		    InputStream inputStream = (InputStream) new URL(urlString).getContent();
		    return inputStream;
	 }
	
	/**
	 * Backslashes are removed from the path first. A 5 s connect timeout applies, and only status
	 * 200 gets decoded. Any other status, or any exception, gives null; if the stream doesn't
	 * decode, getHeight throws and the catch also returns null.
	 */
	public  static Bitmap getHttpBitmap(String urlpath) {
		 try {
			  urlpath=urlpath.replace("\\", "");
		      URL url = new URL(urlpath);
		      Log.v("you", "urlpath *************  ="+urlpath);
		      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			  conn.setConnectTimeout(5000);
			  conn.setRequestMethod("GET");
			  Log.v("you", "----77777------remoteimagehelper--------conn.getResponseCode()="+conn.getResponseCode());
			  if (conn.getResponseCode() == 200){
				    InputStream inputstream =conn.getInputStream();
				    Bitmap bitmap = BitmapFactory.decodeStream(inputstream);
		
				    int height=bitmap.getHeight();
				    int width=bitmap.getWidth();
		
					      inputstream.close();
					      return bitmap;
					  }
			  } catch (Exception e) {

				  Log.i("MyTag","getHttpBitmap error:"+e.toString());

			  }
			  return null;
		 }
   
}
