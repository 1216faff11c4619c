package com.raltebex.client.base.adapter;

/**
 * 视图工造者,生成ViewHolder
 * <p>
 */
public interface ViewHolderCreator<ItemDataType> {

    /**
     * 创建具体的ViewHolder
     *
     * @return 返回具体的ViewHolder
     */
    public ViewHolderBase<ItemDataType> createViewHolder(int postion);

}
