/*
 * Renders an order's status history as a vertical timeline and offers actions that apply to the
 * whole order. Each row shows one OrderState. Its icon, text colours and the line segments above
 * and below it depend on the list size and on whether the row is the last one. The phone button
 * hands the order set through setOrderDetails to the caller's Handler as message 4. The bonus area
 * opens a share dialog, built in showShareDialog, that shares fields of that same order.
 * setOrderDetails has to be called before a list with more than one state is bound, because the
 * last row reads orderDetails.
 */
package com.raltebex.client.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltebex.client.bean.OrderDetails;
import com.raltebex.client.comm.ActivityDisplayInfo;
import com.raltebex.client.comm.ShareHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.view.CustomDialog;
import com.lordebex.raltebex.R;

import java.util.List;

public class OrderStateAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity activity;
	private List<OrderDetails.OrderState> orderStates;
	/**
	 * Created on the first showShareDialog call and reused afterwards; its content view is
	 * replaced each time.
	 */
	private CustomDialog dialog;
	/**
	 * Shared by the row listeners, the last-row styling and every share action.
	 */
	private OrderDetails orderDetails;
	/**
	 * Receives phone requests as messages with what 4 and the OrderDetails as obj.
	 */
	private Handler handler;

	public OrderDetails getOrderDetails() {
		return orderDetails;
	}

	public void setOrderDetails(OrderDetails orderDetails) {
		this.orderDetails = orderDetails;
	}

	public OrderStateAdapter(Activity activity, List<OrderDetails.OrderState> orderStates,
			Handler handler) {
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.orderStates = orderStates;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return orderStates == null ? 0 : orderStates.size();
	}

	@Override
	public Object getItem(int position) {
		return orderStates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderStateViewHolder holder;
		if (convertView == null) {
			holder = new OrderStateViewHolder();
			convertView = inflater.inflate(R.layout.item_order_state, null);
			holder.orderImage = (ImageView) convertView
					.findViewById(R.id.order_image);
			holder.upLine = convertView.findViewById(R.id.order_state_up);
			holder.downLine = convertView.findViewById(R.id.order_state_down);
			holder.infoText = (TextView) convertView
					.findViewById(R.id.order_info);
			holder.createTimeText = (TextView) convertView
					.findViewById(R.id.order_create_time);
			holder.cancelInfoText = (TextView) convertView
					.findViewById(R.id.order_cancle_info);
			holder.phoneButton = (Button) convertView
					.findViewById(R.id.bt_phone_shop);
			holder.lineView = convertView.findViewById(R.id.line);
			holder.bonusLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_bouns);
			convertView.setTag(holder);
		} else {
			holder = (OrderStateViewHolder) convertView.getTag();
		}
		final OrderDetails.OrderState orderState = orderStates.get(position);
		holder.infoText.setText(orderState.log_info);
		holder.createTimeText.setText(orderState.create_time);
		// The description view is shown only for a non-empty log_desc. It is hidden otherwise, so
		// a recycled row does not show an old description.
		if (!StringUtils.isEmpty(orderState.log_desc)) {
			holder.cancelInfoText.setVisibility(View.VISIBLE);
			holder.cancelInfoText.setText(orderState.log_desc);
		} else {
			holder.cancelInfoText.setVisibility(View.GONE);
		}
		// Listeners are replaced on every bind. They read orderDetails when clicked rather than
		// when bound, so a later setOrderDetails takes effect without rebinding.
		holder.phoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				orderDetails = getOrderDetails();
				// Without order details the click does nothing.
				if (orderDetails != null) {
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = orderDetails;
					handler.sendMessage(msg);
				}
			}
		});
		
		holder.bonusLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share dialog opens only when the bonus drawable decodes and the order has a
				// non-empty redirect_url.
				Bitmap b = BitmapFactory.decodeResource(
						activity.getResources(), R.drawable.ic_bouns);
				if (!StringUtils.isEmpty(orderDetails.redirect_url)
						&& b != null) {
					showShareDialog();

				}
			}
		});
		
		// With a single state, the row is drawn as the start of the timeline. It has no line
		// above, yellow texts and a yellow line below, a visible phone button, and no divider or
		// bonus area.
		if (orderStates.size() == 1) {
			holder.upLine.setVisibility(View.INVISIBLE);
			holder.phoneButton.setVisibility(View.VISIBLE);
			holder.orderImage.setImageResource(R.drawable.ic_state_start);
			holder.createTimeText.setTextColor(activity.getResources().getColor(
					R.color.yellow));
			holder.infoText.setTextColor(activity.getResources().getColor(
					R.color.yellow));
			holder.cancelInfoText.setTextColor(activity.getResources().getColor(
					R.color.yellow));
			holder.downLine.setVisibility(View.VISIBLE);
			holder.downLine.setBackgroundColor(activity.getResources().getColor(
					R.color.yellow));
			holder.lineView.setVisibility(View.GONE);
			holder.bonusLayout.setVisibility(View.GONE);
		} else if (orderStates.size() > 1) {
			holder.upLine.setVisibility(View.VISIBLE);
			if (position + 1 == orderStates.size()) {
				// Only the description colour depends on log_desc here; when log_desc is empty the
				// view is already hidden above.
				if (!StringUtils.isEmpty(orderState.log_desc))
					holder.cancelInfoText.setTextColor(activity.getResources()
							.getColor(R.color.yellow));
				if ((orderState.status == 0) && (orderState.status == 1 || orderState.status ==2) ) {
					holder.downLine.setBackgroundColor(activity.getResources()
							.getColor(R.color.yellow));
				} else {
					holder.downLine.setVisibility(View.GONE);
				}
				// An is_display of 1 on the order shows the bonus area, and only on the last row.
				if (orderDetails.is_display == 1) {
					holder.bonusLayout.setVisibility(View.VISIBLE);
				} else {
					holder.bonusLayout.setVisibility(View.GONE);
				}
				// The phone button appears only when this state's status equals the order's status
				// and is 0, 1 or 2. For example, order status 1 with a last row of status 1 shows
				// it, while a last row of status 3 hides it.
				if (orderState.status == orderDetails.status && (orderState.status == 0 ||orderState.status == 1 ||orderState.status == 2)) {
					holder.phoneButton.setVisibility(View.VISIBLE);
				} else {
					holder.phoneButton.setVisibility(View.GONE);
				}
				
				holder.createTimeText.setTextColor(activity.getResources()
						.getColor(R.color.yellow));
				holder.infoText.setTextColor(activity.getResources().getColor(
						R.color.yellow));
				holder.upLine.setBackgroundColor(activity.getResources()
						.getColor(R.color.comm_gray_color));
				holder.orderImage.setImageResource(R.drawable.ic_state_end);
				holder.lineView.setVisibility(View.GONE);
			} else {
				holder.bonusLayout.setVisibility(View.GONE);
				// Middle rows get the gray in-progress styling here.
				holder.phoneButton.setVisibility(View.GONE);
				holder.orderImage.setImageResource(R.drawable.ic_state_ing);
				holder.createTimeText.setTextColor(activity.getResources()
						.getColor(R.color.comm_assistbody));
				holder.infoText.setTextColor(activity.getResources()
						.getColor(R.color.comm_assistbody));
				holder.cancelInfoText.setTextColor(activity.getResources()
						.getColor(R.color.comm_assistbody));
				holder.downLine.setVisibility(View.VISIBLE);
				holder.downLine.setBackgroundColor(activity.getResources()
						.getColor(R.color.comm_gray_color));
				holder.lineView.setVisibility(View.VISIBLE);
				// Uses the same phone rule as the last row, so an earlier row can also carry the
				// button when its status matches the order's.
				if (orderState.status == orderDetails.status && (orderState.status == 0 ||orderState.status == 1 ||orderState.status == 2)) {
					holder.phoneButton.setVisibility(View.VISIBLE);
				} else {
					holder.phoneButton.setVisibility(View.GONE);
				}
			}
		}

		// A status-0 row never shows the line above it, whatever its position; this overrides the
		// visibility set above.
		if (orderState.status == 0) {
			holder.upLine.setVisibility(View.INVISIBLE);

		}
		// Rewritten on every bind, so a recycled row's info view carries the state it currently
		// shows.
		holder.infoText.setTag(orderState);
		return convertView;

	}

	/**
	 * Builds and shows a full-width share dialog for the order. ll_share3 and ll_share4 are hidden
	 * after their listeners are set, so only the first two share entries stay visible. Each entry
	 * dismisses the dialog and shares share_title, share_desc, image_url, the ic_bouns bitmap and
	 * redirect_url. A share_channel number from 1 to 4, one per entry, is appended to
	 * redirect_url.
	 */
	@SuppressLint("InflateParams")
	private void showShareDialog() {
		ActivityDisplayInfo screenInfo = new ActivityDisplayInfo(
				activity);
		if (dialog == null) {
			dialog = new CustomDialog(activity,
					R.style.customDialogStyle);
		}
		View view = LayoutInflater.from(activity).inflate(
				R.layout.view_common_dialog2, null);
		Button but_cancel_invite = (Button) view
				.findViewById(R.id.but_cancel_invite);
		LinearLayout ll_share3 = (LinearLayout) view
				.findViewById(R.id.ll_share3);
		LinearLayout ll_share4 = (LinearLayout) view
				.findViewById(R.id.ll_share4);

		RelativeLayout rl_dialog_common = (RelativeLayout) view
				.findViewById(R.id.rl_dialog_common);
		// Consumes taps on the dialog content so they do not reach the dismissing touch listener below
		rl_dialog_common.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		// The first button of the dialog layout is not used in this dialog.
		view.findViewById(R.id.but_button1).setVisibility(View.GONE);
		dialog.setContentView(view);

		view.findViewById(R.id.ll_share1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();

						ShareHelper.getInstance(activity).shareToWeixin(
								orderDetails.share_title, orderDetails.share_desc,
								orderDetails.image_url, BitmapFactory.decodeResource(
										activity.getResources(),
										R.drawable.ic_bouns), orderDetails.redirect_url
										+ "&share_channel=1");

					}
				});
		view.findViewById(R.id.ll_share2).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						ShareHelper.getInstance(activity).shareToWeixinCircle(
								orderDetails.share_title, orderDetails.share_desc,
								orderDetails.image_url, BitmapFactory.decodeResource(
										activity.getResources(),
										R.drawable.ic_bouns), orderDetails.redirect_url
										+ "&share_channel=2");

					}
				});

		ll_share3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// For this target, the title and description are joined into one text. Every "1."
				// in image_url is replaced by "2.", so "a1.png" becomes "a2.png".
				ShareHelper.getInstance(activity).shareToSina(
						orderDetails.share_title + orderDetails.share_desc,
						orderDetails.image_url.replaceAll("1\\.", "2\\."),
						BitmapFactory.decodeResource(activity.getResources(),
								R.drawable.ic_bouns), orderDetails.redirect_url
								+ "&share_channel=3");

			}
		});
		ll_share4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

				ShareHelper.getInstance(activity).shareToQZone(
						orderDetails.share_title, orderDetails.share_desc,
						orderDetails.image_url, BitmapFactory.decodeResource(
								activity.getResources(), R.drawable.ic_bouns),
						orderDetails.redirect_url + "&share_channel=4");

			}
		});
		ll_share3.setVisibility(View.GONE);
		ll_share4.setVisibility(View.GONE);
		but_cancel_invite.setBackgroundResource(R.drawable.bg_red_white_corn);
		but_cancel_invite.setTextColor(activity.getResources().getColor(
				R.color.red));
		but_cancel_invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

		dialog.show();
		// The width is set to the screen width from ActivityDisplayInfo and the height to match
		// the parent, applied to the window once it is shown.
		dialog.getWindow().setLayout(screenInfo.getScreenWidth(),
				ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
		view.setFocusableInTouchMode(true);

		// Any touch that reaches the root view dismisses an open dialog and consumes the event.
		// Once the dialog is closed, the touch is passed on.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();

					return true;
				}
				return false;
			}
		});

	}

	/**
	 * Caches the timeline row's child views and is stored as the row's tag.
	 */
	public static class OrderStateViewHolder {
		ImageView orderImage;
		View upLine;
		View downLine;
		TextView createTimeText;
		TextView infoText;
		TextView cancelInfoText;
		Button phoneButton;
		View lineView;
		LinearLayout bonusLayout;
	}

}
