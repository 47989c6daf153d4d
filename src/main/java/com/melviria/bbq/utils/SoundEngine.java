/*
 * Loads three effects into one SoundPool at construction and plays each by the sample id that load
 * returned, at full volume, priority 1 and normal rate.
 */
package com.melviria.bbq.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.melviria.bbq.usa.google.R;

/**
 * Plays the game's sound effects.
 */
public class SoundEngine {
	private final SoundPool soundPool;
	private final int bounce;
	private final int hit;
	private final int applause;

	public SoundEngine(Context context) {
		// At most 4 streams play at once. A further play stops the lowest-priority stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		bounce = soundPool.load(context, R.raw.sound_bounce, 1);
		hit = soundPool.load(context, R.raw.sound_hit, 1);
		applause = soundPool.load(context, R.raw.sound_applause, 1);
	}

	public void playSound_bounce() {
		soundPool.play(bounce, 1f, 1f, 1, 0, 1f);
	}

	/** loop is how many times the sound repeats after the first play. */
	public void playSound_hit(int loop) {
		soundPool.play(hit, 1f, 1f, 1, loop, 1f);
	}

	public void playSound_applause() {
		soundPool.play(applause, 1f, 1f, 1, 0, 1f);
	}
}
