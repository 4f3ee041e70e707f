/*
 * Builds and starts a Baidu BMapManager, using the context passed in or, when that is null, the
 * one given to the constructor. Every call creates and starts a new manager, which the caller
 * keeps.
 */
package com.beldano.kankannews.schoolmap;

import android.content.Context;

import com.baidu.mapapi.BMapManager;

/**
 * 地图管理类：建立并启动百度地图管理器
 */
public class MapManagerClass {
	private Context mContext;

	public MapManagerClass(Context context) {
		mContext = context;
	}

	public BMapManager getMapManager(Context context) {
		BMapManager mapManager = new BMapManager(context != null ? context : mContext);
		mapManager.start();
		return mapManager;
	}
}
