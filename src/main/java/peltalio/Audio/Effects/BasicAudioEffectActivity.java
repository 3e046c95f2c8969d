/*
 * Settings screen for the player's shared audio effects: a five-band equalizer with factory
 * presets, bass boost, virtualizer, environmental reverb with ten parameters, plus a multiplier
 * slider. onCreate takes the effects object from the application; setupViews binds every widget,
 * then setupViewsListener seeds each section from the effect's current values and attaches
 * listeners that write user changes straight back to that object. Each slider maps an effect range
 * [min, max] onto SeekBar progress [0, max - min] through cvtForSeekBar and cvtForAE. onPause
 * saves each effect's config, and saveNewPreset snapshots all current values into a named preset.
 */
package peltalio.Audio.Effects;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.Zenletor.Game.Ads.AdMobExtra;
import com.Zenletor.Game.Extra.AudioPreset.AudioEffectPreset;
import com.Zenletor.Game.Extra.PlayerService.CloudPlayer;
import com.ObvaTro.OnlineMusicPlayer.R;
import com.h6ah4i.android.media.IBasicMediaPlayer;

/**
 * One screen instance works on the effects object owned by the application, so changes made here
 * act on that shared object rather than on a local copy.
 */
public class BasicAudioEffectActivity extends Activity {

    /**
     * Shared effects object read from the application in onCreate. When it is null no widgets are
     * bound or wired and onPause skips saving, so every other method here may assume it is
     * non-null.
     */
    private AudioEffects ae;
    /**
     * Application object, cast in onCreate; listeners use its preset manager and onCreate reads
     * its ads flag.
     */
    CloudPlayer player;
    private IBasicMediaPlayer mp;
    private ToggleButton EQ_toggle;
    private Spinner EQ_presets;

    /**
     * For each band, the *_mindB view shows the band's current level in whole dB (set by
     * updateEQBands and the band listener), while *_maxdB shows the band maximum.
     */
    private TextView EQ_Band_1_fqz;
    private TextView EQ_Band_1_mindB;
    private TextView EQ_Band_1_maxdB;
    private SeekBar EQ_Band_1_sb;

    private TextView EQ_Band_2_fqz;
    private TextView EQ_Band_2_mindB;
    private TextView EQ_Band_2_maxdB;
    private SeekBar EQ_Band_2_sb;

    private TextView EQ_Band_3_fqz;
    private TextView EQ_Band_3_mindB;
    private TextView EQ_Band_3_maxdB;
    private SeekBar EQ_Band_3_sb;

    private TextView EQ_Band_4_fqz;
    private TextView EQ_Band_4_mindB;
    private TextView EQ_Band_4_maxdB;
    private SeekBar EQ_Band_4_sb;

    private TextView EQ_Band_5_fqz;
    private TextView EQ_Band_5_mindB;
    private TextView EQ_Band_5_maxdB;
    private SeekBar EQ_Band_5_sb;

    /**
     * S_min_str shows the multiplier for the current S_sb position; S_max_str shows the fixed
     * upper label.
     */
    private TextView S_min_str;
    private SeekBar S_sb;
    private TextView S_max_str;

    /**
     * As with the reverb groups below, the *_min_str view shows the current strength and *_max_str
     * shows the maximum strength.
     */
    private ToggleButton BB_toggle;
    private TextView BB_max_str;
    private TextView BB_min_str;
    private SeekBar BB_sb;

    private ToggleButton VT_toggle;
    private TextView VT_max_str;
    private TextView VT_min_str;
    private SeekBar VT_sb;

    private ToggleButton ER_toggle;

    /**
     * In every reverb group the *_min view shows the value read back from ae after each change,
     * and the *_max view shows the parameter's maximum.
     */
    private TextView ER_diffusion_max;
    private TextView ER_diffusion_min;
    private SeekBar ER_diffusion_sb;

    private TextView ER_ReverbLevel_max;
    private TextView ER_ReverbLevel_min;
    private SeekBar ER_ReverbLevel_sb;

    private TextView ER_DecayTime_max;
    private TextView ER_DecayTime_min;
    private SeekBar ER_DecayTime_sb;

    private TextView ER_DecayHFRatio_max;
    private TextView ER_DecayHFRatio_min;
    private SeekBar ER_DecayHFRatio_sb;

    private TextView ER_ReverbDelay_max;
    private TextView ER_ReverbDelay_min;
    private SeekBar ER_ReverbDelay_sb;

    private TextView ER_Density_max;
    private TextView ER_Density_min;
    private SeekBar ER_Density_sb;

    private TextView ER_ReflectionsDelay_max;
    private TextView ER_ReflectionsDelay_min;
    private SeekBar ER_ReflectionsDelay_sb;

    private TextView ER_ReflectionsLevel_max;
    private TextView ER_ReflectionsLevel_min;
    private SeekBar ER_ReflectionsLevel_sb;

    private TextView ER_RoomLevel_max;
    private TextView ER_RoomLevel_min;
    private SeekBar ER_RoomLevel_sb;

