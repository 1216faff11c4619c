/*
 * Builds a fixed four-row list. Rows 0 to 2 are filter headers that take their title from titles
 * and a fixed icon for scene, food and price. Row 3 embeds a ListView backed by the
 * WineListAdapter passed in. The embedded list is sized to 85dp per wine so that all its rows show
 * inside the outer list. Tapping a wine opens MyGoodListActivity with the shop details through
 * BaseActivity.startActivityWithBundle.
 */
package com.raltebex.client.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.ui.BaseActivity;
import com.raltebex.client.ui.MyGoodListActivity;
import com.lordebex.raltebex.R;

public class ExpandableWineAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this array with the caller's array, which needs at least 3 entries
	 * for the header rows.
	 */
	private String[] titles = new String[3];
	private Context context;

	public ExpandableWineAdapter(String[] generalsTypes, Context context,
			WineListAdapter choosewinelit_adapter) {
		super();
		this.titles = generalsTypes;
		this.context = context;
		this.wineAdapter = choosewinelit_adapter;
	}

	@Override
	public int getCount() {
		// Always four rows, three headers plus one list row, whatever the length of titles.
		return 4;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// convertView is never reused; each call inflates a new view, because the header rows and
		// the list row use different layouts.
		if (position < 3) {
			view = View.inflate(context, R.layout.item_choosewinearea_expandle,
					null);
			TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
			tv_text.setText(titles[position]);
			ImageView iv_themelogo = (ImageView) view
					.findViewById(R.id.iv_themelogo);
			switch (position) {
			case 0:
				iv_themelogo
						.setImageResource(R.drawable.ic_choosewinearea_scene);
				break;
			case 1:
				iv_themelogo.setImageResource(R.drawable.ic_choosewinearea_food);
				break;
			case 2:
				iv_themelogo
						.setImageResource(R.drawable.ic_choosewinearea_price);
				break;
			}
			RelativeLayout rl_custom_price = (RelativeLayout) view
					.findViewById(R.id.rl_custom_price);
			// The custom price area is hidden on rows 0 and 1, so it shows only on the price row,
			// position 2.
			if (position == 0||position==1) {
				rl_custom_price.setVisibility(View.GONE);
			}

		} else {
			view = View.inflate(context,
					R.layout.item_choosewinearea_expandle_listview, null);
			ListView lv_winelist = (ListView) view
					.findViewById(R.id.lv_winelist);
			RelativeLayout rl_resulttip = (RelativeLayout) view
					.findViewById(R.id.rl_resulttip);
			// The result tip shows only when there is at least one wine.
			if (wineAdapter.getCount() > 0) {
				rl_resulttip.setVisibility(View.VISIBLE);
			} else {
				rl_resulttip.setVisibility(View.GONE);
			}
			// 去点击背景
			lv_winelist.setSelector(new ColorDrawable(0));
			lv_winelist.setAdapter(wineAdapter);
			lv_winelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// This position is the inner list's index into wineAdapter's items, not the
					// outer row.
					ChooseWineList.ChooseWineListItem item = wineAdapter.getWineItems().get(
							position);
					Bundle bundle = new Bundle();
					bundle.putString("shop_id", String.valueOf(item.shop_id));
					bundle.putString("shop_name",
							item.shop_name);
					bundle.putString("is_business",
							item.is_business);
					bundle.putString("is_busy", item.is_busy);
					// shop_id is passed as a string and pro_id as an int.
					bundle.putInt("frist_pro_id", item.pro_id);
					((BaseActivity) context)
							.startActivityWithBundle(
									(BaseActivity) context,
									MyGoodListActivity.class, bundle);
				}
			});
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lv_winelist
					.getLayoutParams();
			// The height is the pixel value of 85dp times the wine count. For example, if dipToPx
			// gives 170 for 85dp, four wines make 680. With no wines the height is 0.
			lp.height = DialogHelper.dipToPx(context, 85.0F) * wineAdapter.getCount();// 更改listview高度
			lv_winelist.setLayoutParams(lp);
		}
		return view;
	}

	/**
	 * Set once in the constructor; the same adapter feeds the embedded ListView on every bind of
	 * row 3.
	 */
	private WineListAdapter wineAdapter;
}
