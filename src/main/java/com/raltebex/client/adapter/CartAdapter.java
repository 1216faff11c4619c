/*
 * Binds each product in a ShoppingCart to a row showing its name, its price after the money symbol
 * and its bought count, and passes plus and minus taps to a CartListener along with the cart's
 * shop id and the product's goods id. The adapter never changes quantities itself; the listener
 * handles each tap. Rows reuse inflated views through a CartViewHolder kept in the view tag.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.client.bean.BuyProduct;
import com.raltebex.client.bean.ShoppingCart;
import com.raltebex.client.cart.CartListener;
import com.raltebex.client.ui.GoodsDetailsActivity;
import com.lordebex.raltebex.R;

import java.util.List;

/**
 * 购物车列表product的adapter
 */
public class CartAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ShoppingCart cart;
    /**
     * Receives add and remove taps; when it is null, taps do nothing.
     */
    private CartListener goodsOperation;
    /**
     * Only the getter and setter use it; getView never reads it.
     */
    private BuyProduct selectedProduct;

    public CartAdapter(Context context, ShoppingCart shopcart, CartListener go) {
        this.context = context;
        this.cart = shopcart;
        this.goodsOperation = go;
        this.inflater = LayoutInflater.from(context);
    }

    public BuyProduct getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(BuyProduct product) {
        this.selectedProduct = product;
    }

    /**
     * Returns the cart's own list, so changes made through it appear on the next redraw.
     */
    public List<BuyProduct> getBuyProducts() {
        return cart.buyProductList;
    }

    /**
     * Only swaps the reference; rows change after notifyDataSetChanged is called.
     */
    public void setCart(ShoppingCart shopcart) {
        this.cart = shopcart;
    }

    @Override
    public int getCount() {
        // A null cart counts as empty, so the list can be shown before a cart is set; getItem and
        // getView still read the cart directly.
        if (cart != null) {
            return cart.buyProductList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int arg0) {
        return cart.buyProductList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        CartViewHolder holder;

        if (convertView == null) {
            holder = new CartViewHolder();
            convertView = inflater.inflate(R.layout.item_shopping_car_goods, null);

            holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
            holder.addButton = (ImageView) convertView.findViewById(R.id.add_good_image);
            holder.reduceButton = (ImageView) convertView.findViewById(R.id.reduce_good_image);
            holder.goodsPrice = (TextView) convertView.findViewById(R.id.goods_price);
            holder.goodsCountText = (TextView) convertView.findViewById(R.id.current_good_count);

            // The tag keeps the holder, so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);

        } else {
            holder = (CartViewHolder) convertView.getTag();
        }
        // buyProduct is final so the listeners below capture this position's product; both
        // listeners are set again on every bind, so a recycled row never acts on the product it
        // showed before.
        final BuyProduct buyProduct = cart.buyProductList.get(position);
        holder.goodsName.setText(buyProduct.goods_name);
        holder.goodsPrice.setText(context.getResources().getString(R.string.moneySymbol) + buyProduct.goods_price);
        holder.goodsCountText.setText(buyProduct.buy_no + "");

        // 设置点击监听者
        holder.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (goodsOperation != null) {
                    // 加
                    GoodsDetailsActivity.setCartEdited(false);
                    // The cart edited flag is reset before the listener runs; the shop id comes
                    // from the cart and the goods id from this row's product.
                    goodsOperation.onAdd(cart.shoppingCartShop.shop_id, buyProduct.goods_id, true);
                }

            }
        });
        holder.reduceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (goodsOperation != null) {
                    // 减
                    GoodsDetailsActivity.setCartEdited(false);
                    // Mirrors the add path for the minus button.
                    goodsOperation.onRemove(cart.shoppingCartShop.shop_id, buyProduct.goods_id, true);
                }

            }
        });

        return convertView;
    }

    /**
     * Caches the five row views found when the row is inflated.
     */
    public static class CartViewHolder {
        TextView goodsName;
        ImageView addButton;
        TextView goodsPrice;
        TextView goodsCountText;
        ImageView reduceButton;
    }
}
