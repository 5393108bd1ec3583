/*
 * Shows news topics in a navigation drawer, backed by the "category" table of a local SQLite
 * database, and loads a FragmentHome for the selected topic into the frame container. refresh
 * reads every category row into categorylist, rebuilds the drawer adapter and calls displayView,
 * which turns the row's name into a topic code or a search query. A settings pop-up adds or
 * removes categories, reloads the current topic, or opens the notification, section and country
 * screens. Those three screens open only after a loaded interstitial ad closes, through
 * view_selectedView, or at once when no ad is ready.
 */
package com.evvivik;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivik.util.Constant;
import com.evvivik.util.SQLiteHelper;
import com.evvivik.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("RtlHardcoded")
public class MainActivity extends FragmentActivity {

	RelativeLayout main;

	RelativeLayout relativeHeader, relativeMenu, relativeSettingsMenu,
			relativeAdd, relativeSettings, relativeManage, relativeCountry,
			relativeRefresh, relativeRemove, relativeAddCategory,
			relativeNotification, relativeCancel, relativeOk;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;

	SQLiteHelper helper;
	/**
	 * Opened in onCreate and kept in a static field; refresh, checkPublisher and the add and
	 * remove handlers all query or change this one connection.
	 */
	public static SQLiteDatabase db = null;

	EditText editSearch;

	/**
	 * Index into categorylist, not a primary key. Index 0 is drawn as the drawer header row, so
	 * the first selectable topic is at 1.
	 */
	int currentPos = 1;

	TextView txtDate; 
	
	/**
	 * Each entry holds the "pk" and "name" columns of one category row, as strings, in query
	 * order. The drawer adapter reads this same list object.
	 */
	ArrayList<HashMap<String, String>> categorylist = new ArrayList<HashMap<String, String>>();
	/**
	 * Copied from the launching intent and passed on to every FragmentHome through its arguments
	 * bundle.
	 */
	private int showInterstitialAds = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		helper = new SQLiteHelper(MainActivity.this, Constant.DatabaseName);
		helper.createDatabase();
		db = helper.openDatabase();
		init();

