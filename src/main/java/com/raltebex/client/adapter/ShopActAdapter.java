/*
 * Lists a shop's activities, one row each, with the title on a rounded colored background and the
 * content text beside it. A divider line shows on every row except the last. Rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltebex.client.bean.ShopDetails;
import com.raltebex.client.comm.DialogHelper;
import com.lordebex.raltebex.R;

import java.util.List;

public class ShopActAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ShopDetails.Act> acts;
    private Context context;

    public ShopActAdapter(Context context, List<ShopDetails.Act> acts) {
        inflater = LayoutInflater.from(context);
        this.acts = acts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return acts.size();
    }

    @Override
    public Object getItem(int position) {
        return acts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids name list slots.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_shop_act, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.act_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.act_content);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShopDetails.Act act = acts.get(position);

        // A new drawable is made on each bind so rows never share one background instance.
        GradientDrawable gd = new GradientDrawable();
        // The 4 dp corner radius is converted to pixels for the current screen density.
        gd.setCornerRadius(DialogHelper.dipToPx(context, 4));
        // The activity's color string must be parseable by Color.parseColor, or it throws
        // IllegalArgumentException.
        gd.setColor(Color.parseColor(act.color));
        holder.titleView.setBackgroundDrawable(gd);

        holder.titleView.setText(act.title);
        holder.contentView.setText(act.act_content);
        // The last row hides its divider: with 3 activities, only position 2 matches. The else
        // branch is needed because a recycled row may have been the last one before.
        if ((position + 1) == acts.size()) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public static class ViewHolder {
        TextView titleView;
        TextView contentView;
        View line;
    }
}
