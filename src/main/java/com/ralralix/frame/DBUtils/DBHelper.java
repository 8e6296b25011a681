/*
 * A SQLite open helper for version 1 of the database. onCreate builds a table keyed by key, with
 * content, a ten-character time, userId, currUserId and currTen columns. onUpgrade is empty, so
 * raising DATABASE_VERSION leaves the existing schema unchanged.
 */
package com.ralralix.frame.DBUtils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens RalraLix.db and creates the single cache table on first use.
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "RalraLix.db";
	public final String CACHE_TABLE = "cache"; // 缓存表
	/**
	 * "if not exists" makes repeated creation harmless.
	 */
	private final String CREATE_DOWN_LOAD_TABLE = "create table if not exists "
			+ CACHE_TABLE
			+ "(key varchar(100)" + " primary key, content text, time char(10), userId varchar(20)," +
					"currUserId varchar(20), currTen varchar(100))";
	public static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DOWN_LOAD_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
