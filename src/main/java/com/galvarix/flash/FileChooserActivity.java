/*
 * Lists the current directory's entries, plus a trailing ".." row, as large text rows and lets the
 * user walk the tree until a file is picked. The adapter reads the shared dir field again on every
 * getCount and getView call. A row's click handler resolves the path stored in its tag and writes
 * it back to dir. A directory refreshes the list and title; a file is returned as the result
 * intent's action and the activity finishes.
 */
package com.galvarix.flash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class FileChooserActivity extends Activity
{
	private ListView lv;
	private ListAdapter la = new BaseAdapter()
	{
		@Override
		public int getCount()
		{
			// list() gives null when dir cannot be listed, so the count drops to 1 and only the
			// ".." row shows.
			File f = new File(dir);
			String[] fs = f.list();
			// 1 for "..", for going back
			return ((fs == null) ? 0 : fs.length) + 1;
		}

		@Override
		public Object getItem(int position)
		{
			// Rows carry their path in the view tag rather than through getItem.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			File f = new File(dir);
			String[] fs = f.list();
			final int len = (fs == null) ? 0 : fs.length;
			TextView tv = new TextView(FileChooserActivity.this);
			// The last position, equal to the listing length, is the ".." row; lower positions
			// index into the listing.
			if (position == len)
			{
				tv.setText("..");
				// The raw ".." stays in the tag and is resolved by getCanonicalPath on click, e.g.
				// "/sdcard/music/.." becomes "/sdcard".
				tv.setTag(dir + File.separatorChar + "..");
			}
			else
			{
				File tmp = new File(dir + File.separatorChar + fs[position]);
				if (tmp.isFile())
				{
					tv.setText(fs[position]);
				}
				else
				{
					// Directories are bracketed and set in serif italic to tell them from files.
					tv.setText("[" + fs[position] + "]");
					tv.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
				}
				tv.setTag(tmp.getAbsolutePath());
			}
			tv.setTextSize(30);
			tv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						String path = (String) v.getTag();
						File f = new File(path);

						// dir is set before the file check, so for a file it holds the path that
						// gets returned.
						dir = f.getCanonicalPath();
						if (f.isFile())
						{
							// FlashPlayer.onActivityResult reads the chosen path back with
							// getAction.
							setResult(0, new Intent().setAction(dir));
							finish();
						}
						else
						{
							// update list
							notifyDataSetChanged();
							updateTitle();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						// Any failure, such as an IOException from getCanonicalPath, sends the
						// list back to /sdcard.
						dir = "/sdcard";
						notifyDataSetChanged();
						updateTitle();
					}
				}
			});
			return tv;
		}
	};
	/**
	 * Read only at call time by the adapter, so declaring it after la is fine.
	 */
	private String dir = "/sdcard";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		lv = new ListView(this);
		lv.setAdapter(la);
		setContentView(lv);
		updateTitle();
	}

	private void updateTitle()
	{
		setTitle(dir);
	}

	// item 100 is the "about" entry
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The guard stops the item being added again each time the menu is prepared.
		if (null == menu.findItem(100))
			menu.add(0, 100, 0, getString(R.string.about));

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 100:
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			AlertDialog ad = ab.create();
			ad.setMessage(getString(R.string.intro));
			ad.show();
			break;

		}

		return false;
	}
}
