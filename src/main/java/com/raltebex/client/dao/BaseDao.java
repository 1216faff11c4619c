/*
 * Base for DAOs. It keeps a Context and reaches the app-wide database helper by casting the
 * application context to AppContext. This lets subclasses get SQLite handles without opening the
 * database themselves.
 */
package com.raltebex.client.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raltebex.client.comm.AppContext;

/**
 *  Dao基类
 */
public class BaseDao {

	protected Context context;
	
	public BaseDao(Context context){
		this.context = context;
	}
	
	/**
	 * 数据库写操作
	 */
	protected SQLiteDatabase getWritableDatabase(){
		// Throws ClassCastException if the application object is not an AppContext.
		AppContext appContext = (AppContext)context.getApplicationContext();
		SQLiteDatabase db = appContext.getDataBase().getWritableDatabase();
		return db;
	}
	
	/**
	 * 数据库读操作
	 */
	protected SQLiteDatabase getReadableDatabase(){
		AppContext appContext = (AppContext)context.getApplicationContext();
		SQLiteDatabase db = appContext.getDataBase().getReadableDatabase();
		return db;
	}
	
}
