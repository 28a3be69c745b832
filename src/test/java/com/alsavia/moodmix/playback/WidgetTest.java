/*
 * Adds a home screen widget for MediaAppWidgetProvider and follows it from its empty state through
 * play, pause and skip for the shop's staff user. Every read goes through getViewFor, so it sees
 * the latest views pushed to that widget id. The ProviderUpdates shadow carries updates sent by
 * provider name to the widget. Skips are checked against device 201's play rows.
 */
package com.alsavia.moodmix.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.model.SongQueueDO;
import com.minodor.moodmix.widget.MediaAppWidgetProvider;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;
import java.util.Map;

@Config(shadows = WidgetTest.ProviderUpdates.class)
public class WidgetTest extends PlayerHost {

	/** The home screen's part that Robolectric lacks: an update for the provider reaches each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class ProviderUpdates extends ShadowAppWidgetManager {
		/**
		 * Delegates to the per-id overload with the ids bound to this provider. Without it, an
		 * update addressed by ComponentName would not reach the widget that createWidget made.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	public void theWidgetShowsThePlayingSongAndItsButtonsPauseAndSkip() {
		MainActivity activity = signedIn("staff@shop.example", "staff123");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
		// The widget is created before sign-in playback starts, so its first views are the
		// empty-state ones.
		int id = widgets.createWidget(MediaAppWidgetProvider.class, R.layout.music_player_lock_screen);
		// Until a song plays, the title shows the no-songs string.
		assertEquals(activity.getString(R.string.no_songs_loaded), text(widgets.getViewFor(id).findViewById(R.id.title)));

		activity.findViewById(R.id.play_btn).performClick();
		SongQueueDO first = playsOtherThan(null, 20000);
		assertTrue(idleUntil(() -> first.getTitle().equals(text(widgets.getViewFor(id).findViewById(R.id.title))), 5000));
		assertEquals(first.getArtist_name(), text(widgets.getViewFor(id).findViewById(R.id.artist)));
		// While playing, the play control shows the pause drawable.
		assertEquals(R.drawable.lock_select_pause, icon(widgets.getViewFor(id)));

		widgets.getViewFor(id).findViewById(R.id.control_play).performClick();
		// Pause counts only once both the player has stopped and the icon has switched.
		assertTrue(idleUntil(() -> !playing() && icon(widgets.getViewFor(id)) == R.drawable.lock_select_play, 5000));

		// The skip's row lands at this index.
		int before = plays(201).size();
		widgets.getViewFor(id).findViewById(R.id.control_next).performClick();
		SongQueueDO second = playsOtherThan(first, 20000);
		List<Map<String, Object>> plays = plays(201);
		assertEquals(first.getId(), id(plays.get(before).get("song_id")));
		assertEquals(true, plays.get(before).get("skipped"));
		assertTrue(idleUntil(() -> second.getTitle().equals(text(widgets.getViewFor(id).findViewById(R.id.title))), 5000));
	}

	/**
	 * Reads which drawable resource the play control's image came from.
	 */
	private static int icon(View widget) {
		return shadowOf(((ImageView) widget.findViewById(R.id.control_play)).getDrawable()).getCreatedFromResId();
	}
}
