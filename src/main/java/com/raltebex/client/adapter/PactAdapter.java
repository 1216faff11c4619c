/*
 * Shows GoodsInfo.Pact entries as item_good_pact rows, each with an icon picked from act_type and
 * the act_content text. getView inflates a fresh row on every call. The list is public and can be
 * replaced through setPacts, but nothing here notifies the list view of that change.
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

import com.raltebex.client.bean.GoodsInfo.Pact;
import com.lordebex.raltebex.R;

import java.util.List;

public class PactAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	public List<Pact> pacts;
	
	public PactAdapter(Context context, List<Pact> pacts) {
		inflater = LayoutInflater.from(context);
		this.pacts = pacts;
	}
	
	public List<Pact> getPacts() {
		return pacts;
	}

	/**
	 * Only swaps the reference; rows change once the adapter is notified of the change.
	 */
	public void setPacts(List<Pact> pacts) {
		this.pacts = pacts;
	}


	@Override
	public int getCount() {
		return pacts.size();
	}

	@Override
	public Object getItem(int position) {
		return pacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so the holder set as the
		// tag is never read back. Stale icons or text therefore cannot carry over from another
		// row.
		PactViewHolder holder = new PactViewHolder();
		View view = inflater.inflate(R.layout.item_good_pact, null);
		holder.pactImage = (ImageView) view.findViewById(R.id.goods_pact_image);
		holder.pactName = (TextView) view.findViewById(R.id.goods_pact_name);
		view.setTag(holder);
		Pact pact = pacts.get(position);
		// act_type 1, 2 and 3 select ic_comm_tag_first, ic_comm_tag_reduction and
		// ic_comm_tag_cashback. Any other value leaves the image as the layout defines it.
		if (pact.act_type == 1) {
			holder.pactImage.setImageResource(R.drawable.ic_comm_tag_first);
		} else if (pact.act_type == 2) {
			holder.pactImage.setImageResource(R.drawable.ic_comm_tag_reduction);
		} else if (pact.act_type == 3) {
			holder.pactImage.setImageResource(R.drawable.ic_comm_tag_cashback);
		}
		// Null or empty content leaves the layout's default text, which is never stale because the
		// row is always new.
		if (!TextUtils.isEmpty(pact.act_content)) {
			holder.pactName.setText(pact.act_content);
		}
		return view;
	}
	
	public static class PactViewHolder{
		ImageView pactImage;
		TextView pactName;
	}

}
