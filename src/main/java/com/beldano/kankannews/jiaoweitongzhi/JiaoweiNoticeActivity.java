/*
 * Shows notices in a pull-to-refresh list that fills from background threads. reload and
 * onLoadMore start worker threads that call loadDate with a page number. loadDate fetches that
 * page through NewsService and posts the rows to the main thread, which turns them into MyRecord
 * entries in the shared static list. A follow-up message then makes the adapter redraw. Tapping a
 * row's title expands or collapses its content, and tapping its image opens PopupImageActivity.
 */
package com.beldano.kankannews.jiaoweitongzhi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.kankannews.jsondata.NewsService;
import com.beldano.kankannews.jsondata.RemoteImageHelper;
import com.beldano.kankannews.slidingmenu.R;
import com.beldano.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JiaoweiNoticeActivity extends Activity implements XListView.IXListViewListener{
	  XListView list;
	  MyAdapter mAdapter;
	 
	  /**
	   * Static, so rows outlive this activity and are shared by every instance; the title check in
	   * loadDate keeps a reopened screen from appending the same notices twice.
	   */
	  static List<MyRecord> exampleRecords = new ArrayList<MyRecord>();
	  MyRecord record;
	private Handler mHandler;
	 
	List<HashMap<String,Object>> newes=null;
	 RemoteImageHelper lazyImageHelper = new RemoteImageHelper();
	 Drawable dr=null;
	 ImageButton back=null;
  
	@Override
	  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiaoweitongzhi);
			   
		 list = (XListView)findViewById(R.id.list);
		 list.setPullLoadEnable(true);
		 reload();
		 
		 mAdapter=new MyAdapter(this,list);
		 list.setAdapter(mAdapter);
		 list.setXListViewListener(this);
		 mHandler = new Handler();
		 back=(ImageButton)findViewById(R.id.back);
		 back.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						onBackPressed();
					}});
		
	 }
////////////////////////////////////////////////////////////////////////////////////
	 private void reload() {//重新加载数据
			 // The 2 s pause runs on the new thread, so the screen is already laid out when page 1
			 // arrives.
			 new Thread(new Runnable(){
				 public void run() {
					 try {
						 Thread.sleep(2000);
					 } catch (InterruptedException e) {
						 e.printStackTrace();
					 	}
						loadDate(1);	
				 }
			}).start();
	 }	
		
	/**
	 * Page most recently asked for by load-more; it starts at 1 because onCreate loads page 1
	 * through reload.
	 */
	int currentpage=1;
	/**
	 * Runs on a worker thread: the reload thread, or the one started from
	 * onLoadMore.
	 */
	public void loadDate(int page){
		  try {
			  	newes=NewsService.parseJiaoweiNoticeListJSON(page);   	
		} catch (Exception e) {
			e.printStackTrace();
			// nothing is added, and the next load-more asks for this page again
			if (page > 1)
				currentpage = page - 1;
			return;
		}
		  // A failed request has returned above, so newes holds this page's answer here.
		  while(newes == null){//等待服务器返回数据
			   try {							  
				   Thread.currentThread().sleep(500);
				   } catch (InterruptedException e) {
				   e.printStackTrace();
			   }					  
		   }
						
		   // The rows are added on the main thread, where the list reads them.
		   final List<HashMap<String,Object>> newes = this.newes;
		   handler.post(new Runnable() {
			   public void run() {
				   for(int i=0;i<newes.size();i++){
						String title= (String) newes.get(i).get("notice_title");
						String imgurl=(String) newes.get(i).get("notice_image_url");
						String content=(String) newes.get(i).get("notice_content");
						String publish_time=(String)newes.get(i).get("publish_time");
				
						String spStr[]=imgurl.split("\"");
						if(spStr.length>1)
							imgurl=spStr[1].replace("\\", "");
						else
							imgurl=null;	
						// Rows whose title is already listed are skipped. The index passed is the
						// row's position within this page, not within the whole list.
						if(!isContainStr(title,exampleRecords))
						    exampleRecords.add((new MyRecord(i, title, content,imgurl,publish_time)));
					  }		
			   }
		   });
		// The row runnable was queued on the same handler first, so this message reaches
		// notifyDataSetChanged only after the rows are in the list.
		Message msg = handler.obtainMessage(1);
		handler.sendMessage(msg);
}
		 /**
		  * Created as the activity is constructed, so it is bound to the main thread's looper and
		  * its redraw runs where the list lives.
		  */
		 final Handler handler = new Handler(){//通知列表刷新
			 public void handleMessage(Message msg) {							 
				 mAdapter.notifyDataSetChanged();	
				Log.v("you1", "-------mAdapter.notifyDataSetChanged():mAdapter.count="+mAdapter.getCount());
			 	}};
