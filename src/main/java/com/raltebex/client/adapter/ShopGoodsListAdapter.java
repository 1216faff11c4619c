/*
 * Shows a store's goods as list rows, each with a name, a price, a thumbnail, promotion tags, a
 * stock state and buttons to add or remove cart items. getView binds a row from list, then calls
 * updataGoodsCounts to show the quantity already in buyProducts for that goods_id. The click
 * listeners send add and reduce actions to the IGoodsOperationBiz supplied by
 * setGoodsOperationBiz, but only while is_business is "1" and is_busy is "0". Until that operation
 * object is set, clicks do nothing. The cart list and both flags can be replaced through setters,
 * and rows read the current values when they are bound or clicked.
 */
package com.raltebex.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.bean.BuyProduct;
import com.raltebex.client.bean.MyGoodsList;
import com.raltebex.client.biz.IGoodsOperationBiz;
import com.raltebex.client.comm.ImageLoaderUtils;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.comm.UIUtil;
import com.raltebex.client.ui.GoodsDetailsActivity;
import com.lordebex.raltebex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @desc 该类用于显示店铺详情列表
 * 
 */
public class ShopGoodsListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MyGoodsList.Goods> list;
    /**
     * Overwritten with the current goods' promotions on each getView call, so it only holds the
     * data of the row bound most recently.
     */
    private List<MyGoodsList.PactList> pact_list;
    private Activity context;
    private Drawable[] drawableArr;
    private Drawable drawable;
    private int spaceTag;
    private int typeTag;
    /**
     * String flags compared with "1" and "0". Both the button icons and the click handling depend
     * on them.
     */
    private String is_business, is_busy;
    private int mShopId;
    private IGoodsOperationBiz mGoodsOperationImpl;
    /**
     * Cart entries matched to goods by goods_id; buy_no is the quantity in the cart. Row counts
     * and the stock limit on adding both read this list.
     */
    public List<BuyProduct> buyProducts;

    public List<BuyProduct> getBuyProducts() {
        return buyProducts;
    }

    public void setBuyProducts(List<BuyProduct> buyProducts) {
        this.buyProducts = buyProducts;
    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException. A
     * null list would make getCount fail.
     */
    public ShopGoodsListAdapter(Context context, int shop_id, List<MyGoodsList.Goods> list, List<BuyProduct> buyProducts, String is_busy, String is_business) {
        this.context = (Activity) context;
        inflater = LayoutInflater.from(context);
        this.mShopId = shop_id;
        this.list = list;
        this.buyProducts = buyProducts;
        this.is_business = is_business;
        this.is_busy = is_busy;
    }

    public void setGoodsOperationBiz(IGoodsOperationBiz goodsOperation) {
        this.mGoodsOperationImpl = goodsOperation;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<MyGoodsList.Goods> getListItems() {
        return list;
    }

    public void setListItems(List<MyGoodsList.Goods> list) {
        this.list = list;
    }

    public String getIs_business() {
        return is_business;
    }

    public void setIs_business(String is_business) {
        this.is_business = is_business;
    }

    public String getIs_busy() {
        return is_busy;
    }

    public void setIs_busy(String is_busy) {
        this.is_busy = is_busy;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_goods_item, null);
            holder.productName = (TextView) convertView.findViewById(R.id.name_product);
            holder.productPrice = (TextView) convertView.findViewById(R.id.price_product);
            holder.productOldPrice = (TextView) convertView.findViewById(R.id.old_price_product);
            holder.productImg = (ImageView) convertView.findViewById(R.id.img_product);
            holder.add_good_image = (ImageView) convertView.findViewById(R.id.add_good_image);
            holder.reduce_good_image = (ImageView) convertView.findViewById(R.id.reduce_good_image);
            holder.current_good_count = (TextView) convertView.findViewById(R.id.current_good_count);
            holder.productLableImg = (ImageView) convertView.findViewById(R.id.img_lable_product);
            holder.productReplenish = (TextView) convertView.findViewById(R.id.replenish_product);
            holder.shopCartLayout = (LinearLayout) convertView.findViewById(R.id.add_shoppingcar_layout);
            holder.llPromotion = (LinearLayout) convertView.findViewById(R.id.ll_promotion);
            holder.stockTv = (TextView) convertView.findViewById(R.id.item_stock);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MyGoodsList.Goods goods = list.get(position);
        if (null != goods) {
            if (!TextUtils.isEmpty(goods.goods_name)) {
                holder.productName.setText(goods.goods_name);
            }

            // A min_price of "-1" means there is no reduced price, so only goods_price is shown.
            // Otherwise min_price becomes the price and goods_price is shown struck through, for
            // example min_price "9.9" and goods_price "12" show the symbol with 9.9 and a struck
            // 12. The label image is also shown.
            if ("-1".equals(list.get(position).min_price)) {
                holder.productPrice.setText(context.getResources().getString(R.string.moneySymbol) + goods.goods_price);
                holder.productOldPrice.setVisibility(View.GONE);
                holder.productLableImg.setVisibility(View.GONE);
            } else {
                holder.productPrice.setText(context.getResources().getString(R.string.moneySymbol) + goods.min_price);
                holder.productOldPrice.setVisibility(View.VISIBLE);
                holder.productOldPrice.setText(context.getResources().getString(R.string.moneySymbol) + goods.goods_price);
                holder.productOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.productLableImg.setVisibility(View.VISIBLE);
            }
            pact_list = goods.pact_list;
            // Cancels any icon load still pending for this recycled view before clearing it, so an
            // earlier row's promotion icon cannot appear here. Only an act_type 8 promotion below
            // loads a new one.
            ImageLoader.getInstance().cancelDisplayTask(holder.productLableImg);
            holder.productLableImg.setImageDrawable(null);
            // The stock check below shows the cart controls for every stock other than 0, so the
            // icons are set for those goods before that visibility is applied.
            if (list.get(position).stock != 0) {
                // The buttons get active icons only while the store is open and not busy, and gray
                // icons otherwise, matching the check inside the click listeners.
                if ("1".equals(is_business) && "0".equals(is_busy)) {
                    holder.add_good_image.setImageResource(R.drawable.ic_goodsdetail_add);
                    holder.reduce_good_image.setImageResource(R.drawable.ic_goodsdetail_reduction);
                } else {
                    holder.add_good_image.setImageResource(R.drawable.ic_add_goods_gray);
                    holder.reduce_good_image.setImageResource(R.drawable.ic_reduce_gray);
                }
            }
            // A stock of -1 is treated as untracked: the stock text is hidden and the cart
            // controls are shown. A stock of 0 shows the replenish notice instead of the cart
            // controls. Any other value shows the cart controls.
            if (list.get(position).stock != -1) {
                holder.stockTv.setVisibility(View.VISIBLE);
                if (list.get(position).stock == 0) {
                    holder.productReplenish.setVisibility(View.VISIBLE);
                    holder.shopCartLayout.setVisibility(View.GONE);
                } else {
                    holder.shopCartLayout.setVisibility(View.VISIBLE);
                    holder.productReplenish.setVisibility(View.GONE);
                }

            } else {
                holder.stockTv.setVisibility(View.GONE);
                holder.shopCartLayout.setVisibility(View.VISIBLE);
                holder.productReplenish.setVisibility(View.GONE);
            }

            // Tags are removed on every bind because rows are recycled and would otherwise pile
            // up. One LayoutParams object of 30×14 dp with a 3 dp right margin is shared by all
            // tags. An act_type 8 entry is not drawn as a tag; its iconUrl is loaded into the
            // label image instead. A color string that Color.parseColor cannot read throws
            // IllegalArgumentException.
            if (pact_list != null) {
                holder.llPromotion.removeAllViews();
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(UIUtil.dip2px(context, 30), UIUtil.dip2px(context, 14));
                lparams.rightMargin = UIUtil.dip2px(context, 3);
                for (int i = 0; i < pact_list.size(); i++) {
                    if (pact_list.get(i).act_type != 8) {
                        TextView act_title = new TextView(context);
                        act_title.setText(pact_list.get(i).title);
                        act_title.setTextColor(context.getResources().getColor(R.color.white));
                        act_title.setTextSize(10f);
                        act_title.setLayoutParams(lparams);
                        act_title.setGravity(Gravity.CENTER);
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setCornerRadius(UIUtil.dip2px(context, 14));
                        drawable.setColor(Color.parseColor(pact_list.get(i).color));
                        act_title.setBackgroundDrawable(drawable);
                        holder.llPromotion.addView(act_title);
                    }
                    if (pact_list.get(i).act_type == 8) {
                        if (!StringUtils.isEmpty(pact_list.get(i).iconUrl)) {
                            ImageLoaderUtils.disPlayImage(pact_list.get(i).iconUrl, holder.productLableImg, null);
                        }
                    }
                }
            } else {
                holder.llPromotion.removeAllViews();
            }

            // Sets the name again without the empty check above, so a null or empty name leaves
            // the text blank instead of keeping a recycled row's name.
            holder.productName.setText(list.get(position).goods_name);
            // Loads the thumbnail, with the default store image as the placeholder.
            ImageLoaderUtils.disPlayImage(goods.goods_thumb, holder.productImg, ImageLoaderUtils.setImageOptiaons(R.drawable.ic_default_shop_list, true));
        }
        updataGoodsCounts(goods, holder);

        // A new listener is set on each bind, capturing this row's goods.
        holder.add_good_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(is_business) && "0".equals(is_busy)) {
                    GoodsDetailsActivity.setCartEdited(false);
                    boolean goodsFlag = false;
                    if (mGoodsOperationImpl != null) {
                        // The stock limit is checked only for positive stock. If the goods are
                        // already in the cart and buy_no has reached the stock, a toast is shown
                        // instead of adding: with stock 5, a buy_no of 5 shows the toast and a
                        // buy_no of 4 adds one. Goods not yet in the cart, a null cart, or a stock
                        // of 0 or below all go straight to addGoodsWithAnim.
                        if (goods.stock > 0) {
                            if (buyProducts != null) {
                                for (int i = 0; i < buyProducts.size(); i++) {
                                    if (buyProducts.get(i).goods_id == goods.goods_id) {
                                        goodsFlag = true;
                                        if (buyProducts.get(i).buy_no >= goods.stock) {
                                            Toast.makeText(context, goods.goods_name + context.getResources().getString(R.string.goods_no_inventory), Toast.LENGTH_SHORT).show();
                                        } else
                                            mGoodsOperationImpl.addGoodsWithAnim(v, mShopId, goods.goods_id);
                                        break;
                                    }
                                }
                                if (!goodsFlag) {
                                    mGoodsOperationImpl.addGoodsWithAnim(v, mShopId, goods.goods_id);
                                }
                            } else
                                mGoodsOperationImpl.addGoodsWithAnim(v, mShopId, goods.goods_id);
                        } else
                            mGoodsOperationImpl.addGoodsWithAnim(v, mShopId, goods.goods_id);
                    }
                }
            }
        });
        // Removing an item has no stock check and only passes the store id, the goods id and false
        // to the operation object.
        holder.reduce_good_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(is_business) && "0".equals(is_busy)) {
                    GoodsDetailsActivity.setCartEdited(false);
                    if (mGoodsOperationImpl != null) {
                        mGoodsOperationImpl.reduceGoodsWithNormal(mShopId, goods.goods_id, false);
                    }
                }
            }

        });

        return convertView;
    }

    /**
     * Scans buyProducts for this goods_id. The first matching entry with buy_no of at least 1
     * shows its count together with both buttons and returns, so entries before it that hid the
     * views do not matter. Example: with the cart [{goods_id 3, buy_no 2}], goods 3 shows "2". If
     * no entry qualifies, or the cart is null or empty, the count and reduce button end up hidden.
     * The add button's visibility is left unchanged on those paths.
     */
    public void updataGoodsCounts(MyGoodsList.Goods goods, ViewHolder holder) {
        if (buyProducts != null && !buyProducts.isEmpty()) {
            for (int i = 0; i < buyProducts.size(); i++) {
                if (buyProducts.get(i).goods_id == goods.goods_id) {
                    if (buyProducts.get(i).buy_no >= 1) {
                        holder.current_good_count.setText(buyProducts.get(i).buy_no + "");
                        holder.add_good_image.setVisibility(View.VISIBLE);
                        holder.reduce_good_image.setVisibility(View.VISIBLE);
                        holder.current_good_count.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        holder.current_good_count.setVisibility(View.GONE);
                        holder.reduce_good_image.setVisibility(View.GONE);
                        continue;
                    }
                } else {
                    holder.current_good_count.setVisibility(View.GONE);
                    holder.reduce_good_image.setVisibility(View.GONE);
                }
            }
        } else {
            holder.current_good_count.setVisibility(View.GONE);
            holder.reduce_good_image.setVisibility(View.GONE);
        }

    }

    /**
     * Child views looked up once when the row is inflated and kept as the row's tag for reuse.
     */
    public static class ViewHolder {
        // 商品名称
        TextView productName;
        // 商品的促销底部显示布局
        LinearLayout llPromotion;
        // 商品原价
        TextView productOldPrice;
        // 商品价格
        TextView productPrice;
        // 商品的图片
        ImageView productImg;
        // 当前商品的数量
        TextView current_good_count;
        // 减少购买商品的数量
        ImageView reduce_good_image;
        // 增加购买商品的数量
        ImageView add_good_image;
        // 补货提醒
        TextView productReplenish;
        // 商品活动标签
        ImageView productLableImg;
        /** 加入购物车的布局 **/
        LinearLayout shopCartLayout;
        /** 库存提示，库存为 -1 时隐藏 **/
        TextView stockTv;
    }
}
