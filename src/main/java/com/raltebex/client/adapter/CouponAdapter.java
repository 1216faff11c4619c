/*
 * Binds a list of CouponList.Coupon records to rows inflated from item_coupon, caching each row's
 * child views in a CouponViewHolder stored as the row's tag. getView branches first on coupon_type
 * (1, 2 or 3) and then on state (0, 1, 3, 4 or 5). Those branches choose the selection icon, the
 * stamp image, the yellow or gray background and the validity-date text. selectedCouponId and
 * isCoupon are fixed at construction and steer those choices. Backgrounds come from
 * setViewBackground, which decodes raw drawable resources as RGB_565 bitmaps. showCouponPopup
 * places a popup holding given text just right of an anchor view.
 */
package com.raltebex.client.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltebex.client.bean.CouponList;
import com.raltebex.client.comm.StringUtils;
import com.lordebex.raltebex.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept as the reference the caller passed, not a copy; getCount, getItem and getView read it
	 * directly, so a null list makes them throw NullPointerException.
	 */
	private List<CouponList.Coupon> coupons;
	private LayoutInflater inflater;
	/**
	 * When true, state 1 rows get the yellow background whatever isCanUse holds, and getView hides
	 * couponImage on every row it binds.
	 */
	boolean isCoupon;
	/**
	 * Compared against Coupon.id only for state 0 coupons with isCanUse == 1, to choose
	 * ic_coupon_select over ic_coupon_unselect. No method here changes it after construction, so
	 * moving the selection takes a new adapter.
	 */
	private int selectedCouponId;

	public CouponAdapter(Context context,
						 List<CouponList.Coupon> coupons, boolean is_coupon, int selectedCouponId) {
		super();
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.coupons = coupons;
		this.isCoupon = is_coupon;
		this.selectedCouponId = selectedCouponId;
	}


	public CouponAdapter (Context context, List<CouponList.Coupon> coupons, int payway, boolean is_coupon, int selectedCouponId) {

		super();
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.coupons = coupons;
		this.isCoupon = is_coupon;
		this.selectedCouponId = selectedCouponId;

	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot in the list rather than a
		// particular coupon.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row has its child views looked up once and cached in the holder. A recycled row
		// gets that holder back from its tag, so any view property not set below keeps the value
		// from the coupon the row showed before.
		CouponViewHolder holder = null;
		if (convertView == null) {
			holder = new CouponViewHolder();
			convertView = inflater.inflate(R.layout.item_coupon, null);
			holder.backgroundView = (View) convertView
					.findViewById(R.id.view_coupon);
			holder.yuanImage = (ImageView) convertView
					.findViewById(R.id.iv_coupon_yuan);
			holder.priceText = (TextView) convertView
					.findViewById(R.id.pro_name_money);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.coupon_type_content);
			holder.infoText = (TextView) convertView
					.findViewById(R.id.coupon_info);
			holder.snText = (TextView) convertView.findViewById(R.id.sn);
			holder.useTimeText = (TextView) convertView
					.findViewById(R.id.use_time);
			holder.dhjImage = (ImageView) convertView
					.findViewById(R.id.iv_coupon_dhj);
			holder.unuseImage = (ImageView) convertView
					.findViewById(R.id.iv_unuse);
			holder.couponImage = (ImageView) convertView.findViewById(R.id.iv_coupon);
			convertView.setTag(holder);
		} else {
			holder = (CouponViewHolder) convertView.getTag();
		}
		final CouponList.Coupon coupon = coupons.get(position);
		// Cleared first because the date text is only set when both dates pass the length check.
		// Without this, a recycled row would show another coupon's dates.
		holder.useTimeText.setText("");

		// Types 1 and 2 show yuanImage and the price and hide dhjImage; type 3 does the reverse.
		// Within each type the state branches follow the same pattern.
		if (coupon.coupon_type == 1) { // 代金券
			holder.yuanImage.setVisibility(View.VISIBLE);
			holder.priceText.setVisibility(View.VISIBLE);
			holder.dhjImage.setVisibility(View.GONE);
			if (coupon.state == 0) {

				// Only a usable state 0 coupon can show the selected or unselected icon; every
				// other case uses ic_coupon_qaq.
				if (coupon.isCanUse == 1) {
					if (selectedCouponId == coupon.id) {
						holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_select);
					} else {
						holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_unselect);
					}

				} else {
					holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_qaq);
				}

				// Resource id 0 clears any stamp left by a recycled row, so an active coupon shows
				// no stamp.
				holder.unuseImage.setImageResource(0);


				// Dates are shown only when each trims to at least 10 characters. The first 10
				// characters of each fill coupon_use_time; a 19-character timestamp, for example,
				// contributes only its first 10. The empty string is passed as a further format
				// argument.
				if (!StringUtils.isEmpty(coupon.start_time)
						&& coupon.start_time.trim().length() >= 10
						&& !StringUtils.isEmpty(coupon.end_time)
						&& coupon.end_time.trim().length() >= 10) {
					holder.useTimeText.setText(StringUtils.format(context.getString(
							R.string.coupon_use_time, coupon.start_time.trim()
							.substring(0, 10), coupon.end_time.trim()
							.substring(0, 10), "")));
				}

				// For state 0 the background is yellow only when isCanUse is exactly 1; any other
				// value gives gray.
				if (coupon.isCanUse == 1) {
					setViewBackground(holder.backgroundView,
							R.drawable.ic_coupon_yellow);
				} else {
					setViewBackground(holder.backgroundView,
							R.drawable.ic_coupon_gray);
				}
			} else if (coupon.state == 1) {
				// State 1 rows show the ic_freeze stamp. Unlike state 0, the background is gray
				// only when isCanUse is exactly 0, so a value such as 2 gives yellow here but gray
				// in state 0.
				holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_qaq);

				if (isCoupon) {
					setViewBackground(holder.backgroundView,
							R.drawable.ic_coupon_yellow);
				} else {
					if (coupon.isCanUse == 0) {
						setViewBackground(holder.backgroundView,
								R.drawable.ic_coupon_gray);
					} else {
						setViewBackground(holder.backgroundView,
								R.drawable.ic_coupon_yellow);
					}
				}
				holder.unuseImage.setImageResource(R.drawable.ic_freeze);
				if (!StringUtils.isEmpty(coupon.start_time)
						&& coupon.start_time.trim().length() >= 10
						&& !StringUtils.isEmpty(coupon.end_time)
						&& coupon.end_time.trim().length() >= 10) {
					holder.useTimeText.setText(StringUtils.format(context.getString(
							R.string.coupon_use_time, coupon.start_time.trim()
							.substring(0, 10), coupon.end_time.trim()
							.substring(0, 10), "")));
				}
			} else if (coupon.state == 3) {

				// States 3, 4 and 5 differ only in their stamp (ic_cancellation, ic_overdate,
				// ic_useed); each has a gray background and the qaq icon. A state value matching
				// no branch leaves the icon, background and stamp as the recycled row had them.
				holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_qaq);
				setViewBackground(holder.backgroundView,
						R.drawable.ic_coupon_gray);
				holder.unuseImage.setImageResource(R.drawable.ic_cancellation);
				if (!StringUtils.isEmpty(coupon.start_time)
						&& coupon.start_time.trim().length() >= 10
						&& !StringUtils.isEmpty(coupon.end_time)
						&& coupon.end_time.trim().length() >= 10) {
					holder.useTimeText.setText(StringUtils.format(context.getString(
							R.string.coupon_use_time, coupon.start_time.trim()
							.substring(0, 10), coupon.end_time.trim()
							.substring(0, 10), "")));
				}
			} else if (coupon.state == 4) {

				holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_qaq);
				setViewBackground(holder.backgroundView,
						R.drawable.ic_coupon_gray);
				holder.unuseImage.setImageResource(R.drawable.ic_overdate);
				if (!StringUtils.isEmpty(coupon.start_time)
						&& coupon.start_time.trim().length() >= 10
						&& !StringUtils.isEmpty(coupon.end_time)
						&& coupon.end_time.trim().length() >= 10) {
					holder.useTimeText.setText(StringUtils.format(context.getString(
							R.string.coupon_use_time, coupon.start_time.trim()
							.substring(0, 10), coupon.end_time.trim()
							.substring(0, 10), "")));
				}
			} else if (coupon.state == 5) {
				holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_qaq);
				setViewBackground(holder.backgroundView,
						R.drawable.ic_coupon_gray);
				holder.unuseImage.setImageResource(R.drawable.ic_useed);
				if (!StringUtils.isEmpty(coupon.start_time)
						&& coupon.start_time.trim().length() >= 10
						&& !StringUtils.isEmpty(coupon.end_time)
						&& coupon.end_time.trim().length() >= 10) {
					holder.useTimeText.setText(StringUtils.format(context.getString(
							R.string.coupon_use_time, coupon.start_time.trim()
							.substring(0, 10), coupon.end_time.trim()
							.substring(0, 10), "")));
				}
			}
			// The info line is hidden when empty or null, so it takes no space in the row.
			if (!StringUtils.isEmpty(coupon.info)) {
				holder.infoText.setVisibility(View.VISIBLE);
				holder.infoText.setText(coupon.info);
			} else {
				holder.infoText.setVisibility(View.GONE);
			}
			// The price string is shown as received, at size 50 in scaled pixels, the unit of the
			// single-argument setTextSize.
			holder.priceText.setText(coupon.coupon_price);
			holder.priceText.setTextSize(50);
			// The label is the coupon_cash_name string, one space, then coupon_name.
			holder.typeText.setText(context.getString(R.string.coupon_cash_name) + " " + coupon.coupon_name);

		} else if (coupon.coupon_type == 2) { // 抵用券
			// Type 2 runs the same state logic as type 1. Only its label differs, which uses
			// coupon_vouchers_name.
			holder.yuanImage.setVisibility(View.VISIBLE);
			holder.dhjImage.setVisibility(View.GONE);
			holder.priceText.setVisibility(View.VISIBLE);
			if (coupon.state == 0) {
				holder.unuseImage.setImageResource(0);
				if (coupon.isCanUse == 1) {
					if (selectedCouponId == coupon.id) {
						holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_select);
					} else {
						holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_unselect);
					}
				} else {
					holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_qaq);
				}

				if (!StringUtils.isEmpty(coupon.start_time)
						&& coupon.start_time.trim().length() >= 10
						&& !StringUtils.isEmpty(coupon.end_time)
						&& coupon.end_time.trim().length() >= 10) {
					holder.useTimeText.setText(StringUtils.format(context.getString(
							R.string.coupon_use_time, coupon.start_time.trim()
							.substring(0, 10), coupon.end_time.trim()
							.substring(0, 10), "")));
				}

				if (coupon.isCanUse == 1) {
					setViewBackground(holder.backgroundView,
							R.drawable.ic_coupon_yellow);
				} else {
					setViewBackground(holder.backgroundView,
							R.drawable.ic_coupon_gray);
				}
			} else if (coupon.state == 1) {
				holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_qaq);

				if (isCoupon) {
					setViewBackground(holder.backgroundView,
							R.drawable.ic_coupon_yellow);
				} else {
					// Same rule as type 1 state 1: gray only when isCanUse is 0.
					if (coupon.isCanUse == 0) {
						setViewBackground(holder.backgroundView,
								R.drawable.ic_coupon_gray);
					} else {
						setViewBackground(holder.backgroundView,
								R.drawable.ic_coupon_yellow);
					}
				}
				holder.unuseImage.setImageResource(R.drawable.ic_freeze);
				if (!StringUtils.isEmpty(coupon.start_time)
						&& coupon.start_time.trim().length() >= 10
						&& !StringUtils.isEmpty(coupon.end_time)
						&& coupon.end_time.trim().length() >= 10) {
					holder.useTimeText.setText(StringUtils.format(context.getString(
							R.string.coupon_use_time, coupon.start_time.trim()
							.substring(0, 10), coupon.end_time.trim()
							.substring(0, 10), "")));
				}
			} else if (coupon.state == 3) {

				// Terminal states 3, 4 and 5 again differ only in the stamp resource.
				holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_qaq);
				setViewBackground(holder.backgroundView,
						R.drawable.ic_coupon_gray);
				holder.unuseImage.setImageResource(R.drawable.ic_cancellation);
				if (!StringUtils.isEmpty(coupon.start_time)
						&& coupon.start_time.trim().length() >= 10
						&& !StringUtils.isEmpty(coupon.end_time)
						&& coupon.end_time.trim().length() >= 10) {
					holder.useTimeText.setText(StringUtils.format(context.getString(
							R.string.coupon_use_time, coupon.start_time.trim()
							.substring(0, 10), coupon.end_time.trim()
							.substring(0, 10), "")));
				}
			} else if (coupon.state == 4) {

				holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_qaq);
				setViewBackground(holder.backgroundView,
						R.drawable.ic_coupon_gray);
				holder.unuseImage.setImageResource(R.drawable.ic_overdate);
				if (!StringUtils.isEmpty(coupon.start_time)
						&& coupon.start_time.trim().length() >= 10
						&& !StringUtils.isEmpty(coupon.end_time)
						&& coupon.end_time.trim().length() >= 10) {
					holder.useTimeText.setText(StringUtils.format(context.getString(
							R.string.coupon_use_time, coupon.start_time.trim()
							.substring(0, 10), coupon.end_time.trim()
							.substring(0, 10), "")));
				}
			} else if (coupon.state == 5) {

				holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_qaq);
				setViewBackground(holder.backgroundView,
						R.drawable.ic_coupon_gray);
				holder.unuseImage.setImageResource(R.drawable.ic_useed);
				if (!StringUtils.isEmpty(coupon.start_time)
						&& coupon.start_time.trim().length() >= 10
						&& !StringUtils.isEmpty(coupon.end_time)
						&& coupon.end_time.trim().length() >= 10) {
					holder.useTimeText.setText(StringUtils.format(context.getString(
							R.string.coupon_use_time, coupon.start_time.trim()
							.substring(0, 10), coupon.end_time.trim()
							.substring(0, 10), "")));
				}
			}
			if (!StringUtils.isEmpty(coupon.info)) {
				holder.infoText.setVisibility(View.VISIBLE);
				holder.infoText.setText(coupon.info);
			} else {
				holder.infoText.setVisibility(View.GONE);
			}
			holder.priceText.setText(coupon.coupon_price);
			holder.priceText.setTextSize(50);
			// The label is the coupon_vouchers_name string, one space, then coupon_name.
			holder.typeText.setText(context
					.getString(R.string.coupon_vouchers_name)
					+ " "
					+ coupon.coupon_name);

		} else if (coupon.coupon_type == 3) { // 兑换券
			// Type 3 hides the price and yuanImage and shows dhjImage instead, so no price is
			// displayed for it.
			holder.dhjImage.setVisibility(View.VISIBLE);
			holder.priceText.setVisibility(View.GONE);
			holder.yuanImage.setVisibility(View.GONE);

			if (coupon.state == 0) {
				holder.unuseImage.setImageResource(0);
				// Same selection rule as the other types: usable state 0 coupons reflect
				// selectedCouponId.
				if (coupon.isCanUse == 1) {
					if (selectedCouponId == coupon.id) {
						holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_select);
					} else {
						holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_unselect);
					}
				} else {
					holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_qaq);
				}
				if (!StringUtils.isEmpty(coupon.start_time)
						&& coupon.start_time.trim().length() >= 10
						&& !StringUtils.isEmpty(coupon.end_time)
						&& coupon.end_time.trim().length() >= 10) {
					holder.useTimeText.setText(StringUtils.format(context.getString(
							R.string.coupon_use_time, coupon.start_time.trim()
							.substring(0, 10), coupon.end_time.trim()
							.substring(0, 10), "")));
				}

				if (coupon.isCanUse == 1) {
					setViewBackground(holder.backgroundView,
							R.drawable.ic_coupon_yellow);
				} else {
					setViewBackground(holder.backgroundView,
							R.drawable.ic_coupon_gray);
				}
			} else if (coupon.state == 1) {
				holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_qaq);

				if (isCoupon) {
					setViewBackground(holder.backgroundView,
							R.drawable.ic_coupon_yellow);
				} else {
					// Gray only when isCanUse is exactly 0, matching types 1 and 2.
					if (coupon.isCanUse == 0) {
						setViewBackground(holder.backgroundView,
								R.drawable.ic_coupon_gray);
					} else {
						setViewBackground(holder.backgroundView,
								R.drawable.ic_coupon_yellow);
					}
				}
				holder.unuseImage.setImageResource(R.drawable.ic_freeze);
				if (!StringUtils.isEmpty(coupon.start_time)
						&& coupon.start_time.trim().length() >= 10
						&& !StringUtils.isEmpty(coupon.end_time)
						&& coupon.end_time.trim().length() >= 10) {
					holder.useTimeText.setText(StringUtils.format(context.getString(
							R.string.coupon_use_time, coupon.start_time.trim()
							.substring(0, 10), coupon.end_time.trim()
							.substring(0, 10), "")));
				}
			} else if (coupon.state == 3) {
				// As with the other types, states 3, 4 and 5 use a gray background and differ only
				// in the stamp.
				holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_qaq);
				setViewBackground(holder.backgroundView,
						R.drawable.ic_coupon_gray);
				holder.unuseImage.setImageResource(R.drawable.ic_cancellation);
				if (!StringUtils.isEmpty(coupon.start_time)
						&& coupon.start_time.trim().length() >= 10
						&& !StringUtils.isEmpty(coupon.end_time)
						&& coupon.end_time.trim().length() >= 10) {
					holder.useTimeText.setText(StringUtils.format(context.getString(
							R.string.coupon_use_time, coupon.start_time.trim()
							.substring(0, 10), coupon.end_time.trim()
							.substring(0, 10), "")));
				}
			} else if (coupon.state == 4) {
				holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_qaq);
				setViewBackground(holder.backgroundView,
						R.drawable.ic_coupon_gray);
				holder.unuseImage.setImageResource(R.drawable.ic_overdate);
				if (!StringUtils.isEmpty(coupon.start_time)
						&& coupon.start_time.trim().length() >= 10
						&& !StringUtils.isEmpty(coupon.end_time)
						&& coupon.end_time.trim().length() >= 10) {
					holder.useTimeText.setText(StringUtils.format(context.getString(
							R.string.coupon_use_time, coupon.start_time.trim()
							.substring(0, 10), coupon.end_time.trim()
							.substring(0, 10), "")));
				}
			} else if (coupon.state == 5) {
				holder.couponImage.setBackgroundResource(R.drawable.ic_coupon_qaq);
				setViewBackground(holder.backgroundView,
						R.drawable.ic_coupon_gray);
				holder.unuseImage.setImageResource(R.drawable.ic_useed);
				if (!StringUtils.isEmpty(coupon.start_time)
						&& coupon.start_time.trim().length() >= 10
						&& !StringUtils.isEmpty(coupon.end_time)
						&& coupon.end_time.trim().length() >= 10) {
					holder.useTimeText.setText(StringUtils.format(context.getString(
							R.string.coupon_use_time, coupon.start_time.trim()
							.substring(0, 10), coupon.end_time.trim()
							.substring(0, 10), "")));
				}
			}
			// Set on every type 3 bind, so the image does not depend on what the recycled row
			// held.
			holder.dhjImage.setImageResource(R.drawable.ic_coupon_dhj);
			if (!StringUtils.isEmpty(coupon.info)) {
				holder.infoText.setVisibility(View.VISIBLE);
				holder.infoText.setText(coupon.info);
			} else {
				holder.infoText.setVisibility(View.GONE);
			}
			// Type 3 shows coupon_name alone, with no prefix string.
			holder.typeText.setText(coupon.coupon_name);
		} else {
			// An unrecognised coupon_type only turns the row white. Every holder view keeps its
			// previous content, but the sn text, the tags and the isCoupon hiding below still
			// apply.
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		}
		// Set for every coupon type, including unrecognised ones. The row shows the coupon_sn
		// string, one space, then sn.
		holder.snText.setText(context.getString(R.string.coupon_sn) + " "
				+ coupon.sn);
		// The coupon object is attached to typeText, so it can be read back from that view with
		// getTag.
		holder.typeText.setTag(coupon);
		// Nothing sets couponImage back to VISIBLE. This holds together only because isCoupon is
		// fixed for the adapter's lifetime.
		if (isCoupon) {
			holder.couponImage.setVisibility(View.GONE);
		}

		// The tag is "i" followed by the position; position 3, for example, gives "i3".
		holder.couponImage.setTag("i"+position);
		return convertView;
	}

	/**
	 * Holds the ten child views found once per inflated row, so rebinding avoids repeated
	 * findViewById lookups.
	 */
	public static class CouponViewHolder {
		ImageView yuanImage;
		TextView priceText;
		TextView typeText;
		TextView infoText;
		TextView snText;
		TextView useTimeText;
		ImageView dhjImage;
		View backgroundView;
		ImageView unuseImage;
		ImageView couponImage;
	}

	/**
	 * Decodes the resource into a new bitmap on each call instead of calling
	 * setBackgroundResource. RGB_565 stores 2 bytes per pixel with no alpha, half the size of
	 * ARGB_8888. The stream is closed in finally even if decoding throws, and a failure to close
	 * is ignored.
	 */
	private void setViewBackground(View img, int imgSrc) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(imgSrc);
		Bitmap bm;
		try {
			bm = BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		android.graphics.drawable.BitmapDrawable bd = new BitmapDrawable(
				context.getResources(), bm);
		img.setBackgroundDrawable(bd);
	}

	/**
	 * Returns without showing anything when the context is not an Activity or the content is null.
	 * Empty content leaves the layout's own text in place.
	 */
	private void showCouponPopup(View view, String content) {
		if (!(context instanceof Activity)) {
			return;
		}
		if (content == null) {
			return;
		}
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.pop_coupon_window, null);
		 TextView tv_popcoupon_content = (TextView) contentView
				.findViewById(R.id.tv_popcoupon_content);
		if (!StringUtils.isEmpty(content)) {
			tv_popcoupon_content.setText(content);
		}
		// The final true makes the popup focusable, so it takes key and touch focus while shown.
		PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// x is the anchor's right edge on screen, and y is half the anchor's height above its top.
		// An anchor at (100, 400) measuring 60 by 40, for example, puts the popup's top-left at
		// (160, 380).
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth(), location[1] - view.getHeight()/2);
	}
}
