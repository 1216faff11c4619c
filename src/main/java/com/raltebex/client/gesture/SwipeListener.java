package com.raltebex.client.gesture;

/**
 * Callbacks for swipe, selection and scroll events on list items, each identified by its position.
 */
public interface SwipeListener {

	void onStartOpen();

	void onStartClose(int position);

	void onMove(int position, float x);

	/**
	 * Called when view is swiped
	 *
	 * @param position
	 * @param type
	 * @param right
	 *            if the view is swiped to right side
	 */
	void onActionChanged(int position, int type, boolean right);

	void onOpened(int position, boolean toRight);

	void onDismissed(int[] reverseSortedPositions);

	void onListChanged();

	void onClosed(int position);

	void onClosing(int position, boolean rightOrLeft);

	void onScrollStart();

	/**
	 * The default in EmptySwipeListener is -1.
	 */
	int getSwipeType(int position);

	/**
	 * Called when view is swiped
	 *
	 * @param position
	 * @param right
	 *            if the view is swiped to right side, it's true. Otherwise,
	 *            it's false.
	 */
	void onMoveTo(int position, boolean right);

	void onScrollEnd();

	void onSelected(int position, boolean isSelected);

	void onListEnd();
}
