/*
 * Keeps a favourites list and a current playlist of songs, tracks a wrapping index into the
 * playlist for current, next and previous navigation, and stores favourites in the player's
 * preferences. The playlist is filled either by converting track search results or by copying the
 * favourites. While it holds the copy, adding a track to favourites refreshes it. loadData clears
 * both lists and rebuilds favourites from the numbered keys that saveData writes. One data
 * provider is pointed at either list on demand.
 */
package ObvaTro.JData;

import com.Zenletor.Game.Extra.Activity.common.data.AbstractDataProvider;
import com.Zenletor.Game.Extra.Activity.common.data.ExampleDataProvider;
import com.Zenletor.Game.Extra.AudioData.Song;
import com.Zenletor.Game.Extra.PlayerService.CloudPlayer;
import com.Zenletor.Game.Extra.Preferences.Key;
import com.Zenletor.Game.Extra.Preferences.Preferences;
import com.ypyproductions.soundclound.object.TrackObject;

import java.util.ArrayList;
import java.util.List;

public class DataManager {
	private List<Song> favourite_songs_list;
	private List<Song> playlist;
	private ExampleDataProvider data_provider;
	private int current_song = 0;
	/**
	 * True only while the playlist holds a copy of the favourites; setPlaylist sets it back to
	 * false.
	 */
	private boolean setFromFavourite = false;
	/**
	 * Stored count of favourites; loadData reads that many numbered entries and reads none when
	 * the default 0 comes back.
	 */
	private Key<Integer> key_num = new Key<Integer>("Number Song",0);
	private CloudPlayer player;
	
	public DataManager(CloudPlayer player) {
		this.player = player;
		
		favourite_songs_list = new ArrayList<Song>();
		playlist = new ArrayList<Song>();
		data_provider = new ExampleDataProvider();
	}

	public boolean isSetFromFavourite(){
		return setFromFavourite;
	}
	/**
	 * Unlike the TrackObject overload, this leaves the playlist unchanged even while it copies the
	 * favourites.
	 */
	public void addSongToFavouriteList(Song song) {
		favourite_songs_list.add(song);
	}
	
	public void addSongToFavouriteList(TrackObject track) {
		favourite_songs_list.add(trackObject2Song(track));
		// Copies the whole list again, so the playlist keeps the favourites' order, with the new
		// song last.
		if(setFromFavourite){
			playlist.clear();
			playlist.addAll(favourite_songs_list);
		}
	}
	
	public void setPlaylistFromFavouriteList(){
		setFromFavourite = true;
		playlist.clear();
		playlist.addAll(favourite_songs_list);
	}
	
	public void setCurrentSong(int pos){
		// No range check here; the getters reduce the index modulo the playlist size when they
		// read it.
		current_song = pos;
	}
	
	public Song getCurrentSong(){
		if(playlist.size() == 0)
			return null;
		// An index left past the end wraps around: position 5 with 3 songs becomes 2.
		current_song %= playlist.size();
		return playlist.get(current_song);
	}
	
	public Song getNextSong(){
		if(playlist.size() == 0)
			return null;
		current_song ++;
		// Moving past the last song wraps to the first: index 2 of 3 becomes 3, then 0.
		current_song %= playlist.size();
		return playlist.get(current_song);
	}
	
	public Song getBackSong(){
		if(playlist.size() == 0)
			return null;
		current_song --;
		// Wraps an index left past the end as getCurrentSong does, then backward: from index 0 of
		// 3 songs, -1 + 3 gives 2.
		current_song %= playlist.size();
		if(current_song <0)
			current_song += playlist.size();
		
		return playlist.get(current_song);
	}

	public void setPlaylist(List<TrackObject> list){	
		setFromFavourite = false;
		playlist.clear();
		for(int i = 0 ; i < list.size() ; i++){
			playlist.add(trackObject2Song(list.get(i)));
		}
	}
	
	public void switchToPlaylistDataProvider(){
		// Both switch methods set data on the same provider, so getPlaylistDataProvider serves
		// whichever list was set last.
		data_provider.setData(playlist);
	}
	
	public void switchToFavouriteDataProvider(){
		data_provider.setData(favourite_songs_list);		
	}
	
	public AbstractDataProvider getPlaylistDataProvider(){
		return data_provider;
	}
	
	public static Song trackObject2Song(TrackObject track){
		Song song = new Song();
		song.id = track.getId();
		song.name = track.getTitle();
		song.url = track.getLinkStream();
		song.artist = track.getUsername();
		song.art_url = track.getArtworkUrl();
		song.duration = track.getDuration();
		return song;
	}

	public void updateCurrentSongPositionWhenChanged() {
		if(playlist.size() == 0)
			return;
		// Picks the first playlist entry whose id matches the player's current song. With no
		// current song the index resets to 0, and with no match it stays unchanged.
		for(int i = 0 ; i < playlist.size() ; i++){
			if(player.output.getCurrSong() == null){
				current_song = 0;
				break;
			}
			if(player.output.getCurrSong().id == playlist.get(i).id){
				current_song = i;
 				break;
			}
		}
	}
	
	public void removeSongToList(Song song) {
		// The playlist is not updated, even while it holds a copy of the favourites.
		favourite_songs_list.remove(song);
	}

	public void loadData() {
		favourite_songs_list.clear();
		playlist.clear();
		Preferences pref = player.preferences;
		int num = pref.get(key_num);
		if(num > 0){
			for(int i = 0; i < num; i++){
				Song song = new Song();
				
				// Keys carry the list position; missing entries fall back to these defaults.
				Key<Long> id = new Key<>("Song-ID"+i, 0L);
				song.id = pref.get(id);
				Key<String> title = new Key<>("Song-Title"+i, "<Unknow>");
				song.name =	pref.get(title);
				Key<String> artist = new Key<>("Song-artist"+i, "<Unknow>");
				song.artist = pref.get(artist);
				Key<String> art_url = new Key<>("Song-art"+i, null);
				song.art_url = pref.get(art_url);
				Key<String> url = new Key<>("Song-url"+i, null);
				song.url = pref.get(url);
				Key<Long> duration = new Key<>("Song-duration"+i, 0L);
				song.duration = pref.get(duration);
				
				favourite_songs_list.add(song);
			}
		}
	}

	public void saveData() {
		Preferences pref = player.preferences;
		// The count is written first; entries left from a longer earlier save are not cleared, but
		// loadData ignores them because it stops at this count.
		pref.set(key_num, favourite_songs_list.size());
		for(int i = 0 ; i < favourite_songs_list.size(); i++){
			Song song = favourite_songs_list.get(i);
			
			Key<Long> id = new Key<>("Song-ID"+i, 0L);
			pref.set(id, song.id);
			Key<String> title = new Key<>("Song-Title"+i, "<Unknow>");
			pref.set(title, song.name);
			Key<String> artist = new Key<>("Song-artist"+i, "<Unknow>");
			pref.set(artist, song.artist);
			Key<String> art_url = new Key<>("Song-art"+i, null);
			pref.set(art_url, song.art_url);
			Key<String> url = new Key<>("Song-url"+i, null);
			pref.set(url, song.url);
			Key<Long> duration = new Key<>("Song-duration"+i, 0L);
			pref.set(duration, song.duration);
		
		}
		
		
	}

	public List<Song> getSongsList() {
		// Returns the live favourites list, so callers' changes show up in later saves.
		return favourite_songs_list;
	}

}
