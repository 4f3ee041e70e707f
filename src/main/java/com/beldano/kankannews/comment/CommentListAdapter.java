/*
 * Binds CommentClass items to comment_item_layout rows. A MapListViewCache holder, kept in each
 * row's tag, avoids repeated view lookups. The avatar url goes into the ImageView's tag; when
 * AsyncImageLoader delivers the picture, the callback searches listView for that tag, so the
 * picture lands only in a row still showing that avatar. header_default shows until then.
 */
package com.beldano.kankannews.comment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.beldano.kankannews.slidingmenu.R;

import java.util.List;

/**
 * Comment rows (comment_item_layout). The commenter's picture is loaded by AsyncImageLoader and
 * set on the ImageView tagged with its url, found through the ListView.
 */
public class CommentListAdapter extends BaseAdapter {

	private Context context;
	private List<CommentClass> list;
	private ListView listView;
	/**
	 * A loader of its own, so this list's avatars are cached apart from other adapters.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public CommentListAdapter(Context context, List<CommentClass> list, ListView listView) {
		this.context = context;
		this.list = list;
		this.listView = listView;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MapListViewCache viewCache;
		// The holder sits in the row view's tag and the url in the ImageView's tag; they are
		// different views, so the two tags never collide.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item_layout, null);
			viewCache = new MapListViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (MapListViewCache) convertView.getTag();
		}
		CommentClass item = list.get(position);
		viewCache.getNickname().setText(item.getNickName());
		viewCache.getComment().setText(item.getComment());
		viewCache.getPublishTime().setText(item.getPublishtime());

		String imageUrl = item.getImageUrl();
		ImageView imageView = viewCache.getImageView();
		// Set before loadDrawable so that the callback can match this row when the picture
		// arrives.
		imageView.setTag(imageUrl);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
				// null when the row has scrolled away or been rebound to another url; the picture
				// stays in the loader's cache, so the next bind of that url gets it straight away.
				if (imageViewByTag != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});
		// A miss returns null while the fetch runs, so the default avatar covers whatever the
		// recycled row showed before.
		if (cachedImage == null) {
			imageView.setImageResource(R.drawable.header_default);
		} else {
			imageView.setImageDrawable(cachedImage);
		}
		return convertView;
	}
}
