/*
 * Shows the about_me layout in an Activity whose window has no title bar.
 */
package com.beldano.kankannews.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

public class AboutMeActivity extends Activity{

	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		// This must run before setContentView, or Android throws when the window feature is
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		setContentView(R.layout.about_me);
	}
	
}
