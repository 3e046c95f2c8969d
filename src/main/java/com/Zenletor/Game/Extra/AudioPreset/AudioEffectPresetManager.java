/*
 * Keeps the list of audio effect presets for a player, applies the selected one to the player's
 * audio effects, and persists the user presets and the selection in preferences. The first eight
 * entries come from a fixed built-in table, and removePreset never removes them; later entries are
 * user presets stored under keys suffixed with their list index. loadPreset appends the built-ins
 * and stored presets to the list without clearing it, then restores the selection. addPreset and
 * removePreset edit the list, setPreset applies presets through changeEffectAccordingPreset, and
 * save writes user presets, the id counter and the selection back.
 */
package com.Zenletor.Game.Extra.AudioPreset;

import peltalio.Audio.Effects.AudioEffects;

import com.Zenletor.Game.Extra.PlayerService.CloudPlayer;
import com.Zenletor.Game.Extra.PlayerService.Output;
import com.Zenletor.Game.Extra.PlayerService.OutputCommand;
import com.Zenletor.Game.Extra.Preferences.Key;
import com.Zenletor.Game.Extra.Preferences.Keys;
import com.Zenletor.Game.Extra.Preferences.Preferences;

import java.util.ArrayList;
import java.util.List;

public class AudioEffectPresetManager {
	
	// 1 preset correspond to 1 composition of Audio Effects
	
	public static final int max_preset = 50;
	/**
	 * Count of presets to rebuild, replaced from Keys.NumberPreset in loadPreset; the initializer
	 * reads the static constant declared below, which is already 8 when any instance is built.
	 */
	private int number_preset = number_preset_available;
	public static  final int number_preset_available = 8;
	
	/**
	 * Next id handed out by addPreset; it starts at 8 so user ids follow the built-in ids 0 to 7,
	 * and loadPreset replaces it with the stored Keys.LastAudioPresetID.
	 */
	private int id = number_preset_available;
	/**
	 * One array is passed to all eight built-in presets, so they share a single band values
	 * object.
	 */
	private final short[] eq_band_value = {600, 0, 200, 400, 100};
	
	/**
	 * Selected when the preset id is -1; the constructor sets its id to -1, so save stores -1 and
	 * the next loadPreset selects it again.
	 */
	private AudioEffectPreset null_preset = new AudioEffectPreset();
	
	private AudioEffectPreset[] available_preset = {
			new AudioEffectPreset("Strong Bass", 0,    true, -1, eq_band_value, 1.0f,      true, (short)1000,      true, (short)800,      false, (short)500,    (short)2000,      (short)5000,         (short)1000,     (short)0,          (short)500,         (short)1000,            (short)0,          (short)0,      (short)0),
			new AudioEffectPreset("Normal Bass", 1,    true, -1, eq_band_value, 1.0f,      true, (short)600,       true, (short)600,      false, (short)500,    (short)2000,      (short)5000,         (short)1000,     (short)0,          (short)500,         (short)1000,            (short)0,          (short)0,      (short)0),
			new AudioEffectPreset("Thin Bass", 2,      true, -1, eq_band_value, 1.0f,      true, (short)200,       true, (short)300,      false, (short)500,    (short)2000,      (short)5000,         (short)1000,     (short)0,          (short)500,         (short)1000,            (short)0,          (short)0,      (short)0),
			new AudioEffectPreset("No Effect", 3,      false, -1, eq_band_value, 1.0f,     false, (short)1000,     false, (short)800,     false, (short)500,    (short)2000,      (short)5000,         (short)1000,     (short)0,          (short)500,         (short)1000,            (short)0,          (short)0,      (short)0),
			new AudioEffectPreset("Pure 3D Effect", 4, false, -1, eq_band_value, 1.0f,     false, (short)1000,     false, (short)800,     true,  (short)500,    (short)2000,      (short)5000,         (short)1000,     (short)0,          (short)500,         (short)1000,            (short)0,          (short)0,      (short)0),
			new AudioEffectPreset("Fusion 1", 5,       true, -1, eq_band_value, 1.0f,      true, (short)200,       true, (short)200,      true,  (short)500,    (short)2000,      (short)5000,         (short)1000,     (short)0,          (short)500,         (short)1000,            (short)0,          (short)0,      (short)0),
			new AudioEffectPreset("Fusion 2", 6,       true, -1, eq_band_value, 1.0f,      true, (short)500,       true, (short)400,      true,  (short)500,    (short)2000,      (short)5000,         (short)1000,     (short)0,          (short)500,         (short)1000,            (short)0,          (short)0,      (short)0),
			new AudioEffectPreset("Fusion 3", 7,       true, -1, eq_band_value, 1.0f,      true, (short)800,       true, (short)600,      true,  (short)500,    (short)2000,      (short)5000,         (short)1000,     (short)0,          (short)500,         (short)1000,            (short)0,          (short)0,      (short)0),
	};
	
