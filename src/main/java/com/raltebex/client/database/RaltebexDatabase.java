/*
 * Uses the asset-script helper with file raltebex.db at version 3; raising the version runs
 * onUpgrade, which re-runs the scripts on existing installs.
 */
package com.raltebex.client.database;

import android.content.Context;

public class RaltebexDatabase extends AssetDatabaseHelper {
	/** Database name */
	private static final String DATABASE_NAME = "raltebex.db";
	/** Database version */
	private static final int DATABASE_VERSION = 3;

	public RaltebexDatabase(Context context) {
		super(context, DATABASE_NAME, DATABASE_VERSION);
	}

}
