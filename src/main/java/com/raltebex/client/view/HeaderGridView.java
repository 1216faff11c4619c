/*
 * Gives a plain GridView full-width rows by wrapping the caller's adapter in HeaderFooterAdapter.
 * Each header or footer fills a whole row of cells. The first cell holds the view inside a
 * FullWidthFrame, measured to the grid's content width and moved back to the left padding, and the
 * remaining cells are Fillers as tall as that view. When footers exist, the last data row is
 * padded with empty Fillers so the footers start on a fresh row. All cell arithmetic depends on
 * columns, which onMeasure keeps in step with the grid.
 */
package com.raltebex.client.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with full-width header and footer rows (the refreshable view of the pull-to-refresh
 * grids). Item click positions are those of the data adapter: header rows are not reported and
 * footer cells come after the last item.
 */
public class HeaderGridView extends GridView {

	private final List<View> headers = new ArrayList<View>();
	private final List<View> footers = new ArrayList<View>();
	private final HeaderFooterAdapter wrapper = new HeaderFooterAdapter();
	/**
	 * Starts at 1 so the cell arithmetic works before the first measure.
	 */
	private int columns = 1;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView(View v) {
		headers.add(v);
		// The wrapper's count includes header cells, so the grid must be told it changed.
		wrapper.notifyDataSetChanged();
	}

	public void addFooterView(View v) {
		footers.add(v);
		wrapper.notifyDataSetChanged();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The grid sees only the wrapper; the observer registered in setData relays the caller's
		// changes.
		wrapper.setData(adapter);
		super.setAdapter(wrapper);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the column count (from XML, setNumColumns or AUTO_FIT) is known only after measuring
		if (getNumColumns() > 0 && getNumColumns() != columns) {
			columns = getNumColumns();
			// A new column count changes every position mapping, so the grid is refreshed.
			wrapper.notifyDataSetChanged();
		}
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With one header and 3 columns, grid position 3 becomes data 0; header cells 0-2
				// give negative positions and are dropped.
				int dataPosition = position - headers.size() * columns;
				if (dataPosition >= 0) {
					listener.onItemClick(parent, view, dataPosition, id);
				}
			}
		});
	}

	/** Holds a header or footer at the grid's full width although it sits in the first cell. */
	private class FullWidthFrame extends FrameLayout {
		FullWidthFrame(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The width comes from the grid's own measured width, so the frame spans the grid
			// whichever column cell it is given.
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			int realLeft = HeaderGridView.this.getPaddingLeft();
			// The grid places column 0 by its own rules (spacing or stretch), so the frame is
			// shifted to start exactly at the left padding.
			if (realLeft != left) {
				offsetLeftAndRight(realLeft - left);
			}
			super.onLayout(changed, left, top, right, bottom);
		}
	}

	/** Empty cell filling the rest of a header or footer row, as tall as that row's view. */
	private static class Filler extends View {
		private final View row;

		Filler(Context context, View row) {
			super(context);
			this.row = row;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// A data-padding Filler has no row and is 0 high, so its row keeps the height of the
			// data cells.
			int h = row == null ? 0 : row.getMeasuredHeight();
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
		}
	}

	private class HeaderFooterAdapter extends BaseAdapter {
		private ListAdapter data;
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		void setData(ListAdapter adapter) {
			// The old adapter is unregistered so it stops driving this wrapper.
			if (data != null) {
				data.unregisterDataSetObserver(observer);
			}
			data = adapter;
			if (data != null) {
				data.registerDataSetObserver(observer);
			}
		}

		private int dataCount() {
			return data == null ? 0 : data.getCount();
		}

		/** Data cells plus the empty cells that complete its last row (when footers follow). */
		private int dataCells() {
			int n = dataCount();
			// With 7 items, 3 columns and a footer, 7 % 3 = 1, so 2 padding cells are added,
			// giving 9.
			if (!footers.isEmpty() && n % columns != 0) {
				n += columns - n % columns;
			}
			return n;
		}

		@Override
		public int getCount() {
			// With one header, one footer, 3 columns and 7 items, the count is 3 + 3 + 9 = 15.
			return (headers.size() + footers.size()) * columns + dataCells();
		}

		@Override
		public Object getItem(int position) {
			int p = position - headers.size() * columns;
			return p >= 0 && p < dataCount() ? data.getItem(p) : null;
		}

		@Override
		public long getItemId(int position) {
			int p = position - headers.size() * columns;
			return p >= 0 && p < dataCount() ? data.getItemId(p) : -1;
		}

		@Override
		public int getViewTypeCount() {
			return data == null ? 1 : data.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int p = position - headers.size() * columns;
			// ITEM_VIEW_TYPE_IGNORE keeps header, footer and filler cells out of view recycling,
			// since each header or footer view exists only once.
			return p >= 0 && p < dataCount() ? data.getItemViewType(p) : AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header and footer cells are disabled while data cells may be enabled, so the answer
			// must be false.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int p = position - headers.size() * columns;
			// Padding cells count as enabled; header and footer cells do not.
			return p >= 0 && p < dataCells() ? p >= dataCount() || data.isEnabled(p) : false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headerCells = headers.size() * columns;
			if (position < headerCells) {
				// position / columns picks the header and only column 0 gets its view; with 3
				// columns, position 4 is header 1, column 1, which becomes a Filler.
				return fixedCell(headers.get(position / columns), position % columns == 0, parent);
			}
			int p = position - headerCells;
			if (p < dataCount()) {
				return data.getView(p, convertView, parent);
			}
			if (p < dataCells()) {
				return new Filler(parent.getContext(), null);
			}
			int f = p - dataCells();
			return fixedCell(footers.get(f / columns), f % columns == 0, parent);
		}

		private View fixedCell(View view, boolean first, ViewGroup parent) {
			if (!first) {
				return new Filler(parent.getContext(), view);
			}
			// A view can have only one parent: its existing frame is reused, otherwise the view is
			// detached from any other parent before it is wrapped.
			ViewGroup oldParent = (ViewGroup) view.getParent();
			if (oldParent instanceof FullWidthFrame) {
				return oldParent;
			}
			if (oldParent != null) {
				oldParent.removeView(view);
			}
			FullWidthFrame frame = new FullWidthFrame(parent.getContext());
			frame.addView(view);
			return frame;
		}
	}
}
