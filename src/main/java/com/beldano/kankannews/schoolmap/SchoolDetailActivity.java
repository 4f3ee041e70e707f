/*
 * Shows one school's details, picked by the "school_id" intent extra. onCreate fetches the school
 * record and its comment list through NewsService on the UI thread, then fills the summary tab,
 * cover image, feature text and comment tab, and wires the three buttons. getSchoolInfo must run
 * before the title, image and locate code, because it sets school_name, school_image_URL, feature,
 * lt and lg as fields that later steps read. The comment button picks the posting screen by which
 * stored account token is present and unexpired, falling back to the login screen. The locate
 * button passes the parsed coordinates to SchoolDetailMapActivity.
 */
package com.beldano.kankannews.schoolmap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldano.kankannews.account4weibo.AccessTokenKeeper;
import com.beldano.kankannews.account4weibo.AccountMainActivity;
import com.beldano.kankannews.account4weibo.tencentweibo.PreferenceUtil;
import com.beldano.kankannews.comment.CommentClass;
import com.beldano.kankannews.comment.CommentListAdapter;
import com.beldano.kankannews.jsondata.NewsService;
import com.beldano.kankannews.slidingmenu.R;
import com.beldano.kankannews.vedioplayer.CommentHomePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 学校详细信息界面
 * 
 * intent中包括school_id：学校ID
 */
public class SchoolDetailActivity extends Activity {
	/**
	 * Stays 0 when the extra is missing, so both fetches then ask the server for school 0.
	 */
	int school_id = 0;//学校ID
	/**
	 * Sent as the "path" extra to the comment, login and map screens; this class never assigns it,
	 * so it goes out as "".
	 */
	String path = "";
	/**
	 * getSchoolInfo sets this to "" when the server sends the literal text "null".
	 */
	String feature = "";//学校特色
	
	/**
	 * Only the first map in this list is read.
	 */
	List<HashMap<String, Object>> sch_info;//学校详细信息内容
	String school_Detail_info;//学校详细信息
	String school_image_URL;//学校图片URL
	List<HashMap<String, Object>> commentlist;//学校信息评论列表
	CommentListAdapter adapter;//学校评论列表适配器 
	
	ImageButton back = null;//返回按钮
	TextView title = null;//标题栏
	ImageButton comment;//评论按钮
	ImageButton locate;//地图显示按钮
	
