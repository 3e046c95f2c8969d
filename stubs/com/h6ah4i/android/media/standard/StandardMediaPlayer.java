// Stand-in for the standard player of the android-openslmediaplayer library, which no registry
// serves: IBasicMediaPlayer over android.media.MediaPlayer.
package com.h6ah4i.android.media.standard;

import android.media.MediaPlayer;

import com.h6ah4i.android.media.IBasicMediaPlayer;

import java.io.IOException;

public class StandardMediaPlayer implements IBasicMediaPlayer {

	private final MediaPlayer player = new MediaPlayer();

	@Override
	public void setAudioStreamType(int streamtype) {
		player.setAudioStreamType(streamtype);
	}

	@Override
	public void setAuxEffectSendLevel(float level) {
		player.setAuxEffectSendLevel(level);
	}

	@Override
	public void attachAuxEffect(int effectId) {
		player.attachAuxEffect(effectId);
	}

	@Override
	public int getAudioSessionId() {
		return player.getAudioSessionId();
	}

	@Override
	public void setDataSource(String path) throws IOException {
		player.setDataSource(path);
	}

	@Override
	public void prepareAsync() {
		player.prepareAsync();
	}

	@Override
	public void start() {
		player.start();
	}

	@Override
	public void pause() {
		player.pause();
	}

	@Override
	public void reset() {
		player.reset();
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public void seekTo(int msec) {
		player.seekTo(msec);
	}

	@Override
	public void setOnPreparedListener(final OnPreparedListener listener) {
		player.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.onPrepared(StandardMediaPlayer.this);
			}
		});
	}

	@Override
	public void setOnCompletionListener(final OnCompletionListener listener) {
		player.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onCompletion(StandardMediaPlayer.this);
			}
		});
	}
}
