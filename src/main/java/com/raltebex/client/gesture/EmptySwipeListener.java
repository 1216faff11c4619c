/*
 * Implements every SwipeListener callback as a no-op, so a subclass can override only the events
 * it needs. Its only non-void method is getSwipeType.
 */
package com.raltebex.client.gesture;

public class EmptySwipeListener implements SwipeListener {

    @Override
    public void onOpened(int position, boolean toRight) {
    }

    @Override
    public void onClosing(int position, boolean fromRight) {
    }

    @Override
    public void onStartOpen() {
    }

    @Override
    public void onMove(int position, float x) {
    }

    @Override
    public void onActionChanged(int position, int action, boolean right) {
    }

    @Override
    public void onMoveTo(int position, boolean right) {
    }

    @Override
    public void onStartClose(int position) {
    }

    @Override
    public void onClosed(int position) {
    }

    @Override
    public void onDismissed(int[] reverseSortedPositions) {
    }

    /**
     * Gives -1 for every position unless a subclass overrides it.
     */
    @Override
    public int getSwipeType(int position) {
        return -1;
    }

    @Override
    public void onSelected(int position, boolean isSelected) {
    }

    @Override
    public void onListChanged() {
    }

    @Override
    public void onScrollStart() {
    }

    @Override
    public void onScrollEnd() {
    }

    @Override
    public void onListEnd() {
    }

}
