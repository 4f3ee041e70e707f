// Stand-in for the Baidu map SDK: a walking route result (the app reads nothing from it).
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
