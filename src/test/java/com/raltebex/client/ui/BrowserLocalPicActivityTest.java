/*
 * Tests the picked-photo preview on its own, feeding it the extras its callers send and reading
 * back the result it returns. open nests the path list and start position inside a Bundle under
 * "extras", and picture makes real, empty files so the paths exist. One test deletes the middle of
 * three photos and leaves by the back button; the other deletes the only photo, which closes the
 * screen by itself.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lordebex.raltebex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The preview of picked photos that AddInvite, AddShare and AddShareInvite open for a result. */
@RunWith(com.raltebex.client.TestRunner.class)
public class BrowserLocalPicActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * position is a zero-based index into paths; the title shows it one-based, so position 1 of
	 * three reads "2/3".
	 */
	private BrowserLocalPicActivity open(int position, String... paths) {
		Bundle extras = new Bundle();
		extras.putStringArrayList("picpaths", new ArrayList<String>(Arrays.asList(paths)));
		extras.putInt("position", position);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserLocalPicActivity.class);
		intent.putExtra("extras", extras);
		return Robolectric.buildActivity(BrowserLocalPicActivity.class, intent).setup().get();
	}

	private String picture(String name) throws Exception {
		File f = folder.newFile(name);
		return f.getAbsolutePath();
	}

	@Test
	public void deletingTheShownPhotoReturnsTheOthers() throws Exception {
		String a = picture("a.jpg"), b = picture("b.jpg"), c = picture("c.jpg");
		BrowserLocalPicActivity activity = open(1, a, b, c);
		TextView title = (TextView) activity.findViewById(R.id.titile_text);
		assertEquals("2/3", title.getText().toString());

		// Deleting b leaves [a, c]; the title "2/2" shows the preview still on the second slot,
		// now c.
		activity.findViewById(R.id.titile_right_text).performClick();
		assertEquals("2/2", title.getText().toString());
		// The result is only checked after leaving: RESULT_OK with the remaining paths in their
		// original order.
		activity.findViewById(R.id.titile_left_imageview).performClick();

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(Arrays.asList(a, c), shadow.getResultIntent().getSerializableExtra("picpaths"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deletingTheLastPhotoClosesWithAnEmptyList() throws Exception {
		BrowserLocalPicActivity activity = open(0, picture("only.jpg"));
		// Removing the sole photo finishes the screen without a back press and returns an empty
		// list, not a missing extra.
		activity.findViewById(R.id.titile_right_text).performClick();

		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(Collections.emptyList(), shadow.getResultIntent().getSerializableExtra("picpaths"));
	}
}
