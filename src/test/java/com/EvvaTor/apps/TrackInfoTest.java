/*
 * Tests the long-press Track info dialog of Audio43740 for asset, file, URL and stream tracks, and
 * checks that an activity recreate keeps the list position, the track title and the open dialog.
 * setUp maps asset descriptors to "asset@offset" keys, tags the shipped wren.wav under its key and
 * starts a ShoutcastStandIn, which tearDown closes. info() opens the dialog for one row through a
 * group-6 RoboMenuItem, runs services, reads six views through texts(), and closes the dialog with
 * its positive button. Metadata is supplied through ShadowMediaMetadataRetriever under the same
 * source string the retriever is given.
 */
package com.EvvaTor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.EvvaTor.apps.stubs.ShoutcastStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

/** Row long-press "Track info" for each kind of track, and recreate keeping the state. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

	private ActivityController<Audio43740> controller;
	private Audio43740 activity;
	/**
	 * Opened fresh for each test in setUp and closed in tearDown.
	 */
	private ShoutcastStandIn shoutcast;

	@Before
	public void setUp() throws Exception {
		HostSetup.registerMedia();
		controller = Robolectric.buildActivity(Audio43740.class).setup();
		activity = controller.get();
		HostSetup.runServices();
		// Asset descriptors are known to the retriever by their offset in the apk.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// The key built from getStartOffset matches what the transform produces when the app opens
		// the same asset.
		try (AssetFileDescriptor wren = activity.getAssets().openFd(activity.playlist.getFolder() + "/wren.wav")) {
			tag("asset@" + wren.getStartOffset(), "Ann Artist", "Bird Songs", "2001");
		}
		shoutcast = new ShoutcastStandIn(32, 128, "Dawn Chorus");
	}

	@After
	public void tearDown() throws Exception {
		shoutcast.close();
	}

	@Test
	public void infoDialogShowsTheRowsEachSourceHas() throws Exception {
		// The temp file's path is both the FILE item's URI and the retriever key under which its
		// artist and year are found.
		File file = File.createTempFile("track", ".wav");
		file.deleteOnExit();
		tag(file.getPath(), "Fay File", null, "1999");
		// Nothing listens on port 9. The album is still shown because the retriever answers from
		// its table by URL.
		tag("http://127.0.0.1:9/url.mp3", null, "Url Album", null);
		// Six rows replace the playlist, and info() is then called on indexes 0 to 5.
		activity.playlist.setItems(Arrays.asList(activity.playlist.getItem(0),
				new AudioItem(file.getPath(), "Local", "On disk.", SourceType.FILE),
				new AudioItem("http://127.0.0.1:9/url.mp3", "Remote", "", SourceType.URL),
				new AudioItem(shoutcast.getUrl(), "Radio", "Live.", SourceType.STREAM),
				new AudioItem("missing.wav", "Ghost", "Not shipped.", SourceType.ASSET),
				new AudioItem("http://127.0.0.1:1/", "Silent", "Gone.", SourceType.STREAM)));

		// The shoutcast view is hidden for the asset row, and its description comes from the
		// shipped playlist.
		assertEquals(Arrays.asList("Wren", "Ann Artist", "Bird Songs", "2001", null,
				"A one-second tone at 440 Hz."), info(0));
		assertEquals(Arrays.asList("Local", "Fay File", null, "1999", null, "On disk."), info(1));
		assertEquals(Arrays.asList("Remote", null, "Url Album", null, null, null), info(2));

		// A listener on the stand-in's stream: its status line counts it.
		try (Socket listener = new Socket("127.0.0.1", new java.net.URL(shoutcast.getUrl()).getPort())) {
			listener.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes());
			InputStream in = listener.getInputStream();
			in.read(new byte[64]);
			String nl = System.getProperty("line.separator");
			// The title view holds the track title, a blank line and the stream's title, joined
			// with the platform line separator.
			assertEquals(Arrays.asList("Radio" + nl + nl + "Dawn Chorus", null, null, null,
					"The stream is online." + nl + "Listeners: 1 (1 unique)" + nl + "Peak listeners: 1"
					+ nl + "Maximum listeners: 32" + nl + "Bitrate: 128 kbit/s", "Live."), info(3));
		}

		// No asset, no server: title and description only.
		assertEquals(Arrays.asList("Ghost", null, null, null, null, "Not shipped."), info(4));
		// Nothing answers on port 1, so the stream status stays hidden.
		assertEquals(Arrays.asList("Silent", null, null, null, null, "Gone."), info(5));
	}

	@Test
	public void cancellingTheProgressDialogCancelsTheFetch() throws Exception {
		Dialog progress;
		// A server that never answers keeps the fetch running.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// The stream points at a port that accepts the connection but never replies, so the
			// fetch stays blocked.
			activity.playlist.getItems().set(0, new AudioItem(
					"http://127.0.0.1:" + silent.getLocalPort() + "/", "Mute", "", SourceType.STREAM));
			activity.onContextItemSelected(trackInfoItem(0));
			// While the fetch blocks, the latest dialog is the progress dialog.
			progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			// Cancelling clears fetchTask and trackInfoItem and hides the dialog.
			progress.cancel();
			HostSetup.runServices();
			assertNull(activity.fetchTask);
			assertNull(activity.trackInfoItem);
			assertFalse(progress.isShowing());
		}
		// The fetch ends once the server is gone; no info dialog follows.
		HostSetup.runServices();
		// The progress dialog is still the latest one, which shows no info dialog was opened when
		// the fetch ended.
		assertSame(progress, ShadowDialog.getLatestDialog());
	}

	@Test
	@Config(qualifiers = "h240dp")
	public void recreateKeepsListPositionTrackTitleAndOpenInfoDialog() {
		// Forty lines make the description tall enough to scroll on the 240dp-high screen.
		String description = "Line\n".repeat(40);
		activity.playlist.getItems().set(0, new AudioItem("wren.wav", "Wren", description, SourceType.ASSET));
		// Selecting position 2 makes it the first visible row, which is checked after the
		// recreate.
		activity.getListView().setSelection(2);
		activity.setTrackTitle("Wren");
		activity.onContextItemSelected(trackInfoItem(0));
		HostSetup.runServices();
		ShadowDialog.getLatestDialog().findViewById(R.id.scrollview).scrollTo(0, 100);

		controller.recreate();
		// recreate() builds a new activity instance, so the field is read again.
		activity = controller.get();
		HostSetup.runServices();
		// Android shows a managed dialog again by itself; Robolectric keeps its dialogs apart
		// from Activity's own list and does not, so the test takes that step.
		activity.showDialog(2);
		// Idling the main looper lets the dialog shown again lay out and restore its state.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, activity.getListView().getFirstVisiblePosition());
		assertEquals("Wren",
				((TextView) activity.findViewById(R.id.track_title)).getText().toString());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(Arrays.asList("Wren", "Ann Artist", "Bird Songs", "2001", null,
				description), texts(dialog));
		// The scroll offset of 100 survives the recreate.
		assertEquals(100, dialog.findViewById(R.id.scrollview).getScrollY());
	}

	@Test
	public void recreateDuringAnAssetFetchBeforeThePlaylistIsBackFetchesAgain() {
		// The fetch is started and the activity is recreated before any service runs.
		activity.onContextItemSelected(trackInfoItem(0));
		controller.recreate();
		activity = controller.get();
		// Just after the recreate the new activity has no playlist until services run.
		assertNull(activity.playlist);
		// Android shows the managed progress dialog again by itself; the test takes that step.
		activity.showDialog(3);
		// Running services brings the playlist back, the asset fetch runs again, and the info
		// dialog follows.
		HostSetup.runServices();
		assertEquals(Arrays.asList("Wren", "Ann Artist", "Bird Songs", "2001", null,
				"A one-second tone at 440 Hz."), texts(ShadowDialog.getLatestDialog()));
	}

	private static void tag(String source, String artist, String album, String year) {
		// Only non-null values are added, so a missing tag leaves its view hidden.
		if (artist != null)
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		if (album != null)
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
		if (year != null)
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
	}

	private static RoboMenuItem trackInfoItem(int row) {
		RoboMenuItem item = new RoboMenuItem(row);
		// Group 6 selects Track info, and the item id is the row.
		item.setGroupId(6);
		return item;
	}

	/** Long-press menu "Track info" on a row; gives the shown dialog's title, rows and description. */
	private List<String> info(int row) {
		activity.onContextItemSelected(trackInfoItem(row));
		HostSetup.runServices();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Rules out the progress dialog, which would mean the fetch had not finished.
		assertTrue(dialog.isShowing() && !(dialog instanceof ProgressDialog));
		List<String> texts = texts(dialog);
		// Dismissing the dialog means the next info() call reads a new one.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return texts;
	}

	/** Title, then artist, album, year, shoutcast and description (null when hidden). */
	private static List<String> texts(Dialog dialog) {
		// The order of values follows ids: title, artist, album, year, shoutcast, description.
		String[] values = new String[6];
		int[] ids = { R.id.title_text, R.id.artist_text, R.id.album_text, R.id.year_text,
				R.id.shoutcast_text, R.id.description_text };
		for (int i = 0; i < ids.length; i++) {
			TextView view = dialog.findViewById(ids[i]);
			values[i] = view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
		}
		return Arrays.asList(values);
	}
}
