/*
 * Fills each list row with a game's name, its icon and a button that opens the game's market page;
 * the three arrays are read at the same position, so the icon and package arrays must be at least
 * as long as the name array, which sets the count.
 */
package com.fenlaro.moregame.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlaro.moregame.Utility.Common;

import us.draranor.swapping.puzzle.kid.doraeemon.R;

public class LazyAdapter extends BaseAdapter {
	private Activity activity;
	private String[] iconURLs;
	private String[] packageNames;
	private String[] gameNames;
	private LayoutInflater inflater;
	public ImageLoader imageLoader;

	public LazyAdapter(Activity a, String[] pIconURLs, String[] pPackageNames, String[] pGameNames) {
		activity = a;
		iconURLs = pIconURLs;
		packageNames = pPackageNames;
		gameNames = pGameNames;
		inflater = LayoutInflater.from(activity);
		imageLoader = new ImageLoader(activity);
	}

	public int getCount() {
		return gameNames.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			// A row is inflated only when the list offers none to reuse; a reused row gets every
			// field set again below.
			vi = inflater.inflate(R.layout.moregame_item, parent, false);
		}
		((TextView) vi.findViewById(R.id.text)).setText(gameNames[position]);
		imageLoader.displayImage(iconURLs[position], (ImageView) vi.findViewById(R.id.image));
		final String packageName = packageNames[position];
		// The listener is replaced on every call because a recycled row would otherwise open the
		// package of the game it showed before.
		vi.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Common.openCustomWebPageInBrowser(activity, "market://details?id=" + packageName);
			}
		});
		return vi;
	}
}
