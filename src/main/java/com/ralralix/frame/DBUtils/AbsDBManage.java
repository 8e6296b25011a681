/*
 * Base class for table managers over the shared DBHelper database. Subclasses set tableName and
 * convert between models and rows through modelToContentValues and cursorToModel. Each operation
 * opens the database lazily: reads ask for a readable handle and writes for a writable one.
 * Whichever opens first is kept in db and used by every later call. Single-row operations match
 * rows on the "key" column.
 */
package com.ralralix.frame.DBUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralralix.frame.models.AbsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库帮助类，同步框架请实现这个类
 *
 */
public abstract class AbsDBManage {
	private final String TAG = AbsDBManage.class.getSimpleName();
	protected DBHelper dbHelper = null;
	protected SQLiteDatabase db = null;
	/**
	 * Must be set by a subclass before any query, because every SQL string is built from it.
	 */
	protected String tableName = null;

	public AbsDBManage(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * 获取可写database
	 */
	public void getWritableDatabase(){
		// Stores the handle in the shared db field that the query and write methods use.
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * 获取读database
	 */
	public void getReadableDatabase(){
		db = dbHelper.getReadableDatabase();
	}

	/**
	 * 查询所有
	 */
	public abstract List<?> query();

	/**
	 * 根据条件查询
	 * @return List<AbsModel>
	 */
	public List<AbsModel> query(String where){
		List<AbsModel> list = new ArrayList<AbsModel>();
		Cursor cursor = null;
		
		try {
			if(db == null)
				this.getReadableDatabase();
			// The where text is appended as raw SQL; for example, "userId='7'" becomes "select *
			// from <table> where userId='7'".
			cursor = db.rawQuery("select * from "+tableName+" where "+where, null);
			AbsModel mOB = null;	
			// A query with no rows returns null rather than an empty list. If an exception occurs,
			// the list built so far is returned.
			if(cursor.getCount()<=0){
				list = null;
			}else{
				cursor.moveToFirst();
				do{
					mOB =  cursorToModel(cursor);
					list.add(mOB);
				}while(cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if(cursor != null)
				cursor.close();
		}
		
		return list;
	}
	
	/**
	 * 根据Key查询
	 * @return AbsModel
	 */
	public AbsModel queryByKey(String key){
		AbsModel oldModel = null;
		Cursor cursor = null;
		try {
			if(db == null)
				getReadableDatabase();
			// The key is bound as a parameter, and only the first matching row is converted.
			cursor = db.rawQuery("select * from "+tableName+" where key=?", new String[]{String.valueOf(key)});	
			if(cursor.getCount() <= 0){
				return null;
			}else{
				cursor.moveToFirst();
				oldModel = cursorToModel(cursor);
			}
		} catch (Exception e) {
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return oldModel;
	}
	
	/**
	 * 获取所有行数
	 * @return int
	 */
	public int allCount(){
		if(db == null){
			this.getWritableDatabase();
		}
		Cursor cursor = db.rawQuery("select count(key) as count from "+tableName, null);
		cursor.moveToFirst();//只有这句才会返回count值；
		// count(key) counts only the rows whose key is not null.
		int count =  cursor.getInt(cursor.getColumnIndex("count"));
		cursor.close();
		return count;
	}
	
	/**
	 * 获取某个Key下总行数
	 * @return int
	 */
	public int countByKey(String key){
		if(db == null){
			this.getWritableDatabase();
		}
		Cursor cursor = db.rawQuery("select count(key) as count from "+tableName+" where key=?", new String[]{String.valueOf(key)});
		cursor.moveToFirst();//只有这句才会返回count值；
		int count =  cursor.getInt(cursor.getColumnIndex("count"));
		cursor.close();
		return count;
	}
	
	/**
	 * 新增
	 */
	public long add(AbsModel model) {
		if(db == null){
			this.getWritableDatabase();
		}
		ContentValues values = modelToContentValues(model);
		// Returns the new row ID, or -1 if the insert fails.
		return db.insert(tableName, null, values);
	}
	
	/**
	 * 更新
	 */
	public int update(AbsModel model){
		if(db == null){
			this.getWritableDatabase();
		}
		ContentValues values = modelToContentValues(model);
		// Matches on the model's key and returns the number of rows changed.
		return db.update(tableName, values, "key=?", new String[]{String.valueOf(model.getKey())});
	}
	
	/**
	 * 根据Key和field值更新相应字段
	 * @param key
	 * @param field
	 * @param newValue
	 * @return
	 */
	public int update(String key, String field, Object newValue){
		ContentValues cv = new ContentValues();
		// Only String, Boolean, Long and Integer values are copied into the update values.
		if(newValue instanceof String){
			cv.put(field, (String)newValue);
		}else if(newValue instanceof Boolean){
			cv.put(field, (Boolean)newValue);
		}else if(newValue instanceof Long){
			cv.put(field, (Long)newValue);
		}else if(newValue instanceof Integer){
			cv.put(field, (Integer)newValue);
		}
		if(db == null){
			this.getWritableDatabase();
		}
		return db.update(tableName, cv, "key=?", new String[]{String.valueOf(key)});
	}
	
	/**
	 * 删除指定数据
	 */
	public int delete(String key){
		if(db == null){
			this.getWritableDatabase();
		}
		return db.delete(tableName, " key=?", new String[]{String.valueOf(key)});
	}
	
	/**
	 * 删除该表下所有数据
	 * @return
	 */
	public int deleteAll(){
		if(db == null){
			this.getWritableDatabase();
		}
		// An empty where clause deletes every row; the return value is the number of rows removed.
		return db.delete(tableName, "", null);
	}
	
	/**
	 * 关闭数据库，退出activity时运行
	 */
	public void closeDB() {
		// Closes the helper and then the handle if it is still open.
		if (dbHelper != null)
			dbHelper.close();
		if(db != null && db.isOpen()){
			db.close();
		}
	}
	
	/**
	 * 将model装换成ContentValues
	 * @param model
	 * @return
	 */
	protected abstract ContentValues modelToContentValues(AbsModel model);
	
	/**
	 * 将查询结果Cursor装换成AbsModel
	 * @param cursor
	 * @return
	 */
	protected abstract AbsModel cursorToModel(Cursor cursor);
}
