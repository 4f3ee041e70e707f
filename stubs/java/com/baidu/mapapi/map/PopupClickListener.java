// Stand-in for the Baidu map SDK: told when a popup bubble is tapped.
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
