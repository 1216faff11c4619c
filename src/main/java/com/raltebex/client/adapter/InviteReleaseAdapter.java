package com.raltebex.client.adapter;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.raltebex.client.bean.ReleasedInvite;

import java.util.List;

/**
 * The name ReleasedInviteActivity uses for ReleaseInviteAdapter (the applicants of my invite).
 */
public class InviteReleaseAdapter extends ReleaseInviteAdapter {

	public InviteReleaseAdapter(Context context, List<ReleasedInvite.JoinList.Person> list, int inviter_id,
			ListView listview, TextView view) {
		super(context, list, inviter_id, listview, view);
	}
}
