/*
 * Builds the left sliding menu: the inflated layout's panel is sized to three quarters of the
 * screen width, and a list is filled with seven rows. The click listener maps each row position to
 * an action. Row 0 calls showLeft on the hosting SlidingActivity, and the other rows start
 * Activities. The account row first checks the token read by AccessTokenKeeper, then the
 * TX_ACCESS_TOKEN preference and its expiry through isValid, and otherwise opens
 * AccountMainActivity. mAct is set in onActivityCreated, and the listener and isValid use it, so
 * clicks rely on that callback having run.
 */
package com.beldano.kankannews.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldano.kankannews.account4weibo.AccessTokenKeeper;
import com.beldano.kankannews.account4weibo.AccountMainActivity;
import com.beldano.kankannews.account4weibo.tencentweibo.PreferenceUtil;
import com.beldano.kankannews.jiaoweitongzhi.JiaoweiNoticeActivity;
import com.beldano.kankannews.myparentsclub.MyParentsClubActivity;
import com.beldano.kankannews.programelist.ProgrameListActivity;
import com.beldano.kankannews.programeprocast.ProgrameProcastActivity;

public class LeftFragment extends Fragment{

	ListView listView;
	/**
	 * This is the Context for every Intent and preference read below, assigned in
	 * onActivityCreated rather than onCreateView.
	 */
	Activity mAct;
	View view;
	
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
		view =  inflater.inflate(R.layout.left, null);
		listView= (ListView) view.findViewById(R.id.menuList);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		LinearLayout linear =(LinearLayout)view.findViewById(R.id.linear);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		// Integer math gives the panel three quarters of the display width, for example 1080 px
		// gives 810, while the height stays at full display height.
		layoutParams.width= width *3/4;
		linear.setLayoutParams(layoutParams);
		
		// The order of these adds fixes the positions the click listener switches on, so inserting
		// or reordering a row means changing both places.
		SampleAdapter adapter = new SampleAdapter(getActivity());
        // The header uses the one-argument constructor, so iconRes stays 0, and getView hides its
        // icon.
        adapter.add(new SampleItem(getString(R.string.main_page)));
        adapter.add(new SampleItem(getString(R.string.programe_procast), R.drawable.performance));
        adapter.add(new SampleItem(getString(R.string.programe_list), R.drawable.performance));
        adapter.add(new SampleItem(getString(R.string.jiaowei_notify), R.drawable.notice));
        adapter.add(new SampleItem(getString(R.string.woyaobaoming), R.drawable.notice));
        adapter.add(new SampleItem(getString(R.string.account_admin), R.drawable.notice));
        adapter.add(new SampleItem(getString(R.string.about_me), R.drawable.notice));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MyOnItemClickListener());
        
		return view;
	}	
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAct = getActivity();
    }
	
	public class MyOnItemClickListener implements AdapterView.OnItemClickListener  
    {  

        /* 
         * 该侦听器是在listView中每项Item被点击时触发的，通过参数传递过来得到的信息来做intent传递 
         * 以达到点击item以后到另外一个Activity运行
         * */  
        @Override  
        public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) { 
            Adapter adapter = adapterView.getAdapter();
            SampleItem item = (SampleItem) adapter.getItem(position);
            Intent intent = new Intent();

            // Actions are chosen by list position, not by the clicked item's text.
            switch (position) {
            case 0:
            	((SlidingActivity)getActivity()).showLeft();
            	break;
            case 1:
            	intent.setClass(mAct, ProgrameProcastActivity.class);
            	startActivity(intent);
            	break;
            case 2:
            	intent.setClass(mAct, ProgrameListActivity.class);
            	startActivity(intent);
            	break;
            case 3:
            	intent.setClass(mAct, JiaoweiNoticeActivity.class);
            	startActivity(intent);
            	break;
            case 4:
            	intent.setClass(mAct, WoYaoBaomingActivity.class);
            	startActivity(intent);
            	break;
            case 5:
            	Intent in = new Intent();
        		Log.v("you", "AccessTokenKeeper.readAccessToken(mAct)=" + AccessTokenKeeper.readAccessToken(mAct));
        		Log.v("you", "******* TX_ACCESS_TOKEN empty="+TextUtils.isEmpty(PreferenceUtil.getInstance(mAct).getString("TX_ACCESS_TOKEN", "")));
        		
        		// A non-null token with a valid session wins, and the TX preference check is then
        		// skipped.
        		if(AccessTokenKeeper.readAccessToken(mAct)!=null && AccessTokenKeeper.readAccessToken(mAct).isSessionValid()){
        			in.setClass(mAct, MyParentsClubActivity.class);
            		startActivity(in);
        		
        		}else if(!TextUtils.isEmpty(PreferenceUtil.getInstance(mAct).getString("TX_ACCESS_TOKEN", "")) && isValid()){
        			in.setClass(mAct, MyParentsClubActivity.class);
            		startActivity(in);
        		
        		}else {
        			// With neither login valid, the account screen opens with an empty playurl and
        			// an id of 0.
        			in.setClass(mAct, AccountMainActivity.class);
        	        in.putExtra("playurl", "");
        	        in.putExtra("id", 0);   
        	        startActivity(in);
        		}
            	break;
            case 6://aboutme
            	intent.setClass(mAct, AboutMeActivity.class);
            	startActivity(intent);
            	break;
            }
            
        }  
          
    }  
	
	
	/**
	 * TX_EXPIRES_TIME is read as epoch milliseconds and is valid only while in the future: a value
	 * 1000 ms ahead gives 1000 > 0, true, and one equal to now gives false. An empty or
	 * non-numeric value throws NumberFormatException from parseLong.
	 */
	public boolean isValid() {
		long  expiresTime  = Long.parseLong(PreferenceUtil.getInstance(mAct).getString("TX_EXPIRES_TIME", ""));
		return  expiresTime - System.currentTimeMillis() > 0;
	}
	
	
	public class SampleAdapter extends ArrayAdapter<SampleItem> {

        public SampleAdapter(Context context) {
            // The resource id is 0 because getView inflates R.layout.row itself instead of using
            // ArrayAdapter's default view.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, so every branch below must reset whatever another
            // position may have changed.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
            icon.setImageResource(getItem(position).iconRes);
            TextView title = (TextView) convertView.findViewById(R.id.row_title);
            title.setText(getItem(position).tag);
            // Position 0 is the header: it has no icon and larger text.
            if (position == 0) {
            	icon.setVisibility(View.GONE);
            	title.setTextSize(32);
            } else {
            	// a recycled header row gets the other rows' look back
            	icon.setVisibility(View.VISIBLE);
            	title.setTextSize(18);
            }

            return convertView;
        }

    }

    /**
     * tag is the row's displayed title and iconRes is a drawable id; the one-argument constructor
     * leaves iconRes at 0.
     */
    private class SampleItem {
        public String tag;
        public int iconRes;
        public SampleItem(String tag, int iconRes) {
            this.tag = tag; 
            this.iconRes = iconRes;
        }
        public SampleItem(String tag) {
        	this.tag = tag;
        }
    }
	
	
}
