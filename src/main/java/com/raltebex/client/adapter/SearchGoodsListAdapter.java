/*
 * Backs a search-results list in which each row shows a product's name, thumbnail and price, plus
 * the quantity already bought, looked up in the shared buyProducts list. When is_business is "1",
 * the add and reduce buttons are live and post messages to the supplied Handler (what 10 for add,
 * 13 for reduce) with the tapped Goods. The caller then updates buyProducts and refreshes the
 * list. An add tap also flies a small icon from the button to the shopCart view, on an overlay
 * laid over the activity's window.
 */
package com.raltebex.client.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.raltebex.client.bean.BuyProduct;
import com.raltebex.client.bean.GoodsList;
import com.raltebex.client.comm.ImageLoaderUtils;
import com.raltebex.client.comm.ScreenInfo;
import com.raltebex.client.comm.Tools;
import com.lordebex.raltebex.R;

import java.util.List;

public class SearchGoodsListAdapter extends BaseAdapter
{
    private LayoutInflater inflater;

    /**
     * Rows come straight from this list, so it must be non-null before the adapter is attached;
     * setList only swaps the reference and does not refresh the view.
     */
    private List<GoodsList.Goods> list;

    private Context context;

    // 动画
    private ViewGroup anim_mask_layout;

    /**
     * Holds the icon for the most recent add tap; a new ImageView replaces it on every tap.
     */
    private ImageView buyImage;

    /**
     * Target of the add animation; only its window position is read.
     */
    private TextView shopCart;

    private Activity activity;

    /**
     * Receives the add and reduce messages; this adapter never changes the quantities itself.
     */
    private Handler handler;

    public static final String TAG = "GoodsListAdapter";

    /**
     * Quantities are read from this list on every getView, so the caller changes it and then
     * refreshes the list to show new counts.
     */
    public List<BuyProduct> buyProducts;

    /**
     * Only the exact string "1" enables the buttons; null or any other value shows the greyed-out
     * icons.
     */
    private String is_business;

    /**
     * Used only to choose the horizontal end offset of the add animation by screen height.
     */
    private ScreenInfo screenInfo;

    public String getIs_business()
    {
        return is_business;
    }

    public void setIs_business(String is_business)
    {
        this.is_business = is_business;
    }

    public List<BuyProduct> getBuyProducts()
    {
        return buyProducts;
    }

    public void setBuyProducts(List<BuyProduct> buyProducts)
    {
        this.buyProducts = buyProducts;
    }

    /**
     * Keeps references to every argument; the Activity supplies the window overlay and the Context
     * builds views.
     */
    public SearchGoodsListAdapter(Activity activity, Context context,
        List<GoodsList.Goods> list, List<BuyProduct> buyProducts,
        TextView shopCart, Handler handler, ScreenInfo screenInfo)
    {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        this.activity = activity;
        this.handler = handler;
        this.shopCart = shopCart;
        this.buyProducts = buyProducts;
        this.screenInfo = screenInfo;
    }

    public List<GoodsList.Goods> getList()
    {
        return list;
    }

