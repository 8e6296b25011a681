/*
 * Stores the chat contacts in their own table, through the AbsDBManage base that holds db and
 * tableName. The constructor makes sure the table exists, saveContactList replaces the whole
 * content in one transaction, and query reads it back through cursorToModel.
 */
package com.ralralix.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralralix.chatuidemo.domain.User;
import com.ralralix.frame.DBUtils.AbsDBManage;
import com.ralralix.frame.models.AbsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat contacts, stored in the app database (RalraLix.db) in their own table, keyed by user
 * name. The table is made on first use.
 */
public class UserDao extends AbsDBManage {

	private static final String TABLE_NAME = "contacts";

	public UserDao(Context context) {
		super(context);
		tableName = TABLE_NAME;
		getWritableDatabase();
		// This runs on each construction, and "if not exists" makes it do nothing once the table
		// is there. key is the primary key, so each user name is stored at most once.
		db.execSQL("create table if not exists " + TABLE_NAME
				+ "(key varchar(100) primary key, nick text, header text)");
	}

	/**
	 * Replaces the stored contacts with contactList.
	 */
	public void saveContactList(List<User> contactList) {
		// If an add throws, setTransactionSuccessful is skipped and endTransaction rolls back the
		// delete, which keeps the old contacts. An empty list leaves the table empty.
		db.beginTransaction();
		try {
			deleteAll();
			for (User user : contactList) {
				add(user);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * All stored contacts.
	 */
	@Override
	public List<User> query() {
		List<User> users = new ArrayList<User>();
		Cursor cursor = db.rawQuery("select * from " + tableName, null);
		while (cursor.moveToNext()) {
			users.add(cursorToModel(cursor));
		}
		cursor.close();
		return users;
	}

	@Override
	protected ContentValues modelToContentValues(AbsModel model) {
		User user = (User) model;
		ContentValues cv = new ContentValues();
		// These column names must match the ones in the create statement and in cursorToModel.
		cv.put("key", user.getUsername());
		cv.put("nick", user.getNick());
		cv.put("header", user.getHeader());
		return cv;
	}

	@Override
	protected User cursorToModel(Cursor cursor) {
		User user = new User();
		user.setUsername(cursor.getString(cursor.getColumnIndex("key")));
		user.setNick(cursor.getString(cursor.getColumnIndex("nick")));
		user.setHeader(cursor.getString(cursor.getColumnIndex("header")));
		return user;
	}
}
