/*
 * Shows the signed-in user's club page and lets the user upload a video or unbind their account.
 * onCreate reads the stored UID and fetches a list of maps for it. The first two maps fill the
 * header and activity panel, and the rest become upload rows that open a player when tapped. The
 * upload button asks for camera capture (request 200) or a file pick (request 100);
 * onActivityResult turns the returned URI into a path for UploadVideoActivity. The inner dialog
 * confirms unbinding, which clears the stored tokens and switches to AccountMainActivity.
 */
package com.beldano.kankannews.myparentsclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldano.kankannews.account4weibo.AccessTokenKeeper;
import com.beldano.kankannews.account4weibo.AccountMainActivity;
import com.beldano.kankannews.account4weibo.tencentweibo.PreferenceUtil;
import com.beldano.kankannews.adapter.ContentAdapter;
import com.beldano.kankannews.comment.AsyncImageLoader;
import com.beldano.kankannews.jsondata.News;
import com.beldano.kankannews.jsondata.NewsService;
import com.beldano.kankannews.slidingmenu.R;
import com.beldano.kankannews.upload.UploadVideoActivity;
import com.beldano.kankannews.vedioplayer.VedioShowPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The string fields start out empty, so the text views show blanks rather than null when the fetch
 * yields nothing.
 */
public class MyParentsClubActivity extends Activity{
	/**
	 * Static, so it is shared by every instance of this activity; each onCreate overwrites it from
	 * preferences, and it is -1 when no UID is stored.
	 */
	static  int user_id = -1;
	private AsyncImageLoader asyncImageLoader;
	ImageView  avator_img;
	
	Context mContext ;
	ArrayList<News> upload_list = null;
	/**
	 * Stays null if the fetch throws, and every later use checks for null before indexing into it.
	 */
	ArrayList<HashMap<String, Object>> mlist;
	HashMap<String, Object> map_user  ;
	/**
	 * Assigned only when mlist is non-null, so the activity title and content keep their empty
	 * defaults otherwise.
	 */
	HashMap<String, Object> map_activity ;
	HashMap<String, Object> map_upload_itemhashmap ;
	ContentAdapter mContentAdapter ;

	
	/**
	 * Assigned in the dialog's onCreate, not here, because the buttons belong to the dialog
	 * layout.
	 */
	private Button unbind_OK, unbind_CANCEL;
	LinearLayout unbind_softkey;
	
