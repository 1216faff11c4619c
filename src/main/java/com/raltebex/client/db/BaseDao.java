/*
 * Gives DAOs read and write SQLiteDatabase handles from the database held by the application
 * object, which must be an AppContext or the cast fails.
 */
package com.raltebex.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raltebex.client.comm.AppContext;

public class BaseDao {

	protected Context context;
	 
	public BaseDao(Context context) {
		this.context = context;
	}
	
	protected SQLiteDatabase getWritableDatabase() {
		final AppContext appContext = (AppContext) context.getApplicationContext();
		return appContext.getDatabase().getWritableDatabase();
	}
	
	protected SQLiteDatabase getReadableDatabase() {
		final AppContext appContext = (AppContext) context.getApplicationContext();
		return appContext.getDatabase().getReadableDatabase();
	}
	
}
