/*
 * Fills each shop row from a ShopInfo: image, name, type, service tags, distance, delivery price,
 * minimum order, rating, promotions, and open or busy state. getView reuses rows through a
 * ShopViewHolder. Because rows are recycled, most views are set in both branches on every bind,
 * and updateServiceFlags handles the five service tags. Promotions are split in two. The first two
 * always sit in one container, and any others go into a second container that starts collapsed;
 * for open shops, a tap on the promotion area expands or collapses it and flips the arrow. Many
 * flags arrive as strings and are compared with "0" or "1".
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltebex.client.bean.ShopListInfo.ShopInfo;
import com.raltebex.client.bean.ShopListInfo.ShopInfo.ActShop;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.view.RoundedCornersImage;
import com.lordebex.raltebex.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商店列表的adapter
 */
public class ShopListAdapter extends BaseAdapter {
    private List<ShopInfo> shops;
    private LayoutInflater inflater;
    private Context context;
    private List<ActShop> actShops = new ArrayList<>();

    public ShopListAdapter(Context context, List<ShopInfo> shops) {
        inflater = LayoutInflater.from(context);

        this.shops = shops;

        this.context = context;
    }

    @Override
    public int getCount() {
        return this.shops.size();
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<ShopInfo> getShops() {
        return shops;
    }

    /**
     * Only swaps the reference; call notifyDataSetChanged to redraw.
     */
    public void setShops(List<ShopInfo> shops) {
        this.shops = shops;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopViewHolder holder;
        if (convertView == null) {
            holder = new ShopViewHolder();
            if (actShops.size() > 0) {
                actShops.clear();
            }
            convertView = inflater.inflate(R.layout.item_shop_list, null);

            holder.shopImage = (RoundedCornersImage) convertView.findViewById(R.id.shop_image);
            holder.actFlagImage = (ImageView) convertView.findViewById(R.id.item_shop_image_flag);

            holder.businessText = (TextView) convertView.findViewById(R.id.shop_business_text);
            holder.shopName = (TextView) convertView.findViewById(R.id.item_shop_name);
            holder.shopType = (TextView) convertView.findViewById(R.id.item_shop_type);
            holder.shopTypeLayout = (LinearLayout) convertView.findViewById(R.id.shop_list_ll);
            holder.goodsCountText = (TextView) convertView.findViewById(R.id.item_goods_count);
            holder.distanceText = (TextView) convertView.findViewById(R.id.item_shop_distance);
            holder.miniPriceText = (TextView) convertView.findViewById(R.id.item_shop_miniprice);
            holder.scoreText = (TextView) convertView.findViewById(R.id.item_shop_score);
            holder.promotionCountText = (TextView) convertView.findViewById(R.id.item_shop_promotion_count);

            // 服务标签
            holder.cardPayText = (TextView) convertView.findViewById(R.id.tv_card);
            holder.realPayText = (TextView) convertView.findViewById(R.id.tv_real);
            holder.onlinePayText = (TextView) convertView.findViewById(R.id.tv_online);
            holder.invoiceText = (TextView) convertView.findViewById(R.id.tv_invoice);
            holder.couponText = (TextView) convertView.findViewById(R.id.tv_coupon);
            holder.noBusinessImage = (ImageView) convertView.findViewById(R.id.iv_no_business);
            holder.promotionLayout = (RelativeLayout) convertView.findViewById(R.id.rl_promotion);
            holder.actListLayout = (LinearLayout) convertView.findViewById(R.id.ll_list);
            holder.actLayout = (LinearLayout) convertView.findViewById(R.id.ll_act);
            holder.flagLayout = (LinearLayout) convertView.findViewById(R.id.rl_flag);
            holder.dividerLine = convertView.findViewById(R.id.line1);
            holder.minimumText = (TextView) convertView.findViewById(R.id.item_shop_minimum);
            convertView.setTag(holder);
        } else {
            holder = (ShopViewHolder) convertView.getTag();
        }

        ShopInfo shop = shops.get(position);
        // Visibility depends on pro_count being non-empty, but the number shown is saleNum placed
        // into the goods_count string.
        if (!StringUtils.isEmpty(shop.pro_count)) {
            holder.goodsCountText.setVisibility(View.VISIBLE);
            holder.goodsCountText.setText(context.getResources().getString(R.string.goods_count, shop.saleNum));
        } else {
            holder.goodsCountText.setVisibility(View.INVISIBLE);
        }

        holder.shopName.setText(shop.shop_name);

        updateServiceFlags(holder, shop);

        // Formats to one decimal place, so 1.53 becomes "1.5".
        DecimalFormat df = new DecimalFormat("0.0");
        // Values below 1000 go into the shop_distance_m string as the raw text, e.g. "850". Larger
        // ones are divided by 1000 for the km string, so "1530" becomes "1.5". Text that Float
        // cannot parse throws NumberFormatException, and an empty value shows 0.
        if (!StringUtils.isEmpty(shop.distance)) {
            float distance = Float.parseFloat(shop.distance);
            if (distance < 1000) {
                holder.distanceText.setText(context.getString(R.string.shop_distance_m, shop.distance));
            } else {
                holder.distanceText.setText(context.getString(R.string.shop_distance_km, df.format(distance / 1000)));
            }
        } else {
            holder.distanceText.setText(context.getString(R.string.shop_distance_m, 0));
        }

        // Any delivery value other than "0", null included, puts shop.free into the price string;
        // only "0" shows the free-delivery text.
        if (!"0".equals(shop.delivery)) {
            holder.miniPriceText.setText(context.getString(R.string.shop_list_price, shop.free));
        } else {
            holder.miniPriceText.setText(context.getString(R.string.shop_list_price_free));
        }
        holder.minimumText.setText(context.getString(R.string.mini_price, shop.minimum));

        // 店铺类型
        if (shop.shop_type == 1) {
            holder.shopType.setText("" + shop.shopTypeName);
            holder.shopTypeLayout.setVisibility(View.VISIBLE);
        }
        if (shop.shop_type == 0) {
            holder.shopType.setText("");
            holder.shopTypeLayout.setVisibility(View.GONE);
        }

        // Ratings of 5 or more are capped at "5.0", and others are formatted to one decimal, so
        // "4.26" gives "4.3"; a missing rating also shows "5.0".
        if (!StringUtils.isEmpty(shop.star)) {
            float star = Float.parseFloat(shop.star);
            if (star >= 5) {
                holder.scoreText.setText(context.getString(R.string.shop_star, "5.0"));
            } else {
                holder.scoreText.setText(context.getString(R.string.shop_star, df.format(star)));
            }
        } else {
            holder.scoreText.setText(context.getString(R.string.shop_star, "5.0"));
        }

        // With no list, the promotion area and divider are hidden and the rest of the promotion
        // handling is skipped.
        if (shop.act_list == null) {
            holder.dividerLine.setVisibility(View.GONE);
            holder.promotionLayout.setVisibility(View.GONE);
        }
        // 更新活动布局
        if (shop.act_list != null) {
            // Zero activities hide the whole area. More than two show the count text with a down
            // arrow and tag the area with the collapsible container. One or two show the area
            // without the count.
            if (shop.act_list.size() == 0) {
                holder.promotionLayout.setVisibility(View.GONE);
                holder.dividerLine.setVisibility(View.GONE);
                holder.promotionCountText.setVisibility(View.GONE);
            } else if (shop.act_list.size() > 2) {
                holder.promotionLayout.setVisibility(View.VISIBLE);
                holder.dividerLine.setVisibility(View.VISIBLE);
                holder.promotionCountText.setVisibility(View.VISIBLE);
                // The click handler reads this tag to find the container it toggles.
                holder.promotionLayout.setTag(holder.actLayout);
                Drawable arrowDown = context.getResources().getDrawable(R.drawable.ic_arrow_down);
                // setCompoundDrawables needs explicit bounds, so they are set to the drawable's
                // minimum size.
                arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
                holder.promotionCountText.setCompoundDrawables(null, null, arrowDown, null);
                holder.promotionCountText.setCompoundDrawablePadding(DialogHelper.dipToPx(context, 4));
            } else {
                holder.promotionLayout.setVisibility(View.VISIBLE);
                holder.promotionCountText.setVisibility(View.GONE);
                holder.dividerLine.setVisibility(View.VISIBLE);
            }

            // Both containers are emptied and the extra one collapsed before refilling, so a
            // recycled row neither keeps old activity views nor stays expanded.
            holder.actListLayout.removeAllViews();
            holder.actLayout.removeAllViews();
            holder.actLayout.setVisibility(View.GONE);
            //活动
            for (int i = 0; i < shop.act_list.size(); i++) {
                // Indexes 0 and 1 go into the always-visible container with a 300dp corner radius,
                // which rounds the title into a pill; later ones go into the collapsible container
                // with 2dp corners. Color.parseColor throws IllegalArgumentException on a color
                // string it cannot parse.
                if (i < 2) {
                    View view = inflater.inflate(R.layout.item_shop_list_act, null);
                    //标题
                    TextView act_title = (TextView) view.findViewById(R.id.shop_act_title);
                    //内容
                    TextView textView = (TextView) view.findViewById(R.id.shop_act_content);

                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(DialogHelper.dipToPx(context, 300));
                    drawable.setColor(Color.parseColor(shop.act_list.get(i).color));
                    act_title.setBackgroundDrawable(drawable);
                    act_title.setText(shop.act_list.get(i).title);
                    textView.setText(shop.act_list.get(i).act_content);
                    holder.actListLayout.addView(view);
                } else {
                    View view = inflater.inflate(R.layout.item_shop_list_act, null);
                    //标题
                    TextView act_title = (TextView) view.findViewById(R.id.shop_act_title);
                    //内容
                    TextView textView = (TextView) view.findViewById(R.id.shop_act_content);

                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(DialogHelper.dipToPx(context, 2));
                    drawable.setColor(Color.parseColor(shop.act_list.get(i).color));
                    act_title.setBackgroundDrawable(drawable);
                    act_title.setText(shop.act_list.get(i).title);
                    textView.setText(shop.act_list.get(i).act_content);

                    holder.actLayout.addView(view);
                }
            }
            // Only open shops with more than two activities get the toggle; otherwise the listener
            // is cleared so a recycled row does not keep a toggle bound to another shop.
            if ("1".equals(shop.is_business) && shop.act_list.size() > 2) {
                holder.promotionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Both arrows are built on every tap; v is the promotion area, its tag is
                        // the collapsible container, and the count text is found inside v.
                        Drawable iv_arrow2 = context.getResources().getDrawable(R.drawable.ic_arrow_down);
                        iv_arrow2.setBounds(0, 0, iv_arrow2.getMinimumWidth(), iv_arrow2.getMinimumHeight());


                        Drawable iv_arrow1 = context.getResources().getDrawable(R.drawable.ic_arrow_up);
                        iv_arrow1.setBounds(0, 0, iv_arrow1.getMinimumWidth(), iv_arrow1.getMinimumHeight());


                        // A hidden container becomes visible with the up arrow, and a visible one
                        // is hidden with the down arrow.
                        if (((LinearLayout) v.getTag()).getVisibility() != View.VISIBLE) {
                            ((LinearLayout) v.getTag()).setVisibility(View.VISIBLE);
                            ((TextView) v.findViewById(R.id.item_shop_promotion_count)).setCompoundDrawables(null, null, iv_arrow1, null);
                            ((TextView) v.findViewById(R.id.item_shop_promotion_count)).setCompoundDrawablePadding(DialogHelper.dipToPx(context, 4));
                        } else {
                            ((LinearLayout) v.getTag()).setVisibility(View.GONE);
                            ((TextView) v.findViewById(R.id.item_shop_promotion_count)).setCompoundDrawables(null, null, iv_arrow2, null);
                            ((TextView) v.findViewById(R.id.item_shop_promotion_count)).setCompoundDrawablePadding(DialogHelper.dipToPx(context, 4));
                        }
                    }
                });
            } else {
                holder.promotionLayout.setOnClickListener(null);
            }
        }

        ImageLoaderHelper.display(shop.image, holder.shopImage, ImageLoaderHelper.buildOptions(R.drawable.ic_default_shop, true));
        if (!StringUtils.isEmpty(shop.act_image)) {
            holder.actFlagImage.setVisibility(View.VISIBLE);
            ImageLoaderHelper.display(shop.act_image, holder.actFlagImage);
        } else {
            holder.actFlagImage.setVisibility(View.GONE);
        }

        // Closed ("0") wins over busy. Either state shows the overlay image and a colored label
        // and hides the flag row; otherwise the overlay and label are hidden and the flags shown.
        if ("0".equals(shop.is_business)) {
            holder.noBusinessImage.setVisibility(View.VISIBLE);
            holder.flagLayout.setVisibility(View.GONE);
            holder.businessText.setVisibility(View.VISIBLE);
            holder.businessText.setBackgroundResource(R.drawable.ic_shop_business_blue);
            holder.businessText.setText("店铺休息中");
        } else if ("1".equals(shop.is_busy)) {
            holder.noBusinessImage.setVisibility(View.VISIBLE);
            holder.flagLayout.setVisibility(View.GONE);
            holder.businessText.setVisibility(View.VISIBLE);
            holder.businessText.setBackgroundResource(R.drawable.ic_shop_business_red);
            holder.businessText.setText("店铺繁忙");
        } else {
            holder.noBusinessImage.setVisibility(View.GONE);
            holder.businessText.setVisibility(View.GONE);
            holder.flagLayout.setVisibility(View.VISIBLE);
        }

        // Stores the bound ShopInfo on the name view, so code holding the row can read it back
        // through getTag.
        holder.shopName.setTag(shop);

        return convertView;
    }

    /**
     * Each tag is shown only when its field equals "1", and null or any other value hides it; both
     * branches set visibility so a recycled row never keeps another shop's tags.
     */
    private void updateServiceFlags(final ShopViewHolder holder, ShopInfo shop) {
        if ("1".equals(shop.is_card_pay)) {
            holder.cardPayText.setVisibility(View.VISIBLE);
        } else {
            holder.cardPayText.setVisibility(View.GONE);
        }

        if ("1".equals(shop.is_invoice)) {
            holder.invoiceText.setVisibility(View.VISIBLE);
        } else {
            holder.invoiceText.setVisibility(View.GONE);
        }

        if ("1".equals(shop.is_online_pay)) {
            holder.onlinePayText.setVisibility(View.VISIBLE);
        } else {
            holder.onlinePayText.setVisibility(View.GONE);
        }

        if ("1".equals(shop.is_compensation)) {
            holder.realPayText.setVisibility(View.VISIBLE);
        } else {
            holder.realPayText.setVisibility(View.GONE);
        }

        if ("1".equals(shop.is_coupon)) {
            holder.couponText.setVisibility(View.VISIBLE);
        } else {
            holder.couponText.setVisibility(View.GONE);
        }
    }

    /**
     * Built once per inflated row and kept in that row's tag.
     */
    public static class ShopViewHolder {
        TextView shopName, shopType;
        LinearLayout shopTypeLayout;
        RoundedCornersImage shopImage;
        ImageView actFlagImage;
        TextView businessText;
        TextView goodsCountText;
        TextView distanceText;
        TextView miniPriceText;
        TextView scoreText, promotionCountText;
        View dividerLine;

        TextView cardPayText;
        TextView onlinePayText;
        TextView realPayText;
        TextView invoiceText;
        TextView couponText;

        ImageView noBusinessImage;
        RelativeLayout promotionLayout;

        LinearLayout actListLayout, actLayout, flagLayout;

        TextView minimumText;
    }

}
