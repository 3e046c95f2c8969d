/*
 * Holds one combination of equalizer, bass boost, virtualizer and environmental reverb settings,
 * plus a name and id, as plain public fields. The instance initializer fills in defaults first,
 * and the full constructor then overwrites each of them, so either constructor leaves every effect
 * value set.
 */
package com.Zenletor.Game.Extra.AudioPreset;

public class AudioEffectPreset {
	
	// Equalizer
	public boolean eq_actived;
	public int eq_preset;
	public short[] eq_band_value; 
	// Strength
	public float rate;
	// Bass Boost
	public boolean bb_actived;
	public short bb_value;
	// Virtualizer
	public boolean vt_actived;
	public short vt_value;
	// Environmental Reverb params
	public boolean rv_actived;
	public short diffusion;
	public short reverbLevel;
	public short decay_time;
	public short decayHFRatio;
	public short reverbDelay;
	public short density;
	public short reflectionDelay;
	public short reflectionLevel;
	public short roomLevel;
	public short roomHFLevel;
	// name and id
	public String name = "";
	public int id = 0;
	
	{
		eq_actived = true;
		eq_preset = -1;
		// Five band levels, one per equalizer band; the manager writes indices 0 to 4 to the
		// equalizer only when eq_preset is -1.
		eq_band_value = new short[] {600, 0, 200, 400, 100};
		
		bb_actived = false;
		bb_value = 0;
		
		vt_actived = false;
		vt_value = 0;
		
		rv_actived = false;
		diffusion = 500;
		reverbLevel = 2000;
		density = 500;
		decay_time = 5000;
		decayHFRatio = 1000;
		reverbDelay = 0;
		reflectionDelay = 1000;
		reflectionLevel = 0;
		roomLevel = 0;
		roomHFLevel = 0;
	}
	
	/**
	 * Leaves rate at 0.0f, because the initializer block sets no value for it, whereas every
	 * built-in preset passes 1.0f through the full constructor.
	 */
	public AudioEffectPreset() {}
	public AudioEffectPreset(String name, int id, 
			boolean eq_actived, int eq_preset, short[] eq_band_value, float s_value,
			boolean bb_actived, short bb_value,
			boolean vt_actived, short vt_value,
			boolean rv_actived, short diffusion, short reverbLevel, short decay_time, short decayHFRatio, short reverbDelay, short density, short reflectionDelay, short reflectionLevel, short roomLevel, short roomHFLevel) {
		this.name = name;
		this.id = id;
		
		this.eq_actived = eq_actived;
		this.eq_preset = eq_preset;
		// Keeps the caller's array itself, not a copy, so presets built from one array share the
		// same band values.
		this.eq_band_value = eq_band_value;
		
		rate = s_value;
		
		this.bb_actived = bb_actived;
		this.bb_value = bb_value;
		
		this.vt_actived = vt_actived;
		this.vt_value = vt_value;
		
		this.rv_actived = rv_actived;
		this.diffusion = diffusion;
		this.reverbLevel = reverbLevel;
		this.decay_time = decay_time;
		this.decayHFRatio = decayHFRatio;
		this.reverbDelay = reverbDelay;
		this.density = density;
		this.reflectionDelay = reflectionDelay;
		this.reflectionLevel = reflectionLevel;
		this.roomLevel = roomLevel;
		this.roomHFLevel = roomHFLevel;
	}

}
