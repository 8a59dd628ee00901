/*
 * Opens outside pages: each public method builds a Uri and passes it to view, which starts a view
 * intent and only logs when no app on the device can take it.
 */
package com.fenlaro.moregame.Utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Common {

	public static void openCustomWebPageInBrowser(Context context, String url) {
		view(context, Uri.parse(url));
	}

	public static void openAndSubmitSearchQueryToMarket(Context context, String query) {
		// Uri.encode keeps spaces and symbols from breaking the query, so "word puzzle" becomes
		// "word%20puzzle".
		view(context, Uri.parse("market://search?q=" + Uri.encode(query)));
	}

	private static void view(Context context, Uri uri) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			// no browser or market on the device: the game stays where it is
			e.printStackTrace();
		}
	}
}
