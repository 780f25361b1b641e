/*
 * Drives AudioCacheService by started intents under Robolectric and checks the broadcasts the
 * shadow application records. A local HttpServer supplies the downloads. One path holds its
 * response partway so a cancel can arrive mid-download, and the last test calls switchCache
 * directly to check the order of save and load.
 */
package com.EvvaTor.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The audio cache service run through its intents, with a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	static final String BROADCAST = "com.EvvaTor.apps.AudioCache.broadcast.";
	/**
	 * The body every audio path serves. The downloaded file is compared with it byte for byte.
	 */
	private static final byte[] AUDIO = {'I', 'D', '3', 1, 2, 3};
	private HttpServer server;
	private String base;
	private AudioCacheService service;
	/**
	 * Stays closed until the cancel test or tearDown counts it down. The /slow.mp3 handler waits
	 * on it between its two writes, for at most ten seconds.
	 */
	private final CountDownLatch rest = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		HostSetup.registerMedia();
		service = HostSetup.service(AudioCacheService.class);
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/slow.mp3", exchange -> {
			// A length of 0 sends the body chunked with no declared length, so the client can read
			// the first six bytes before the rest is written.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(AUDIO);
			exchange.getResponseBody().flush();
			try {
				rest.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.getResponseBody().write(AUDIO);
			exchange.close();
		});
		// Catch-all for every other path. It serves the same six bytes with a declared length,
		// typed text/html when the path ends in .html and audio/mpeg otherwise.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			exchange.getResponseHeaders().set("Content-Type",
					path.endsWith(".html") ? "text/html; charset=utf-8" : "audio/mpeg");
			exchange.sendResponseHeaders(200, AUDIO.length);
			exchange.getResponseBody().write(AUDIO);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		// Releases any slow handler still waiting before the server stops.
		rest.countDown();
		server.stop(0);
	}

	/** The first broadcast of action since the last clear, waiting for the services to send it. */
	static Intent await(String action) {
		// At most 20 rounds. Each runServices call lasts until 400 ms pass with no new started
		// intent, so a missing broadcast fails after a bounded wait.
		for (int tries = 0; tries < 20; tries++) {
			HostSetup.runServices();
			Intent intent = find(action);
			if (intent != null) {
				return intent;
			}
		}
		throw new AssertionError("No broadcast " + action);
	}

	static Intent find(String action) {
		Application app = RuntimeEnvironment.getApplication();
		// Broadcasts are kept in send order, so this returns the earliest match.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	/** Sends an action with one extra to the service the way Audio43740 does, awaits a broadcast. */
	private static Intent send(String action, String extra, String value, String awaited) {
		Application app = RuntimeEnvironment.getApplication();
		// Clearing first means that await and find see only the broadcasts this request causes.
		shadowOf(app).clearBroadcastIntents();
		// An explicit intent to the service class. HostSetup.runServices hands it to the service,
		// because Robolectric starts none itself.
		Intent intent = new Intent("com.EvvaTor.apps.AudioCache.action." + action, null, app,
				AudioCacheService.class);
		intent.putExtra(extra, value);
		app.startService(intent);
		return await(BROADCAST + awaited);
	}

	private List<String> statuses() {
		List<String> result = new ArrayList<>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Keeps only STATUS_CHANGE broadcasts, in send order, so the list is the item's
			// sequence of statuses.
			if ((BROADCAST + "STATUS_CHANGE").equals(intent.getAction())) {
				result.add(intent.getStringExtra("com.EvvaTor.apps.extra.STATUS"));
			}
		}
		return result;
	}

	@Test
	public void downloadIsCachedOnceAndDeleted() throws Exception {
		String uri = base + "wren.mp3";
		Intent done = send("DOWNLOAD", "com.EvvaTor.apps.extra.FROM_URI", uri, "DOWNLOADED");
		String path = service.getItemPath(uri);
		assertEquals(path, done.getStringExtra("com.EvvaTor.apps.extra.TO_PATH"));
		assertTrue(path.startsWith(service.getCacheDirectory()));
		assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
		assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses());
		assertTrue(find(BROADCAST + "DOWNLOADING") != null && service.isItemCached(uri));

		// A second request for a cached URI answers ALREADY_IN_CACHE and starts no new download.
		// send cleared the earlier broadcasts, so find sees no DOWNLOADING.
		send("DOWNLOAD", "com.EvvaTor.apps.extra.FROM_URI", uri, "ALREADY_IN_CACHE");
		assertNull(find(BROADCAST + "DOWNLOADING"));
		assertEquals(path, service.getItemPath(uri));

		// Deleting removes both the file and the cached flag, and the item's status goes back to
		// READY.
		send("DELETE", "com.EvvaTor.apps.extra.FROM_URI", uri, "DELETED");
		assertFalse(new File(path).exists() || service.isItemCached(uri));
		assertEquals(ItemStatus.READY, service.getItemStatus(uri));
	}

	@Test
	public void cancelStopsTheDownloadUnderWay() {
		String uri = base + "slow.mp3";
		// Once DOWNLOADING arrives, the first six bytes are in while the handler holds back the
		// rest on the latch, so the cancel lands mid-transfer.
		send("DOWNLOAD", "com.EvvaTor.apps.extra.FROM_URI", uri, "DOWNLOADING");
		service.cancelDownload(uri);
		HostSetup.runServices();
		// Lets the handler finish its response, so the download's read is no longer blocked.
		rest.countDown();
		await("com.EvvaTor.apps.FileDownloader.broadcast.CANCELLED");
		assertEquals(ItemStatus.CANCELLED, service.getItemStatus(uri));
		assertFalse(new File(service.getItemPath(uri)).exists());
	}

	@Test
	public void htmlIsRefused() {
		String uri = base + "page.html";
		// The .html path is served as text/html. The service answers ERROR with that type in the
		// FILE extra, never broadcasts DOWNLOADING and leaves no file behind.
		Intent error = send("DOWNLOAD", "com.EvvaTor.apps.extra.FROM_URI", uri, "ERROR");
		assertTrue(error.getStringExtra("com.EvvaTor.apps.extra.FILE").contains("text/html"));
		assertEquals(ItemStatus.ERROR, service.getItemStatus(uri));
		assertFalse(new File(service.getItemPath(uri)).exists() || service.isItemCached(uri));
		assertNull(find(BROADCAST + "DOWNLOADING"));
	}

	@Test
	public void cacheRoundTripsAndSwitchSavesFirst() {
		// Seeds one downloaded entry directly, with no download, so the save and load round trip
		// has content to carry.
		service.setItemPath("http://x/a.mp3", "/cache/a");
		service.setItemSizeAndStatus("http://x/a.mp3", 6, ItemStatus.DOWNLOADED);
		ItemCache before = service.cache;
		send("SAVE_CACHE", "com.EvvaTor.apps.extra.FILENAME", "one.dat", "SAVED");
		send("LOAD_CACHE", "com.EvvaTor.apps.extra.FILENAME", "one.dat", "LOADED");
		// Loading replaces the cache object instead of filling the old one, yet the entry survives
		// through one.dat.
		assertNotSame(before, service.cache);
		assertEquals("/cache/a", service.getItemPath("http://x/a.mp3"));
		assertEquals(ItemStatus.DOWNLOADED, service.getItemStatus("http://x/a.mp3"));

		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		// Called directly, not by intent. The checks then require that the current cache is saved
		// under one.dat before two.dat is loaded, and that two.dat holds no entry for the seeded
		// URI.
		service.switchCache("two.dat");
		Intent loaded = await(BROADCAST + "LOADED");
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertTrue(sent.indexOf(find(BROADCAST + "SAVED")) < sent.indexOf(loaded));
		assertEquals("one.dat", find(BROADCAST + "SAVED").getStringExtra("com.EvvaTor.apps.extra.FILENAME"));
		assertEquals("two.dat", loaded.getStringExtra("com.EvvaTor.apps.extra.FILENAME"));
		assertFalse(service.hasItem("http://x/a.mp3"));
	}
}
