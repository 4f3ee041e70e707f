/*
 * Shows a chosen video's thumbnail, starts uploading the file at once, and lets the user enter a
 * title, a description and a phone number for it. A background thread retries the upload until the
 * server replies with a non-empty remote name. That thread posts progress and status messages to
 * the Handler, which drives a progress dialog that cannot be cancelled. The submit button proceeds
 * only once the remote name is set; it then hands an UploadVideoInfoAPI job to NetworkMgr and
 * finishes without waiting for the result.
 */
package com.beldano.kankannews.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.beldano.kankannews.account4weibo.tencentweibo.PreferenceUtil;
import com.beldano.kankannews.slidingmenu.R;
import com.beldano.kankannews.slidingmenu.SlidingActivity;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class UploadVideoActivity extends Activity {
	private List<String> arrList = new ArrayList<String>();		
	private ArrayAdapter<String> adapter;
    private Spinner spinner;
    private static int mApduIndex = -1;
    public static final int FILE_SELECTION = 100;
    public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    private String fileName;
    /**
     * Passed as the cid argument of UploadVideoInfoAPI, which posts it as webCols.
     */
    private String code = "0";
    private String uid = "-1";
    /**
     * Written by the upload thread from the server reply; a null or empty value means no attempt
     * has succeeded yet.
     */
    private String remoteFileName;
    private ProgressDialog progressDialog;
    
    private static final int MSG_FILE_UPLOAD_STARTED = 0;
    private static final int MSG_FILE_UPLOAD_FINISHED = 1;
    private static final int MSG_ON_BYTES_WRITTEN = 2;
    private static final int MSG_UPLOAD_FAILED = 3;
    private static final int MSG_WAITING_TIME_EXPIRED = 4;
    private static final long WAITING_TIME = 500;
    private static final long RETRY_DELAY = 2000;
    
    /**
     * Progress runs in two phases: 0 to 70 follows the bytes sent, then 70 to 100 creeps up one
     * point per tick while the server reply is awaited. waitingTime is -1 when no tick chain
     * should run and otherwise counts ticks.
     */
    private Handler handler = new Handler() {
		private int waitingTime = -1;

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_FILE_UPLOAD_STARTED) {
				// Resetting to -1 on start, finish or failure stops any pending tick chain,
				// because the next tick sees a negative value and does not reschedule.
				waitingTime = -1;
			} else if(msg.what == MSG_FILE_UPLOAD_FINISHED) {
				waitingTime = -1;
				// A duration of 1 is Toast.LENGTH_LONG.
				Toast.makeText(UploadVideoActivity.this, "视频已上传。",1).show();
				progressDialog.dismiss();
			} else if(msg.what == MSG_UPLOAD_FAILED) {
				waitingTime = -1;
				Toast.makeText(UploadVideoActivity.this, "视频上传失败，正在重试...",1).show();
			} else if(msg.what == MSG_ON_BYTES_WRITTEN) {
				if(progressDialog != null && progressDialog.isShowing()) {
					// arg1 is a whole percent scaled onto the first 70 points; for example, 50
					// percent shows 35.
					progressDialog.setProgress(msg.arg1 * 7 / 10);
					// At 100 percent every byte has been sent, so the waiting phase begins and its
					// first tick fires 500 ms later.
					if(msg.arg1 == 100) {
						waitingTime = 0;
						handler.sendEmptyMessageDelayed(MSG_WAITING_TIME_EXPIRED, WAITING_TIME);
					}
				}
			} else if(msg.what == MSG_WAITING_TIME_EXPIRED) {
				if(waitingTime >= 0) {
					waitingTime++;
					if(progressDialog != null && progressDialog.isShowing()) {
						// Each tick adds one point above 70, so the bar reaches 100 after 30
						// ticks, about 15 s; ticks stop once the dialog is no longer showing.
						progressDialog.setProgress(Math.min(waitingTime + 70, 100));
						handler.sendEmptyMessageDelayed(MSG_WAITING_TIME_EXPIRED, WAITING_TIME);
					}
				}
			}
		}
    };

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_video);
		
		// Read from the extra that onActivityResult fills in only for file: URIs.
		this.fileName = (String)getIntent().getSerializableExtra("fileName");
		
		Log.v("you", "UploadVideoActivity oncreat------this.fileName="+this.fileName);

		ImageView img= (ImageView)this.findViewById(R.id.image);
		img.setImageBitmap(getVideoThumbnail(fileName, 95, 75, android.provider.MediaStore.Video.Thumbnails.MINI_KIND));
		
		bindBtnSubmit();
		
		progressDialog = new ProgressDialog(UploadVideoActivity.this);
		
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setIcon(0);
		progressDialog.setTitle("正在上传视频，请稍候...");
		// The dialog cannot be cancelled, so it stays up until MSG_FILE_UPLOAD_FINISHED dismisses
		// it.
		progressDialog.show();
		
		Log.v("you", "UploadVideoActivity oncreat------------");
		new Thread() {
			public void run() {
				try {
					// retry the upload until the server returns a remote file name
					while(true) {
						// A new uploader is made on each try so that its byte count and response
						// start fresh.
						HttpFileUploader fu = new HttpFileUploader("http://203.0.113.10/oms/video-upload/e/enews/upload2.php","Filedata",fileName);
						handler.sendMessage(handler.obtainMessage(MSG_FILE_UPLOAD_STARTED));
						fu.setOnBytesWrittenListener(new HttpFileUploader.OnBytesWrittenListener() {
							@Override
							public void onBytesWritten(long writtenLength, long totalLength) {
								// Converts bytes to a whole percent; for example, 3,000,000 of
								// 12,000,000 bytes gives 25.
								handler.sendMessage(handler.obtainMessage(MSG_ON_BYTES_WRITTEN, (int)(100 * writtenLength / totalLength), 0));
							}
						});
						fu.upload();
						remoteFileName = fu.getResponse();
						Log.v("you", "UploadVideoActivity oncreat------------remoteFileName="+remoteFileName);
						// A null or empty reply counts as a failure and leads to another try.
						if(!TextUtils.isEmpty(remoteFileName)) {
							break;
						}
						
						handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
						// wait before the next try, and stop trying once the screen is closed
						Thread.sleep(RETRY_DELAY);
						if (isFinishing()) {
							return;
						}
					}
					
					// Reached only after a non-empty reply; a MalformedURLException or an
					// interrupt ends the thread without it, leaving the dialog up.
					handler.sendEmptyMessage(MSG_FILE_UPLOAD_FINISHED);
					
				} catch (MalformedURLException m) {
					m.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
		Display display = getWindowManager().getDefaultDisplay();
		int h = display.getHeight();
		int w = display.getWidth();
		if (w<500){
			
			final int Layout_height_px=120;             		
			int Layout_height_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Layout_height_px, getResources().getDisplayMetrics());    			
			LinearLayout.LayoutParams lay1 = new LinearLayout.LayoutParams(Layout_height_dp, LinearLayout.LayoutParams.FILL_PARENT);

			
			final int btnsubmit_witdht_px=110;             		
			final int btnsubmit_height_px=38;		
			int btnsubmit_witdht_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, btnsubmit_witdht_px, getResources().getDisplayMetrics());    			
			int btnsubmit_height_dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, btnsubmit_height_px, getResources().getDisplayMetrics());
			lay1 =new LinearLayout.LayoutParams(btnsubmit_witdht_dp, btnsubmit_height_dp);
			lay1.setMargins(0, 9, 0, 0);	
		}
	}
	
	private void bindBtnSubmit() {
		View btnSubmit = findViewById(R.id.BtnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final EditText editContent = (EditText)findViewById(R.id.Content);
				String content = editContent.getText().toString();
				
				final EditText editTitle = (EditText)findViewById(R.id.Title);
				String title = editTitle.getText().toString();
				
				final EditText editMobile = (EditText)findViewById(R.id.Mobile);
				String mobile = editMobile.getText().toString();
				
				// Fields are checked in the order title, description, mobile, so only the first
				// missing one is reported. The last check blocks submission until the upload has
				// produced a remote name.
				if (TextUtils.isEmpty(title)) {
					Toast.makeText(UploadVideoActivity.this, "请输入标题...", 1).show();
				} else if (TextUtils.isEmpty(content)) {
					Toast.makeText(UploadVideoActivity.this, "请输入描述...", 1).show();
				} else if (TextUtils.isEmpty(mobile)) {
					Toast.makeText(UploadVideoActivity.this, "请输入手机号...", 1).show();
				} else if (TextUtils.isEmpty(remoteFileName)) {
					Toast.makeText(UploadVideoActivity.this, "视频上传中，请稍候...", 1).show();
				} else {
					PreferenceUtil pu = PreferenceUtil.getInstance(UploadVideoActivity.this);
					// -1 is the default when no UID is stored, so any negative value is treated as
					// an anonymous author.
					final int uid = pu.getInt("UID", -1);
					
					if(uid >= 0) {
						UploadVideoActivity.this.uid = String.valueOf(uid);
					} else {
						UploadVideoActivity.this.uid = "匿名";
					}
					
					// init creates the manager only once; the application context lets it outlive
					// this activity.
					NetworkMgr.init(getApplicationContext());
					// The mobile number goes in the tags position, so UploadVideoInfoAPI posts it
					// as tags.
					NetworkMgr.getInstance().startSync(new UploadVideoInfoAPI(remoteFileName,title,content,mobile,code,UploadVideoActivity.this.uid));
					
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
					
					// The job runs after this activity has finished; its outcome reaches only
					// NetworkMgr listeners.
					UploadVideoActivity.this.finish();
					Toast.makeText(UploadVideoActivity.this, "视频已提交，请等待审核。", 1).show();
				}
			}	
		});
	}
	
	public void Home(View v){
		Intent intent = new Intent(this,SlidingActivity.class);
		this.startActivity(intent);
		finish();
	}
	
	public void Back(View v){
		Intent intent = new Intent(this,SlidingActivity.class);
		this.startActivity(intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both capture and selection results relaunch this activity with the chosen video's path;
		// a URI that is not file: starts it without the fileName extra.
		if(requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE || requestCode == FILE_SELECTION) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, UploadVideoActivity.class);
				
				Log.v("you", "data.getData().getScheme()="+data.getData().getScheme());
				
				if("file".equalsIgnoreCase(data.getData().getScheme())) {
					intent.putExtra("fileName", data.getData().getPath());
				}
				
				startActivity(intent);
			}
		}
	}
	
	public void Set(View v){
		Intent intent = new Intent(this,SlidingActivity.class);
		intent.putExtra("Tab_Flag",  "0");
		this.startActivity(intent);
		this.finish();
	}
	
	private Bitmap getVideoThumbnail(String filePath, int width, int height, int kind) {
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
		// OPTIONS_RECYCLE_INPUT frees the full-size frame once it has been scaled and cropped to
		// width by height.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
}
