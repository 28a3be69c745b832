package com.alsavia.moodmix.mixes;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;
import com.alsavia.moodmix.app.MixApplication;
import com.alsavia.moodmix.fragments.GenerAdapter;
import com.alsavia.moodmix.fragments.GenreDailogFragment;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.songqueue.SongQueueController;

import java.util.List;
import java.util.Map;

import standin.StandInServer;

/** Steps the mixes tests share: sign in, open the Mixes screen, tap rows, pick programs, read the server. */
final class MixSteps {

	private MixSteps() {
	}

	/**
	 * Launches the app and signs in; returns once the player holds the user's queue. The tests of
	 * a class share one JVM: the app's statics are first set as a new process has them, as
	 * MainActivity.clearAllStaticMember and LocalModel.destroy do at sign-out.
	 */
	static MainActivity signedIn(String email, String password) {
		MainActivity.mGenerList = null;
		MainActivity.mProgramList = null;
		MainActivity.mElementList = null;
		MainActivity.mMixesPlaylist = null;
		MainActivity.mdevicePlaylist = null;
		MainActivity.nextSong = null;
		SongQueueController.getInstance().destroySongQueue();
		LocalModel.getInstance().destroy();
		MixApplication.manual = true;
		MainActivity activity = StandInApp.signedIn(email, password);
		assertTrue("signed in", StandInApp.idleUntil(() -> MainActivity.mProgramList != null && MainActivity.mElementList != null && MainActivity.mMixesPlaylist != null && !MainActivity.mMixesPlaylist.isEmpty(), 20000));
		StandInApp.idle(500);
		return activity;
	}

	/**
	 * Opens the side drawer with the bar's menu button. DrawerLayout moves its drawer in
	 * computeScroll, which runs only when the window draws, and Robolectric draws no frames: the
	 * slide is finished without animation.
	 */
	static void openDrawer(MainActivity activity) {
		activity.findViewById(R.id.slide_btn).performClick();
		activity.sliderNevigationMenuNew.mDrawerLayout.openDrawer(GravityCompat.START, false);
		assertTrue("drawer", StandInApp.idleUntil(() -> activity.sliderNevigationMenuNew.mDrawerLayout.isDrawerOpen(GravityCompat.START), 3000));
	}

	/** Taps "Mixes" in the drawer and waits for the list of mixes. */
	static void openMixes(MainActivity activity) {
		openDrawer(activity);
		activity.sliderNevigationMenuNew.mMixes.performClick();
		assertTrue("Mixes screen", StandInApp.idleUntil(() -> activity.mixFragment != null && activity.mixFragment.isResumed()
				&& StandInApp.shown(activity.findViewById(R.id.mix_playlist)), 5000));
		ListView list = activity.findViewById(R.id.mix_playlist);
		StandInApp.idleUntil(() -> list.getChildCount() == list.getCount(), 2000);
	}

	/** The row of the Mixes list that shows this name. */
	static View row(MainActivity activity, String name) {
		ListView list = activity.findViewById(R.id.mix_playlist);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.my_mixes)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Names in the Mixes list as shown. */
	static String names(MainActivity activity) {
		ListView list = activity.findViewById(R.id.mix_playlist);
		StandInApp.idle(300);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.append(((TextView) list.getChildAt(i).findViewById(R.id.my_mixes)).getText()).append(';');
		}
		return names.toString();
	}

	/** The dialog of this type that is showing, waiting for it up to 3 s. */
	static <T extends DialogFragment> T dialog(MainActivity activity, Class<T> type) {
		Object[] found = new Object[1];
		StandInApp.idleUntil(() -> {
			found[0] = find(activity.getSupportFragmentManager().getFragments(), type);
			return found[0] != null;
		}, 3000);
		assertNotNull("dialog " + type.getSimpleName(), found[0]);
		return type.cast(found[0]);
	}

	private static Object find(List<Fragment> fragments, Class<?> type) {
		for (Fragment fragment : fragments) {
			if (type.isInstance(fragment) && fragment.isResumed() && ((DialogFragment) fragment).getDialog() != null
					&& ((DialogFragment) fragment).getDialog().isShowing()) {
				return fragment;
			}
			Object child = find(fragment.getChildFragmentManager().getFragments(), type);
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	/** In the open program picker, taps the programs with these names, then its submit button. */
	static void pickPrograms(MainActivity activity, String... names) {
		GenreDailogFragment picker = dialog(activity, GenreDailogFragment.class);
		ListView programs = programList(picker.getView());
		GenerAdapter adapter = (GenerAdapter) programs.getAdapter();
		for (String name : names) {
			int position = -1;
			for (int i = 0; i < adapter.getCount() && position < 0; i++) {
				View row = adapter.getView(i, null, programs);
				if (text(row).contains(name)) {
					position = i;
				}
			}
			assertTrue("program " + name, position >= 0);
			programs.performItemClick(adapter.getView(position, null, programs), position, position);
			StandInApp.idle(100);
		}
		picker.getView().findViewById(R.id.submitButton).performClick();
		StandInApp.idleUntil(() -> !picker.isAdded(), 3000);
	}

	private static ListView programList(View view) {
		if (view instanceof ListView && ((GenerAdapter) ((ListView) view).getAdapter()).isProgramType()) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = programList(((ViewGroup) view).getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString() + ";";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	/** Drags the bar's thumb to the given progress with the finger, as a user does. */
	static void drag(SeekBar bar, int progress) {
		float y = bar.getHeight() / 2f;
		float from = x(bar, bar.getProgress());
		float to = x(bar, progress);
		long time = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, to, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, to, y, 0));
		StandInApp.idle(100);
	}

	private static float x(SeekBar bar, int progress) {
		int available = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		return bar.getPaddingLeft() + available * progress / (float) bar.getMax();
	}

	/** The server's mix of this name, or null. */
	static Map<String, Object> serverMix(StandInServer server, String name) {
		synchronized (server) {
			for (Map<String, Object> mix : server.list("playlists")) {
				if (name.equals(mix.get("name"))) {
					return mix;
				}
			}
		}
		return null;
	}

	/** The server's genre ids and values of a mix, as "genre=value,..." in its order. */
	@SuppressWarnings("unchecked")
	static String serverValues(StandInServer server, String name) {
		synchronized (server) {
			StringBuilder values = new StringBuilder();
			for (Map<String, Object> attribute : (List<Map<String, Object>>) serverMix(server, name).get("playlist_genres_attributes")) {
				values.append(values.length() > 0 ? "," : "").append(num(attribute.get("genre_id"))).append('=')
						.append(num(attribute.get("mood_board_value")));
			}
			return values.toString();
		}
	}

	/** A device's field on the server. */
	static Object device(StandInServer server, long id, String field) {
		synchronized (server) {
			for (Map<String, Object> device : server.list("devices")) {
				if (num(device.get("id")) == id) {
					return device.get(field);
				}
			}
		}
		return null;
	}

	static long num(Object value) {
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
	}
}
