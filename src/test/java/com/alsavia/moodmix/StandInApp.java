package com.alsavia.moodmix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.alsavia.moodmix.songqueue.SongQueueController;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part around the app in tests and in StartApp: the stand-in server on the port that
 * surefire's moodmix.api.host names, the media that Robolectric's MediaPlayer must know, the launcher
 * intent, the services the app starts, and a main looper idled in short steps while the app's requests run.
 */
public final class StandInApp {

	/** The port of surefire's moodmix.api.host (pom property standin.port). */
	public static final int PORT = java.net.URI.create(System.getProperty("moodmix.api.host")).getPort();

	private StandInApp() {
	}

	public static StandInServer startServer() throws IOException {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationOf(source), 100));
		return StandInServer.start(PORT, Paths.get("stubs/server/seed.json"));
	}

	/** A downloaded WAV's length in ms from its header (byte rate at offset 28); three minutes for other media. */
	private static int durationOf(DataSource source) {
		try {
			Field path = DataSource.class.getDeclaredField("dataSource");
			path.setAccessible(true);
			File file = new File((String) path.get(source));
			try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
				in.seek(28);
				return (int) ((file.length() - 44) * 1000 / Integer.reverseBytes(in.readInt()));
			}
		} catch (Exception notAFile) {
			return 180000;
		}
	}

	/** The activity that launch started, for the system's later calls into it. */
	public static ActivityController<MainActivity> launched;

	/** Launches the app as from the launcher, in a new process: no service of an earlier test runs. */
	public static MainActivity launch() {
		services.clear();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		launched = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle(500);
		return launched.get();
	}

	/**
	 * Closes the app that launch started: its onDestroy clears the app's statics, as when the
	 * process goes, so the next test of the class starts from a fresh player.
	 */
	public static void close() {
		if (launched != null) {
			launched.pause().stop().destroy();
			launched = null;
		}
	}

	/** Launches the app and signs in; returns once the player holds the user's song queue. */
	public static MainActivity signedIn(String email, String password) {
		MainActivity activity = launch();
		signIn(activity, email, password);
		assertTrue("no song queue after sign-in", idleUntil(() -> SongQueueController.getInstance().getSongQueueDOsArrayList() != null
				&& SongQueueController.getInstance().getSongQueueDOsArrayList().size() > 0, 30000));
		return activity;
	}

	/** Types the e-mail and password into the sign-in form and presses its button, as a user would. */
	public static void signIn(MainActivity activity, String email, String password) {
		type((EditText) activity.findViewById(R.id.emailField), email);
		type((EditText) activity.findViewById(R.id.passwordField), password);
		activity.findViewById(R.id.loginButton).performClick();
	}

	/** Focuses the field, as a tap does, and types the text. Robolectric's activity learns its focus from the host. */
	public static void type(EditText field, String text) {
		field.requestFocus();
		shadowOf((android.app.Activity) field.getContext()).setCurrentFocus(field);
		field.setText(text);
	}

	/** Idles the main looper in short steps until the condition holds; false after timeoutMillis. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
		}
		return true;
	}

	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	/**
	 * Runs the main looper's tasks due in the next 20 ms one at a time, each followed by the
	 * services' stops and starts that it made, as a device delivers them between messages.
	 */
	private static void step() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = SystemClock.uptimeMillis() + 20;
		runServices();
		while (!looper.isIdle() || (looper.getNextScheduledTaskTime().toMillis() > 0 && looper.getNextScheduledTaskTime().toMillis() <= end)) {
			looper.runOneTask();
			runServices();
		}
		looper.idleFor(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
	}

	private static final Map<String, Service> services = new HashMap<>();
	private static int startId;

	/**
	 * The host's part that Robolectric leaves out: creates and starts the services the app starts,
	 * and destroys the ones it or they stop. A task stops a service before it starts it again.
	 * Their lifecycle is called directly, as ServiceController would idle the looper within it.
	 */
	@SuppressWarnings("unchecked")
	public static void runServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStoppedService()) != null) {
			Service service = services.remove(intent.getComponent().getClassName());
			if (service != null) {
				service.onDestroy();
			}
		}
		for (String name : new ArrayList<>(services.keySet())) {
			if (shadowOf(services.get(name)).isStoppedBySelf()) {
				services.remove(name).onDestroy();
			}
		}
		while ((intent = app.getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			Service service = services.get(name);
			if (service == null) {
				try {
					service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).get();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, service);
				service.onCreate();
			}
			service.onStartCommand(intent, 0, ++startId);
		}
	}

	public static boolean shown(View view) {
		return view != null && view.isShown();
	}
}
