/*
 * Binds to CloudPlayerService when first needed, hands its Output to callers and relays the
 * service's track and playback messages to ObservableOutput observers. connectPlayer blocks a
 * background thread on waitOnConnectionLock until the connection callback stores the binder and
 * notifies. It then delivers the Output on the UI thread. The binder field, messenger registration
 * and unbinding are all done while holding that one lock.
 */
package com.Zenletor.Game.Extra.PlayerService;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.Zenletor.Game.Extra.AudioData.Song;

public class CloudPlayerServiceConnector extends ObservableOutput {

	final ContextWrapper contextWrapper;

	public CloudPlayerServiceConnector(ContextWrapper contextWrapper) {
		this.contextWrapper = contextWrapper;
	}

	/**
	 * The messenger is unregistered before unbinding so the service stops sending to it. Clearing
	 * the binder makes the next connectPlayer bind again, and releaseAction runs even when nothing
	 * was bound.
	 */
	public void releasePlayer() {
		synchronized (waitOnConnectionLock) {
			if (playerServiceBinder != null) {
				Log.i("NightSky", "CloudPlayerServiceConnector.doUnbindService() called");

				playerServiceBinder.unregister(mMessenger);
				contextWrapper.unbindService(mConnection);
				playerServiceBinder = null;
			}
			releaseAction.ContentAction();
		}
	}

	public void connectPlayer(final OutputCommand outputCommand) {
		new AsyncTask<Void, Void, Output>() {
			protected Output doInBackground(Void... params) {
				Thread.currentThread().setName(
						Thread.currentThread().getName() + ":connectPlayer");
				synchronized (waitOnConnectionLock) {
					if (playerServiceBinder == null) {
						try {
							contextWrapper.bindService(new Intent(contextWrapper,
									CloudPlayerService.class), mConnection,
									Context.BIND_AUTO_CREATE);
							// wait releases the lock, so onServiceConnected, which Android
							// delivers on the main thread, can take it, store the binder and
							// notify. If the binder already exists, no bind happens at all.
							waitOnConnectionLock.wait();
						} catch (InterruptedException e) {
							Log.e("NightSky", "wait on output was interupted", e);
						}
					}
					return playerServiceBinder.getPlayerService();
				}
			}

			// This runs on the UI thread; a null Output is logged and the command is dropped.
			protected void onPostExecute(Output result) {
				if (result != null)
					outputCommand.connected(result);
				else
					Log.e("NightSky", "omitting CloudPlayer call: "
							+ String.valueOf(outputCommand));
			}

		}.execute();
	}

	// =============================================================
	final Messenger mMessenger = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// msg.what is the ordinal of a Notify value. CHANGED carries the song fields and the
			// position in song_milis in its data bundle, and that position is passed along
			// separately from the Song.
			CloudPlayerService.Notify notification = CloudPlayerService.Notify.values()[msg.what];
			switch (notification) {
			case CHANGED:
				Song song = new Song();
				int milis = msg.getData().getInt("song_milis");
				song.name = msg.getData().getString("song_name");
				song.artist = msg.getData().getString("song_artist");
				song.url = msg.getData().getString("song_url");
				song.duration = msg.getData().getInt("song_duration");
				notifyTrackChanged(song, milis);
				break;
			case STARTED:
				notifyStarted();
				break;
			case STOPPED:
				notifyStopped();
				break;

			default:
				super.handleMessage(msg);
			}
		}
	});
	// =============================================================
	final Object waitOnConnectionLock = new Object();
	CloudPlayerService.PlayerServiceBinder playerServiceBinder = null;
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			synchronized (waitOnConnectionLock) {
				Log.i("NightSky",
						"CloudPlayerServiceConnector.onServiceConnected() called");

				playerServiceBinder = (CloudPlayerService.PlayerServiceBinder) service;
				playerServiceBinder.register(mMessenger);

				// notifyAll wakes every connectPlayer call that is waiting for this bind, not just
				// one.
				waitOnConnectionLock.notifyAll();
			}
		}

		// Clearing the binder here means the next connectPlayer binds again instead of using a
		// stale binder.
		public void onServiceDisconnected(ComponentName className) {
			synchronized (waitOnConnectionLock) {
				Log.i("NightSky",
						"CloudPlayerServiceConnector.onServiceDisconnected() called");

				if (playerServiceBinder != null) {
					playerServiceBinder.unregister(mMessenger);
					playerServiceBinder = null;
				}

			}
		}
	};

}
