// Stand-in for the media player interface of the android-openslmediaplayer library, which no
// registry serves: only the members this project calls, backed by android.media.MediaPlayer.
package com.h6ah4i.android.media;

import java.io.IOException;

public interface IBasicMediaPlayer {

	interface OnCompletionListener {
		void onCompletion(IBasicMediaPlayer mp);
	}

	interface OnPreparedListener {
		void onPrepared(IBasicMediaPlayer mp);
	}

	void setAudioStreamType(int streamtype);

	void setAuxEffectSendLevel(float level);

	void attachAuxEffect(int effectId);

	int getAudioSessionId();

	void setDataSource(String path) throws IOException;

	void prepareAsync();

	void start();

	void pause();

	void reset();

	boolean isPlaying();

	int getCurrentPosition();

	void seekTo(int msec);

	void setOnPreparedListener(OnPreparedListener listener);

	void setOnCompletionListener(OnCompletionListener listener);
}
