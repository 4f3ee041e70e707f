// Stand-in for the Baidu map SDK: a search suggestion result (the app reads nothing from it).
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
