// Stand-in for the standard factory of the android-openslmediaplayer library, which no registry
// serves: players are android.media.MediaPlayer, effects come from android.media.audiofx.
package com.h6ah4i.android.media.standard;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.EnvironmentalReverb;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import com.h6ah4i.android.media.IBasicMediaPlayer;
import com.h6ah4i.android.media.IMediaPlayerFactory;

public class StandardMediaPlayerFactory implements IMediaPlayerFactory {

	private static final int PRIORITY = 0;

	final Context context;

	public StandardMediaPlayerFactory(Context context) {
		this.context = context;
	}

	@Override
	public IBasicMediaPlayer createMediaPlayer() {
		return new StandardMediaPlayer();
	}

	@Override
	public Equalizer createEqualizer(int audioSession) {
		return new Equalizer(PRIORITY, audioSession);
	}

	@Override
	public BassBoost createBassBoost(int audioSession) {
		return new BassBoost(PRIORITY, audioSession);
	}

	@Override
	public Virtualizer createVirtualizer(int audioSession) {
		return new Virtualizer(PRIORITY, audioSession);
	}

	@Override
	public EnvironmentalReverb createEnvironmentalReverb() {
		// Session 0 with an auxiliary effect type makes an effect the players send to.
		return new EnvironmentalReverb(PRIORITY, 0);
	}
}
