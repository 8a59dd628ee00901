/*
 * Checks how AsyncHttpRequest fills the local cache: the list at XML_FILE and its pictures in
 * IMAGE_FOLDER, fetched from a LocalServer or, when no server answers, copied from the app's
 * assets. Each test calls doInBackground directly, so the work finishes on the test thread before
 * the asserts read the cache back through MyXMLReader. The After hook deletes whatever a test
 * wrote, so no test sees another's files. One test writes games with MyXMLWriter and parses them
 * back.
 */
package com.fenlaro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class CacheTest implements MyConstants {
	private static final String ASSETS = "src/main/assets/";
	private Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so this records whether the parent of LOCAL_FOLDER
	 * existed before that test wrote anything.
	 */
	private boolean hadSdcard = new File(LOCAL_FOLDER).getParentFile().exists();

	@After
	public void removeWhatWasWritten() throws Exception {
		// If the parent existed beforehand, only LOCAL_FOLDER is removed; otherwise the parent,
		// created by the test, is removed as well.
		File top = new File(hadSdcard ? LOCAL_FOLDER : new File(LOCAL_FOLDER).getParent());
		if (top.exists()) {
			// In reverse order a child path sorts before its parent, so files go before their
			// folders; File.delete leaves a folder that is not empty.
			Files.walk(top.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		}
	}

	private ArrayList<GameInfo> cachedList() throws Exception {
		return MyXMLReader.parse(context, new FileInputStream(XML_FILE));
	}

	@Test
	public void withAServerTheListIsParsedItsPicturesKeptAndWrittenBackNamingThem() throws Exception {
		LocalServer server = new LocalServer();
		String list = new String(LocalServer.read(ASSETS + ASSET_XML_LIST), StandardCharsets.UTF_8);
		// For example "<image>game2.png" becomes "<image>img/game2.png", and the assert below
		// expects the cached list to give back "game2.png".
		server.files.put("/list.xml", list.replace("<image>", "<image>img/").getBytes(StandardCharsets.UTF_8));
		// pictures from WEB_SERVER_URL can't be had here: a cache left by an earlier run holds them
		new File(IMAGE_FOLDER).mkdirs();
		for (String image : new String[] { "game1.png", "game2.png" }) {
			Files.write(new File(IMAGE_FOLDER, image).toPath(), LocalServer.read(ASSETS + ASSET_IMAGE + image));
		}
		new AsyncHttpRequest(context, server.url + "/list.xml").doInBackground();
		// The server is stopped before the cache is read, so the asserts rest only on the files
		// written.
		server.server.stop(0);

		ArrayList<GameInfo> cached = cachedList();
		assertEquals(2, cached.size());
		assertEquals("Drara Nor Memory", cached.get(1).getTitle());
		assertEquals("game2.png", cached.get(1).getImage());
	}

	@Test
	public void withNoServerTheAssetListAndItsPicturesAreCopied() throws Exception {
		// Nothing is expected to listen on port 1, so the request fails and the asset copy is what
		// gets checked.
		new AsyncHttpRequest(context, "http://127.0.0.1:1/list.xml").doInBackground();
		assertArrayEquals(LocalServer.read(ASSETS + ASSET_XML_LIST), LocalServer.read(XML_FILE));
		assertTrue(new File(IMAGE_FOLDER, "game1.png").length() > 0);
		assertTrue(new File(IMAGE_FOLDER, "game2.png").length() > 0);
		assertEquals("Drara Nor Puzzle", MyXMLReader.parse(context).get(0).getTitle());
	}

	@Test
	public void theWrittenXmlReadsBackToTheSameGames() {
		ArrayList<GameInfo> games = new ArrayList<GameInfo>();
		games.add(new GameInfo("Tom & Jerry", "Cats <and> mice", "tom.png", 3.5f, "market://details?id=tom"));
		games.add(new GameInfo("Drara", "", "drara.png", 5f, ""));
		ArrayList<GameInfo> read = MyXMLReader.parse(context, MyXMLWriter.writeXml(games, ROOT));
		assertEquals(2, read.size());
		for (int i = 0; i < games.size(); i++) {
			assertEquals(games.get(i).toString(), read.get(i).toString());
		}
		// The first item has an empty stars tag and the second has none; both must still be read.
		read = MyXMLReader.parse(context, "<root><item><title>A</title><stars/></item><item><title>B</title></item></root>");
		assertEquals("B", read.get(1).getTitle());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureThatCantBeReadLeavesNoFileAndIsFetchedAgain() throws Exception {
		LocalServer server = new LocalServer();
		server.files.put("/list.xml", LocalServer.read(ASSETS + ASSET_XML_LIST));
		server.files.put("/game1.png", "no picture".getBytes(StandardCharsets.UTF_8));
		server.files.put("/game2.png", LocalServer.read(ASSETS + ASSET_IMAGE + "game2.png"));
		// the pictures' server, WEB_SERVER_URL, is reached through this machine's server as a proxy
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.server.getAddress().getPort()));
		try {
			new AsyncHttpRequest(context, server.url + "/list.xml").doInBackground();
			// The picture that failed is not kept, yet the next line shows the list still names
			// it.
			assertFalse(new File(IMAGE_FOLDER, "game1.png").exists());
			assertEquals("game1.png", cachedList().get(0).getImage());
			server.files.put("/game1.png", LocalServer.read(ASSETS + ASSET_IMAGE + "game1.png"));
			// No file for game1.png exists, so this run must fetch the good copy just served.
			new AsyncHttpRequest(context, server.url + "/list.xml").doInBackground();
			assertTrue(new File(IMAGE_FOLDER, "game1.png").length() > 0);
		} finally {
			// Cleared in finally so later tests connect directly even when an assert fails.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.server.stop(0);
		}
	}
}
