/*
 * Builds a row view holder for the given view type.
 */
package com.raltebex.client.list;

public interface ViewHolderCreator<ItemDataType> {
	/**
	 * 得到一个视图容器
	 */
	public ViewHolder<ItemDataType> createViewHolder(int type);
}
