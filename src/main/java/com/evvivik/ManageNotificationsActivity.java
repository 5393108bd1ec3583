/*
 * Lists the categories from the shared SQLite database with an on/off switch for each one's
 * notification column, and writes every toggle straight back to that row by pk. onCreate opens the
 * database, and reload fills categorylist 200 ms later. reload drops the first query row, sets an
 * adapter that holds that same list, and each row's click handler updates the image, the in-memory
 * map and the database together.
 */
package com.evvivik;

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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivik.util.Constant;
import com.evvivik.util.SQLiteHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ManageNotificationsActivity extends Activity {

	RelativeLayout relativeBack;
	ListView lst;

	SQLiteHelper helper;
	public static SQLiteDatabase db = null;
	ArrayList<HashMap<String, String>> categorylist = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_managenotification);

		helper = new SQLiteHelper(ManageNotificationsActivity.this,
				Constant.DatabaseName);
		helper.createDatabase();
		db = helper.openDatabase();

		init();

		// The list is loaded 200 ms after onCreate rather than during it.
		Handler hn = new Handler();
		hn.postDelayed(new Runnable() {
			public void run() {
				reload();
			}
		}, 200);

		relativeBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hold_top,R.anim.exit_in_bottom);		
			}
		});
	}

	private void init() {
		relativeBack = (RelativeLayout) findViewById(R.id.relativeBack);
		lst = (ListView) findViewById(R.id.lst);

	}

	/**
	 * Reads pk, name and notification for every category row. The first row of the result is then
	 * dropped, so it never appears in this list.
	 */
	private void reload() {
		categorylist.clear();
		Cursor crsr = db.rawQuery("select * from category",
				null);
		if (crsr != null) {
			Log.e("count", ">>" + crsr.getCount());
			if (crsr.getCount() > 0) {
				crsr.moveToFirst();
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("pk",
							""
									+ crsr.getString(crsr.getColumnIndex("pk")));
					map.put("name",
							""
									+ crsr.getString(crsr
											.getColumnIndex("name")));
					map.put("notification", ""+crsr.getString(crsr.getColumnIndex("notification")));
					categorylist.add(map);
				} while (crsr.moveToNext());
			}
			crsr.close();
		}
		// Checking the size first keeps an empty table from failing on remove(0).
		if(categorylist.size() >0){
			categorylist.remove(0);	
		}
		
		lst.setAdapter(new CustomAdapter(categorylist));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.hold_top, R.anim.exit_in_bottom);
	}

	static class ViewHolder {
		RelativeLayout relativeNotification;
		TextView title;
		ImageButton btnNotification;
	}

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final View view ;
			final ViewHolder holder;
			// Recycled rows reuse their ViewHolder from the tag. Text, image and click handler are
			// reset each time, so a recycled row shows its new position's state.
			if (convertView == null) {
				view= getLayoutInflater().inflate(R.layout.notification_listrow, parent, false);
				holder = new ViewHolder();
				assert view != null;
				holder.relativeNotification = (RelativeLayout) view.findViewById(R.id.relativeNotification);

				holder.title = (TextView) view.findViewById(R.id.title);
				holder.btnNotification = (ImageButton) view.findViewById(R.id.btnNotification);

				view.setTag(holder);
			} else {
				view= convertView;
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText("" + locallist.get(position).get("name"));
			
			
			// Only the string "1" counts as on; any other value, including "null" from a missing
			// column value, shows as off.
			if(locallist.get(position).get("notification").equals("1")){
				holder.btnNotification.setBackgroundResource(R.drawable.on);
			}else{
				holder.btnNotification.setBackgroundResource(R.drawable.off);
			}
			
			holder.relativeNotification.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the current state from the map rather than the image, so repeated
					// clicks alternate. The map is updated as well as the row, so a recycled view
					// redraws the new state without reloading.
					if (locallist.get(position).get("notification").equals("1")) {
						holder.btnNotification.setBackgroundResource(R.drawable.off);
						
						locallist.get(position).put(
								"notification", "0");
						ContentValues values = new ContentValues();
						values.put("notification", "0");
						// Updates only the row whose pk matches this list entry.
						db.update("category", values, "pk="+ Integer.parseInt(locallist.get(position).get("pk")), null);
					}else{
						holder.btnNotification.setBackgroundResource(R.drawable.on);
						locallist.get(position).put(
								"notification", "1");
						ContentValues values = new ContentValues();
						values.put("notification", "1");
						db.update("category", values, "pk="+ Integer.parseInt(locallist.get(position).get("pk")), null);
					}
				}
			});
			
			return view;
		}
	}
}
