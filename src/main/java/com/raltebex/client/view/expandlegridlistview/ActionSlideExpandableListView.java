/*
 * List view whose setExpandableItems wraps a row adapter so that each of the first three rows
 * fills its tag grid from the matching list of strings and sizes that grid to fit. The wrapper,
 * the slide listener and the tag adapter are then passed to the superclass's setAdapter. The
 * remaining overrides only delegate to the superclass.
 */
package com.raltebex.client.view.expandlegridlistview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.raltebex.client.adapter.TagAdapter;
import com.raltebex.client.comm.DialogHelper;
import com.lordebex.raltebex.R;

import java.util.List;

public class ActionSlideExpandableListView extends SlideExpandableListView {	
	public ActionSlideExpandableListView(Context context) {
		super(context);
		this.context = context;
	}
	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setActivity(Context context){
		super.setActivity(context);
	}
	public void setExpandableItems(ListAdapter adapter,final List<List<String>> items, AbstractSlideExpandableListAdapter.OnSlideFinishedListener onExpandleClicklistener, TagAdapter gridadapter){
		super.setAdapter(new WrapperListAdapter(adapter) { 
	        @Override
	        public View getView(int position, View view, ViewGroup viewGroup) {
	   		 	View listView = wrapped.getView(position, view, viewGroup);
	        		// items must hold at least one list for each row prepared here, that is up to
	        		// three lists.
	        		if(position<3){        			
	        			List<String> item=items.get(position);
	    		       GridView gv=(GridView) listView.findViewById(R.id.gv_theme);
	    		       gv.setSelector(new ColorDrawable(0));
	    		       ViewGroup.LayoutParams lp = gv.getLayoutParams();
	    		       // Grid height is 45 dp per line of three tags. For example, 7 tags give
	    		       // ceil(7/3) = 3 lines, or 135 dp, while three or fewer tags, including
	    		       // none, give one line of 45 dp.
	    		       if(item.size()>3){
	    		    	   int heightmultip = (int) Math.ceil((float)item.size()/3);
	    		    	   lp.height= DialogHelper.dipToPx(ActionSlideExpandableListView.this.context,  heightmultip*45);	    		    	   
	    		       }else{
	    		    	   lp.height= DialogHelper.dipToPx(ActionSlideExpandableListView.this.context, 45);
	    		       }
	    		       // Only the label text is used, so getItem returns null and getItemId
	    		       // returns 0 for every cell.
	    		       gv.setAdapter(new BaseAdapter() {
	    		           @Override
	    		           public int getCount() {
	    		        	   return item.size();
	    		           }
	    		           @Override
	    		           public Object getItem(int position) {
	    		               return null;
	    		           }
	    		           @Override
	    		           public long getItemId(int position) {
	    		               return 0;
	    		           }
	    		           @Override
	    		           public View getView(int position, View convertView, ViewGroup parent) {
	    		               // Recycled cells reuse the holder stored in the view's tag,
	    		               // avoiding another findViewById call.
	    		               ItemViewHolder holder;
	    		               if (convertView == null) {
	    		                   convertView = View.inflate(getContext(), R.layout.item_item_choosewineearar_expandable_gridview, null);
	    		                   holder = new ItemViewHolder();
	    		                   holder.label = (TextView) convertView.findViewById(R.id.grid_text);
	    		                   convertView.setTag(holder);
	    		               } else {
	    		                   holder = (ItemViewHolder) convertView.getTag();
	    		               }
	    		               holder.label.setText(item.get(position));
	    		               return convertView;
	    		           }
	    		           
	    		           class ItemViewHolder {
	    		               public TextView label;
	    		           }
	    		       });	        			
	        		}
		        return listView;
	        }
		 }, onExpandleClicklistener, gridadapter);
	}
	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		super.setOnScrollListener(l);
	}
}
