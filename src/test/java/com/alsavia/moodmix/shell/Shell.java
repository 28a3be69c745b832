package com.alsavia.moodmix.shell;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.StandInApp;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Steps the app-shell tests share: a signed-in player, and the drawer's rows. */
final class Shell {

	private Shell() {
	}

	/**
	 * Launches the app and signs in as a user would; returns once the player shows the user's
	 * location and holds a queue.
	 */
	static MainActivity signedIn(String email, String password) {
		MainActivity activity = StandInApp.signedIn(email, password);
		assertTrue(StandInApp.idleUntil(() -> activity.bizAdminManager.currentLocPlayerTextView != null
				&& activity.bizAdminManager.currentLocPlayerTextView.getText().length() > 0, 20000));
		StandInApp.idle(500);
		return activity;
	}

	/** The controller of the app launched by signedIn, for the system's calls into it. */
	static ActivityController<MainActivity> app() {
		return StandInApp.launched;
	}

	/** Opens the side menu with its button and taps one of its rows. */
	static void drawerRow(MainActivity activity, int rowId) {
		View menu = activity.findViewById(R.id.menuContainerLinearLayout);
		activity.findViewById(R.id.slide_btn).performClick();
		assertTrue(frames(activity, () -> activity.mDrawerLayout.isDrawerOpen(menu)));
		activity.findViewById(rowId).performClick();
		frames(activity, () -> !activity.mDrawerLayout.isDrawerVisible(menu));
		StandInApp.idle(500);
	}

	/**
	 * Idles while drawing the screen, as the display would: the drawer slides in computeScroll and
	 * a view animation steps in draw, which only a drawn frame calls. Each frame is stamped with
	 * the clock as ViewRootImpl.draw does; under Robolectric its surface is not valid, so it stops
	 * before that. True once the condition holds, false after two seconds.
	 */
	static boolean frames(Activity activity, BooleanSupplier condition) {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Object attachInfo = ReflectionHelpers.getField(screen, "mAttachInfo");
		return StandInApp.idleUntil(() -> {
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
			screen.draw(new Canvas(bitmap));
			return condition.getAsBoolean();
		}, 2000);
	}
}
