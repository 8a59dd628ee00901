/*
 * Stand-in for Droid-Fu's WebImageView (no registry serves Droid-Fu): an image view that
 * fetches the picture at its URL off the UI thread and shows it, and stays blank when the
 * URL can't be had.
 */
package com.github.droidfu.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class WebImageView extends ImageView {
	private String imageUrl;

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void loadImage() {
		final String url = imageUrl;
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					post(new Runnable() {
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// the view stays blank
				}
			}
		}.start();
	}
}
