/*
 * Maps rows of the "cache" table to and from CacheModel objects on top of AbsDBManage, which
 * supplies db, add, update and countByKey. Writes go through modelToContentValues and reads
 * through cursorToModel, so both must name the same six columns.
 */
package com.ralralix.origin.dbs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralralix.frame.DBUtils.AbsDBManage;
import com.ralralix.frame.models.AbsModel;
import com.ralralix.origin.domain.CacheModel;

import java.util.List;

/**
 * 描述:缓存的数据库操作管理类
**/

public class CacheDBManage extends AbsDBManage {
	
	public CacheDBManage(Context context) {
		super(context);
		tableName = "cache";
	}


	@Override
	public List<?> query() {
		return null;
	}
	
	
	/**
	 * Upserts by key: a count of zero for the model's key inserts a new row and returns the add
	 * result cast to int; otherwise it updates and returns the update result.
	 */
	public int insertOrUpdate(CacheModel model) {
		int num = countByKey(model.getKey());
		return num == 0 ? (int) add(model) : update(model);
	}
	
	
	/**
	 * Deletes every row whose time column differs from the given value, so only rows with exactly
	 * that time remain. getWritableDatabase is called first when db is still null.
	 */
	public int deleteByDate(String time) {
		if (db == null) {
			getWritableDatabase();
		}
		return db.delete(tableName, " time != ?", new String[] { String.valueOf(time) });
	}

	@Override
	protected ContentValues modelToContentValues(AbsModel entity) {
		CacheModel model = (CacheModel) entity;
		ContentValues cv = new ContentValues();
		cv.put("key", model.getKey());
		cv.put("content", model.getContent());
		cv.put("time", model.getTime());
		cv.put("userId", model.getUserId());
		cv.put("currUserId", model.getCurrUserId());
		cv.put("currTen", model.getCurrTen());
		return cv;
	}


	@Override
	protected CacheModel cursorToModel(Cursor cursor) {
		CacheModel model = new CacheModel();
		model.setKey(cursor.getString(cursor.getColumnIndex("key")));
		model.setContent(cursor.getString(cursor.getColumnIndex("content")));
		model.setTime(cursor.getString(cursor.getColumnIndex("time")));
		model.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
		model.setCurrUserId(cursor.getString(cursor.getColumnIndex("currUserId")));
		model.setCurrTen(cursor.getString(cursor.getColumnIndex("currTen")));
		return model;
	}
	
}
