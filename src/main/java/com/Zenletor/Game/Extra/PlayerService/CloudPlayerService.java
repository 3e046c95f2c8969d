/*
 * Wraps the application's shared IBasicMediaPlayer as an Output. play(Song) resets the player and
 * prepares it asynchronously, and the prepared listener set in onCreate starts playback, so
 * prepared is false from each play(Song) until that callback. Every state change goes through
 * changed(), which runs the song-changed action, messages the bound Messengers, then calls the
 * app's state listener, updates the DataManager's position and posts the notification, in that
 * order. Clients use PlayerServiceBinder to register Messengers or get this Output.
 */
package com.Zenletor.Game.Extra.PlayerService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.Zenletor.Game.Ads.NextAction;
import com.Zenletor.Game.Extra.AudioData.Song;
import com.ObvaTro.OnlineMusicPlayer.R;
import com.h6ah4i.android.media.IBasicMediaPlayer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays songs through the application's media player and tells every registered Messenger of each
 * change. The playlist it walks is the application's DataManager.
 */
public class CloudPlayerService extends Service implements Output {

	/**
	 * Prefix for the notification's intent actions, for example ACTION + "ACTION_NEXT".
	 */
	private static final String ACTION = "com.Zenletor.Game.Extra.PlayerService.CloudPlayerService.";
	/**
	 * The same id is used for notify and cancel, so each change replaces the one notification.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL = "player";

	/** The ordinal is the what of the message sent to registered messengers. */
	public enum Notify {
		/**
		 * The ordinals 0, 1 and 2 become Message.what, so reordering these constants changes what
		 * clients receive.
		 */
		CHANGED, STARTED, STOPPED
	}

	public interface TrackPrepareListener {
		void onPrepared(IBasicMediaPlayer mp);

		void onLoading(IBasicMediaPlayer mp);
	}

	public class PlayerServiceBinder extends Binder {
		public void register(Messenger messenger) {
			// A CopyOnWriteArrayList lets changed() go on iterating while clients are added or
			// removed, even from inside its own loop.
			clients.add(messenger);
		}

		public void unregister(Messenger messenger) {
			clients.remove(messenger);
		}

		public Output getPlayerService() {
			return CloudPlayerService.this;
		}
	}

	private final List<Messenger> clients = new CopyOnWriteArrayList<Messenger>();
	private final PlayerServiceBinder binder = new PlayerServiceBinder();
	private final Handler handler = new Handler();
	private CloudPlayer app;
	private IBasicMediaPlayer mp;
	private Song song = null;
	private boolean prepared = false;
	private TrackPrepareListener trackPrepareListener = null;
	private NextAction onPlaySongCurrentTimeChanged = new NextAction();
	private NextAction onToggle = new NextAction();
	private NextAction onSongChanged = new NextAction();

