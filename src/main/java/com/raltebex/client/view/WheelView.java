/*
 * Draws a column of text labels centred on the current item, with a band marked by two lines, and
 * turns vertical drags into item steps. The adapter supplies the labels, currentItem is the
 * selection, and scrollOffset is a pixel shift that lasts only while a drag is under way. Every
 * selection change goes through setCurrentItem, which clamps the index to the adapter and notifies
 * the changing listeners, so both setAdapter and touch steps fire them.
 */
package com.raltebex.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items: drag it up or down and the item that ends in the middle band is
 * the current one. Changing listeners hear every change of the current item.
 */
public class WheelView extends View {

	/** Hears the current item change. */
	public interface OnChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private WheelAdapter adapter;
	private int currentItem;
	/**
	 * Number of rows the measured height makes room for; drawing paints one more row on each side.
	 */
	private int visibleItems = 5;
	/**
	 * Pixel shift of the drawn rows during a drag; it stays within half a row while a step is
	 * still possible and goes back to 0 on release.
	 */
	private float scrollOffset;
	private float lastY;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final List<OnChangedListener> changingListeners = new ArrayList<OnChangedListener>();

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		textPaint.setTextAlign(Paint.Align.CENTER);
		setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		linePaint.setColor(Color.parseColor("#E8453C"));
	}

	public void setTextSize(float px) {
		textPaint.setTextSize(px);
		requestLayout();
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A shorter list pulls the current item back to the new last index through setCurrentItem,
		// so listeners hear it; with an empty list setCurrentItem returns early and the index is
		// left as it was.
		int last = Math.max(0, getItemsCount() - 1);
		if (currentItem > last) {
			setCurrentItem(last);
		}
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Clamps the index, so 40 on a 31-item list becomes 30. Listeners run only when the index
	 * really changes, in the order they were added, and receive the old and the new index; the
	 * view redraws either way.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(count - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemHeight() {
		// Each row is twice the text size, so a 36 px text gives 72 px rows.
		return (int) (textPaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Asks for room for visibleItems rows plus padding, e.g. 5 rows of 72 px ask for 360 px;
		// resolveSize may cut this to the parent's limit.
		int height = resolveSize(itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		// half is one more than the number of rows above the centre, so 5 rows draw offsets -3 to
		// 3 and keep a row showing at the edge while the drag shifts the text.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= getItemsCount()) {
				continue;
			}
			textPaint.setColor(i == 0 ? Color.parseColor("#333333") : Color.parseColor("#999999"));
			// Subtracting half of descent plus ascent (ascent is negative) places the vertical
			// middle of the text on the row centre.
			float y = centerY + i * itemHeight + scrollOffset - (textPaint.descent() + textPaint.ascent()) / 2f;
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking the gesture once the drag has begun on the
			// wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			int itemHeight = itemHeight();
			// Dragging down shows earlier items; one item per item height dragged.
			while (scrollOffset > itemHeight / 2f && currentItem > 0) {
				scrollOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			// Dragging up steps forward the same way: with 100 px rows, an offset of -130 becomes
			// -30 and the item moves one forward. At the last item the loop stops and the offset
			// keeps growing, so the text follows the finger until release.
			while (scrollOffset < -itemHeight / 2f && currentItem < getItemsCount() - 1) {
				scrollOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the drawing snaps back to the current row; the selection itself was
			// already set during the move.
			scrollOffset = 0;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
}
