/*
 * Lists past search terms, each as tappable text. getView binds the term at a position and sets a
 * click listener. The listener opens SearchShopGoodsResultActivity with the tapped text as its
 * keyword and keytype "0", then calls DialogHelper.animateNextPage. Rows are reused through a
 * SearchHistoryHolder kept in each view's tag.
 */
package com.raltebex.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltebex.client.bean.SearchHistory;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.ui.SearchShopGoodsResultActivity;
import com.lordebex.raltebex.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SearchHistory.History> histories;
	private Activity activity;
	public SearchHistoryAdapter(Activity context,List<SearchHistory.History> mhistory) {
		super();
	    inflater = LayoutInflater.from(context);
	    histories = mhistory;
	    activity = context;
	}

	@Override
	public int getCount() {
		// A null history list gives zero rows.
		return histories == null ? 0 : histories.size();
	}

	@Override
	public Object getItem(int arg0) {
		return histories.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchHistoryHolder holder;
        if (convertView == null) {
        	holder = new SearchHistoryHolder();
            convertView = inflater.inflate(R.layout.item_search_history, null);
            holder.textView =  (TextView)convertView.findViewById(R.id.tv_history);
            convertView.setTag(holder);
        }
        else {
            holder = (SearchHistoryHolder)convertView.getTag();
        }
        SearchHistory.History history = histories.get(position);
        holder.textView.setText(history.his_data);
        // The listener is set again on every bind and reads the text from the tapped view, so a
        // recycled row searches for the term it currently shows.
        holder.textView.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	Bundle b = new Bundle();
		    	Intent intent = new Intent(activity,SearchShopGoodsResultActivity.class);
				// Surrounding spaces are trimmed, so " shoes " is sent as "shoes".
				b.putString("keyword", ((TextView)v).getText().toString().trim());
				b.putString("keytype", "0");
				intent.putExtras(b);
				activity.startActivity(intent);
				DialogHelper.animateNextPage(activity);
		    }
		});
		return convertView;
	}
	
	public static class SearchHistoryHolder {
		TextView textView;
    }

}
