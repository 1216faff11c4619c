/*
 * Binds a list of comment records to list rows showing user name, creation time, a one-decimal
 * star rating and the comment text. Each row's text views are found once and cached in a
 * ViewHolder stored as the row's tag, so recycled rows skip the lookups. The adapter keeps the
 * list reference it was given, so it reads that same list on every call.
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

public class CommentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<CommentList.Comment> comments;
    private Context context;

    public CommentAdapter(Context context, List<CommentList.Comment> comments) {
        inflater = LayoutInflater.from(context);
        this.comments = comments;
        this.context = context;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id names a slot in the list, not a particular
        // comment.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The rating pattern gives one decimal place: a star value of "4.67" is parsed to 4.67f
        // and shown as 4.7, and "4" is shown as 4.0.
        DecimalFormat df = null;
        if (df == null) {
            df = new DecimalFormat("0.0");
        }
        ViewHolder holder;
        // A new row is inflated only when the list has no recycled view to hand back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_comment, null);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name_comment);
            holder.createTime = (TextView) convertView.findViewById(R.id.create_time_comment);
            holder.star = (TextView) convertView.findViewById(R.id.star_comment);
            holder.content = (TextView) convertView.findViewById(R.id.content_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CommentList.Comment comment = comments.get(position);

        // The comment record is kept on the user name view so any code holding that view can get
        // the row's comment back.
        holder.userName.setTag(comment);
        holder.userName.setText(comment.user_name);
        holder.createTime.setText(comment.create_time);

        // A non-empty star string must parse as a float, or Float.parseFloat throws
        // NumberFormatException.
        if (!StringUtils.isEmpty(comment.star)) {
            holder.star.setText(context.getString(R.string.shop_star, df.format(Float.parseFloat(comment.star))));
        } else {
            // Clearing is needed because a recycled row may still show the previous comment's
            // rating.
            holder.star.setText("");
        }

        holder.content.setText(comment.content);

        return convertView;
    }

    public static class ViewHolder {
        TextView userName;
        TextView createTime;
        TextView star;
        TextView content;
    }
}
