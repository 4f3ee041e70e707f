/*
 * loadDrawable checks the per-instance cache. On a miss it starts a new thread that fetches
 * through NewsService.loadImageFromUrl, then posts to the main looper to store the picture and
 * call back. Entries are soft references, so the garbage collector can drop pictures under memory
 * pressure; a dropped picture counts as a miss and is fetched again.
 */
package com.beldano.kankannews.comment;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.beldano.kankannews.jsondata.NewsService;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads pictures on another thread and keeps them in a SoftReference cache. The callback and all
 * cache access run on the main thread.
 */
public class AsyncImageLoader {

	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * Bound to the main looper, so the posted cache write and callback run on the main thread
	 * whatever thread built the loader.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Returns the cached picture, or null while it is being loaded; the callback gets it when it
	 * arrives (not when loading fails).
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		// A cleared soft reference counts as a miss, just like a missing key.
		if (softReference != null && softReference.get() != null) {
			return softReference.get();
		}
		// Each miss starts its own thread, so a url requested again before its first load lands is
		// fetched again.
		new Thread() {
			public void run() {
				try {
					final Drawable drawable = NewsService.loadImageFromUrl(imageUrl);
					// createFromStream gives null for data it cannot decode; such a url stays
					// uncached and its callback never runs.
					if (drawable == null)
						return;
					handler.post(new Runnable() {
						public void run() {
							imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
							imageCallback.imageLoaded(drawable, imageUrl);
						}
					});
				} catch (IOException e) {
					// A network failure is only printed, and the caller keeps its default picture.
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}
}
