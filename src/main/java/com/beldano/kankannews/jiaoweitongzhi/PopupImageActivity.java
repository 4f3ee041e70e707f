/*
 * Fetches the bitmap for the "imagepath" extra through RemoteImageHelper while onCreate runs and
 * sets it on the image view. The button closes the screen. The fetch returns before the layout is
 * first drawn, so the screen has no loading state.
 */
package com.beldano.kankannews.jiaoweitongzhi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.beldano.kankannews.jsondata.RemoteImageHelper;
import com.beldano.kankannews.slidingmenu.R;

/**
 * Shows the notice picture named by the "imagepath" extra at full size; the button closes it.
 */
public class PopupImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_img);
		ImageView img = (ImageView) findViewById(R.id.image);
		img.setImageBitmap(RemoteImageHelper.getHttpBitmap(getIntent().getStringExtra("imagepath")));
		Button btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
