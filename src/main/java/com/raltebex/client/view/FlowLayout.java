/*
 * onMeasure and onLayout walk the children with the same wrapping rule, so the laid-out positions
 * match the measured size. A child starts a new line when the line already holds one and its width
 * plus margins would pass the content width; line height is the tallest child box on the line. The
 * layout-params overrides give every child MarginLayoutParams, which both passes cast to.
 */
package com.raltebex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new line when the next child does not fit.
 * Child margins are kept.
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An UNSPECIFIED width never wraps, so all children go on one line.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int lineHeight = 0;
		int height = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// With a 300 px line and children 120 px wide, the third starts at x=240 and 240+120 >
			// 300, so it opens a new line. x > 0 lets a child wider than the line still sit alone
			// on one.
			if (x > 0 && x + w > maxWidth) {
				height += lineHeight;
				x = 0;
				lineHeight = 0;
			}
			x += w;
			// widest ends up as the longest line's width.
			widest = Math.max(widest, x);
			lineHeight = Math.max(lineHeight, h);
		}
		height += lineHeight;
		// EXACTLY keeps the parent's width; otherwise the layout shrinks to the widest line plus
		// padding, and resolveSize caps that at an AT_MOST limit.
		int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
				: widest + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x > 0 && x + w > maxWidth) {
				y += lineHeight;
				x = 0;
				lineHeight = 0;
			}
			int left = getPaddingLeft() + x + lp.leftMargin;
			int top = y + lp.topMargin;
			// Each child is placed at its measured size, offset by its left and top margins; right
			// and bottom margins only add spacing.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		// A plain LayoutParams gives only width and height, so the margins start at zero.
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Returning false makes addView convert foreign params through generateLayoutParams(p).
		return p instanceof MarginLayoutParams;
	}
}