    public void setList(List<GoodsList.Goods> list)
    {
        this.list = list;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A recycled row reuses the holder stored in its tag, which skips the findViewById
        // lookups.
        if (convertView == null)
        {
            holder = new ViewHolder();

            convertView =
                inflater.inflate(R.layout.item_shop_search_goods, null);
            holder.goods_name =
                (TextView)convertView.findViewById(R.id.search_goods_name);
            holder.add_good_image =
                (ImageView)convertView
                    .findViewById(R.id.search_add_good_image);
            holder.reduce_good_image =
                (ImageView)convertView
                    .findViewById(R.id.search_reduce_good_image);
            holder.iv_goods_img =
                (ImageView)convertView
                    .findViewById(R.id.search_iv_goods_img);
            holder.goods_price =
                (TextView)convertView
                    .findViewById(R.id.search_goods_price);
            holder.current_good_count =
                (TextView)convertView
                    .findViewById(R.id.search_current_good_count);
            holder.iv_goods_img =
                (ImageView)convertView
                    .findViewById(R.id.search_iv_goods_img);

            convertView.setTag(holder);
        }
        else
        {

            holder = (ViewHolder)convertView.getTag();

        }
        // Made final so the click listeners below capture this row's Goods, not whatever the
        // recycled view shows later.
        final GoodsList.Goods goods = list.get(position);

        holder.goods_name.setText(goods.goods_name);
        // Stores the Goods on the name view so other code holding the row can get the item back.
        holder.goods_name.setTag(goods);

        ImageLoaderUtils.disPlayImage(goods.goods_thumb,
            holder.iv_goods_img,
            ImageLoaderUtils.setImageOptiaons(R.drawable.ic_default_goods_list,
                true));

        holder.goods_price.setText("￥" + goods.goods_price);

        // Runs on every bind, because a recycled row may still show another product's count.
        updataGoodsCounts(goods, holder);

        if ("1".equals(is_business))
        {
            holder.add_good_image.setImageResource(R.drawable.ic_add_goods);
            holder.reduce_good_image
                .setImageResource(R.drawable.ic_reduce_goods);
            holder.add_good_image.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    // Window coordinates of the tapped button become the starting point of the
                    // flying icon.
                    int[] stat_location = new int[2];
                    v.getLocationInWindow(stat_location);// 获得按钮的全局位置
                    buyImage = new ImageView(context);
                    buyImage.setImageBitmap(getAddDrawBitMap(position));
                    setAnim(buyImage, stat_location);

                    // Posts the add request after the animation has started; msg.obj carries the
                    // Goods.
                    Message msg = Message.obtain();
                    msg.what = 10;
                    msg.obj = goods;
                    handler.sendMessage(msg);

                }
            });

            holder.reduce_good_image.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    // The reduce button only posts what 13; it plays no animation.
                    Message msg = Message.obtain();
                    msg.what = 13;
                    msg.obj = goods;
                    handler.sendMessage(msg);
                }
            });
        }
        else
        {
            // In this branch only the icons change to grey; no click listeners are set here.
            holder.add_good_image
                .setImageResource(R.drawable.ic_add_goods_gray);
            holder.reduce_good_image.setImageResource(R.drawable.ic_reduce_gray);
        }

        return convertView;
    }

    /**
     * Scans buyProducts for an entry whose goods_id matches. On the first match with buy_no of 1
     * or more, it shows the count with both buttons and returns. Each non-matching entry, and a
     * match with buy_no below 1, hides the reduce button and count. A later match can still show
     * them. For example, with ids [5, 7] and goods 7 at buy_no 2, index 0 hides them and index 1
     * shows "2".
     */
    public void updataGoodsCounts(GoodsList.Goods goods, ViewHolder holder)
    {

        if (buyProducts != null && !buyProducts.isEmpty())
        {
            for (int i = 0; i < buyProducts.size(); i++)
            {
                if (buyProducts.get(i).goods_id == goods.goods_id)
                {
                    if (buyProducts.get(i).buy_no >= 1)
                    {
                        holder.current_good_count
                            .setText(String.valueOf(buyProducts.get(i).buy_no));
                        holder.add_good_image.setVisibility(View.VISIBLE);
                        holder.reduce_good_image.setVisibility(View.VISIBLE);
                        holder.current_good_count.setVisibility(View.VISIBLE);

                        Log.v(TAG,
                            "pro_product_id" + buyProducts.get(i).goods_id);
                        Log.v(TAG, "goods.category_id" + goods.goods_id);

                        return;
                    }
                    else
                    {
                        holder.reduce_good_image.setVisibility(View.GONE);
                        holder.current_good_count.setVisibility(View.GONE);
                        continue;
                    }

                }
                else
                {
                    holder.reduce_good_image.setVisibility(View.GONE);
                    holder.current_good_count.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // A null or empty cart hides the reduce button and the count, leaving only the add
            // button.
            holder.reduce_good_image.setVisibility(View.GONE);
            holder.current_good_count.setVisibility(View.GONE);
        }
    }

    /**
     * Renders the ic_add_anim drawable, set as an ImageView background, into a Bitmap through
     * Tools. The result is the same for every row.
     */
    protected Bitmap getAddDrawBitMap(int position)
    {
        Tools tools = new Tools();
        ImageView imageView = new ImageView(activity);
        imageView.setBackgroundResource(R.drawable.ic_add_anim);
        Bitmap addBitmap = tools.convertViewToBitmap(imageView);
        return addBitmap;
    }

    /**
     * 设置购物车动画
     */

    @SuppressLint("InlinedApi")
    private void setAnim(final View v, int[] start_location)
    {
        // Each tap creates a new full-window overlay on the decor view and adds the icon to it.
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);// 把动画小球添加到动画层
        final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
        int[] end_location = new int[2];// 动画结束时的坐标
        shopCart.getLocationInWindow(end_location);// shopCart是那个购物车

        // 计算位移

        int endX = 0 - start_location[0] + 90;// 动画位移的X坐标

        // On screens taller than 1280 pixels, the fixed horizontal offset grows from 90 to 125
        // pixels past the negative start X.
        if (screenInfo.getHeight() > 1280)
        {
            endX = 0 - start_location[0] + 125;// 动画位移的X坐标
        }

        // The vertical travel is the cart's window Y minus the button's window Y.
        int endY = end_location[1] - start_location[1];// 动画位移的y坐标
        TranslateAnimation translateAnimationX =
            new TranslateAnimation(0, endX, 0, 0);
        // X moves linearly while Y accelerates, so the icon follows a curve that drops faster
        // toward the cart.
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY =
            new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画次数
        translateAnimationX.setFillAfter(true);

        // false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet set = new AnimationSet(false);

        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        // The set's 600 ms duration is passed on to both translations.
        set.setDuration(600);// 动画的执行时间
        view.startAnimation(set);

        set.setAnimationListener(new AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                v.setVisibility(ImageView.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Hiding the icon at the end keeps it from staying visible at its start position
                // once the animation is over.
                v.setVisibility(ImageView.GONE);
            }
        });
    }

    /**
     * 创建动画层
     */

    @SuppressWarnings("deprecation")
    private ViewGroup createAnimLayout()
    {
        // The decor view is the window's top-level view, so a layer added here covers the whole
        // activity.
        ViewGroup rootView = (ViewGroup)activity.getWindow().getDecorView();// 获得最低下那层View

        LinearLayout animLayout = new LinearLayout(context);
        LayoutParams lp =
            new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        animLayout.setLayoutParams(lp);
        // The overlay gets Integer.MAX_VALUE as its view id.
        animLayout.setId(Integer.MAX_VALUE);
        // The transparent background leaves the screen beneath the overlay visible.
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Positions the view inside the overlay by giving it left and top margins equal to the window
     * coordinates. This works because the overlay fills the decor view starting at its origin.
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view,
        int[] location)
    {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp =
            new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);

        return view;
    }

    /**
     * Caches a row's child views so getView looks them up once per inflated row.
     */
    public static class ViewHolder
    {
        TextView goods_name;

        ImageView add_good_image;

        ImageView reduce_good_image;

        ImageView iv_goods_img;

        TextView goods_price;

        TextView current_good_count;
    }
}
