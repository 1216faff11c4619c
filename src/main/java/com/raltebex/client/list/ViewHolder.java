/*
 * Holds one list row's view and remembers the row's position before the latest setPosition call,
 * so subclasses can tell whether a reused row shows the same item.
 */
package com.raltebex.client.list;

import android.view.LayoutInflater;
import android.view.View;

public abstract class ViewHolder<ItemDataType> {

    /**
     * Starts at -1, so the first setPosition(0, v) leaves previousPosition at -1 and
     * isPositionUnchanged false.
     */
    protected int position = -1;

    protected int previousPosition;

    protected View itemView;

    public void setPosition(int position, View itemView) {
        this.previousPosition = this.position;
        this.position = position;
        this.itemView = itemView;

    }

    public boolean isPositionUnchanged() {
        return previousPosition == position;
    }

    public abstract View createView(LayoutInflater inflater);

    public abstract void bindData(int position, ItemDataType dataItem);

}
