/*
 * Wraps a list adapter so that each of the first three rows carries a collapsible panel. The
 * panel's tag grid, toggle button, remove-all button and two price fields drive slide animations
 * and report results to the hosting ChooseWineAreaActivity and an OnSlideFinishedListener. getView
 * hands each row to prepareItem, which caches the panel height, reapplies its shown or hidden
 * state from visibleItems and wires click handlers that call toggleItem. toggleItem records the
 * new state and starts a SlideAnimation through animateToggle, whose end listener or a fallback
 * timer finishes the slide. The shown state and the expanded position can be saved to and restored
 * from a Parcelable.
 */
package com.raltebex.client.view.expandlegridlistview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.raltebex.client.adapter.TagAdapter;
import com.raltebex.client.ui.ChooseWineAreaActivity;
import com.lordebex.raltebex.R;

import java.util.BitSet;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractSlideExpandableListAdapter extends WrapperListAdapter {
	/**
	 * Set when a SlideAnimation actually starts and cleared when it ends; the fallback handler
	 * reads it to tell whether the animation has taken over.
	 */
	private boolean animating = false;		
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Processes the fallback timer's ticks on the looper of the thread that built the adapter, so
	 * view changes happen there and not on the timer thread. While animating is true, a tick only
	 * stops the timer. Otherwise it waits until arg1 reaches 20, the 21st tick at about 1050 ms
	 * with 50 ms spacing, and then applies the slide's final state itself.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
	  	 @Override
	  	 public boolean handleMessage(Message msg) {
	  		 if(animating ==true){
		 			if (timer != null) {
		 				timer.cancel();
		 			}
		 				timer = null;
		 			
	  		 }else{
	  			 
				 if (msg.arg1 >= 20) {
					 if (msg.obj != null) {
						 AnimationInfo animationInfo = (AnimationInfo) msg.obj;
						 View mAnimatedView = animationInfo.target;
						 // Stops any animation still attached to the panel so that it cannot later
						 // overwrite the margin set below.
						 if (mAnimatedView.getAnimation() != null) {
						 	mAnimatedView.getAnimation().cancel();
						 }
						 int mEndHeight = mAnimatedView.getMeasuredHeight();
						 LinearLayout.LayoutParams mLayoutParams = 
						 	(LinearLayout.LayoutParams) animationInfo.target.getLayoutParams();						 
						 // Mirrors the end listener in animateToggle. A shown panel gets margin 0,
						 // is scrolled into view when needed and has its tag removed. A hidden one
						 // gets a negative margin equal to its height, becomes GONE, and the slide
						 // result is reported.
						 if (animationInfo.type == SlideAnimation.TYPE_SHOW) {
						 	mLayoutParams.bottomMargin = 0;
						 	mAnimatedView.requestLayout();
						 	mAnimatedView.setVisibility(View.VISIBLE);
						 	if(listParent instanceof ListView){
						 		ListView listView=(ListView) listParent;
						 		int movement=animationInfo.target.getBottom();
						 		Rect r1=new Rect();
						 		boolean visible= animationInfo.target.getGlobalVisibleRect(r1);
						 		Rect r2=new Rect();
						 		listView.getGlobalVisibleRect(r2);
						 		if(!visible){
						 			listView.smoothScrollBy(movement, getAnimationDuration());
						 		}else{
						 			if(r2.bottom==r1.bottom){
						 				listView.smoothScrollBy(movement, getAnimationDuration());
						 			}
						 		}
						 	}
							((ChooseWineAreaActivity)context).removeTag(animationInfo.position);					 	
						} else {
						 	mLayoutParams.bottomMargin = -mEndHeight;
						 	mAnimatedView.requestLayout();
						 	mAnimatedView.setVisibility(View.GONE);
						 	
					    	expandListener.onSlideFinished(
							animationInfo.firstArg,
							animationInfo.secondArg, 
							animationInfo.thirdArg,
							animationInfo.fourthArg
							);
						}
					}
					// Stops the ticks once the fallback has run, whether or not a target was
					// attached to the message.
					if (timer != null) {
						timer.cancel();
					}
					timer = null;
				}
			}
  		return false;
  	 }
	});	
	  
   private Context context;
   private OnSlideFinishedListener expandListener;
   /**
    * Panel view and row position of the currently expanded item; INVALID_POSITION means that no
    * item is expanded.
    */
   private View expandedView = null;
   private int expandedPosition = AdapterView.INVALID_POSITION;
   private TagAdapter gridAdapter;
   /**
    * Slide length in milliseconds, also used as the duration of the follow-up list scroll.
    */
   private int animationDuration = 250;
   /**
    * One bit per row, set while that row's panel is shown; the constructor sets a bit for every
    * row of the wrapped adapter, so panels start out shown.
    */
   private BitSet visibleItems = new BitSet();
   /**
    * Parcelable holder for expandedPosition and visibleItems. Both are written after the
    * superclass state and read back in the same order, with the bit set stored as a count followed
    * by each set index.
    */
   static class SavedState extends View.BaseSavedState {
        public BitSet visibleItems = null;
        public int expandedPosition = AdapterView.INVALID_POSITION;
        
        private SavedState(Parcel in) {
			super(in);
			expandedPosition = in.readInt();
			visibleItems = readBitSet(in);			
		}
        
        SavedState( Parcelable superState) {
            super(superState);
        }
        
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);           
            out.writeInt(this.expandedPosition);
            writeBitSet(out, visibleItems);           
        }
        
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

			@Override
			public SavedState createFromParcel(Parcel parcel) {
				return new SavedState(parcel);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
        	
        };   
	}
   public AbstractSlideExpandableListAdapter(ListAdapter wrapped, Context context, OnSlideFinishedListener expandleClickListener, TagAdapter gridadapter) {
       super(wrapped);  
       this.context=context;
       expandListener = expandleClickListener;
       gridAdapter = gridadapter;
       for (int i = 0; i < wrapped.getCount(); i++) {
    	   visibleItems.set(i, true);
       }
   }
   
   public interface ItemToggleListener {
       void onItemExpanded(View view, int position);
	   void onItemCollapsed(View view, int position);
   }
   
   private ViewGroup listParent;
   private ItemToggleListener toggleListener;
   /**
    * Measured panel height for each row position, cached the first time a row is prepared; it is
    * used to hide the panel with a matching negative bottom margin.
    */
   private final SparseIntArray itemHeights = new SparseIntArray(10);
   
   public void setToggleListener(ItemToggleListener listener) {
	   this.toggleListener = listener;
   }
   public void clearToggleListener() {
	   this.toggleListener = null;
   }
   
   private void notifyToggle(int type, View view, int position) {
	   if (toggleListener != null) {
		   if (type == SlideAnimation.TYPE_SHOW)
			   toggleListener.onItemExpanded(view, position);
		   else if (type == SlideAnimation.TYPE_HIDE)
			   toggleListener.onItemCollapsed(view, position);
	   }
   }
   
   @Override
   public View getView(int position, View view, ViewGroup viewGroup) {
       // Keeps the parent so that animations and scrolling can reach the list; only rows 0 to 2
       // get an expandable panel wired up.
       listParent = viewGroup;
       View wrapperView = wrapped.getView(position, view, viewGroup);
       if (position < 3) {
    	   prepareItem(wrapperView, position);
		}  
       return wrapperView;
   }
   
   public int getAnimationDuration() {
	   return animationDuration;
   }
   
   public void setAnimationDuration(int animationDuration) {
	   // Zero is accepted; only a negative duration is rejected.
	   if (animationDuration < 0)
		   throw new IllegalArgumentException("Duration is less than zero"); 
	   
	   this.animationDuration = animationDuration;
   }
   
   public abstract View getExpandableView(View wrapperView);   
   public abstract View getToggleButton(View wrapperView);
   public abstract View getRemoveAllButton(View wrapperView);
   public abstract View getSubmitButton(View wrapperView);
   public abstract View getPrice1View(View wrapperView);
   public abstract View getPrice2View(View wrapperView);
   
   public boolean isAnyItemExpanded() {
	   return expandedPosition != AdapterView.INVALID_POSITION;
   }
   
   /**
    * The remove-all button is looked up in the tag adapter's view for the same position, not in
    * the row, so getTagViews must hold at least position + 1 views. The panel is measured here so
    * that the height cache and SlideAnimation have a height to work with.
    */
   public void prepareItem(View wrapperView, int position) {
	   gridAdapter.notifyDataSetChanged();
	   View fakemore=getRemoveAllButton(gridAdapter.getTagViews().get(position));
	   View realmore=getToggleButton(wrapperView);
	   final View target = getExpandableView(wrapperView);   
	   View et_submit_price=getSubmitButton(wrapperView);
	   final View getPrice1=getPrice1View(wrapperView);
	   final View getPrice2=getPrice2View(wrapperView);
       target.measure(wrapperView.getWidth(), wrapperView.getHeight());	
       
       setupItemListeners(fakemore,realmore, target, position,et_submit_price,getPrice1,getPrice2);       
       target.requestLayout();
   }
   
   private void setupItemListeners(View fakebutton,final View realbutton, final View target, final int position, View et_submit_price, final View getPrice1, final View getPrice2) {
       // A recycled row can hand the previously expanded panel back for another position, so the
       // reference is dropped in that case. It is re-pointed when this row is the expanded one.
       if (target == expandedView && position != expandedPosition) {
    	   expandedView = null;
       }       
	   
       if (position == expandedPosition) {
    	   expandedView = target;
       }                  

       // Only the first measurement for a position is cached; later calls reuse it and just
       // reapply the stored shown or hidden state.
       int height = itemHeights.get(position, -1);
       if (height == -1) {
    	   itemHeights.put(position, target.getMeasuredHeight());
    	   updateItemVisibility(target, position);
       } else {
    	   updateItemVisibility(target, position);
       }
       
       // Tapping a tag hides the panel and, once the slide ends, reports (row position, tag index,
       // -1, -1) to the slide listener. The activity's loading flag blocks repeat taps until
       // something else clears it.
       GridView gv=(GridView) target.findViewById(R.id.gv_theme);
       gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
				((ChooseWineAreaActivity)context).hideSoftInput();
				if(!((ChooseWineAreaActivity)context).loading){
					((ChooseWineAreaActivity)context).loading = true;
					toggleItem(target, position, SlideAnimation.TYPE_HIDE, position, position2,-1,-1);
				}
		}});	
       // The remove-all button forwards its click to the toggle button unless a request is already
       // loading.
       fakebutton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   ((ChooseWineAreaActivity)context).hideSoftInput();
        	   if(!((ChooseWineAreaActivity)context).loading){
					realbutton.performClick();
				}
           }
       });
       realbutton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {            	   
        	   // Only expands the panel, so a click while it is visible does nothing. The -2
        	   // arguments are passed along, but a show slide never reports them to the listener.
        	   if(target.getVisibility() != View.VISIBLE){
        	   ((ChooseWineAreaActivity)context).loading = true;
        	   toggleItem(target, position, SlideAnimation.TYPE_SHOW, -2, -2, -2, -2);                
        	   }
           }
       });
       et_submit_price.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   ((ChooseWineAreaActivity)context).hideSoftInput();
        	   int price1;
        	   int price2;
        	   // An empty field becomes -1, meaning no bound; text that is not an integer shows a
        	   // toast and aborts the submit.
        	   try {
					if(TextUtils.isEmpty(((EditText)getPrice1).getText().toString().trim())){
						price1=-1;
					}else {
						price1=Integer.parseInt(((EditText)getPrice1).getText().toString().trim());
					}
					if(!TextUtils.isEmpty(((EditText)getPrice2).getText().toString().trim())){
						price2=Integer.parseInt(((EditText)getPrice2).getText().toString().trim());
					}else {
						price2=-1;
					}
				} catch (NumberFormatException e) {
					Toast.makeText(context, "输入的价格必须为整数", Toast.LENGTH_SHORT).show();
					return;
				}
        	   // A pair is accepted when min < max or max is empty. For example, 100/-1 and -1/200
        	   // pass, 300/200 and 200/200 show the toast saying the maximum must exceed the
        	   // minimum, and -1/-1 asks for a price. A passing pair hides the panel and reports
        	   // (position, -1, min, max) after the slide.
        	   if(price1<price2||price2==-1){
        		   if(price1==-1&&price2==-1){
        			   Toast.makeText(context, "请输入价格", Toast.LENGTH_SHORT).show();
        		   }else{
	        		   if(!((ChooseWineAreaActivity)context).loading){
	        			   ((ChooseWineAreaActivity)context).loading = true;
	           			toggleItem(target, position, SlideAnimation.TYPE_HIDE, position, -1,price1,price2);                			
	    				}
        		   	}
        	   }else{
        		   Toast.makeText(context, "最高价格必须大于最低价格", Toast.LENGTH_SHORT).show();
        	   }
        	   
           }
       });
   }  
   
   /**
    * Reapplies a row's stored state without animating: a shown panel gets margin 0, and a hidden
    * one gets a bottom margin of minus the cached height so it takes no space.
    */
   private void updateItemVisibility(View target, int position) {
       LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) target.getLayoutParams();
       
	   if (visibleItems.get(position)) {
   		target.setVisibility(View.VISIBLE);
   		mLayoutParams.bottomMargin = 0;
	   } else {
	   	target.setVisibility(View.GONE);
	   	mLayoutParams.bottomMargin = 0 - itemHeights.get(position);
	   }
   }

   /**
    * The four int arguments travel unchanged to onSlideFinished after a hide, while position is
    * used for removeTag after a show.
    */
   private void animateToggle(final View target, final int type, final int firstArg, final int secondArg, final int thirdArg, final int fourthArg, final int position) {
       Animation anim = new SlideAnimation(target, type, listParent);
       anim.setDuration(getAnimationDuration());	       	       
       Animation.AnimationListener myAnimationListener = new Animation.AnimationListener() {
   		@Override
   		public void onAnimationStart(Animation animation) {
   		   	animating = true;	
   		}
   		@Override
   		public void onAnimationRepeat(Animation animation) {
   			
   		}
   		@Override
   		public void onAnimationEnd(Animation animation) {
   			// After expanding, the list scrolls by the panel's bottom coordinate when the panel is
   			// entirely off screen or its visible rectangle ends exactly at the list's bottom edge.
   			if (type == SlideAnimation.TYPE_SHOW) {
			if(listParent instanceof ListView){
				ListView listView=(ListView) listParent;
				
				
				int movement=target.getBottom();
				Rect r1=new Rect();
				boolean visible= target.getGlobalVisibleRect(r1);
				Rect r2=new Rect();
				listView.getGlobalVisibleRect(r2);
				if(!visible){
					listView.smoothScrollBy(movement, getAnimationDuration());
				}else{
					if(r2.bottom==r1.bottom){
						listView.smoothScrollBy(movement, getAnimationDuration());
					}
				}
			}
			
			((ChooseWineAreaActivity)context).removeTag(position);
   				
			} else {
			   	expandListener.onSlideFinished(
					firstArg,
					secondArg, 
					thirdArg,
					fourthArg
					);   						
		   	}
   			   			   			
			if (timer != null) {
				timer.cancel();
			}
			timer = null;
			animating = false;
		   	}
	   };	          
       anim.setAnimationListener(myAnimationListener);
       
       target.startAnimation(anim);
	       
	       // finishes the slide after about a second in case the animation never starts
	       if (timer == null) {
	           timer = new Timer(true);
	       }
	       // Each tick sends a fresh AnimationInfo with an increasing counter; the counter lives
	       // in this task, so every new toggle starts counting from zero.
	       timerTask = new TimerTask() {
	    	   int counter = 0;
	               @Override
	               public void run() {
	                   Message msg=Message.obtain();
	                   msg.arg1 = counter++;
	                   msg.obj	= new AnimationInfo(target, type, firstArg, secondArg, thirdArg, fourthArg, position);
	                   handler.sendMessage(msg);
	               }
	       };
	       // First tick after 50 ms, then every 50 ms until the handler or the end listener
	       // cancels the timer.
	       timer.schedule(timerTask, 50, 50);		   
		   
 }
   
   /**
    * Snapshot of one slide's arguments, carried by the timer messages so that the handler can
    * finish the slide on its own.
    */
   public class AnimationInfo{
   	View target;
   	int  type;
   	int  firstArg;
   	int secondArg;
   	int thirdArg;
   	int fourthArg;
   	int position;
   	public AnimationInfo(View target, int type, int firstArg, int secondArg, int thirdArg, int fourthArg, int position){
   		this.target=target;
   		this.type=type;
   		this.firstArg=firstArg;
   		this.secondArg=secondArg;
   		this.thirdArg=thirdArg;
   		this.fourthArg=fourthArg;
   		this.position=position;
    	}
   }
   
   public boolean isExpanded() {
	   	return isAnyItemExpanded();
   }     
   
   /**
    * The saved state refers to the same BitSet object as the adapter, not a copy, so toggles made
    * before it is written to a parcel are included.
    */
   public Parcelable saveState(Parcelable parcelable) {
	   	SavedState ss = new SavedState(parcelable);	
	   	ss.expandedPosition = this.expandedPosition;
	   	ss.visibleItems = this.visibleItems;
	   	return ss;   	
   }       
   
   /**
    * A null state leaves the current expanded position and visibility bits unchanged.
    */
   public void restoreState(SavedState state) {
	   if (state != null) {	  		   
		   	this.expandedPosition = state.expandedPosition; 
		   	this.visibleItems     = state.visibleItems;
	   }
   }
   
   /**
    * Reads the count and then that many indices, setting each one, so it must run at the same
    * point in the parcel where writeBitSet wrote.
    */
   private static BitSet readBitSet(Parcel src) {
	   BitSet set = new BitSet();
	   if (src != null) {
		   int c = src.readInt();
		   for (int i = 0; i < c; i++) {
			   set.set(src.readInt());
		   }
	   }
	   return set;
   }
   
   /**
    * Writes the number of set bits and then each set index in ascending order; for example, bits
    * {0, 2} become 2, 0, 2.
    */
   private static void writeBitSet(Parcel dest, BitSet set) {
	   if (dest != null && set != null) {
		   int nextSetBit = -1;
		   dest.writeInt(set.cardinality());
		   while((nextSetBit = set.nextSetBit(nextSetBit + 1)) != -1) {
			   dest.writeInt(nextSetBit);
		   }
	   }
   }
   
       
   /**
    * While an animation on the panel is still running, the request is ignored, apart from swapping
    * that animation's listener for an empty one. Otherwise, a request that does not fit the
    * panel's current visibility is dropped without any feedback.
    */
   public void toggleItem(View target, int position, int type,int firstArg, int secondArg, int thirdArg, int fourtharg) {	   
	   final Animation animation = target.getAnimation();	   
	   if (animation != null && animation.hasStarted() && !animation.hasEnded()) {
		   animation.setAnimationListener(new Animation.AnimationListener() {
			   @Override
			   public void onAnimationStart(Animation animation) {
			   		
			   }
			   @Override
			   public void onAnimationRepeat(Animation animation) {
			   		
			   	}
			   @Override
			   public void onAnimationEnd(Animation animation) {
			   		
			   	}
		   });  		   
	   } else {
           target.setAnimation(null);

           // a visible view can only be hidden, a hidden one only shown
           final int targetVisibility 		= target.getVisibility();
           int possibleType 				= targetVisibility == View.VISIBLE ?
	                SlideAnimation.TYPE_HIDE : SlideAnimation.TYPE_SHOW;
           
           // State is recorded before the animation starts, so getView calls made during the slide
           // already see the new shown flag and expanded position.
           if (possibleType == type) {
	           if (type == SlideAnimation.TYPE_SHOW) {
	               visibleItems.set(position, true);
	           } else {
	               visibleItems.set(position, false);
	           }
	           if (type == SlideAnimation.TYPE_SHOW) {
	               if (expandedPosition != AdapterView.INVALID_POSITION && expandedPosition != position) {               		
	               }	               
	               expandedView = target;
	               expandedPosition = position;
	           } else if (expandedPosition == position) {
	               expandedPosition = AdapterView.INVALID_POSITION;
	           }           
	           animateToggle(target, type, firstArg, secondArg, thirdArg, fourtharg, position);	           
	           notifyToggle(type, target, position);	           
           }
	   }
   }      
   
   /**
    * Receives, after a hide, the four values given to toggleItem: (row, tag index, -1, -1) for a
    * tag tap, or (row, -1, min price, max price) for a price submit.
    */
   public interface OnSlideFinishedListener {
	   void onSlideFinished(int type,int postion,int position2, int position3);
   }       
}
