package com.ypyproductions.soundclound.object;

/**
 * One track of a search on the track server, as DataManager turns it into a Song.
 */
public class TrackObject {
	private long id;
	private String title;
	private String linkStream;
	private String username;
	private String artworkUrl;
	private long duration;

	public TrackObject(long id, String title, String linkStream, String username, String artworkUrl, long duration) {
		this.id = id;
		this.title = title;
		this.linkStream = linkStream;
		this.username = username;
		this.artworkUrl = artworkUrl;
		this.duration = duration;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	/** The stream url with the client_id the server asks for. */
	public String getLinkStream() {
		return linkStream;
	}

	public String getUsername() {
		return username;
	}

	/** Null when the track has no artwork. */
	public String getArtworkUrl() {
		return artworkUrl;
	}

	/** In milliseconds. */
	public long getDuration() {
		return duration;
	}
}
