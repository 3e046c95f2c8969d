/*
 * Checks the audio effects from the settings tab and from the standalone effects screen. It uses a
 * shadowed equalizer that reports a level range and two factory presets the way a device does.
 * Each test binds the app after listing four effect types, so the app's shared AudioEffects object
 * holds working effects. The screens' controls change that object, and the tests read it back
 * along with the labels, spinners and saved preferences. Sliders are driven through their listener
 * with the user flag set, and the restart test rebuilds the effects and the preset manager from
 * what was stored.
 */
package peltalio.Audio.Effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ObvaTro.OnlineMusicPlayer.R;
import com.Zenletor.Game.Extra.Activity.DemoActivity;
import com.Zenletor.Game.Extra.AudioPreset.AudioEffectPreset;
import com.Zenletor.Game.Extra.AudioPreset.AudioEffectPresetManager;
import com.Zenletor.Game.Extra.PlayerService.CloudPlayer;
import com.Zenletor.Game.Extra.Preferences.Keys;
import com.Zenletor.Game.Extra.TestApp;
import com.google.android.gms.ads.InterstitialAd;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioEffectsTest.DeviceEqualizer.class)
public class AudioEffectsTest {

	/** The device's equalizer: levels of -15..15 dB and two presets, each setting the five bands. */
	@Implements(Equalizer.class)
	public static class DeviceEqualizer extends ShadowEqualizer {
		/**
		 * Band levels in millibels, five per preset, with the row index as the preset number; e.g.
		 * preset 1 sets the middle band to 500, shown as 5 dB.
		 */
		static final short[][] PRESETS = {{300, 0, 0, 0, 300}, {-300, 0, 500, 0, -300}};

		static ByteBuffer bytes(int size) {
			// Native byte order, as used for every parameter buffer read and written here.
			return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
		}

		static ByteBuffer shorts(int... values) {
			ByteBuffer b = bytes(values.length * 2);
			for (int v : values)
				b.putShort((short) v);
			// Rewound so that the buffer is read from its first value.
			return (ByteBuffer) b.rewind();
		}

		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
			param.order(ByteOrder.nativeOrder());
			// The parameter buffer's first int is the parameter id; for a preset name, the next
			// int (at byte 4) is the preset index.
			switch (param.getInt(0)) {
			case Equalizer.PARAM_LEVEL_RANGE:
				return Optional.of(shorts(-1500, 1500));
			case Equalizer.PARAM_GET_NUM_OF_PRESETS:
				return Optional.of(shorts(PRESETS.length));
			case Equalizer.PARAM_GET_PRESET_NAME:
				return Optional.of(ByteBuffer.wrap(("Preset " + param.getInt(4)).getBytes()));
			}
			return super.getDefaultParameter(param);
		}

