package com.Zenletor.Game.Extra.PlayerService;

import com.Zenletor.Game.Ads.NextAction;
import com.Zenletor.Game.Extra.AudioData.Song;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An OutputAccess whose observers hear of track changes, starts and stops.
 */
public abstract class ObservableOutput implements OutputAccess {

	public interface Observer {
		void trackChanged(Song song, int millis);

		void started();

		void stopped();
	}

	private final List<Observer> observers = new CopyOnWriteArrayList<Observer>();

	/** Runs when the player is released; does nothing unless replaced. */
	public NextAction releaseAction = new NextAction();

	public void addObserver(Observer observer) {
		observers.add(observer);
	}

	protected void notifyTrackChanged(Song song, int millis) {
		for (Observer observer : observers)
			observer.trackChanged(song, millis);
	}

	protected void notifyStarted() {
		for (Observer observer : observers)
			observer.started();
	}

	protected void notifyStopped() {
		for (Observer observer : observers)
			observer.stopped();
	}
}
