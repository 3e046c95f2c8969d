/*
 * Tests AudioManager over Media, a content provider that answers MediaStore queries from an
 * in-memory SQLite database seeded with five media rows, two albums, two artists, two genres and
 * one playlist. The tests cover loading and grouping the library, restoring the saved queue in a
 * new manager, grouping by folder, keeping the linear and random orders in step, wrapping next and
 * previous, play-next insertion, lookups, and a release that deletes only the files queued for
 * removal.
 */
package com.Zenletor.Game.Extra.AudioData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.Zenletor.Game.Extra.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioManagerTest {
	/**
	 * Name expected on the first entry of playlists_list, the playlist that holds the current
	 * queue.
	 */
	static final String NOW = "\0Now Playing...";
	/**
	 * Longer than 36 characters, so its folder entry is expected as its first 36 characters
	 * followed by "...".
	 */
	static final String LONG = "A folder whose name is longer than thirty-six characters";

	/** The device's MediaStore: its library in SQLite; the internal volume answers no cursor. */
	public static class Media extends ContentProvider {
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) opens an in-memory database, so every test starts from the seed rows
			// below.
			db = SQLiteDatabase.create(null);
			// The tables are named after the third path segment of MediaStore URIs. The trigger
			// drops a deleted playlist's members, and the view joins the members to their media
			// rows. Row 5 has is_music 0 and album 12, which has no album row.
			String[] sql = {
					"CREATE TABLE media(_id INTEGER PRIMARY KEY, title, artist, _data, album_id, duration, is_music)",
					"CREATE TABLE albums(_id INTEGER PRIMARY KEY, album, album_art)",
					"CREATE TABLE artists(_id INTEGER PRIMARY KEY, artist)",
					"CREATE TABLE genres(_id INTEGER PRIMARY KEY, name)",
					"CREATE TABLE playlists(_id INTEGER PRIMARY KEY, name)",
					"CREATE TABLE members(_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id, play_order)",
					"CREATE TRIGGER drop_members AFTER DELETE ON playlists BEGIN DELETE FROM members WHERE playlist_id = old._id; END",
					"CREATE VIEW members_view AS SELECT m.*, title, artist, _data, album_id, duration FROM members m JOIN media ON media._id = audio_id",
					"INSERT INTO media VALUES (1, 'Gamma', 'Queen', '/sdcard/Music/c.mp3', 10, 1000, 1),"
							+ " (2, 'Alpha', 'Abba', '/sdcard/Music/Rock/a.mp3', 11, 2000, 1),"
							+ " (3, 'Beta', 'Abba', '/sdcard/Music/b.mp3', 11, 3000, 1),"
							+ " (4, 'Delta', 'Queen', '/sdcard/" + LONG + "/d.mp3', 10, 4000, 1),"
							+ " (5, 'Ring', '', '/sdcard/Ringtones/r.ogg', 12, 500, 0)",
					"INSERT INTO albums VALUES (10, 'Zed', '/art/10.jpg'), (11, 'Abbey', '/art/11.jpg')",
					"INSERT INTO artists VALUES (1, 'Queen'), (2, 'Abba')",
					"INSERT INTO genres VALUES (1, 'Rock'), (2, 'Jazz')",
					"INSERT INTO playlists VALUES (1, 'Mine')"};
			for (String s : sql)
				db.execSQL(s);
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<String> p = uri.getPathSegments();
			if (p.get(0).equals("internal"))
				return null;
			// A playlist members URI such as external/audio/playlists/1/members has five segments,
			// and segment 3, "1", filters the view by playlist; other URIs, such as
			// external/audio/media, query the table named by segment 2.
			if (p.size() > 3)
				return db.query("members_view", projection, "playlist_id = " + p.get(3), null, null, null, order);
			return db.query(p.get(2), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			List<String> p = uri.getPathSegments();
			if (p.size() > 3)
				values.put("playlist_id", p.get(3));
			// Member inserts take playlist_id from the URI; the returned URI ends with the new row
			// id.
			return ContentUris.withAppendedId(uri, db.insert(p.size() > 3 ? "members" : p.get(2), null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deleting from playlists fires the trigger, so that playlist's members are deleted
			// too.
			return db.delete(uri.getPathSegments().get(2), selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	Media media;
	ContentResolver resolver;
	AudioManager am;

	@Before
	public void setUp() throws Exception {
		TestApp.awaitOutput();
		// Registered under the "media" authority, so the resolver sends MediaStore URIs here.
		media = Robolectric.setupContentProvider(Media.class, "media");
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// A fresh PlayerData acts as a restart: each new manager loads only what the provider
		// holds.
		am = new PlayerData(resolver).audioManager;
	}

	@After
	public void tearDown() {
		media.db.close();
	}

	static Song song(long id, String url) {
		Song s = new Song();
		s.id = id;
		s.url = url;
		return s;
	}

	static List<String> names(List<Song> list) {
		List<String> names = new ArrayList<String>();
		for (Song s : list)
			names.add(s.name);
		return names;
	}

	@Test
	public void loadMusicGroupsSortsAndRestoresTheQueue() {
		am.loadMusic();
		// The songs are sorted by title; Ring is left out because its row is not music.
		assertEquals(Arrays.asList("Alpha", "Beta", "Delta", "Gamma"), names(am.songs_list));
		List<String> folders = new ArrayList<String>();
		for (Folder f : am.folders_list)
			folders.add(f.name + names(f.list));
		// Folders are sorted by name and named by their last directory, so Rock is its own folder,
		// separate from Music.
		assertEquals(Arrays.asList(LONG.substring(0, 36) + "...[Delta]", "Music[Beta, Gamma]", "Rock[Alpha]"), folders);
		Album album = am.albums_list.get(0);
		assertEquals("Abbey /art/11.jpg Zed", album.name + " " + album.art + " " + am.albums_list.get(1).name);
		assertEquals("Jazz Rock", am.genres_list.get(0).name + " " + am.genres_list.get(1).name);
		assertEquals("Abba Queen", am.artists_list.get(0).name + " " + am.artists_list.get(1).name);
		assertEquals(NOW + " Mine", am.playlists_list.get(0).name + " " + am.playlists_list.get(1).name);
		// no saved queue: the whole library
		assertEquals(am.songs_list, am.linear_songs_list);

		List<Song> queue = Arrays.asList(am.songs_list.get(3), am.songs_list.get(0));
		am.setCurrentPlaylist(queue, queue.get(0));
		AudioManager next = new PlayerData(resolver).audioManager;
		next.loadMusic();
		Song gamma = next.linear_songs_list.get(0);
		assertEquals(Arrays.asList("Gamma", "Alpha"), names(next.linear_songs_list));
		// The restored song carries the url, album id, duration and id of media row 1.
		assertEquals("/sdcard/Music/c.mp3 10 1000 1", gamma.url + " " + gamma.album_id + " " + gamma.duration + " " + gamma.id);

		// a saved queue of no song MediaStore knows falls back to the library
		Song gone = song(99, "/sdcard/gone.mp3");
		next.setCurrentPlaylist(Arrays.asList(gone), gone);
		next = new PlayerData(resolver).audioManager;
		next.loadMusic();
		assertEquals(next.songs_list, next.linear_songs_list);

		// a device with no music: an empty library and no queue
		media.db.execSQL("DELETE FROM media");
		next = new PlayerData(resolver).audioManager;
		next.loadMusic();
		// A sum of zero means each of the three lists is empty.
		assertEquals(0, next.songs_list.size() + next.folders_list.size() + next.linear_songs_list.size());
	}

	@Test
	public void folderSortKeepsEachFolderTogether() {
		String[] dirs = {"/m", "/m/rock", "/m/pop", "/m/rock/live", "/p"};
		List<Song> list = new ArrayList<Song>();
		// Song i lies in dirs[i % 5], so id % 5 names its folder; 39 songs give 8 in each of the
		// first four folders and 7 in /p.
		for (int i = 0; i < 39; i++)
			list.add(song(i, dirs[i % 5] + "/s" + i + ".mp3"));
		List<Song> before = new ArrayList<Song>(list);
		AudioManager.sortSongListAccordingFolder(list);
		assertEquals(new HashSet<Song>(before), new HashSet<Song>(list));
		int changes = 0;
		for (int i = 1; i < list.size(); i++)
			if (list.get(i).id % 5 != list.get(i - 1).id % 5)
				changes++;
		// Five groups side by side have exactly four boundaries; a nested folder such as
		// /m/rock/live counts as its own group.
		assertEquals("each folder's songs stand together", 4, changes);
	}

	@Test
	public void setCurrentPlaylistKeepsOneNowPlayingInTheActiveOrder() {
		am.loadMusic();
		List<Song> list = am.songs_list.subList(0, 4);
		// The second random pass checks that repeated calls still leave one Now Playing entry, not
		// two.
		for (boolean random : new boolean[] {false, true, true}) {
			am.isRandom = random;
			am.setCurrentPlaylist(list, list.get(2));
			assertEquals(list, am.linear_songs_list);
			assertEquals(new HashSet<Song>(list), new HashSet<Song>(am.random_songs_list));
			assertSame(list.get(2), am.linear_songs_list.get(am.l_position));
			assertSame(list.get(2), am.random_songs_list.get(am.r_position));
			assertEquals(NOW, am.playlists_list.get(0).name);
			assertEquals("Mine", am.playlists_list.get(1).name);
			assertEquals(2, am.playlists_list.size());
			List<Song> saved = AudioDb.getSongsFromPlaylist(resolver, am.playlists_list.get(0));
			assertEquals(names(am.getCurrentSongList()), names(saved));
		}
	}

	@Test
	public void nextPreviousWrapPlayNextQueuesInCallOrderAndLookupsFindById() {
		am.loadMusic();
		List<Song> list = new ArrayList<Song>(am.songs_list.subList(0, 4));
		am.setCurrentPlaylist(list, list.get(3));
		// Next from the last song wraps to index 0, and the random position follows to the same
		// song.
		assertSame(list.get(0), am.getNextSong());
		assertSame(list.get(0), am.random_songs_list.get(am.r_position));
		assertSame(list.get(3), am.getPreviousSong());
		assertSame(list.get(3), am.random_songs_list.get(am.r_position));
		am.isRandom = true;
		List<Song> r = am.random_songs_list;
		// In random mode, next and previous walk the random order, and l_position is kept on the
		// same song.
		am.FixPosition(r.get(3));
		assertSame(r.get(0), am.getNextSong());
		assertSame(r.get(0), am.linear_songs_list.get(am.l_position));
		assertSame(r.get(3), am.getPreviousSong());
		assertSame(r.get(3), am.linear_songs_list.get(am.l_position));

		// The lookup is by member_id; an unknown id gives the first song of the random order.
		assertSame(list.get(1), am.getSongbyId(list.get(1).member_id));
		assertSame(r.get(0), am.getSongbyId(999));
		// Alpha's album 11 gives its art; a song with only an id and a url set gives null.
		assertEquals("/art/11.jpg", am.getAlbumArt(list.get(0)));
		assertNull(am.getAlbumArt(song(9, "")));

		Song b = list.get(1), x = song(101, ""), y = song(102, ""), z = song(103, ""), w = song(104, "");
		am.FixPosition(b);
		am.addPlayNext(b, x); // nothing queued yet: after b
		am.addPlayNext(Arrays.asList(y, z)); // after x
		// Moves the play-next marker back to b, so w goes straight after b, ahead of the earlier
		// x, y and z.
		am.updateLastOrderId(b);
		am.addPlayNext(b, w); // after b
		assertEquals(Arrays.asList(list.get(0), b, w, x, y, z, list.get(2), list.get(3)), am.linear_songs_list);
		// The random order gets the same four songs, in the same order, right after its current
		// position.
		assertEquals(Arrays.asList(w, x, y, z), r.subList(am.r_position + 1, am.r_position + 5));
	}

	@Test
	public void releaseDeletesOnlyTheQueuedFiles() throws Exception {
		File gone = File.createTempFile("gone", ".mp3"), kept = File.createTempFile("kept", ".mp3");
		kept.deleteOnExit();
		// The kept file is only in the library list, and the gone one is only in
		// songs_list_to_remove.
		am.songs_list.add(song(1, kept.getPath()));
		am.songs_list_to_remove.add(song(2, gone.getPath()));
		am.release();
		assertFalse(gone.exists());
		assertTrue(kept.exists());
	}
}
