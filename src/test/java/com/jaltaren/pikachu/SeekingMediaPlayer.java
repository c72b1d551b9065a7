package com.jaltaren.pikachu;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's player reports a seek's target while the seek is under way, as a device's does.
 */
@Implements(MediaPlayer.class)
public class SeekingMediaPlayer extends ShadowMediaPlayer {

	@Implementation
	@Override
	protected int getCurrentPosition() {
		// A negative pending seek means no seek is under way, so the shadow's own position is
		// used.
		return getPendingSeek() >= 0 ? getPendingSeek() : super.getCurrentPosition();
	}
}
