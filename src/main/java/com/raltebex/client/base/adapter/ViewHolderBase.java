package com.raltebex.client.base.adapter;

/**
 * The holder type base/adapter/ViewHolderCreator returns: the same as list.ViewHolder.
 */
public abstract class ViewHolderBase<ItemDataType> extends com.raltebex.client.list.ViewHolder<ItemDataType> {
}
