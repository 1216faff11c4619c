/*
 * Shows up to four chosen picture paths in a grid, with an add cell after them while fewer than
 * four are chosen. getCount sizes the grid from the path list. getView fills each cell by its
 * position, either decoding the path's bitmap through ImageUtils.loadBitmap or drawing the add
 * icon, and reuses recycled cells through the GridItemHolder kept in their tag. setPaths only
 * swaps the list, so the grid shows the new paths once notifyDataSetChanged is called.
 */
package com.raltebex.client.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.client.comm.ImageUtils;
import com.lordebex.raltebex.R;

import java.util.List;

public class AddPicsGridAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<String> paths;
	private Activity activity;
	
	public AddPicsGridAdapter(Activity components, List<String> paths) {
        inflater = LayoutInflater.from(components);
        this.activity = components;
        this.paths = paths;
    }
	
	public void setPaths(List<String> paths){
		this.paths = paths;
	}
	
	// One extra cell for the "add" button until four pictures are chosen
	@Override
	public int getCount() {
		// With 0 paths this gives 1 cell, with 3 paths 4 cells, and with exactly 4 paths 4 cells,
		// so the add cell drops out.
		return paths.size() != 4 ? paths.size()  + 1:4;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemHolder holder;
		// A new cell is inflated and its two views looked up once, while a recycled cell gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_addpics_grid, parent, false);
			holder = new GridItemHolder();
			holder.image = (ImageView)convertView.findViewById(R.id.item_grida_image);
			holder.label = (TextView)convertView.findViewById(R.id.tv);

            convertView.setTag(holder);
        }
        else {
            holder = (GridItemHolder)convertView.getTag();
        }
		
		if(position < paths.size()){
			Bitmap bitmap = ImageUtils.loadBitmap(paths.get(position), activity);
			holder.image.setImageBitmap(bitmap);
			holder.label.setVisibility(View.GONE);
		}
		else if (position == paths.size() && position < 4) {
			holder.image.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_add_invite));
			holder.label.setVisibility(View.GONE);
		}
		else{
			holder.image.setVisibility(View.GONE);
			holder.label.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class GridItemHolder{
		public ImageView image;
		public TextView label;
	}

}
