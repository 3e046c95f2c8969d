/*
 * Prints the app's state rather than checking it. It binds the app, can point it at a local track
 * server and play a search result, and then prints the tabs, the mini and full player labels, the
 * effect toggles and the presets. The effects branch prints the same effect summary for the
 * standalone effects screen and stops there.
 */
package com.Zenletor.Game.Extra;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ObvaTro.OnlineMusicPlayer.R;
import com.Zenletor.Game.Extra.Activity.DemoActivity;
import com.Zenletor.Game.Extra.AudioPreset.AudioEffectPreset;
import com.Zenletor.Game.Extra.PlayerService.CloudPlayer;
import com.Zenletor.Game.Extra.Preferences.Keys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import peltalio.Audio.Effects.BasicAudioEffectActivity;

import trackserver.TrackServer;

/**
 * The README's start command: starts the app (its service bound for real) and the main screen, and
 * prints what it shows. With -Dtracks=FOLDER the track server stand-in serves that folder, and
 * -Dquery=TEXT searches it on the Online tab and plays the first track found. With -Deffects it starts
 * BasicAudioEffectActivity instead of the main screen. The audio effects are listed as a device lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainScreen {

	@Test
	public void show() throws Exception {
		// Comes before the bind so that the app finds all four effect types when it creates its
		// effects.
		TestApp.listDeviceEffects();
		CloudPlayer app = TestApp.awaitOutput();
		if (System.getProperty("effects") != null) {
			View effects = Robolectric.buildActivity(BasicAudioEffectActivity.class).setup().get().getWindow().getDecorView();
			TestApp.settle();
			printEffects(app, effects);
			return;
		}
		String tracks = System.getProperty("tracks");
		// Port 0 lets the system pick a free port; the real port is read back and saved as the
		// server address before the screen is built, so its searches go there.
		if (tracks != null)
			app.preferences.set(Keys.TrackServerUrl, "http://127.0.0.1:"
					+ TrackServer.start(0, new File(tracks)).getAddress().getPort());
		final DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
		TestApp.settle();
		String query = System.getProperty("query");
		if (query != null) {
			final ListView results = (ListView) activity.findViewById(R.id.search_results);
			((TextView) activity.findViewById(R.id.search_query)).setText(query);
			activity.findViewById(R.id.search_button).performClick();
			// Waits up to about five seconds for results; if none arrive, nothing is printed and
			// no track is played.
			TestApp.idleUntil(() -> results.getAdapter().getCount() > 0);
			for (int i = 0; i < results.getAdapter().getCount(); i++) {
				// Each row is built fresh, with no recycled view, only to read its two text lines.
				android.view.View row = results.getAdapter().getView(i, null, results);
				System.out.println("Online: " + text(row, android.R.id.text1) + " - " + text(row, android.R.id.text2));
			}
			if (results.getAdapter().getCount() > 0) {
				// Set before the click so the chosen track prepares with a three-minute duration.
				ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
				results.performItemClick(null, 0, 0);
				TestApp.settle();
			}
		}
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < pager.getAdapter().getCount(); i++)
			tabs.append(i == 0 ? "" : " | ").append(pager.getAdapter().getPageTitle(i));
		System.out.println("Tabs: " + tabs);
		System.out.println("Page: " + pager.getCurrentItem() + " " + pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		System.out.println("Mini player: " + text(activity.getWindow().getDecorView(), R.id.mini_playsong_title)
				+ " / " + text(activity.getWindow().getDecorView(), R.id.mini_playsong_artist));
		System.out.println("Player: " + text(activity.getWindow().getDecorView(), R.id.playsong_title)
				+ " / " + text(activity.getWindow().getDecorView(), R.id.playsong_artist) + "  "
				+ text(activity.getWindow().getDecorView(), R.id.playsong_current_time) + " of "
				+ text(activity.getWindow().getDecorView(), R.id.playsong_total_time));
		printEffects(app, activity.getWindow().getDecorView());
	}

	/** The effects' toggles as the screen shows them, and the saved presets. */
	private static void printEffects(CloudPlayer app, View root) {
		// Parallel to the toggles array: index i names toggle i.
		String[] names = {"Equalizer", "Bass boost", "Virtualizer", "Environmental reverb"};
		int[] toggles = {R.id.eq_toggle, R.id.bb_toggle, R.id.vt_toggle, R.id.er_toggle};
		for (int i = 0; i < names.length; i++) {
			ToggleButton toggle = (ToggleButton) root.findViewById(toggles[i]);
			System.out.println("Effect: " + names[i] + " " + (toggle.isChecked() ? "on" : "off")
					+ (toggle.isEnabled() ? ", enabled" : ", disabled"));
		}
		StringBuilder presets = new StringBuilder();
		for (AudioEffectPreset preset : app.audio_effect_preset_manager.getPresetsList())
			presets.append(presets.length() == 0 ? "" : " | ").append(preset.name);
		System.out.println("Presets: " + presets);
		System.out.println("Current preset: " + app.audio_effect_preset_manager.getCurrentPreset().name);
	}

	private static String text(android.view.View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
