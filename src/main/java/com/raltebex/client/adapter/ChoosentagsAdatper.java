/*
 * Shows the tags the user has chosen as a list. The constructor builds three tag rows up front.
 * setData supplies the chosen map, the theme names and the price bounds. getView walks the chosen
 * map's keys to the requested position, reuses the prebuilt row for that key, and fills its label
 * with either a theme name or a price range.
 */
package com.raltebex.client.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltebex.client.comm.StringUtils;
import com.lordebex.raltebex.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 选酒kb适配器
 */
public class ChoosentagsAdatper extends BaseAdapter {
    /**
     * Rows prebuilt for keys 0, 1 and 2. getView looks rows up by chosen key, so a key outside
     * that range yields no view.
     */
    private Map<Integer, View> viewmap = new HashMap<Integer, View>();
    private Map<Integer, Integer> choosenmap;
    private List<List<String>> themesarry;
    private double price1, price2;

    /**
     * 初始化三个solt
     */
    @SuppressLint("UseSparseArrays")
    public ChoosentagsAdatper(Context context, Map<Integer, Integer> choosenmap) {
        this.choosenmap = choosenmap;
        View convertView;
        // Each row is inflated once and kept, so every getView call returns the same View for a
        // key rather than using convertView.
        for (int i = 0; i < 3; i++) {
            convertView = View.inflate(context,
                    R.layout.item_chooswinearea_choosentag, null);
            viewmap.put(i, convertView);
        }
    }

    public Map<Integer, View> getviewmap() {
        return viewmap;
    }

    /**
     * Must be called before getView shows a non-price tag, since themesarry stays null until then.
     * The float prices are widened to double here.
     */
    public void setData(Map<Integer, Integer> choosenmap,
                        List<List<String>> themesarry, float price1, float price2) {
        this.choosenmap = choosenmap;
        this.themesarry = themesarry;
        this.price1 = price1;
        this.price2 = price2;
    }

    @Override
    public int getCount() {
        return choosenmap.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        int i = 0;
        // A chosen value of -1 marks a price choice rather than an index into the theme list.
        Integer choosenkey, choosenvalue, pricestate = -1;
        TextView tv_tagname;

        Set<Integer> keyset = choosenmap.keySet();
        Iterator<Integer> interator = keyset.iterator();
        // Keys are visited in the map's own iteration order, with i counting up until it reaches
        // position. The iterator is advanced on both branches, so each pass moves exactly one key.
        while (interator.hasNext()) {
            if (i == position) {
                choosenkey = interator.next();
                view = viewmap.get(choosenkey);
                tv_tagname = (TextView) view.findViewById(R.id.tv_tagname);
                choosenvalue = choosenmap.get(choosenkey);

                if (choosenvalue.intValue() == pricestate) {
                    String pricestr;
                    // A bound of -1 is open. With price1 -1 and price2 100 the label is the
                    // rounded 100 followed by 元以内; with price2 -1 it is price1 followed by 元以上;
                    // otherwise it is low-high followed by 元.
                    if (price1 == -1) {
                        pricestr = StringUtils.roundNoZero(price2)
                                + "元以内";
                    } else if (price2 == -1) {
                        pricestr = StringUtils.roundNoZero(price1)
                                + "元以上";
                    } else {
                        pricestr = StringUtils.roundNoZero(price1)
                                + "-" + StringUtils.roundNoZero(price2) + "元";
                    }
                    tv_tagname.setText(pricestr);
                } else {
                    // The chosen value indexes into the theme list stored under the same key.
                    tv_tagname.setText(themesarry.get(choosenkey).get(
                            choosenvalue));
                }
                break;
            }
            interator.next();
            i++;
        }

        return view;
    }
}