/////////////////////////////////////////////////////////////////////////////////////////

	  class MyAdapter extends BaseAdapter{	
		  Context mContext;
			public MyAdapter(Context context) {
				mContext = context;
			}
			public MyAdapter(JiaoweiNoticeActivity moreListItemActivity,
					XListView list) {
				mContext=moreListItemActivity.getBaseContext();
			}
			ViewHolder mHolder;	
	     @Override
	     public View getView(final int position, View convertView, ViewGroup parent) {
	       if (convertView == null) {
		    	   convertView = getLayoutInflater().inflate(R.layout.jiaowei_notice_row, null);
		    	   mHolder = new ViewHolder();
		    	   convertView.setTag(mHolder);	    	  
	       } else {
	    	   mHolder = (ViewHolder) convertView.getTag();
	       }	 
	       mHolder.mTextView = (TextView) convertView.findViewById(R.id.title);
	       mHolder.mContentView = (TextView) convertView.findViewById(R.id.content);
	       mHolder.mImageView = (ImageView)convertView.findViewById(R.id.img);
	       mHolder.mTimeView=(TextView) convertView.findViewById(R.id.time);	 
	       // Child views are looked up again on every bind, so the holder only carries them into
	       // the click listener built next.
	       record = exampleRecords.get(position);
       	
	       mHolder.mTextView.setText(record.getTitle());
	       MyOnClickListener myclick=new MyOnClickListener(mHolder,convertView);

	       mHolder.mTextView.setOnClickListener(myclick);
	       mHolder.mTimeView.setText(record.getTime());
	       mHolder.mContentView.setText(record.getContent());
	       // Content starts hidden on every bind, so a recycled row never shows another notice's
	       // body expanded.
	       mHolder.mContentView.setVisibility(View.GONE);

	       if(record.getImageUrl()==null)
	    	   mHolder.mImageView.setVisibility(View.GONE);
	       else{
		       mHolder.mImageView.setVisibility(View.VISIBLE);
		       // The cache is bypassed, so each bind downloads again. The tag set next is what the
		       // click handler reads to open the full image.
		       lazyImageHelper.loadImage(mHolder.mImageView,record.getImageUrl(),false);	  
		       mHolder.mImageView.setTag(record.getImageUrl());
		       mHolder.mImageView.setOnClickListener(new View.OnClickListener(){//展开图片
			       public void onClick(View v) { 
		               showImage((String) v.getTag());  
		             }});
		       }	       
			  return convertView;
		   	}
		    
			/**
			 * Any exception from starting the popup is swallowed, so the tap then does nothing.
			 */
			public void showImage(String imagepath) {
				Intent intent = new Intent();
				intent.setClass(mContext, PopupImageActivity.class);
				intent.putExtra("imagepath", imagepath);
				try {
					
					startActivity(intent);
				} catch (Exception e) {
				}
			}
			
			public class MyOnClickListener implements View.OnClickListener{
				    ViewHolder myHolder;
				    View mConvertView;
				    MyOnClickListener(ViewHolder myHolder_,View convertView){
				    	myHolder=myHolder_;
				    	mConvertView=convertView;
				    }
				    MyOnClickListener(){}
					public void onClick(View v) {
						// Toggles on content visibility: 0 is View.VISIBLE. Expanding shows the
						// body with a pale green row and black text; collapsing hides it, with a
						// grey row and light grey title and time.
						if(myHolder.mContentView.getVisibility()==View.GONE){
						    myHolder.mContentView.setVisibility(0);
						    mConvertView.setBackgroundColor(Color.rgb(224, 234, 224));
		                    myHolder.mContentView.setTextColor(Color.rgb(0, 0, 0));
		                    myHolder.mTextView.setTextColor(Color.rgb(0, 0, 0));
		                    myHolder.mTimeView.setTextColor(Color.rgb(0, 0, 0));
						}
						else{
						     myHolder.mContentView.setVisibility(View.GONE);
		                     mConvertView.setBackgroundColor(Color.rgb(242, 242, 242));
		                     myHolder.mTextView.setTextColor(Color.LTGRAY);
		                     myHolder.mTimeView.setTextColor(Color.LTGRAY);
		                     
	                    }	
	                
	                }

		    }
				
				
		   public int getCount() {
			   return exampleRecords.size();
		   	}

		   public Object getItem(int pos) {
			   return exampleRecords.get(pos);
		   }

		   public long getItemId(int position) {
			   return position;
		   }

		   private class ViewHolder {
			       public TextView getContentView() {
					return mContentView;
				}

				TextView mContentView;
			       TextView mTextView;
			       TextView mTimeView;
			       ImageView mImageView;
		  } 
	  }
	  
		
		private void onLoad() {//加载完毕后，停止刷新
			list.stopRefresh();
			list.stopLoadMore();
			list.setRefreshTime("刚刚");
		}
		
		public void onRefresh() {//刷新
			// After 2 s, reload starts another 2 s wait on its own thread, so the indicator stops
			// before page 1 arrives. The new rows show up later, through the handler message.
			mHandler.postDelayed(new Runnable() {
				
				public void run() {
					                // refresh
				    reload();
					list.setAdapter(mAdapter);
					onLoad();
				}
			}, 2000);
			
		}

		public void onLoadMore() {//加载更多
			// Incremented before the delayed fetch, so the page number is fixed when the tap
			// happens; loadDate steps it back if that page fails.
			currentpage++;
			mHandler.postDelayed(new Runnable() {
				
				public void run() {
					// the page is fetched on its own thread, as the main thread may not use the network
					new Thread(new Runnable(){
						public void run() {
							loadDate(currentpage);
						}
					}).start();
					Log.v("you", "************currentpage="+currentpage);
					// This redraw shows only rows already present; the new page's rows are drawn
					// by the handler message once loadDate finishes.
					mAdapter.notifyDataSetChanged();
					onLoad();					
				}
			}, 2000);
		 	}
		 
		@Override
		public void onBackPressed(){
			super.onBackPressed();
			finish();
			}
				/**
				 * Linear scan comparing stored titles to the target with equals. Each stored title
				 * must be non-null, and adding a page of m rows costs about m times the list size
				 * in comparisons.
				 */
				public boolean isContainStr(String target,List<MyRecord> exampleRecords){
					boolean found=false;
						int count=exampleRecords.size();
						for(int i = 0; i < count; i++){
							String title = exampleRecords.get(i).getTitle();
							if(title.equals(target)){
								found=true;
								break;
							}
						}
						
					return found;
							
				}
}
