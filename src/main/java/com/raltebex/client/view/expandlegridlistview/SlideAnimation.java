/*
 * Animation that slides a panel in or out by moving its LinearLayout bottom margin between minus
 * its measured height and zero, so the views below follow it. The constructor sets the start
 * margin, each frame sets an interpolated margin, and the final frame fixes the end state. When
 * sliding out, that final frame also makes the view GONE.
 */
package com.raltebex.client.view.expandlegridlistview;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class SlideAnimation extends Animation {
    public static final int TYPE_SHOW = 0;
    public static final int TYPE_HIDE = 1;
    
    private View itemView;
    private LinearLayout.LayoutParams layoutParams;
    private int measuredHeight;
    private int type;
    public SlideAnimation(View view, int type, ViewGroup parentView) {
        itemView 		= view;	          
        // The height is read once, so the view must already be measured; a height of zero would
        // leave the margin at 0 throughout.
        measuredHeight 	= itemView.getMeasuredHeight();
        layoutParams 	= (LinearLayout.LayoutParams) view.getLayoutParams();                    
        this.type		= type;

        if (this.type == TYPE_SHOW) {
        	layoutParams.bottomMargin = -measuredHeight;
        } else {
        	layoutParams.bottomMargin = 0;
        }
        // The view is made visible even for a hide so that the outgoing slide is drawn.
        view.setVisibility(View.VISIBLE);
    }

    @Override    
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);	        
        // With a height of 200 at time 0.25, a show gives a margin of -200 + 50 = -150, and a hide
        // gives -50.
        if (interpolatedTime < 1.0f) {
            if (type == TYPE_SHOW) {	            	
            	layoutParams.bottomMargin = 
            		-measuredHeight + (int) (measuredHeight * interpolatedTime);	            	
            } else {
            	layoutParams.bottomMargin = 
            		-(int)(measuredHeight * interpolatedTime);
            }
            itemView.requestLayout();
        } else {
            if (type == TYPE_SHOW) {
            	layoutParams.bottomMargin = 0;
    	    	itemView.requestLayout();
            } else {	            
            	layoutParams.bottomMargin = -measuredHeight;;
	            itemView.setVisibility(View.GONE);		            
	            itemView.requestLayout();
            } 
        }
    }
}
