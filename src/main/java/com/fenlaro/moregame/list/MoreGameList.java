/*
 * Shows a list of games read from an XML feed, with buttons that finish the activity with a result
 * code or open a web page. onCreate starts a worker thread that downloads and parses the feed into
 * three parallel arrays, then posts back through a Handler to build the list adapter on the UI
 * thread. Those arrays are the state shared by the two threads: they are written only in the
 * background and read only after the post. onDestroy stops the adapter's image loader and detaches
 * the adapter.
 */
package com.fenlaro.moregame.list;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlaro.moregame.Utility.Common;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import us.draranor.swapping.puzzle.kid.doraeemon.R;

public class MoreGameList extends Activity
{
	/**
	 * Starts as an empty array rather than null, so the length checks in _showInUI still work when
	 * the download fails and nothing is assigned.
	 */
	String[] iconURLSet = new String[] {};

	String[] gamenameSet = new String[] {};

	String[] packagenameSet = new String[] {};

	Activity		activity;
	ListView		list;
	LazyAdapter		adapter;

	public View.OnClickListener	listenerbuttonClose		= new View.OnClickListener()
														{
															@Override
															public void onClick(View arg0)
															{
																// Close finishes with 1000 and Cancel with 2000,
																// letting the starting activity tell the two apart.
																setResult(1000);
																finish();
															}
														};

	public View.OnClickListener	listenerbuttonCancel	= new View.OnClickListener()
														{
															@Override
															public void onClick(
																	View arg0)
															{
																setResult(2000);
																finish();
															}
														};

	public View.OnClickListener	listenerbuttonAllGames	= new View.OnClickListener()
														{
															@Override
															public void onClick(
																	View arg0)
															{
																Common.openCustomWebPageInBrowser(MoreGameList.this,
																		"http://games.example"  );
															}
														};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moregame_moregamelayout);

		// Created in onCreate, so it is bound to the main thread's looper and the posted runnable
		// runs _showInUI where views may be touched.
		final Handler uiThreadCallback = new Handler();
		final Runnable runInUIThread = new Runnable() {
			@Override
			public void run()
			{
				_showInUI();
			}
		};
		new Thread()
		{
			@Override
			public void run()
			{
				_doInBackgroundPost();
				// Posted even when the download failed, so _showInUI always runs and decides from
				// the array lengths whether there is anything to show.
				uiThreadCallback.post(runInUIThread);
			}
		}.start();

		Button btClose = (Button) findViewById(R.id.buttonClose);
		btClose.setOnClickListener(listenerbuttonClose);
		Button btCancel = (Button) findViewById(R.id.buttonCancel);
		btCancel.setOnClickListener(listenerbuttonCancel);
		Button btAllgame = (Button) findViewById(R.id.buttonAllGames);
		btAllgame.setOnClickListener(listenerbuttonAllGames);
		
		TextView quittextview = (TextView) findViewById(R.id.textView1);
		
		// The starting intent must carry extras: getExtras() returns null when there are none. An
		// absent flag reads as false, so all three views stay visible.
		if (getIntent().getExtras().getBoolean("DISABLE_CLOSE_APP_BUTTON_IN_GAME")) {
			btClose.setVisibility(View.GONE);
			// With the close button hidden, Cancel is relabelled to act as close but still
			// finishes with result 2000.
			btCancel.setText("Close");
			quittextview.setVisibility(View.GONE);
		}
	}

	private void _doInBackgroundPost()
	{
		try
		{
			try
			{
				Bundle bundle = getIntent().getExtras();

				URL url;
				if (bundle.getString("MORE_GAME_LIST_URL") != null && 
						bundle.getString("MORE_GAME_LIST_URL").contains("http://")) 
				{
					url = new URL(
							bundle.getString("MORE_GAME_LIST_URL"));
				}
				else 
				{
					url = new URL(
							"http://adserver.example/ads_controller.xml");
				}
				
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				try
				{
					// Turning off external entities keeps the parser from fetching resources the
					// feed refers to; parsers that reject these features throw, and the feed is
					// then parsed without them.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e)
				{
					// parser does not support these features
				}
				XMLHandler myExampleHandler = new XMLHandler();
				xr.setContentHandler(myExampleHandler);
				InputStream in = url.openStream();
				// The finally block closes the stream whether parsing succeeds or throws.
				try
				{
					xr.parse(new InputSource(in));
				} finally
				{
					in.close();
				}

				ParsedDataSet parsedDataSet = myExampleHandler.getParsedData();

				// Reached only after a complete parse, so on any failure the arrays keep their
				// empty initial values.
				iconURLSet = parsedDataSet.getExtractedIconURLStrings();
				gamenameSet = parsedDataSet.getExtractedAppNameStrings();
				packagenameSet = parsedDataSet
						.getExtractedPackageNameStrings();
			} catch (Exception e)
			{
				// Failures are only logged; the worker thread goes on to post the UI callback.
				e.printStackTrace();
			} catch (Error er)
			{
				er.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void _showInUI()
	{
		// LazyAdapter indexes the three arrays in parallel, so the list is built only when there
		// is at least one entry and all three lengths match; otherwise the list view is left
		// without an adapter.
		if (iconURLSet.length > 0	&& iconURLSet.length == packagenameSet.length && packagenameSet.length == gamenameSet.length) 
		{
			list = (ListView) findViewById(R.id.list);
			adapter = new LazyAdapter(MoreGameList.this, iconURLSet,
					packagenameSet, gamenameSet);
			list.setAdapter(adapter);
		}
	}

	@Override
	public void onDestroy()
	{
		// adapter and list are null when nothing was shown, so both are checked before the image
		// loader is stopped and the adapter is cleared.
		if(adapter != null) {
			adapter.imageLoader.stopThread();
		}
		if(list != null ) {
			list.setAdapter(null);
		}
		super.onDestroy();
	}

}
