/*
 * Holds a media library read through a ContentResolver and drives a playback queue over it.
 * loadMusic fills the song, folder, album, genre, artist and playlist lists, then restores the
 * saved queue through setCurrentPlaylist. The queue is kept twice: linear_songs_list in its given
 * order, and random_songs_list as a shuffled copy of the same songs. l_position and r_position
 * mark the current song in each, and isRandom picks which order next, previous and
 * getCurrentSongList follow, while each move resyncs the other position. release deletes queued
 * files and drops every list, so it must be the last call.
 */
package com.Zenletor.Game.Extra.AudioData;

import android.content.ContentResolver;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioManager {
    public List<Song> songs_list = new ArrayList<Song>();
    public List<Album> albums_list = new ArrayList<Album>();
    public List<Genres> genres_list = new ArrayList<Genres>();
    public List<Artist> artists_list = new ArrayList<Artist>();
    public List<Playlist> playlists_list = new ArrayList<Playlist>();
    public List<Folder> folders_list = new ArrayList<Folder>();
    /**
     * When true, navigation steps through random_songs_list and l_position is resynced from it;
     * when false, the roles swap.
     */
    public boolean isRandom = false;
    public boolean isRepeat = false;
    /**
     * Index of the current song in linear_songs_list; r_position below is the same song's index in
     * random_songs_list.
     */
    public int l_position = 0;
    public int r_position = 0;
    public List<Song> songs_sub_list = new ArrayList<Song>();
    /**
     * The queue in the order it was given; random_songs_list holds the same songs shuffled, and
     * code that indexes one list within the other's loop bounds relies on both having equal
     * length.
     */
    public List<Song> linear_songs_list = new ArrayList<Song>();
    public List<Song> random_songs_list = new ArrayList<Song>();
    /**
     * Songs whose files release deletes from storage.
     */
    public List<Song> songs_list_to_remove = new ArrayList<Song>();
    /**
     * Id of the last song added by addPlayNext, so the next call can queue after it; starts at -1.
     */
    private long last_order_id = -1;
    private boolean isLoaded = false;
    ContentResolver resolver;

    public AudioManager(ContentResolver resolver) {
        super();
        this.resolver = resolver;
    }

    public void updateLastOrderId(Song song) {
        if (song != null) {
            last_order_id = song.id;
        }
    }
    public long getLastOrderId() {
        return last_order_id;
    }
    /**
     * Inserts song into both play orders just after the entry whose id matches last_order_id,
     * searching from the current position onward, or with no match just after the current
     * position. Example: shuffled [A,B,C,D], r_position 1, last_order_id is C's id, gives
     * [A,B,C,song,D]; with no id matching, [A,B,song,C,D].
     */
    public void addPlayNext(Song current, Song song) {
        addPlayNext(Collections.singletonList(song));
    }
    /**
     * Null or empty input leaves both orders and last_order_id untouched.
     */
    public void addPlayNext(List<Song> songs) {
        if (songs == null) {
            return;
        }

        if (songs.size() == 0) {
            return;
        }

        insertPlayNext(random_songs_list, r_position, songs);
        insertPlayNext(linear_songs_list, l_position, songs);

        // Recording the last inserted song lets the next call find it at or after the current
        // position and insert behind it, so repeated play-next calls queue in the order they were
        // made.
        updateLastOrderId(songs.get(songs.size() - 1));
    }
    /**
     * Inserts songs into one play order, order's current position being position.
     */
    private void insertPlayNext(List<Song> order, int position, List<Song> songs) {
        // Builds the new order as list1 (everything up to the insertion point), then songs, then
        // list2 (everything after it), and copies the result back into order in place so the same
        // list object stays shared.
        List<Song> list1 = new ArrayList<Song>();
        List<Song> list2 = new ArrayList<Song>();
        boolean ready = false;

        // Insert after the last song queued at or beyond the current position
        int i=0;
        for (i=0; i < order.size(); i++) {
            Song s = order.get(i);
            list1.add(s);

            // Entries before position never count as a match, so an id left behind the current
            // song cannot pull the insertion point backwards.
            if (i >= position) {
                ready = true;
            }

            if (ready) {
                if (s.id == last_order_id) {
                    break;
                }
            }
        }

        // If no entry matched, the loop ran off the end: the songs go right after the current
        // position instead.
        if (i == order.size() && i > position) {
            i = position;
            list1.subList(i + 1, list1.size()).clear();
        }
        // When position is the last index or beyond, list1 holds the whole order at this point and
        // songs end up appended at the end; an empty order simply becomes songs.
        list1.addAll(songs);

        // Skips the matched or current entry itself, already in list1, and copies only what
        // follows it.
        if (i < order.size()) {
            for (int j = i + 1; j < order.size(); j++) {
                Song s = order.get(j);
                list2.add(s);
            }
        }

        order.clear();
        order.addAll(list1);
        order.addAll(list2);
    }
    /**
     * Always the index in linear_songs_list, even while isRandom is set.
     */
    public int getCurrentSongPos() {
        return l_position;
    }
    /**
     * Linear search of albums_list for the album whose id equals song.album_id; returns its art,
     * or null when the song is null, no albums are loaded or none match.
     */
    public String getAlbumArt(Song song) {
        String s = null;
        if (song == null) {
            return s;
        }

        if (albums_list == null || albums_list.size() == 0) {
            return s;
        }

        for (int i = 0; i < albums_list.size(); i++) {
            Album a = albums_list.get(i);

            if (a.id == song.album_id) {
                s = a.art;
                break;
            }
        }

        return s;
    }
    /**
     * Searches the active order by member_id rather than id; with no match it returns that order's
     * first song, and only an empty order yields null.
     */
    public Song getSongbyId(long id) {
        Song song = null;
        if (isRandom) {
            if (random_songs_list.size() == 0) {
                return song;
            }

            for (int i = 0; i < random_songs_list.size(); i++) {
                song = random_songs_list.get(i);
                if (song.member_id == id) {
                    return song;
                }
            }

            song = random_songs_list.get(0);
        } else {
            if (linear_songs_list.size() == 0) {
                return song;
            }

            for (int i = 0; i < linear_songs_list.size(); i++) {
                song = linear_songs_list.get(i);
                if (song.member_id == id) {
                    return song;
                }
            }

            song = linear_songs_list.get(0);
        }

        return song;
    }
    /**
     * Sets both positions to the indexes whose song id matches; if the song is absent the
     * positions keep their old values, and with duplicates the last match wins. The loop reads
     * random_songs_list within the linear list's bounds, so both orders must be the same length.
     */
    public void FixPosition(Song song) {
        if (song == null) {
            return;
        }

        int i = 0;

        for (i = 0; i < linear_songs_list.size(); i++) {
            if (linear_songs_list.get(i).id == song.id) {
                l_position = i;
            }

            if (random_songs_list.get(i).id == song.id) {
                r_position = i;
            }
        }
    }
    /**
     * Advances the active order by one, wrapping to the start: with three songs and position 2, (2
     * + 1) % 3 gives 0. The other order's position is then set to wherever the same song sits
     * there, matched by equals, so switching isRandom later continues from that song.
     */
    public Song getNextSong() {
        Song song = null;

        if (random_songs_list == null || random_songs_list.size() == 0) {
            return song;
        }

        if (isRandom) {
            r_position++;
            r_position %= random_songs_list.size();
            song = random_songs_list.get(r_position);
            for(int i=0; i<linear_songs_list.size();i++){
                if(linear_songs_list.get(i).equals(song)){
                    l_position=i;
                }
            }
        } else {
            l_position++;
            l_position %= linear_songs_list.size();
            song = linear_songs_list.get(l_position);
            for(int i=0; i<linear_songs_list.size();i++){
                if(random_songs_list.get(i).equals(song)){
                    r_position=i;
                }
            }
        }

        return song;
    }
    public List<Song> getCurrentSongList() {
        List<Song> playlist;

        if (isRandom) {
            playlist = random_songs_list;
        } else {
            playlist = linear_songs_list;
        }

        return playlist;
    }
    /**
     * Mirror of getNextSong stepping backwards: from position 0 it wraps to the last index, then
     * resyncs the other order's position the same way.
     */
    public Song getPreviousSong() {
        Song song = null;

        if (random_songs_list == null || random_songs_list.size() == 0) {
            return song;
        }

        if (isRandom) {
            r_position--;
            if (r_position < 0) {
                r_position = random_songs_list.size() - 1;
            }
            song = random_songs_list.get(r_position);
            for(int i=0; i<linear_songs_list.size();i++){
                if(linear_songs_list.get(i).equals(song)){
                    l_position=i;
                }
            }
        } else {
            l_position--;
            if (l_position < 0) {
                l_position = linear_songs_list.size() - 1;
            }
            song = linear_songs_list.get(l_position);

            for(int i=0; i<linear_songs_list.size();i++){
                if(random_songs_list.get(i).equals(song)){
                    r_position=i;
                }
            }
        }

        return song;
    }
    /**
     * Replaces the queue: copies list into the linear order, shuffles a second copy, points both
     * positions at song, then stores the active order as the saved queue playlist and reloads
     * playlists_list. A null or empty list, or a null song, leaves everything unchanged.
     */
    public void setCurrentPlaylist(List<Song> list, Song song) {
        if (list == null || list.size() == 0) {
            return;
        }

        if (song == null) {
            return;
        }

        linear_songs_list.clear();
        linear_songs_list.addAll(list);

        random_songs_list.clear();
        random_songs_list.addAll(linear_songs_list);
        Collections.shuffle(random_songs_list);

        // Must follow the shuffle, since the song's index in random_songs_list is only known after
        // it.
        FixPosition(song);

        // The leading \0 makes this playlist sort before all others
        long id = AudioDb.createPlaylist(resolver, "\0Now Playing...");
        AudioDb.addToPlaylist(resolver, id, getCurrentSongList());

        playlists_list.clear();
        // The field is reassigned here, so anyone still holding the previous list sees it emptied
        // and never refilled.
        playlists_list = AudioDb.getPlaylistsFromDb(resolver);
        sortPlaylistList(playlists_list);
    }

    /**
     * Sorts in place by name, ignoring case: elements are copied to an array, ordered by
     * ArraySorter and written back, so callers holding list see the new order. A null element
     * compares equal to everything. The other sort methods below follow the same pattern for their
     * own types.
     */
    public static void sortSongList(List<Song> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        Song songs[] = new Song[list.size()];
        list.toArray(songs);

        ArraySorter.sort(songs, 0, list.size(), new ArraySorter.Comparer<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                int i = 0;

                if (lhs != null && rhs != null) {
                    i = lhs.name.compareToIgnoreCase(rhs.name);
                }

                return i;
            }
        });

        list.clear();
        for (int i = 0; i < songs.length; i++) {
            list.add(songs[i]);
        }
    }
    /**
     * Orders songs so that each directory's songs lie together, which the folder grouping in
     * loadMusic depends on.
     */
    public static void sortSongListAccordingFolder(List<Song> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        Song songs[] = new Song[list.size()];
        list.toArray(songs);

        ArraySorter.sort(songs, 0, list.size(), new ArraySorter.Comparer<Song>() {
            @Override
            public int compare(Song lhs, Song rhs) {
                int i = 0;

                if (lhs != null && rhs != null) {
                    String p1 = lhs.url.substring(0, lhs.url.lastIndexOf("/"));
                    String p2 = rhs.url.substring(0, rhs.url.lastIndexOf("/"));
                    // A song in a subfolder sorts before one in its ancestor: for /m/a/b/x.mp3
                    // against /m/a/y.mp3, /m/a/b starts with /m/a/ and the result is -1. Otherwise
                    // the full paths are compared ignoring case.
                    if (p1.startsWith(p2 + "/")) {
                        i = -1;
                    } else if (p2.startsWith(p1 + "/")) {
                        i = 1;
                    } else {
                        i = lhs.url.compareToIgnoreCase(rhs.url);
                    }
                }

                return i;
            }
        });

        list.clear();
        for (int i = 0; i < songs.length; i++) {
            list.add(songs[i]);
        }
    }
    public static void sortPlaylistList(List<Playlist> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        Playlist playlists[] = new Playlist[list.size()];
        list.toArray(playlists);

        ArraySorter.sort(playlists, 0, list.size(), new ArraySorter.Comparer<Playlist>() {
            @Override
            public int compare(Playlist lhs, Playlist rhs) {
                int i = 0;

                if (lhs != null && rhs != null) {
                    i = lhs.name.compareToIgnoreCase(rhs.name);
                }

                return i;
            }
        });

        list.clear();
        for (int i = 0; i < playlists.length; i++) {
            list.add(playlists[i]);
        }
    }
    public static void sortFolderList(List<Folder> list) {
        if(list == null || list.size() == 0){
            return;
        }

        Folder folders[] = new Folder[list.size()];
        list.toArray(folders);

        ArraySorter.sort(folders, 0, list.size(), new ArraySorter.Comparer<Folder>() {
            @Override
            public int compare(Folder lhs, Folder rhs) {
                int i = 0;

                if (lhs != null && rhs != null) {
                    i=lhs.name.compareToIgnoreCase(rhs.name);
                }

                return i;
            }
        });

        list.clear();
        for(int i=0; i<folders.length; i++){
            list.add(folders[i]);
        }
    }
    public static void sortAlbumList(List<Album> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        Album albums[] = new Album[list.size()];
        list.toArray(albums);

        ArraySorter.sort(albums, 0, list.size(), new ArraySorter.Comparer<Album>() {
            @Override
            public int compare(Album lhs, Album rhs) {
                int i = 0;

                if (lhs != null && rhs != null) {
                    i = lhs.name.compareToIgnoreCase(rhs.name);
                }

                return i;
            }
        });

        list.clear();
        for (int i = 0; i < albums.length; i++) {
            list.add(albums[i]);
        }
    }
    public static void sortGenresList(List<Genres> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        Genres genres[] = new Genres[list.size()];
        list.toArray(genres);

        ArraySorter.sort(genres, 0, list.size(), new ArraySorter.Comparer<Genres>() {
            @Override
            public int compare(Genres lhs, Genres rhs) {
                int i = 0;

                if (lhs != null && rhs != null) {
                    i = lhs.name.compareToIgnoreCase(rhs.name);
                }

                return i;
            }
        });

        list.clear();
        for (int i = 0; i < genres.length; i++) {
            list.add(genres[i]);
        }
    }
    public static void sortArtistList(List<Artist> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        Artist artists[] = new Artist[list.size()];
        list.toArray(artists);

        ArraySorter.sort(artists, 0, list.size(), new ArraySorter.Comparer<Artist>() {
            @Override
            public int compare(Artist lhs, Artist rhs) {
                int i = 0;

                if (lhs != null && rhs != null) {
                    i = lhs.name.compareToIgnoreCase(rhs.name);
                }

                return i;
            }
        });

        list.clear();
        for (int i = 0; i < artists.length; i++) {
            list.add(artists[i]);
        }
    }

    /**
     * Rebuilds the whole library from the media store, external storage first and then internal,
     * and ends by setting isLoaded. Songs are sorted by folder first, grouped into folders_list,
     * and only then re-sorted by name.
     */
    public void loadMusic() {
        songs_list.clear();

        // IS_MUSIC != 0 keeps only entries the media store flags as music, leaving out other
        // audio.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        songs_list.addAll(AudioDb.getSongsFromDb(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection, null));
        songs_list.addAll(AudioDb.getSongsFromDb(resolver, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, selection, null));
        sortSongListAccordingFolder(songs_list);

        Song song;
        File f;
        int i;
        int fIndex = -1;
        String lastFolder = "";
        String path;
        Folder folder;

        // Group the folder-sorted songs into folders by their parent directory
        folders_list.clear();
        // Grouping compares each song only with the previous one's folder, so a directory whose
        // songs were not adjacent would get a second Folder entry; fIndex tracks the last folder
        // added.
        for(i=0; i<songs_list.size();i++){
            try{
                song=songs_list.get(i);
                f = new File(song.url);
                path = f.getPath();

                if(path != null){
                    // Drops the leading character and the slash before the file name:
                    // /sdcard/Music/a.mp3 becomes sdcard/Music.
                    path = path.substring(1, path.lastIndexOf(f.getName()) - 1);
                    if(path != null){
                        if(lastFolder.equalsIgnoreCase(path)){
                            folders_list.get(fIndex).list.add(song);
                        }
                        else{
                            lastFolder=path;
                            folder=new Folder();
                            // The folder name is the last path segment, cut to 36 characters plus
                            // "..." when longer: sdcard/Music gives Music.
                            int p = path.lastIndexOf("/")+1;
                            if(p<0){
                                p = 0;
                            }
                            if(p + 36 < path.length()){
                                folder.name=path.substring(p,p+36)+"...";
                            }
                            else{
                                folder.name=path.substring(p,path.length());
                            }
                            folder.url=path;
                            folder.list=new ArrayList<Song>();
                            folder.list.add(song);
                            folders_list.add(folder);
                            fIndex++;
                        }
                    }
                }
            }
            catch(Exception e){
            }
        }

        for(i=0; i<folders_list.size(); i++){
            sortSongList(folders_list.get(i).list);
        }

        sortFolderList(folders_list);
        // Must come after grouping, since name order no longer keeps each folder's songs together.
        sortSongList(songs_list);

        albums_list.clear();
        albums_list.addAll(AudioDb.getAlbumsFromDb(resolver));

        sortAlbumList(albums_list);

        genres_list.clear();
        genres_list.addAll(AudioDb.getGenresFromDb(resolver));
        sortGenresList(genres_list);

        artists_list.clear();
        artists_list.addAll(AudioDb.getArtistsFromDb(resolver));
        sortArtistList(artists_list);

        playlists_list.clear();
        playlists_list.addAll(AudioDb.getPlaylistsFromDb(resolver));
        sortPlaylistList(playlists_list);

        // The saved queue's name starts with \0, so after sorting it can only be at index 0. An
        // empty saved queue falls back to the whole library; an empty library leaves no queue.
        if(songs_list.size() == 0){
        }
        else if(playlists_list != null && playlists_list.size() > 0){
            Playlist nowPlaylist = playlists_list.get(0);
            if(nowPlaylist.name.equalsIgnoreCase("\0Now Playing...")){
                List<Song> list = AudioDb.getSongsFromPlaylist(resolver, nowPlaylist);
                if(list.size() > 0){
                    setCurrentPlaylist(list, list.get(0));
                }
                else{
                    setCurrentPlaylist(songs_list, songs_list.get(0));
                }
            }
            else{
                setCurrentPlaylist(songs_list, songs_list.get(0));
            }
        }
        else{
            setCurrentPlaylist(songs_list, songs_list.get(0));
        }

        isLoaded=true;
    }

    public boolean isLoaded(){
        return isLoaded;
    }

    /**
     * Deletes from storage each listed file that exists, ignoring failures, then clears and nulls
     * the lists. The instance cannot be reused afterwards: loadMusic and addPlayNext, for
     * instance, dereference these lists without a null check.
     */
    public void release(){
        File f;
        Song s;

        for(int i=0; i<songs_list_to_remove.size();i++){
            s=songs_list_to_remove.get(i);
            try{
                f = new File(s.url);
                if(f.exists()){
                    f.delete();
                }
            }
            catch(Exception e){
            }
        }

        songs_list.clear();
        songs_list=null;

        albums_list.clear();
        albums_list=null;

        genres_list.clear();
        genres_list=null;

        artists_list.clear();
        artists_list = null;

        playlists_list.clear();
        playlists_list = null;

        folders_list.clear();
        folders_list = null;

        songs_sub_list.clear();
        songs_sub_list = null;

        linear_songs_list.clear();
        linear_songs_list = null;

        random_songs_list.clear();
        random_songs_list = null;
    }
}
