// Stand-in for the Baidu map SDK: one place found by a search.
package com.baidu.mapapi.search;

public class MKPoiInfo {
	public String name;
}
