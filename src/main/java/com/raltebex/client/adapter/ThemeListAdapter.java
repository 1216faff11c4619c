/*
 * Lists share themes, showing each name wrapped in # marks. The Theme object is stored as the text
 * view's tag so that a click handler can read it back.
 */
package com.raltebex.client.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltebex.client.bean.ShareTheme;
import com.lordebex.raltebex.R;

import java.util.List;

public class ThemeListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<ShareTheme.Theme> themes;
	
	public  ThemeListAdapter(Context context,List<ShareTheme.Theme> themes){
		inflater=LayoutInflater.from(context);
		this.themes=themes;
	}
	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public Object getItem(int position) {
		return themes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThemeViewHolder holder;
		if(convertView==null){
			holder=new ThemeViewHolder();
			convertView=inflater.inflate(R.layout.item_them_list, null);
			holder.themeNameText=(TextView) convertView.findViewById(R.id.tv_them_name);
			convertView.setTag(holder);
		}else{
			holder=(ThemeViewHolder) convertView.getTag();
		}
		
		final ShareTheme.Theme theme=themes.get(position);
		// For example, the theme name "food" shows as "#food#".
		holder.themeNameText.setText("#"+theme.theme_name+"#");
		// Set on every bind so that the tag always matches this row's theme, even on a recycled
		// view.
		holder.themeNameText.setTag(theme);
		return convertView;
	}

	
	public static class ThemeViewHolder{
		TextView themeNameText;
	}
	
}