	/**
	 * Defaults to the first built-in until loadPreset or setPreset changes it.
	 */
	private AudioEffectPreset current_preset = available_preset[0];
	private List<AudioEffectPreset> presets_list = new ArrayList<AudioEffectPreset>();
	private AudioEffects ae;
	
	private final CloudPlayer player;
	
	public  AudioEffectPresetManager(CloudPlayer player) {
		this.player = player;
		this.ae = player.audioEffects;
		
		null_preset.id = -1;
	}
	
	public void loadPreset() {
		Preferences pref = player.preferences;
		
		// Example: NumberPreset 10 makes the loop add the eight built-ins for i 0 to 7, then
		// rebuild user presets from the keys suffixed 8 and 9.
		number_preset = player.preferences.get(Keys.NumberPreset);
		id = player.preferences.get(Keys.LastAudioPresetID);
		
		for (int i = 0; i < number_preset; i++) {
			if (i < number_preset_available) {
				presets_list.add(available_preset[i]);
			} else {
				// Keys use the list index as suffix, matching save, which writes list index i
				// under the same names; the effect defaults equal the values in
				// AudioEffectPreset's initializer block.
				Key<String> name = new Key<String>("PRESET_NAME" + i, "<unknow>");
				Key<Integer> preset_id = new Key<Integer>("PRESET_ID" + i, number_preset_available);
				Key<Boolean> eq = new Key<Boolean>("EQ_ACTIVED" + i, true);
				Key<Integer> eq_preset_id = new Key<Integer>("EQ_PRESET_ID" + i, -1);
				Key<Integer> eq_band1 = new Key<Integer>("EQ_BAND1_VALUE" + i, 600);
				Key<Integer> eq_band2 = new Key<Integer>("EQ_BAND2_VALUE" + i, 0);
				Key<Integer> eq_band3 = new Key<Integer>("EQ_BAND3_VALUE" + i, 200);
				Key<Integer> eq_band4 = new Key<Integer>("EQ_BAND4_VALUE" + i, 400);
				Key<Integer> eq_band5 = new Key<Integer>("EQ_BAND5_VALUE" + i, 100);
				Key<Float> s_value = new Key<Float>("S_Value" + i, 1.0f);
				Key<Boolean> bb = new Key<Boolean>("BB_ACTIVED" + i, false);
				Key<Integer> bb_value = new Key<Integer>("BB_Value" + i, 0);
				Key<Boolean> vt = new Key<Boolean>("VT_ACTIVED" + i, false);
				Key<Integer> vt_value = new Key<Integer>("VT_Value" + i, 0);
				Key<Boolean> rv = new Key<Boolean>("RV_ACTIVED" + i, false);
				Key<Integer> diffusion = new Key<Integer>("DIFFUSION" + i, 500);
				Key<Integer> reverblvl = new Key<Integer>("REVERB_LVL" + i, 2000);
				Key<Integer> decay_time = new Key<Integer>("DECAY_TIME" + i, 5000);
				Key<Integer> decayHFRatio = new Key<Integer>("DECAY_HF_RATIO" + i, 1000);
				Key<Integer> reverbDelay = new Key<Integer>("REVERB_DELAY" + i, 0);
				Key<Integer> density = new Key<Integer>("DENSITY" + i, 500);
				Key<Integer> reflectionDelay = new Key<Integer>("REFLECTION_DELAY" + i, 1000);
				Key<Integer> reflectionLvl = new Key<Integer>("REFLECTION_LVL" + i, 0);
				Key<Integer> roomLvl = new Key<Integer>("ROOM_LVL" + i, 0);
				Key<Integer> roomHFLvl = new Key<Integer>("ROOM_HF_LVL" + i, 0);
				
				short[] eq_band_value = new short[5];
				// Integers become shorts by parsing their decimal text, so a stored value outside
				// -32768 to 32767, such as 40000, throws NumberFormatException.
				eq_band_value[0] = Short.parseShort(pref.get(eq_band1) + "");
				eq_band_value[1] = Short.parseShort(pref.get(eq_band2) + "");
				eq_band_value[2] = Short.parseShort(pref.get(eq_band3) + "");
				eq_band_value[3] = Short.parseShort(pref.get(eq_band4) + "");
				eq_band_value[4] = Short.parseShort(pref.get(eq_band5) + "");
				
				AudioEffectPreset preset = new AudioEffectPreset(
						pref.get(name),
						pref.get(preset_id),
						pref.get(eq),
						pref.get(eq_preset_id),
						eq_band_value,
						pref.get(s_value),
						pref.get(bb),
						Short.parseShort(pref.get(bb_value) + ""),
						pref.get(vt),
						Short.parseShort(pref.get(vt_value) + ""),
						pref.get(rv),
						Short.parseShort(pref.get(diffusion) + ""),
						Short.parseShort(pref.get(reverblvl) + ""),
						Short.parseShort(pref.get(decay_time) + ""),
						Short.parseShort(pref.get(decayHFRatio) + ""),
						Short.parseShort(pref.get(reverbDelay) + ""),
						Short.parseShort(pref.get(density) + ""),
						Short.parseShort(pref.get(reflectionDelay) + ""),
						Short.parseShort(pref.get(reflectionLvl) + ""),
						Short.parseShort(pref.get(roomLvl) + ""),
						Short.parseShort(pref.get(roomHFLvl) + ""));
				
				presets_list.add(preset);
			}
		}
		// The selection is looked up by preset id, not list position; if the id is not -1 and no
		// preset has it, setPreset(0) applies the preset with id 0, the first built-in, and an
		// empty list leaves the selection unchanged.
		int current_preset_id = pref.get(Keys.AudioPresetID);
		if (current_preset_id != -1) {
			for (int i = 0; i < presets_list.size(); i++) {
				AudioEffectPreset preset = presets_list.get(i);
				
				if (preset.id == current_preset_id) {
					setPreset(preset);
					
					return;
				}
			}
			
			setPreset(0);
		} else {
			// -1 means no preset: the effects are left as they are and only the current reference
			// changes.
			current_preset = null_preset;
		}
	}
	
