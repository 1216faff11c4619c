/*
 * Builds the four rows of the wine-choosing header. Positions 0 to 2 show a theme title from
 * generalsTypes with a scene, food or price icon. Position 3 hosts the wine result list, backed by
 * the WineListAdapter handed in by the caller. Every call inflates a fresh view and ignores
 * convertView. Tapping a wine opens MyGoodListActivity with that item's shop details, which
 * requires the context to be a BaseActivity.
 */
package com.raltebex.client.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltebex.client.bean.ChooseWineList;
import com.raltebex.client.comm.UIUtil;
import com.raltebex.client.ui.BaseActivity;
import com.raltebex.client.ui.MyGoodListActivity;
import com.lordebex.raltebex.R;

/**
 * 选酒的heraderview 适配器
 */
public class ChoosetagsAdatper extends BaseAdapter {
    private Context context;
    /**
     * Only indexes 0 to 2 are read, so the array passed in must hold at least three titles.
     */
    private String[] generalsTypes = new String[3];
    /**
     * Held by reference. Its current count decides the result tip and the list height each time
     * row 3 is built.
     */
    private WineListAdapter choosewinelit_adapter;// 酒的配器

    public ChoosetagsAdatper(String[] generalsTypes,
                             Context context, WineListAdapter choosewinelit_adapter) {
        super();

        this.generalsTypes = generalsTypes;
        this.context = context;
        this.choosewinelit_adapter = choosewinelit_adapter;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Positions 0, 1 and 2 are the theme rows. Since getCount returns 4, the only other
        // position is the list row.
        if (position < 3) {
            view = View.inflate(context, R.layout.item_choosewinearea_expandle,
                    null);
            TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
            tv_text.setText(generalsTypes[position]);
            ImageView iv_themelogo = (ImageView) view
                    .findViewById(R.id.iv_themelogo);

            switch (position) {
                case 0:
                    iv_themelogo.setImageResource(R.drawable.ic_choosewinearea_scene);
                    break;
                case 1:
                    iv_themelogo.setImageResource(R.drawable.ic_choosewinearea_food);
                    break;
                case 2:
                    iv_themelogo.setImageResource(R.drawable.ic_choosewinearea_price);
                    break;
                default:
                    break;
            }

            RelativeLayout rl_custom_price = (RelativeLayout) view
                    .findViewById(R.id.rl_custom_price);
            // Only the price row at position 2 keeps the custom price area; the scene and food
            // rows remove it with GONE.
            if (position == 0 || position == 1) {
                rl_custom_price.setVisibility(View.GONE);

            }

        } else {
            view = View.inflate(context,
                    R.layout.item_choosewinearea_expandle_listview, null);
            ListView lv_winelist = (ListView) view.findViewById(R.id.lv_winelist);
            RelativeLayout rl_resulttip = (RelativeLayout) view.findViewById(R.id.rl_resulttip);

            if (choosewinelit_adapter.getCount() > 0) {//展示匹配的结果
                rl_resulttip.setVisibility(View.VISIBLE);
            } else {
                rl_resulttip.setVisibility(View.GONE);
            }

            // A transparent selector stops the list from drawing a pressed highlight on tapped
            // items.
            lv_winelist.setSelector(new ColorDrawable(Color.TRANSPARENT));
            lv_winelist.setAdapter(choosewinelit_adapter);

            lv_winelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The click position indexes getWineItems directly, so it must line up with
                    // the order the list adapter shows its items.
                    ChooseWineList.ChooseWineListItem list = (ChooseWineList.ChooseWineListItem) choosewinelit_adapter
                            .getWineItems().get(position);
                    Bundle bundle = new Bundle();
                    bundle.putInt("shop_id", list.shop_id);
                    bundle.putString("shop_name", list.shop_name);
                    bundle.putString("is_business", list.is_business);
                    bundle.putString("is_busy", list.is_busy);
                    // The product id travels under the key frist_pro_id, so the receiving side
                    // must read exactly that string.
                    bundle.putInt("frist_pro_id", list.pro_id);// 传递默认的id

                    ((BaseActivity) context).startActivityWithBundle(
                            (BaseActivity) context, MyGoodListActivity.class,
                            bundle);

                }
            });

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lv_winelist.getLayoutParams();
            // The height is 85dp per item; for example, 4 wines give 340dp converted to pixels.
            // This makes the list tall enough to lay out every row at once, so it moves with the
            // outer list instead of scrolling on its own.
            lp.height = UIUtil.dip2px(context, 85)
                    * choosewinelit_adapter.getCount();
            lv_winelist.setLayoutParams(lp);// 把listviewLayoutParams设置成这个新的所以当外部拖动时不滚动listview

        }

        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        // Fixed at three theme rows plus one list row.
        return 4;
    }
}
