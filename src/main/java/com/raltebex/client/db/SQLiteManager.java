package com.raltebex.client.db;

import android.content.Context;

import com.raltebex.client.database.AssetDatabaseHelper;

/**
 * The database helper that creates its tables from assets/db/v*.sql (see AssetDatabaseHelper).
 */
public class SQLiteManager extends AssetDatabaseHelper {

	public SQLiteManager(Context context, String name, int version) {
		super(context, name, version);
	}
}
