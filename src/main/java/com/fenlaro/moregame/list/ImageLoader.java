/*
 * displayImage tags a view with its URL, blanks it and queues it; the loader thread takes views in
 * turn, gets each bitmap from the cache or the network, and posts it to the UI thread, where the
 * tag is compared again before the bitmap is shown.
 */
package com.fenlaro.moregame.list;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Loads the list's icons from their URLs on a thread of its own, and shows each in its view.
 */
public class ImageLoader {
	private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private LinkedBlockingQueue<ImageView> queue = new LinkedBlockingQueue<ImageView>();
	private Activity activity;
	private Thread loaderThread = new Thread() {
		@Override
		public void run() {
			try {
				while (true) {
					// Blocks until a view is queued; an interrupt while waiting here ends the loop
					// and the thread.
					final ImageView imageView = queue.take();
					// The URL is read when the view is dequeued, so a view queued twice fetches
					// its newest URL both times.
					final String url = (String) imageView.getTag();
					final Bitmap bitmap = loadBitmap(url);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// the row may show another game by now
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			} catch (InterruptedException e) {
				// stopThread
			}
		}
	};

	public ImageLoader(Activity activity) {
		this.activity = activity;
		loaderThread.start();
	}

	public void displayImage(String url, ImageView imageView) {
		imageView.setTag(url);
		imageView.setImageBitmap(null);
		queue.add(imageView);
	}

	private Bitmap loadBitmap(String url) {
		if (cache.containsKey(url)) {
			return cache.get(url);
		}
		Bitmap bitmap = null;
		try {
			InputStream in = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			// the icon stays blank
		}
		// A failed fetch stores null as well, so later requests for that URL get a blank icon
		// without a new fetch.
		cache.put(url, bitmap);
		return bitmap;
	}

	public void stopThread() {
		loaderThread.interrupt();
	}
}
