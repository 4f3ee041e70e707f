/*
 * onCreate fetches the programme list from NewsService on the calling thread and binds it through
 * ContentAdapter; a tap sends the chosen item's fields to VedioShowPlayerActivity as extras. newes
 * is both the adapter's data and what the tap listener reads, so a row's position always indexes
 * the same item.
 */
package com.beldano.kankannews.programelist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.beldano.kankannews.adapter.ContentAdapter;
import com.beldano.kankannews.jsondata.News;
import com.beldano.kankannews.jsondata.NewsService;
import com.beldano.kankannews.slidingmenu.R;
import com.beldano.kankannews.vedioplayer.VedioShowPlayerActivity;

import java.util.ArrayList;

/**
 * The programme list; a tap opens the video page.
 */
public class ProgrameListActivity extends Activity {
	ArrayList<News> newes = null;
	ImageButton back;
	ListView listView;
	ContentAdapter mContentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.programe_list);
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The on-screen back button behaves exactly like the system back key.
				onBackPressed();
			}
		});
		try {
			newes = NewsService.getJSONProgrameList();
		} catch (Exception e) {
			// A failure is only printed, and newes stays null.
			e.printStackTrace();
		}
		listView = (ListView) findViewById(R.id.viewBookList);
		// Without data the list keeps no adapter and has no rows to tap.
		if (newes != null) {
			mContentAdapter = new ContentAdapter(this, newes, listView);
			listView.setAdapter(mContentAdapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes newes directly, which holds because the adapter wraps this same
				// list with no header rows.
				News item = newes.get(position);
				Intent intent = new Intent();
				intent.putExtra("id", item.getId());
				intent.putExtra("title", item.getTitle());
				intent.putExtra("content", item.getBody());
				intent.putExtra("playurl", item.getPlayUrl());
				// The image text is passed as stored; it may still be JSON array text, which only
				// ContentAdapter unpacks.
				intent.putExtra("imgurl", item.getImage());
				intent.setClass(ProgrameListActivity.this, VedioShowPlayerActivity.class);
				startActivity(intent);
			}
		});
	}
}