	public final List<AudioEffectPreset> getPresetsList() {
		// Returns the live list itself, so changes made through it affect the manager directly.
		return presets_list;
	}
	
	/**
	 * Fails on null or when the list already holds max_preset (50) entries; otherwise the preset's
	 * own id is overwritten with the next counter value.
	 */
	public boolean addPreset(AudioEffectPreset preset) {
		if (preset == null || presets_list.size() >= max_preset) {
			return false;
		} else {
			preset.id = id;
			
			presets_list.add(preset);
			// The counter only grows, so an id freed by removePreset is not handed out again; save
			// stores it as Keys.LastAudioPresetID.
			id++;
			
			return true;
		}
	}
	
	public boolean removePreset(int id) {
		// Searches only from index 8, so built-in presets can never be removed; returns false when
		// no user preset has the id.
		if (presets_list.size() <= number_preset_available) {
			return false;
		} else {
			for (int i = number_preset_available; i < presets_list.size(); i++) {
				AudioEffectPreset preset = presets_list.get(i);
				
				if (preset.id == id) {
					// Later user presets shift down one index, so the next save writes them under
					// lower key suffixes; keys at the old last index stay in preferences, but
					// NumberPreset stops loadPreset from reading them.
					presets_list.remove(i);
					
					return true;
				}
			}
			
			return false;
		}
	}
	
	public AudioEffectPreset getCurrentPreset() {
		return current_preset;
	}
	
