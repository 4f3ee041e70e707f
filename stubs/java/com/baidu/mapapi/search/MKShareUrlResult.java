// Stand-in for the Baidu map SDK: a share-link result (the app reads nothing from it).
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