		@Implementation
		@Override
		protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
			// Choosing a preset also writes its five band levels one by one, each with an 8-byte
			// parameter of id and band and a 2-byte level, so later band reads return the preset's
			// values.
			if (ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
				short[] levels = PRESETS[ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0)];
				for (int band = 0; band < 5; band++)
					super.native_setParameter(8, bytes(8).putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array(),
							2, shorts(levels[band]).array());
			}
			// The original call still goes through, so the current preset itself is stored.
			return super.native_setParameter(psize, param, vsize, value);
		}
	}

	private CloudPlayer app;
	private AudioEffects ae;
	private ActivityController<DemoActivity> controller;

	@Before
	public void start() throws Exception {
		// Listed before the bind so the app creates all four effects; without them the toggles
		// stay disabled, as the third test shows.
		TestApp.listDeviceEffects();
		app = TestApp.awaitOutput();
		ae = app.audioEffects;
	}

	private static void idle() {
		// A single main-looper idle, with no sleeps, unlike TestApp.settle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The Settings tab, shown. */
	private View settings() {
		controller = Robolectric.buildActivity(DemoActivity.class).setup();
		// Page 4 is the Settings tab; the root view of its fragment is returned once the page has
		// been idled into place.
		controller.get().switchToPage(4);
		idle();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.viewpager);
		return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(4).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	/** The user moves the bar. */
	private static void drag(View root, int id, int progress) {
		SeekBar bar = (SeekBar) root.findViewById(id);
		bar.setProgress(progress);
		// setProgress reports fromUser as false, so the listener is called again with true to take
		// the path of a real drag.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
		idle();
	}

	private static void savePreset(View root, String name) {
		click(root, R.id.btn_save_new_preset);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit)).setText(name);
		dialog.findViewById(R.id.box_btn_ok).performClick();
		idle();
	}

	private static String preset(SpinnerAdapter adapter, int position) {
		return ((AudioEffectPreset) adapter.getItem(position)).name;
	}

	@Test
	public void equalizer() {
		View v = settings();
		click(v, R.id.eq_toggle);
		assertFalse(ae.EQ_isEnabled());
		// The equalizer starts enabled, so one click turns it off and greys out the band sliders.
		assertFalse(v.findViewById(R.id.eq_band_1).isEnabled());
		click(v, R.id.eq_toggle);
		assertTrue(ae.EQ_isEnabled());
		assertTrue(v.findViewById(R.id.eq_band_1).isEnabled());

		Spinner presets = (Spinner) v.findViewById(R.id.eq_presets);
		SpinnerAdapter adapter = presets.getAdapter();
		// A leading "No preset" entry, then the two device presets named by getDefaultParameter.
		assertEquals(3, adapter.getCount());
		assertEquals("No preset", adapter.getItem(0));
		assertEquals("Preset 0", adapter.getItem(1));
		assertEquals("Preset 1", adapter.getItem(2));

		presets.setSelection(2);
		idle();
		for (int band = 0; band < 5; band++)
			assertEquals(DeviceEqualizer.PRESETS[1][band], ae.EQ_getBandLevel(band));
		assertEquals("5 dB", text(v, R.id.eq_tv_mindb_3));
		assertEquals("15 dB", text(v, R.id.eq_tv_maxdb_3));
		// Progress is the level minus the range minimum: 500 - (-1500) = 2000; the minimum label
		// shows the band's current level.
		assertEquals(2000, ((SeekBar) v.findViewById(R.id.eq_band_3)).getProgress());

		drag(v, R.id.eq_band_2, 2200);
		// 2200 - 1500 = 700 for band index 1, while band index 2 keeps 500; a manual change resets
		// the selection to "No preset" and the factory preset to -1.
		assertEquals(700, ae.EQ_getBandLevel(1));
		assertEquals(500, ae.EQ_getBandLevel(2));
		assertEquals("7 dB", text(v, R.id.eq_tv_mindb_2));
		assertEquals(0, presets.getSelectedItemPosition());
		assertEquals(-1, ae.EQ_getCurrentFactoryPreset());
	}

	@Test
	public void bassBoostVirtualizerAndReverb() {
		View v = settings();
		// The start's preset, Normal Bass, has bass boost and virtualizer on and the reverb off.
		click(v, R.id.bb_toggle);
		click(v, R.id.vt_toggle);
		click(v, R.id.er_toggle);
		// Each click flips one effect: bass boost and virtualizer go off, and reverb goes on and
		// enables its sliders.
		assertFalse(ae.BB_isEnabled());
		assertFalse(v.findViewById(R.id.bb_band).isEnabled());
		assertFalse(ae.VT_isEnabled());
		assertTrue(ae.ER_isEnabled());
		assertTrue(v.findViewById(R.id.er_density_band).isEnabled());

		drag(v, R.id.bb_band, 750);
		drag(v, R.id.vt_band, 300);
		assertEquals(750, ae.BB_getStrength());
		// The minimum label shows the current strength, while the virtualizer's maximum label
		// stays 1000.
		assertEquals("750", text(v, R.id.bb_tv_minstr));
		assertEquals(300, ae.VT_getStrength());
		assertEquals("1000", text(v, R.id.vt_tv_maxstr));

		// Each parameter is moved by its own amount above its minimum, then the page rereads all.
		String[] names = {"diffusion", "reverblevel", "reverbdelay", "decaytime", "decayhfratio", "density",
				"reflectiondelay", "reflectionlevel", "roomlevel", "roomhflevel"};
		// Each parameter's minimum; a label reads minimum plus progress, e.g. reverblevel at i = 1
		// shows -9000 + 11 = -8989.
		int[] mins = {0, -9000, 0, 100, 100, 0, 0, -9000, -9000, -9000};
		for (int i = 0; i < names.length; i++)
			drag(v, v.getResources().getIdentifier("er_" + names[i] + "_band", "id", v.getContext().getPackageName()), 10 + i);
		// Leaving for page 3 and coming back is what makes the page reread.
		controller.get().switchToPage(3);
		controller.get().switchToPage(4);
		idle();
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], String.valueOf(mins[i] + 10 + i),
					text(v, v.getResources().getIdentifier("er_" + names[i] + "_tv_minstr", "id", v.getContext().getPackageName())));
	}

	@Test
	public void effectsTheDeviceDoesNotListStayOff() {
		// Clears the listed effect types before the screen is built, so no effects are found.
		ShadowAudioEffect.reset();
		View v = settings();
		assertFalse(v.findViewById(R.id.eq_toggle).isEnabled());
		assertFalse(v.findViewById(R.id.bb_toggle).isEnabled());
		assertFalse(v.findViewById(R.id.er_toggle).isEnabled());
	}

	@Test
	public void presets() {
		View v = settings();
		AudioEffectPresetManager manager = app.audio_effect_preset_manager;
		Spinner spinner = (Spinner) v.findViewById(R.id.ae_preset);
		SpinnerAdapter adapter = spinner.getAdapter();
		assertEquals(8, adapter.getCount());
		assertEquals("Strong Bass", preset(adapter, 0));
		assertEquals("Fusion 3", preset(adapter, 7));

		spinner.setSelection(4);
		idle();
		assertEquals("Pure 3D Effect", manager.getCurrentPreset().name);
		// Pure 3D Effect turns on only the reverb, and the toggles follow the effects.
		assertFalse(ae.EQ_isEnabled() || ae.BB_isEnabled() || ae.VT_isEnabled());
		assertTrue(ae.ER_isEnabled());
		assertFalse(((ToggleButton) v.findViewById(R.id.bb_toggle)).isChecked());
		assertTrue(((ToggleButton) v.findViewById(R.id.er_toggle)).isChecked());

		drag(v, R.id.er_reflectiondelay_band, 200);
		drag(v, R.id.er_reverbdelay_band, 40);
		// Moving a reverb slider turns the current preset into an unsaved one with id -1.
		assertEquals(-1, manager.getCurrentPreset().id);

		// An empty name does nothing and leaves the dialog open.
		click(v, R.id.btn_save_new_preset);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.box_btn_ok).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(8, adapter.getCount());
		dialog.dismiss();

		savePreset(v, "Mine");
		assertEquals(9, adapter.getCount());
		assertEquals("Mine", preset(adapter, 8));
		// The new preset is appended and selected.
		assertEquals(8, spinner.getSelectedItemPosition());

		spinner.setSelection(0);
		idle();
		assertTrue(ae.BB_isEnabled());
		// Strong Bass sets bass boost to its full strength, shown as 1000.
		assertEquals("1000", text(v, R.id.bb_tv_minstr));
		spinner.setSelection(8);
		idle();
		assertFalse(ae.BB_isEnabled());
		// Selecting Mine restores its values; both parameters have a minimum of 0, so the labels
		// equal the dragged progress.
		assertEquals("200", text(v, R.id.er_reflectiondelay_tv_minstr));
		assertEquals("40", text(v, R.id.er_reverbdelay_tv_minstr));

		adapter.getDropDownView(0, null, spinner).findViewById(R.id.btn_remove_preset).performClick();
		// The built-in preset at position 0 is not removed, but the user preset at position 8 is.
		assertEquals(9, adapter.getCount());
		adapter.getDropDownView(8, null, spinner).findViewById(R.id.btn_remove_preset).performClick();
		assertEquals(8, adapter.getCount());
	}

	@Test
	public void effectsAndPresetsSurviveRestart() {
		View v = settings();
		savePreset(v, "Mine");
		drag(v, R.id.eq_band_2, 2200);
		drag(v, R.id.bb_band, 750);
		// The device refuses to turn the bass boost off: the toggle stays on, and the next start
		// turns it off.
		BassBoost boost = ReflectionHelpers.getField(ae, "bb");
		((ShadowAudioEffect) Shadow.extract(boost)).setErrorCode(AudioEffect.ERROR);
		click(v, R.id.bb_toggle);
		assertTrue(ae.BB_isEnabled());
		assertTrue(((ToggleButton) v.findViewById(R.id.bb_toggle)).isChecked());
		// Pausing the screen stores the effect settings that the new objects below read.
		controller.pause();

		// Built from the app's factory, as at the next start; band index 1 comes back as 2200 -
		// 1500 = 700.
		AudioEffects next = new AudioEffects(app.factory);
		assertEquals(700, next.EQ_getBandLevel(1));
		assertEquals(750, next.BB_getStrength());
		assertFalse(next.BB_isEnabled());
		// A new manager loads the stored list, with Mine still ninth.
		AudioEffectPresetManager manager = new AudioEffectPresetManager(app);
		manager.loadPreset();
		assertEquals(9, manager.getPresetsList().size());
		assertEquals("Mine", manager.getPresetsList().get(8).name);
	}

	@Test
	public void basicAudioEffectActivity() {
		ActivityController<BasicAudioEffectActivity> basic = Robolectric.buildActivity(BasicAudioEffectActivity.class).setup();
		// The standalone screen drives the same shared effects object as the settings tab.
		View v = basic.get().getWindow().getDecorView();
		click(v, R.id.bb_toggle);
		assertFalse(ae.BB_isEnabled());
		drag(v, R.id.eq_band_1, 1900);
		// 1900 - 1500 = 400 for band index 0, shown as 4 dB.
		assertEquals(400, ae.EQ_getBandLevel(0));
		assertEquals("4 dB", text(v, R.id.eq_tv_mindb_1));
		basic.pause();
		// Pausing writes the values to preferences under their keys.
		assertEquals(400, (int) app.preferences.get(Keys.EQBand1));
		assertEquals(false, app.preferences.get(Keys.BBEnabled));

		Object ads = ReflectionHelpers.getField(basic.get(), "adMobExtra");
		// With ads on, the screen starts loading an interstitial ad; with app.isAds false, the ad
		// holder is never created.
		assertTrue(((InterstitialAd) ReflectionHelpers.getField(ads, "interstitial")).isLoading());
		app.isAds = false;
		Activity noAds = Robolectric.buildActivity(BasicAudioEffectActivity.class).setup().get();
		assertNull(ReflectionHelpers.getField(noAds, "adMobExtra"));
	}
}
