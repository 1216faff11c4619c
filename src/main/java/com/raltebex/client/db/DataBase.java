/*
 * Binds SQLiteManager to one fixed database file and schema version.
 */
package com.raltebex.client.db;

import android.content.Context;

public class DataBase extends SQLiteManager {
	
	public DataBase(Context context) {
		// Opens raltebex.db with version 3.
		super(context, "raltebex.db", 3);
	}
	
}