    private TextView ER_RoomHFLevel_max;
    private TextView ER_RoomHFLevel_min;
    private SeekBar ER_RoomHFLevel_sb;
    /**
     * Opens the preset-name dialog; its listener is attached at the end of setupViewsListener.
     */
    Button save_preset;
    /**
     * Only created when ae exists and the player's ads flag is set, so onDestroy must check it for
     * null.
     */
    private AdMobExtra adMobExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setupViews runs, because every findViewById call
        // there depends on it.
        setContentView(R.layout.ae_basic_effects_settings);

        // The application object must be a CloudPlayer; otherwise the cast throws
        // ClassCastException before any view is set up.
        player = (CloudPlayer) getApplication();
        ae = player.audioEffects;
        mp = player.output.getMediaPlayer();

        // With no effects object the inflated layout stays unbound: no listeners, no toast and no
        // ad load.
        if(ae != null) {
            // setupViews must come first, because setupViewsListener calls methods on the fields
            // it fills.
            setupViews();
            setupViewsListener();
            Toast.makeText(getApplicationContext(), "Pull down to see more!", Toast.LENGTH_LONG).show();
            if(player.isAds) {
                // The interstitial is loaded here so that onDestroy can show it once the screen
                // closes.
                adMobExtra = new AdMobExtra(BasicAudioEffectActivity.this, null, "ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/1111111111");
                adMobExtra.loadInterstitial(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The ad is shown only if it exists and has finished loading; otherwise the screen closes
        // with no ad.
        if(adMobExtra != null && adMobExtra.isLoaded()) {
            adMobExtra.showInterstitial(null);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Each effect's config is saved only when there is an ae and it has that effect. Saving on
        // pause keeps the changes when the user leaves the screen by any route.
        if(ae != null) {
            if(ae.isHasEQ()) {
                ae.EQ_saveConfig();
            }
            if(ae.isHasBB()) {
                ae.BB_saveConfig();
            }
            if(ae.isHasVT()) {
                ae.VT_saveConfig();
            }
            if(ae.isHasER()) {
                ae.ER_saveConfig();
            }
        }
        super.onPause();
    }

    /**
     * Fills every widget field from the layout. Until this runs all of them are null, so it must
     * precede setupViewsListener and any enable or update helper.
     */
    private void setupViews() {
        EQ_toggle = (ToggleButton) findViewById(R.id.eq_toggle);
        EQ_presets = (Spinner) findViewById(R.id.eq_presets);
        EQ_Band_1_fqz = (TextView) findViewById(R.id.eq_tv_fqz_1);
        EQ_Band_1_mindB = (TextView) findViewById(R.id.eq_tv_mindb_1);
        EQ_Band_1_sb = (SeekBar) findViewById(R.id.eq_band_1);
        EQ_Band_1_maxdB = (TextView) findViewById(R.id.eq_tv_maxdb_1);
        EQ_Band_2_fqz = (TextView) findViewById(R.id.eq_tv_fqz_2);
        EQ_Band_2_mindB = (TextView) findViewById(R.id.eq_tv_mindb_2);
        EQ_Band_2_sb = (SeekBar) findViewById(R.id.eq_band_2);
        EQ_Band_2_maxdB = (TextView) findViewById(R.id.eq_tv_maxdb_2);
        EQ_Band_3_fqz = (TextView) findViewById(R.id.eq_tv_fqz_3);
        EQ_Band_3_mindB = (TextView) findViewById(R.id.eq_tv_mindb_3);
        EQ_Band_3_sb = (SeekBar) findViewById(R.id.eq_band_3);
        EQ_Band_3_maxdB = (TextView) findViewById(R.id.eq_tv_maxdb_3);
        EQ_Band_4_fqz = (TextView) findViewById(R.id.eq_tv_fqz_4);
        EQ_Band_4_mindB = (TextView) findViewById(R.id.eq_tv_mindb_4);
        EQ_Band_4_sb = (SeekBar) findViewById(R.id.eq_band_4);
        EQ_Band_4_maxdB = (TextView) findViewById(R.id.eq_tv_maxdb_4);
        EQ_Band_5_fqz = (TextView) findViewById(R.id.eq_tv_fqz_5);
        EQ_Band_5_mindB = (TextView) findViewById(R.id.eq_tv_mindb_5);
        EQ_Band_5_sb = (SeekBar) findViewById(R.id.eq_band_5);
        EQ_Band_5_maxdB = (TextView) findViewById(R.id.eq_tv_maxdb_5);

        S_min_str = (TextView) findViewById(R.id.s_tv_minstr);
        S_sb = (SeekBar) findViewById(R.id.s_band);
        S_max_str = (TextView) findViewById(R.id.s_tv_maxstr);

        BB_toggle = (ToggleButton) findViewById(R.id.bb_toggle);
        BB_min_str = (TextView) findViewById(R.id.bb_tv_minstr);
        BB_sb = (SeekBar) findViewById(R.id.bb_band);
        BB_max_str = (TextView) findViewById(R.id.bb_tv_maxstr);

        VT_toggle = (ToggleButton) findViewById(R.id.vt_toggle);
        VT_min_str = (TextView) findViewById(R.id.vt_tv_minstr);
        VT_sb = (SeekBar) findViewById(R.id.vt_band);
        VT_max_str = (TextView) findViewById(R.id.vt_tv_maxstr);

        ER_toggle = (ToggleButton) findViewById(R.id.er_toggle);
        ER_diffusion_min = (TextView) findViewById(R.id.er_diffusion_tv_minstr);
        ER_diffusion_sb = (SeekBar) findViewById(R.id.er_diffusion_band);
        ER_diffusion_max = (TextView) findViewById(R.id.er_diffusion_tv_maxstr);
        ER_ReverbLevel_min = (TextView) findViewById(R.id.er_reverblevel_tv_minstr);
        ER_ReverbLevel_sb = (SeekBar) findViewById(R.id.er_reverblevel_band);
        ER_ReverbLevel_max = (TextView) findViewById(R.id.er_reverblevel_tv_maxstr);
        ER_ReverbDelay_min = (TextView) findViewById(R.id.er_reverbdelay_tv_minstr);
        ER_ReverbDelay_sb = (SeekBar) findViewById(R.id.er_reverbdelay_band);
        ER_ReverbDelay_max = (TextView) findViewById(R.id.er_reverbdelay_tv_maxstr);
        ER_DecayTime_min = (TextView) findViewById(R.id.er_decaytime_tv_minstr);
        ER_DecayTime_sb = (SeekBar) findViewById(R.id.er_decaytime_band);
        ER_DecayTime_max = (TextView) findViewById(R.id.er_decaytime_tv_maxstr);
        ER_DecayHFRatio_min = (TextView) findViewById(R.id.er_decayhfratio_tv_minstr);
        ER_DecayHFRatio_sb = (SeekBar) findViewById(R.id.er_decayhfratio_band);
        ER_DecayHFRatio_max = (TextView) findViewById(R.id.er_decayhfratio_tv_maxstr);
        ER_Density_min = (TextView) findViewById(R.id.er_density_tv_minstr);
        ER_Density_sb = (SeekBar) findViewById(R.id.er_density_band);
        ER_Density_max = (TextView) findViewById(R.id.er_density_tv_maxstr);
        ER_ReflectionsDelay_min = (TextView) findViewById(R.id.er_reflectiondelay_tv_minstr);
        ER_ReflectionsDelay_sb = (SeekBar) findViewById(R.id.er_reflectiondelay_band);
        ER_ReflectionsDelay_max = (TextView) findViewById(R.id.er_reflectiondelay_tv_maxstr);
        ER_ReflectionsLevel_min = (TextView) findViewById(R.id.er_reflectionlevel_tv_minstr);
        ER_ReflectionsLevel_sb = (SeekBar) findViewById(R.id.er_reflectionlevel_band);
        ER_ReflectionsLevel_max = (TextView) findViewById(R.id.er_reflectionlevel_tv_maxstr);
        ER_RoomLevel_min = (TextView) findViewById(R.id.er_roomlevel_tv_minstr);
        ER_RoomLevel_sb = (SeekBar) findViewById(R.id.er_roomlevel_band);
        ER_RoomLevel_max = (TextView) findViewById(R.id.er_roomlevel_tv_maxstr);
        ER_RoomHFLevel_min = (TextView) findViewById(R.id.er_roomhflevel_tv_minstr);
        ER_RoomHFLevel_sb = (SeekBar) findViewById(R.id.er_roomhflevel_band);
        ER_RoomHFLevel_max = (TextView) findViewById(R.id.er_roomhflevel_tv_maxstr);
        save_preset=(Button)findViewById(R.id.btn_save_new_preset);
    }

    /**
     * Covers the preset spinner and the five band sliders but not EQ_toggle itself, whose enabled
     * state setupViewsListener sets from EQ_isSupported.
     */
    private void setEQEnable(boolean state) {
        EQ_presets.setEnabled(state);
        EQ_Band_1_sb.setEnabled(state);
        EQ_Band_2_sb.setEnabled(state);
        EQ_Band_3_sb.setEnabled(state);
        EQ_Band_4_sb.setEnabled(state);
        EQ_Band_5_sb.setEnabled(state);
    }

    /**
     * Redraws all five band sliders and labels from the levels ae reports, for example after a
     * factory preset is picked in the spinner. The label is level / 100 with integer division,
     * which truncates toward zero (level -450 shows "-4 dB"). Progress is level - min, so with min
     * -1500 a level of 300 becomes progress 1800. Because setProgress here reports fromUser as
     * false, the band listeners do not write these values back or reset the spinner.
     */
    private void updateEQBands() {
        int cur;
        // Only the minimum is needed here; each slider's max was already set to max - min in
        // setupViewsListener.
        int min = ae.EQ_getMinBandLevel();
        int progress;
        cur = ae.EQ_getBandLevel(0);
        EQ_Band_1_mindB.setText(cur / 100 + " dB");
        progress = cvtForSeekBar(cur, min, 0);
        EQ_Band_1_sb.setProgress(progress);

        cur = ae.EQ_getBandLevel(1);
        EQ_Band_2_mindB.setText(cur / 100 + " dB");
        progress = cvtForSeekBar(cur, min, 0);
        EQ_Band_2_sb.setProgress(progress);

        cur = ae.EQ_getBandLevel(2);
        EQ_Band_3_mindB.setText(cur / 100 + " dB");
        progress = cvtForSeekBar(cur, min, 0);
        EQ_Band_3_sb.setProgress(progress);

        cur = ae.EQ_getBandLevel(3);
        EQ_Band_4_mindB.setText(cur / 100 + " dB");
        progress = cvtForSeekBar(cur, min, 0);
        EQ_Band_4_sb.setProgress(progress);

        cur = ae.EQ_getBandLevel(4);
        EQ_Band_5_mindB.setText(cur / 100 + " dB");
        progress = cvtForSeekBar(cur, min, 0);
        EQ_Band_5_sb.setProgress(progress);
    }

    private void setBBEnable(boolean state) {
        BB_sb.setEnabled(state);
    }

    private void setVTEnable(boolean state) {
        VT_sb.setEnabled(state);
    }

    /**
     * Enables or disables all ten reverb sliders together; ER_toggle is handled separately.
     */
    private void setEREnable(boolean state) {
        ER_diffusion_sb.setEnabled(state);
        ER_ReverbLevel_sb.setEnabled(state);
        ER_DecayTime_sb.setEnabled(state);
        ER_DecayHFRatio_sb.setEnabled(state);
        ER_Density_sb.setEnabled(state);
        ER_ReverbDelay_sb.setEnabled(state);
        ER_ReflectionsDelay_sb.setEnabled(state);
        ER_ReflectionsLevel_sb.setEnabled(state);
        ER_RoomLevel_sb.setEnabled(state);
        ER_RoomHFLevel_sb.setEnabled(state);
    }

    // SeekBar progress starts at 0, so effect values are shifted by the minimum
    private int cvtForSeekBar(int value, int min, int max) {
        // Example: with min -1500 an effect value of 300 becomes progress 1800, and the minimum
        // itself becomes progress 0.
        return value - min;
    }

    /**
     * Inverse of cvtForSeekBar: progress 1800 with min -1500 gives back 300. The round trip holds
     * only when both calls use the same min, which is why each listener captures the min used to
     * set up its slider.
     */
    private int cvtForAE(int value, int min, int max) {
        return value + min;
    }

    /**
     * For each effect section: if ae reports it unsupported, the toggle and sliders are disabled
     * and no listeners are attached. Otherwise the toggle and sliders are seeded from ae's current
     * state and listeners are attached. Every user-driven listener first calls setPreset(-1) on
     * the preset manager, then writes to ae. The S slider and the save button are wired whatever
     * is supported.
     */
    private void setupViewsListener() {
        if(!ae.EQ_isSupported()) {
            EQ_toggle.setEnabled(false);
            setEQEnable(false);
        }
        else {
            // Inside this branch EQ_isSupported is true, so the toggle is always enabled here.
            EQ_toggle.setEnabled(ae.EQ_isSupported());
            EQ_toggle.setChecked(ae.EQ_isEnabled());
            setEQEnable(ae.EQ_isEnabled());
            EQ_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every user action on this screen makes this same call before changing ae.
                    player.audio_effect_preset_manager.setPreset(-1);
                    boolean state = EQ_toggle.isChecked();
                    // The effect is enabled with second argument true, then read back. If ae
                    // reports the requested state the sliders follow it; if not, a toast is shown
                    // and the call is repeated with false as second argument.
                    ae.EQ_setEnabled(state,true);
                    if(ae.EQ_isEnabled() == state) {
                        setEQEnable(state);
                    } else  {
                        Toast.makeText(getApplicationContext(), "Audio Effect can't be appllied!Plz restart app!!!", Toast.LENGTH_LONG).show();
                        ae.EQ_setEnabled(state,false);
                    }
                    // The toggle is resynced to whatever ae now reports, so it never shows a state
                    // that differs from the effect.
                    EQ_toggle.setChecked(ae.EQ_isEnabled());
                }
            });

            // The spinner gets count + 1 entries: entry i holds the name ae returns for preset i -
            // 1. With 3 factory presets, entries 0..3 hold the names for presets -1, 0, 1 and 2.
            // Spinner position is therefore always preset + 1.
            int max = ae.EQ_getFactoryPresetCount();
            String[] presets = new String[max + 1];
            for (int i = 0; i < max + 1; ++i) {
                presets[i] = ae.EQ_getFactoryPresetName(i - 1);
            }

            ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, presets);
            adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            EQ_presets.setAdapter(adapter_state);
            // A current preset of -1 selects position 0, which is the position the band listeners
            // return to after a manual change.
            EQ_presets.setSelection(ae.EQ_getCurrentFactoryPreset() + 1);
            EQ_presets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the position back to a preset index (position 0 becomes -1), then
                    // redraws the bands from the levels ae now holds.
                    ae.EQ_setCurrentFactoryPreset(position - 1);
                    updateEQBands();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Band indices 0 to 4 are hard-wired here, in updateEQBands and in saveNewPreset, so
            // ae must report at least five bands.
            EQ_Band_1_fqz.setText(ae.EQ_getBandFrequency(0) + "Hz");
            EQ_Band_2_fqz.setText(ae.EQ_getBandFrequency(1) + "Hz");
            EQ_Band_3_fqz.setText(ae.EQ_getBandFrequency(2) + "Hz");
            EQ_Band_4_fqz.setText(ae.EQ_getBandFrequency(3) + "Hz");
            EQ_Band_5_fqz.setText(ae.EQ_getBandFrequency(4) + "Hz");

            // min is final because each anonymous band listener captures it. max is reused: it
            // held the preset count above and holds the maximum band level from here on.
            final int min = ae.EQ_getMinBandLevel();
            max = ae.EQ_getMaxBandLevel();

            // Example: levels from -1500 to 1500 give a slider of 3000 steps, with progress 1500
            // meaning 0 (shown as "0 dB").
            EQ_Band_1_sb.setMax(max - min);
            EQ_Band_1_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only real drags are handled; the programmatic setProgress calls in
                    // updateEQBands arrive with fromUser false and are ignored.
                    if (fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        // Progress is shifted back into effect units before it is applied, and the
                        // label shows the new level in whole dB.
                        int data = cvtForAE(progress, min, 0);
                        ae.EQ_setBandLevel(0, data,true);
                        EQ_Band_1_mindB.setText(data / 100 + " dB");
                        // A manual band change no longer matches any factory preset, so ae's
                        // preset is cleared to -1 and the spinner returns to position 0 to match.
                        ae.EQ_setCurrentFactoryPreset(-1);
                        EQ_presets.setSelection(0);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            EQ_Band_1_maxdB.setText(max / 100 + " dB");

            EQ_Band_2_sb.setMax(max - min);
            // Bands 2 to 5 repeat band 1's setup exactly, differing only in band index and
            // widgets; a change to one band's handling has to be repeated in all five.
            EQ_Band_2_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        int data = cvtForAE(progress, min, 0);
                        ae.EQ_setBandLevel(1, data, true);
                        EQ_Band_2_mindB.setText(data / 100 + " dB");
                        ae.EQ_setCurrentFactoryPreset(-1);
                        EQ_presets.setSelection(0);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            EQ_Band_2_maxdB.setText(max / 100 + " dB");

            EQ_Band_3_sb.setMax(max - min);
            EQ_Band_3_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        int data = cvtForAE(progress, min, 0);
                        ae.EQ_setBandLevel(2, data, true);
                        EQ_Band_3_mindB.setText(data / 100 + " dB");
                        ae.EQ_setCurrentFactoryPreset(-1);
                        EQ_presets.setSelection(0);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            EQ_Band_3_maxdB.setText(max / 100 + " dB");

            EQ_Band_4_sb.setMax(max - min);
            EQ_Band_4_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        int data = cvtForAE(progress, min, 0);
                        ae.EQ_setBandLevel(3, data, true);
                        EQ_Band_4_mindB.setText(data / 100 + " dB");
                        ae.EQ_setCurrentFactoryPreset(-1);
                        EQ_presets.setSelection(0);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            EQ_Band_4_maxdB.setText(max / 100 + " dB");

            EQ_Band_5_sb.setMax(max - min);
            EQ_Band_5_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        int data = cvtForAE(progress, min, 0);
                        ae.EQ_setBandLevel(4, data, true);
                        EQ_Band_5_mindB.setText(data / 100 + " dB");
                        ae.EQ_setCurrentFactoryPreset(-1);
                        EQ_presets.setSelection(0);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            EQ_Band_5_maxdB.setText(max / 100 + " dB");
        }

        // Range 0 to 100, starting in the middle. The label is (50 + progress) / 100, so progress
        // 0 gives 0.5, 50 gives 1.0 and 100 gives 1.5, which matches the fixed max label.
        S_sb.setMax(100);
        S_sb.setProgress(50);
        S_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {
                    // Here a drag updates only the preset manager and the label; nothing in this
                    // listener calls ae.
                    player.audio_effect_preset_manager.setPreset(-1);
                    float data = (50.0f + progress) / 100.0f;
                    S_min_str.setText(data + " x");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        S_max_str.setText("1.5 x");

        if(!ae.BB_isSupported()) {
            BB_toggle.setEnabled(false);
            setBBEnable(false);
        }
        else {
            // Same toggle pattern as the equalizer: request, read back, and on mismatch show a
            // toast and repeat with false.
            BB_toggle.setEnabled(true);
            BB_toggle.setChecked(ae.BB_isEnabled());
            setBBEnable(ae.BB_isEnabled());
            BB_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    player.audio_effect_preset_manager.setPreset(-1);
                    boolean state = BB_toggle.isChecked();
                    ae.BB_setEnabled(state,true);
                    if(ae.BB_isEnabled() == state) {
                        setBBEnable(state);
                    } else  {
                        Toast.makeText(getApplicationContext(), "Audio Effect can't be appllied!Plz restart app!!!", Toast.LENGTH_LONG).show();
                        ae.BB_setEnabled(state,false);
                    }
                    BB_toggle.setChecked(ae.BB_isEnabled());
                }
            });

