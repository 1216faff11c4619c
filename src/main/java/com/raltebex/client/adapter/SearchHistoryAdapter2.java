/*
 * Lists saved location-history records as maps, showing each "name" with a delete button. Deleting
 * a row removes the name through LocationHistoryDao, drops the record from the shared list and
 * refreshes the adapter. It then clears the LoadMoreListView and, when the list becomes empty,
 * hides the optional history layout. removeRecord performs the same list removal without touching
 * the database.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltebex.client.db.LocationHistoryDao;
import com.raltebex.client.view.listview.LoadMoreListView;
import com.lordebex.raltebex.R;

import java.util.List;
import java.util.Map;

public class SearchHistoryAdapter2 extends BaseAdapter {

	private int resource;
	private LayoutInflater inflater;
	private List<Map<String, String>> records;
	private Context context;

	/**
	 * This stays null with the four-argument constructor, and the delete handler checks for that
	 * before hiding it.
	 */
	private RelativeLayout locationHistoryLayout;
	private LoadMoreListView listener;

	public SearchHistoryAdapter2(Context context,List<Map<String, String>> data, int resource,
			LoadMoreListView listview) {
		this.context = context;
		this.resource = resource;
		this.inflater = LayoutInflater.from(context);
		this.records = data;
		this.listener = listview;
	}
	
	public SearchHistoryAdapter2(Context context,
			List<Map<String, String>> data, int resource,
			LoadMoreListView listview,
			RelativeLayout location_histroy_layout) {
		this.context = context;
		this.resource = resource;
		this.inflater = LayoutInflater.from(context);
		this.records = data;
		this.locationHistoryLayout = location_histroy_layout;
		this.listener = listview;
	}

	public void removeRecord(int position) {
		// Positions at or past the end of the list are ignored.
		if (position < records.size()) {
			records.remove(position);
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {

		return records.size();
	}

	@Override
	public Object getItem(int arg0) {
		return records.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder listItemView;
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
			listItemView = new ViewHolder();
			listItemView.nameView = (TextView) convertView.findViewById(R.id.message_name);
			listItemView.deleteButton = (TextView) convertView.findViewById(R.id.recent_del_btn);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ViewHolder) convertView.getTag();
		}

		// index and map are captured by the click listener, which is replaced on each bind, so a
		// recycled row always deletes the record it currently shows.
		final int index = position;
		final Map<String, String> map = records.get(position);
		listItemView.nameView.setText(map.get("name"));

		listItemView.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The database entry is deleted first, by name, and then the in-memory record at
				// the captured index.
				LocationHistoryDao histroyDao = new LocationHistoryDao(context);
				histroyDao.deleteByName(map.get("name"));
				records.remove(index);
				notifyDataSetChanged();
				if (listener != null) {
					listener.clear();
				}
				// The layout is hidden only after the last record has been deleted.
				if (records != null && records.size() == 0 && locationHistoryLayout != null) {
					locationHistoryLayout.setVisibility(View.GONE);
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		public TextView nameView;
		public TextView deleteButton;
	}
}
