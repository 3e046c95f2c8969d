/*
 * Drives playback end to end under Robolectric. Each test starts with the bound player service
 * holding a two-song playlist and the main screen built. It then acts through the output object,
 * screen clicks, notification actions or broadcasts, and checks the player state and the views.
 * Every media source reports three minutes, so times, seek positions and the end of a track are
 * predictable. Most commands reach the player asynchronously, which is why checks after a command
 * usually follow idle().
 */
package com.Zenletor.Game.Extra.PlayerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ObvaTro.OnlineMusicPlayer.R;
import com.Zenletor.Game.Ads.NextAction;
import com.Zenletor.Game.Extra.Activity.DemoActivity;
import com.Zenletor.Game.Extra.AudioData.Song;
import com.Zenletor.Game.Extra.TestApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayingTest {

	private static final String ACTION = "com.Zenletor.Game.Extra.PlayerService.CloudPlayerService.";

	private CloudPlayer app;
	private DemoActivity activity;
	private Output output;
	private Song first, second;

	@Before
	public void start() throws Exception {
		// Every data source reports 180000 ms and no preparation delay, set before any play so
		// each track prepares with this info.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
		app = TestApp.awaitOutput();
		output = app.output;
		first = TestApp.song(1, "First", "http://127.0.0.1/a.mp3", "");
		second = TestApp.song(2, "Second", "http://127.0.0.1/b.mp3", "http://127.0.0.1/large.jpg");
		app.dataManager.addSongToFavouriteList(first);
		app.dataManager.addSongToFavouriteList(second);
		// The playlist is built from the favourites after both songs are added, which the next and
		// back checks rely on.
		app.dataManager.setPlaylistFromFavouriteList();
		activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
		idle();
	}

	/**
	 * Delegates to TestApp.settle: twenty rounds of a 10 ms sleep and a main-looper idle, about
	 * 200 ms in all.
	 */
	private static void idle() {
		TestApp.settle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int image(int id) {
		// Reads the resource id that the view's current drawable was built from, so it can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void play(Song song) {
		output.play(song);
		idle();
	}

	@Test
	public void playingLoadsTheTrackAndShowsItsInfo() {
		output.play(first);
		assertSame(app.mediaPlayer, output.getMediaPlayer());
		// Checked before idling: while the track prepares, the mini progress shows and the large
		// toggle is hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mini_progress).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.media_button_toggle).getVisibility());
		idle();
		assertTrue(output.isPlaying());
		// Once prepared, the mini toggle takes the progress indicator's place.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mini_media_button_toggle).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress).getVisibility());
		assertEquals(R.drawable.new_button_pause, image(R.id.media_button_toggle));
		assertEquals("First", text(R.id.mini_playsong_title));
		assertEquals("First Artist", text(R.id.playsong_artist));
		// 180000 ms from the media info gives 03:00 as mm:ss.
		assertEquals("03:00", text(R.id.playsong_total_time));
		// The first song's art address is empty, so the bundled logo is shown.
		assertEquals(R.drawable.logo_art, image(R.id.image_album));

		play(second);
		// The second song has an art address, so the album view gets an image-loader request, and
		// the address requested is not that art address itself.
		String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) activity.findViewById(R.id.image_album));
		assertTrue(loading, loading.startsWith("http://127.0.0.1/crop.jpg"));
	}

	@Test
	public void ticksMoveTheSeekBarAndReleasingItSeeks() {
		play(first);
		// Ten seconds of looper time lets the progress ticks run: the bar is within a second of
		// 10000 ms, and the label shows the same whole seconds, e.g. 10000 gives 00:10.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		SeekBar seek = (SeekBar) activity.findViewById(R.id.playsong_seek_bar);
		assertEquals(10_000, seek.getProgress(), 1000);
		assertEquals(String.format("00:%02d", seek.getProgress() / 1000), text(R.id.playsong_current_time));

		seek.setProgress(60_000);
		// Simulates the user releasing the bar, whose listener seeks to the bar's 60000 ms.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		idle();
		assertEquals(60_000, output.getCurrentMillis(), 1000);
	}

	@Test
	public void togglesNextBackAndCompletion() {
		play(first);
		// The mini toggle pauses without an idle, while resuming through the large toggle is
		// checked only after one.
		activity.findViewById(R.id.mini_media_button_toggle).performClick();
		assertFalse(output.isPlaying());
		assertEquals(R.drawable.new_button_play, image(R.id.mini_media_button_toggle));
		activity.findViewById(R.id.media_button_toggle).performClick();
		idle();
		assertTrue(output.isPlaying());
		assertEquals(R.drawable.new_button_pause, image(R.id.media_button_toggle));

		// With two songs, next wraps round: first to second, then back to first, and back from
		// first wraps to second.
		activity.findViewById(R.id.media_button_next).performClick();
		assertSame(second, output.getCurrSong());
		activity.findViewById(R.id.media_button_next).performClick();
		assertSame(first, output.getCurrSong());
		activity.findViewById(R.id.media_button_back).performClick();
		assertSame(second, output.getCurrSong());
		idle();

		// The track ends: the completion listener of the start plays the next one.
		ShadowLooper.idleMainLooper(181, TimeUnit.SECONDS);
		// 181 s of looper time passes the 180 s duration, so second completes and first plays.
		assertSame(first, output.getCurrSong());
	}

	@Test
	public void messengersHearChangesStartsAndStops() {
		final List<String> heard = new ArrayList<>();
		// Records each callback in order, with the track fields joined by bars, so one string
		// comparison checks both content and order.
		app.player.addObserver(new ObservableOutput.Observer() {
			public void trackChanged(Song song, int millis) {
				heard.add(song.name + "|" + song.artist + "|" + song.url + "|" + song.duration);
			}

			public void started() {
				heard.add("started");
			}

			public void stopped() {
				heard.add("stopped");
			}
		});
		play(first);
		output.pause();
		idle();
		// One track change, then started from the play and stopped from the pause.
		assertEquals("[First|First Artist|http://127.0.0.1/a.mp3|180000, started, stopped]", heard.toString());
		// The screen heard the stop through the state listener.
		assertEquals(R.drawable.new_button_play, image(R.id.media_button_toggle));
	}

	@Test
	public void notificationAndReceiverReachTheOutput() throws Exception {
		play(first);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("First", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("First Artist", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The ongoing flag keeps the notification from being swiped away.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// back, toggle, next, exit: as the notification sends them
		notification.actions[1].actionIntent.send();
		idle();
		assertFalse(output.isPlaying());
		notification.actions[2].actionIntent.send();
		idle();
		assertSame(second, output.getCurrSong());
		notification.actions[0].actionIntent.send();
		idle();
		assertSame(first, output.getCurrSong());

		// The same commands now arrive as media-button broadcasts; HEADSETHOOK resumes the same
		// song rather than changing track.
		mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(output.isPlaying());
		mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertSame(second, output.getCurrSong());
		mediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertSame(first, output.getCurrSong());
		mediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
		assertFalse(output.isPlaying());
		mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
		assertTrue(output.isPlaying());
		mediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertFalse(output.isPlaying());
		mediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
		assertTrue(output.isPlaying());
		assertSame(first, output.getCurrSong());

		// Unplugging (state 0) pauses and plugging back in (state 1) resumes.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		idle();
		assertFalse(output.isPlaying());
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		idle();
		assertTrue(output.isPlaying());

		// Reread after the state changes, so the exit action comes from the notification now
		// posted.
		notification = shadowOf(manager).getAllNotifications().get(0);
		notification.actions[3].actionIntent.send();
		idle();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Sends a down and then an up event for the key, idling after each, as a real button press
	 * does.
	 */
	private void mediaKey(int code) {
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
		idle();
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, code)));
		idle();
	}

	@Test
	public void releasingTheBoundPlayerRunsTheReleaseActionOnce() {
		final int[] runs = {0};
		app.player.releaseAction = new NextAction() {
			@Override
			public void ContentAction() {
				runs[0]++;
			}
		};
		app.player.releasePlayer();
		assertEquals(1, runs[0]);
	}

	@Test
	public void sleepTimerFinishesTheMainScreen() {
		// Five seconds with no timer set must not finish the screen.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertFalse(activity.isFinishing());
		app.setSleepTimer(3);
		// At three seconds the screen is still open; one more second and a settle finish it, so
		// the timer counts in seconds and the finish lands just after that mark.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(activity.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		idle();
		assertTrue(activity.isFinishing());
	}
}
