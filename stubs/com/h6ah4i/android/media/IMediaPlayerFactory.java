// Stand-in for the player and audio effect factory of the android-openslmediaplayer library, which
// no registry serves: only the members this project calls, handing the work to android.media.
package com.h6ah4i.android.media;

import android.media.audiofx.BassBoost;
import android.media.audiofx.EnvironmentalReverb;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

public interface IMediaPlayerFactory {

	IBasicMediaPlayer createMediaPlayer();

	Equalizer createEqualizer(int audioSession);

	BassBoost createBassBoost(int audioSession);

	Virtualizer createVirtualizer(int audioSession);

	/** An auxiliary effect: a player sends to it through attachAuxEffect. */
	EnvironmentalReverb createEnvironmentalReverb();
}
