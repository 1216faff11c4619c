/*
 * Shows saved location-history names in a SwipeListView, each row with a delete button. Pressing
 * delete removes the entry from storage through LocationHistroyDao by its name, then from the
 * in-memory list. It then refreshes the list, closes any swiped-open row, and hides the history
 * container once the list is empty. Each item is a map whose "name" key supplies both the label
 * and the key used for deletion.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltebex.client.dao.LocationHistroyDao;
import com.raltebex.client.view.swipelistview.SwipeListView;
import com.lordebex.raltebex.R;

import java.util.List;
import java.util.Map;

public class ListViewHistroyAdapter extends BaseAdapter{
	private LayoutInflater  listContainer;// 视图容器
	private int itemViewResource;         // 自定义项视图源
	private Context context;
	private List<Map<String, String>> listItems;//数据集合
	private RelativeLayout location_histroy_layout;
	private SwipeListView mListView;
    /**
     * This form leaves location_histroy_layout null, so emptying the list here never hides a
     * surrounding container.
     */
    public ListViewHistroyAdapter(Context context, List<Map<String,String>> data, int resource,SwipeListView listview){
            this.context = context;
            this.itemViewResource = resource;
            this.listContainer = LayoutInflater.from(context);//创建视图容器并设置上下文
            this.listItems = data;
            this.mListView=listview;
	}

    public ListViewHistroyAdapter(Context context, List<Map<String,String>> data, int resource,SwipeListView listview, RelativeLayout location_histroy_layout){
            this.context = context;
            this.itemViewResource = resource;
            this.listContainer = LayoutInflater.from(context);//创建视图容器并设置上下文
            this.listItems = data;
            this.location_histroy_layout = location_histroy_layout;
            this.mListView=listview;
	}
    /**
     * Removes from the in-memory list only, not from storage; positions at or beyond the size are
     * ignored.
     */
    public  void remove(int position){
    	if (position < listItems.size()) {
    		listItems.remove(position);
    		this.notifyDataSetChanged();
		}
    }
    
	public int getCount() {
		return listItems.size();// 返回数据集合的大小
	}

	public Object getItem(int arg0) {
		return listItems.get(arg0);
	}

	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			// 获取组件对象
			listItemView = new ListItemView();
			listItemView.list_histroy_content = (TextView) convertView.findViewById(R.id.message_name);
			listItemView.deleteBtn = (TextView) convertView.findViewById(R.id.recent_del_btn);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		 
		final int index=position;
		// The map is captured so the click deletes the name that was shown when this row was
		// bound.
		final Map<String, String> map = listItems.get(position);
		listItemView.list_histroy_content.setText(map.get("name"));
		// A new listener is attached on every bind, replacing the one from the row's earlier
		// position, so a reused row deletes its current entry.
		listItemView.deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 LocationHistroyDao histroyDao = new LocationHistroyDao(context);
				 histroyDao.delectBufLocationByName(map.get("name"));
				 
				 // Removes by the position captured at bind time; notifyDataSetChanged right after
				 // rebinds the rows so the remaining listeners capture their new positions.
				 listItems.remove(index);
				 ListViewHistroyAdapter.this.notifyDataSetChanged();
				if(mListView!=null){
					// Collapses the swiped-open row whose delete button was pressed.
					mListView.closeOpenedItems();
				}
			      
			      // Only the five-argument constructor supplies the container, so it is hidden
			      // only when that constructor was used.
			      if(listItems!=null&&listItems.size()==0&&location_histroy_layout!=null){
			    	  location_histroy_layout.setVisibility(View.GONE);
			      }
				
			}
		});

		return convertView;
	}
    
	static class ListItemView {
		public TextView list_histroy_content;
		public TextView deleteBtn;
		
	}

}
