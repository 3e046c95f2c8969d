/*
 * Tests the Favorite and Playing list pages against the app's DataManager. They cover playing and
 * removing favourites, playing from the current playlist, keeping favourites across a new
 * DataManager, and the player views that switch pages. Two favourites are added before the
 * activity is built, so the favourites page starts with them.
 */
package com.Zenletor.Game.Extra.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ObvaTro.JData.DataManager;

import com.ObvaTro.OnlineMusicPlayer.R;
import com.Zenletor.Game.Extra.AudioData.Song;
import com.Zenletor.Game.Extra.PlayerService.CloudPlayer;
import com.Zenletor.Game.Extra.TestApp;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ypyproductions.soundclound.object.TrackObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ListTabsTest {

	private CloudPlayer app;
	private DataManager data;
	private ActivityController<DemoActivity> controller;
	private DemoActivity activity;
	private ViewPager pager;
	private Song first, second, third;

	@Before
	public void start() throws Exception {
		// Every source reports 180 000 ms as its length.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
		app = TestApp.awaitOutput();
		data = app.dataManager;
		first = song(1, "First");
		second = song(2, "Second");
		third = song(3, "Third");
		data.addSongToFavouriteList(first);
		data.addSongToFavouriteList(second);
		controller = Robolectric.buildActivity(DemoActivity.class).setup();
		activity = controller.get();
		pager = (ViewPager) activity.findViewById(R.id.viewpager);
	}

	private static Song song(long id, String name) {
		// Each song's media and art URLs are built from its id on the loopback host.
		return TestApp.song(id, name, "http://127.0.0.1/" + id + ".mp3", "http://127.0.0.1/" + id + ".jpg");
	}

	/**
	 * Switches the pager, idles so the fragment's view exists, then takes that page's root view as
	 * the list.
	 */
	private ListView page(int index) {
		activity.switchToPage(index);
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(index).getView();
	}

	private static String row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Asks the adapter for a fresh row, so the check does not depend on what the list has laid
		// out.
		return ((TextView) adapter.getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
	}

	private void tap(ListView list, int position) {
		// Passes no row view and id 0; TestApp.settle runs before anything checks what plays.
		list.performItemClick(null, position, 0);
		TestApp.settle();
	}

	@Test
	public void favouritesListPlayAndRemove() {
		ListView list = page(1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Second", row(list, 1));

		tap(list, 1);
		// assertSame: the favourite object itself plays, not a copy.
		assertSame(second, app.output.getCurrSong());
		assertTrue(data.isSetFromFavourite());

		// A long press on row 0 removes First, so Second moves up to row 0.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Second", row(list, 0));
	}

	@Test
	public void playlistListsAndPlaysTheCurrentPlaylist() {
		data.addSongToFavouriteList(third);
		data.setPlaylistFromFavouriteList();
		ListView list = page(3);
		assertEquals(3, list.getAdapter().getCount());
		tap(list, 2);
		assertSame(third, app.output.getCurrSong());
		// A song played straight on the output moves the playlist position to it.
		app.output.play(first);
		assertSame(first, data.getCurrentSong());
		// The playlist page still lists Third at row 2 after that jump.
		assertEquals("Third", row(page(3), 2));

		// At the third song, every favourite is removed and one added: back lands in the new list.
		app.output.play(third);
		data.removeSongToList(first);
		data.removeSongToList(second);
		data.removeSongToList(third);
		// The fourth favourite enters as a TrackObject with empty artist and artwork fields.
		data.addSongToFavouriteList(new TrackObject(4, "Fourth", "http://127.0.0.1/4.mp3", "", "", 180_000));
		app.output.back();
		assertEquals("Fourth", app.output.getCurrSong().name);
	}

	@Test
	public void favouritesSurviveARestart() {
		// The activity is paused before a second DataManager reads from storage; the two
		// favourites added in start are expected to be there.
		controller.pause();
		DataManager restarted = new DataManager(app);
		restarted.loadData();
		assertEquals(2, restarted.getSongsList().size());
		// Row 1 is Second, and every field is compared with the song that was added.
		Song loaded = restarted.getSongsList().get(1);
		assertEquals(2, loaded.id);
		assertEquals("Second", loaded.name);
		assertEquals("Second Artist", loaded.artist);
		assertEquals(second.art_url, loaded.art_url);
		assertEquals(second.url, loaded.url);
		assertEquals(180_000, loaded.duration);

		// Removing every favourite is saved too.
		restarted.removeSongToList(restarted.getSongsList().get(1));
		restarted.removeSongToList(restarted.getSongsList().get(0));
		restarted.saveData();
		restarted.loadData();
		assertEquals(0, restarted.getSongsList().size());
	}

	@Test
	public void playerButtonsSwitchPages() {
		app.output.play(first);
		shadowOf(Looper.getMainLooper()).idle();
		// The title opens Playing (3), the media library opens Favorite (1), the mini player opens
		// Home (2), and the settings button opens Settings (4).
		activity.findViewById(R.id.playsong_title).performClick();
		assertEquals(3, pager.getCurrentItem());
		activity.findViewById(R.id.btn_media_lib).performClick();
		assertEquals(1, pager.getCurrentItem());
		activity.findViewById(R.id.media_box_mini).performClick();
		assertEquals(2, pager.getCurrentItem());
		activity.findViewById(R.id.ae_settings).performClick();
		assertEquals(4, pager.getCurrentItem());
	}
}
