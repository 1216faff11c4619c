/*
 * Reads and writes named location entries in the _location_histroy table through the shared
 * database from BaseDao. Reads go through getLocationHistroyList, which turns each row into a bean
 * with fetch. saveLocationHistroy loads the whole table first and inserts only when no stored row
 * has the same name. Deletes remove the rows with one name, or every row.
 */
package com.raltebex.client.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltebex.client.bean.LocationHistroy;

import java.util.ArrayList;
import java.util.List;

public class LocationHistroyDao extends BaseDao {

	/**
	 * These two zeros mark the unpaged call: paging is skipped only when pageIndex and pageSize
	 * are both 0.
	 */
	private int PAGEINDEX = 0; 
	private int PAGESIZE = 0;
	
	public LocationHistroyDao(Context context) {
		super(context);
	}
	
	/**
	 * Each column is copied only if the cursor contains it, so a missing column leaves that field
	 * unset on the bean.
	 */
	private LocationHistroy fetch(Cursor cur){
		LocationHistroy locationHistroy = new LocationHistroy();
		if (cur.getColumnIndex("id") != -1) {
			locationHistroy.setId(cur.getString(cur.getColumnIndex("id")));
		}
		if (cur.getColumnIndex("name") != -1) {
			locationHistroy.setName(cur.getString(cur.getColumnIndex("name")));
		}
		if (cur.getColumnIndex("address") != -1) {
			locationHistroy.setAddress(cur.getString(cur.getColumnIndex("address")));
		}
		if (cur.getColumnIndex("longitude") != -1) {
			locationHistroy.setLongitude(cur.getString(cur.getColumnIndex("longitude")));
		}
		if (cur.getColumnIndex("latitude") != -1) {
			locationHistroy.setLatitude(cur.getString(cur.getColumnIndex("latitude")));
		}		
		return locationHistroy;
	}
	/**
	 * 读取位置历史列表数据（pageIndex、pageSize均为0时不分页）
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public List<LocationHistroy> getLocationHistroyList(int pageIndex, int pageSize){
		StringBuffer sql = new StringBuffer(255);
		sql.append("select * from _location_histroy where 1=1 ");
		// Pages are 1-based: pageIndex 2 with pageSize 10 adds " limit 10 , 10", which skips the
		// first ten rows.
		if (PAGEINDEX != pageIndex || PAGESIZE != pageSize) {
			sql.append(" limit " + String.valueOf((pageIndex-1)*pageSize)
					+ " , " + pageSize);
		}

		SQLiteDatabase db = getReadableDatabase();
		List<LocationHistroy> locationHistroyList = new ArrayList<LocationHistroy>();

		Cursor cur = db.rawQuery(sql.toString(),null);

		while(cur.moveToNext()) {
			LocationHistroy locationHistroy = fetch(cur);
			locationHistroyList.add(locationHistroy);
		}
		// The cursor is closed only after every row has been copied into the list.
		cur.close();
		return locationHistroyList;
	}
	
	public void saveLocationHistroy(LocationHistroy locationHistroy){
		SQLiteDatabase db = getReadableDatabase();
		String sql = "";
		boolean flag = false;
		// Calls with (0, 0) to read every row with no limit.
		List<LocationHistroy> li = getLocationHistroyList(0, 0);
		for (LocationHistroy locHistroy : li) {
			// Matching is by exact, case-sensitive name; the id is not compared.
			if (locHistroy.getName().equals(locationHistroy.getName())) {
				flag = true;
			}
		}
		if (!flag) {
			// "replace into" makes SQLite replace a row that conflicts on a unique key, instead of
			// failing.
			sql = "replace into _location_histroy (id,name,address,longitude,latitude) values(?,?,?,?,?)";
			db.execSQL(sql, new Object[]{
				locationHistroy.getId(),
				locationHistroy.getName(),
				locationHistroy.getAddress(),
				locationHistroy.getLongitude(),
				locationHistroy.getLatitude()
				});
		}
		
	}
	/**
	 * 根据名称删除位置历史的单条数据
	 * @param name
	 */
	public void delectBufLocationByName(String name){
		SQLiteDatabase db = getWritableDatabase();
		// Removes every row with that name. A null name becomes the text "null" through
		// String.valueOf, so it matches only rows named "null".
		db.delete("_location_histroy", "name=?", new String[]{String.valueOf(name)});
	}
	public void decectAllHistroy(){
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes all rows in the table.
		db.delete("_location_histroy", null, null);
	}
}