	private void changeEffectAccordingPreset(AudioEffectPreset preset) {
		// disable all effects first, then re-enable them and set the values again
		
		if (ae.isHasEQ()) ae.EQ_setEnabled(false, true);
		if (ae.isHasBB()) ae.BB_setEnabled(false, true);
		if (ae.isHasVT()) ae.VT_setEnabled(false, true);
		if (ae.isHasER()) ae.ER_setEnabled(false, true);
		// Called through CloudPlayer.getStaticInstance() rather than the player field, after every
		// present effect is off and before any is set again.
		CloudPlayer.getStaticInstance().killRAM();
		
		if (ae.isHasEQ()) {
			ae.EQ_setEnabled(preset.eq_actived, true);
			// The factory preset is passed even when it is -1; band levels are written only for -1
			// and read eq_band_value indices 0 to 4, so a shorter array throws
			// ArrayIndexOutOfBoundsException.
			ae.EQ_setCurrentFactoryPreset(preset.eq_preset);
			if (preset.eq_preset == -1) {
				for (short i = 0; i < 5; i++) {
					ae.EQ_setBandLevel(i, preset.eq_band_value[i], true);
				}
			}
		}
		
		// connectPlayer is called between the equalizer and the remaining effects, with a callback
		// that does nothing on connection.
		player.player.connectPlayer(new OutputCommand() {
			@Override
			public void connected(Output o) {
			}
		});
		
		if (ae.isHasBB()) {
			ae.BB_setEnabled(preset.bb_actived, true);
			ae.BB_setStrength(preset.bb_value, true);
		}
		
		if (ae.isHasVT()) {
			ae.VT_setEnabled(preset.vt_actived, true);
			ae.VT_setStrength(preset.vt_value, true);
		}
		
		if (ae.isHasER()) {
			ae.ER_setEnabled(preset.rv_actived, true);
			ae.ER_setDiffusion(preset.diffusion, true);
			ae.ER_setReverbLevel(preset.reverbLevel, true);
			ae.ER_setDecayTime(preset.decay_time, true);
			ae.ER_setDecayHFRatio(preset.decayHFRatio, true);
			ae.ER_setReflectionsLevel(preset.reflectionLevel, true);
			ae.ER_setReflectionsDelay(preset.reflectionDelay, true);
			ae.ER_setReverbDelay(preset.reverbDelay, true);
			ae.ER_setDensity(preset.density, true);
			ae.ER_setRoomLevel(preset.roomLevel, true);
			ae.ER_setRoomHFLevel(preset.roomHFLevel, true);
		}
		
		// Assigned last, so if any effect call throws, current_preset still names the previously
		// applied preset.
		current_preset = preset;
	}
	
	public  void setPreset(AudioEffectPreset p) {
		// A null preset is ignored and leaves both effects and selection unchanged.
		if (p != null) {
			changeEffectAccordingPreset(p);
		}
	}
	
	public void setPreset(int preset_id) {
		if (preset_id == -1) {
			current_preset = null_preset;
		} else {
			// The loop does not stop at a match, so if two presets share an id each is applied in
			// list order and the last one stays current; an unknown id changes nothing.
			for (int i = 0; i < presets_list.size(); i++) {
				AudioEffectPreset preset = presets_list.get(i);
				
				if (preset.id == preset_id) {
					changeEffectAccordingPreset(presets_list.get(i));
				}
			}
		}
	}
	