	int type = 0;
	String id = "-1";
	String nickname = "" ;
	String avator = "";
	String signum = "";
	String activitynum = "";
	String activity_title = "";
	String activity_content = "";
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		Intent intent = this.getIntent();
		// The stored UID, or -1 if absent, is the key passed to the fetch below.
		user_id = PreferenceUtil.getInstance(mContext).getInt("UID",-1);
		Log.v("you", "MyParentsClubActivity onResume() *******  user_id="+user_id);
		intent.getExtras();
		// This must be called before setContentView; Android throws if a window feature is
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.myparentsclub);
		
		ImageButton back = (ImageButton)findViewById(R.id.showLeft);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				onBackPressed();
			}
		});
		
		ImageButton unbind = (ImageButton)findViewById(R.id.unbind);
		unbind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activity itself is passed, not mContext, because a dialog window needs an
				// activity context to be shown.
				UnbindDialogAnimation dlg = new UnbindDialogAnimation(MyParentsClubActivity.this);
				// Offsets 0,0 keep the dialog flush with the bottom edge set in windowDeploy.
				dlg.showDialog(R.layout.unbind_dialog, 0, 0);
			}
		});
		

		Log.v("you", "******************user_id="+user_id);

		
		
		// A failed fetch is only printed, so the page still renders with the empty defaults.
		try {
			mlist =NewsService.getJSONMyParentsClub(user_id) ;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(mlist != null){
			// Every value is cast to String, so the fetch must put strings under these keys.
			map_user = mlist.get(0) ;
			id = (String) map_user.get("user_id");
			nickname = (String)map_user.get("user_nickname");
			Log.v("you", "nickname="+nickname);
			avator = (String) map_user.get("user_avator");
			signum = (String) map_user.get("user_signum");
			activitynum = (String) map_user.get("user_activitynum");
			
		}

		Log.v("you", "myparentclubactivity: onCreate()*****avator="+avator);

		setAvatorImage(avator);
		TextView user_nickname = (TextView)findViewById(R.id.user_nickname);
		user_nickname.setText(nickname);
		TextView user_signum = (TextView)findViewById(R.id.user_signum);
		// The sign-in count is inserted into the label, e.g. a signum of "5" shows 已签到 【5】次.
		user_signum.setText("已签到 【"+signum+"】次");
		TextView user_activitynum = (TextView)findViewById(R.id.user_activitynum);
		user_activitynum.setText("本地缓存【"+activitynum+"】个");
		
		if(mlist != null){
			map_activity = mlist.get(1) ;
		}

		if(map_activity != null){
			activity_title = (String) map_activity.get("activity_title");
			activity_content = (String) map_activity.get("activity_content");
		}
		
		TextView act_tit = (TextView)findViewById(R.id.act_title);
		act_tit.setText(activity_title);
		TextView act_cont = (TextView)findViewById(R.id.act_content);
		act_cont.setText(activity_content);
		
		ImageButton upload = (ImageButton)findViewById(R.id.upload_act);
		upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The index of each entry is the `which` value below: 0 captures, 1 picks a file,
				// and 2 only closes the dialog.
				final String[] items = { "直接拍摄（建议横屏）","本地上传" ,"取消"};
				AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(  
						 MyParentsClubActivity.this, android.R.style.Theme_DeviceDefault_Dialog));
		        AlertDialog alertDialog = builder.setItems(items,
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                        if (which == 0) {
		                        	Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);  
				        		    // A quality of 0 asks the camera app for low-quality video.
				        		    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,0);  
				        		    try{  
				        		        // Request code 200 is matched in onActivityResult together
				        		        // with 100, so both sources take the same upload path.
				        		        startActivityForResult(intent,200);
				        		    }catch(ActivityNotFoundException e){  
				        		    	Toast.makeText(mContext, "抱歉，您的手机没有安装视频拍摄应用...", Toast.LENGTH_SHORT).show();
				        		    }  
		                        } else if (which == 1) {
		                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				        		    intent.setType("*/*");  
				        		    intent.addCategory(Intent.CATEGORY_OPENABLE);  
									try{    
				        		        startActivityForResult(Intent.createChooser(intent, "请选择文件需要上传的文件。"),100);  
				        		    }catch(ActivityNotFoundException ex){  
				        		        Toast.makeText(MyParentsClubActivity.this, "无法打开文件管理器...", Toast.LENGTH_SHORT).show();  
				        		    }  
		                        } else {
		                        	dialog.dismiss();
		                        }
		                    }
		                }).create();
		        alertDialog.show();
				
				
			}
		});
        // Created even when mlist is null, so the click handler below always has a list to index.
        upload_list = new ArrayList<News>();


		
		// Index 0 holds the user map and index 1 the activity map, so uploads start at 2.
		for(int i = 2; mlist != null && i <mlist.size(); i++){
			map_upload_itemhashmap = mlist.get(i);
        	News vedio_item = new News();
        	// A missing or non-numeric upload_sourceid makes Integer.valueOf throw
        	// NumberFormatException here.
        	vedio_item.setId(Integer.valueOf((String)map_upload_itemhashmap.get("upload_sourceid")));
        	vedio_item.setTitle((String)map_upload_itemhashmap.get("upload_title"));
        	// Only the id, title and image are set, so the body and play URL passed on click are
        	// whatever News holds by default.
        	vedio_item.setImage((String)map_upload_itemhashmap.get("upload_picpath"));
        	
        	upload_list.add(vedio_item);
		}
		
		
		
		ListView	listView = (ListView)findViewById(R.id.uploadlist);
		// The adapter is attached only when at least one upload map follows the two header maps;
		// for example, a size of 3 gives one row, while a size of 2 leaves the list without an
		// adapter.
		if(mlist !=null && mlist.size()>2){
			mContentAdapter = new ContentAdapter(mContext, upload_list, listView);
			listView.setAdapter(mContentAdapter);
		}
		
		
		// The position indexes upload_list directly, because the adapter was built from that same
		// list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String title = upload_list.get(position).getTitle();
				String content = upload_list.get(position).getBody();
				String playurl = upload_list.get(position).getPlayUrl();
				Integer v_id = upload_list.get(position).getId();
				String imgurl = upload_list.get(position).getImage();
				
				Intent intent = new Intent();
				intent.putExtra("id", v_id);
				intent.putExtra("title", title);
				intent.putExtra("content",content);
				intent.putExtra("playurl", playurl);
				intent.putExtra("imgurl", imgurl);
				intent.setClass(mContext, VedioShowPlayerActivity.class);
				startActivity(intent);
			}
		});
	
		
	}
	
	/**
	 * Makes a new loader on every call. A non-null return is shown at once; otherwise a
	 * placeholder is shown until the callback supplies the drawable.
	 */
	public  void  setAvatorImage(String imageUrl)
	{
		avator_img = (ImageView)findViewById(R.id.user_avator);
		asyncImageLoader = new AsyncImageLoader();
		
		
		Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// Guards the callback, which may arrive after loadDrawable has already returned.
				if(avator_img!=null){
					avator_img.setImageDrawable(imageDrawable);
				}
				
			}
		});
		  Log.v("you", "cachedImage="+cachedImage);
		  if(cachedImage == null){
			  // The default header image and a border are used while no drawable is available.
			  avator_img.setImageResource(R.drawable.header_default);
		        avator_img.setBackgroundResource(R.drawable.userimg_border);
		  }else{
			  avator_img.setImageDrawable(cachedImage);
		  }
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result or any other request code is ignored, so nothing is started.
		if((requestCode == 200 || requestCode == 100) && resultCode == RESULT_OK){  
			 Intent intent = new Intent(MyParentsClubActivity.this,UploadVideoActivity.class);

            Log.v("you", "data.getData().getScheme()="+data.getData().getScheme());  
            if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(data.getData().getScheme())) {  
                //处理uri
             	intent.putExtra("fileName", data.getData().getPath());
             	Log.v("you", "*******data.getData().getPath()="+data.getData().getPath());
                
             } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(data.getData().getScheme())) {  
                final String[] projection = { 
            		MediaStore.Video.Media.DATA };
                Cursor cursor = null;
                String str_data = null;  

                try {  
                    cursor = getContentResolver().query(data.getData(), projection,
                            null, null, null);  
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);  
                    // moveToFirst returns false when the query has no rows, and str_data then
                    // stays null.
                    if (cursor.moveToFirst()) {  
                    	str_data = cursor.getString(column_index);  
                    }  
                   
                } catch (Exception e) {  
                  
                }  
                // The cursor is closed after the try, so it is released even when reading the
                // column threw.
                if (cursor != null) {
                	cursor.close();
                }
                Log.v("you", "*****the path of video capture:**str_data="+str_data ); 
             	// str_data is null when the query failed or returned no row: there is nothing to upload.
             	if (str_data == null) {
             		Toast.makeText(MyParentsClubActivity.this, "无法读取所选文件...", Toast.LENGTH_SHORT).show();
             		return;
             	}
             	intent.putExtra("fileName", str_data); 

                
            }
            // A URI with neither scheme starts the upload screen with no fileName extra.
            startActivity(intent) ;
         
          
          }  
}
	
	/**
	 * Not static, so its listeners can reach the activity's mContext, button fields and finish().
	 */
	public class UnbindDialogAnimation extends Dialog {  
        
        /**
         * Set by windowDeploy to the dialog's window.
         */
        private Window window = null;  
        
        public UnbindDialogAnimation(Context context) {  
            super(context);  
        }  
        
        /**
         * Width and height are given in dp and scaled by density; for example, a width of 300 at
         * density 2.0 becomes 600 px.
         */
        public UnbindDialogAnimation(Context context, int width, int height, int layout, int style) {  
      
            super(context, style);  
            setContentView(layout);  
            Window window = getWindow();  
            WindowManager.LayoutParams params = window.getAttributes();  
            float density = getDensity(context);  
      
            params.width = (int) (width * density);  
            params.height = (int) (height * density);  
            params.gravity = Gravity.BOTTOM;  
            window.setAttributes(params);  
        }  
        
        private float getDensity(Context context) {  
            Resources resources = context.getResources();  
            DisplayMetrics dm = resources.getDisplayMetrics();  
            return dm.density;  
        }  
        
        @Override 
        protected void onCreate(Bundle savedInstanceState){
        	super.onCreate(savedInstanceState);
        	unbind_OK = (Button)findViewById(R.id.unbind_OK);
        	unbind_CANCEL = (Button)findViewById(R.id.unbind_CANCEL);
        	
        	unbind_OK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both the weibo token store and the TX_ACCESS_TOKEN preference are cleared,
					// so neither login survives the unbind.
					AccessTokenKeeper.clear(mContext);
					PreferenceUtil.getInstance(mContext).remove("TX_ACCESS_TOKEN");					
					Toast.makeText(mContext, "解除绑定", Toast.LENGTH_SHORT).show();
					UnbindDialogAnimation.this.dismiss();
		        	  
					// This page is finished so that pressing back from the account screen does not
					// return to it.
					MyParentsClubActivity.this.finish();
					Intent in = new Intent();
					in.setClass(mContext, AccountMainActivity.class);
					// Empty play URL and id 0 are passed as the extras AccountMainActivity is
					// started with.
					in.putExtra("playurl", "");
					in.putExtra("id", 0);
					MyParentsClubActivity.this.startActivity(in);
				}
			});
        	unbind_CANCEL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UnbindDialogAnimation.this.dismiss();
				}
			});
        }
      
        
        /**
         * The layout and window placement must be set before show(), since show() triggers
         * onCreate, which looks up the buttons.
         */
        public void showDialog(int layoutResID, int x, int y) {  
            setContentView(layoutResID);  
            windowDeploy(x, y);  
          
            // 设置触摸对话框以外的地方取消对话框  
            setTitle("解除绑定");
            setCanceledOnTouchOutside(true);  
            show();  
        }  
        
       
        // 设置窗口显示  
        public void windowDeploy(int x, int y) {  
            window = getWindow(); // 得到对话框窗口  
            
            int gravity = Gravity.BOTTOM;
		            window.setGravity(gravity);  
            
            // Applies the toast_anim style as the window's pop-in and pop-out animation.
            window.setWindowAnimations(R.style.toast_anim); // 设置窗口弹出动画  
            WindowManager.LayoutParams wl = window.getAttributes();  
            wl.x = x; // 设置窗口初始X坐标 
            wl.y = y; // 设置窗口初始Y坐标  
            
            getDensity(mContext); 
            
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            // The width is set to the full display width in pixels, with the height left as the
            // window already has it.
            wl.width = d.getWidth() *1;    //宽度设置为屏幕的1.0
            window.setAttributes(wl);  
       }  
  }  
	

}
