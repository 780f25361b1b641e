package com.EvvaTor.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part under Robolectric, which starts no service by itself: the app's started services
 * get their intents here, AudioService is there to bind, and the MediaPlayer knows every data
 * source as a three-second track.
 */
final class HostSetup {

	static final int TRACK_MILLIS = 3000;

	private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

	/** Call before the activity is built. */
	static void registerMedia() {
		services.clear();
		ShadowMediaPlayer.setMediaInfoProvider(
				dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AudioService.class),
				service(AudioService.class).onBind(new Intent(app, AudioService.class)));
	}

	/** The one instance of a service, created on first use as the host does. */
	@SuppressWarnings("unchecked")
	static <T extends Service> T service(Class<T> type) {
		return (T) services.computeIfAbsent(type, t -> Robolectric.buildService(type).create()).get();
	}

	/**
	 * Hands each started intent to its service and lets background tasks post back, until nothing
	 * has happened for a while.
	 */
	static void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 400) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent != null && intent.getComponent() != null) {
				try {
					Class<? extends Service> type = Class.forName(intent.getComponent().getClassName())
							.asSubclass(Service.class);
					service(type).onStartCommand(intent, 0, 1);
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				quietSince = System.currentTimeMillis();
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
}
