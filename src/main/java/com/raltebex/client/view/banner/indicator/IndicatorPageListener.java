/*
 * Keeps a row of dot images in step with a ForcedSlidingViewPager. On each page selection the dot
 * for the selected page gets the second drawable of the given pair and every other dot gets the
 * first. Every pager event is then passed on to an optional chained listener that is set through
 * setPageChangeListener.
 */
package com.raltebex.client.view.banner.indicator;

import android.widget.ImageView;

import com.raltebex.client.view.banner.view.ForcedSlidingViewPager;

import java.util.ArrayList;

public class IndicatorPageListener implements ForcedSlidingViewPager.PageChangeListener {  
	private ArrayList<ImageView> dotViews;  
	    
	/**
	 * Holds two drawable resource ids: index 0 is for an unselected dot and index 1 for the
	 * selected one, so it needs at least two entries.
	 */
	private int[] pageIndicatorIds;  
	    
	private ForcedSlidingViewPager.PageChangeListener pageChangeListener;   
	    
	public IndicatorPageListener(ArrayList<ImageView> pointViews, int[] page_indicatorId) {  
	    dotViews = pointViews;  
	    pageIndicatorIds = page_indicatorId;  
	}  
	  
	@Override  
	public void onPageScrollStateChanged(int state) {  
	    if(pageChangeListener != null) {  
	        pageChangeListener.onPageScrollStateChanged(state);  
	    }  
	}  
	    
	@Override  
	public void onPageScrolled(int position, float positionOffset,  
	        int positionOffsetPixels) {  
	    if(pageChangeListener != null) {  
	        pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);  
	    }  
	}  
	  
	@Override  
	public void onPageSelected(int index) {  
	    // index must be a valid position in dotViews. For example, with 4 dots and index 2, dot 2
	    // ends highlighted and dots 0, 1 and 3 plain, because the loop never resets the selected
	    // position.
	    for (int i = 0; i < dotViews.size(); i++) {  
	    		dotViews.get(index).setImageResource(pageIndicatorIds[1]);
	        if (index != i) {  
	        	dotViews.get(i).setImageResource(pageIndicatorIds[0]);  
	        }  
	    }  
	        
	    if(pageChangeListener != null) {  
	        pageChangeListener.onPageSelected(index);  
	    }  
	}  
	  
	public void setPageChangeListener( final ForcedSlidingViewPager.PageChangeListener onPageChangeListener) {  
	        this.pageChangeListener = onPageChangeListener;  
	}  		
}
