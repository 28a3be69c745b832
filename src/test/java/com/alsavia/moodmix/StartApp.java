package com.alsavia.moodmix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavia.moodmix.songqueue.SongQueueController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * Starts the app as a user meets it (README, "Start the app"): the stand-in server, then the
 * manifest's launcher activity, optionally signing in with -Dstart.email and -Dstart.password and
 * pressing Play. It
 * runs for -Dstart.seconds, then writes the screen to target/start-app.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInApp.startServer();
		MainActivity activity = StandInApp.launch();
		String email = System.getProperty("start.email", "");
		if (email.length() > 0) {
			StandInApp.signIn(activity, email, System.getProperty("start.password", ""));
			// then presses Play once the player and its queue are there, as the user would
			if (StandInApp.idleUntil(() -> StandInApp.shown(activity.findViewById(R.id.play_btn))
					&& SongQueueController.getInstance().getSongQueueDOsArrayList() != null, 30000)) {
				activity.findViewById(R.id.play_btn).performClick();
			}
		}
		StandInApp.idle(1000L * Integer.getInteger("start.seconds", 20));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start-app.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath() + "; texts on it:");
		printTexts(screen);
		server.stop();
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
