/*
 * Reads, inserts and deletes rows of the _location_histroy table through BaseDao's database
 * handles, mapping each row to a LocationHistroy. save checks for an existing row with the same
 * name by first reading every row through queryPage(0, 0), and writes only when there is none.
 */
package com.raltebex.client.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltebex.client.bean.LocationHistroy;

import java.util.ArrayList;
import java.util.List;

public class LocationHistoryDao extends BaseDao {

	public LocationHistoryDao(Context context) {
		super(context);
	}
	
	/**
	 * Reads the current row; columns missing from the cursor are left unset.
	 */
	private LocationHistroy readRow(Cursor cursor) { 
		 LocationHistroy locationHistroy = new LocationHistroy();
	       if ( cursor.getColumnIndex("id") != -1) {
	    	   	//id	name	address	longitude	latitude
	    	   locationHistroy.setId(cursor.getString(cursor.getColumnIndex("id")));
	        }
	       if ( cursor.getColumnIndex("name") != -1) {
	    	   locationHistroy.setName(cursor.getString(cursor.getColumnIndex("name")));
	        }
	       if ( cursor.getColumnIndex("address") != -1) {
	    	   locationHistroy.setAddress(cursor.getString(cursor.getColumnIndex("address")));
	        }
	       if ( cursor.getColumnIndex("longitude") != -1) {
	    	   locationHistroy.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
	        }
	       if ( cursor.getColumnIndex("latitude") != -1) {
	    	   locationHistroy.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
 	        }
		return locationHistroy;
	}
	
	/**
	 * Both stay 0 here, so only the call with pageIndex 0 and pageSize 0 skips the limit clause
	 * and reads every row.
	 */
	private int lastPageIndex = 0;
	private int lastPageSize = 0;
	
	public List<LocationHistroy> queryPage(int pageIndex , int pageSize) {
		StringBuffer sql = new StringBuffer(255);
		sql.append("select * from _location_histroy where 1=1 ");
		
		if(lastPageIndex != pageIndex || lastPageSize != pageSize){
			// Pages are 1-based: pageIndex 2 with pageSize 10 gives limit 10 , 10, rows 11 to 20.
			// Every other pair gets a limit too, so 1, 0 gives limit 0 , 0 and returns no rows.
			sql.append(" limit " + String.valueOf((pageIndex - 1) * pageSize) + " , " + pageSize);
		}

		final SQLiteDatabase db = getReadableDatabase();
		List<LocationHistroy> locationHistroyList = new ArrayList<LocationHistroy>();
		Cursor cur = db.rawQuery(sql.toString(), null);
		while( cur.moveToNext()) {
			LocationHistroy locationHistroy = readRow(cur);
			locationHistroyList.add(locationHistroy);
		}
		cur.close();
		return locationHistroyList;
	}
	
	/**
	 * 插入，如果已经重复，会插入失败
	 */
	public void save(LocationHistroy locationHistroy) {
		final SQLiteDatabase db = getReadableDatabase();
		/**
		 * 增加判断名称是否仲复
		 */
		List<LocationHistroy> locationHistroyList = queryPage(0, 0);
		// Duplicates are matched by exact, case-sensitive name only; on a match nothing is
		// written, even if address or coordinates differ.
		boolean flag = false;
		for (LocationHistroy locHistroy : locationHistroyList) {
			if(locHistroy.getName().equals(locationHistroy.getName())){
				flag = true;
			}
		}
		if(!flag){
			// SQLite's replace into deletes any row that clashes on a unique or primary key before
			// inserting, so such a clash replaces the old row instead of failing.
			String sql = "replace into _location_histroy (id,name,address,longitude,latitude) values(?,?,?,?,?)";
			db.execSQL(sql, new Object[] {  locationHistroy.getId(), locationHistroy.getName(),locationHistroy.getAddress(),
					locationHistroy.getLongitude(),locationHistroy.getLatitude()});
		}
	}
	
	public void deleteByName(String name){
		final SQLiteDatabase db = getWritableDatabase();
		// Deletes every row with exactly this name; String.valueOf turns a null name into the text
		// "null".
		db.delete("_location_histroy", "name=?", new String[] { String.valueOf(name) });
	}
	
	public void clear(){
		final SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes all rows in the table.
		db.delete("_location_histroy", null, null);
	}
	
	
}
