/*
 * Builds the playback screen in onCreate: the MediaController is anchored to the VideoView so its
 * controls show over it, then the video URI is set and playback starts at once, with no wait for a
 * user tap.
 */
package com.beldano.kankannews.vedioplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.beldano.kankannews.slidingmenu.R;

/**
 * Plays the "video_source" extra in a VideoView with a MediaController.
 */
public class PlayVideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_video);

		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_source")));
		videoView.requestFocus();
		videoView.start();
	}
}
