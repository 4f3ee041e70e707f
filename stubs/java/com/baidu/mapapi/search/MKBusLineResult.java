// Stand-in for the Baidu map SDK: a bus line search result (the app reads nothing from it).
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
