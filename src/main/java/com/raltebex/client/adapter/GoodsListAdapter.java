/*
 * Binds a list of goods to product rows, each showing name, thumbnail, current and struck-through
 * price, stock state and promotion badges. getView inflates a row once and caches its child views
 * in a GoodsViewHolder stored as the view's tag. It then rebinds every field on each call, so a
 * recycled row does not keep the previous item's state. Images go through ImageLoaderHelper and
 * the shared ImageLoader. Promotion badges are built as TextViews at bind time from the item's
 * pact_list. setGoodsList swaps the data, and the caller then has to call notifyDataSetChanged for
 * the rows to update.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltebex.client.bean.MyGoodsList;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.comm.StringUtils;
import com.lordebex.raltebex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Starts as an empty list, but the constructor replaces it with the caller's list, which may
	 * be null.
	 */
	private List<MyGoodsList.Goods> goodsList = new ArrayList<MyGoodsList.Goods>();
	/**
	 * Holds the pact_list of the row bound most recently. It is overwritten on every getView call,
	 * so it only has meaning inside that call.
	 */
	private List<MyGoodsList.PactList> pactList;
	private DisplayImageOptions displayOptions;

	public GoodsListAdapter(Context context, List<MyGoodsList.Goods> goodsList) {
		this.inflater = LayoutInflater.from(context);
		this.goodsList = goodsList;
		this.context = context;

	}

	/**
	 * Swaps the backing list without refreshing the view; notifyDataSetChanged is needed
	 * afterwards.
	 */
	public void setGoodsList(List<MyGoodsList.Goods> goodsList) {
		this.goodsList = goodsList;
	}

	public int getCount() {

		// A null list still reports one row. getView then hides that row's content because its
		// goods check fails.
		return goodsList == null ? 1 : goodsList.size();
	}

	public Object getItem(int position) {

		return goodsList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GoodsViewHolder holder;
		if (convertView == null) {
			holder = new GoodsViewHolder();
			convertView = inflater.inflate(R.layout.listview_item, null);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.name_product);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.price_product);
			holder.productImage = (ImageView) convertView
					.findViewById(R.id.img_product);
			holder.oldPriceText = (TextView) convertView
					.findViewById(R.id.old_price_product);
			holder.labelImage = (ImageView) convertView
					.findViewById(R.id.img_lable_product);
			holder.replenishText = (TextView) convertView
					.findViewById(R.id.replenish_product);
			holder.promotionLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_promotion);
			holder.stockText = (TextView) convertView
					.findViewById(R.id.item_stock);
			convertView.setTag(holder);

		} else {
			holder = (GoodsViewHolder) convertView.getTag();
		}
		if (goodsList != null && goodsList.size() > 0) {
			holder.itemLayout.setVisibility(View.VISIBLE);
			// A fresh LayoutParams on each bind means margins set for an earlier position never
			// carry over to a recycled row. Odd positions get a 10dp right margin and even
			// positions a 10dp left margin: for position 3, 3 % 2 == 1, so it gets a right margin
			// only.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			if (position % 2 == 1) {
					lp.setMargins(0, 0, DialogHelper.dipToPx(context, 10), 0);
					holder.itemLayout.setLayoutParams(lp);
			}
			if (position % 2 == 0) {
				lp.setMargins(DialogHelper.dipToPx(context, 10), 0, 0, 0);
				holder.itemLayout.setLayoutParams(lp);
			}

			// A min_price of "-1" means there is no discounted price, so only goods_price is shown
			// and the old-price and label views are hidden. Otherwise min_price is the shown
			// price, goods_price appears struck through beside it, and the label image is made
			// visible.
			if (("-1").equals(goodsList.get(position).min_price)) {
				holder.priceText.setText(context.getResources().getString(
						R.string.moneySymbol)
						+ goodsList.get(position).goods_price);
				holder.oldPriceText.setVisibility(View.GONE);
				holder.labelImage.setVisibility(View.GONE);
			} else {
				holder.priceText.setText(context.getResources().getString(
						R.string.moneySymbol)
						+ goodsList.get(position).min_price);
				holder.oldPriceText.setVisibility(View.VISIBLE);
				holder.oldPriceText.setText(context.getResources().getString(
						R.string.moneySymbol)
						+ goodsList.get(position).goods_price);
				holder.oldPriceText.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				holder.labelImage.setVisibility(View.VISIBLE);
			}

			// Options are rebuilt on each bind with the default shop drawable as placeholder; the
			// field only keeps the latest ones.
			displayOptions = ImageLoaderHelper.buildOptions(
					R.drawable.ic_default_shop_list, true);

			ImageLoaderHelper.display(goodsList.get(position).goods_thumb,
					holder.productImage, displayOptions);

			pactList = goodsList.get(position).pact_list;
			// A recycled row may still have an icon load pending for the item it showed before.
			// Cancelling that load and clearing the drawable keeps the old icon from appearing on
			// this item.
			ImageLoader.getInstance().cancelDisplayTask(holder.labelImage);
			holder.labelImage.setImageDrawable(null);
			// A stock of -1 hides both stock views. A stock of 0 shows the stock view and the
			// replenish notice. Any other value shows the stock view and makes the notice
			// INVISIBLE, so it keeps its space in the layout.
			if (goodsList.get(position).stock != -1) {
				holder.stockText.setVisibility(View.VISIBLE);
				if (goodsList.get(position).stock == 0) {
					holder.replenishText.setVisibility(View.VISIBLE);
				} else {
					holder.replenishText.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.stockText.setVisibility(View.GONE);
				holder.replenishText.setVisibility(View.INVISIBLE);
			}
			if (pactList != null) {

				// Badges are rebuilt from scratch on each bind, so any badges left on a recycled
				// row are removed first.
				holder.promotionLayout.removeAllViews();
				// One params object, 30 by 14dp with a 3dp right margin, is shared by every badge
				// in the row.
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
						(DialogHelper.dipToPx(context,
								30)),
								(DialogHelper.dipToPx(context,
										14)));
				lparams.rightMargin = DialogHelper.dipToPx(context, 3);
				for (int i = 0; i < pactList.size(); i++) {

					// Entries whose act_type is not 8 become pill badges, with the background
					// colour parsed from the entry's color string. The 300dp corner radius is far
					// larger than the 14dp height, so both ends are fully rounded.
					if (pactList.get(i).act_type != 8) {
						TextView act_title = new TextView(context);
						act_title.setText(pactList.get(i).title);
						act_title.setTextColor(context.getResources().getColor(
								R.color.white));
						act_title.setTextSize(10);
						act_title.setLayoutParams(lparams);
						act_title.setGravity(Gravity.CENTER);
						GradientDrawable drawable = new GradientDrawable();
						drawable.setCornerRadius(DialogHelper.dipToPx(context,
								300));
						drawable.setColor(Color.parseColor(pactList.get(i).color));
						act_title.setBackgroundDrawable(drawable);

						holder.promotionLayout.addView(act_title);

					}
					// An act_type 8 entry with a non-empty icon URL loads into the label image
					// instead of adding a badge. If several entries qualify, each one starts a
					// load into that same view.
					if (this.pactList.get(i).act_type == 8 && !StringUtils.isEmpty(this.pactList.get(i).iconUrl)) {

						ImageLoaderHelper.display(this.pactList.get(i).iconUrl,
						holder.labelImage, null);
					}
				}
			} else
				holder.promotionLayout.removeAllViews();

			holder.nameText.setText(goodsList.get(position).goods_name);

		} else {
			// With an empty list the row content is hidden, but the inflated view is still
			// returned.
			holder.itemLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches a row's child views and is stored as the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	public static class GoodsViewHolder {
		RelativeLayout itemLayout;
		TextView nameText;
		TextView priceText;
		TextView oldPriceText;
		ImageView productImage;
		ImageView labelImage;
		TextView replenishText;
		LinearLayout promotionLayout;
		TextView stockText;
	}
}
