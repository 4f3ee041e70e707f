/*
 * Builds the news home screen: a swipeable carousel of up to five headline images over a list of
 * news items, plus buttons for the side menu and for video capture or upload. In
 * onActivityCreated, NewsService data is loaded once into static fields: group 0 feeds the
 * carousel and group 1 feeds the list. Each carousel image is downloaded on its own thread and
 * handed to img_handler. img_handler caches the bitmap and sets it on the main thread. Between
 * onStart and onStop a scheduled task advances the static currentItem every five seconds, and
 * handler_vp applies it to the pager. onStart also stores in preferences whether local and server
 * clocks agree within 300 seconds.
 */
package com.beldano.kankannews.slidingmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldano.kankannews.adapter.ContentAdapter;
import com.beldano.kankannews.jsondata.News;
import com.beldano.kankannews.jsondata.NewsService;
import com.beldano.kankannews.vedioplayer.VedioShowPlayerActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SampleListFragment extends Fragment {
	/**
	 * Static, so every instance and the pager adapter share the carousel items, and they survive
	 * the fragment's views.
	 */
	static ArrayList<News> head_newes = null;
	/**
	 * Bitmaps are stored under the raw image string from the news item, the same key img_handler
	 * reads back through imageUri.
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache_head = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	static ArrayList<ArrayList<News>> mlist;
	static Context mContext;
	private String imageUri[];
	private List<ImageView> imageViews = new ArrayList<ImageView>();// 滑动的图片集合
	private ViewPager viewPager;// android-support-v4中的滑动组件
	private List<View> dots; // 图片标题正文的那些点
	private TextView tv_title;
	static int currentItem = 0;
	private String[] titles; // 图片标题
	private ScheduledExecutorService scheduledExecutorService;
	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
	ListView listView;
	static ArrayList<News> newes = null;
	View mView;
	ImageButton showLeft;
	ImageButton upload;
	ContentAdapter mContentAdapter;
	Activity mAct;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.horz_scroll_app, null);
		showLeft = (ImageButton) mView.findViewById(R.id.showLeft);
		upload = (ImageButton) mView.findViewById(R.id.upload);
		upload.setOnClickListener(listener);
		listView = (ListView) mView.findViewById(R.id.list);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = this.getActivity().getApplicationContext();
		mAct = this.getActivity();
		try {
			mlist = NewsService.getJSONMainPageNews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mlist != null && mlist.size() > 0) {
			head_newes = mlist.get(0);
			int count = head_newes.size();
			imageUri = new String[count];
			titles = new String[count];
		} else {
			head_newes = null;
			imageUri = new String[1];
			titles = new String[] { getString(R.string.check_net_status) };
		}
		dots = new ArrayList<View>();
		Log.v("you", "head_newes=" + head_newes);
		if (head_newes != null) {
			// The cap of five matches the five dot views below, so each carousel page has a dot.
			for (int i = 0; i < 5 && i < head_newes.size(); i++) {
				News head_item = head_newes.get(i);
				imageUri[i] = head_item.getImage();
				if (head_item.getTitle() != null) {
					titles[i] = head_item.getTitle();
				}
				ImageView imageView = new ImageView(getActivity().getApplicationContext());
				imageViews.add(imageView);
				// Page i's view already exists in imageViews at index i, so the background
				// download can later find it by the index carried in the message.
				SynTask(imageUri[i], i);
			}
		}

		// 滚动图片右下方指示的那些点
		dots.add(mView.findViewById(R.id.v_dot0));
		dots.add(mView.findViewById(R.id.v_dot1));
		dots.add(mView.findViewById(R.id.v_dot2));
		dots.add(mView.findViewById(R.id.v_dot3));
		dots.add(mView.findViewById(R.id.v_dot4));
		// 滚动图片上的那些标题
		tv_title = (TextView) mView.findViewById(R.id.tv_title);
		// With no data this shows the single network-status message, and the pager gets zero
		// pages.
		tv_title.setText(titles[0]);
		viewPager = (ViewPager) mView.findViewById(R.id.vp);
		viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		// The first page shows without a selection, so it gets its click listener here.
		if (!imageViews.isEmpty())
			new MyPageChangeListener().onPageSelected(0);
		
		// The list is only filled when a second group exists; otherwise it keeps no adapter.
		if (mlist != null && mlist.size() > 1) {
			newes = mlist.get(1);
			mContentAdapter = new ContentAdapter(getActivity().getApplicationContext(),newes, listView);
			listView.setAdapter(mContentAdapter);
		}

		// 点击列表项时，跳转到视频播放界面
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Positions map straight into newes, which holds the same items given to
				// ContentAdapter.
				String title = newes.get(position).getTitle();
				String content = newes.get(position).getBody();
				String playurl = newes.get(position).getPlayUrl();
				Integer v_id = newes.get(position).getId();
				String imgurl = newes.get(position).getImage();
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

		showLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SlidingActivity) getActivity()).showLeft();
			}
		});
	}
	
	View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Index 0 records video, index 1 picks a file and index 2 cancels; the dialog callback
			// branches on these positions.
			String[] items = new String[] { "直接拍摄（建议横屏）", "本地上传", "取消" };
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(mAct,
							android.R.style.Theme_DeviceDefault_Dialog));
			AlertDialog dialog;
			dialog = builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Intent intent = new Intent(
										android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
								intent.putExtra(
										android.provider.MediaStore.EXTRA_VIDEO_QUALITY,
										0);
								try {
									// Started through the activity, not the fragment, so result
									// codes 200 (capture) and 100 (file pick) arrive in the
									// hosting activity's onActivityResult.
									mAct.startActivityForResult(
											intent,
											200);
								} catch (ActivityNotFoundException e) {
									Toast toast = Toast
											.makeText(mAct, "抱歉，您的手机没有安装视频拍摄应用...", Toast.LENGTH_SHORT);
									toast.show();
								}
							} else if (which == 1) {
								Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
								intent.setType("*/*");
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								try {
									mAct.startActivityForResult(Intent.createChooser(intent,"请选择文件需要上传的文件。"),100);
								} catch (ActivityNotFoundException e) {
									Toast toast = Toast.makeText(mAct,"无法打开文件管理器...", Toast.LENGTH_SHORT);
									toast.show();
								}
							} else {
								dialog.dismiss();
							}
						}
					}
					).create();
			dialog.show();
		}
	};

	// 设置填充ViewPager页面的适配器
	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Refreshes the static head_newes, but the page count depends only on how many image
			// views were built.
			if (mlist != null && mlist.size() > 0) {
				head_newes = mlist.get(0);
			}
			return imageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position % imageViews.size()));
			return imageViews.get(position % imageViews.size());
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// For positions below size - 1 the modulo would change nothing, so it is only applied
			// at or beyond the last index.
			if (position >= imageViews.size() - 1) {
				position = position % imageViews.size();
			}
			((ViewPager) container).removeView(imageViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView itself, so identity comparison is enough.
			return view == object;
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

	// viewpager监听器，对应自适应大小的正方形图片边框下方文字标题，和底部圆形点状的滚动指示器
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		// 上一个选中的页号
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		// 滑动页号改变后对应的消息
		@Override
		public void onPageSelected(int position) {
			// Written back to the shared static so the auto-scroll task continues from the page
			// the user swiped to.
			currentItem = position; // 当前页号
			tv_title.setText(titles[position]);
			// Positions at or past the five dots get no highlight change instead of an index
			// error.
			if (oldPosition < dots.size()) {
				dots.get(oldPosition)
						.setBackgroundResource(R.drawable.dot_normal);
			}
			if (position < dots.size()) {
				dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			}
			oldPosition = position;

			// 对每个ViewPagerItem图片点击事件监听
			imageViews.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.v("you", "onClick---------------------------");
					String title = head_newes.get(currentItem).getTitle();
					String content = head_newes.get(currentItem).getBody();
					String playurl = head_newes.get(currentItem).getPlayUrl();
					Integer v_id = head_newes.get(currentItem).getId();
					// The URL is the text between the first and second double quote, with
					// backslashes removed; for example a"b\/c"d gives b/c.
					String img_path = head_newes.get(currentItem).getImage()
							.split("\"")[1].replace("\\", "");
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
	}

	// 异步获取图片文件资源 ---------------------------------------------------------------------------------
	private void SynTask(final String urlpath, final int i) {
		// Precondition: the string holds at least one double quote, otherwise index 1 is out of
		// range and this throws on the caller's thread before any download starts.
		final String imgpath = urlpath.split("\"")[1].replace("\\", "");
		new Thread() {
			@Override
			public void run() {
				// 第一步：判断内存缓存是否存在
				if (imageCache_head.containsKey(imgpath)) {
					SoftReference<Bitmap> softReference = imageCache_head
							.get(imgpath);
					Bitmap bitmap = softReference.get();
					// 第二步，请求网络走起
				} else {
					// The blocking download runs on this worker thread, not the main thread.
					Bitmap img = NewsService.getHttpBitmap(imgpath);
					if (img != null) {
						// A failed download stores nothing, so the handler falls back to the
						// default picture.
						imageCache_head.put(urlpath, new SoftReference<Bitmap>(
								img));
					}
					// arg2 carries the carousel index. A failed download gets the default picture.
					Message msg = new Message();
					msg.what = 0;
					msg.arg2 = i;
					img_handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the fragment, so image
	 * views are touched on that thread, not on download threads.
	 */
	private Handler img_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Looked up with the raw string, which matches the key used in SynTask's put.
				SoftReference<Bitmap> ref = imageCache_head.get(imageUri[msg.arg2]);
				if (!imageCache_head.isEmpty() && ref != null) {
					Bitmap bitm = ref.get();
					imageViews.get(msg.arg2).setImageBitmap(bitm);
				} else {
					imageViews.get(msg.arg2).setBackgroundResource(R.drawable.img_border);
					imageViews.get(msg.arg2).setImageResource(R.drawable.program_defualt);
				}
				imageViews.get(msg.arg2).setScaleType(ImageView.ScaleType.CENTER_CROP);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Lets the background ScrollTask change the page on the thread that owns the ViewPager.
	 */
	private Handler handler_vp = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem); // 切换当前显示的图片
		}
	};

	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				// Wraps to the first page, for example 4 becomes 0 with five images. With no
				// images the size is zero, the division throws, and a fixed-rate task that throws
				// gets no later runs.
				currentItem = (currentItem + 1) % imageViews.size();
				handler_vp.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	@Override
	public void onStart() {
		// 每隔5秒中滚动图片
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First switch after 5 seconds, then every 5 seconds. A new executor is made on each start
		// because onStop shuts the old one down, and a shut-down executor cannot schedule again.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5,
				TimeUnit.SECONDS);
		super.onStart();

		// Seconds, to match the server time it is compared with.
		Long local_sys_time = System.currentTimeMillis() / 1000;
		Log.v("you", "local_sys_time  = " + local_sys_time);
		Long server_time = getServerTime();
		if (server_time == null) {
			// Without a server time the delta is 0, so the clock counts as in sync.
			server_time = local_sys_time;
		}
		// Example: local 1000 and server 600 give delta 400, which is not under 300, so isSyncTime
		// is false and 400 is stored; local 1000 and server 900 give 100, so isSyncTime is true.
		Long delta = local_sys_time - server_time;

		if (Math.abs(delta) < 300) {
			sp = mContext.getSharedPreferences("TIME_SYNC_PREFERENCE", Context.MODE_PRIVATE);
			ed = sp.edit();
			ed.putBoolean("isSyncTime", true);
			ed.commit();
		} else {
			sp = mContext.getSharedPreferences("TIME_SYNC_PREFERENCE", Context.MODE_PRIVATE);
			ed = sp.edit();
			ed.putBoolean("isSyncTime", false);
			ed.putLong("delta", delta);
			ed.commit();
		}

	}

	@Override
	public void onStop() {
		// 不可见的时候停止切换
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * Returns null on any failure of the token or time request, leaving the fallback to the
	 * caller.
	 */
	public Long getServerTime() {
		Long real_time = null;
		try {
			real_time = NewsService.getUnencryptTime_1(NewsService.getServerTimeToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return real_time;
	}

	/**
	 * Null until onActivityCreated has run in some instance, since the field is static.
	 */
	public static Context getContext() {
		return mContext;
	}

}