	// Runs the time action once a second for as long as the service lives.
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			onPlaySongCurrentTimeChanged.ContentAction();
			// Reposting itself makes it run about every 1000 ms; removeCallbacks in onDestroy
			// stops it.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		app = (CloudPlayer) getApplication();
		mp = app.mediaPlayer;
		mp.setOnPreparedListener(new IBasicMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IBasicMediaPlayer player) {
				// prepared is set before start and the listeners run, so isPlaying and
				// getCurrentMillis called from them see the loaded song.
				prepared = true;
				player.start();
				if (trackPrepareListener != null)
					trackPrepareListener.onPrepared(player);
				// Sent after start, so the notification built in changed() reads isPlaying as true
				// and labels the button Pause.
				changed(Notify.STARTED);
			}
		});
		// From Android 8 a notification has to name an existing channel, so CHANNEL is created
		// before any notify.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		handler.postDelayed(tick, 1000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		super.onDestroy();
	}

	public void setTrackPrepareListener(TrackPrepareListener listener) {
		trackPrepareListener = listener;
	}

	@Override
	public void play(Song song) {
		this.song = song;
		// Cleared before reset, so isPlaying, getCurrentMillis and goToMillis leave the player
		// alone while it loads.
		prepared = false;
		mp.reset();
		try {
			mp.setDataSource(song.url);
			mp.prepareAsync();
		} catch (IOException e) {
			// On failure the song stays set and CHANGED is still sent, but prepared stays false
			// because nothing is preparing.
			Log.e("NightSky", "cannot load " + song.url, e);
		}
		if (trackPrepareListener != null)
			trackPrepareListener.onLoading(mp);
		changed(Notify.CHANGED);
	}

	@Override
	public boolean play() {
		// When nothing is loaded, the DataManager's current song is loaded from the start; false
		// means there is no current song.
		if (!prepared) {
			Song current = app.dataManager.getCurrentSong();
			if (current == null)
				return false;
			play(current);
			return true;
		}
		mp.start();
		changed(Notify.STARTED);
		return true;
	}

	@Override
	public boolean pause() {
		// Returns false, and sends nothing, when it is not playing.
		if (!isPlaying())
			return false;
		mp.pause();
		changed(Notify.STOPPED);
		return true;
	}

	@Override
	public void toggle() {
		if (isPlaying())
			pause();
		else
			play();
		// Runs after either branch, even when play() returned false.
		onToggle.ContentAction();
	}

	@Override
	public void toggleInNotif() {
		toggle();
	}

	@Override
	public void next() {
		// null means there is no next song, and nothing changes.
		Song next = app.dataManager.getNextSong();
		if (next != null)
			play(next);
	}

	@Override
	public void back() {
		Song back = app.dataManager.getBackSong();
		if (back != null)
			play(back);
	}

	@Override
	public boolean haveVisualizer() {
		return false;
	}

	@Override
	public boolean isPlaying() {
		return prepared && mp.isPlaying();
	}

	@Override
	public Song getCurrSong() {
		return song;
	}

	@Override
	public void change(Song to) {
		play(to);
	}

	@Override
	public void setOnPlaySongCurrentTimeChanged(NextAction OnPlaySongCurrentTimeChanged) {
		onPlaySongCurrentTimeChanged = OnPlaySongCurrentTimeChanged;
	}

	@Override
	public int getCurrentMillis() {
		// Reports 0 while a song is loading.
		return prepared ? mp.getCurrentPosition() : 0;
	}

	@Override
	public boolean isInitialized() {
		return prepared;
	}

	@Override
	public void goToMillis(int millis) {
		if (prepared)
			mp.seekTo(millis);
	}

	@Override
	public void setOnToggle(NextAction OnToggle) {
		onToggle = OnToggle;
	}

	@Override
	public void setOnSongChanged(NextAction onChanged) {
		onSongChanged = onChanged;
	}

	@Override
	public void setOnCompletionListener(IBasicMediaPlayer.OnCompletionListener listener) {
		mp.setOnCompletionListener(listener);
	}

	@Override
	public IBasicMediaPlayer getMediaPlayer() {
		return mp;
	}

	// Tells the screen, the registered messengers, the playlist position and the notification.
	private void changed(Notify what) {
		Message msg = Message.obtain(null, what.ordinal());
		// Only CHANGED carries song data; STARTED and STOPPED carry just the what.
		if (what == Notify.CHANGED) {
			onSongChanged.ContentAction();
			Bundle data = new Bundle();
			data.putInt("song_milis", getCurrentMillis());
			data.putString("song_name", song.name);
			data.putString("song_artist", song.artist);
			data.putString("song_url", song.url);
			// duration is a long and is narrowed to int for the bundle.
			data.putInt("song_duration", (int) song.duration);
			msg.setData(data);
		}
		for (Messenger client : clients) {
			try {
				// Each client gets its own copy made by Message.obtain, since one Message can be
				// sent only once.
				client.send(Message.obtain(msg));
			} catch (RemoteException e) {
				// A client whose send throws is dropped; the loop goes on over its snapshot.
				clients.remove(client);
			}
		}
		app.getOnStateChangedListener().onChanged(this);
		app.dataManager.updateCurrentSongPositionWhenChanged();
		showNotification();
	}

	private void showNotification() {
		Notification notification = new NotificationCompat.Builder(this, CHANNEL)
				.setSmallIcon(R.drawable.logo_art)
				.setContentTitle(song.name)
				.setContentText(song.artist)
				.setOngoing(true)
				.addAction(0, getString(R.string.back), action("ACTION_BACK"))
				.addAction(0, getString(isPlaying() ? R.string.pause : R.string.play),
						action("ACTION_TOGGLE_NOTIFI"))
				.addAction(0, getString(R.string.next), action("ACTION_NEXT"))
				.addAction(0, getString(R.string.exit), action("ACTION_EXIT"))
				.build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}

	private PendingIntent action(String name) {
		Intent intent = new Intent(ACTION + name).setClass(this, AudioPlayerBroadcastReceiver.class);
		// Each name's hashCode gives a separate request code, and FLAG_UPDATE_CURRENT refreshes an
		// existing intent instead of making a second one.
		return PendingIntent.getBroadcast(this, name.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
