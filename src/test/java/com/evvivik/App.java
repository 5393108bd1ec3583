package com.evvivik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;

import com.evvivik.util.Constant;
import com.evvivik.util.SQLiteHelper;
import com.evvivik.util.Util;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import newsserver.NewsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared by the tests and Start: the replacement server, the app's database, and waiting for the
 * app's background work.
 */
class App {
	static NewsServer server;

	/** Points the app at the replacement server on 127.0.0.1. */
	static void serve() throws Exception {
		if (server == null) {
			server = new NewsServer();
		}
		Constant.API = server.api;
		Constant.URL = server.feed;
	}

	/** Lets the AsyncTasks queued so far end, and the main looper deliver what they post. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 4; i++) {
			CountDownLatch latch = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
			latch.await(10, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static SQLiteDatabase db() {
		SQLiteHelper helper = new SQLiteHelper(RuntimeEnvironment.getApplication(), Constant.DatabaseName);
		helper.createDatabase();
		return helper.openDatabase();
	}

	static void add(String name, String title, String notification) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("title", title);
		values.put("notification", notification);
		db().insert("category", null, values);
	}

	/** The column's values in the order the app reads the rows. */
	static List<String> column(String column) {
		List<String> values = new ArrayList<String>();
		Cursor cursor = db().query("category", new String[] { column }, null, null, null, null, null);
		while (cursor.moveToNext()) {
			values.add(cursor.getString(0));
		}
		cursor.close();
		return values;
	}

	/** MainActivity as it opens for a user in India, its first feed shown. */
	static ActivityController<MainActivity> main() throws Exception {
		serve();
		Util.WriteSharePrefrence(RuntimeEnvironment.getApplication(), "current_country_id", "in");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return main;
	}

	/** Starts the activity that the given one opened last, as the system would. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}
}
