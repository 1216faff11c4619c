/*
 * Support Fragment base whose update() hook does nothing until a subclass overrides it.
 */
package com.raltebex.client.fragment;

import android.support.v4.app.Fragment;

public class GlobalFragment extends Fragment {
	public void update() {
	}
}
