/*
 * Maps MediaStore rows to Song, Album, Genres, Artist and Playlist objects through static helpers
 * that keep no state between calls. Both song reads go through readSongs and differ only in which
 * column fills id and in their sort order. Saving a playlist takes two calls in order:
 * createPlaylist to get the id, then addToPlaylist with that id.
 */
package com.Zenletor.Game.Extra.AudioData;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the media library in MediaStore through a ContentResolver. Every read gives an
 * empty list when the query returns no cursor.
 */
public class AudioDb {
    /**
     * Songs of uri matching selection. member_id equals id, as a song outside any playlist has no
     * member row.
     */
    public static List<Song> getSongsFromDb(ContentResolver resolver, Uri uri, String selection, String[] selectionArgs) {
        // Passing _ID as idColumn puts the same column at cursor positions 0 and 1, which is why
        // id and member_id come out equal.
        return readSongs(resolver, uri, MediaStore.Audio.Media._ID, selection, selectionArgs, null);
    }

    /**
     * The playlist's songs in play order; id is the song's and member_id the member row's.
     */
    public static List<Song> getSongsFromPlaylist(ContentResolver resolver, Playlist playlist) {
        // Members table of this playlist on the external volume.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id);
        // AUDIO_ID at position 0 fills id with the song's id, _ID at position 1 fills member_id
        // with the member row's id, and PLAY_ORDER sorts the rows.
        return readSongs(resolver, uri, MediaStore.Audio.Playlists.Members.AUDIO_ID, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }

    private static List<Song> readSongs(ContentResolver resolver, Uri uri, String idColumn, String selection,
                                        String[] selectionArgs, String sortOrder) {
        List<Song> list = new ArrayList<Song>();
        // The position of each column here fixes the index read below (0 id, 1 member id, 2 title,
        // 3 artist, 4 path, 5 album id, 6 duration), so reordering columns means changing the
        // getters too.
        String[] projection = {idColumn, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION};
        // A null sortOrder leaves the row order to the provider.
        Cursor c = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        if (c == null) {
            return list;
        }

        // The cursor starts before the first row, so moveToNext visits each row once; an empty
        // cursor leaves the list empty.
        while (c.moveToNext()) {
            Song s = new Song();
            s.id = c.getLong(0);
            s.member_id = c.getLong(1);
            s.name = c.getString(2);
            s.artist = c.getString(3);
            s.url = c.getString(4);
            s.album_id = c.getLong(5);
            s.duration = c.getLong(6);
            list.add(s);
        }
        // Closed only after every row has been copied into its Song.
        c.close();

        return list;
    }

    public static List<Album> getAlbumsFromDb(ContentResolver resolver) {
        List<Album> list = new ArrayList<Album>();
        String[] projection = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ALBUM_ART};
        // ALBUM_ART can be null, and getString then gives null, so art may be null.
        Cursor c = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (c == null) {
            return list;
        }

        while (c.moveToNext()) {
            Album a = new Album();
            a.id = c.getLong(0);
            a.name = c.getString(1);
            a.art = c.getString(2);
            list.add(a);
        }
        c.close();

        return list;
    }

    public static List<Genres> getGenresFromDb(ContentResolver resolver) {
        List<Genres> list = new ArrayList<Genres>();
        String[] projection = {MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME};
        Cursor c = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (c == null) {
            return list;
        }

        while (c.moveToNext()) {
            Genres g = new Genres();
            g.id = c.getLong(0);
            g.name = c.getString(1);
            list.add(g);
        }
        c.close();

        return list;
    }

    public static List<Artist> getArtistsFromDb(ContentResolver resolver) {
        List<Artist> list = new ArrayList<Artist>();
        // Only the name is projected, so artists carry no id.
        String[] projection = {MediaStore.Audio.Artists.ARTIST};
        Cursor c = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (c == null) {
            return list;
        }

        while (c.moveToNext()) {
            Artist a = new Artist();
            a.name = c.getString(0);
            list.add(a);
        }
        c.close();

        return list;
    }

    public static List<Playlist> getPlaylistsFromDb(ContentResolver resolver) {
        List<Playlist> list = new ArrayList<Playlist>();
        String[] projection = {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME};
        Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (c == null) {
            return list;
        }

        while (c.moveToNext()) {
            Playlist p = new Playlist();
            p.id = c.getLong(0);
            p.name = c.getString(1);
            list.add(p);
        }
        c.close();

        return list;
    }

    /**
     * Makes an empty playlist called name and returns its id. A playlist of the same name is
     * deleted first (MediaStore drops its members with it), so saving the queue again replaces it.
     */
    public static long createPlaylist(ContentResolver resolver, String name) {
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        // The name is passed as a bound argument to the "?" placeholder, and only an exact name
        // match is deleted.
        resolver.delete(uri, MediaStore.Audio.Playlists.NAME + " = ?", new String[]{name});

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // parseId reads the numeric id at the end of the URI returned by insert.
        return ContentUris.parseId(resolver.insert(uri, values));
    }

    /**
     * Adds songs to a new playlist, in the list's order.
     */
    public static void addToPlaylist(ContentResolver resolver, long id, List<Song> songs) {
        // One ContentValues per song; an empty list gives a bulkInsert of zero rows.
        ContentValues[] rows = new ContentValues[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            rows[i] = new ContentValues();
            rows[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs.get(i).id);
            // PLAY_ORDER is the list index, so songs a, b, c get 0, 1, 2, the order
            // getSongsFromPlaylist sorts by.
            rows[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
        }
        resolver.bulkInsert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), rows);
    }
}
