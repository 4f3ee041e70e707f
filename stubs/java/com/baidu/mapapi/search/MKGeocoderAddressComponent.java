// Stand-in for the Baidu map SDK: the parts of an address.
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
	public String city;
	public String district;
}
