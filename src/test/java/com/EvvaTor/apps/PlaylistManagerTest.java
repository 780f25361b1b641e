/*
 * Drives Audio43740 under Robolectric and checks its playlist manager service through the
 * broadcasts it sends, the list the activity shows and the JSON file it saves. setUp builds and
 * sets up the activity and then runs the pending services, so every test starts after the first
 * load and expand have finished. The helpers read the application's recorded broadcast intents:
 * broadcasts() filters them, last() takes the newest, and load() takes the first one sent after a
 * count it records. The refresh progress is read through the activity's private refreshMenuItem
 * field by reflection.
 */
package com.EvvaTor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The expandable shipped playlist through the playlist manager, as Audio43740 drives it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

	/**
	 * Every action the manager broadcasts starts with this prefix, and the tests append the status
	 * name to it, for example PLAYLIST_LOADED.
	 */
	private static final String BROADCAST = "com.EvvaTor.apps.Audio43740.PlaylistManager.broadcast.";

	private ActivityController<Audio43740> controller;
	private Audio43740 activity;

	@Before
	public void setUp() {
		// Media is registered before the activity is built, because setup() already runs the
		// create, start and resume steps.
		HostSetup.registerMedia();
		controller = Robolectric.buildActivity(Audio43740.class).setup();
		activity = controller.get();
		// Services started during the activity's start only run here, so the first load and expand
		// are done before any test asserts.
		HostSetup.runServices();
	}

	@Test
	public void firstStartExpandsRefreshRebuildsStopSavesRestartReloads() throws Exception {
		// No saved file: LOAD -> NOT_LOADED -> EXPAND (m3u entry replaced by its tracks) -> saved.
		assertEquals(List.of(BROADCAST + "PLAYLIST_NOT_LOADED", BROADCAST + "PLAYLIST_EXPANDED"),
				broadcasts());
		// The titles come from the list adapter and are in playlist order.
		assertEquals(List.of("Wren", "Robin", "Lark", "Finch"), titles());
		// Index 3 is the last track taken from the M3U file, and it is kept as an asset with a
		// plain file name.
		assertEquals(SourceType.ASSET, activity.playlist.getItem(3).getSource());
		assertEquals("finch.wav", activity.playlist.getItem(3).getUri());
		assertTrue(savedFile().exists());

		// Refresh: progress in the action bar until the rebuilt playlist arrives.
		Playlist before = activity.playlist;
		// The progress view is in place right after the click, before any service has run, and
		// runServices then removes it.
		shadowOf(activity).clickMenuItem(R.id.refresh);
		assertNotNull(progress());
		HostSetup.runServices();
		assertNull(progress());
		// A refresh replaces the Playlist object instead of changing it in place, so assertNotSame
		// tells the two apart.
		assertNotSame(before, activity.playlist);
		assertEquals(4, activity.playlist.size());

		// onStop saves; onRestart reloads the saved file (not older than a day).
		before = activity.playlist;
		// Pausing and then stopping drives onStop. runServices lets the save finish before the
		// status is checked.
		controller.pause().stop();
		HostSetup.runServices();
		assertEquals(PlaylistStatus.SAVED, Audio43740_PlaylistManager.getStatus(activity));
		// restart() runs onRestart and onStart, and resume() runs onResume.
		controller.restart().resume();
		HostSetup.runServices();
		// broadcasts() keeps the whole history, including the earlier NOT_LOADED and EXPANDED, so
		// this only checks that a load happened.
		assertTrue(broadcasts().contains(BROADCAST + "PLAYLIST_LOADED"));
		assertNotSame(before, activity.playlist);
		assertEquals(List.of("Wren", "Robin", "Lark", "Finch"), titles());
	}

	@Test
	public void savedFileOlderThanMaxAgeIsNotLoaded() {
		// The file is two days old. A one-day maximum age (86400000 ms) rejects it, while a
		// maximum age of 0 loads the same file.
		assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", load(86400000L));
		assertEquals(BROADCAST + "PLAYLIST_LOADED", load(0));
		// The loaded playlist is read from the manager's static getter, not from the activity.
		assertEquals(4, Audio43740_PlaylistManager.getPlaylist().size());
	}

	@Test
	public void unreadableM3uEndsExpandingWithError() throws Exception {
		Playlist before = activity.playlist;
		// Refresh is clicked first so the manager is expanding when the replacement playlist is
		// handed over before services run.
		shadowOf(activity).clickMenuItem(R.id.refresh);
		// The handed-over playlist points at an asset folder that holds no M3U.
		Audio43740_PlaylistManager.setPlaylist(
				new PlaylistBuilder(activity).setPath("Audio43740/missing").build());
		HostSetup.runServices();
		Intent error = last();
		assertEquals(BROADCAST + "ERROR", error.getAction());
		assertEquals("ERROR_EXPANDING", error.getStringExtra("com.EvvaTor.apps.PlaylistManager.extra.STATUS"));
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio43740_PlaylistManager.getStatus(activity));
		assertNull(progress());
		// After the failed expand the activity keeps its earlier playlist.
		assertEquals(before, activity.playlist);
	}

	/** LOAD of a two-day-old saved file; gives the first broadcast it causes. */
	private String load(long maxAge) {
		// Backdating the file by 2 * 86400000 ms makes its age independent of when the test runs.
		savedFile().setLastModified(System.currentTimeMillis() - 2 * 86400000L);
		// The count is taken before the service starts, so index `sent` is the first broadcast
		// that this LOAD causes.
		int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		activity.startService(new Intent("com.EvvaTor.apps.Audio43740.PlaylistManager.action.LOAD",
				null, activity, Audio43740_PlaylistManager.class)
				.putExtra("com.EvvaTor.apps.PlaylistManager.extra.FILENAME", "Audio43740_playlist.json")
				.putExtra("com.EvvaTor.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge));
		HostSetup.runServices();
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(sent).getAction();
	}

	private File savedFile() {
		return activity.getFileStreamPath("Audio43740_playlist.json");
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<>();
		// Broadcasts from other senders are left out, as are actions ending in SAVED, so the
		// expected lists name only the load and expand outcomes.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (intent.getAction().startsWith(BROADCAST) && !intent.getAction().endsWith("SAVED"))
				actions.add(intent.getAction());
		return actions;
	}

	private Intent last() {
		List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Throws IndexOutOfBoundsException when nothing has been broadcast.
		return all.get(all.size() - 1);
	}

	private List<String> titles() {
		ListAdapter adapter = activity.getListAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((AudioItem) adapter.getItem(i)).getTitle());
		return titles;
	}

	/** The action view of the activity's refresh item: the progress while it is shown, else null. */
	private View progress() throws ReflectiveOperationException {
		Field field = Audio43740.class.getDeclaredField("refreshMenuItem");
		field.setAccessible(true);
		// The field holds an ActionBarSherlock MenuItem, and its action view is non-null only
		// while the progress is shown.
		return ((com.actionbarsherlock.view.MenuItem) field.get(activity)).getActionView();
	}
}
