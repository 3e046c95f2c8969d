/*
 * Builds the device's audio effects on the audio session of the app's media player, through the
 * given factory, and loads each effect's saved settings from the app's preferences while
 * constructing. An effect whose creation throws stays null, and the isHas methods report that. The
 * constructor reads preferences into both the config fields and the live effect, while each
 * saveConfig writes only the config fields back. The range getters return fixed numbers, except
 * the equalizer's band range, which is asked of the effect.
 */
package peltalio.Audio.Effects;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.EnvironmentalReverb;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import com.Zenletor.Game.Extra.PlayerService.CloudPlayer;
import com.Zenletor.Game.Extra.Preferences.Key;
import com.Zenletor.Game.Extra.Preferences.Keys;
import com.Zenletor.Game.Extra.Preferences.Preferences;
import com.h6ah4i.android.media.IBasicMediaPlayer;
import com.h6ah4i.android.media.IMediaPlayerFactory;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The equalizer, bass boost and virtualizer on the player's session, and the environmental reverb
 * as an auxiliary effect the player sends to. Each effect keeps a config next to the live effect: a
 * setter always writes the config and, when its second argument is true, also the live effect. The
 * getters read the live effect; saveConfig stores the config, and the next start applies it.
 */
public class AudioEffects {

	/**
	 * Preference key of each equalizer band, by band index: band i is saved under the i-th key and
	 * loaded from it during construction. The config array and every band loop cover indexes 0 to
	 * 4.
	 */
	private static final List<Key<Integer>> EQ_BAND_KEYS = Arrays.asList(
			Keys.EQBand1, Keys.EQBand2, Keys.EQBand3, Keys.EQBand4, Keys.EQBand5);

	// An effect the device could not make stays null.
	private Equalizer eq;
	private BassBoost bb;
	private Virtualizer vt;
	private EnvironmentalReverb er;

	private final Preferences preferences;

	/**
	 * Config fields: the last value given to each setter, whether or not it was applied, and what
	 * saveConfig writes.
	 */
	private boolean eq_enabled, bb_enabled, vt_enabled, er_enabled;
	private int eq_preset;
	private final int[] eq_bands = new int[5];
	private int bb_strength, vt_strength;
	private int er_diffusion, er_reverb_level, er_decay_time, er_decay_hf_ratio, er_reverb_delay,
			er_density, er_reflections_delay, er_reflections_level, er_room_level, er_room_hf_level;

	public AudioEffects(IMediaPlayerFactory factory) {
		// The effects attach to the audio session of the app-wide player, so they act on whatever
		// that player plays.
		CloudPlayer app = CloudPlayer.getStaticInstance();
		IBasicMediaPlayer mp = app.mediaPlayer;
		int session = mp.getAudioSessionId();
		preferences = app.preferences;

		// Each effect is made in its own try, so one the device refuses leaves the others usable;
		// a failed creation leaves its field null.
		try {
			eq = factory.createEqualizer(session);
		} catch (RuntimeException e) {
		}
		try {
			bb = factory.createBassBoost(session);
		} catch (RuntimeException e) {
		}
		try {
			vt = factory.createVirtualizer(session);
		} catch (RuntimeException e) {
		}
		try {
			// The reverb is made without a session and the player sends to it by its id; if either
			// step throws, the field is reset to null, so isHasER reports a reverb the player does
			// not feed as missing.
			er = factory.createEnvironmentalReverb();
			mp.attachAuxEffect(er.getId());
		} catch (RuntimeException e) {
			er = null;
		}

		// The saved config is applied; the bands first, so that a factory preset overrides them.
		if (eq != null) {
			// Every setter here is called with apply true, so the config fields and the live
			// effect start out equal.
			EQ_setEnabled(preferences.get(Keys.EQEnabled), true);
			for (int i = 0; i < 5; i++) {
				EQ_setBandLevel(i, preferences.get(EQ_BAND_KEYS.get(i)), true);
			}
			EQ_setCurrentFactoryPreset(preferences.get(Keys.EQPreset));
		}
		if (bb != null) {
			BB_setEnabled(preferences.get(Keys.BBEnabled), true);
			BB_setStrength(preferences.get(Keys.BBBand), true);
		}
		if (vt != null) {
			VT_setEnabled(preferences.get(Keys.VTEnabled), true);
			VT_setStrength(preferences.get(Keys.VTBand), true);
		}
		if (er != null) {
			ER_setEnabled(preferences.get(Keys.EREnabled), true);
			ER_setDiffusion(preferences.get(Keys.ERDiffusion), true);
			ER_setReverbLevel(preferences.get(Keys.ERReverbLevel), true);
			ER_setDecayTime(preferences.get(Keys.ERDecayTime), true);
			ER_setDecayHFRatio(preferences.get(Keys.ERDecayHFRatio), true);
			ER_setReverbDelay(preferences.get(Keys.ERReverbDelay), true);
			ER_setDensity(preferences.get(Keys.ERDensity), true);
			ER_setReflectionsDelay(preferences.get(Keys.ERReflectionsDelay), true);
			ER_setReflectionsLevel(preferences.get(Keys.ERReflectionsLevel), true);
			ER_setRoomLevel(preferences.get(Keys.ERRoomLevel), true);
			ER_setRoomHFLevel(preferences.get(Keys.ERRoomHFLevel), true);
		}
	}

