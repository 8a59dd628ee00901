/*
 * Drives the more-games list screen under Robolectric, with the list supplied either by a local
 * HTTP server or by an address nothing listens on. The tests check the rows, the icons and the
 * market links. They check the Close and Cancel result codes as the game that opened the screen
 * receives them, and that the image loader thread ends when the activity is destroyed. Because the
 * list and icons load off the main thread, each test waits in real time and then drains the main
 * looper before reading views.
 */
package com.fenlaro.moregame.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlaro.moregame.thumb.QuitActivity2;
import com.fenlaro.puzzle.DraraNor;
import com.fenlaro.utils.LocalServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import us.draranor.swapping.puzzle.kid.doraeemon.R;

@RunWith(RobolectricTestRunner.class)
public class MoreGameTest {
	// no server answers here: the game's own list addresses are pointed at this machine
	private static final String NO_SERVER = "http://127.0.0.1:1/list.xml";

	/**
	 * Polls up to 100 times, 50 ms apart (about five seconds at most), draining the main looper
	 * each round so work posted by background threads reaches the views. It returns quietly on
	 * timeout, so the assertion after it is what reports the failure.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Builds and sets up the screen, then waits a fixed 500 ms for the reading thread before
	 * draining the looper. In this file it is only called with the unreachable address, whose
	 * failure comes back quickly.
	 */
	private static MoreGameList open(Intent intent) throws InterruptedException {
		MoreGameList screen = Robolectric.buildActivity(MoreGameList.class, intent).setup().get();
		// the list is read on a thread of its own
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/**
	 * The activity takes the list address from this extra. Intents started by the game carry their
	 * own value under the same key, which the tests overwrite with putExtra.
	 */
	private static Intent listAt(String url) {
		return new Intent().putExtra("MORE_GAME_LIST_URL", url);
	}

	@Test
	public void theListFromTheServerShowsANamedRowWithIconAndMarketButtonForEachGame() throws Exception {
		// The sample list must hold two games in this order, and the second one's package must
		// give the market id checked below.
		LocalServer server = new LocalServer().serveSampleList();
		ActivityController<MoreGameList> controller = Robolectric.buildActivity(MoreGameList.class, listAt(server.url + "/list.xml")).setup();
		MoreGameList screen = controller.get();
		final ListView list = (ListView) screen.findViewById(R.id.list);
		// Rows appear only after the background parse, so the test waits on the child count rather
		// than reading an empty list.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("Drara Nor Puzzle", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
		assertEquals("Drara Nor Memory", ((TextView) list.getChildAt(1).findViewById(R.id.text)).getText().toString());
		final ImageView icon = (ImageView) list.getChildAt(1).findViewById(R.id.image);
		// The icon's drawable is read as a BitmapDrawable, and the wait ends only once its bitmap
		// is set by the loader.
		waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
		assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());

		list.getChildAt(1).findViewById(R.id.button).performClick();
		assertEquals("market://details?id=us.draranor.memory", shadowOf(screen).getNextStartedActivity().getDataString());

		// Reaches the private loader thread by reflection so the test can check that destroying
		// the activity ends it. Renaming that field breaks this test.
		Field loaderThread = ImageLoader.class.getDeclaredField("loaderThread");
		loaderThread.setAccessible(true);
		Thread loader = (Thread) loaderThread.get(screen.adapter.imageLoader);
		controller.pause().stop().destroy();
		// The join has a two-second limit, so a thread that keeps running fails the assertion
		// instead of hanging the run.
		loader.join(2000);
		assertFalse(loader.isAlive());
		// Stops the local server with no grace delay so its port is released.
		server.server.stop(0);
	}

	@Test
	public void closeFromTheGamesQuitScreenEndsTheGameAndCancelGoesBack() throws Exception {
		DraraNor game = Robolectric.buildActivity(DraraNor.class).setup().get();
		game.quitConfirmation();
		// quitConfirmation starts the list screen. The started intent is kept so its results can
		// be fed back to the game.
		Intent quit = shadowOf(game).getNextStartedActivity();
		// putExtra changes this same intent, so the second open below also points at the
		// unreachable address.
		MoreGameList screen = open(quit.putExtra("MORE_GAME_LIST_URL", NO_SERVER));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textView1).getVisibility());
		screen.findViewById(R.id.buttonCancel).performClick();
		// Cancel returns 2000, and fed back to the game through receiveResult it leaves the game
		// running. Close returns 1000, which makes the game finish.
		assertEquals(2000, shadowOf(screen).getResultCode());
		shadowOf(game).receiveResult(quit, 2000, null);
		assertFalse(game.isFinishing());

		screen = open(quit);
		screen.findViewById(R.id.buttonClose).performClick();
		assertEquals(1000, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		shadowOf(game).receiveResult(quit, 1000, null);
		assertTrue(game.isFinishing());
	}

	@Test
	public void openedFromTheGameItHidesCloseAndItsCancelReadsClose() throws Exception {
		DraraNor game = Robolectric.buildActivity(DraraNor.class).setup().get();
		game.tryToOpenMoreGame();
		// Opened through tryToOpenMoreGame, the screen hides Close and the quit text and labels
		// Cancel as Close.
		MoreGameList screen = open(shadowOf(game).getNextStartedActivity().putExtra("MORE_GAME_LIST_URL", NO_SERVER));
		assertEquals(View.GONE, screen.findViewById(R.id.buttonClose).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.textView1).getVisibility());
		assertEquals("Close", ((Button) screen.findViewById(R.id.buttonCancel)).getText().toString());
		// The all-games button starts a view intent whose data is the address checked next.
		screen.findViewById(R.id.buttonAllGames).performClick();
		assertEquals("http://games.example", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void anUnreachableServerLeavesTheListEmptyAndTheScreenUp() throws Exception {
		MoreGameList screen = open(listAt(NO_SERVER));
		// When the list cannot be fetched no adapter is set, and the screen stays open rather than
		// finishing.
		assertNull(((ListView) screen.findViewById(R.id.list)).getAdapter());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void quitActivity2QuitReturns1000() {
		// The quit button of QuitActivity2 answers with the same 1000 code that Close uses on the
		// list screen.
		Activity quit = Robolectric.buildActivity(QuitActivity2.class).setup().get();
		quit.findViewById(R.id.bt_quit).performClick();
		assertEquals(1000, shadowOf(quit).getResultCode());
		assertTrue(quit.isFinishing());
	}
}
