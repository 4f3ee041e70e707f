// Stand-in for the Baidu map SDK's engine manager: the stand-in map needs no engine, so it only
// answers the lifecycle calls.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
