/*
 * Builds Audio43740 under Robolectric, with HostSetup's bound AudioService and three-second
 * tracks. Each test drives the activity through clicks, row taps, menu items and main-looper time,
 * then checks views, preferences and the service's state. The click and tap helpers call
 * runServices afterwards so that started intents and broadcasts reach the activity before any
 * assertion. The last two tests use Playlist and TimeFormatter on their own, without the activity.
 */
package com.EvvaTor.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Opening, row taps, transport buttons, seeking and shuffle/repeat through Audio43740 on the
 * shipped playlist, and the player's advance rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private Audio43740 activity;
	private AudioService service;

	@Before
	public void setUp() {
		// Must run before the activity is built, so that binding finds AudioService and the media
		// player reports the track length.
		HostSetup.registerMedia();
		// setup() takes the activity through create, start and resume. The playlist arrives only
		// once runServices lets the playlist manager answer.
		activity = Robolectric.buildActivity(Audio43740.class).setup().get();
		service = HostSetup.service(AudioService.class);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		HostSetup.runServices();
	}

	private void tapRow(int position) {
		ListView list = activity.getListView();
		// No view is passed, and the position also serves as the row id.
		list.performItemClick(null, position, position);
		HostSetup.runServices();
	}

	private View row(int position) {
		ListView list = activity.getListView();
		// Builds a new row view from the adapter, so it shows the adapter's current state rather
		// than what is laid out on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private int imageRes(int id) {
		// The resource id the drawable was created from tells which indicator icon is set.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Lets the current track play to its end. */
	private void playToEnd() {
		// Advancing the main looper by one track length lets the shadow player complete the track.
		// runServices then delivers what the service sends in reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HostSetup.TRACK_MILLIS));
		HostSetup.runServices();
	}

	@Test
	public void openShowsPlaylistAndControls() {
		// Lets the playlist manager load the four shipped tracks before the list is checked.
		HostSetup.runServices();
		String[] titles = {"Wren", "Robin", "Lark", "Finch"};
		assertEquals(titles.length, activity.getListAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) row(i).findViewById(R.id.row_title)).getText().toString());
			assertFalse(row(i).findViewById(R.id.row_current).getVisibility() == View.VISIBLE);
		}
		// Nothing has been chosen to play yet, so the title shows the placeholder and the seek bar
		// is disabled.
		assertEquals("No track", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
		assertTrue(shown(R.id.play));
		assertFalse(shown(R.id.pause));
		assertTrue(shown(R.id.prev) && shown(R.id.next));
		assertFalse(activity.findViewById(R.id.seekbar).isEnabled());
		assertEquals(R.drawable.ic_indicator_shuffle_off, imageRes(R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_indicator_repeat_off, imageRes(R.id.indicator_repeat));
		assertNotNull(((ImageView) activity.findViewById(R.id.background_image)).getDrawable());
		assertTrue(shown(R.id.background_frosting));

		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		for (int id : new int[] {R.id.share, R.id.stop, R.id.shuffle_mode, R.id.repeat_mode, R.id.refresh,
				R.id.goto_current_track})
			assertNotNull(menu.findItem(id));
	}

	@Test
	public void tappingARowPlaysIt() {
		HostSetup.runServices();
		// Row 1 is Robin, an asset track, and the tap starts it in the service.
		tapRow(1);

		assertTrue(service.isPlaying());
		assertEquals("robin.wav", service.getCurrentItem().getUri());
		assertTrue(service.getCurrentItem().isAsset());
		assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.STARTED, shadowOf(service.player).getState());
		assertTrue(shown(R.id.pause));
		assertFalse(shown(R.id.play));
		assertEquals("Robin", text(R.id.track_title));
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		assertTrue(seekBar.isEnabled());
		// The seek bar's max is the track length in ms, 3000, which TimeFormatter shows as 0:03.
		assertEquals(HostSetup.TRACK_MILLIS, seekBar.getMax());
		assertEquals("0:03", text(R.id.time_total));
		assertTrue(row(1).findViewById(R.id.row_current).getVisibility() == View.VISIBLE);
		assertFalse(row(0).findViewById(R.id.row_current).getVisibility() == View.VISIBLE);
	}

	@Test
	public void transportButtonsAndStopMenu() {
		HostSetup.runServices();
		tapRow(0);

		// Each pause hides the current time after the delay; play shows it again.
		for (int pause = 0; pause < 2; pause++) {
			click(R.id.pause);
			assertTrue(service.isPaused());
			assertTrue(shown(R.id.play));
			// Advancing by the TimeHider delay runs the scheduled hide of the current time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(activity.timeHider.delayMillis));
			assertFalse(shown(R.id.time_current));

			click(R.id.play);
			assertTrue(service.isPlaying());
			assertTrue(shown(R.id.time_current));
		}
		assertEquals("Wren", service.getCurrentItem().getTitle());

		click(R.id.next);
		assertTrue(service.isPlaying());
		assertEquals("Robin", service.getCurrentItem().getTitle());
		assertEquals("Robin", text(R.id.track_title));

		click(R.id.prev);
		assertEquals("Wren", service.getCurrentItem().getTitle());
		assertTrue(service.isPlaying());

		// Stop from the menu resets the title and leaves the service with no position, reported as
		// -1.
		shadowOf(activity).clickMenuItem(R.id.stop);
		HostSetup.runServices();
		assertTrue(service.isStopped());
		assertTrue(shown(R.id.play));
		assertEquals("No track", text(R.id.track_title));
		assertEquals(-1, service.getCurrentPosition());
	}

	@Test
	public void endOfTrackAdvancesByRepeatMode() {
		HostSetup.runServices();
		// Row 2 is Lark. Under the default repeat OFF, its end moves on to Finch.
		tapRow(2);
		playToEnd();
		assertEquals("Finch", service.getCurrentItem().getTitle());
		assertTrue(service.isPlaying());

		// OFF stops after the last track.
		playToEnd();
		assertTrue(service.isStopped());
		// The index stays on the last track even though playback has stopped.
		assertEquals(3, activity.playlist.getCurrentIndex());
		assertEquals("No track", text(R.id.track_title));

		// ONE_TRACK replays it.
		click(R.id.indicator_repeat_box);
		tapRow(3);
		playToEnd();
		assertTrue(service.isPlaying());
		assertEquals("Finch", service.getCurrentItem().getTitle());

		// ALL_TRACKS wraps to the first.
		click(R.id.indicator_repeat_box);
		// A second click has set ALL_TRACKS while Finch plays, so its end wraps to index 0.
		playToEnd();
		assertTrue(service.isPlaying());
		assertEquals("Wren", service.getCurrentItem().getTitle());
		assertEquals(0, activity.playlist.getCurrentIndex());
	}

	@Test
	public void nextAndPreviousWhileNothingPlays() {
		// Before the playlist manager has answered there is no playlist.
		click(R.id.next);
		assertEquals("There is no playlist.", ShadowToast.getTextOfLatestToast());

		// The playlist has arrived; the idle service moves its track without playing.
		HostSetup.runServices();
		click(R.id.next);
		click(R.id.next);
		assertEquals(1, activity.playlist.getCurrentIndex());
		assertTrue(service.isIdle());
		assertTrue(row(1).findViewById(R.id.row_current).getVisibility() == View.VISIBLE);
		click(R.id.prev);
		click(R.id.prev);
		assertEquals(0, activity.playlist.getCurrentIndex());
		assertTrue(service.isIdle());
		assertEquals("No track", text(R.id.track_title));

		// Play starts the track the list points at.
		click(R.id.next);
		// The next before this leaves the list on index 1, so play starts Robin.
		click(R.id.play);
		assertEquals("Robin", service.getCurrentItem().getTitle());
	}

	@Test
	public void dragSeeks() {
		HostSetup.runServices();
		tapRow(0);
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		seekBar.setProgress(2000);
		// The listener is called directly with fromUser true, the path a drag takes. Idling the
		// looper lets the seek reach the service.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
		shadowOf(Looper.getMainLooper()).idle();

		int position = service.getCurrentPosition();
		// Playback may move a little past the seek target before it is read, so a 100 ms window is
		// allowed.
		assertTrue(position >= 2000 && position < 2100);
		assertEquals("0:02", text(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatModes() {
		HostSetup.runServices();
		tapRow(1);
		// The activity keeps PLAYLIST_MODE and REPEAT_MODE in this preference file.
		SharedPreferences prefs = activity.getSharedPreferences("com.EvvaTor.apps.AudioActivity", 0);

		click(R.id.indicator_shuffle_box);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals(R.drawable.ic_indicator_shuffle_on, imageRes(R.id.indicator_shuffle));
		// Shuffling keeps the current track current and keeps all four items.
		assertEquals("Robin", activity.playlist.getCurrentItem().getTitle());
		assertEquals(4, activity.playlist.size());
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());

		// The rows on screen follow the new order (Shuffle > On again until it differs), and a tap
		// plays the track its row shows.
		while (activity.playlist.getItem(1).getTitle().equals("Robin"))
			shadowOf(activity).clickMenuItem(R.id.shuffle_mode_on);
		shadowOf(Looper.getMainLooper()).idle();
		// These are the child views laid out on screen, unlike row(), which builds new views.
		ListView list = activity.getListView();
		assertEquals(4, list.getChildCount());
		for (int i = 0; i < 4; i++)
			assertEquals(activity.playlist.getItem(i).getTitle(),
					((TextView) list.getChildAt(i).findViewById(R.id.row_title)).getText().toString());
		tapRow(0);
		assertEquals(activity.playlist.getItem(0).getTitle(), service.getCurrentItem().getTitle());

		// Starting from OFF, each click of the repeat box steps to ONE_TRACK, then ALL_TRACKS,
		// then back to OFF. The three arrays hold the expected toast, mode and icon for each step.
		String[] toasts = {"Repeating the current song.", "Repeating all songs.", "Repeat is off."};
		RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
		int[] icons = {R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all,
				R.drawable.ic_indicator_repeat_off};
		for (int i = 0; i < modes.length; i++) {
			click(R.id.indicator_repeat_box);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(modes[i].name(), prefs.getString("REPEAT_MODE", null));
			assertEquals(modes[i], service.getRepeatMode());
			assertEquals(icons[i], imageRes(R.id.indicator_repeat));
		}

		// Menu items set a mode directly instead of cycling, and onPrepareOptionsMenu must check
		// the matching radio items.
		shadowOf(activity).clickMenuItem(R.id.repeat_mode_all);
		shadowOf(activity).clickMenuItem(R.id.shuffle_mode_off);
		assertEquals(R.drawable.ic_indicator_shuffle_off, imageRes(R.id.indicator_shuffle));
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
		assertFalse(menu.findItem(R.id.repeat_mode_off).isChecked());
		assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
		assertFalse(menu.findItem(R.id.shuffle_mode_on).isChecked());
	}

	/**
	 * A sequential playlist of size asset items, where item i has the uri i.wav and the title Ti.
	 */
	private static Playlist playlist(int size, RepeatMode repeatMode) {
		Playlist playlist = new Playlist("f", "a", PlaylistMode.SEQUENTIAL, repeatMode);
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < size; i++)
			items.add(new AudioItem(i + ".wav", "T" + i, "", SourceType.ASSET));
		playlist.setItems(items);
		return playlist;
	}

	@Test
	public void playlistMovesByModes() {
		Playlist off = playlist(3, RepeatMode.OFF);
		// The first automatic move on a fresh playlist lands on index 0.
		assertTrue(off.moveToNext(AdvanceMode.AUTOMATIC));
		assertEquals(0, off.getCurrentIndex());
		off.setCurrentIndex(2);
		// With repeat OFF, moving past the last track or before the first fails, and the index
		// stays where it was.
		assertFalse(off.moveToNext(AdvanceMode.MANUAL));
		assertEquals(2, off.getCurrentIndex());
		off.setCurrentIndex(0);
		assertFalse(off.moveToPrevious());

		Playlist one = playlist(3, RepeatMode.ONE_TRACK);
		one.setCurrentIndex(1);
		// ONE_TRACK repeats only on an automatic advance. A manual next still moves from 1 to 2.
		assertTrue(one.moveToNext(AdvanceMode.AUTOMATIC));
		assertEquals(1, one.getCurrentIndex());
		assertTrue(one.moveToNext(AdvanceMode.MANUAL));
		assertEquals(2, one.getCurrentIndex());

		Playlist all = playlist(3, RepeatMode.ALL_TRACKS);
		all.setCurrentIndex(2);
		// ALL_TRACKS wraps both ways: forward from 2 to 0, then back from 0 to 2.
		assertTrue(all.moveToNext(AdvanceMode.AUTOMATIC));
		assertEquals(0, all.getCurrentIndex());
		assertTrue(all.moveToPrevious());
		assertEquals(2, all.getCurrentIndex());

		// An empty playlist cannot move, even with wrapping on.
		assertFalse(playlist(0, RepeatMode.ALL_TRACKS).moveToNext(AdvanceMode.MANUAL));
	}

	@Test
	public void shuffleKeepsCurrentItemAndFormatterShowsMinutes() {
		// With twenty items, a shuffle that leaves the order unchanged is very unlikely, so
		// hasSameOrder can be asserted false.
		Playlist playlist = playlist(20, RepeatMode.OFF);
		Playlist original = playlist(20, RepeatMode.OFF);
		playlist.setCurrentIndex(5);
		playlist.shuffle();
		assertFalse(playlist.hasSameOrder(original));
		assertEquals("T5", playlist.getCurrentItem().getTitle());
		assertEquals(20, playlist.size());
		// matches still holds after the shuffle, so it ignores order, unlike hasSameOrder.
		assertTrue(playlist.matches(original));
		assertNotEquals(-1, playlist.indexOf("19.wav"));

		// 5999 ms truncates to 5 seconds, giving 0:05. 600000 ms is 10 minutes with 0 seconds,
		// padded to 10:00.
		assertEquals("0:05", TimeFormatter.format(5999));
		assertEquals("1:15", TimeFormatter.format(75000));
		assertEquals("10:00", TimeFormatter.format(600000));
	}
}
