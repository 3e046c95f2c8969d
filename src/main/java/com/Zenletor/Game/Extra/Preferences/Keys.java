/*
 * Declares named, typed preference keys as shared constants, each built from a string name and a
 * value whose type matches the key's generic parameter. Holding them as static final fields gives
 * callers one instance per setting instead of repeating the string and value at each use.
 */
package com.Zenletor.Game.Extra.Preferences;

/**
 * Abstract and holding only static fields, so it is used through its constants and is never
 * instantiated directly.
 */
public abstract class Keys {
   public static final Key<Integer> AudioPresetID = new Key<>("AudioPresetID", 1);
   /**
    * The field name and the string passed to Key can differ in case and spelling. Only the string
    * reaches Key, so renaming the field leaves it unchanged.
    */
   public static final Key<Integer> openTimes = new Key<>("OpenTimes", 0);
   public static final Key<Integer> lastID = new Key<>("LastID", 8);
   public static final Key<Integer> VisualizerPreset = new Key<>("VisualizerPreset", 0);
   public static final Key<Integer> LastAudioPresetID = new Key<>("LastAudioPresetID", 8);
   public static final Key<Integer> NumberPreset = new Key<>("NumberPreset", 8);
   /**
    * Unlike the five band keys, which start at 0, this one's value is -1.
    */
   public static final Key<Integer> EQPreset = new Key<>("EQPreset", -1);
   public static final Key<Boolean> EQEnabled = new Key<>("EQEnabled", false);
   public static final Key<Integer> EQBand1 = new Key<>("EQBand1", 0);
   public static final Key<Integer> EQBand2 = new Key<>("EQBand2", 0);
   public static final Key<Integer> EQBand3 = new Key<>("EQBand3", 0);
   public static final Key<Integer> EQBand4 = new Key<>("EQBand4", 0);
   public static final Key<Integer> EQBand5 = new Key<>("EQBand5", 0);
   /**
    * This name contains a space, unlike every other name here. Changing the string changes what
    * Key is given, not just a label.
    */
   public static final Key<Float> densityAds = new Key<>("Density Ads", 0.0F);
   public static final Key<Float> SBand = new Key<>("SBand", 1.0F);
   public static final Key<Integer> BBBand = new Key<>("BBBand", 0);
   public static final Key<Boolean> BBEnabled = new Key<>("BBEnabled", false);
   public static final Key<Integer> VTBand = new Key<>("VTBand", 0);
   public static final Key<Boolean> VTEnabled = new Key<>("VTEnabled", false);
   public static final Key<Boolean> EREnabled = new Key<>("EREnabled", false);
   public static final Key<Integer> ERDiffusion = new Key<>("ERDiffusion", 100);
   public static final Key<Integer> ERReverbLevel = new Key<>("ERReverbLevel", 2000);
   public static final Key<Integer> ERDecayTime = new Key<>("ERDecayTime", 7000);
   public static final Key<Integer> ERDecayHFRatio = new Key<>("ERDecayHFRatio", 2000);
   public static final Key<Integer> ERReverbDelay = new Key<>("ERReverbDelay", 100);
   public static final Key<Integer> ERDensity = new Key<>("ERDensity", 1000);
   public static final Key<Integer> ERReflectionsDelay = new Key<>("ERReflectionsDelay", 300);
   public static final Key<Integer> ERReflectionsLevel = new Key<>("ERReflectionsLevel", 1000);
   public static final Key<Integer> ERRoomLevel = new Key<>("ERRoomLevel", 0);
   public static final Key<Integer> ERRoomHFLevel = new Key<>("ERRoomHFLevel", 0);
   public static final Key<Boolean> Rated = new Key<>("Rated", false);
   public static final Key<Boolean> RandomMode = new Key<>("RandomMode", false);
   public static final Key<Boolean> RepeatMode = new Key<>("RepeatMode", false);
   /**
    * The L suffix is required: with the diamond inferring Long, a plain int -1 cannot box to Long
    * and would not compile.
    */
   public static final Key<Long> currentSongID = new Key<>("CurrentSongID", -1L);
   public static final Key<Integer> indexTip = new Key<>("IndexTip", 0);
   /**
    * The only String-typed key, whose value is a full HTTPS base address.
    */
   public static final Key<String> TrackServerUrl = new Key<>("TrackServerUrl", "https://api.soundcloud.com");
}
