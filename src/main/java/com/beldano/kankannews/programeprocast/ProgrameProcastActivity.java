/*
 * Shows a program broadcast screen built from one nested list that onCreate fetches through
 * NewsService.getJSONProgrameProcast: slot 0 feeds a header image pager with titles and five dots,
 * slot 1 a pager of vote activities, slot 2 an activity title and text, and slot 3 a list of
 * uploaded videos. Header images load on background threads and reach the views through
 * img_handler, keyed by page index. Tapping a vote page opens VoteActItemlistDialog, which posts a
 * vote, allows one vote per activity per 24 hours through SharedPreferences, and asks vote_handler
 * to rebuild the vote pages. The upload button offers capture or file picking, and
 * onActivityResult turns the returned Uri into a path for UploadVideoActivity.
 */
package com.beldano.kankannews.programeprocast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.beldano.kankannews.adapter.ContentAdapter;
import com.beldano.kankannews.jsondata.News;
import com.beldano.kankannews.jsondata.NewsService;
import com.beldano.kankannews.jsondata.VoteAct;
import com.beldano.kankannews.jsondata.VoteAct.VoteItem;
import com.beldano.kankannews.slidingmenu.R;
import com.beldano.kankannews.upload.UploadVideoActivity;
import com.beldano.kankannews.vedioplayer.VedioShowPlayerActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ProgrameProcastActivity extends Activity {
	ImageButton back = null;

	private TextView tv_title;

	/**
	 * Header News items from mlist slot 0, or null when no data was fetched; MyAdapter.getCount
	 * re-reads it from mlist, and header clicks index it by currentItem.
	 */
	static ArrayList<Object> head_newes = null;

	/**
	 * Static, so it is shared by every instance of this activity; a failed fetch in onCreate
	 * leaves whatever value it already held, which is null on a first launch.
	 */
	static ArrayList<ArrayList<Object>> mlist;

	/**
	 * Sized to the header item count, or a single entry holding the network status message when
	 * there is no data.
	 */
	private String[] head_titles;

	private String[] head_imageUri;

	static ArrayList<Object> vote_activity_list;

	static ArrayList<News> upload_newes = null;

	private ViewPager viewPager;

	private ViewPager act_viewPager;

	private List<ImageView> imageViews = new ArrayList<ImageView>();

	private List<View> dots;

	/**
	 * Keyed by the raw, still quoted image field, which is also the key img_handler reads back
	 * through head_imageUri.
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache_head = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	private String[] act_titles;

	/**
	 * vote_num and act_id run parallel to act_titles, one entry per vote page in
	 * vote_activity_list order.
	 */
	private int[] vote_num;

	private int[] act_id;

	/**
	 * Static index of the last tapped vote page; initVoteActShow moves the pager back to it after
	 * a rebuild.
	 */
	static int pos = 0;

	VoteAct act;

	TextView vote_act_joinnum;

	private ArrayList<VoteItem> act_vote_items = new ArrayList<VoteItem>();

	/**
	 * One VoteItem list per vote activity, appended in page order by initVoteActShow and looked up
	 * by the tapped page index.
	 */
	private ArrayList<ArrayList<VoteItem>> act_vote_itemss = new ArrayList<ArrayList<VoteItem>>();

	/**
	 * Rows of the open vote dialog, keyed vote_item_title, vote_item_votenum (count plus a
	 * one-character suffix) and vote_item_id.
	 */
	ArrayList<HashMap<String, String>> list;

	/**
	 * Slot 3 items cast to News; the video list adapter is built from it, so a list position
	 * indexes it directly.
	 */
	ArrayList<News> v_list2;

	ArrayList<Object> v_list = null;

	News v_list_itemmap;

	ListView lst;

	SimpleAdapter listItemAdapter;

	SharedPreferences sp;

	PagerAdapter myPagerAdapter;
	/**
	 * Application context kept in a static field and used by adapters, toasts and the vote dialog.
	 */
	static Context mContext;
	ContentAdapter mContentAdapter;

	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			String[] items = new String[] { "直接拍摄（建议横屏）", "本地上传", "取消" };

			Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(
							ProgrameProcastActivity.this,
							android.R.style.Theme_DeviceDefault_Dialog));
			AlertDialog alertDialog = builder.setItems(items,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							if (which == 0) {
								Intent intent = new Intent(
										MediaStore.ACTION_VIDEO_CAPTURE);
								intent.putExtra(
										MediaStore.EXTRA_VIDEO_QUALITY, 0);
								try {
									startActivityForResult(intent, 200);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(ProgrameProcastActivity.this,
											"抱歉，您的手机没有安装视频拍摄应用...",
											Toast.LENGTH_SHORT).show();
								}
							} else if (which == 1) {
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.setType("*/*");
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								try {
									startActivityForResult(
											Intent.createChooser(intent,
													"请选择文件需要上传的文件。"),
											100);
								} catch (ActivityNotFoundException ex) {
									Toast.makeText(ProgrameProcastActivity.this,
											"无法打开文件管理器...",
											Toast.LENGTH_SHORT).show();
								}

							} else {
								dialog.dismiss();
							}

						}
					}).create();

			alertDialog.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else because the header pager, the video adapter and the dialogs all
		// read it.
		mContext = getApplicationContext();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.programe_procast);
		try {
			// The fetch runs on the calling thread; any exception is only printed.
			mlist = NewsService.getJSONProgrameProcast();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("you", "programeprocast:****** mlist =" + mlist);

		// Must run after the fetch, since it reads mlist slot 0 to build the header pages.
		initHeadViewPager();

		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		vote_activity_list = new ArrayList<Object>();
		// With data, the three vote arrays get one slot per activity; otherwise vote_activity_list
		// stays empty, so initVoteActShow builds zero pages and never touches vote_num or act_id.
		if ((mlist != null) && (mlist.size() > 0)) {
			vote_activity_list = mlist.get(1);
			int vote_act_count = vote_activity_list.size();
			act_titles = new String[vote_act_count];
			vote_num = new int[vote_act_count];
			act_id = new int[vote_act_count];
		}

		else {
			act_titles = new String[1];
			act_titles[0] = getString(R.string.check_net_status);
		}
		initVoteActShow();

		TextView act_title = (TextView) findViewById(R.id.act_tit);
		TextView act_content = (TextView) findViewById(R.id.act_content);

		ArrayList<Object> a_list = new ArrayList<Object>();
		// Slot 2's first entry is a VoteAct that supplies the activity description; an empty slot
		// leaves both text views as inflated.
		if ((mlist != null) && (mlist.size() > 0)) {

			a_list = mlist.get(2);
		}
		if (a_list.size() > 0) {
			VoteAct activity = (VoteAct) a_list.get(0);
			act_title.setText(activity.getTitle());
			act_content.setText(activity.getContent());
		}

		ImageButton upload = (ImageButton) findViewById(R.id.upload_act);
		// Option 0 launches video capture with EXTRA_VIDEO_QUALITY 0 under request code 200,
		// option 1 opens a chooser for any openable file under code 100, and any other choice
		// closes the dialog; onActivityResult matches both codes.
		upload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String[] items = new String[] { "直接拍摄（建议横屏）", "本地上传", "取消" };

				Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(
								ProgrameProcastActivity.this,
								android.R.style.Theme_DeviceDefault_Dialog));
				AlertDialog alertDialog = builder.setItems(items,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									Intent intent = new Intent(
											MediaStore.ACTION_VIDEO_CAPTURE);
									intent.putExtra(
											MediaStore.EXTRA_VIDEO_QUALITY, 0);
									try {
										startActivityForResult(intent, 200);
									} catch (ActivityNotFoundException e) {
										Toast.makeText(mContext,
												"抱歉，您的手机没有安装视频拍摄应用...",
												Toast.LENGTH_SHORT).show();
									}
								} else if (which == 1) {
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT);
									intent.setType("*/*");
									intent.addCategory(Intent.CATEGORY_OPENABLE);
									try {
										startActivityForResult(
												Intent.createChooser(intent,
														"请选择文件需要上传的文件。"),
												100);
									} catch (ActivityNotFoundException ex) {
										Toast.makeText(ProgrameProcastActivity.this,
												"无法打开文件管理器...",
												Toast.LENGTH_SHORT).show();
									}

								} else {
									dialog.dismiss();
									return;
								}

							}
						}).create();

				alertDialog.show();
			}
		});

		// Slot 3 holds the uploaded video items shown in the list below.
		v_list = new ArrayList<Object>();
		if ((mlist != null) && (mlist.size() > 0)) {
			v_list = mlist.get(3);
			int count = v_list.size();
			imageUri = new String[count];
			vitem_titles = new String[count];
		}

		else {
			imageUri = new String[1];
			vitem_titles = new String[1];
			vitem_titles[0] = getString(R.string.check_net_status);
		}

		ListView listView = (ListView) findViewById(R.id.upload_list);
		// The adapter is set only when there are videos, so with no data the list stays empty.
		if (v_list != null && v_list.size() > 0) {
			v_list2 = new ArrayList<News>();

			for (int i = 0; i < v_list.size(); i++) {
				v_list2.add(i, (News) v_list.get(i));
			}
			mContentAdapter = new ContentAdapter(mContext, v_list2, listView);
			listView.setAdapter(mContentAdapter);
		}

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView arg0, View arg1, int position,
					long arg3) {
				// Each field is read from v_list2 at the tapped position and passed as an extra to
				// VedioShowPlayerActivity.
				String title = v_list2.get(position).getTitle();
				String content = v_list2.get(position).getBody();
				String playurl = v_list2.get(position).getPlayUrl();
				Integer v_id = v_list2.get(position).getId();
				String imgurl = v_list2.get(position).getImage();

				Intent intent = new Intent();
				intent.putExtra("id", v_id);
				intent.putExtra("title", title);
				intent.putExtra("content", content);
				intent.putExtra("playurl", playurl);
				intent.putExtra("imgurl", imgurl);
				intent.setClass(mContext, VedioShowPlayerActivity.class);
				startActivity(intent);

			}
		});

	}

	/**
	 * Builds one inflated page per vote activity, fills the parallel arrays and gives each page a
	 * tag-indexed click that opens the vote dialog; act_titles, vote_num and act_id must hold at
	 * least vote_activity_list.size() entries. It is called from onCreate and again from
	 * vote_handler after a vote, each time replacing the page views and the pager adapter.
	 */
	private void initVoteActShow() {

		mVoteActViews = new View[vote_activity_list.size()];
		for (int i = 0; i < vote_activity_list.size(); i++) {

			act = (VoteAct) vote_activity_list.get(i);
			act_titles[i] = act.getTitle();
			vote_num[i] = act.getTotleVoteNum();
			Log.v("you1", "programeprocast:参与投票人数****** vote_num[i] ="
					+ vote_num[i]);
			act_id[i] = act.getId();
			act_vote_items = act.getItems();

			act_vote_itemss.add(act_vote_items);

			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			mVoteActViews[i] = inflater.inflate(R.layout.vote_act, null, false);
			LinearLayout vote_act_item = (LinearLayout) mVoteActViews[i]
					.findViewById(R.id.vote_act_item);
			// The tag carries the page index so the click handler knows which activity, item list
			// and id belong to the tapped page.
			vote_act_item.setTag(i);
			vote_act_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					// Remembered so that the rebuild after a vote returns the pager to this page.
					pos = index;
					VoteActItemlistDialog vote_act_dialog = new VoteActItemlistDialog(
							ProgrameProcastActivity.this,
							act_vote_itemss.get(index), act_id[index]);
					vote_act_dialog.showDialog(R.layout.joinact_dialog, 0, 0);
				}
			});
		}

		act_viewPager = (ViewPager) findViewById(R.id.vote_act_viewpage);
		// Pages are the prebuilt views in mVoteActViews; instantiateItem refreshes their title and
		// vote count text every time a page is attached.
		myPagerAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return mVoteActViews.length;
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(mVoteActViews[position]);
			}

			@Override
			public Object instantiateItem(View container, int position) {
				TextView vote_act_title = (TextView) mVoteActViews[position]
						.findViewById(R.id.vote_act_title);
				vote_act_title.setText(act_titles[position]);

				vote_act_joinnum = (TextView) mVoteActViews[position]
						.findViewById(R.id.vote_act_joinnum);

				vote_act_joinnum.setTag(position);
				// For example a vote_num of 12 shows as 12 followed by the participation suffix.
				vote_act_joinnum.setText(vote_num[position] + "人参与投票活动");
				vote_act_joinnum.setTextSize((float) 16);
				((ViewPager) container).addView(mVoteActViews[position], 0);
				return mVoteActViews[position];
			}

			// Forces every page to be rebuilt when the data set changes
			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}

			@Override
			public void finishUpdate(View container) {
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
			}

			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void startUpdate(View container) {
			}
		};
		// The pager is given a fresh adapter on each call, so a rebuild shows counts read from the
		// VoteAct objects again.
		myPagerAdapter.notifyDataSetChanged();
		act_viewPager.setAdapter(myPagerAdapter);
		act_viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int arg0) {

				Log.v("you1",
						"programeprocast:****** vote_activity_list.size()="
								+ vote_activity_list.size());
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// After a rebuild this restores the page the user last tapped instead of resetting to the
		// first page.
		act_viewPager.setCurrentItem(pos);
	}

	private View[] mVoteActViews;

	private String[] imageUri;

	private String[] vitem_titles;

	/**
	 * Runs on the thread that created the activity, so the views can be touched here; msg.arg2
	 * carries the header index, which matches both the imageViews position and the head_imageUri
	 * slot.
	 */
	private Handler img_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A header image that is not in the cache did not load, so the default placeholder is
				// shown instead.
				SoftReference<Bitmap> ref = imageCache_head.get(head_imageUri[msg.arg2]);
				if (ref != null) {
					Bitmap bitm = ref.get();
					imageViews.get(msg.arg2).setImageBitmap(bitm);
				} else {
					imageViews.get(msg.arg2).setBackgroundResource(R.drawable.img_border);
					imageViews.get(msg.arg2).setImageResource(R.drawable.program_defualt);
				}
				imageViews.get(msg.arg2).setScaleType(ScaleType.CENTER_CROP);
				break;
			}
		}

	};

	private void reload() {
		new Thread(new Runnable() {

			@Override
			public void run() {

			}
		}).start();

	}

	/**
	 * Rebuilds the vote pages once a vote has been posted from the dialog.
	 */
	private Handler vote_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initVoteActShow();
				break;
			}
		}

	};

	/**
	 * Builds one ImageView per header item, up to five, and starts a background image load for
	 * each with the same index. For example, seven header items size both arrays to seven, but
	 * only the first five get titles and views, and the pager count is 5. With no data there are
	 * no image views, and the title shows the network status message.
	 */
	public void initHeadViewPager() {

		dots = new ArrayList<View>();
		if ((mlist != null) && (mlist.size() > 0)) {
			head_newes = mlist.get(0);
			int count = head_newes.size();
			head_imageUri = new String[count];
			head_titles = new String[count];
		}

		else {
			head_newes = null;
			head_imageUri = new String[1];
			head_titles = new String[1];
			head_titles[0] = getString(R.string.check_net_status);
		}

		// At most five header items are read, one per dot below.
		for (int i = 0; head_newes != null && i < 5 && i < head_newes.size(); i++) {
			Log.v("you", "---------------head_newes= " + head_newes);
			News head_item = (News) head_newes.get(i);
			head_imageUri[i] = head_item.getImage();

			if (head_item.getTitle() != null) {
				head_titles[i] = head_item.getTitle();
			}

			ImageView imageView = new ImageView(getApplicationContext());
			imageViews.add(imageView);
			// The index passed here is the position of the view just added, which the handler uses
			// to find it again.
			SynTask(head_imageUri[i], i);

		}

		// Five dots exist in the layout, matching the cap of five header pages;
		// MyPageChangeListener checks positions against this size.
		dots.add(findViewById(R.id.v_dot0));
		dots.add(findViewById(R.id.v_dot1));
		dots.add(findViewById(R.id.v_dot2));
		dots.add(findViewById(R.id.v_dot3));
		dots.add(findViewById(R.id.v_dot4));

		tv_title = (TextView) findViewById(R.id.tv_title);
		// Shows the first header title, or the network status message when there is no data.
		tv_title.setText(head_titles[0]);

		viewPager = (ViewPager) findViewById(R.id.vp);

		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		// The first page shows without a selection, so it gets its click listener here.
		if (!imageViews.isEmpty())
			new MyPageChangeListener().onPageSelected(0);

	}

	// Loads a header image in the background; the image field holds a quoted, escaped URL
	private void SynTask(final String urlpath, final int index) {

		// The value between the first pair of double quotes is taken and its backslashes removed.
		// For example a"b\/c"d splits into a, b\/c and d; element 1 with backslashes dropped gives
		// b/c. A field with no double quote throws here, before any thread starts.
		final String imgpath = urlpath.split("\"")[1].replace("\\", "");
		new Thread() {

			@Override
			public void run() {
				if (imageCache_head.containsKey(imgpath)) {
					SoftReference<Bitmap> softReference = imageCache_head
							.get(imgpath);
					Bitmap bitmap = (Bitmap) softReference.get();
				} else {
					// The bitmap is stored only when the download returned one, but the message
					// below is sent either way, so a failed load makes the handler show the
					// placeholder.
					Bitmap img = NewsService.getHttpBitmap(imgpath);
					if (null != img) {
						imageCache_head.put(urlpath,
								new SoftReference<Bitmap>(img));
					}

					Message msg = new Message();
					msg.what = 0;
					msg.arg2 = index;
					img_handler.sendMessage(msg);
				}
			}

		}.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes are handled alike, and a successful result is expected to carry a
		// data Uri.
		if ((requestCode == 200 || requestCode == 100) && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, UploadVideoActivity.class);
			Log.v("you", "data.getData().getScheme()=" + data.getData().getScheme());
			// A file Uri gives the path directly, and a content Uri is resolved through the _data
			// column; for any other scheme UploadVideoActivity starts without a fileName extra.
			if ("file".equalsIgnoreCase(data.getData().getScheme())) {
				intent.putExtra("fileName", data.getData().getPath());
			} else if ("content".equalsIgnoreCase(data.getData().getScheme())) {
				// Resolve the content uri to a file path
				String[] projection = { "_data" };
				Cursor cursor = null;
				String str_data = null;
				try {
					cursor = getContentResolver().query(data.getData(),
							projection, null, null, null);
					// Any failure here leaves str_data null, and no upload screen is started.
					int column_index = cursor.getColumnIndexOrThrow("_data");
					if (cursor.moveToFirst()) {
						str_data = cursor.getString(column_index);
					}
				} catch (Exception e) {
				}
				// Closed whether or not the query or the column lookup threw.
				if (cursor != null) {
					cursor.close();
				}
				if (str_data == null) {
					Toast.makeText(this, "无法读取所选文件...", Toast.LENGTH_SHORT).show();
					return;
				}
				intent.putExtra("fileName", str_data);
			}
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Pages are the header ImageViews themselves; getCount also refreshes head_newes from mlist
	 * slot 0, so the header click handler reads the current list.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			if ((mlist != null) && (mlist.size() > 0)) {
				head_newes = mlist.get(0);
			}
			return imageViews.size();

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// A position at or past the last index is reduced modulo the view count before
			// removal. For example, with five views position 4 stays 4 and position 6 becomes 1,
			// while positions below 4 pass unchanged.
			position = position >= imageViews.size() - 1 ? position
					% imageViews.size() : position;
			((ViewPager) container).removeView(imageViews.get(position));
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}

	/**
	 * Index of the selected header page, read by the header click handler when it picks the News
	 * item to open.
	 */
	static int currentItem = 0;

	private class MyPageChangeListener implements OnPageChangeListener {
		/**
		 * Each listener instance keeps its own previous position, starting at 0, to reset that
		 * dot's background.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageSelected(final int position) {

			currentItem = position;

			tv_title.setText(head_titles[position]);

			if (oldPosition < dots.size())
				dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			if (position < dots.size())
				dots.get(position).setBackgroundResource(R.drawable.dot_focused);

			oldPosition = position;

			// The handler reads currentItem rather than position, so it opens whichever header
			// page is selected when the tap happens.
			imageViews.get(position).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.v("you", "onClick---------------------------");

					News item = (News) head_newes.get(currentItem);
					String title = item.getTitle();
					String content = item.getBody();
					String playurl = item.getPlayUrl();
					Integer v_id = item.getId();
					String imgurl = item.getImage();
					// The image field is unquoted the same way as in SynTask before it is passed
					// to the player.
					String img_path = imgurl.split("\"")[1].replace("\\", "");

					Intent intent = new Intent();
					intent.putExtra("id", v_id);
					intent.putExtra("title", title);
					intent.putExtra("content", content);
					intent.putExtra("playurl", playurl);
					intent.putExtra("imgurl", img_path);
					intent.setClass(mContext, VedioShowPlayerActivity.class);
					startActivity(intent);

				}
			});
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Shows the items of one vote activity and posts a vote for the tapped item. The constructor
	 * used by this activity stores the item list and activity id; showDialog then sets the layout
	 * before show, so the views exist when onCreate looks them up.
	 */
	public class VoteActItemlistDialog extends Dialog {

		private Window window = null;

		ArrayList<VoteItem> act_vote_items;

		int id;

		/**
		 * Width and height are given in dp and scaled by screen density, so a width of 300 on a
		 * density of 2.0 becomes 600 pixels; the window is anchored to the bottom.
		 */
		public VoteActItemlistDialog(Context context, int width, int height,
				int layout, int style) {
			super(context, style);
			setContentView(layout);
			Window dialogWindow = getWindow();

			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			float density = getDensity(context);
			lp.width = (int) (width * density);
			lp.height = (int) (height * density);
			lp.gravity = Gravity.BOTTOM;
			dialogWindow.setAttributes(lp);
		}

		public VoteActItemlistDialog(Context context,
				ArrayList<VoteItem> act_vote_items, int id) {
			super(context);
			this.act_vote_items = act_vote_items;
			this.id = id;
		}

		private float getDensity(Context context) {
			Resources resources = context.getResources();
			DisplayMetrics dm = resources.getDisplayMetrics();
			return dm.density;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setTitle("请选择投票");
			// The row list is rebuilt from the activity's VoteItems each time the dialog is
			// created, replacing the activity's shared list field.
			list = new ArrayList<HashMap<String, String>>();

			for (int i = 0; i < act_vote_items.size(); i++) {

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("vote_item_title", act_vote_items.get(i).getItemTitle());
				map.put("vote_item_votenum",
						act_vote_items.get(i).getItemVoteNum() + "票");
				map.put("vote_item_id",
						String.valueOf(act_vote_items.get(i).getItemVoteID()));

				list.add(map);
			}

			lst = (ListView) findViewById(R.id.actlist);
			listItemAdapter = new SimpleAdapter(mContext, list,
					R.layout.votelist_item_row,
					new String[] { "vote_item_title", "vote_item_votenum" },
					new int[] { R.id.ItemTitle, R.id.ItemVoteNum });
			lst.setAdapter(listItemAdapter);

			lst.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View item,
						int position, long id) {
					Long publishtime = System.currentTimeMillis();
					// One preferences file per activity id, opened in private mode; a missing time
					// defaults to 0, so the first vote on an activity always passes the 24-hour
					// check.
					sp = getSharedPreferences(
							String.valueOf(VoteActItemlistDialog.this.id), 0);
					Long last_publishtime = sp.getLong("vote_publish_time", 0);
					Log.v("you", "当前点击投票活动id="
							+ String.valueOf(VoteActItemlistDialog.this.id));
					Log.v("you", "当前点击投票活动 上次提交时间 =" + last_publishtime);
					Log.v("you", "当前点击投票活动 本次点击时间 =" + publishtime);
					// One vote per activity every 24 hours
					if ((publishtime - last_publishtime) > 86400000) {
						int parseInt = Integer.parseInt(list.get(position).get(
								"vote_item_id"));
						boolean posted = false;
						try {
							// The poll is posted first: when it fails, the count stays and no
							// time is saved, so the user may vote again.
							posted = NewsService.postPoll(parseInt, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (!posted) {
							Toast.makeText(mContext, R.string.check_net_status,
									Toast.LENGTH_SHORT).show();
							return;
						}
						String vt = list.get(position).get("vote_item_votenum");
						// The one-character suffix is dropped before parsing; for example a count
						// shown as 12 plus its suffix parses to 12 and is written back as 13 plus
						// the suffix.
						int result = Integer.parseInt(vt.substring(0,
								vt.length() - 1));

						list.get(position).put("vote_item_votenum",
								String.valueOf(result + 1) + "票");
						listItemAdapter.notifyDataSetChanged();
						item.setBackgroundResource(R.color.gray);

						sp = getSharedPreferences(
								String.valueOf(VoteActItemlistDialog.this.id),
								0);
						// The time is saved only after a successful post, keyed to this activity's
						// preferences file.
						sp.edit().putLong("vote_publish_time", publishtime)
								.commit();
						Log.v("you", "投票完毕============== =");
						// Keeps the shared VoteItem count in step with the row, so a later dialog
						// for this activity shows the new count.
						act_vote_items.get(position).addItemVoteNum();

						Message msg = new Message();
						msg.what = 0;
						// Sent through vote_handler so the vote pages are rebuilt after this click
						// handler returns.
						vote_handler.sendMessage(msg);
					} else {
						// Within 24 hours the item listener is removed, so further taps in this
						// dialog do nothing until it is reopened.
						lst.setOnItemClickListener(null);
						Toast.makeText(mContext, "今天您已经投票了。",
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			Button join_CANCEL = (Button) findViewById(R.id.join_CANCEL);
			join_CANCEL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		/**
		 * Content is set first, then the window is placed, and show comes last so onCreate finds
		 * the list and the cancel button.
		 */
		public void showDialog(int layoutResID, int x, int y) {
			setContentView(layoutResID);
			windowDeploy(x, y);
			setCanceledOnTouchOutside(true);
			show();
		}

		/**
		 * Anchors the dialog to the bottom with the toast animation, applies the x and y offsets,
		 * and sets the width to the full display width in pixels, leaving the height as set by the
		 * layout.
		 */
		public void windowDeploy(int x, int y) {
			window = getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.toast_anim);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = x;
			wl.y = y;

			float density = getDensity(mContext);
			WindowManager m = getWindowManager();
			Display d = m.getDefaultDisplay();
			wl.width = (int) (1 * d.getWidth());
			window.setAttributes(wl);
		}
	}
}
