// Stand-in for the Baidu map SDK: a reverse-geocoding result.
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public MKGeocoderAddressComponent addressComponents;
}
