/*
 * Checks the ringtone, notification, alarm and share actions of Audio43740, reached from its
 * long-press and options menus. setUp registers media, mounts external storage, sets up the
 * activity and runs its services, so the first row holds a shipped asset track. longPress passes
 * onContextItemSelected a RoboMenuItem that carries only a group id; groups 1 to 3 set a sound of
 * the type at index group - 1, and group 4 shares. Results are read from the default sound URIs,
 * the MediaStore row, the latest toast, and the services and activities recorded by Robolectric's
 * shadows.
 */
package com.EvvaTor.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.ShareActionProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

/** Ringtone, notification and alarm sound, and share, from Audio43740's menus. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneShareTest {

	private Audio43740 activity;

	@Before
	public void setUp() {
		HostSetup.registerMedia();
		// Storage has to be mounted for the copies to be made, and refusalsToastAndStartNothing
		// unmounts it to get its last refusal.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Audio43740.class).setup().get();
		HostSetup.runServices();
	}

	/** Long-press menu item of the given group on the first row. */
	private void longPress(int group) {
		// The item id 0 stands for the first row of the list.
		RoboMenuItem item = new RoboMenuItem(0);
		item.setGroupId(group);
		activity.onContextItemSelected(item);
	}

	@Test
	public void eachTypeBecomesTheDefaultCopyOfTheTrack() throws Exception {
		AudioItem track = activity.playlist.getItem(0);
		// The expected bytes are read straight from the source tree's asset folder, so they are
		// compared against the shipped file itself.
		byte[] audio = Files.readAllBytes(new File("src/main/assets/" + activity.playlist.getFolder(),
				track.getUri()).toPath());
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
				RingtoneManager.TYPE_ALARM};
		String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE,
				MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_ALARM};
		// Groups 1, 2 and 3 line up with indexes 0, 1 and 2 of types and flags.
		for (int group = 1; group <= 3; group++) {
			// Clearing the recorded broadcasts before each press means await can only find this
			// round's RINGTONE_SET.
			shadowOf(activity.getApplication()).clearBroadcastIntents();
			longPress(group);
			AudioCacheServiceTest.await("com.EvvaTor.apps.SetRingtoneService.RINGTONE_SET");
			// The default URI for this type points at the copy that the service made.
			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, types[group - 1]);
			try (InputStream copy = activity.getContentResolver().openInputStream(uri);
					Cursor row = activity.getContentResolver().query(uri,
							new String[] {flags[group - 1], MediaStore.MediaColumns.TITLE}, null, null, null)) {
				// The copy is byte for byte the same as the asset. Its MediaStore row has the
				// matching IS_ flag set to 1 and carries the track's title.
				assertArrayEquals(audio, copy.readAllBytes());
				assertTrue(row.moveToFirst());
				assertEquals(1, row.getInt(0));
				assertEquals(track.getTitle(), row.getString(1));
			}
		}
	}

	private void assertRefused(int group, int message, int type) {
		longPress(group);
		// The refusal message is formatted with the name of the sound type, such as
		// notification_sound.
		assertEquals(activity.getString(message, activity.getString(type)), ShadowToast.getTextOfLatestToast());
		// Asserting that no service started shows the refusal happens in the activity, before
		// SetRingtoneService is started.
		assertNull(shadowOf(activity.getApplication()).getNextStartedService());
	}

	@Test
	public void refusalsToastAndStartNothing() {
		// With no phone radio, the ringtone is refused with the wifi message, but the alarm in
		// group 3 still starts SetRingtoneService.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		longPress(1);
		assertEquals(activity.getString(R.string.unable_to_set_ringtone_on_wifi),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity.getApplication()).getNextStartedService());
		longPress(3);
		assertEquals(SetRingtoneService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());

		// Making row 0 a live stream gets the notification refused with its own message while the
		// phone type is still NONE.
		activity.playlist.getItems().set(0, new AudioItem("http://127.0.0.1/live", "Live", "", SourceType.STREAM));
		assertRefused(2, R.string.unable_to_set_live_stream, R.string.notification_sound);
		// With storage unmounted, the alarm is refused even though a phone type does not block it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertRefused(3, R.string.unable_to_set_no_external_storage, R.string.alarm_sound);
	}

	@Test
	public void shareFromRowAndOptionsMenu() throws Exception {
		// org.json accepts unquoted keys and values. The share text for this item is the title,
		// then the artist and year in parentheses, then the URI.
		AudioItem stream = AudioItem.fromJSON(new JSONObject(
				"{uri:'http://127.0.0.1/live', title:Live, source:STREAM, artist:Wren, year:'2020'}"));
		activity.playlist.getItems().set(0, stream);
		// Group 4 shares the row as an ACTION_SEND text/plain intent.
		longPress(4);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals(activity.getString(R.string.listening_to, "Live (Wren, 2020) http://127.0.0.1/live"),
				sent.getStringExtra(Intent.EXTRA_TEXT));

		// An ActionBarSherlock MenuBuilder lets the test inspect the provider that
		// onCreateOptionsMenu attaches to the share item.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
		// ActivityChooserModel is reached by reflection under the history file name
		// "share_history.xml", which gives the intent the provider currently holds.
		Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel")
				.getMethod("get", Context.class, String.class);
		get.setAccessible(true);
		Object model = get.invoke(null, activity, "share_history.xml");
		Method getIntent = model.getClass().getMethod("getIntent");
		getIntent.setAccessible(true);
		Intent shared = (Intent) getIntent.invoke(model);
		shadowOf(activity).clickMenuItem(R.id.share);
		Intent fromMenu = shadowOf(activity).getNextStartedActivity();
		assertEquals("text/plain", shared.getType());
		// The text the provider holds is the same text that clicking the share item sends.
		assertEquals(fromMenu.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT));
		// Formatting listening_to with an empty argument gives its fixed prefix.
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.listening_to, "")));

		// While a track plays, the options menu shares its title, and a stream's URI after it.
		String[] played = {"Listening to Live http://127.0.0.1/live", "Listening to Robin"};
		for (int row = 0; row < played.length; row++) {
			// Clicking a row starts playback, and runServices lets it begin before share is
			// clicked.
			activity.getListView().performItemClick(null, row, row);
			HostSetup.runServices();
			shadowOf(activity).clickMenuItem(R.id.share);
			assertEquals(played[row], shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		}
	}
}
