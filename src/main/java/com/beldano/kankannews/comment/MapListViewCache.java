/*
 * Caches the child views of one inflated comment row. Each getter looks its view up by id in the
 * base view on its first call and keeps it, so repeated binding of the same row skips further
 * findViewById searches.
 */
package com.beldano.kankannews.comment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.kankannews.slidingmenu.R;

public class MapListViewCache {

	private ImageView imageView;
	private TextView nickname;
	private View baseView;

	private TextView comment;
	private TextView publishtime;

	/**
	 * The base view must hold views with these four ids; if one is missing, its field stays null
	 * and that getter repeats the lookup on every call.
	 */
	public MapListViewCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getNickname() {
		if (nickname == null) {
			nickname = (TextView) baseView.findViewById(R.id.Commenter);
		}
		return nickname;
	}

	public TextView getComment() {
		if (comment == null) {
			comment = (TextView) baseView.findViewById(R.id.Comment_Body);
		}
		return comment;
	}


	public ImageView getImageView() {
		if (imageView == null) {
			imageView = (ImageView) baseView.findViewById(R.id.Comment_Image);
		}
		return imageView;
	}

	public TextView getPublishTime() {
		if (publishtime == null) {
			publishtime = (TextView) baseView.findViewById(R.id.Publish_time);
		}
		return publishtime;
	}
}
