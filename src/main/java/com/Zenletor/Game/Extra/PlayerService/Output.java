/*
 * Lists the operations the player service offers callers: playback control, seeking and position
 * queries, the current song, and callbacks for time changes, toggles, song changes and completion.
 * Callers receive an implementation through OutputCommand.connected after binding, so these calls
 * run on the UI thread.
 */
package com.Zenletor.Game.Extra.PlayerService;

import com.Zenletor.Game.Ads.NextAction;
import com.Zenletor.Game.Extra.AudioData.Song;
import com.h6ah4i.android.media.IBasicMediaPlayer;

public interface Output {

	public void play(Song song);
	

	public boolean play();

	public boolean pause();

	public void toggle();



	public void next();

	public void back();

	public boolean haveVisualizer();
	 
	public boolean isPlaying();

	public Song getCurrSong();


	public void change(Song to);

	public void toggleInNotif();

	public void setOnPlaySongCurrentTimeChanged(
			NextAction OnPlaySongCurrentTimeChanged);

	public int getCurrentMillis();

	public boolean isInitialized();

	public void goToMillis(int millis);

	public void setOnToggle(NextAction OnToggle);

	public void setOnSongChanged(NextAction onChanged);

	public void setOnCompletionListener(IBasicMediaPlayer.OnCompletionListener listener);

	public IBasicMediaPlayer getMediaPlayer();

	
	
}
