/*
 * Shows one video's detail page. It takes the video id, title, summary, cover address and path
 * from the launching intent, then uses NewsService to look up the playable address and the comment
 * list. It fills the cover, title, summary and comment views. The cover loads on a worker thread
 * and reaches the view through the shared handler. The play button hands the address to
 * PlayVideoActivity or to the system viewer. The comment and like buttons check for a stored login
 * token and open either CommentHomePage or the login screen AccountMainActivity, passing the id
 * and text along.
 */
package com.beldano.kankannews.vedioplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.beldano.kankannews.account4weibo.AccessTokenKeeper;
import com.beldano.kankannews.account4weibo.AccountMainActivity;
import com.beldano.kankannews.account4weibo.tencentweibo.PreferenceUtil;
import com.beldano.kankannews.comment.CommentClass;
import com.beldano.kankannews.comment.CommentListAdapter;
import com.beldano.kankannews.jsondata.NewsService;
import com.beldano.kankannews.slidingmenu.R;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as a MediaPlayer error and completion listener: errors are left unhandled, and
 * completion closes the page.
 */
public class VedioShowPlayerActivity extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	
	/**
	 * Path from the launching intent, passed unchanged as the "path" extra to the comment and
	 * login screens.
	 */
	String path;
	/**
	 * Address returned by the detail lookup in onCreate; it is read only there, to build
	 * vedio_uri.
	 */
	String videoUrl;
	ImageView video_img;
	ImageView video_play;
	String imgurl;
	/**
	 * Stays null when the detail lookup or parse fails; the play button checks this before
	 * starting any player.
	 */
	Uri vedio_uri = null;
	 
	private HashMap<String,SoftReference<Bitmap>> imageCache = new HashMap<String,SoftReference<Bitmap>>();
	TextView introduce;
	String title,summary;
	/**
	 * Built during construction on the main thread, so runnables posted from the cover thread run
	 * where views may be touched.
	 */
	final Handler handler = new Handler();
	/**
	 * Boxed id from the extras; Bundle.getInt yields 0 when the "id" key is absent.
	 */
	Integer id;
	ImageButton back = null;
	TextView v_title = null;
	CommentListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_show_page);
		
		Intent intent = getIntent();
		// getExtras() must be non-null, so the launching intent has to carry extras or onCreate
		// fails here.
		path=intent.getExtras().getString("playurl");
		id = intent.getExtras().getInt("id");
		
        try 
        {
			// The detail map is keyed by the id's decimal string, e.g. id 42 gives key "42". If
			// the lookup or the parse throws, the catch leaves vedio_uri null.
			videoUrl = (String) NewsService.getJSONVedioDetail(id).get(id.toString());
			vedio_uri = Uri.parse(videoUrl);
			
        } catch (Exception e1) {
			e1.printStackTrace();
        }
       
        
		Log.v("you", "VedioShowPlayerActivity oncreat():   imgurl= "+imgurl);
        Log.v("you", "VedioShowPlayerActivity oncreat():   title= "+title);
        Log.v("you", "VedioShowPlayerActivity oncreat():   summary= "+summary);
		imgurl = intent.getExtras().getString("imgurl");
		title = intent.getExtras().getString("title");
		summary = intent.getExtras().getString("content");
		// An absent summary becomes empty so the summary text and the forwarded "content" extras
		// never hold null.
		if (summary == null)
			summary = "";
		
		
		video_img = (ImageView) findViewById(R.id.video_img);
		// The cover is downloaded on its own thread, as the main thread may not use the network,
		// and handler sets it on the main thread.
		new Thread() {
			public void run() {
				Drawable img = null;
		 
				try 
				{
			
					img = NewsService.loadImageFromUrl(imgurl);
				} catch (IOException e1) {
					e1.printStackTrace();
				}				
				// img is reassigned inside the try, so a final copy is needed for the Runnable to
				// capture. A failed load posts null and clears the background.
				final Drawable cover = img;
				handler.post(new Runnable() {
					public void run() {
						video_img.setBackgroundDrawable(cover);
					}
				});
			}
		}.start();
		// Set at once on the main thread; the cover drawable arrives later through handler.
		video_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		
		video_play = (ImageView) findViewById(R.id.video_play);
		video_play.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// the video's address did not come (its detail lookup failed): nothing to play
				if (vedio_uri == null) {
					Toast.makeText(VedioShowPlayerActivity.this, R.string.check_net_status, Toast.LENGTH_SHORT).show();
					return;
				}
				// Build.VERSION.SDK is the platform level as a string. Level 14 and above uses the
				// in-app player, which receives the address as the string extra "video_source".
				String ver = Build.VERSION.SDK;
				if (Integer.valueOf(ver)>=14) 
				{
					Intent intent = new Intent();
					intent.setClass(VedioShowPlayerActivity.this ,PlayVideoActivity.class);
					intent.putExtra("video_source", vedio_uri.toString());
					startActivity(intent);
					
				}
				else 
				{
					// 交给系统的视频播放器播放
					Intent in = new Intent(Intent.ACTION_VIEW);
					// Older platforms hand the URI to whatever app handles the video/mp4 type.
					in.setDataAndType(vedio_uri, "video/mp4");
					startActivity(in);
				}	
				
			}
		});
		
		
		  v_title = (TextView) findViewById(R.id.vedio_title);
		  v_title.setText(title);
		  
		  back = (ImageButton) findViewById(R.id.back_arror);
		  back.setOnClickListener(new View.OnClickListener() 
		  {				
			public void onClick(View v) 
			{
				onBackPressed();
			}
		  });
		  
		   ImageButton comment = (ImageButton) findViewById(R.id.video_comment);
		   ImageButton sign = (ImageButton) findViewById(R.id.video_sign);
		  
		   comment.setOnClickListener(new View.OnClickListener() 
			{    			
				@Override
				public void onClick(View v) 
				{    	
			         
			         // First login check: a stored token that exists and has a valid session opens
			         // the comment screen with account_type 1. isComment 1 and comment_type 0 mark
			         // a video comment.
			         if (AccessTokenKeeper.readAccessToken(VedioShowPlayerActivity.this)!=null&&AccessTokenKeeper.readAccessToken(VedioShowPlayerActivity.this).isSessionValid()) 
			         {
			        	 
			        	Intent intent = new Intent(VedioShowPlayerActivity.this,CommentHomePage.class);
					    intent.putExtra("id", id);
					    intent.putExtra("path", path);
					    intent.putExtra("account_type", 1);//新浪微博
					    intent.putExtra("isComment", 1);
					    intent.putExtra("comment_type", 0);//评论类型为视频评论，即comment_type字段值为0
					    
					    intent.putExtra("imgurl", imgurl);
					    intent.putExtra("title", title);
					    intent.putExtra("content",summary);           
					    
					    startActivity(intent);
					}
			        else if (!TextUtils.isEmpty(PreferenceUtil.getInstance(VedioShowPlayerActivity.this).getString("TX_ACCESS_TOKEN", ""))&&VedioShowPlayerActivity.this.isValid()) 
			        {			        	 
			        	Intent intent = new Intent(VedioShowPlayerActivity.this,CommentHomePage.class);				   
			        	intent.putExtra("id", id);
			        	intent.putExtra("path", path);
				        intent.putExtra("account_type", 2);//腾讯微博
				        intent.putExtra("isComment", 1);
				        intent.putExtra("comment_type", 0);//评论类型为视频评论，即comment_type字段值为0
				        
				        intent.putExtra("imgurl", imgurl);
					    intent.putExtra("title", title);
					    intent.putExtra("content",summary); 
					    
				        startActivity(intent);
				    }

				    else
				    {				   	    		      
						// 跳转至微博用户登录界面
						Intent in = new Intent();
						// With neither login present, the login screen gets the same id, path and
						// text, so it can carry them on.
						in.setClass(VedioShowPlayerActivity.this, AccountMainActivity.class);
						in.putExtra("id", id);
				        in.putExtra("path", path);
				        
				        in.putExtra("imgurl", imgurl);
					    in.putExtra("title", title);
					    in.putExtra("content",summary); 
						startActivity(in);
					}			
				}
			});

			sign.setOnClickListener(new View.OnClickListener() 
			{    			
				@Override
				public void onClick(View v) 
				{    		
					
					 // && binds tighter than ||, so this reads as (first token exists and is
					 // valid) OR (second token non-empty and unexpired).
					 if (AccessTokenKeeper.readAccessToken(VedioShowPlayerActivity.this)!=null&&AccessTokenKeeper.readAccessToken(VedioShowPlayerActivity.this).isSessionValid() ||!TextUtils.isEmpty(PreferenceUtil.getInstance(VedioShowPlayerActivity.this).getString("TX_ACCESS_TOKEN", ""))&&VedioShowPlayerActivity.this.isValid() ) 
					 {        	
				    	//发起赞请求
				    	String serverURL = "http://video.example/appcms/api/mobile/videoLike";
				    	String encode = "UTF-8";				    
				    	    	
				    	try 
				    	{
				    		// Sends the like for this id. The toast appears only on a true result,
				    		// and any exception is printed. In both cases the comment screen still
				    		// opens below.
				    		Boolean ret = NewsService.postRecomment(serverURL, id, encode);				    		
				    		if (ret) 
				    		{
				    			Toast.makeText(VedioShowPlayerActivity.this, "赞一个", Toast.LENGTH_SHORT).show();			
				    		}				    	
				    	}
				    	catch (Exception e) 
				    	{
				    		e.printStackTrace();
				    	}	
				    	
				    	Intent intent = new Intent(VedioShowPlayerActivity.this,CommentHomePage.class);
					    intent.putExtra("id", id);
					    // Here "path" carries the like endpoint, not the path from the launching
					    // intent.
					    intent.putExtra("path", serverURL);
					    
					    // Rechecks the first token; if it fails, the outer condition guarantees
					    // the second login held, so 2 is correct.
					    if (AccessTokenKeeper.readAccessToken(VedioShowPlayerActivity.this)!=null&&AccessTokenKeeper.readAccessToken(VedioShowPlayerActivity.this).isSessionValid()) 
					    {
					    	intent.putExtra("account_type", 1);//新浪微博
						}
					    else 
						{
							intent.putExtra("account_type", 2);//腾讯微博
						}
					    
					    // isComment 0 tells CommentHomePage it was opened from a like rather than
					    // to write a comment.
					    intent.putExtra("isComment", 0);
					    startActivity(intent);					  				    				   
				    }
					 
				    else
				    {				   	    		      
						// 跳转至微博用户登录界面
						Intent in = new Intent();
						// Unlike the comment button, this login jump forwards only id and path,
						// without the cover, title or summary.
						in.setClass(VedioShowPlayerActivity.this, AccountMainActivity.class);
						in.putExtra("id", id);
				        in.putExtra("path", path);
						startActivity(in);
					}
					
				}
			});
			
			introduce = (TextView) findViewById(R.id.vedio_summary);
			StringBuffer sb = new StringBuffer();
			sb.append("节目简介："+"\n");
			
			
			sb.append(summary);
			introduce.setText(sb);

			
			List<HashMap<String, Object>> listItems = null; //存放评论列表信息
			List<CommentClass> listComments = new ArrayList<CommentClass>();
			ListView list = (ListView) findViewById(R.id.comment_list);
			
			//======================== 通过Json获取评论列表 ==========================
			try {
				// On failure the error is logged and listItems stays null, which the next check
				// replaces with an empty list so the adapter still gets a list.
				listItems = NewsService.parseCommentListJSON(id);
				
			} catch(Exception e){
				Log.i("MyTag", "parseCommentListJSON error:"+e.toString());
			}
			
			if (listItems == null) {
				listItems = new ArrayList<HashMap<String, Object>>();
			}
			
			for(int i=0;i<listItems.size();i++){			
				// Each map holds the comment's avatar, author, text and time under these keys;
				// each value is cast to String.
				String imageUrl = (String)listItems.get(i).get("ItemImage");
				String nickname = (String)listItems.get(i).get("ItemCommenter");
				String comment_body = (String)listItems.get(i).get("ItemBody");
				String publishtime = (String)listItems.get(i).get("ItemPublishTime");	    		
				CommentClass c_item = new CommentClass(id.toString(), imageUrl, nickname, comment_body, publishtime);    		
				listComments.add(c_item);		
			}
			
			// The adapter is given the ListView as well as the comments.
			adapter = new CommentListAdapter(this,listComments,list);
			list.setAdapter(adapter);
		
	}
	
	
	/**
	 * Plays vedio_uri in the layout's VideoView with a MediaController attached. When playback
	 * ends, the completion listener shows the cover and play button again.
	 */
	public void play_with_VideoView(Uri url)
	{
		  final VideoView videoView = (VideoView) findViewById(R.id.video_view);
		  MediaController mediaController = new MediaController(this);   
		    
		  mediaController.setAnchorView(videoView); 
		    // 设置VideoView 的控制板                     
		    int viewHeight = mediaController.getHeight();             

		    // A bottom padding of 100 pixels lifts the controller bar above the bottom edge of its
		    // anchor.
		    mediaController.setPadding(0, 0, 0, 100);  // 设置控制板的位置 
		  // 将控制板绑定到videoView   
		  mediaController.setMediaPlayer(videoView);   
		  // 设置控制板  
		  videoView.setMediaController(mediaController);   
		  videoView.setVideoURI(vedio_uri);
		  // 设置videoView获得焦点，这里必须要获得焦点，否则mediaController.show()的时候会自动隐藏  
		  videoView.requestFocus();    
		  // 开始放视频   
		  videoView.start();  
		  
		  int total_time = videoView.getDuration();
		  int current_time = videoView.getCurrentPosition();
		  
		  Boolean canBack = videoView.canSeekBackward();
		  
		  videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		  {

			@Override
			public void onCompletion(MediaPlayer mp) 
			{
				Log.v("you", "play completed");
				// Restores the cover and play overlay so the page looks as it did before playback.
				video_img.setVisibility(View.VISIBLE);
				video_play.setVisibility(View.VISIBLE);
			}
			  
		  });
		  
		  videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		  {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) 
			{
				Log.v("you", "play error!");
				// Returning false leaves the error unhandled, so VideoView goes on to its own
				// default error handling.
				return false;
			}
			  
		  });
	}
	
	public void onConfigurationChanged(Configuration newConfig) 
	 {
		super.onConfigurationChanged(newConfig);
		
	     // Landscape sets the fullscreen window flag; portrait only logs, so the flag stays set
	     // after turning back.
	     if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
	     {   
	    	Log.i("info", "landcape");
	        
	    	// 设置全屏
	    	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	    	WindowManager.LayoutParams.FLAG_FULLSCREEN);  
	    	
	     } 
	     else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
	     {  
	    	  Log.i("info", "portrait"); 
	     }  
	     
	 }
	
	public int getVedioID()
	{
		
		// Unboxes the id set in onCreate, so it must not be called before onCreate has run.
		return id.intValue();
		
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
		// false means the error is not consumed here.
		return false;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		// Ending playback closes this page.
		finish();
		
	}
	
	public boolean isAccountBinded() {
		return false;
	}
	
	public boolean isValid() {
		// TX_EXPIRES_TIME holds the expiry as epoch milliseconds in decimal. For example, stored
		// 1000 with the clock at 900 gives 100 > 0, so the token counts as valid. The callers
		// reach this only after finding TX_ACCESS_TOKEN non-empty.
		long expiresTime = Long.parseLong(PreferenceUtil.getInstance(this).getString("TX_EXPIRES_TIME", ""));
		return expiresTime - System.currentTimeMillis() > 0;
	}
	
	@Override
	public void onBackPressed() {
		// Runs the default back handling first, then finish() closes this activity.
		super.onBackPressed();		
		finish();
	}

}
