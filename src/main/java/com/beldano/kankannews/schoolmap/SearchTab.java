/*
 * Lets the user find schools in the local schoollist table, either by a name keyword or by
 * district and category, and opens SchoolMapActivity for a tapped row. onCreate builds two tabs,
 * two spinners and a ListView. The spinner listener stores the choices in the static fields
 * mRegion, mCategory and mStage, and BtOnClickListener runs the query for whichever button was
 * pressed and gives the list a new adapter over the resulting cursor. Tapping a row reads its
 * columns and passes its s_id on as an extra. onDestroy closes the cursors and the database.
 */
package com.beldano.kankannews.schoolmap;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.beldano.kankannews.slidingmenu.R;

public class SearchTab extends Activity {
	
	SQLiteDatabase database=null;
	TabHost tabs=null;
	Spinner spin_1=null;
	Spinner spin_2=null;
	static ListView list=null;
    ListAdapter listAdapter=null;
    Button btn_search1;
    Button btn_search2;
    Cursor cur_1=null;
    Cursor cur_2=null;
    
    static String  mRegion= null;
    static String mCategory=null;
    static String mStage=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchtab_layout);
		
		tabs = (TabHost)findViewById(R.id.tabhost);
		tabs.setup();
		
		//Tab2 搜索学校
		TabHost.TabSpec tab2 = tabs.newTabSpec("Tag2");
		tab2.setContent(R.id.search_tab1);
		tab2.setIndicator(getString(R.string.search_by_keyword));
		tabs.addTab(tab2);
		//Tab3 按区县搜索学校
		TabHost.TabSpec tab3 = tabs.newTabSpec("Tag3");
		tab3.setContent(R.id.search_tab2);
		tab3.setIndicator(getString(R.string.search_by_district));
		tabs.addTab(tab3);
		
		// Each tab title is enlarged, centred and stretched to fill its tab.
		for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
		     TextView tabtext = (TextView)tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
		     tabtext.setTextSize(20f);
		     tabtext.setGravity(Gravity.CENTER)  ; 
		     tabtext.getLayoutParams().height= LayoutParams.MATCH_PARENT;
		     tabtext.getLayoutParams().width= LayoutParams.MATCH_PARENT;
		}
		
		tabs.setCurrentTab(0);
		
		
		
		
		  spin_1= (Spinner)findViewById(R.id.spinner1);
		  ArrayAdapter<CharSequence> adapter =ArrayAdapter.createFromResource(this, R.array.district_arry,android.R.layout.simple_spinner_item);	
		  adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		  spin_1.setAdapter(adapter);
		  spin_1.setOnItemSelectedListener(new MyOnItemSelectedListener());		
		  

		  spin_2= (Spinner)findViewById(R.id.spinner2);
		  ArrayAdapter<CharSequence> adapter2 =ArrayAdapter.createFromResource(this, R.array.category_arry,android.R.layout.simple_spinner_item);	
		  adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		  spin_2.setAdapter(adapter2);
		  spin_2.setOnItemSelectedListener(new MyOnItemSelectedListener());	
		
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH+ "/"+ "parent.s3db", null);
			
		list   = (ListView)findViewById(R.id.slist);
				
		  // Tab 0 is current and cur_1 is still null at this point, so the list starts with an
		  // adapter that has no cursor and shows nothing until a search runs.
		  if(tabs.getCurrentTab()==0){
			  listAdapter = new SimpleCursorAdapter(SearchTab.this, R.layout.search_row,cur_1,new String[]{"s_name"},new int[]{R.id.sch_item});
		  }                                             
		  else if(tabs.getCurrentTab()==1){
			  listAdapter= new SimpleCursorAdapter(SearchTab.this, android.R.layout.simple_expandable_list_item_1,cur_2,new String[]{"s_name"},new int[]{android.R.id.text1});
		  }
		                                          
		  list.setAdapter(listAdapter);
		 
		  list.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
		 
		  public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) { 
		  // The adapter item is the cursor positioned at the tapped row, so the columns read next
		  // belong to that school.
		  Cursor c = (Cursor)arg0.getItemAtPosition(arg2); 
		  int nameIndex = c.getColumnIndex("s_name"); 
		  String str_name = c.getString(nameIndex);
		  String item_id = c.getString(c.getColumnIndex("s_id"));
		  String geo_lg =c.getString(c.getColumnIndex("s_lg"));
		  // Double.parseDouble needs s_lt and s_lg to hold numeric text; it throws on null or
		  // non-numeric values.
		  String geo_lt =c.getString(c.getColumnIndex("s_lt"));
		  String schooladdress=c.getString(c.getColumnIndex("s_addr")); 	
		  String schoolProterty=c.getString(c.getColumnIndex("s_property")); 
		  
				Drawable marker = getResources().getDrawable(R.drawable.icon_mark);			
				GPSPoint mGPSPoint = new GPSPoint(Double.parseDouble(geo_lt),Double.parseDouble(geo_lg),str_name);
				MyOverlayItem tempPoi = new MyOverlayItem(marker, mGPSPoint);
	
				Log.v("ggg", "onItemClick-----item_id="+item_id);
				 
				 Intent in=new Intent();
				 // SchoolMapActivity parses this s_id with Integer.parseInt.
				 in.putExtra("s_id", item_id);
				 in.setClass(SearchTab.this, SchoolMapActivity.class);
				 startActivity(in);
			 }
		  }); 
	  	  	 
		  btn_search1 = (Button) findViewById(R.id.bt_search1);	  
		  btn_search2 = (Button) findViewById(R.id.bt_search2);
		  
		  btn_search1.setOnClickListener(new BtOnClickListener());
		  btn_search2.setOnClickListener(new BtOnClickListener());

	}
	
	
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		/**
		 * The two spinners share one listener and are told apart by identity.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {    
			if(spin_1 == parent)
		    	  mRegion = parent.getItemAtPosition(pos).toString();
			else if(spin_2 == parent){
				 mCategory = parent.getItemAtPosition(pos).toString();	
				 // The stage is the 1-based position of the chosen category; the third entry, for
				 // example, gives "3", which becomes the s_stage value in the district query.
				 mStage = String.valueOf(pos+1);			 
			}
		    
		}
		
		public void onNothingSelected(AdapterView<?>parent) {     
		  // Do nothing.     	  
		}
	}

	@Override
	protected void onDestroy() {
		// Closes whichever cursors were created by the searches, then the database that onCreate
		// opened.
		super.onDestroy();
		if(cur_1!=null)
		  cur_1.close();
		if(cur_2!=null)
		cur_2.close();
		database.close();
		
	}
	
   
    public class BtOnClickListener implements View.OnClickListener {
 		@Override
 		public void onClick(View v) {
 			// Buttons are told apart by identity; the keyword is wrapped in % so that LIKE matches
 			// it anywhere in the name, for example "mid" becomes "%mid%".
 			if(v==btn_search1){	
 					   EditText mET=(EditText) findViewById(R.id.edit_text);
 					   String  searchKey=mET.getText().toString();
 				       cur_1= database.rawQuery("select * from schoollist where s_name like ? ", new String[]{"%"+ searchKey +"%"});
 				       
 					  // startManagingCursor ties the cursor to the activity's lifecycle.
 					  SearchTab.this.startManagingCursor(cur_1);
 					  listAdapter = new SimpleCursorAdapter(SearchTab.this, R.layout.search_row,cur_1,new String[]{"s_name"},new int[]{R.id.sch_item});
 					  
	
 			}				
 			else if(v==btn_search2){
 				        // The district and stage come from the last spinner selections, stored in
 				        // the static fields.
 				        cur_2= database.rawQuery("select * from schoollist where s_region=? AND s_stage=?",new String[]{mRegion,mStage});
 				  		SearchTab.this.startManagingCursor(cur_2);
 				  		cur_2.moveToFirst(); 				  		
 					    listAdapter = new SimpleCursorAdapter(SearchTab.this, R.layout.search_row,cur_2,new String[]{"s_name"},new int[]{R.id.sch_item});
 				 }
 	
 			
 			// Swapping the adapter on every click makes the list show only the latest search.
 			list.setAdapter(listAdapter);
 		}
 	}
	
	
	

}
