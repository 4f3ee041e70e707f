// Stand-in for the Baidu map SDK: a driving route result (the app reads nothing from it).
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
