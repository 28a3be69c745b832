/*
 * Starts playback, then applies three interruptions in turn through Robolectric shadows: audio
 * focus loss, a ringing call, and the headset unplugged. Each stage needs playing to be under way,
 * so the order matters; after focus loss a tap restarts playback, while the end of a call resumes
 * it on its own.
 */
package com.alsavia.moodmix.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;

/** What the phone does to playback: audio focus taken away, a call, the headset pulled out. */
public class InterruptionsTest extends PlayerHost {

	@Test
	public void focusLossCallsAndUnpluggingPauseThePlayer() {
		MainActivity activity = signedIn("owner@cafe.example", "sunrise1");
		View play = activity.findViewById(R.id.play_btn);
		play.performClick();
		assertTrue(idleUntil(PlayerHost::playing, 20000));

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The request the app made when playback began: music stream, permanent gain.
		ShadowAudioManager.AudioFocusRequest focus = shadowOf(audio).getLastAudioFocusRequest();
		assertEquals(AudioManager.STREAM_MUSIC, focus.streamType);
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, focus.durationHint);
		// Calls the app's own listener as the system would on losing focus.
		focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertTrue(idleUntil(() -> !playing(), 3000));
		// After a pause the button shows the play drawable again.
		assertEquals(R.drawable.play, shadowOf(play.getBackground()).getCreatedFromResId());

		play.performClick();
		assertTrue(idleUntil(PlayerHost::playing, 3000));
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(idleUntil(() -> !playing(), 3000));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(idleUntil(PlayerHost::playing, 3000));

		// State 1 is plugged in and leaves playback alone; state 0, unplugged, pauses it.
		activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		idle(200);
		assertTrue(playing());
		activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		assertTrue(idleUntil(() -> !playing(), 3000));
		assertEquals(R.drawable.play, shadowOf(play.getBackground()).getCreatedFromResId());
	}
}
