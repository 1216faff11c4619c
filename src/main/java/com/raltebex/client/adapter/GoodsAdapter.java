/*
 * Binds a shop's goods to list rows that show the name, the current and struck-through original
 * price, promotion badges, stock state and a cart quantity stepper. Add and remove taps go to a
 * CartListener. Cart quantities come from the buyProducts list, matched to goods by goods_id. The
 * stepper works only while isBusiness is "1" and isBusy is "0", and its icons turn gray otherwise.
 * Before asking the listener to show its popup, an add tap compares the cart count with the stock.
 * The setters replace lists and flags without notifying observers, so callers must refresh the
 * list afterwards.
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
import com.raltebex.client.cart.CartListener;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.ui.GoodsDetailsActivity;
import com.lordebex.raltebex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {
    private int shopId;//商店id
    private List<MyGoodsList.Goods> goods;//所有的商品列表
    public List<BuyProduct> buyProducts;
    private Activity activity;
    private Drawable placeholderDrawable;
    private Drawable[] stateDrawables;
    private LayoutInflater inflater;
    /**
     * Stays null until setGoodsOperation is called; while it is null, taps on add and reduce do
     * nothing.
     */
    private CartListener goodsOperation;

    private int unusedIndex;
    private int unusedCount;

    /**
     * Both flags are compared to the strings "1" and "0"; any other value, including null, leaves
     * the stepper inactive.
     */
    private String isBusiness;
    private String isBusy;

    /**
     * Overwritten with the current item's promotion list on each bind, so it only reflects the row
     * being bound.
     */
    private List<MyGoodsList.PactList> pactList;

    public List<BuyProduct> getBuyProducts() {
        return buyProducts;
    }

    public void setBuyProducts(List<BuyProduct> buyProducts) {
        this.buyProducts = buyProducts;
    }

    public GoodsAdapter(Context context,
                        int shopId,
                        List<MyGoodsList.Goods> goods,
                        List<BuyProduct> buyProducts,
                        String isBusy,
                        String isBusiness) {
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        inflater = LayoutInflater.from(context);
        this.shopId = shopId;
        this.goods = goods;
        this.buyProducts = buyProducts;
        this.isBusiness = isBusiness;
        this.isBusy = isBusy;
    }

    public void setGoodsOperation(CartListener goodsOperation) {
        this.goodsOperation = goodsOperation;
    }

    @Override
    public int getCount() {
        return goods.size();

    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<MyGoodsList.Goods> getGoods() {
        return goods;
    }

    public void setGoods(List<MyGoodsList.Goods> goods) {
        this.goods = goods;
    }

    public String getIsBusiness() {
        return isBusiness;
    }

    public void setIsBusiness(String isBusiness) {
        this.isBusiness = isBusiness;
    }

    public String getIsBusy() {
        return isBusy;
    }

    public void setIsBusy(String isBusy) {
        this.isBusy = isBusy;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_goods_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_product);
            holder.priceView = (TextView) convertView.findViewById(R.id.price_product);
            holder.oldPriceView = (TextView) convertView.findViewById(R.id.old_price_product);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.img_product);
            holder.addButton = (ImageView) convertView.findViewById(R.id.add_good_image);
            holder.reduceButton = (ImageView) convertView.findViewById(R.id.reduce_good_image);
            holder.countView = (TextView) convertView.findViewById(R.id.current_good_count);
            holder.labelImage = (ImageView) convertView.findViewById(R.id.img_lable_product);
            holder.replenishView = (TextView) convertView.findViewById(R.id.replenish_product);
            holder.addCartLayout = (LinearLayout) convertView.findViewById(R.id.add_shoppingcar_layout);
            holder.promotionLayout = (LinearLayout) convertView.findViewById(R.id.ll_promotion);
            holder.stockView = (TextView) convertView.findViewById(R.id.item_stock);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the click listeners can capture it; it hides the list field, which is why the
        // list is reached as this.goods.
        final MyGoodsList.Goods goods = this.goods.get(position);


        // A null item skips all display, but the cart count and listeners below still run, and
        // they check for null themselves.
        if (goods != null) {
            if (!TextUtils.isEmpty(goods.goods_name)) {
                holder.nameView.setText(goods.goods_name);
            }

            // A min_price of "-1" shows goods_price alone and hides the original-price view and
            // label. Otherwise min_price is shown as the current price and goods_price is struck
            // through: min_price "8" with goods_price "10" shows the money symbol with 8, and 10
            // crossed out.
            if ("-1".equals(this.goods.get(position).min_price)) {
                holder.priceView.setText(activity.getResources().getString(R.string.moneySymbol) + goods.goods_price);
                holder.oldPriceView.setVisibility(View.GONE);
                holder.labelImage.setVisibility(View.GONE);
            } else {
                holder.priceView.setText(activity.getResources().getString(R.string.moneySymbol) + goods.min_price);
                holder.oldPriceView.setVisibility(View.VISIBLE);
                holder.oldPriceView.setText(activity.getResources().getString(R.string.moneySymbol) + goods.goods_price);
                holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.labelImage.setVisibility(View.VISIBLE);
            }

            pactList = goods.pact_list;
            // A pending load into the label image is cancelled and the image cleared, so a
            // recycled row can't get the previous item's badge icon late.
            ImageLoader.getInstance().cancelDisplayTask(holder.labelImage);
            holder.labelImage.setImageDrawable(null);

            // This check uses the item's stock, which decides the cart layout's visibility set below.
            if (goods.stock != 0) {
                // The icons are only set when stock is not 0; a zero-stock row hides its cart
                // layout below, so its icons are not seen.
                if ("1".equals(isBusiness) && "0".equals(isBusy)) {
                    holder.addButton.setImageResource(R.drawable.ic_goodsdetail_add);
                    holder.reduceButton.setImageResource(R.drawable.ic_goodsdetail_reduction);
                } else {
                    holder.addButton.setImageResource(R.drawable.ic_add_goods_gray);
                    holder.reduceButton.setImageResource(R.drawable.ic_reduce_gray);
                }
            }

            //如果不为-1 表明有限制库存
            if (this.goods.get(position).stock != -1) {
                holder.stockView.setVisibility(View.VISIBLE);
                // A stock of 0 swaps the cart controls for the replenish notice.
                if (this.goods.get(position).stock == 0) {
                    holder.replenishView.setVisibility(View.VISIBLE);
                    holder.addCartLayout.setVisibility(View.GONE);
                } else {
                    holder.addCartLayout.setVisibility(View.VISIBLE);
                    holder.replenishView.setVisibility(View.GONE);
                }
            } else {
                // A stock of -1 hides the stock label and always shows the cart controls.
                holder.stockView.setVisibility(View.GONE);
                holder.addCartLayout.setVisibility(View.VISIBLE);
                holder.replenishView.setVisibility(View.GONE);
            }

            // 商品活动
            if (pactList != null) {
                // Old badges are removed first because recycled rows keep their children.
                holder.promotionLayout.removeAllViews();

                // All badges share one set of layout params: 30 by 14 dp with a 3 dp right margin.
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(DialogHelper.dipToPx(activity, 30),
                        DialogHelper.dipToPx(activity, 14));
                lparams.rightMargin = DialogHelper.dipToPx(activity, 3);

                for (int i = 0; i < pactList.size(); i++) {
                    // Every promotion type except 8 becomes a white text badge with a colored
                    // background. Color.parseColor throws IllegalArgumentException if the color
                    // string can't be parsed.
                    if (pactList.get(i).act_type != 8) {
                        TextView act_title = new TextView(activity);
                        act_title.setText(pactList.get(i).title);
                        act_title.setTextColor(activity.getResources().getColor(R.color.white));
                        act_title.setTextSize(10);
                        act_title.setLayoutParams(lparams);
                        act_title.setGravity(Gravity.CENTER);

                        GradientDrawable gd = new GradientDrawable();
                        // The corner radius equals the 14 dp badge height, which rounds the ends
                        // fully.
                        gd.setCornerRadius(DialogHelper.dipToPx(activity, 14));
                        gd.setColor(Color.parseColor(pactList.get(i).color));
                        act_title.setBackgroundDrawable(gd);

                        holder.promotionLayout.addView(act_title);
                    }

                    // A type 8 promotion with an icon URL loads into the label image that was
                    // cleared above. That view is GONE when min_price is "-1", so the icon shows
                    // only for discounted goods.
                    if (pactList.get(i).act_type == 8 && !StringUtils.isEmpty(pactList.get(i).iconUrl)) {
                        ImageLoaderHelper.display(pactList.get(i).iconUrl, holder.labelImage, null);
                    }

                }
            } else {
                holder.promotionLayout.removeAllViews();
            }

            holder.nameView.setText(this.goods.get(position).goods_name);
            ImageLoaderHelper.display(goods.goods_thumb, holder.thumbView, ImageLoaderHelper.buildOptions(R.drawable.ic_default_shop_list, true));
        }
        // Runs for every row, including a null item, so the stepper always matches the cart list.
        updateCartCount(goods, holder);

        // For goods in stock, the popup opens unless the cart already holds as many as the stock:
        // with stock 5, a cart count of 5 shows the no-inventory toast and 4 opens the popup.
        // Stock of 0 or -1 skips the check and opens the popup directly.
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals(isBusiness) && "0".equals(isBusy)) {
                    // Both buttons reset this flag before handing the tap to the listener.
                    GoodsDetailsActivity.setCartEdited(false);

                    if (goodsOperation != null && goods != null) {
                        if (goods.stock > 0) {
                            if (buyProducts != null) {
                                boolean goodsFlag = false;
                                for (int i = 0; i < buyProducts.size(); i++) {
                                    if (buyProducts.get(i).goods_id == goods.goods_id) {
                                        goodsFlag = true;
                                        if (buyProducts.get(i).buy_no >= goods.stock) {
                                            Toast.makeText(activity, goods.goods_name
                                                    + activity.getResources().getString(R.string.goods_no_inventory), Toast.LENGTH_SHORT).show();
                                        } else {
                                            goodsOperation.onShowPopup(view, shopId, goods.goods_id);
                                        }
                                        break;
                                    }
                                }
                                // Goods not yet in the cart open the popup without a stock
                                // comparison.
                                if (!goodsFlag) {
                                    goodsOperation.onShowPopup(view, shopId, goods.goods_id);
                                }
                            } else {
                                goodsOperation.onShowPopup(view, shopId, goods.goods_id);
                            }
                        } else {
                            goodsOperation.onShowPopup(view, shopId, goods.goods_id);
                        }
                    }
                }
            }
        });

        holder.reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals(isBusiness) && "0".equals(isBusy)) {
                    GoodsDetailsActivity.setCartEdited(false);

                    if (goodsOperation != null && goods != null) {
                        // Removal is left entirely to the listener; the adapter's cart list is not
                        // changed here.
                        goodsOperation.onRemove(shopId, goods.goods_id, false);
                    }
                }
            }
        });

        return convertView;

    }


    /**
     * Scans the cart for an entry with this goods_id. At the first match with buy_no of 1 or more,
     * it shows the count, the add button and the reduce button, then returns. Every other entry
     * hides the count and reduce views, so with a cart of [{id 3, buy_no 2}], goods 3 shows "2"
     * and goods 7 shows only the add button. This method only ever sets the add button to visible.
     */
    public void updateCartCount(final MyGoodsList.Goods goods, ViewHolder holder) {
        if (buyProducts != null && !buyProducts.isEmpty()) {
            for (int i = 0; i < buyProducts.size(); i++) {
                if (goods != null && buyProducts.get(i).goods_id == goods.goods_id) {
                    if (buyProducts.get(i).buy_no >= 1) {
                        holder.countView.setText(buyProducts.get(i).buy_no + "");
                        holder.addButton.setVisibility(View.VISIBLE);
                        holder.reduceButton.setVisibility(View.VISIBLE);
                        holder.countView.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        holder.countView.setVisibility(View.GONE);
                        holder.reduceButton.setVisibility(View.GONE);
                    }
                } else {
                    holder.countView.setVisibility(View.GONE);
                    holder.reduceButton.setVisibility(View.GONE);
                }
            }
        } else {
            // With an empty or null cart, only the count and reduce views are hidden.
            holder.countView.setVisibility(View.GONE);
            holder.reduceButton.setVisibility(View.GONE);
        }
    }

    public static class ViewHolder {
        TextView nameView;
        ImageView thumbView;
        TextView priceView;
        TextView oldPriceView;
        LinearLayout addCartLayout;
        ImageView addButton;
        ImageView reduceButton;
        TextView countView;
        ImageView labelImage;
        TextView replenishView;
        LinearLayout promotionLayout;
        TextView stockView;
    }
}
