/*
 * Feeds a list of image URLs to a Gallery, building one full-size ImageView per position and
 * loading each image through the shared image loader. When the list is empty, it still reports one
 * item and shows a placeholder drawable in it.
 */
package com.raltebex.client.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.raltebex.client.comm.ImageLoaderHelper;
import com.lordebex.raltebex.R;

import java.util.ArrayList;

public class GalleryImageAdapter extends BaseAdapter {
    ArrayList<String> imageUrls;
    private Activity activity;

    public GalleryImageAdapter(Activity act, ArrayList<String> list) {
        this.activity = act;
        imageUrls = list;
    }

    @Override
    public int getCount() {
        // An empty list still reports one item so the gallery shows a placeholder: 0 URLs gives a
        // count of 1, and 3 URLs gives 3.
        return imageUrls.size()==0?1:imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh ImageView that fills the gallery cell is built for every position.
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
        // The placeholder is set as the view's background only when there are no URLs, in which
        // case position is always 0.
        if(imageUrls.size() == 0){
            imageView.setBackgroundResource(R.drawable.ic_sharlist_def);
        }else{
            // The same placeholder drawable is passed in the loader options for each image.
            ImageLoaderHelper.display(imageUrls.get(position), imageView, ImageLoaderHelper.buildOptions(R.drawable.ic_sharlist_def, true));
        }
        return imageView;
    }

}