	/** The effect was made and the device lists its type among its effects. */
	private static boolean isListed(AudioEffect effect, UUID type) {
		// A null effect counts as unsupported without querying the device; otherwise every
		// descriptor the device reports is scanned, matching on the effect type only.
		if (effect == null) {
			return false;
		}
		for (AudioEffect.Descriptor d : AudioEffect.queryEffects()) {
			if (type.equals(d.type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the equalizer was made; the methods that read or write a live effect have no null
	 * check, so callers test the matching isHas first.
	 */
	public boolean isHasEQ() {
		return eq != null;
	}

	public boolean isHasBB() {
		return bb != null;
	}

	public boolean isHasVT() {
		return vt != null;
	}

	public boolean isHasER() {
		return er != null;
	}

	// Equalizer

	public boolean EQ_isSupported() {
		return isListed(eq, AudioEffect.EFFECT_TYPE_EQUALIZER);
	}

	public boolean EQ_isEnabled() {
		// Reads the live effect, so after EQ_setEnabled(x, false) this still returns the old
		// state.
		return eq.getEnabled();
	}

	public void EQ_setEnabled(boolean enabled, boolean apply) {
		eq_enabled = enabled;
		if (apply) {
			eq.setEnabled(enabled);
		}
	}

	public int EQ_getFactoryPresetCount() {
		return eq.getNumberOfPresets();
	}

	/** -1 is the entry for no factory preset. */
	public String EQ_getFactoryPresetName(int preset) {
		// Returns the fixed label for -1 without touching the effect; any other value goes to the
		// effect as a preset index, valid from 0 to EQ_getFactoryPresetCount() - 1.
		return preset == -1 ? "No preset" : eq.getPresetName((short) preset);
	}

	/** Read from the config: the effect has no value for "no factory preset". */
	public int EQ_getCurrentFactoryPreset() {
		return eq_preset;
	}

	/**
	 * -1 leaves the bands as they are. Any other preset is used on the effect, and the bands it
	 * sets become the config's.
	 */
	public void EQ_setCurrentFactoryPreset(int preset) {
		eq_preset = preset;
		if (preset != -1) {
			// The preset changes the live levels, which are then read back band by band into
			// eq_bands, so a later EQ_saveConfig stores what is heard.
			eq.usePreset((short) preset);
			for (int i = 0; i < 5; i++) {
				eq_bands[i] = EQ_getBandLevel(i);
			}
		}
	}

	/** In millibels. */
	public int EQ_getBandLevel(int band) {
		return eq.getBandLevel((short) band);
	}

	public void EQ_setBandLevel(int band, int level, boolean apply) {
		// band indexes eq_bands directly, so it must be 0 to 4; level is cast to short for the
		// effect, where a level outside -32768..32767 wraps, for example 40000 becomes -25536.
		eq_bands[band] = level;
		if (apply) {
			eq.setBandLevel((short) band, (short) level);
		}
	}

	public int EQ_getMinBandLevel() {
		// getBandLevelRange returns two shorts, the minimum and then the maximum, in millibels;
		// here each is widened to int.
		return eq.getBandLevelRange()[0];
	}

	public int EQ_getMaxBandLevel() {
		return eq.getBandLevelRange()[1];
	}

	/** In hertz (the effect reports millihertz). */
	public int EQ_getBandFrequency(int band) {
		// Integer division drops the fraction: a center of 31000 mHz gives 31 Hz, and 62500 mHz
		// gives 62 Hz.
		return eq.getCenterFreq((short) band) / 1000;
	}

	public void EQ_saveConfig() {
		// Writes the config fields, not live values: anything set with apply false is still saved
		// and is applied at the next construction.
		preferences.set(Keys.EQEnabled, eq_enabled);
		preferences.set(Keys.EQPreset, eq_preset);
		for (int i = 0; i < 5; i++) {
			preferences.set(EQ_BAND_KEYS.get(i), eq_bands[i]);
		}
	}

	// Bass boost and virtualizer: strength 0..1000

	public boolean BB_isSupported() {
		return isListed(bb, AudioEffect.EFFECT_TYPE_BASS_BOOST);
	}

	public boolean BB_isEnabled() {
		return bb.getEnabled();
	}

	public void BB_setEnabled(boolean enabled, boolean apply) {
		bb_enabled = enabled;
		if (apply) {
			bb.setEnabled(enabled);
		}
	}

	public int BB_getStrength() {
		// The strength the effect actually holds, which may be rounded from the one requested.
		return bb.getRoundedStrength();
	}

	public void BB_setStrength(int strength, boolean apply) {
		bb_strength = strength;
		if (apply) {
			// Strength is cast to short; within 0..BB_getMaxStrength() it passes unchanged.
			bb.setStrength((short) strength);
		}
	}

	public int BB_getMaxStrength() {
		// A fixed 1000, the top of the platform's strength scale, not a value asked of the device.
		return 1000;
	}

	public void BB_saveConfig() {
		preferences.set(Keys.BBEnabled, bb_enabled);
		preferences.set(Keys.BBBand, bb_strength);
	}

	public boolean VT_isSupported() {
		return isListed(vt, AudioEffect.EFFECT_TYPE_VIRTUALIZER);
	}

	public boolean VT_isEnabled() {
		return vt.getEnabled();
	}

	public void VT_setEnabled(boolean enabled, boolean apply) {
		vt_enabled = enabled;
		if (apply) {
			vt.setEnabled(enabled);
		}
	}

	public int VT_getStrength() {
		return vt.getRoundedStrength();
	}

	public void VT_setStrength(int strength, boolean apply) {
		vt_strength = strength;
		if (apply) {
			vt.setStrength((short) strength);
		}
	}

	public int VT_getMaxStrength() {
		return 1000;
	}

	public void VT_saveConfig() {
		preferences.set(Keys.VTEnabled, vt_enabled);
		preferences.set(Keys.VTBand, vt_strength);
	}

	// Environmental reverb: the ranges are those the platform documents for each parameter.

	public boolean ER_isSupported() {
		return isListed(er, AudioEffect.EFFECT_TYPE_ENV_REVERB);
	}

	public boolean ER_isEnabled() {
		return er.getEnabled();
	}

	public void ER_setEnabled(boolean enabled, boolean apply) {
		er_enabled = enabled;
		if (apply) {
			er.setEnabled(enabled);
		}
	}

	/** Permilles, 0..1000. */
	public int ER_getDiffusion() {
		return er.getDiffusion();
	}

	public void ER_setDiffusion(int value, boolean apply) {
		er_diffusion = value;
		if (apply) {
			er.setDiffusion((short) value);
		}
	}

	/**
	 * Each Min and Max getter for the reverb returns a constant and never consults the effect.
	 */
	public int ER_getMinDiffusion() {
		return 0;
	}

	public int ER_getMaxDiffusion() {
		return 1000;
	}

	/** Millibels, -9000..2000. */
	public int ER_getReverbLevel() {
		return er.getReverbLevel();
	}

	public void ER_setReverbLevel(int value, boolean apply) {
		er_reverb_level = value;
		if (apply) {
			er.setReverbLevel((short) value);
		}
	}

	public int ER_getMinReverbLevel() {
		return -9000;
	}

	public int ER_getMaxReverbLevel() {
		return 2000;
	}

	/** Milliseconds, 100..20000. */
	public int ER_getDecayTime() {
		return er.getDecayTime();
	}

	public void ER_setDecayTime(int value, boolean apply) {
		er_decay_time = value;
		if (apply) {
			// Decay time, reverb delay and reflections delay go to the effect as int, matching the
			// platform setters; the other reverb parameters are cast to short.
			er.setDecayTime(value);
		}
	}

	public int ER_getMinDecayTime() {
		return 100;
	}

	public int ER_getMaxDecayTime() {
		return 20000;
	}

	/** Permilles, 100..2000. */
	public int ER_getDecayHFRatio() {
		return er.getDecayHFRatio();
	}

	public void ER_setDecayHFRatio(int value, boolean apply) {
		er_decay_hf_ratio = value;
		if (apply) {
			er.setDecayHFRatio((short) value);
		}
	}

	public int ER_getMinDecayHFRatio() {
		return 100;
	}

	public int ER_getMaxDecayHFRatio() {
		return 2000;
	}

	/** Milliseconds, 0..100. */
	public int ER_getReverbDelay() {
		return er.getReverbDelay();
	}

	public void ER_setReverbDelay(int value, boolean apply) {
		er_reverb_delay = value;
		if (apply) {
			er.setReverbDelay(value);
		}
	}

	public int ER_getMinReverbDelay() {
		return 0;
	}

	public int ER_getMaxReverbDelay() {
		return 100;
	}

	/** Permilles, 0..1000. */
	public int ER_getDensity() {
		return er.getDensity();
	}

	public void ER_setDensity(int value, boolean apply) {
		er_density = value;
		if (apply) {
			er.setDensity((short) value);
		}
	}

	public int ER_getMinDensity() {
		return 0;
	}

	public int ER_getMaxDensity() {
		return 1000;
	}

	/** Milliseconds, 0..300. */
	public int ER_getReflectionsDelay() {
		return er.getReflectionsDelay();
	}

	public void ER_setReflectionsDelay(int value, boolean apply) {
		er_reflections_delay = value;
		if (apply) {
			er.setReflectionsDelay(value);
		}
	}

	public int ER_getMinReflectionsDelay() {
		return 0;
	}

	public int ER_getMaxReflectionsDelay() {
		return 300;
	}

	/** Millibels, -9000..1000. */
	public int ER_getReflectionsLevel() {
		return er.getReflectionsLevel();
	}

	public void ER_setReflectionsLevel(int value, boolean apply) {
		er_reflections_level = value;
		if (apply) {
			er.setReflectionsLevel((short) value);
		}
	}

	public int ER_getMinReflectionsLevel() {
		return -9000;
	}

	public int ER_getMaxReflectionsLevel() {
		return 1000;
	}

	/** Millibels, -9000..0. */
	public int ER_getRoomLevel() {
		return er.getRoomLevel();
	}

	public void ER_setRoomLevel(int value, boolean apply) {
		er_room_level = value;
		if (apply) {
			er.setRoomLevel((short) value);
		}
	}

	public int ER_getMinRoomLevel() {
		return -9000;
	}

	public int ER_getMaxRoomLevel() {
		return 0;
	}

	/** Millibels, -9000..0. */
	public int ER_getRoomHFLevel() {
		return er.getRoomHFLevel();
	}

	public void ER_setRoomHFLevel(int value, boolean apply) {
		er_room_hf_level = value;
		if (apply) {
			er.setRoomHFLevel((short) value);
		}
	}

	public int ER_getMinRoomHFLevel() {
		return -9000;
	}

	public int ER_getMaxRoomHFLevel() {
		return 0;
	}

	public void ER_saveConfig() {
		// Saves the enabled flag and all ten reverb parameters from the config, under the same
		// keys the constructor loads.
		preferences.set(Keys.EREnabled, er_enabled);
		preferences.set(Keys.ERDiffusion, er_diffusion);
		preferences.set(Keys.ERReverbLevel, er_reverb_level);
		preferences.set(Keys.ERDecayTime, er_decay_time);
		preferences.set(Keys.ERDecayHFRatio, er_decay_hf_ratio);
		preferences.set(Keys.ERReverbDelay, er_reverb_delay);
		preferences.set(Keys.ERDensity, er_density);
		preferences.set(Keys.ERReflectionsDelay, er_reflections_delay);
		preferences.set(Keys.ERReflectionsLevel, er_reflections_level);
		preferences.set(Keys.ERRoomLevel, er_room_level);
		preferences.set(Keys.ERRoomHFLevel, er_room_hf_level);
	}
}
