package com.raltebex.client.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltebex.client.comm.StringUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Database helper that creates its tables from SQL scripts in assets
 * 
 * <pre>
 * table creation sql file: assets/db/v0.sql, assets/db/v1.sql ...
 * </pre>
 */
public abstract class AssetDatabaseHelper extends SQLiteOpenHelper {

	private Context context;

	public AssetDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createAssetTables(db);
	}

	/**
	 * Runs db/v0.sql, v1.sql and so on in order, one per file in assets/db. Names must run without
	 * gaps from v0, and any other file there raises the count.
	 */
	private void createAssetTables(SQLiteDatabase db) {
		try {
			int n = context.getAssets().list("db").length;
			for (int i = 0; i < n; i++) {
				executeSqlFile(db, "db/v" + i + ".sql");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The history table is ensured on every version change. The asset scripts re-run only in
		// the newVersion > oldVersion branch.
		db.execSQL("CREATE TABLE IF NOT EXISTS _location_histroy(id varchar(255) ,name varchar(255),address varchar(255),longitude varchar(255),latitude varchar(255))");
		if (newVersion > oldVersion) {
			createAssetTables(db);
		}
	}

	private void executeSqlFile(SQLiteDatabase db, String filename) {
		InputStream is;
		try {
			is = context.getAssets().open(filename);
			int size = is.available();
			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			// Convert the buffer into a string.
			String text = new String(buffer, "UTF-8");

			// Split the text into queries (suppose ; is the delimiter).
			String[] queries = StringUtils.split(text, ";");
			for (String query : queries) {
				query = StringUtils.trim(query);
				if (query.equals("") || query.startsWith("--")) {
					continue;
				}
				// A failing statement stops the rest of this file, but later files still run.
				db.execSQL(query);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
