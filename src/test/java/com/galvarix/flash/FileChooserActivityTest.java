/*
 * Drives FileChooserActivity under Robolectric through its list rows and options menu. The
 * browsing test climbs from /sdcard to / and then descends through a temporary folder by folder
 * rows. It checks the listing, visits a subfolder and returns, then picks a file, which must
 * finish the activity with the path as its result. The menu test checks that About appears once
 * and opens the intro.
 */
package com.galvarix.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FileChooserActivityTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Renders every adapter position afresh, with no view to recycle, and returns the first row
	 * whose text matches exactly. A missing row throws AssertionError, so it fails the test like
	 * an assert.
	 */
	private static TextView row(ListView lv, String text)
	{
		ListAdapter la = lv.getAdapter();
		for (int i = 0; i < la.getCount(); ++i)
		{
			TextView tv = (TextView) la.getView(i, null, lv);
			if (text.equals(tv.getText().toString()))
				return tv;
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void browsesFromSdcardAndPicksAFile() throws Exception
	{
		File root = tmp.getRoot().getCanonicalFile();
		new File(root, "sub").mkdir();
		File movie = new File(root, "movie.swf");
		movie.createNewFile();
		FileChooserActivity a = Robolectric.setupActivity(FileChooserActivity.class);
		ListView lv = (ListView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("/sdcard", a.getTitle().toString());
		// A single row here is the ".." entry clicked next.
		assertEquals(1, lv.getAdapter().getCount());

		row(lv, "..").performClick();
		assertEquals("/", a.getTitle().toString());
		// Iterating a Path yields its names without the root, so for /a/b the clicks go to [a] and
		// then [b].
		for (Path p : root.toPath())
			row(lv, "[" + p + "]").performClick();
		assertEquals(root.getPath(), a.getTitle().toString());
		ListAdapter la = lv.getAdapter();
		assertEquals(3, la.getCount());
		// The three rows are sub, movie.swf and "..", and ".." comes last, not first.
		assertEquals("..", ((TextView) la.getView(2, null, lv)).getText().toString());
		row(lv, "movie.swf");
		TextView folder = row(lv, "[sub]");
		assertEquals(Typeface.ITALIC, folder.getTypeface().getStyle());

		folder.performClick();
		assertEquals(root + "/sub", a.getTitle().toString());
		// la was fetched before the click, so the same adapter is refilled in place when the
		// folder changes.
		assertEquals(1, la.getCount());
		row(lv, "..").performClick();
		assertEquals(root.getPath(), a.getTitle().toString());

		row(lv, "movie.swf").performClick();
		assertTrue(a.isFinishing());
		// The chosen path comes back as the result intent's action, not as its data or an extra.
		assertEquals(movie.getPath(), shadowOf(a).getResultIntent().getAction());
	}

	@Test
	public void aboutShowsTheIntroOnce()
	{
		FileChooserActivity a = Robolectric.setupActivity(FileChooserActivity.class);
		Menu menu = new RoboMenu(a);
		a.onPrepareOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		// Two prepares still leave one item, so preparing must not add duplicates.
		assertEquals(1, menu.size());
		assertEquals(a.getString(R.string.about), menu.getItem(0).getTitle().toString());

		a.onOptionsItemSelected(menu.getItem(0));
		assertEquals(a.getString(R.string.intro), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
