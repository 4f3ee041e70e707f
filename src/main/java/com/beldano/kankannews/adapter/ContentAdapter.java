/*
 * Binds News items to listview_item_layout rows. Title and body are set directly; the icon goes
 * through AsyncImageLoader. The icon address is unpacked from JSON array text and stored in the
 * ImageView's tag. A cached picture is set at once; otherwise a default shows until the loader's
 * callback finds the row with that tag in mListView. The adapter holds the caller's list itself,
 * so changes to that list show after notifyDataSetChanged.
 */
package com.beldano.kankannews.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldano.kankannews.comment.AsyncImageLoader;
import com.beldano.kankannews.jsondata.News;
import com.beldano.kankannews.slidingmenu.R;

import java.util.ArrayList;

/**
 * Rows of news: icon, title and body. An icon that arrives later finds its row through the
 * ListView by the image address kept in the ImageView's tag.
 */
public class ContentAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<News> mList;
	private ListView mListView;
	/**
	 * Each adapter has its own loader, so pictures cached here are not shared with other lists.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public ContentAdapter(Context context, ArrayList<News> list, ListView listView) {
		mContext = context;
		mList = list;
		mListView = listView;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused without a holder; every view below is overwritten, so nothing
		// from its previous item stays visible.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_layout, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.programe_image);
		TextView title = (TextView) convertView.findViewById(R.id.programe_title);
		TextView body = (TextView) convertView.findViewById(R.id.programe_body);
		News news = mList.get(position);
		title.setText(news.getTitle());
		body.setText(news.getBody());

		// A JSON array text like ["http:\/\/a\/b.png"] gives the text between its first two quotes.
		String imageUrl = news.getImage();
		// An address with no quote passes unchanged; an empty string from NewsService also passes
		// unchanged.
		if (imageUrl != null && imageUrl.contains("\"")) {
			// Splitting ["x"] on quotes gives "[", "x" and "]", so element 1 is the address;
			// removing backslashes undoes JSON's escaped slashes.
			imageUrl = imageUrl.split("\"")[1].replace("\\", "");
		}
		// The tag has to be set before loadDrawable, so that the callback can find this row when
		// the picture arrives.
		image.setTag(imageUrl);
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// A recycled row carries another tag by now and is left alone.
				ImageView imageView = (ImageView) mListView.findViewWithTag(imageUrl);
				if (imageView != null && imageDrawable != null) {
					imageView.setImageDrawable(imageDrawable);
				}
			}
		});
		// A cache hit returns the picture now and the callback never runs; a miss returns null, so
		// the default shows in the meantime.
		if (cachedImage == null) {
			image.setImageResource(R.drawable.program_defualt);
		} else {
			image.setImageDrawable(cachedImage);
		}
		return convertView;
	}
}
