/*
 * Drives the player's notification through each of its controls for the shop's staff user. The
 * checks run in order: play, pause, skip, the icon action, then close. Each step acts on the
 * notification posted under id 1, and every read rebuilds its views from the latest posted
 * content. Skips are checked against the server's play rows for device 201.
 */
package com.alsavia.moodmix.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.model.SongQueueDO;
import com.alsavia.moodmix.notification.NotiService;
import com.alsavia.moodmix.services.NotificationPlayerControlReceiver;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class NotificationControlTest extends PlayerHost {

	@Test
	public void theNotificationShowsTheSongAndItsButtonsPauseSkipShowAndClose() {
		MainActivity activity = signedIn("staff@shop.example", "staff123");
		activity.findViewById(R.id.play_btn).performClick();
		SongQueueDO first = playsOtherThan(null, 20000);
		// The play button shows the pause drawable only once playback has started, so this also
		// waits for the first post.
		assertTrue(idleUntil(() -> icon(activity) == R.drawable.notification_pause, 5000));
		assertEquals(first.getTitle(), text(notification(activity).findViewById(R.id.title_text)));
		// Its channel lets the system show it.
		assertEquals(NotificationManager.IMPORTANCE_LOW, manager(activity).getNotificationChannel(shadowOf(manager(activity)).getNotification(1).getChannelId()).getImportance());

		// Clicking the rebuilt view's play button pauses the song; the icon then flips to the play
		// drawable.
		notification(activity).findViewById(R.id.notification_play_button).performClick();
		assertTrue(idleUntil(() -> !playing() && icon(activity) == R.drawable.notification_play, 5000));

		// The skip's row is appended, so its index is this count.
		int before = plays(201).size();
		notification(activity).findViewById(R.id.notification_next).performClick();
		SongQueueDO second = playsOtherThan(first, 20000);
		List<Map<String, Object>> plays = plays(201);
		// A skip is recorded as a play of the song heard, with skipped set to true.
		assertEquals(first.getId(), id(plays.get(before).get("song_id")));
		assertEquals(true, plays.get(before).get("skipped"));
		assertTrue(idleUntil(() -> second.getTitle().equals(text(notification(activity).findViewById(R.id.title_text))), 5000));

		// Nothing in the app sends the icon action; the receiver brings the player to the front.
		activity.sendBroadcast(new Intent(NotiService.ACTION_ICON).setClass(activity, NotificationPlayerControlReceiver.class));
		// Polling uses peek so that the started intent is still there for getNextStartedActivity
		// to read and check.
		assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		notification(activity).findViewById(R.id.notification_close).performClick();
		// Close has to both finish the activity and cancel notification 1; getNotification(1)
		// returning null shows the cancel.
		assertTrue(idleUntil(() -> activity.isFinishing() && shadowOf(manager(activity)).getNotification(1) == null, 5000));
	}

	private static NotificationManager manager(MainActivity activity) {
		return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static View notification(MainActivity activity) {
		// Applying contentView to a fresh parent gives a new view tree from whatever is posted
		// now, so a view kept from an earlier call would show stale state.
		return shadowOf(manager(activity)).getNotification(1).contentView.apply(activity, new FrameLayout(activity));
	}

	private static int icon(MainActivity activity) {
		// getCreatedFromResId gives the drawable resource the button's image was loaded from,
		// which lets the check compare it with R.drawable ids.
		return shadowOf(((ImageView) notification(activity).findViewById(R.id.notification_play_button)).getDrawable()).getCreatedFromResId();
	}
}
