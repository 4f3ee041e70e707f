// Stand-in for the Baidu map SDK's search service. The app starts no search, so nothing is ever
// answered to the listener.
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;

public class MKSearch {

	public boolean init(BMapManager manager, MKSearchListener listener) {
		return true;
	}
}
