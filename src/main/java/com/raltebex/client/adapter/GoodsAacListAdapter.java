/*
 * Builds list rows for a goods item's promotion entries, each showing an icon chosen by act_type
 * and the act_content text. The adapter keeps the caller's list reference and reads it for every
 * count, item and row request.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltebex.client.bean.GoodsInfo;
import com.lordebex.raltebex.R;

import java.util.List;

public class GoodsAacListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    public List<GoodsInfo.Pact> list;

    public GoodsAacListAdapter(Context cxt, List<GoodsInfo.Pact> list) {
        this.inflater = LayoutInflater.from(cxt);
        this.list = list;
    }

    public List<GoodsInfo.Pact> getList() {
        return list;
    }

    /**
     * Only swaps the reference; rows refresh after notifyDataSetChanged is called on this adapter.
     */
    public void setList(List<GoodsInfo.Pact> list) {
        this.list = list;
    }

    public int getCount() {
        // A null list makes this throw, so the constructor and setList expect a non-null list.
        return list.size();
    }

    public Object getItem(int i) {
        return list.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // A new row is inflated on every call and convertView is not consulted, so the tagged
        // holder is never read back.
        View view = inflater.inflate(R.layout.item_good_pact, null);
        holder.goods_pact_image = (ImageView) view.findViewById(R.id.goods_pact_image);
        holder.goods_pact_name = (TextView) view.findViewById(R.id.goods_pact_name);
        view.setTag(holder);

        GoodsInfo.Pact pact = list.get(i);
        // Values other than 1, 2 or 3 set no image, leaving the layout's default.
        if (pact.act_type == 1) {
            holder.goods_pact_image.setImageResource(R.drawable.ic_comm_tag_first);
        } else if (pact.act_type == 2) {
            holder.goods_pact_image.setImageResource(R.drawable.ic_comm_tag_reduction);
        }else if (pact.act_type == 3) {
            holder.goods_pact_image.setImageResource(R.drawable.ic_comm_tag_cashback);
        }
        // Null or empty content leaves the layout's default text.
        if( !TextUtils.isEmpty(pact.act_content)) {
            holder.goods_pact_name.setText(pact.act_content);
        }
        return view;
    }

    public static class ViewHolder {
        ImageView goods_pact_image;
        TextView goods_pact_name;
    }
}
