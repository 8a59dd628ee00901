/*
 * Shows a quit screen in a window without a title bar: a name label and three web image views,
 * each given a fixed image address and told to load. The quit button finishes with result 1000;
 * the install and more buttons are looked up from the layout. ViewHolder is a static nested holder
 * of one button and three image views.
 */
package com.fenlaro.moregame.thumb;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.widgets.WebImageView;

import us.draranor.swapping.puzzle.kid.doraeemon.R;

public class QuitActivity2 extends Activity {
	private WebImageView imageGame1;
	private WebImageView imageGame2;
	private WebImageView imgIcon;
	private TextView nameGame;
	private Button mBtQuit;
	private Button mBtInstall;
	private Button mBtMore;
	private static LayoutInflater inflater = null;
	private ImageLoader imageLoader;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moregame_main_quit2);

		nameGame = (TextView) findViewById(R.id.namegame);
		imgIcon = (WebImageView) findViewById(R.id.img_icon);

		imageGame1 = (WebImageView) findViewById(R.id.imageGame1);
		imageGame2 = (WebImageView) findViewById(R.id.imageGame2);
		
		imgIcon.setImageUrl("http://cdn1.iconfinder.com/data/icons/CS5/32/PS_AppIcon%202_file_document.png");
		imageGame1.setImageUrl("http://fs01.androidpit.info/ass/x89/1645489-1298007133040-160x240.jpg");
		imageGame2.setImageUrl("http://farm5.static.flickr.com/4029/4628674337_b22a29acee_m.jpg");

		// Each view's address is set above before loadImage starts fetching it.
		imgIcon.loadImage();
		imageGame1.loadImage();
		imageGame2.loadImage();

		mBtQuit = (Button) findViewById(R.id.bt_quit);
		mBtQuit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the same result code as the close button in MoreGameList, so a caller can
				// handle either screen's quit the same way.
				setResult(1000);
				finish();
			}
		});

		mBtInstall = (Button) findViewById(R.id.bt_install);

		mBtMore = (Button) findViewById(R.id.bt_more);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * Static, so holders can be created without a QuitActivity2 instance.
	 */
	public static class ViewHolder {
		public Button button;
		public ImageView icon;
		public ImageView thumb1;
		public ImageView thumb2;
	}

}
