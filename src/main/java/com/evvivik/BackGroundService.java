/*
 * Polls news feeds in the background and posts a notification when a category's newest headline
 * changes. On create it opens the shared database and starts a timer that runs a task every ten
 * seconds. Each run, getlink reloads all category rows into categorylist, advances the stored
 * "current_pos" preference and builds that category's feed URL through getUrl. The parser then
 * hands the feed items to the one cached callback. The callback reads the same preference and list
 * entry and compares the top headline with the row's stored title. On a change it notifies and
 * writes the new title back, so later passes compare against it.
 */
package com.evvivik;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.evvivik.rss.RSSItem;
import com.evvivik.rss.SimpleRss2Parser;
import com.evvivik.rss.SimpleRss2ParserCallback;
import com.evvivik.util.Constant;
import com.evvivik.util.SQLiteHelper;
import com.evvivik.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BackGroundService extends Service {

	Timer myTimer;
	MyTimerTask myTask;
	SQLiteHelper helper;
	/**
	 * Assigned in onCreate from the helper's open call; onDestroy closes the helper.
	 */
	public static SQLiteDatabase db = null;
	String response;
	JSONObject json_str;
	ArrayList<HashMap<String, String>> new_phone_list = new ArrayList<HashMap<String, String>>();
	String strRequest = null;
	/**
	 * Rebuilt by getlink on each tick and read by index in the callback, so the position stored in
	 * preferences must match this list's order from the same query.
	 */
	ArrayList<HashMap<String, String>> categorylist = new ArrayList<HashMap<String, String>>();

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		helper = new SQLiteHelper(this, Constant.DatabaseName);
		helper.createDatabase();
		db = helper.openDatabase();
		try {
			myTask = new MyTimerTask();
			myTimer = new Timer();
			// The first run comes after ten seconds and later runs every ten seconds, all on the
			// timer's own thread, so the database reads in getlink happen off the main thread.
			myTimer.schedule(myTask, 10000, 10000);

		} catch (Exception e) {
			Log.i("Exception", "" + e);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks before the helper closes the database they would query.
		myTimer.cancel();
		helper.close();
	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			String link = getlink();
			Log.e("getlink", ">>" + link);

			// No progress view is passed, since the service has none; the parse runs
			// asynchronously and ends in the cached callback.
			SimpleRss2Parser parser = new SimpleRss2Parser(null, link, getCallback());
			parser.parseAsync();

		}

	}

	private SimpleRss2ParserCallback mCallback;

	/**
	 * Creates the callback on the first tick and returns that same instance on every later one.
	 */
	private SimpleRss2ParserCallback getCallback() {
		if (mCallback == null) {
			mCallback = new SimpleRss2ParserCallback() {
				@Override
				public void onFeedParsed(List<RSSItem> items) {
					for (int i = 0; i < items.size(); i++) {
						Log.d("SimpleRss2ParserDemo", items.get(i).getTitle());

					}

					try {
						if (items.size() > 0) {
							// The position is read back from preferences, so it is whatever
							// getlink last stored. A missing or non-numeric value, or an
							// out-of-range index, throws here, and the catch below logs it and ends
							// the callback with no notification.
							int cur_pos = Integer.parseInt(Util.ReadSharePrefrence(getApplicationContext(), "current_pos"));
							if (categorylist.get(cur_pos).get("notification").equals("1")) {
								// An empty stored title skips both the notification and the
								// write-back, so this path never stores a first title for that
								// row.
								if (categorylist.get(cur_pos).get("title").length() > 0) {
									// notify only when the newest headline differs from the stored one
									if (!categorylist.get(cur_pos).get("title").equals(items.get(0).getTitle())) {
										generateNotification(getApplicationContext(), "" + categorylist.get(cur_pos).get("name"), "" + items.get(0).getTitle());

										// pk is parsed back to a number to build the WHERE clause.
										// Storing the new headline means the next pass over this
										// category notifies only on a further change.
										int value = Integer.parseInt(categorylist.get(cur_pos).get("pk"));
										ContentValues cv = new ContentValues();
										cv.put("title", "" + items.get(0).getTitle());
										db.update("category", cv, "pk=" + value, null);

									}
								}
							}

						}
					} catch (Exception e) {
						Log.i("Exception", "" + e);
					}

				}

				@Override
				public void onError(Exception ex) {
				}
			};
		}
		return mCallback;
	}

	private String getlink() {

		// Cleared first so each tick holds exactly the rows of the current query rather than
		// appending to the last one.
		categorylist.clear();
		String selectQuery = "select * from category";
		Cursor crsr = db.rawQuery(selectQuery, null);
		if (crsr != null) {

			Log.e("count", ">>" + crsr.getCount());

			if (crsr.getCount() > 0) {
				crsr.moveToFirst();
				do {
					HashMap<String, String> mapIndexlevel2 = new HashMap<String, String>();
					mapIndexlevel2.put("pk", "" + crsr.getString(crsr.getColumnIndex("pk")));
					mapIndexlevel2.put("name", "" + crsr.getString(crsr.getColumnIndex("name")));
					mapIndexlevel2.put("title", "" + crsr.getString(crsr.getColumnIndex("title")));
					mapIndexlevel2.put("notification", "" + crsr.getString(crsr.getColumnIndex("notification")));
					categorylist.add(mapIndexlevel2);

				} while (crsr.moveToNext());

			}
			crsr.close();
		}
		// advance to the next category, wrapping back to position 1
		int cur_pos = Integer.parseInt(Util.ReadSharePrefrence(getApplicationContext(), "current_pos"));
		cur_pos = cur_pos + 1;

		// With four rows and a stored position of 3, the next value 4 is past the last index and
		// wraps to 1; from 1 it goes to 2.
		if (cur_pos > categorylist.size() - 1) {
			cur_pos = 1;
		}
		Util.WriteSharePrefrence(getApplicationContext(), "current_pos", "" + cur_pos);

		return getUrl(cur_pos);

	}

	private String getUrl(int pos) {

		// Each of the eight named categories maps to a fixed topic code with an empty query; any
		// other name becomes a search query instead.
		String topic = "" + categorylist.get(pos).get("name");
		String q = "" + categorylist.get(pos).get("name");

		if (topic.equals("Top Stories")) {
			topic = "";
			q = "";
		} else if (topic.equals("World")) {
			topic = "w";
			q = "";

		} else if (topic.equals("Business")) {
			topic = "b";
			q = "";

		} else if (topic.equals("Technology")) {
			topic = "tc";
			q = "";

		} else if (topic.equals("Entertainment")) {
			topic = "e";
			q = "";

		} else if (topic.equals("Sports")) {
			topic = "s";
			q = "";

		} else if (topic.equals("Science")) {
			topic = "snc";
			q = "";

		} else if (topic.equals("Health")) {
			topic = "m";
			q = "";

		} else {
			topic = "";
			q = "" + categorylist.get(pos).get("name");
			// Spaces are removed before encoding, so a name like "Local News" is sent as
			// q=LocalNews.
			q = Uri.encode(q.replaceAll(" ", ""));
		}

		// The country preference is lowercased and appended as the "ned" parameter, so a stored
		// "US" becomes "&ned=us".
		String myurl = Constant.URL + ("&topic=" + topic + "&q=" + q+"&ned="+Util.ReadSharePrefrence(getApplicationContext(),"current_country_id").toLowerCase());

		return myurl;
	}

	private static void generateNotification(Context context, String title, String message) {

		String ns = Context.NOTIFICATION_SERVICE;

		int icon = R.drawable.live_icon;

		CharSequence tickerText = message;

		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);

		Intent notificationIntent = new Intent(context, SplashActivity.class);

		// CLEAR_TOP with SINGLE_TOP reuses an existing splash instance in the task instead of
		// stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle(title).setContentText(message).setContentIntent(contentIntent).build();

		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// A fixed id means each new headline replaces the previous notification rather than adding
		// another.
		final int HELLO_ID = 0;

		notificationManager.notify(HELLO_ID, notification);

	}

}
