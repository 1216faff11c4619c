/*
 * Fills one row per store comment with the user name, creation time, star rating and content,
 * using the item_comment layout. getView inflates a row only when no recycled view is supplied,
 * keeps its four TextViews in a ViewHolder stored as the row's tag, and reads that holder back on
 * reuse. The list given to the constructor is kept by reference and indexed directly by getCount,
 * getItem and getView.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltebex.client.bean.CommentList;
import com.raltebex.client.comm.StringUtils;
import com.lordebex.raltebex.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * @desc 该类用于显示店铺评论列表
 * 
 */
public class ShopCommentListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CommentList.Comment> list;
    private Context context;

    public ShopCommentListAdapter(Context context, List<CommentList.Comment> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A formatter is created on every call, since df is always null here. The pattern "0.0"
        // keeps exactly one decimal, so a star of "4" shows as "4.0" and "3.76" shows as "3.8".
        DecimalFormat df = null;
        if (null == df) {
            df = new DecimalFormat("0.0");
        }

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_comment, null);
            holder.user_name = (TextView) convertView.findViewById(R.id.user_name_comment);
            holder.create_time = (TextView) convertView.findViewById(R.id.create_time_comment);
            holder.star = (TextView) convertView.findViewById(R.id.star_comment);
            holder.content = (TextView) convertView.findViewById(R.id.content_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentList.Comment commentList = list.get(position);
        // Stores the bound comment on the name view, so code holding that view can read the row's
        // data from it.
        holder.user_name.setTag(commentList);

        holder.user_name.setText(commentList.user_name);
        holder.create_time.setText(commentList.create_time);
        // An empty star clears the text, so a recycled row does not keep the previous rating. A
        // non-numeric star makes Float.parseFloat throw NumberFormatException.
        if (!StringUtils.isEmpty(commentList.star)) {
            holder.star.setText(context.getString(R.string.shop_star, df.format(Float.parseFloat(commentList.star))));
        } else {
            holder.star.setText("");
        }
        holder.content.setText(commentList.content);
        return convertView;
    }

    public static class ViewHolder {
        TextView user_name;
        TextView create_time;
        TextView star;
        TextView content;
    }
}
