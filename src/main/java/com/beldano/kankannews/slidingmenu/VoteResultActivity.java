/*
 * Shows vote results as a two-column grid of images in a full-screen activity. The data comes from
 * NewsService as a list of maps; each map's "img" value is read as a drawable resource id. Tapping
 * a cell sets the activity title to that map's "ItemText" value.
 */
package com.beldano.kankannews.slidingmenu;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beldano.kankannews.jsondata.NewsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VoteResultActivity extends Activity {
	private GridView mGridView;
	private MyAdapter mAdapter;
	private RelativeLayout rl;
	
	private ArrayList<HashMap<String, Object>> mArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.vote_result);
		Log.v("you", "VoteResultActivity  onCreate-------------------");
		rl = (RelativeLayout) findViewById(R.id.rl);
		mGridView = new GridView(this);
		try {
			Log.v("you", "VoteResultActivity  onCreate--------mArray-----------");
			// On failure mArray stays null and the grid is shown empty.
			mArray = NewsService.parseVoteResultJSON();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter = new MyAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setNumColumns(2);
		rl.addView(mGridView);
		mGridView.setOnItemClickListener(new ItemClickListener());
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// The cast holds because the adapter's items are the HashMaps added from mArray.
			HashMap item = (HashMap) parent.getItemAtPosition(position);
			setTitle((String) item.get("ItemText"));
		}
	}
	

	class MyAdapter extends ArrayAdapter<Map<String, Object>> {
		MyAdapter() {
			// getView is overridden, so the base adapter never inflates the resource id passed
			// here.
			super(VoteResultActivity.this, mGridView.getId());
			// The maps are copied into the adapter so that getCount and getItemAtPosition reflect
			// the loaded results.
			if (mArray != null) addAll(mArray);
		}
		
		public ArrayList<HashMap<String, Object>> getList(){
			return mArray;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			Log.v("you", "getView-------------------");
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.vote_item, parent, false);
			}
			ImageView img = (ImageView) row.findViewById(R.id.img);
			// The "img" value must print as a whole number, otherwise Integer.valueOf throws.
			img.setImageResource(Integer.valueOf(mArray.get(position).get("img").toString()));
			return img;
		}
	}
}
