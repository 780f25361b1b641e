/*
 * Checks four separate pieces: the store links that Market30386 and Market26910 open, the
 * lifecycle and action bar texts of Audio43740, the fallback index of AdFallbackManager, and
 * BitmapUtils.calculateInSampleSize. setUp only registers media, and each test builds what it
 * needs. Started activities are read from the application's shadow queue, and the fallback index
 * is read by reflection as a static field.
 */
package com.EvvaTor.apps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StoreAdsThemeTest {

	/**
	 * The application's shadow records the activities started both from the plain Activity and
	 * from the application context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		HostSetup.registerMedia();
	}

	/** The web URL while no store app takes market://, then market:// once one does. */
	@Test
	public void storeLinks() {
		// A plain Activity context is enough for Market30386, and the intent it starts has no
		// FLAG_ACTIVITY_NEW_TASK, so assertView expects 0.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new Market30386().runIntent(activity);
		assertView("http://play.google.com/store/search?q=pub:EvvaTor", 0);
		// Started from the application context, the intent carries FLAG_ACTIVITY_NEW_TASK.
		new Market26910().runIntent(app);
		assertView("http://play.google.com/store/apps/details?id=com.EvvaTor.apps",
				Intent.FLAG_ACTIVITY_NEW_TASK);

		String market = "market://details?id=com.EvvaTor.apps";
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store.app";
		store.activityInfo.name = "store.app.Details";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(market)), store);
		new Market26910().runIntent(app);
		assertView(market, Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	private void assertView(String uri, int newTaskFlag) {
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(uri, started.getDataString());
		// Only the NEW_TASK bit is compared, so any other flags on the intent do not matter.
		assertEquals(newTaskFlag, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** The whole lifecycle runs through the ad hooks; the action bar shows the theme's texts. */
	@Test
	public void lifecycleAndActionBar() {
		ActivityController<Audio43740> controller = Robolectric.buildActivity(Audio43740.class).setup();
		Audio43740 activity = controller.get();
		assertEquals(activity.getString(R.string.audio_title),
				activity.getSupportActionBar().getTitle().toString());
		assertEquals(activity.getString(R.string.audio_subtitle),
				activity.getSupportActionBar().getSubtitle().toString());
		// restart() runs onRestart and onStart.
		controller.pause().stop().restart().resume();
		// The back press comes before the final stop and destroy, so it runs on a resumed
		// activity.
		activity.onBackPressed();
		controller.pause().stop().destroy();
	}

	/** A null root leaves the index; every other call moves it up one; reset sets it to 0. */
	@Test
	public void fallbackIndex() throws Exception {
		// The field is static, so getInt(null) reads it without any instance.
		Field index = AdFallbackManager.class.getDeclaredField("fallbackIndex");
		index.setAccessible(true);
		AdFallbackManager manager = new AdFallbackManager();
		manager.resetFallbackIndex();
		// With a null root the index stays at 0.
		manager.showNextFallbackAd(null);
		assertEquals(0, index.getInt(null));
		FrameLayout root = new FrameLayout(app);
		// Nine calls with a real root move the index from 0 to 9.
		for (int i = 0; i < 9; i++)
			manager.showNextFallbackAd(root);
		assertEquals(9, index.getInt(null));
		manager.resetFallbackIndex();
		assertEquals(0, index.getInt(null));
	}

	@Test
	public void sampleSize() {
		// With a 1024x1024 target the result is 1 whenever a side is under 2048, as in 2047x4000
		// and 8192x1500. It is 2 at 2048x2048 and 4 at 4096x5000.
		assertEquals(1, sampleSize(1024, 1024));
		assertEquals(1, sampleSize(2047, 4000));
		assertEquals(1, sampleSize(8192, 1500));
		assertEquals(2, sampleSize(2048, 2048));
		assertEquals(4, sampleSize(4096, 5000));
	}

	private static int sampleSize(int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		// Only outWidth and outHeight are set, and no bitmap is decoded.
		return BitmapUtils.calculateInSampleSize(options, 1024, 1024);
	}
}
