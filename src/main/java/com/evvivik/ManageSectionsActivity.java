/*
 * Lets the user view, add and delete rows of the category table in the app's SQLite database,
 * shown as a grid. onCreate opens the database into the static db field, binds views in init, and
 * schedules reload after 200 ms. reload reads all rows into categorylist and rebuilds the grid
 * adapter. The add dialog's OK handler inserts a name only when it is non-empty and not already
 * present, ignoring case. Both insert and delete reload the grid and set the "delete" preference
 * to "1".
 */
package com.evvivik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivik.util.Constant;
import com.evvivik.util.SQLiteHelper;
import com.evvivik.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

public class ManageSectionsActivity extends Activity {
	SQLiteHelper helper;
	/**
	 * Static, so each onCreate that opens the database replaces it; every query, insert and delete
	 * in this activity goes through it.
	 */
	public static SQLiteDatabase db = null;
	RelativeLayout relativeBack, relativeAdd, relativeAddCategory, relativeCancel, relativeOk;
	ListView lst;
	GridView gridView;
	/**
	 * Rows last read by reload, each a map holding "pk" and "name" as strings; the adapter keeps
	 * this same list, so clearing it in reload also empties the current adapter until a new one is
	 * set.
	 */
	ArrayList<HashMap<String, String>> categorylist = new ArrayList<HashMap<String, String>>();
	EditText editSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_managesections);
		helper = new SQLiteHelper(this, Constant.DatabaseName);
		helper.createDatabase();
		db = helper.openDatabase();
		init();
		Handler hn = new Handler();
		// The first load is deferred by 200 ms on a main-thread handler instead of running inline
		// in onCreate.
		hn.postDelayed(new Runnable() {
			@Override
			public void run() {
				reload();
			}
		}, 200);
		relativeCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relativeAddCategory.setVisibility(View.GONE);
			}
		});
		relativeOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed text is required: an empty or whitespace-only entry only shows a toast,
				// and a name matching an existing row ignoring case, e.g. "sports" when "Sports"
				// exists, shows the duplicate toast and inserts nothing.
				if (editSearch.getText().toString().trim().length() > 0) {
					if (!checkPublisher(editSearch.getText().toString().trim())) {
						ContentValues values = new ContentValues();
						values.put("name", "" + editSearch.getText().toString().trim());
						// Only name is supplied and pk is left to the table; the grid reloads so
						// the new row appears before the dialog is hidden.
						db.insert("category", null, values);
						reload();
						relativeAddCategory.setVisibility(View.GONE);
						Util.WriteSharePrefrence(getApplicationContext(), "delete", "1");
					} else {
						Toast.makeText(getApplicationContext(), "Publisher already exist.", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "please enter a topic", Toast.LENGTH_SHORT).show();
				}
			}
		});
		relativeAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is cleared each time, so the dialog never reopens showing the last
				// entry.
				editSearch.setText("");
				relativeAddCategory.setVisibility(View.VISIBLE);
			}
		});
		relativeBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hold_top, R.anim.exit_in_bottom);
			}
		});
	}

	private void init() {
		AdView mAdView = (AdView) findViewById(R.id.adView_activityManageSel);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		relativeBack = (RelativeLayout) findViewById(R.id.relativeBack);
		lst = (ListView) findViewById(R.id.lst);
		gridView = (GridView) findViewById(R.id.gridview);
		relativeAdd = (RelativeLayout) findViewById(R.id.relativeAdd);
		relativeAddCategory = (RelativeLayout) findViewById(R.id.relativeAddCategory);
		relativeCancel = (RelativeLayout) findViewById(R.id.relativeCancel);
		relativeOk = (RelativeLayout) findViewById(R.id.relativeOk);
		editSearch = (EditText) findViewById(R.id.editSearch);
	}

	@SuppressLint("DefaultLocale")
	private boolean checkPublisher(String pub) {
		boolean value = false;
		Cursor crsr = db.rawQuery("select * from category", null);
		if (crsr != null) {
			Log.e("count", ">>" + crsr.getCount());
			if (crsr.getCount() > 0) {
				crsr.moveToFirst();
				do {
					String name = crsr.getString(crsr.getColumnIndex("name"));
					if (name.toLowerCase().equals(pub.toLowerCase())) {
						value = true;
					}
				} while (crsr.moveToNext());
			}
			crsr.close();
		}
		return value;
	}

	private void reload() {
		// Clearing first keeps rows from piling up across calls, since reload runs after every
		// insert and delete.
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
		// The first row the query returns is dropped before display, so a table with three rows
		// shows two cells; with no rows nothing is removed.
		if(categorylist.size()>0)
		{
			categorylist.remove(0);
		}
		// A new adapter each time makes the grid rebuild from the refreshed list.
		gridView.setAdapter(new CustomAdapter(categorylist));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.hold_top, R.anim.exit_in_bottom);
	}

	/**
	 * Binds categorylist entries to grid cells; getItem and getItemId return fixed values, so each
	 * cell is driven only by its position into locallist.
	 */
	class CustomAdapter extends BaseAdapter {
		ArrayList<HashMap<String, String>> locallist;

		public CustomAdapter(ArrayList<HashMap<String, String>> locallist) {
			this.locallist = locallist;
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			View vi = convertView;
			// Rows are reused through the ViewHolder kept in the tag, so every field below must be
			// set on each call or a recycled cell would keep the previous row's state.
			if (convertView == null) {
				vi = getLayoutInflater().inflate(R.layout.sections_listraow, parent, false);
				holder = new ViewHolder();
				assert vi != null;
				holder.relativeDelete = (RelativeLayout) vi.findViewById(R.id.relativeDelete);
				holder.relativeMain = (RelativeLayout) vi.findViewById(R.id.main);
				holder.title = (TextView) vi.findViewById(R.id.name);
				holder.btnDelete = (ImageButton) vi.findViewById(R.id.delete);
				vi.setTag(holder);
			} else
				holder = (ViewHolder) vi.getTag();

			// Position 0 gets the unselected icon and its delete tap does nothing; every other
			// position can be deleted.
			if (position == 0) {
				holder.btnDelete.setBackgroundResource(R.drawable.unselected);
			} else {
				holder.btnDelete.setBackgroundResource(R.drawable.selected);
			}
			// Even positions use the left cell background and odd ones the right, e.g. position 3
			// gets cell_bg_right.
			if (position % 2 == 0) {
				holder.relativeMain.setBackgroundResource(R.drawable.cell_bg_left);
			} else {
				holder.relativeMain.setBackgroundResource(R.drawable.cell_bg_right);
			}

			holder.title.setText("" + locallist.get(position).get("name"));
			// A new listener is set on every bind, so a recycled cell deletes the row at its
			// current position, not the one it was first inflated for.
			holder.relativeDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position != 0) {
						Util.WriteSharePrefrence(getApplicationContext(), "delete", "1");
						// pk is kept as a string in the map, so it is parsed back to an int and
						// built into the where clause, e.g. pk 7 gives "pk=7".
						int pk = Integer.parseInt(locallist.get(position).get("pk"));
						db.delete("category", "pk=" + pk, null);
						reload();
					}

				}
			});
			return vi;
		}
	}

	/**
	 * Caches a cell's child views so findViewById runs only when the cell is first inflated.
	 */
	static class ViewHolder {
		ImageButton btnDelete;
		TextView title;
		RelativeLayout relativeDelete, relativeMain;
	}
}
