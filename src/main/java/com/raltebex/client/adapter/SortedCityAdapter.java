/*
 * Lists cities sorted by a letter key and shows a letter header above the first city of each
 * group. A row's section is the char code of the first character of its sort letters. A row gets
 * the header when it is the first row whose letter matches that code, so each letter's rows must
 * be contiguous for the headers to fall at group starts.
 */
package com.raltebex.client.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.raltebex.client.bean.SortModel;
import com.lordebex.raltebex.R;

import java.util.List;

@SuppressLint("InflateParams") public class SortedCityAdapter extends BaseAdapter implements SectionIndexer {
    private List<SortModel> sortModels = null;
    private Context context;

    public SortedCityAdapter(Context mContext, List<SortModel> list) {
        this.context = mContext;
        this.sortModels = list;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updateList(List<SortModel> list) {
        // Replaces the reference and redraws the list.
        this.sortModels = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.sortModels.size();
    }

    @Override
    public Object getItem(int position) {
        return sortModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CityViewHolder viewHolder = null;
        final SortModel mContent = sortModels.get(position);
        if (view == null) {
            viewHolder = new CityViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_sort_city, null);
            viewHolder.titleText = (TextView) view.findViewById(R.id.title);
            viewHolder.catalogText = (TextView) view.findViewById(R.id.catalog);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CityViewHolder) view.getTag();
        }

        // For example, a row whose sort letters start with 'B' has section 66; if the first 'B'
        // row is at position 4, only position 4 shows the "B" header.
        int section = getSectionForPosition(position);

        if (position == getPositionForSection(section)) {
            viewHolder.catalogText.setVisibility(View.VISIBLE);
            viewHolder.catalogText.setText(mContent.getSortLetters());
        } else {
            viewHolder.catalogText.setVisibility(View.GONE);
        }

        viewHolder.titleText.setText(this.sortModels.get(position).getName());

        return view;

    }

    static final class CityViewHolder {
        TextView catalogText;
        TextView titleText;
    }

    @Override
    public Object[] getSections() {
        // Returns null, so no section labels are provided.
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Empty sort letters make charAt throw StringIndexOutOfBoundsException.
        return sortModels.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan where the first match wins, comparing each row's uppercased first
        // character; -1 means no row has that letter.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = sortModels.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     */
    private String toSortLetter(String str) {
        // Takes the first character after trimming and uppercases it; anything outside A to Z
        // becomes "#", so "  shanghai" gives "S" and "3rd" gives "#". An empty or blank string
        // makes substring throw StringIndexOutOfBoundsException.
        String header = str.trim().substring(0, 1).toUpperCase();
        if (!header.matches("[A-Z]"))
            header = "#";
        return header;
    }
}