	public void save() {
		Preferences pref = player.preferences;
		
		// Only user presets are written, from index 8 onward; the built-ins come back from the
		// fixed table on load.
		if (presets_list.size() > number_preset_available) {
			for (int i = number_preset_available; i < presets_list.size(); i++) {
				Key<String> name = new Key<String>("PRESET_NAME" + i, "<unknow>");
				Key<Integer> preset_id = new Key<Integer>("PRESET_ID" + i, number_preset_available);
				Key<Boolean> eq = new Key<Boolean>("EQ_ACTIVED" + i, true);
				Key<Integer> eq_preset_id = new Key<Integer>("EQ_PRESET_ID" + i, -1);
				Key<Integer> eq_band1 = new Key<Integer>("EQ_BAND1_VALUE" + i, 600);
				Key<Integer> eq_band2 = new Key<Integer>("EQ_BAND2_VALUE" + i, 0);
				Key<Integer> eq_band3 = new Key<Integer>("EQ_BAND3_VALUE" + i, 200);
				Key<Integer> eq_band4 = new Key<Integer>("EQ_BAND4_VALUE" + i, 400);
				Key<Integer> eq_band5 = new Key<Integer>("EQ_BAND5_VALUE" + i, 100);
				Key<Float> s_value = new Key<Float>("S_Value" + i, 1.0f);
				Key<Boolean> bb = new Key<Boolean>("BB_ACTIVED" + i, false);
				Key<Integer> bb_value = new Key<Integer>("BB_Value" + i, 0);
				Key<Boolean> vt = new Key<Boolean>("VT_ACTIVED" + i, false);
				Key<Integer> vt_value = new Key<Integer>("VT_Value" + i, 0);
				Key<Boolean> rv = new Key<Boolean>("RV_ACTIVED" + i, false);
				Key<Integer> diffusion = new Key<Integer>("DIFFUSION" + i, 500);
				Key<Integer> reverblvl = new Key<Integer>("REVERB_LVL" + i, 2000);
				Key<Integer> decay_time = new Key<Integer>("DECAY_TIME" + i, 5000);
				Key<Integer> decayHFRatio = new Key<Integer>("DECAY_HF_RATIO" + i, 1000);
				Key<Integer> reverbDelay = new Key<Integer>("REVERB_DELAY" + i, 0);
				Key<Integer> density = new Key<Integer>("DENSITY" + i, 500);
				Key<Integer> reflectionDelay = new Key<Integer>("REFLECTION_DELAY" + i, 1000);
				Key<Integer> reflectionLvl = new Key<Integer>("REFLECTION_LVL" + i, 0);
				Key<Integer> roomLvl = new Key<Integer>("ROOM_LVL" + i, 0);
				Key<Integer> roomHFLvl = new Key<Integer>("ROOM_HF_LVL" + i, 0);
				
				
				AudioEffectPreset preset = presets_list.get(i);
				
				pref.set(name, preset.name);
				pref.set(preset_id, preset.id);
				pref.set(eq, preset.eq_actived);
				pref.set(eq_preset_id, preset.eq_preset);
				pref.set(eq_band1, (int)preset.eq_band_value[0]);
				pref.set(eq_band2, (int)preset.eq_band_value[1]);
				pref.set(eq_band3, (int)preset.eq_band_value[2]);
				pref.set(eq_band4, (int)preset.eq_band_value[3]);
				pref.set(eq_band5, (int)preset.eq_band_value[4]);
				pref.set(s_value, preset.rate);
				pref.set(bb, preset.bb_actived);
				pref.set(bb_value, (int)preset.bb_value);
				pref.set(vt, preset.vt_actived);
				pref.set(vt_value, (int)preset.vt_value);
				pref.set(rv, preset.rv_actived);
				pref.set(diffusion, (int)preset.diffusion);
				pref.set(reverblvl, (int)preset.reverbLevel);
				pref.set(decay_time, (int)preset.decay_time);
				pref.set(decayHFRatio, (int)preset.decayHFRatio);
				pref.set(reverbDelay, (int)preset.reverbDelay);
				pref.set(density, (int)preset.density);
				pref.set(reflectionDelay, (int)preset.reflectionDelay);
				pref.set(reflectionLvl, (int)preset.reflectionLevel);
				pref.set(roomLvl, (int)preset.roomLevel);
				pref.set(roomHFLvl, (int)preset.roomHFLevel);
			}
		}
		
		// Example: with ten presets and the second user preset selected, this stores the counter,
		// that preset's id and NumberPreset 10; with only the built-ins, Math.max keeps
		// NumberPreset at 8, so loadPreset still adds all eight.
		pref.set(Keys.LastAudioPresetID, id);
		pref.set(Keys.AudioPresetID, current_preset.id);
		pref.set(Keys.NumberPreset, Math.max(number_preset_available, presets_list.size()));
	}
}
