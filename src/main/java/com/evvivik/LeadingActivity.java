/*
 * Lets the user pick a country and a set of categories, and stores the chosen category names in
 * the local table "category". onCreate opens the database and wires the controls. Each onResume
 * tries to store the device's country code in the shared preference "current_country_id", reloads
 * the stored categories and starts getCountry. getCountry fills the spinner and selects the
 * country matching that preference; each spinner selection stores its code and starts getCategory,
 * which fills the checkable list. The Done button saves newly checked names and either closes the
 * screen or opens MainActivity, depending on the "delete" preference.
 */
package com.evvivik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivik.util.Constant;
import com.evvivik.util.GPSTracker;
import com.evvivik.util.SQLiteHelper;
import com.evvivik.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LeadingActivity extends Activity {

	// define Strings

	private static final String[] aDefaultCategories = { "World", "Business", "Technology", "Entertainment", "Sports","Science","Health" };


	// define SQL Object

	SQLiteHelper helper;
	/**
	 * Opened in onCreate and used by checkPublisher, reload and the Done handler, so any of them
	 * run before onCreate would find it null.
	 */
	public static SQLiteDatabase db = null;

	// define TextView

	TextView txtDate;

	// define ArrayList
	ArrayList<HashMap<String, String>> countryList = new ArrayList<HashMap<String, String>>();
	/**
	 * Each entry holds "id", "name" and "selected" ("1" or "0"); the list rows toggle "selected"
	 * in place and the Done handler reads it.
	 */
	ArrayList<HashMap<String, String>> categoryList = new ArrayList<HashMap<String, String>>();
	/**
	 * Rebuilt by reload from the rows of "category", with the keys "pk", "name" and
	 * "notification".
	 */
	ArrayList<HashMap<String, String>> localcategorylist = new ArrayList<HashMap<String, String>>();

	// define ListView

	ListView lst;

	// define Spinner

	Spinner spinnerCountry;

	// define ProgressBar

	ProgressBar progressbar;

	// define RelativeLayout

	RelativeLayout relativeDone,relativeBack,relativeMainBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leading);
		// The database must be open before init and before onResume calls reload, which queries it
		// straight away.
		helper = new SQLiteHelper(this, Constant.DatabaseName);
		helper.createDatabase();
		db = helper.openDatabase();
		init();

		spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Saves the chosen code so that the next getCountry selects the same country
				// again; the selection getCountry makes itself also arrives here and starts the
				// category fetch.
				Util.WriteSharePrefrence(getApplicationContext(),"current_country_id", ""+ countryList.get(spinnerCountry.getSelectedItemPosition()).get("code"));
				if (Util.isOnline(getApplicationContext())) {
					new getCategory().execute();
				} else {
					Toast.makeText(getApplicationContext(), "" + Constant.network_error,Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		relativeDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only checked categories are inserted, and checkPublisher drops names already
				// stored regardless of case, so a stored "world" blocks a new "World".
				for (int i = 0; i < categoryList.size(); i++) {
					if(categoryList.get(i).get("selected").equals("1"))
					{
						if(!checkPublisher(categoryList.get(i).get("name")))
						{
							ContentValues values = new ContentValues();
							values.put("name", ""+categoryList.get(i).get("name"));
							db.insert("category", null, values);
						}
					}
				}
				// When "delete" is "1" the screen just closes with a slide-down animation and
				// returns to whatever opened it; unlike Back, this path leaves the flag at "1".
				if (Util.ReadSharePrefrence(getApplicationContext(), "delete").equals("1")) {
					finish();
					overridePendingTransition(R.anim.hold_top,
							R.anim.exit_in_bottom);
				} else {

				Intent i = new Intent(LeadingActivity.this, MainActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
				finish();
			}
			}
		});
		
		relativeBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back clears the "delete" flag after closing, so the next visit takes the normal
				// path.
				if (Util.ReadSharePrefrence(getApplicationContext(), "delete").equals("1")) {
					finish();
					overridePendingTransition(R.anim.hold_top,
							R.anim.exit_in_bottom);
					Util.WriteSharePrefrence(getApplicationContext(), "delete", "0");
				} else {
					finish();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A device location, when available, overwrites the stored country with its lowercased
		// code; geocoding errors are printed and ignored, leaving the earlier preference in place.
		if (Util.isOnline(getApplicationContext())) {
			GPSTracker gps = new GPSTracker(LeadingActivity.this);
			
			
			if (gps.canGetLocation()) {
			double latitude = gps.getLatitude();
			double longitude = gps.getLongitude();

			try {
				Geocoder geocoder = new Geocoder(getApplicationContext(),
						Locale.getDefault());
				List<Address> addresses = geocoder.getFromLocation(latitude,
						longitude, 1); // Here 1 represent max location result to returned, by documents it recommended 1 to 5
				if (addresses.size() > 0) {
					Util.WriteSharePrefrence(getApplicationContext(),
							"current_country_id",
							addresses.get(0).getCountryCode().toLowerCase());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			} else {
			gps.showSettingsAlert();
			}
		}
		// Stored categories are reloaded on every resume, before the country fetch, whether or not
		// the device is online.
		reload();
		if (Util.isOnline(getApplicationContext())) {
			new getCountry().execute();
		} else {
			Toast.makeText(getApplicationContext(), "" + Constant.network_error,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void init() {

		AdView mAdView = (AdView) findViewById(R.id.adView_activityLeading);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		spinnerCountry = (Spinner) findViewById(R.id.spinner_country);
		txtDate = (TextView) findViewById(R.id.txtDate);
		progressbar = (ProgressBar) findViewById(R.id.pb);
		relativeDone =(RelativeLayout)findViewById(R.id.relativeDone); 
		relativeBack =(RelativeLayout)findViewById(R.id.relativeBack); 
		relativeMainBox =(RelativeLayout)findViewById(R.id.main_box); 
		lst = (ListView) findViewById(R.id.lst);
		lst.setDivider(null);
		lst.setDividerHeight(0);

		// Builds the date badge as the abbreviated month name in the default locale, a line break,
		// then the day of month, for example "Mar\n7".
		Calendar c = Calendar.getInstance();
		int date = c.get(Calendar.DAY_OF_MONTH);
		SimpleDateFormat sdf = new SimpleDateFormat("MMM");
		String month = sdf.format(new Date());
		String strDate = month+"\n"+date;
		txtDate.setText(""+strDate);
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
					String name =  crsr.getString(crsr.getColumnIndex("name"));
					if(name.toLowerCase().equals(pub.toLowerCase()))
					{
						flag = true;
					}
				} while (crsr.moveToNext());
			}
			crsr.close();
		}
		return flag;
	}
	
	private void reload()
	{
		// Clearing first keeps repeated resumes from adding the same rows twice.
		localcategorylist.clear();
		Cursor crsr = db.rawQuery("select * from category", null);
		if (crsr != null) {
			Log.e("count", ">>" + crsr.getCount());
			if (crsr.getCount() > 0) {
				crsr.moveToFirst();
				do {

					HashMap<String, String> inBackHash = new HashMap<String, String>();
					inBackHash.put("pk",
							"" + crsr.getString(crsr.getColumnIndex("pk")));
					inBackHash.put("name",
							"" + crsr.getString(crsr.getColumnIndex("name")));
					inBackHash.put(
							"notification",
							""
									+ crsr.getString(crsr
											.getColumnIndex("notification")));
					localcategorylist.add(inBackHash);
				} while (crsr.moveToNext());
			}
			crsr.close();
		}
	}
	
	private void addDefaultCategories() {
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (Util.ReadSharePrefrence(getApplicationContext(), "delete").equals("1")) {
			finish();
			overridePendingTransition(R.anim.hold_top,
					R.anim.exit_in_bottom);
			Util.WriteSharePrefrence(getApplicationContext(), "delete", "0");
		} else {
			finish();
		}
	}

	/**
	 * Cached on each row through setTag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		RelativeLayout relativeCheck;
		ImageButton btnCheck;
		TextView title;
	}

	/**
	 * Wraps the given list without copying it, so toggles made here change the maps in
	 * categoryList that the Done handler reads.
	 */
	class CustomAdapter extends BaseAdapter {

		ArrayList<HashMap<String, String>> locallist;

		public CustomAdapter(ArrayList<HashMap<String, String>> l) {
			locallist = l;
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

			View row = convertView;
			final ViewHolder holder;

			if (row == null) {
				row = getLayoutInflater().inflate(R.layout.choosecat_listrow, parent, false);
				holder = new ViewHolder();
				assert row != null;
				holder.relativeCheck = (RelativeLayout) row.findViewById(R.id.relativeCheck);
				holder.title = (TextView) row.findViewById(R.id.name);
				holder.btnCheck = (ImageButton) row.findViewById(R.id.check);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			// show the row's stored selection, since recycled rows keep their old state
			holder.btnCheck.setBackgroundResource("0".equals(locallist.get(position).get("selected")) ? R.drawable.unchacked : R.drawable.chacked);
			holder.title.setText(""+ locallist.get(position).get("name"));

			holder.relativeCheck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flips the icon and the stored "selected" value together, keeping the row's
					// look and the saved choice in step.
					if (locallist.get(position).get("selected").equals("1")) 
					{
						holder.btnCheck.setBackgroundResource(R.drawable.unchacked);
						locallist.get(position).put("selected", "0");
					}
					else
					{
						holder.btnCheck.setBackgroundResource(R.drawable.chacked);
						locallist.get(position).put("selected", "1");
					}
				}
			});
			
			return row;
		}
	}

	class getCategory extends AsyncTask<Void, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> params1 = new ArrayList<NameValuePair>(2);
			Log.e("params1", ">>" + params1);
			// The country code is read from the spinner's current position while the request runs,
			// so the URL uses whichever country is selected at that moment.
			String json = Util.postData(params1,
					Constant.API + "action=get_category_list_by_country&country_code="
							+ countryList.get(spinnerCountry
									.getSelectedItemPosition()).get("code"));
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
			progressbar.setVisibility(View.GONE);
			// Cleared before parsing, so a failed or malformed response leaves an empty list
			// rather than the previous country's categories.
			categoryList.clear();
			try {
				JSONObject jObj = new JSONObject(json);
				// Categories from the server start checked; with the fallback, each default name
				// gets its array index as "id", for example "Sports" gets "4".
				if (jObj.getInt("status") == 1) {
					JSONArray jArray = jObj.optJSONArray("data");
					if (jArray != null) {
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject val = ((JSONObject) jArray.get(i));
							HashMap<String, String> fav = new HashMap<>();
							fav.put("id", "" + val.getString("id"));
							fav.put("name", "" + val.getString("name"));
							fav.put("selected", "1");
							categoryList.add(fav);
						}
					} else if (!jObj.optBoolean("data")) {
						for (int i = 0; i < aDefaultCategories.length; i++) {
							HashMap<String, String> fav = new HashMap<>();
							fav.put("id", "" + String.valueOf(i));
							fav.put("name", aDefaultCategories[i]);
							fav.put("selected", "1");
							categoryList.add(fav);
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			// The adapter is set even after an error, so the list always reflects the current
			// contents of categoryList.
			lst.setAdapter(new CustomAdapter(categoryList));
		}
	}

	class getCountry extends AsyncTask<Void, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> params1 = new ArrayList<NameValuePair>(2);
			Log.e("params1", ">>" + params1);
			String json = Util.postData(params1, Constant.API+ "action=get_country_list");
			return json;
		}

		@SuppressLint("DefaultLocale")
		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
			progressbar.setVisibility(View.GONE);
			// Entries parsed before a JSON error stay in the list, because the exception is only
			// printed.
			countryList.clear();
			try {
				JSONObject jObj = new JSONObject(json);
				if (jObj.getInt("status") == 1) {

					JSONArray jArray = jObj.getJSONArray("data");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject val = ((JSONObject) jArray.get(i));
						HashMap<String, String> fav = new HashMap<String, String>();
						fav.put("id", "" + val.getString("id"));
						fav.put("name", "" + val.getString("name"));
						fav.put("code", "" + val.getString("code"));
						countryList.add(fav);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Position 0 is used when nothing matches; if several codes match, the last one wins.
			// A code "IN" matches a stored "in" because only the code side is lowercased.
			int pos = 0;
			for (int i = 0; i < countryList.size(); i++) {
				if (countryList.get(i).get("code").toString().toLowerCase().equals(Util.ReadSharePrefrence(getApplicationContext(), "current_country_id"))) 
				{
					pos = i;
				}
			}

			// The main box is shown only after the first country response, whether it succeeded or
			// not.
			relativeMainBox.setVisibility(View.VISIBLE);
			spinnerCountry.setAdapter(new MyAdapter(getApplicationContext(), R.layout.text_spinner, countryList));
			// Setting the selection here also triggers the spinner listener, which saves the code
			// and fetches that country's categories.
			spinnerCountry.setSelection(pos);
		}
	}
	
	/**
	 * Shows the "name" of each country map in both the closed spinner and its drop-down, using the
	 * same row layout for both.
	 */
	public class MyAdapter extends ArrayAdapter<HashMap<String, String>> {

		ArrayList<HashMap<String, String>> locallist;

		public MyAdapter(Context ctx, int txtViewResourceId,ArrayList<HashMap<String, String>> objects) {
			super(ctx, txtViewResourceId, objects);
			locallist = objects;
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			LayoutInflater inflater = getLayoutInflater();
			View mySpinner = cnvtView;
			// Reuses the recycled view when one is passed and inflates a new row only when none is
			// available.
			if (mySpinner == null) {
				mySpinner = inflater.inflate(R.layout.text_spinner, prnt,false);
			}

			TextView main_text = (TextView) mySpinner.findViewById(R.id.spinnerTarget);
			main_text.setText(locallist.get(position).get("name"));

			return mySpinner;
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			LayoutInflater inflater = getLayoutInflater();
			View mySpinner = cnvtView;
			if (mySpinner == null) {
				mySpinner = inflater.inflate(R.layout.text_spinner, prnt,false);
			}

			TextView main_text = (TextView) mySpinner.findViewById(R.id.spinnerTarget);
			main_text.setText(locallist.get(pos).get("name"));

			return mySpinner;
		}
	}
}
