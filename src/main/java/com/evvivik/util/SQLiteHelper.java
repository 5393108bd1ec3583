package com.evvivik.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: table "category". Row 0 is the drawer's header row; row 1, "Top Stories",
 * is the default category. A category whose feed was never shown has an empty title, and
 * notifications are on until the user turns them off.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	public SQLiteHelper(Context context, String name) {
		super(context, name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table category (pk integer primary key autoincrement, name text not null, title text default '', notification text default '1')");
		db.execSQL("insert into category (name) values ('')");
		db.execSQL("insert into category (name) values ('Top Stories')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Creates the file, table and seed rows when they don't exist yet; existing data stays.
	 */
	public void createDatabase() {
		getWritableDatabase();
	}

	public SQLiteDatabase openDatabase() {
		return getWritableDatabase();
	}
}
