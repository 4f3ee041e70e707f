/*
 * Runs queued IHHAPI jobs one at a time on a single low-priority background thread and reports
 * each result to listeners through a Handler. startSync appends to a FIFO queue and wakes the
 * worker. The worker runs the job and posts a success or failure message, which the Handler passes
 * to every listener. init must run before getInstance, which otherwise returns null.
 */
package com.beldano.kankannews.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class NetworkMgr {
	private static final int MSG_SYNC_SUCCEED = 0;
	private static final int MSG_SYNC_FAILED = 1;
	private static NetworkMgr instance = null;
	
	public static NetworkMgr getInstance() {
		return instance;
	}
	
	public static void init(Context context) {
		
		// Only the first init creates the manager, so the Context and thread of the first caller
		// are the ones kept.
		if (instance == null) {
			instance = new NetworkMgr(context);
		}
	}

	private final Context context;
	private final Queue<IHHAPI<?>> apis;
	private final List<NetworkListener> listeners;
	private final APICallingThread apiCallingThread;
	private final Handler handler;
	
	@SuppressLint("HandlerLeak")
	private NetworkMgr(Context context) {
		this.context = context;
		this.apis = new LinkedList<IHHAPI<?>>();
		this.listeners = new LinkedList<NetworkListener>();
		this.apiCallingThread = new APICallingThread();
		this.apiCallingThread.setPriority(Thread.MIN_PRIORITY);
		this.apiCallingThread.start();
		// A Handler built without a Looper binds to the constructing thread's Looper, so init must
		// run on a thread that has one, and listeners are called on that thread.
		this.handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SYNC_SUCCEED: {
					for (NetworkListener listener : listeners) {
						listener.onAPICallFinished((IHHAPI<?>) msg.obj, true);
					}
				} break;
				case MSG_SYNC_FAILED: {
					for (NetworkListener listener : listeners) {
						listener.onAPICallFinished((IHHAPI<?>) msg.obj, false);
					}
				} break;
				}
			}
			
		};
	}
	
	public void addListener(NetworkListener listener) {
		this.listeners.add(listener);
	}
	
	private void notifyAPICallFailed(IHHAPI<?> api) {
		Message msg = handler.obtainMessage(MSG_SYNC_FAILED, api);
		handler.sendMessage(msg);
	}
	
	private void notifyAPICallSucceeded(IHHAPI<?> api) {
		Message msg = handler.obtainMessage(MSG_SYNC_SUCCEED, api);
		handler.sendMessage(msg);
	}
	
	public void removeListener(NetworkListener listener) {
		this.listeners.remove(listener);
	}
	
	public void startSync(IHHAPI<?> api) {
		synchronized (this.apis) {
			this.apis.add(api);
			// Wakes the worker blocked in wait on the same monitor; both sides must hold the apis
			// lock.
			this.apis.notify();
		}
	}
	
	private class APICallingThread extends Thread {

		@Override
		public void run() {
			while (true) {
				IHHAPI<?> api = null;
				synchronized (apis) {
					// Emptiness is rechecked after every wake-up because wait can return with
					// nothing queued, for example after an interrupt, which is only printed.
					while (apis.isEmpty()) {
						try {
							apis.wait();
						} catch (InterruptedException exception) {
							exception.printStackTrace();
						}
					}
					
					api = apis.remove();
				}
				
				boolean result = false;
				try {
					// A thrown exception leaves result false, so it is reported the same way as a
					// false return.
					result = api.call(context);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				
				if (result) {
					notifyAPICallSucceeded(api);
				} else {
					notifyAPICallFailed(api);
				}
			}
		}
		
	}
}
