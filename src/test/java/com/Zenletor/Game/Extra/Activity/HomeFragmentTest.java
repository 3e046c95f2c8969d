/*
 * Drives the Online tab end to end. Each test starts a local HTTP track server over a temporary
 * folder of generated silent WAV files, points the app's preferences at it, and builds the
 * activity. Searches go through the query box and button and are awaited until their rows are laid
 * out. The results are then checked as rows, as the song that plays, and as the data manager's
 * playlist and favourites.
 */
package com.Zenletor.Game.Extra.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ObvaTro.OnlineMusicPlayer.R;
import com.Zenletor.Game.Extra.AudioData.Song;
import com.Zenletor.Game.Extra.PlayerService.CloudPlayer;
import com.Zenletor.Game.Extra.Preferences.Keys;
import com.Zenletor.Game.Extra.TestApp;
import com.Zenletor.Game.Extra.Activity.common.data.AbstractDataProvider;
import com.sun.net.httpserver.HttpServer;
import com.ypyproductions.soundclound.SoundCloudClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import trackserver.TrackServer;

/** The Online tab against the track server replacement, serving two WAV files of a folder "Band". */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private HttpServer server;
	private CloudPlayer app;
	private DemoActivity activity;
	private ListView results;

	@Before
	public void setUp() throws Exception {
		app = TestApp.awaitOutput();
		// The folder name is what the rows show as the artist, as the first test checks.
		File folder = temp.newFolder("Band");
		wav(new File(folder, "Rain Dance.wav"), 1000);
		wav(new File(folder, "Rain Song.wav"), 2000);
		// Port 0 is passed, and the URL is built from the port the server reports back.
		server = TrackServer.start(0, folder);
		app.preferences.set(Keys.TrackServerUrl, "http://127.0.0.1:" + server.getAddress().getPort());
		// The shadow player reports 2000 ms for every source, so whatever stream is set can be
		// prepared.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
		results = (ListView) activity.findViewById(R.id.search_results);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void queryListsMatchingTracksAndEmptyQueryOnlySaysSo() throws Exception {
		searchFor("dance", 1);
		assertEquals("Rain Dance", text(results.getChildAt(0), android.R.id.text1));
		assertEquals("Band", text(results.getChildAt(0), android.R.id.text2));
		// Title and artist read on the dark page: a contrast of 4.5 to 1 or more.
		double page = Color.luminance(activity.getResources().getColor(R.color.background)) + 0.05;
		// Contrast is computed as (L1 + 0.05) / (L2 + 0.05): white text (luminance 1) on a black
		// page (0) gives 1.05 / 0.05 = 21.
		for (int id : new int[] {android.R.id.text1, android.R.id.text2})
			assertTrue((Color.luminance(((TextView) results.getChildAt(0).findViewById(id)).getCurrentTextColor()) + 0.05) / page >= 4.5);

		// A search for "" would list both files; a warm search takes far less than this wait.
		search("");
		// About one second of 10 ms sleeps, idling the main looper each time, so any results a
		// background search posted would have landed.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Type something to search for", ShadowToast.getTextOfLatestToast());
		// The list still holds the single row from "dance".
		assertEquals(1, results.getCount());

		// Upper case still finds both titles, so matching ignores case.
		searchFor("RAIN", 2);
		assertEquals(2, results.getChildCount());
		assertEquals("Rain Song", text(results.getChildAt(1), android.R.id.text1));
	}

	@Test
	public void tapPlaysTheResultsAsPlaylistFromThatTrack() throws Exception {
		searchFor("rain", 2);
		// Row 1 is Rain Song; the click passes the row view, its position and its id.
		results.performItemClick(results.getChildAt(1), 1, results.getItemIdAtPosition(1));
		final TextView title = (TextView) activity.findViewById(R.id.playsong_title);
		TestApp.idleUntil(() -> "Rain Song".contentEquals(title.getText()));

		assertEquals("Rain Song", title.getText().toString());
		assertEquals("Rain Song", text(activity.getWindow().getDecorView(), R.id.mini_playsong_title));
		Song playing = app.output.getCurrSong();
		// The played URL is the server's stream path, ending in the client_id query.
		assertTrue(playing.url, playing.url.startsWith("http://127.0.0.1:" + server.getAddress().getPort() + "/stream/"));
		assertTrue(playing.url, playing.url.endsWith("?client_id=" + SoundCloudClient.CLIENT_ID));
		assertEquals(2000, playing.duration);
		assertEquals("Rain Song", app.dataManager.getCurrentSong().name);
		app.dataManager.switchToPlaylistDataProvider();
		AbstractDataProvider playlist = app.dataManager.getPlaylistDataProvider();
		assertEquals(2, playlist.getCount());
		// The playlist is the whole result list in result order, not only the tapped track and
		// those after it.
		assertEquals("Rain Dance", playlist.getItem(0).name);
	}

	@Test
	public void longPressAddsToFavouritesAndTheMirroringPlaylistGrows() throws Exception {
		searchFor("rain", 2);
		longPress(0);
		List<Song> favourites = app.dataManager.getSongsList();
		assertEquals(1, favourites.size());
		assertEquals("Rain Dance", favourites.get(0).name);

		// Setting the playlist from favourites makes later favourite additions appear in it too,
		// which the long press on row 1 checks.
		app.dataManager.setPlaylistFromFavouriteList();
		app.dataManager.switchToPlaylistDataProvider();
		longPress(1);
		AbstractDataProvider playlist = app.dataManager.getPlaylistDataProvider();
		assertEquals(2, playlist.getCount());
		assertEquals("Rain Song", playlist.getItem(1).name);
	}

	private void search(String query) {
		((EditText) activity.findViewById(R.id.search_query)).setText(query);
		activity.findViewById(R.id.search_button).performClick();
	}

	private void searchFor(String query, final int rows) throws Exception {
		search(query);
		// Waits for both the adapter count and the laid-out children, since getChildAt needs the
		// rows to be drawn.
		TestApp.idleUntil(() -> results.getCount() == rows && results.getChildCount() == rows);
		assertEquals(rows, results.getChildCount());
	}

	private void longPress(int position) {
		// Calls the listener directly, passing the position as the id.
		results.getOnItemLongClickListener().onItemLongClick(results, results.getChildAt(position), position, position);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Silent 8 kHz mono 16-bit PCM of the given length. */
	private static void wav(File file, int millis) throws Exception {
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		// 8000 frames per second is 8 per millisecond: 1000 ms gives 8000 frames, which is 16000
		// bytes of zeros at two bytes per frame.
		int frames = millis * 8;
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]), format, frames),
				AudioFileFormat.Type.WAVE, file);
	}
}