		// Navigation for the notification, manage and country buttons runs here once an
		// interstitial is dismissed. A new ad is requested first so one can be ready for the next
		// click.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				
				requestNewInterstitial();
				// view_selectedView is set by the button that called show(), so its id picks the
				// screen to open.
				switch (view_selectedView.getId()) {
				case R.id.relativeNotification:
					Intent i = new Intent(MainActivity.this,
							ManageNotificationsActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.enter_from_bottom,R.anim.hold_bottom);		
					break;
				
				case R.id.relativeManage:
					Intent msection = new Intent(MainActivity.this,
							ManageSectionsActivity.class);
					startActivity(msection);
					overridePendingTransition(R.anim.enter_from_bottom,R.anim.hold_bottom);		
					break;
					
				case R.id.relativeCountry:
					// The "delete" flag tells onResume to reset the selection to index 1 when this
					// activity comes back.
					Util.WriteSharePrefrence(getApplicationContext(), "delete", "1");
					Intent psection = new Intent(MainActivity.this,
							LeadingActivity.class);
					startActivity(psection);
					overridePendingTransition(R.anim.enter_from_bottom,R.anim.hold_bottom);		
					break;

				default:
					break;
				}
				
			}
		});
		if (getIntent().hasExtra("show_interstitial_ads")) {
			showInterstitialAds = getIntent().getIntExtra("show_interstitial_ads", 0);
		}
		// Starts on index 1, the first category after the header row.
		refresh (currentPos);
		relativeCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relativeAddCategory.setVisibility(View.GONE);
			}
		});

		relativeOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (editSearch.getText().toString().trim().length() > 0) {
					// checkPublisher compares names without regard to case, so "Sports" is
					// rejected when "sports" already exists.
					if(!checkPublisher(editSearch.getText().toString().trim())){
						ContentValues values = new ContentValues();
						values.put("name", ""+editSearch.getText().toString().trim());
						db.insert("category", null, values);
						// Position 0 makes refresh select the last row, which is the category just
						// inserted.
						refresh(0);
						relativeAddCategory.setVisibility(View.GONE);
					}else{
						Toast.makeText(getApplicationContext(), "Publisher already exist.", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "please enter a topic", Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		relativeAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editSearch.setText("");
				relativeSettingsMenu.setVisibility(View.GONE);
				relativeAddCategory.setVisibility(View.VISIBLE);
			}
		});

		relativeRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relativeSettingsMenu.setVisibility(View.GONE);
				// Rebuilds the fragment for the same position, which reloads its content.
				displayView(currentPos);
			}
		});
				
		relativeNotification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Must be stored before show(), because onAdClosed reads it to decide where to go.
				view_selectedView = v;
				relativeSettingsMenu.setVisibility(View.GONE);
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					requestNewInterstitial();
					Intent i = new Intent(MainActivity.this,ManageNotificationsActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.enter_from_bottom,R.anim.hold_bottom);		
				}
			}
		});
		
		relativeManage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view_selectedView = v;
				relativeSettingsMenu.setVisibility(View.GONE);
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					requestNewInterstitial();
					Intent mannageSection = new Intent(MainActivity.this,ManageSectionsActivity.class);
					startActivity(mannageSection);
					overridePendingTransition(R.anim.enter_from_bottom,R.anim.hold_bottom);		
				}
			}
		});
		
		relativeCountry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view_selectedView = v;
				relativeSettingsMenu.setVisibility(View.GONE);
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					requestNewInterstitial();
					Util.WriteSharePrefrence(getApplicationContext(), "delete", "1");
					Intent countrySec = new Intent(MainActivity.this,LeadingActivity.class);
					startActivity(countrySec);
					overridePendingTransition(R.anim.enter_from_bottom,R.anim.hold_bottom);		
				}
			}
		});
		 
		
		relativeRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relativeSettingsMenu.setVisibility(View.GONE);
				
				// Deletes by the pk of the selected row. The remove button is hidden while index 1
				// is selected, so that row cannot be removed here.
				int pk = Integer.parseInt(categorylist.get(currentPos).get("pk"));
				db.delete("category", "pk=" + pk, null);
				// After a delete the selection goes back to index 1, since the old index may now
				// point past the end of the list.
				refresh(1);
			}
		});

		relativeSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (relativeSettingsMenu.getVisibility() == View.GONE) {
					// Index 1 is kept, so the remove entry is only shown for other topics.
					if (currentPos == 1) {
						relativeRemove.setVisibility(View.GONE);
					} else {
						relativeRemove.setVisibility(View.VISIBLE);
					}

					relativeSettingsMenu
							.setBackgroundResource(R.drawable.menu_bg_big_5);
					relativeSettingsMenu.setVisibility(View.VISIBLE);
				} else {
					relativeSettingsMenu.setVisibility(View.GONE);
				}
			}
		});

		relativeMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relativeSettingsMenu.setVisibility(View.GONE);
				if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
					mDrawerLayout.closeDrawer(mDrawerList);
				} else {
					relativeAddCategory.setVisibility(View.GONE);
					mDrawerLayout.openDrawer(mDrawerList);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
		// Set to "1" when the country screen is opened. The 200 ms delay runs the reset after the
		// activity has resumed, then clears the flag so it happens once.
		if (Util.ReadSharePrefrence(getApplicationContext(), "delete").toString().equals("1")) {
			// Code after delay
			Handler hn = new Handler();
			hn.postDelayed(new Runnable() {
				public void run() {
					currentPos=1;
					refresh(currentPos);
					Util.WriteSharePrefrence(getApplicationContext(), "delete","0");
				}
			}, 200);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void init() {
		
		// Created before the buttons are wired in onCreate, since their handlers call isLoaded and
		// show on it.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		requestNewInterstitial();
		
		txtDate = (TextView) findViewById(R.id.txtDate);
		
		main = (RelativeLayout) findViewById(R.id.main);
		relativeHeader = (RelativeLayout) findViewById(R.id.header);
		relativeMenu = (RelativeLayout) findViewById(R.id.relativeMenu);
		relativeSettingsMenu = (RelativeLayout) findViewById(R.id.relativeSettingsMenu);
		relativeAdd = (RelativeLayout) findViewById(R.id.relativeAdd);
		relativeSettings = (RelativeLayout) findViewById(R.id.relativeSettings);
		relativeManage = (RelativeLayout) findViewById(R.id.relativeManage);
		relativeNotification = (RelativeLayout) findViewById(R.id.relativeNotification);
		relativeCountry = (RelativeLayout) findViewById(R.id.relativeCountry);
		relativeRefresh = (RelativeLayout) findViewById(R.id.relativeRefresh);
		relativeRemove = (RelativeLayout) findViewById(R.id.relativeRemove);
		relativeAddCategory = (RelativeLayout) findViewById(R.id.relativeAddCategory);
		relativeCancel = (RelativeLayout) findViewById(R.id.relativeCancel);
		relativeOk = (RelativeLayout) findViewById(R.id.relativeOk);

		editSearch = (EditText) findViewById(R.id.editSearch);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setDivider(null);
		mDrawerList.setDividerHeight(0);
		
		// Builds the header date as the short month name, a line break, then the day of the month,
		// for example "Mar\n7".
		int date =  Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		SimpleDateFormat sdf = new SimpleDateFormat(  
		         "MMM");  
		String month = sdf.format(new Date());
		
		
		String strDate = month+"\n"+date;
		
		txtDate.setText(""+strDate);
	}

	
	private InterstitialAd mInterstitialAd;
	/**
	 * Starts loading a fresh ad. isLoaded stays false until it arrives, so the button handlers
	 * navigate at once in the meantime.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reloads every category row from the database, then selects pos. A pos of 0 means the last
	 * row; for example with three rows it becomes index 2.
	 */
	private void refresh(int pos) {
		categorylist.clear();
		Cursor crsr = db.rawQuery("select * from category", null);
		if (crsr != null) {
			Log.e("count", ">>" + crsr.getCount());
			if (crsr.getCount() > 0) {
				crsr.moveToFirst();
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("pk", "" + crsr.getString(crsr.getColumnIndex("pk")));
					map.put("name", "" + crsr.getString(crsr.getColumnIndex("name")));
					categorylist.add(map);
				} while (crsr.moveToNext());
			}
			crsr.close();
		}
		
		currentPos=pos;
		if(pos==0){
			currentPos = categorylist.size()-1;
		}
		
		// A new adapter is set each time so the highlighted row follows currentPos.
		mDrawerList.setAdapter(new CustomAdapter(categorylist));
		displayView(currentPos);
	}
	
	@SuppressLint("DefaultLocale")
	private boolean checkPublisher(String pub) {
		boolean flag = false;
		Cursor crsr = db.rawQuery("select * from category", null);
		if (crsr != null) {
			Log.e("count", ">>" + crsr.getCount());
			if (crsr.getCount() > 0) {
				crsr.moveToFirst();
				do {
					String name = crsr.getString(crsr.getColumnIndex("name"));
					if(name.toLowerCase().equals(pub.toLowerCase())){
						flag = true;
					}
	 			} while (crsr.moveToNext());
			}
			crsr.close();
		}
		return flag;
	}

	/**
	 * Diplaying fragment view for selected nav drawer list item
	 * */
	private void displayView(int position) {

		// Picks the fragment's parameters from the row's name: the eight built-in names map to
		// fixed topic codes with an empty query.
		String topic = ""+categorylist.get(position).get("name");
		String q="";
				
		if (topic.equals("Top Stories")) {
			topic = "";
			q="";
		} else if (topic.equals("World")) {
			topic = "w";
			q="";
		} else if (topic.equals("Business")) {
			topic = "b";
			q="";
		} else if (topic.equals("Technology")) {
			topic = "tc";
			q="";
		} else if (topic.equals("Entertainment")) {
			topic = "e";
			q="";
		} else if (topic.equals("Sports")) {
			topic = "s";
			q="";
		} else if (topic.equals("Science")) {
			topic = "snc";
			q="";
		} else if (topic.equals("Health")) {
			topic = "m";
			q="";
		} else {
			// Any other name is a user category. It gets no topic code and is sent as the query
			// with all spaces removed, so "Mobile Phones" becomes "MobilePhones".
			topic = "";
			q=(""+categorylist.get(position).get("name")).replaceAll(" ", "");
		}
		
		Fragment fragment = new FragmentHome(categorylist.get(position).get("pk"),categorylist.get(position).get("name"),""+topic,""+q);
		
		// Adds the interstitial flag to the arguments bundle returned by getArguments on the new
		// fragment, then sets that bundle back on it.
		Bundle bundle = fragment.getArguments();
        bundle.putInt("show_interstitial_ads", showInterstitialAds);
        fragment.setArguments(bundle);
		
		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).commit();

			// update selected item, then close the drawer
			mDrawerList.setItemChecked(position, true);
			// Marks and scrolls to the chosen row, then closes the drawer so the new content is
			// visible.
			mDrawerList.setSelection(position);
			
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// The touch still reaches the views, because super.dispatchTouchEvent runs inside the log
		// call. Afterwards any touch-down hides the settings pop-up and reports the event as
		// handled.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			Log.e("Details", "ACTION_DOWN >> " + super.dispatchTouchEvent(ev));
			relativeSettingsMenu.setVisibility(View.GONE);
			return true;
		} else {
			boolean handled = super.dispatchTouchEvent(ev);
			Log.e("Details", "OTHER>> " + handled);
			return handled;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes things in order: the drawer, then the add-category panel, and the activity
		// only when neither pop-up is visible.
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		}else if (relativeAddCategory.getVisibility() == View.VISIBLE) {
			relativeAddCategory.setVisibility(View.GONE);
		}else if(relativeSettingsMenu.getVisibility() != View.VISIBLE && relativeAddCategory.getVisibility() != View.VISIBLE){
			super.onBackPressed();
			finish();
		}else {
			// Reached when the settings pop-up is the one still visible.
			relativeSettingsMenu.setVisibility(View.GONE);
			relativeAddCategory.setVisibility(View.GONE);
		}
	}

	static class ViewHolder {
		TextView title;
	}

	/**
	 * Written by the three ad-gated buttons and read in onAdClosed.
	 */
	private View view_selectedView = null;
	/**
	 * Builds drawer rows from the list it is given, which is the activity's categorylist itself.
	 * Item and id lookups are not used, so they return placeholders.
	 */
	class CustomAdapter extends BaseAdapter {
		ArrayList<HashMap<String, String>> locallist;
			
		public CustomAdapter(ArrayList<HashMap<String, String>> categorylist) {
			this.locallist = categorylist;
		}

		@Override
		public int getCount() {
			return locallist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,	ViewGroup parent) {
			final View view;
			// Row 0 uses the header layout and gets no click handler, so it cannot be selected.
			// convertView is ignored and every row is inflated anew.
			if(position==0){
				view = getLayoutInflater().inflate(R.layout.sliding_list_header_row, parent, false);
			}else{
				view = getLayoutInflater().inflate(R.layout.sliding_list_row, parent, false);		
				ViewHolder holder = new ViewHolder();
				assert view != null;
				holder.title = (TextView) view.findViewById(R.id.title);

				view.setTag(holder);
				holder.title.setText("" + locallist.get(position).get("name"));
				// The selected category is drawn in black and the rest in white.
				if (currentPos == position) {
					holder.title.setTextColor(getResources().getColor(R.color.black));
				} else {
					holder.title.setTextColor(getResources().getColor(R.color.white));
				}
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting a new adapter redraws every row with the new selection colour
						// before the fragment is replaced.
						currentPos = position;
						mDrawerList.setAdapter(new CustomAdapter(categorylist));
						displayView(currentPos);
						if(currentPos==1){
							relativeRemove.setVisibility(View.GONE);
						}else{
							relativeRemove.setVisibility(View.VISIBLE);
						}
					}
				});
			}
			return view;
		}
	}

}