            BB_min_str.setText(ae.BB_getStrength() + "");
            // Unlike the equalizer and reverb, bass strength is not shifted by a minimum: the
            // slider runs 0 to max strength and progress is passed to ae unchanged.
            BB_sb.setMax(ae.BB_getMaxStrength());
            BB_sb.setProgress(ae.BB_getStrength());
            BB_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        // The label shows the raw slider progress, not a value read back from ae.
                        ae.BB_setStrength(progress,true);
                        BB_min_str.setText(progress + "");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            BB_max_str.setText(ae.BB_getMaxStrength() + "");
        }

        if(!ae.VT_isSupported()) {
            VT_toggle.setEnabled(false);
            setVTEnable(false);
        }
        else {
            // Virtualizer section mirrors bass boost: same toggle pattern, and strength maps
            // one-to-one onto progress from 0 to max strength.
            VT_toggle.setEnabled(true);
            VT_toggle.setChecked(ae.VT_isEnabled());
            setVTEnable(ae.VT_isEnabled());
            VT_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    player.audio_effect_preset_manager.setPreset(-1);
                    boolean state = VT_toggle.isChecked();
                    ae.VT_setEnabled(state,true);
                    if(ae.VT_isEnabled() == state) {
                        setVTEnable(state);
                    } else  {
                        Toast.makeText(getApplicationContext(), "Audio Effect can't be appllied!Plz restart app!!!", Toast.LENGTH_LONG).show();
                        ae.VT_setEnabled(state,false);
                    }
                    VT_toggle.setChecked(ae.VT_isEnabled());
                }
            });

            VT_min_str.setText(ae.VT_getStrength() + "");
            VT_sb.setMax(ae.VT_getMaxStrength());
            VT_sb.setProgress(ae.VT_getStrength());
            VT_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        ae.VT_setStrength(progress, true);
                        VT_min_str.setText(progress + "");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            VT_max_str.setText(ae.VT_getMaxStrength() + "");
        }

        if(!ae.ER_isSupported()) {
            ER_toggle.setEnabled(false);
            setEREnable(false);
        }
        else {
            // Reverb toggle follows the same request, read back and resync pattern as the other
            // effects.
            ER_toggle.setEnabled(true);
            ER_toggle.setChecked(ae.ER_isEnabled());
            setEREnable(ae.ER_isEnabled());
            ER_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    player.audio_effect_preset_manager.setPreset(-1);
                    boolean state = ER_toggle.isChecked();
                    ae.ER_setEnabled(state,true);
                    if(ae.ER_isEnabled() == state) {
                        setEREnable(state);
                    } else  {
                        Toast.makeText(getApplicationContext(), "Audio Effect can't be appllied!Plz restart app!!!", Toast.LENGTH_LONG).show();
                        ae.ER_setEnabled(state,false);
                    }
                    ER_toggle.setChecked(ae.ER_isEnabled());
                }
            });

            // Each reverb parameter follows one pattern: read min and max once into finals for the
            // listener, show the current value, size the slider to max - min, and place it at
            // value - min.
            final int diffusion_min = ae.ER_getMinDiffusion();
            final int diffusion_max = ae.ER_getMaxDiffusion();
            ER_diffusion_min.setText(ae.ER_getDiffusion() + "");
            ER_diffusion_sb.setMax(diffusion_max - diffusion_min);
            ER_diffusion_sb.setProgress(cvtForSeekBar(ae.ER_getDiffusion(), diffusion_min, diffusion_max));
            ER_diffusion_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        // The label is refreshed from ae after the set rather than from data, so
                        // it shows whatever value ae actually holds.
                        int data = cvtForAE(progress, diffusion_min, diffusion_max);
                            ae.ER_setDiffusion(data, true);
                            ER_diffusion_min.setText(ae.ER_getDiffusion() + "");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            ER_diffusion_max.setText(diffusion_max + "");

            // Reverb level uses the same min-shifted mapping; for example, min -9000 and current
            // -9000 place the slider at progress 0.
            final int ReverbLevel_min = ae.ER_getMinReverbLevel();
            final int ReverbLevel_max = ae.ER_getMaxReverbLevel();
            ER_ReverbLevel_min.setText(ae.ER_getReverbLevel() + "");
            ER_ReverbLevel_sb.setMax(ReverbLevel_max - ReverbLevel_min);
            ER_ReverbLevel_sb.setProgress(cvtForSeekBar(ae.ER_getReverbLevel(), ReverbLevel_min, ReverbLevel_max));
            ER_ReverbLevel_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        int data = cvtForAE(progress, ReverbLevel_min, ReverbLevel_max);
                            ae.ER_setReverbLevel(data, true);
                            ER_ReverbLevel_min.setText(ae.ER_getReverbLevel() + "");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            ER_ReverbLevel_max.setText(ReverbLevel_max + "");

            // Decay time, like each remaining reverb parameter, repeats the diffusion pattern with
            // its own min and max from ae.
            final int DecayTime_min = ae.ER_getMinDecayTime();
            final int DecayTime_max = ae.ER_getMaxDecayTime();
            ER_DecayTime_min.setText(ae.ER_getDecayTime() + "");
            ER_DecayTime_sb.setMax(DecayTime_max - DecayTime_min);
            ER_DecayTime_sb.setProgress(cvtForSeekBar(ae.ER_getDecayTime(), DecayTime_min, DecayTime_max));
            ER_DecayTime_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        int data = cvtForAE(progress, DecayTime_min, DecayTime_max);
                            ae.ER_setDecayTime(data, true);
                            ER_DecayTime_min.setText(ae.ER_getDecayTime() + "");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            ER_DecayTime_max.setText(DecayTime_max + "");

            final int DecayHFRatio_min = ae.ER_getMinDecayHFRatio();
            final int DecayHFRatio_max = ae.ER_getMaxDecayHFRatio();
            ER_DecayHFRatio_min.setText(ae.ER_getDecayHFRatio() + "");
            ER_DecayHFRatio_sb.setMax(DecayHFRatio_max - DecayHFRatio_min);
            ER_DecayHFRatio_sb.setProgress(cvtForSeekBar(ae.ER_getDecayHFRatio(), DecayHFRatio_min, DecayHFRatio_max));
            ER_DecayHFRatio_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        int data = cvtForAE(progress, DecayHFRatio_min, DecayHFRatio_max);
                            ae.ER_setDecayHFRatio(data, true);
                            ER_DecayHFRatio_min.setText(ae.ER_getDecayHFRatio() + "");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            ER_DecayHFRatio_max.setText(DecayHFRatio_max + "");

            // The reverb delay range, and every range below, is read once at setup; a later change
            // in ae's limits would not resize these sliders.
            final int ReverbDelay_min = ae.ER_getMinReverbDelay();
            final int ReverbDelay_max = ae.ER_getMaxReverbDelay();
            ER_ReverbDelay_min.setText(ae.ER_getReverbDelay() + "");
            ER_ReverbDelay_sb.setMax(ReverbDelay_max - ReverbDelay_min);
            ER_ReverbDelay_sb.setProgress(cvtForSeekBar(ae.ER_getReverbDelay(), ReverbDelay_min, ReverbDelay_max));
            ER_ReverbDelay_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        int data = cvtForAE(progress, ReverbDelay_min, ReverbDelay_max);
                            ae.ER_setReverbDelay(data, true);
                            ER_ReverbDelay_min.setText(ae.ER_getReverbDelay() + "");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            ER_ReverbDelay_max.setText(ReverbDelay_max + "");

            final int Density_min = ae.ER_getMinDensity();
            final int Density_max = ae.ER_getMaxDensity();
            ER_Density_min.setText(ae.ER_getDensity() + "");
            ER_Density_sb.setMax(Density_max - Density_min);
            ER_Density_sb.setProgress(cvtForSeekBar(ae.ER_getDensity(), Density_min, Density_max));
            ER_Density_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        int data = cvtForAE(progress, Density_min, Density_max);
                            ae.ER_setDensity(data, true);
                            ER_Density_min.setText(ae.ER_getDensity() + "");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            ER_Density_max.setText(Density_max + "");

            final int ReflectionsDelay_min = ae.ER_getMinReflectionsDelay();
            final int ReflectionsDelay_max = ae.ER_getMaxReflectionsDelay();
            ER_ReflectionsDelay_min.setText(ae.ER_getReflectionsDelay() + "");
            ER_ReflectionsDelay_sb.setMax(ReflectionsDelay_max - ReflectionsDelay_min);
            ER_ReflectionsDelay_sb.setProgress(cvtForSeekBar(ae.ER_getReflectionsDelay(), ReflectionsDelay_min, ReflectionsDelay_max));
            ER_ReflectionsDelay_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        int data = cvtForAE(progress, ReflectionsDelay_min, ReflectionsDelay_max);
                            ae.ER_setReflectionsDelay(data, true);
                            ER_ReflectionsDelay_min.setText(ae.ER_getReflectionsDelay() + "");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            ER_ReflectionsDelay_max.setText(ReflectionsDelay_max + "");

            final int ReflectionsLevel_min = ae.ER_getMinReflectionsLevel();
            final int ReflectionsLevel_max = ae.ER_getMaxReflectionsLevel();
            ER_ReflectionsLevel_min.setText(ae.ER_getReflectionsLevel() + "");
            ER_ReflectionsLevel_sb.setMax(ReflectionsLevel_max - ReflectionsLevel_min);
            ER_ReflectionsLevel_sb.setProgress(cvtForSeekBar(ae.ER_getReflectionsLevel(), ReflectionsLevel_min, ReflectionsLevel_max));
            ER_ReflectionsLevel_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        int data = cvtForAE(progress, ReflectionsLevel_min, ReflectionsLevel_max);
                            ae.ER_setReflectionsLevel(data, true);
                            ER_ReflectionsLevel_min.setText(ae.ER_getReflectionsLevel() + "");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            ER_ReflectionsLevel_max.setText(ReflectionsLevel_max + "");

            // Room level and room HF level finish the ten parameters that setEREnable toggles
            // together.
            final int RoomLevel_min = ae.ER_getMinRoomLevel();
            final int RoomLevel_max = ae.ER_getMaxRoomLevel();
            ER_RoomLevel_min.setText(ae.ER_getRoomLevel() + "");
            ER_RoomLevel_sb.setMax(RoomLevel_max - RoomLevel_min);
            ER_RoomLevel_sb.setProgress(cvtForSeekBar(ae.ER_getRoomLevel(), RoomLevel_min, RoomLevel_max));
            ER_RoomLevel_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        int data = cvtForAE(progress, RoomLevel_min, RoomLevel_max);
                            ae.ER_setRoomLevel(data, true);
                            ER_RoomLevel_min.setText(ae.ER_getRoomLevel() + "");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            ER_RoomLevel_max.setText(RoomLevel_max + "");

            final int RoomHFLevel_min = ae.ER_getMinRoomHFLevel();
            final int RoomHFLevel_max = ae.ER_getMaxRoomHFLevel();
            ER_RoomHFLevel_min.setText(ae.ER_getRoomHFLevel() + "");
            ER_RoomHFLevel_sb.setMax(RoomHFLevel_max - RoomHFLevel_min);
            ER_RoomHFLevel_sb.setProgress(cvtForSeekBar(ae.ER_getRoomHFLevel(), RoomHFLevel_min, RoomHFLevel_max));
            ER_RoomHFLevel_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        int data = cvtForAE(progress, RoomHFLevel_min, RoomHFLevel_max);
                            ae.ER_setRoomHFLevel(data, true);
                            ER_RoomHFLevel_min.setText(ae.ER_getRoomHFLevel() + "");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            ER_RoomHFLevel_max.setText(RoomHFLevel_max + "");
        }
        // Attached outside all support checks, so saving is available even when every effect is
        // unsupported.
        save_preset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                saveNewPreset();

            }
        });
    }

    /**
     * Shows a name dialog. OK with a non-empty name snapshots the current state of all four
     * effects from ae into a new AudioEffectPreset, adds it to the preset manager, and makes it
     * current. An empty name leaves the dialog open and saves nothing; a name of only spaces is
     * not rejected. Cancel closes the dialog without saving.
     */
    private void saveNewPreset(){

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.new_edit_box);
        // Colour 0 is fully transparent, so only the inflated layout is visible and not the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCancelable(true);

        final EditText edit = (EditText) dialog.findViewById(R.id.edit);
        TextView text = (TextView) dialog.findViewById(R.id.box_title);
        text.setText("Type your preset name:");
        Button ok = (Button) dialog.findViewById(R.id.box_btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = edit.getText().toString();

                // Nothing happens for an empty name, so the dialog stays open for another try.
                if (!name.equalsIgnoreCase("")) {

                    AudioEffectPreset preset = new AudioEffectPreset();
                    preset.name = name;

                    preset.eq_actived = ae.EQ_isEnabled();
                    // Both the factory preset index and the five band levels are stored, so the
                    // preset keeps the exact levels even after manual edits, when the index is -1.
                    preset.eq_preset = ae.EQ_getCurrentFactoryPreset();
                    for (int i = 0; i < 5; i++) {
                        // Levels are narrowed to short; a value outside -32768..32767 would wrap.
                        preset.eq_band_value[i] = (short) ae.EQ_getBandLevel(i);
                    }

                    preset.bb_actived = ae.BB_isEnabled();
                    preset.bb_value = (short) ae.BB_getStrength();

                    preset.vt_actived = ae.VT_isEnabled();
                    preset.vt_value = (short) ae.VT_getStrength();

                    // Reverb's enabled flag is stored in the field named rv_actived, along with
                    // all ten parameters cast to short like the bands.
                    preset.rv_actived = ae.ER_isEnabled();
                    preset.decay_time = (short) ae.ER_getDecayTime();
                    preset.decayHFRatio = (short) ae.ER_getDecayHFRatio();
                    preset.density = (short) ae.ER_getDensity();
                    preset.diffusion = (short) ae.ER_getDiffusion();
                    preset.reflectionDelay = (short) ae.ER_getReflectionsDelay();
                    preset.reflectionLevel = (short) ae.ER_getReflectionsLevel();
                    preset.reverbDelay = (short) ae.ER_getReverbDelay();
                    preset.reverbLevel = (short) ae.ER_getReverbLevel();
                    preset.roomLevel = (short) ae.ER_getRoomLevel();
                    preset.roomHFLevel = (short) ae.ER_getRoomHFLevel();

                    // The preset is added to the manager before it is selected, so setPreset gets
                    // an object the manager already holds.
                    player.audio_effect_preset_manager.addPreset(preset);
                    Log.d("preset","EQ_setCurrentFactoryPresetkjkjkj: "+ae.EQ_getCurrentFactoryPreset());
                    player.audio_effect_preset_manager.setPreset(preset);

                    // The keyboard is hidden while the edit field still has a window token, before
                    // the dialog is cancelled.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                    dialog.cancel();

                    // The toast reports ae's factory preset index and the name of the manager's
                    // current preset, which should now be the one just saved.
                    Toast.makeText(BasicAudioEffectActivity.this, "saved-" + ae.EQ_getCurrentFactoryPreset() + "-" + player.audio_effect_preset_manager.getCurrentPreset().name, Toast.LENGTH_SHORT).show();
                }

            }
        });
        Button cancel = (Button) dialog.findViewById(R.id.box_btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel uses the same keyboard-then-close order as OK but stores nothing.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                dialog.cancel();

            }
        });

        // Listeners are attached before showing, so the buttons work as soon as the dialog
        // appears.
        dialog.show();
    }
}