	/*****学校坐标****/
	String school_name;//学校名称
	/**
	 * lt and lg hold the raw strings from the record; they are parsed to doubles only when the
	 * locate button is pressed.
	 */
	String lt;//纬度
	String lg;//经度
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schooldetail);//设置布局

		/* 取出从intent中传过来的school_id */
		Intent intent = getIntent();
		// The id arrives as a String and is parsed, so a non-numeric value throws
		// NumberFormatException here.
		String s_id = intent.getExtras().getString("school_id");
		if (s_id != null){
			school_id = Integer.parseInt(s_id);
		}
		
		//返回按钮点击事件
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();// 返回按钮的实现
			}
		});
	
		/*******初始化标签信息******/
		TabHost mTabHost = (TabHost) findViewById(R.id.tabhost);
		mTabHost.setup();
		//标签一“学校简介”
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.school_summary))
				.setIndicator(
						(RelativeLayout) LayoutInflater.from(this).inflate(
								R.layout.schooldetail_tab_item1, mTabHost,
								false)).setContent(R.id.tab1));
		//标签二“学校评论”
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.school_comment))
				.setIndicator(
						(RelativeLayout) LayoutInflater.from(this).inflate(
								R.layout.schooldetail_tab_item3, mTabHost,
								false)).setContent(R.id.tab3));
		// Tab 0 is the summary tab, because it was added first.
		mTabHost.setCurrentTab(0);
		
		/*******first print the school's detail info*******/
		TextView school_info = (TextView) findViewById(R.id.school_info);
		// Fetches the record over the network and fills the coordinate, name, image and feature
		// fields as a side effect; the title and image steps below depend on it. A failed fetch
		// returns null, so the text view is left empty.
		String info = getSchoolInfo();
		school_info.setText(info);
		school_info.setTextSize(20);
		// 设置允许滚动
		school_info.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		title = (TextView)findViewById(R.id.sch_name);
		// school_name is still null if the fetch failed, which leaves the title blank.
		title.setText(school_name);
		
		/*******Second print the school's picture*******/		
		ImageView school_img = (ImageView) findViewById(R.id.school_img);
		String imgpath = null;
 		Log.v("you", "school_image_URL="+school_image_URL);
		// piclist is a JSON array written as a string, so "[]" means there is no picture and
		// imgpath stays null.
		if(school_image_URL != null && !school_image_URL.equalsIgnoreCase("[]")){
			imgpath = school_image_URL.split("\"")[1].replace("\\", "");
		}
		//获取学校封面
		Bitmap bm = getSchoolImage(imgpath);
		// A null path or a failed download both give null here, so the default cover is shown.
		if (bm != null){
			school_img.setImageBitmap(bm);//学校图片不为空则设置封面
		}else{
			school_img.setImageDrawable(this.getResources()//设置默认封面
					.getDrawable(R.drawable.school_default));
		}
	    //为ImageView设置Scale属性为CENTER_CROP，等比例拉伸至填充ImageView  
		school_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		//学校特色信息
		TextView school_feature = (TextView) findViewById(R.id.school_feature);
		school_feature.setText(feature);
		school_feature.setTextSize(24);
		// 设置允许滚动
		school_feature.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		/**********get the school's comment list*********/
		getSchoolComment();
		ListView list = (ListView) findViewById(R.id.comlist);
		List<CommentClass> listComments = new ArrayList<CommentClass>();
		// commentlist stays null when the fetch threw, which leaves the list empty.
		if (commentlist != null) {
			int count = commentlist.size();
			Log.v("you", "getSchoolComment\ufffd\ufffdcount"
					+ "=" + count);
			for (int i = 0; i < count; i++) {
				// Each comment map is read by four fixed keys and each value is cast to String.
				String imageUrl = (String)commentlist.get(i).get("ItemImage");//头像
				String nickname = (String)commentlist.get(i).get("ItemCommenter");//评论者姓名
				String comment_body = (String)commentlist.get(i).get("ItemBody");//评论内容
				String publishtime = (String)commentlist.get(i).get("ItemPublishTime");//评论时间
				/**读取评论列表中每条评论**/
				CommentClass c_item = new CommentClass(
						Integer.toString(school_id), imageUrl, nickname,
						comment_body, publishtime);
				listComments.add(c_item);//添加到评论列表
			}
		}
		
		// The adapter receives the ListView as well as the rows.
		adapter = new CommentListAdapter(this, listComments,list);
		/**显示评论列表**/
		list.setAdapter(adapter);
		
		/*************评论按钮点击事件************/
		comment = (ImageButton) findViewById(android.R.attr.theme);
		// The first branch is checked first, so account_type 1 wins when both tokens are valid.
		comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.v("you", "------------->getSchoolComment school_id"
						+ "=" + school_id);
				/**如果新浪有access_token 直接使用，快速登录发表评论**/
				if (AccessTokenKeeper.readAccessToken(SchoolDetailActivity.this) != null && 
					AccessTokenKeeper.readAccessToken(SchoolDetailActivity.this).isSessionValid()) {
					Intent intent = new Intent(SchoolDetailActivity.this,
							CommentHomePage.class);
					intent.putExtra("id", school_id);
					intent.putExtra("path", path);
					// account_type tells the posting screen which account to post with: 1 in this
					// branch, 2 in the next.
					intent.putExtra("account_type", 1);
					intent.putExtra("isComment", 1);
					intent.putExtra("comment_type", 1);//评论类型 -- 学校评论
					startActivity(intent);
				} 
				/**如果腾讯有access_token 直接使用，快速登录发表评论**/
				else if (TextUtils.isEmpty(PreferenceUtil.getInstance(SchoolDetailActivity.this)
						.getString("TX_ACCESS_TOKEN", "")) == false
						&& isValid()){
					Intent intent = new Intent(SchoolDetailActivity.this,
							CommentHomePage.class);
					intent.putExtra("id", school_id);
					intent.putExtra("path", path);
					intent.putExtra("account_type", 2);				
					intent.putExtra("isComment", 1);
					intent.putExtra("comment_type", 1);//评论类型 -- 学校评论
					startActivity(intent);
				}
				/********未有access_token 转向授权界面 授权后转向评论发布界面********/
				else {
					//转向登录界面
					Intent in = new Intent();
					in.setClass(SchoolDetailActivity.this, AccountMainActivity.class);
					in.putExtra("id", school_id);
					in.putExtra("path", path);
					startActivity(in);
				}
			}
		});
				
		/***********跳转到地图页面***********/
		locate = (ImageButton) findViewById(android.R.attr.label);
		locate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// no coordinates came with the school info, so there is no place to show
				if (lt == null || lg == null) return;
				//转向校园地图界面
				Intent in = new Intent();
				in.setClass(SchoolDetailActivity.this, SchoolDetailMapActivity.class);
				in.putExtra("id", school_id);
				in.putExtra("path", path);
				in.putExtra("name", school_name);
				// Strings such as "31.23" become 31.23; a non-numeric value throws
				// NumberFormatException.
				in.putExtra("lt", Double.parseDouble(lt));
				in.putExtra("lg", Double.parseDouble(lg));
				startActivity(in);
			}
		});
	}

	/**
	 * 判断腾讯access_token是否尚未过期
	 */
	public boolean isValid() {
		// The expiry is stored as a millisecond timestamp string, so it is compared directly with
		// currentTimeMillis; an empty stored value throws NumberFormatException from parseLong.
		long expiresTime = Long.parseLong(PreferenceUtil.getInstance(this).getString(
				"TX_EXPIRES_TIME", ""));
		return expiresTime - System.currentTimeMillis() > 0;
	}
	
	/**
	 * 获取学校简介信息
	 * @return
	 */
	public String getSchoolInfo() {
		try {
			// Exceptions are printed and swallowed, so sch_info keeps its old value, which is null
			// on the first call.
			sch_info = NewsService.parseSchoolInfoJSON(school_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (sch_info == null || sch_info.size() == 0) {
			return null;
		}
		
		HashMap<String, Object> _sch_info = sch_info.get(0);
		school_Detail_info = (String) _sch_info.get("school_info");//获取学校简介
		school_image_URL = (String) _sch_info.get("piclist");//学校图片地址
		feature = (String) _sch_info.get("feature");//学校特色
		if (feature.equalsIgnoreCase("null"))
			feature = "";
		school_name = (String) _sch_info.get("name");//学校名
		lt = (String) _sch_info.get("lt");//纬度
		lg = (String) _sch_info.get("lg");//经度
		// Builds the name, a blank line, then category, address and phone lines, another blank
		// line and the summary; missing map values are appended as "null".
		StringBuffer sb = new StringBuffer();
		//学校简介样式
		sb.append(_sch_info.get("name")).append('\n').append('\n')
				.append(getString(R.string.category))//类别
				.append(_sch_info.get("property")).append('\n')
				.append(getString(R.string.address))//地址
				.append(_sch_info.get("addr")).append('\n')
				.append(getString(R.string.tel))//电话
				.append(_sch_info.get("tel")).append('\n').append('\n')
				.append(_sch_info.get("summary"));//学校简介
		return sb.toString();
	}

	/**
	 * 获取学校评论信息
	 */
	public void getSchoolComment() {
		try {
			// A failure is printed and swallowed, and commentlist keeps its previous value.
			commentlist = NewsService.parseSchoolCommentListJSON(school_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取学校图片
	 * @param URL
	 * @return
	 */
	public Bitmap getSchoolImage(String URL) {
		Bitmap bm = null;
		if (URL != null) {
			// Downloads synchronously on the caller's thread, which here is the UI thread in
			// onCreate.
			bm = NewsService.getHttpOriginalBitmap(URL);
		}
		return bm;
	}
	
	/**
	 * 如果接收到后退键，就销毁此Activity
	 */
	public void onBackPressed() {
		super.onBackPressed();
		// The back button's listener also calls this method, so both ways of leaving end in
		// finish().
		SchoolDetailActivity.this.finish();
	}
}
