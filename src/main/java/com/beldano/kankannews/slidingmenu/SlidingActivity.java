/*
 * Sets up the mainsliding layout and fills the left frame with LeftFragment and the centre frame
 * with SampleListFragment. Fragments open and close the menu through showLeft, which relies on
 * leftFrame having been looked up in onCreate. Camera and file-chooser results are turned into a
 * start of the upload screen.
 */
package com.beldano.kankannews.slidingmenu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.beldano.kankannews.upload.UploadVideoActivity;

/**
 * Start screen: the main page in the centre frame, the side menu in the left frame above it.
 */
public class SlidingActivity extends FragmentActivity {
	View leftFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainsliding);
		leftFrame = findViewById(R.id.left_frame);
		// One commit fills both frames in a single transaction.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.left_frame, new LeftFragment())
				.replace(R.id.center_frame, new SampleListFragment())
				.commit();
	}

	/**
	 * Shows the menu when it is hidden and hides it when it is shown.
	 */
	public void showLeft() {
		// GONE takes the frame out of the layout entirely, rather than only hiding it.
		leftFrame.setVisibility(leftFrame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * The main page's upload picks (200 camera, 100 file chooser) go on to the upload screen; a pick
	 * with no file path is refused.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes fall through with no effect.
		if ((requestCode == 200 || requestCode == 100) && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, UploadVideoActivity.class);
			// On RESULT_OK, data and its uri must be present. Only a file uri yields a path; a
			// content uri gets the toast and no upload screen.
			if ("file".equalsIgnoreCase(data.getData().getScheme())) {
				intent.putExtra("fileName", data.getData().getPath());
			} else {
				Toast.makeText(this, "无法读取所选文件...", Toast.LENGTH_SHORT).show();
				return;
			}
			startActivity(intent);
		}
	}
}
