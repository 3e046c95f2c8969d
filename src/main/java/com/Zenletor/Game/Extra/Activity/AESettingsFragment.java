/*
 * Builds a settings screen for the shared AudioEffects object. It covers an EQ with five bands and
 * factory presets, BB and VT strength sliders, ER with ten parameters, an S slider and a spinner
 * of saved presets. onViewCreated takes that object from the CloudPlayer application, finds every
 * widget and attaches listeners. Most manual-change handlers first call setPreset(-1) on the
 * preset manager and then write the new value straight to ae. updateUI reads every value back into
 * the widgets when the page becomes visible, when a saved preset is chosen or removed, and after a
 * new one is saved. onPause writes each present effect's config and then the preset list.
 */
package com.Zenletor.Game.Extra.Activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import peltalio.Audio.Effects.AudioEffects;

import com.Zenletor.Game.Ads.AdMobExtra;
import com.Zenletor.Game.Extra.AudioPreset.AudioEffectPreset;
import com.Zenletor.Game.Extra.PlayerService.CloudPlayer;
import com.ObvaTro.OnlineMusicPlayer.R;
import com.h6ah4i.android.media.IBasicMediaPlayer;

import java.util.List;

/**
 * Holds no effect values of its own. Every widget mirrors the AudioEffects object held by the
 * application, so screen and effect agree only through updateUI and the listeners below.
 */
public class AESettingsFragment extends Fragment {

    /**
     * After each click its handler resyncs it to ae.EQ_isEnabled(), so its checked state ends as
     * whatever ae reports rather than what the user tapped.
     */
    private ToggleButton EQ_toggle;
    /**
     * Each of the five band rows has four widgets. fqz shows the band frequency in Hz. mindB shows
     * the band's current level divided by 100 with a dB suffix. maxdB shows the band maximum the
     * same way. The slider holds the level minus the EQ minimum.
     */
    private TextView EQ_Band_1_fqz;
    private TextView EQ_Band_1_mindB;
    private TextView EQ_Band_1_maxdB;
    private SeekBar EQ_Band_1_sb;

    /**
     * AE_presets lists the manager's saved presets. EQ_presets lists the EQ factory presets behind
     * one extra leading entry, so spinner position equals factory preset index plus one.
     */
    private Spinner AE_presets;
    private Spinner EQ_presets;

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
     * The S slider runs 0..100 and its label shows (progress + 50) / 100 with an x suffix, a range
     * of 0.5 to 1.5; the max label is fixed text.
     */
    private TextView S_max_str;
    private TextView S_min_str;
    private SeekBar S_sb;

    /**
     * BB slider progress equals the strength itself, with no offset. BB_min_str shows the current
     * strength and BB_max_str the maximum from BB_getMaxStrength().
     */
    private ToggleButton BB_toggle;
    private TextView BB_max_str;
    private TextView BB_min_str;
    private SeekBar BB_sb;

    /**
     * VT widgets follow the same layout and rules as the BB ones, through the VT_ methods.
     */
    private ToggleButton VT_toggle;
    private TextView VT_max_str;
    private TextView VT_min_str;
    private SeekBar VT_sb;

    /**
     * ER_toggle governs the ten parameter rows below. In each row the slider holds value minus
     * that parameter's minimum, the _min label shows the current value read back from ae, and the
     * _max label shows the maximum.
     */
    private ToggleButton ER_toggle;
    private TextView ER_diffusion_max;
    private TextView ER_diffusion_min;
    private SeekBar ER_diffusion_sb;

    private TextView ER_ReverbLevel_max;
    private TextView ER_ReverbLevel_min;
    private SeekBar ER_ReverbLevel_sb;

    private TextView ER_ReverbDelay_max;
    private TextView ER_ReverbDelay_min;
    private SeekBar ER_ReverbDelay_sb;

    private TextView ER_DecayTime_max;
    private TextView ER_DecayTime_min;
    private SeekBar ER_DecayTime_sb;

    private TextView ER_DecayHFRatio_max;
    private TextView ER_DecayHFRatio_min;
    private SeekBar ER_DecayHFRatio_sb;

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
     * Opens the naming dialog built by saveNewPreset.
     */
    Button save_preset;

    /**
     * Set from the application in onViewCreated. When it is null no listener is attached, and the
     * widgets stay as the layout inflated them.
     */
    private AudioEffects ae;
    /**
     * The application object cast to CloudPlayer. It also owns the preset manager used by every
     * handler, by updateUI and by onPause.
     */
    CloudPlayer player;
    /**
     * Read from player.output in onViewCreated.
     */
    private IBasicMediaPlayer mp;
    private AdMobExtra adMobExtra;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so all setup
     * lives in the lifecycle methods instead of here.
     */
    public AESettingsFragment() {
        // Required empty public constructor
    }


    /**
     * Only inflates the layout. attachToRoot is false because the fragment manager adds the
     * returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ae_basic_effects_settings, container, false);
    }

    /**
     * Runs once the view exists, so the findViewById lookups in setupViews can succeed. setupViews
     * must come before setupViewsListener, which reads every field it fills.
     */
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Throws ClassCastException unless the application object is a CloudPlayer. ae and the
        // preset manager are shared with the rest of the app through it.
        player = (CloudPlayer) getActivity().getApplication();
        ae = player.audioEffects;
        mp = player.output.getMediaPlayer();

        // Without an AudioEffects object nothing is bound and the hint is skipped. onPause then
        // skips the effect saves but still saves the preset list.
        if (ae != null) {

            setupViews(view);
            setupViewsListener();

            // Shown on each view creation, so it appears again every time the page's view is
            // rebuilt.
            Toast.makeText(getActivity().getApplicationContext(),
                    "Pull down to see more!",
                    Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Persists state each time the fragment pauses. Each effect saves its config only when ae
     * reports having it, and the preset list is saved after all effect saves.
     */
    @Override
    public void onPause() {

        if (ae != null) {
            //EQ
            if (ae.isHasEQ()) {
                ae.EQ_saveConfig();
            }

            //BB
            if (ae.isHasBB()) {
                ae.BB_saveConfig();
            }

            //VT
            if (ae.isHasVT()) {
                ae.VT_saveConfig();
            }

            //ER
            if (ae.isHasER()) {
                ae.ER_saveConfig();
            }
        }

        // Placed outside the ae check, so the preset list is saved on every pause even when ae is
        // null.
        player.audio_effect_preset_manager.save();

        super.onPause();
    }


    /**
     * Only looks widgets up by id and stores them in fields. It sets no values or listeners, so it
     * must run before setupViewsListener or updateUI touch any field.
     */
    private void setupViews(final View view) {

        EQ_toggle = (ToggleButton) view.findViewById(R.id.eq_toggle);
        EQ_presets = (Spinner) view.findViewById(R.id.eq_presets);
        AE_presets = (Spinner) view.findViewById(R.id.ae_preset);

        // Each EQ band uses ids with a matching suffix, 1 to 5. The field number is one more than
        // the band index passed to ae, so EQ_Band_1 is band 0.
        EQ_Band_1_fqz = (TextView) view.findViewById(R.id.eq_tv_fqz_1);
        EQ_Band_1_mindB = (TextView) view.findViewById(R.id.eq_tv_mindb_1);
        EQ_Band_1_sb = (SeekBar) view.findViewById(R.id.eq_band_1);
        EQ_Band_1_maxdB = (TextView) view.findViewById(R.id.eq_tv_maxdb_1);


        EQ_Band_2_fqz = (TextView) view.findViewById(R.id.eq_tv_fqz_2);
        EQ_Band_2_mindB = (TextView) view.findViewById(R.id.eq_tv_mindb_2);
        EQ_Band_2_sb = (SeekBar) view.findViewById(R.id.eq_band_2);
        EQ_Band_2_maxdB = (TextView) view.findViewById(R.id.eq_tv_maxdb_2);

        EQ_Band_3_fqz = (TextView) view.findViewById(R.id.eq_tv_fqz_3);
        EQ_Band_3_mindB = (TextView) view.findViewById(R.id.eq_tv_mindb_3);
        EQ_Band_3_sb = (SeekBar) view.findViewById(R.id.eq_band_3);
        EQ_Band_3_maxdB = (TextView) view.findViewById(R.id.eq_tv_maxdb_3);

        EQ_Band_4_fqz = (TextView) view.findViewById(R.id.eq_tv_fqz_4);
        EQ_Band_4_mindB = (TextView) view.findViewById(R.id.eq_tv_mindb_4);
        EQ_Band_4_sb = (SeekBar) view.findViewById(R.id.eq_band_4);
        EQ_Band_4_maxdB = (TextView) view.findViewById(R.id.eq_tv_maxdb_4);

        EQ_Band_5_fqz = (TextView) view.findViewById(R.id.eq_tv_fqz_5);
        EQ_Band_5_mindB = (TextView) view.findViewById(R.id.eq_tv_mindb_5);
        EQ_Band_5_sb = (SeekBar) view.findViewById(R.id.eq_band_5);
        EQ_Band_5_maxdB = (TextView) view.findViewById(R.id.eq_tv_maxdb_5);


        S_min_str = (TextView) view.findViewById(R.id.s_tv_minstr);
        S_sb = (SeekBar) view.findViewById(R.id.s_band);
        S_max_str = (TextView) view.findViewById(R.id.s_tv_maxstr);


        BB_toggle = (ToggleButton) view.findViewById(R.id.bb_toggle);
        BB_min_str = (TextView) view.findViewById(R.id.bb_tv_minstr);
        BB_sb = (SeekBar) view.findViewById(R.id.bb_band);
        BB_max_str = (TextView) view.findViewById(R.id.bb_tv_maxstr);


        VT_toggle = (ToggleButton) view.findViewById(R.id.vt_toggle);
        VT_min_str = (TextView) view.findViewById(R.id.vt_tv_minstr);
        VT_sb = (SeekBar) view.findViewById(R.id.vt_band);
        VT_max_str = (TextView) view.findViewById(R.id.vt_tv_maxstr);


        //ER
        ER_toggle = (ToggleButton) view.findViewById(R.id.er_toggle);
        // Each ER row follows one id pattern: tv_minstr for the current-value label, band for the
        // slider, tv_maxstr for the maximum label.
        ER_diffusion_min = (TextView) view.findViewById(R.id.er_diffusion_tv_minstr);
        ER_diffusion_sb = (SeekBar) view.findViewById(R.id.er_diffusion_band);
        ER_diffusion_max = (TextView) view.findViewById(R.id.er_diffusion_tv_maxstr);


        ER_ReverbLevel_min = (TextView) view.findViewById(R.id.er_reverblevel_tv_minstr);
        ER_ReverbLevel_sb = (SeekBar) view.findViewById(R.id.er_reverblevel_band);
        ER_ReverbLevel_max = (TextView) view.findViewById(R.id.er_reverblevel_tv_maxstr);


        ER_ReverbDelay_min = (TextView) view.findViewById(R.id.er_reverbdelay_tv_minstr);
        ER_ReverbDelay_sb = (SeekBar) view.findViewById(R.id.er_reverbdelay_band);
        ER_ReverbDelay_max = (TextView) view.findViewById(R.id.er_reverbdelay_tv_maxstr);


        ER_DecayTime_min = (TextView) view.findViewById(R.id.er_decaytime_tv_minstr);
        ER_DecayTime_sb = (SeekBar) view.findViewById(R.id.er_decaytime_band);
        ER_DecayTime_max = (TextView) view.findViewById(R.id.er_decaytime_tv_maxstr);


        ER_DecayHFRatio_min = (TextView) view.findViewById(R.id.er_decayhfratio_tv_minstr);
        ER_DecayHFRatio_sb = (SeekBar) view.findViewById(R.id.er_decayhfratio_band);
        ER_DecayHFRatio_max = (TextView) view.findViewById(R.id.er_decayhfratio_tv_maxstr);



        ER_Density_min = (TextView) view.findViewById(R.id.er_density_tv_minstr);
        ER_Density_sb = (SeekBar) view.findViewById(R.id.er_density_band);
        ER_Density_max = (TextView) view.findViewById(R.id.er_density_tv_maxstr);



        ER_ReflectionsDelay_min = (TextView) view.findViewById(R.id.er_reflectiondelay_tv_minstr);
        ER_ReflectionsDelay_sb = (SeekBar) view.findViewById(R.id.er_reflectiondelay_band);
        ER_ReflectionsDelay_max = (TextView) view.findViewById(R.id.er_reflectiondelay_tv_maxstr);


        ER_ReflectionsLevel_min = (TextView) view.findViewById(R.id.er_reflectionlevel_tv_minstr);
        ER_ReflectionsLevel_sb = (SeekBar) view.findViewById(R.id.er_reflectionlevel_band);
        ER_ReflectionsLevel_max = (TextView) view.findViewById(R.id.er_reflectionlevel_tv_maxstr);


        ER_RoomLevel_min = (TextView) view.findViewById(R.id.er_roomlevel_tv_minstr);
        ER_RoomLevel_sb = (SeekBar) view.findViewById(R.id.er_roomlevel_band);
        ER_RoomLevel_max = (TextView) view.findViewById(R.id.er_roomlevel_tv_maxstr);


        ER_RoomHFLevel_min = (TextView) view.findViewById(R.id.er_roomhflevel_tv_minstr);
        ER_RoomHFLevel_sb = (SeekBar) view.findViewById(R.id.er_roomhflevel_band);
        ER_RoomHFLevel_max = (TextView) view.findViewById(R.id.er_roomhflevel_tv_maxstr);


        // The only control wired regardless of which effects are supported.
        save_preset = (Button) view.findViewById(R.id.btn_save_new_preset);

    }

    /**
     * Enables or disables the EQ preset spinner and the five band sliders together. EQ_toggle is
     * left alone so the user can switch the EQ back on.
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
     * Moves the five band sliders and their level labels to the levels ae now holds. It runs after
     * a factory preset is picked, because a preset changes all band levels at once.
     */
    private void updateEQBands() {
        // One minimum serves all five bands, matching the shared max - min range set in
        // setupViewsListener. Example: min -1500 and a band level of 300 give the label 3 dB and
        // progress 1800.
        int min = ae.EQ_getMinBandLevel();
        int cur = ae.EQ_getBandLevel(0);
        // Integer division truncates toward zero, so a level of -250 shows as -2 dB and -99 as 0
        // dB.
        EQ_Band_1_mindB.setText((cur / 100) + " dB");

        int progress = cvtForSeekBar(cur, min, 0);
        EQ_Band_1_sb.setProgress(progress);

        cur = ae.EQ_getBandLevel(1);
        EQ_Band_2_mindB.setText((cur / 100) + " dB");
        progress = cvtForSeekBar(cur, min, 0);
        EQ_Band_2_sb.setProgress(progress);

        cur = ae.EQ_getBandLevel(2);
        EQ_Band_3_mindB.setText((cur / 100) + " dB");
        progress = cvtForSeekBar(cur, min, 0);
        EQ_Band_3_sb.setProgress(progress);

        cur = ae.EQ_getBandLevel(3);
        EQ_Band_4_mindB.setText((cur / 100) + " dB");
        progress = cvtForSeekBar(cur, min, 0);
        EQ_Band_4_sb.setProgress(progress);

        cur = ae.EQ_getBandLevel(4);
        EQ_Band_5_mindB.setText((cur / 100) + " dB");
        progress = cvtForSeekBar(cur, min, 0);
        EQ_Band_5_sb.setProgress(progress);

    }


    /**
     * Only the slider is disabled; BB_toggle stays usable.
     */
    private void setBBEnable(boolean state) {
        BB_sb.setEnabled(state);
    }

    /**
     * Only the slider is disabled; VT_toggle stays usable.
     */
    private void setVTEnable(boolean state) {
        VT_sb.setEnabled(state);
    }

    /**
     * Covers all ten ER sliders; ER_toggle itself stays enabled.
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

    /**
     * Turns an effect value into slider progress by subtracting the parameter's minimum, so
     * progress runs from 0 to max - min. Example: minimum -9000 and value -3000 give progress
     * 6000.
     */
    private int cvtForSeekBar(int number, int min_value, int max_value) {
        return number - min_value;
    }

    /**
     * Inverse of cvtForSeekBar: adds the minimum back to slider progress. Example: progress 6000
     * with minimum -9000 gives -3000, so a round trip returns the original value.
     */
    private int cvtForAE(int number, int min_value, int max_value) {
        return number + min_value;
    }


    /**
     * Copies every current value from ae and the preset manager into the widgets, including ER
     * slider ranges, without touching listeners. The listeners skip changes not made by the user,
     * so this refresh never writes back to ae.
     */
    private void updateUI() {
        // The whole refresh sits in one try block. The first call that throws ends the refresh
        // there and the exception is discarded, for instance a field still null because
        // setUserVisibleHint ran before onViewCreated. Widgets after that point keep their old
        // state.
        try {
            setEQEnable(ae.EQ_isEnabled());
            EQ_toggle.setChecked(ae.EQ_isEnabled());

            List<AudioEffectPreset> list = player.audio_effect_preset_manager.getPresetsList();
            ((SpinnerCustomAdapter) AE_presets.getAdapter()).notifyDataSetChanged();
            // Selects the manager's current preset by its position in the list; indexOf gives -1
            // when that preset is not in the list.
            AE_presets.setSelection(list.indexOf(player.audio_effect_preset_manager.getCurrentPreset()));
            // Adding 1 steps past the leading entry of EQ_presets, so factory preset -1 maps to
            // position 0 and preset 4 to position 5.
            EQ_presets.setSelection(ae.EQ_getCurrentFactoryPreset() + 1);


            //BB VT
            setBBEnable(ae.BB_isEnabled());
            BB_toggle.setChecked(ae.BB_isEnabled());
            // BB strength doubles as slider progress, since the BB slider starts at 0.
            BB_min_str.setText(ae.BB_getStrength() + "");
            BB_sb.setProgress(ae.BB_getStrength());


            setVTEnable(ae.VT_isEnabled());
            VT_toggle.setChecked(ae.VT_isEnabled());
            // As with BB, VT strength goes onto the slider unchanged.
            VT_min_str.setText(ae.VT_getStrength() + "");
            VT_sb.setProgress(ae.VT_getStrength());

            //EQ BANDS
            updateEQBands();

            //ER
            setEREnable(ae.ER_isEnabled());
            ER_toggle.setChecked(ae.ER_isEnabled());

            // Each ER row repeats the setupViewsListener steps. setMax comes before setProgress,
            // so the new progress is not clamped to an older, smaller maximum.
            int diffusion_min = ae.ER_getMinDiffusion();
            int diffusion_max = ae.ER_getMaxDiffusion();
            ER_diffusion_min.setText(ae.ER_getDiffusion() + "");
            ER_diffusion_sb.setMax(diffusion_max - diffusion_min);
            // Example: diffusion range 0..1000 and value 700 give max 1000 and progress 700; a
            // nonzero minimum shifts both.
            ER_diffusion_sb.setProgress(cvtForSeekBar(ae.ER_getDiffusion(), diffusion_min, diffusion_max));

            int ReverbLevel_min = ae.ER_getMinReverbLevel();
            int ReverbLevel_max = ae.ER_getMaxReverbLevel();
            ER_ReverbLevel_min.setText(ae.ER_getReverbLevel() + "");
            ER_ReverbLevel_sb.setMax(ReverbLevel_max - ReverbLevel_min);
            ER_ReverbLevel_sb.setProgress(cvtForSeekBar(ae.ER_getReverbLevel(), ReverbLevel_min, ReverbLevel_max));


            int DecayTime_min = ae.ER_getMinDecayTime();
            int DecayTime_max = ae.ER_getMaxDecayTime();
            ER_DecayTime_min.setText(ae.ER_getDecayTime() + "");
            ER_DecayTime_sb.setMax(DecayTime_max - DecayTime_min);
            ER_DecayTime_sb.setProgress(cvtForSeekBar(ae.ER_getDecayTime(), DecayTime_min, DecayTime_max));

            int DecayHFRatio_min = ae.ER_getMinDecayHFRatio();
            int DecayHFRatio_max = ae.ER_getMaxDecayHFRatio();
            ER_DecayHFRatio_min.setText(ae.ER_getDecayHFRatio() + "");
            ER_DecayHFRatio_sb.setMax(DecayHFRatio_max - DecayHFRatio_min);
            ER_DecayHFRatio_sb.setProgress(cvtForSeekBar(ae.ER_getDecayHFRatio(), DecayHFRatio_min, DecayHFRatio_max));

            int ReverbDelay_min = ae.ER_getMinReverbDelay();
            int ReverbDelay_max = ae.ER_getMaxReverbDelay();
            ER_ReverbDelay_min.setText(ae.ER_getReverbDelay() + "");
            ER_ReverbDelay_sb.setMax(ReverbDelay_max - ReverbDelay_min);
            ER_ReverbDelay_sb.setProgress(cvtForSeekBar(ae.ER_getReverbDelay(), ReverbDelay_min, ReverbDelay_max));


            int Density_min = ae.ER_getMinDensity();
            int Density_max = ae.ER_getMaxDensity();
            ER_Density_min.setText(ae.ER_getDensity() + "");
            ER_Density_sb.setMax(Density_max - Density_min);
            ER_Density_sb.setProgress(cvtForSeekBar(ae.ER_getDensity(), Density_min, Density_max));

            int ReflectionsDelay_min = ae.ER_getMinReflectionsDelay();
            int ReflectionsDelay_max = ae.ER_getMaxReflectionsDelay();
            ER_ReflectionsDelay_min.setText(ae.ER_getReflectionsDelay() + "");
            ER_ReflectionsDelay_sb.setMax(ReflectionsDelay_max - ReflectionsDelay_min);
            ER_ReflectionsDelay_sb.setProgress(cvtForSeekBar(ae.ER_getReflectionsDelay(), ReflectionsDelay_min, ReflectionsDelay_max));


            int ReflectionsLevel_min = ae.ER_getMinReflectionsLevel();
            int ReflectionsLevel_max = ae.ER_getMaxReflectionsLevel();
            ER_ReflectionsLevel_min.setText(ae.ER_getReflectionsLevel() + "");
            ER_ReflectionsLevel_sb.setMax(ReflectionsLevel_max - ReflectionsLevel_min);
            ER_ReflectionsLevel_sb.setProgress(cvtForSeekBar(ae.ER_getReflectionsLevel(), ReflectionsLevel_min, ReflectionsLevel_max));

            int RoomLevel_min = ae.ER_getMinRoomLevel();
            int RoomLevel_max = ae.ER_getMaxRoomLevel();
            ER_RoomLevel_min.setText(ae.ER_getRoomLevel() + "");
            ER_RoomLevel_sb.setMax(RoomLevel_max - RoomLevel_min);
            ER_RoomLevel_sb.setProgress(cvtForSeekBar(ae.ER_getRoomLevel(), RoomLevel_min, RoomLevel_max));

            int RoomHFLevel_min = ae.ER_getMinRoomHFLevel();
            int RoomHFLevel_max = ae.ER_getMaxRoomHFLevel();
            ER_RoomHFLevel_min.setText("" + ae.ER_getRoomHFLevel());
            ER_RoomHFLevel_sb.setMax(RoomHFLevel_max - RoomHFLevel_min);
            ER_RoomHFLevel_sb.setProgress(cvtForSeekBar(ae.ER_getRoomHFLevel(), RoomHFLevel_min, RoomHFLevel_max));

        } catch (Exception e) {
        }
    }


    /**
     * The framework's pager adapters call this as a page is shown or hidden. Only becoming visible
     * triggers updateUI, so changes made elsewhere appear when the user returns to this page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateUI();
        }
    }


    /**
     * Configures each effect block once. When ae reports the effect unsupported, its toggle and
     * controls are disabled. Otherwise ranges, labels, current values and listeners are set. The
     * saved-preset spinner, the S slider and the save button are wired whatever the EQ support.
     */
    private void setupViewsListener() {

        //EQ Start

        if (!ae.EQ_isSupported()) {
            EQ_toggle.setEnabled(false);
            setEQEnable(false);
        } else {
            EQ_toggle.setEnabled(ae.EQ_isSupported());
            EQ_toggle.setChecked(ae.EQ_isEnabled());
            setEQEnable(ae.EQ_isEnabled());
            EQ_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each toggle click and each manual slider change below first calls
                    // setPreset(-1) on the manager, before anything is written to ae.
                    player.audio_effect_preset_manager.setPreset(-1);
                    boolean state = EQ_toggle.isChecked();
                    // The first attempt passes true as the second argument. If ae does not end up
                    // in the requested state, a toast asks for a restart and the call is repeated
                    // with false.
                    ae.EQ_setEnabled(state, true);
                    if (ae.EQ_isEnabled() == state) {
                        setEQEnable(state);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(),
                                "Audio Effect can't be appllied!Plz restart app!!!",
                                Toast.LENGTH_LONG).show();
                        ae.EQ_setEnabled(state, false);

                    }
                    // Resyncs the toggle to the state ae holds after both attempts, so a failed
                    // enable leaves it unchecked.
                    EQ_toggle.setChecked(ae.EQ_isEnabled());
                }
            });


            // Example: with 10 factory presets the array gets 11 names, from
            // EQ_getFactoryPresetName(-1) through EQ_getFactoryPresetName(9).
            int max = ae.EQ_getFactoryPresetCount();

            // Index 0 holds the entry for "no factory preset" (preset -1)
            String[] presets = new String[max + 1];

            for (int i = 0; i < max + 1; i++) {
                presets[i] = ae.EQ_getFactoryPresetName(i - 1);
            }

            // Uses the platform's built-in layouts: the item layout draws the closed spinner and
            // the dropdown resource the open list.
            ArrayAdapter<String> adapter_state = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, presets);

            adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            EQ_presets.setAdapter(adapter_state);

            // Set before the listener is attached, but a Spinner still reports its selection once
            // laid out. That report reapplies the current factory preset and rereads the bands.
            EQ_presets.setSelection(ae.EQ_getCurrentFactoryPreset() + 1);
            EQ_presets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Subtracting 1 undoes the leading entry: position 0 sets factory preset -1
                    // and position 3 sets preset 2. updateEQBands then pulls the resulting band
                    // levels into the sliders.
                    ae.EQ_setCurrentFactoryPreset(position - 1);
                    updateEQBands();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }


        // The saved presets set every effect the device has, so they do not wait on the equalizer.
        final List<AudioEffectPreset> list = player.audio_effect_preset_manager.getPresetsList();

        // The list captured here is shared by both listeners below, so the indices they receive
        // point into this same list object.
        SpinnerCustomAdapter adapter_state_ = new SpinnerCustomAdapter(getActivity(),
                R.layout.spinner_custom_item, list);

        adapter_state_.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The remove button reports a row index. The preset is removed by its id, and updateUI
        // redraws the spinner from the list.
        adapter_state_.setRemoveButtonListener(new SpinnerCustomAdapter.RemoveButtonListener() {
            @Override
            public void onClick(int index) {
                player.audio_effect_preset_manager.removePreset(list.get(index).id);
                updateUI();
            }
        });

        AE_presets.setAdapter(adapter_state_);
        AE_presets.setSelection(list.indexOf(player.audio_effect_preset_manager.getCurrentPreset()));
        AE_presets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // After the manager applies the chosen preset, updateUI reads back every effect
                // value so all widgets show what it set.
                player.audio_effect_preset_manager.setPreset(list.get(position));
                updateUI();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Band frequencies, ranges and listeners are set only when the EQ exists. The code reads
        // exactly bands 0 to 4.
        if (ae.EQ_isSupported()) {
            //Bands
            //1

            EQ_Band_1_fqz.setText(ae.EQ_getBandFrequency(0) + "Hz");
            EQ_Band_2_fqz.setText(ae.EQ_getBandFrequency(1) + "Hz");
            EQ_Band_3_fqz.setText(ae.EQ_getBandFrequency(2) + "Hz");
            EQ_Band_4_fqz.setText(ae.EQ_getBandFrequency(3) + "Hz");
            EQ_Band_5_fqz.setText(ae.EQ_getBandFrequency(4) + "Hz");


            // All five sliders share one range of max - min. Example: min -1500 and max 1500 give
            // 3000, and progress 1800 maps back to a level of 300, shown as 3 dB.
            final int min = ae.EQ_getMinBandLevel();
            final int max = ae.EQ_getMaxBandLevel();
            EQ_Band_1_sb.setMax(max - min);
            EQ_Band_1_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser filters out progress set by updateEQBands and updateUI, so
                    // refreshing the screen never writes back to ae or clears the preset.
                    if (fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        int data = cvtForAE(progress, min, 0);
                        ae.EQ_setBandLevel(0, data, true);
                        EQ_Band_1_mindB.setText(data / 100 + " dB");
                        // A hand-set band level no longer matches a factory preset, so the EQ
                        // preset becomes -1 and the spinner moves to its leading entry.
                        ae.EQ_setCurrentFactoryPreset(-1);
                        // If the spinner was on another position, this change also reaches its
                        // listener, which sets preset -1 again and rereads all five bands.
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
            // The maximum label uses the same truncating division by 100 as the level label.
            EQ_Band_1_maxdB.setText(max / 100 + " dB");

            //2
            EQ_Band_2_sb.setMax(max - min);
            // Bands 2 to 5 repeat band 1 with their own index and labels. A change to one band's
            // handler has to be copied to the other four.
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

            //3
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

            //4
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

            //5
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
            //END
        }

        // The S slider starts at the middle, 50, which its formula maps to 1.0 x.
        S_sb.setMax(100);
        S_sb.setProgress(50);
        S_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    player.audio_effect_preset_manager.setPreset(-1);
                    // Example: progress 0 gives 0.5, 50 gives 1.0 and 100 gives 1.5. The handler
                    // changes only the label and the preset selection and makes no call on ae.
                    float data = (progress + 50f) / 100;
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
        //END

        if (!ae.BB_isSupported()) {
            // With BB unsupported, toggle and slider are disabled and no range, label or listener
            // is set.
            BB_toggle.setEnabled(false);
            setBBEnable(false);

        } else {

            BB_toggle.setEnabled(true);
            BB_toggle.setChecked(ae.BB_isEnabled());
            setBBEnable(ae.BB_isEnabled());
            BB_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    player.audio_effect_preset_manager.setPreset(-1);
                    boolean state = BB_toggle.isChecked();
                    // Same enable, verify, retry-with-false and resync sequence as the EQ toggle.
                    ae.BB_setEnabled(state, true);
                    if (ae.BB_isEnabled() == state) {
                        setBBEnable(state);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(),
                                "Audio Effect can't be appllied!Plz restart app!!!",
                                Toast.LENGTH_LONG).show();
                        ae.BB_setEnabled(state, false);

                    }
                    BB_toggle.setChecked(ae.BB_isEnabled());
                }
            });

            BB_min_str.setText(ae.BB_getStrength() + "");
            // setMax runs before setProgress so the strength is not clamped to the slider's
            // default maximum.
            BB_sb.setMax(ae.BB_getMaxStrength());
            BB_sb.setProgress(ae.BB_getStrength());
            BB_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        // Progress is written to ae unchanged as the strength, and the label
                        // echoes the slider value rather than a value read back from ae.
                        ae.BB_setStrength(progress, true);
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

        // The VT block mirrors the BB block, method for method.
        if (!ae.VT_isSupported()) {
            VT_toggle.setEnabled(false);
            setVTEnable(false);
        } else {
            VT_toggle.setEnabled(true);
            VT_toggle.setChecked(ae.VT_isEnabled());
            setVTEnable(ae.VT_isEnabled());
            VT_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    player.audio_effect_preset_manager.setPreset(-1);
                    boolean state = VT_toggle.isChecked();
                    ae.VT_setEnabled(state, true);
                    if (ae.VT_isEnabled() == state) {
                        setVTEnable(state);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(),
                                "Audio Effect can't be appllied!Plz restart app!!!",
                                Toast.LENGTH_LONG).show();
                        ae.VT_setEnabled(state, false);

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
                    if (fromUser) {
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


        //ER
        if (!ae.ER_isSupported()) {
            ER_toggle.setEnabled(false);
            setEREnable(false);
        } else {
            ER_toggle.setEnabled(true);
            ER_toggle.setChecked(ae.ER_isEnabled());
            setEREnable(ae.ER_isEnabled());
            ER_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    player.audio_effect_preset_manager.setPreset(-1);
                    boolean state = ER_toggle.isChecked();
                    // Same enable, verify, retry-with-false and resync sequence as the other
                    // toggles.
                    ae.ER_setEnabled(state, true);
                    if (ae.ER_isEnabled() == state) {
                        setEREnable(state);
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(),
                                "Audio Effect can't be appllied!Plz restart app!!!",
                                Toast.LENGTH_LONG).show();
                        ae.ER_setEnabled(state, false);

                    }
                    ER_toggle.setChecked(ae.ER_isEnabled());
                }
            });


            // Minimum and maximum are read once here and captured by the listener, which uses them
            // for every conversion.
            final int diffusion_min = ae.ER_getMinDiffusion();
            final int diffusion_max = ae.ER_getMaxDiffusion();
            ER_diffusion_min.setText(ae.ER_getDiffusion() + "");
            ER_diffusion_sb.setMax(diffusion_max - diffusion_min);
            // setMax precedes setProgress so the progress is not clamped to an older maximum.
            ER_diffusion_sb.setProgress(cvtForSeekBar(ae.ER_getDiffusion(), diffusion_min, diffusion_max));
            ER_diffusion_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        player.audio_effect_preset_manager.setPreset(-1);
                        int data = cvtForAE(progress, diffusion_min, diffusion_max);
                        ae.ER_setDiffusion(data, true);
                        // The label shows the value read back from ae rather than the computed
                        // one, so it reflects whatever ae kept after the set.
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


            // The rows below repeat the diffusion row exactly, each with its own min, max, getter
            // and setter.
            final int ReverbLevel_min = ae.ER_getMinReverbLevel();
            final int ReverbLevel_max = ae.ER_getMaxReverbLevel();
            ER_ReverbLevel_min.setText(ae.ER_getReverbLevel() + "");
            ER_ReverbLevel_sb.setMax(ReverbLevel_max - ReverbLevel_min);
            ER_ReverbLevel_sb.setProgress(cvtForSeekBar(ae.ER_getReverbLevel(), ReverbLevel_min, ReverbLevel_max));
            ER_ReverbLevel_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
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


            // Example of the offset for any row: a range of 100..2000 makes the slider run
            // 0..1900, and a value of 1000 sits at progress 900.
            final int DecayTime_min = ae.ER_getMinDecayTime();
            final int DecayTime_max = ae.ER_getMaxDecayTime();
            ER_DecayTime_min.setText(ae.ER_getDecayTime() + "");
            ER_DecayTime_sb.setMax(DecayTime_max - DecayTime_min);
            ER_DecayTime_sb.setProgress(cvtForSeekBar(ae.ER_getDecayTime(), DecayTime_min, DecayTime_max));
            ER_DecayTime_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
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
                    if (fromUser) {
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


            // The ER rows are not ordered as in setupViews or setEREnable; each row uses only its
            // own fields.
            final int ReverbDelay_min = ae.ER_getMinReverbDelay();
            final int ReverbDelay_max = ae.ER_getMaxReverbDelay();
            ER_ReverbDelay_min.setText(ae.ER_getReverbDelay() + "");
            ER_ReverbDelay_sb.setMax(ReverbDelay_max - ReverbDelay_min);
            ER_ReverbDelay_sb.setProgress(cvtForSeekBar(ae.ER_getReverbDelay(), ReverbDelay_min, ReverbDelay_max));
            ER_ReverbDelay_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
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
                    if (fromUser) {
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


            // Same offset rule: progress is the delay minus its minimum, and the handler adds the
            // minimum back.
            final int ReflectionsDelay_min = ae.ER_getMinReflectionsDelay();
            final int ReflectionsDelay_max = ae.ER_getMaxReflectionsDelay();
            ER_ReflectionsDelay_min.setText(ae.ER_getReflectionsDelay() + "");
            ER_ReflectionsDelay_sb.setMax(ReflectionsDelay_max - ReflectionsDelay_min);
            ER_ReflectionsDelay_sb.setProgress(cvtForSeekBar(ae.ER_getReflectionsDelay(), ReflectionsDelay_min, ReflectionsDelay_max));
            ER_ReflectionsDelay_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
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
                    if (fromUser) {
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


            // If the minimum is negative, progress 0 maps to that negative value, and the full bar
            // to the maximum.
            final int RoomLevel_min = ae.ER_getMinRoomLevel();
            final int RoomLevel_max = ae.ER_getMaxRoomLevel();
            ER_RoomLevel_min.setText(ae.ER_getRoomLevel() + "");
            ER_RoomLevel_sb.setMax(RoomLevel_max - RoomLevel_min);
            ER_RoomLevel_sb.setProgress(cvtForSeekBar(ae.ER_getRoomLevel(), RoomLevel_min, RoomLevel_max));
            ER_RoomLevel_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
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


            // The last ER row; its label again shows the value read back from ae after each set.
            final int RoomHFLevel_min = ae.ER_getMinRoomHFLevel();
            final int RoomHFLevel_max = ae.ER_getMaxRoomHFLevel();
            ER_RoomHFLevel_min.setText(ae.ER_getRoomHFLevel() + "");
            ER_RoomHFLevel_sb.setMax(RoomHFLevel_max - RoomHFLevel_min);
            ER_RoomHFLevel_sb.setProgress(cvtForSeekBar(ae.ER_getRoomHFLevel(), RoomHFLevel_min, RoomHFLevel_max));
            ER_RoomHFLevel_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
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


        // Wired regardless of which effects are supported, so the current state can be saved as a
        // preset on any device.
        save_preset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                saveNewPreset();
            }
        });


    }


    /**
     * Shows a dialog that asks for a preset name. OK with a non-empty name snapshots every current
     * effect value into a new AudioEffectPreset, adds it, makes it current and refreshes the
     * screen. OK with an empty name does nothing and leaves the dialog open.
     */
    private void saveNewPreset() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.new_edit_box);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // A back press cancels the dialog without saving.
        dialog.setCancelable(true);
        final EditText edit = (EditText) dialog.findViewById(R.id.edit);

        ((TextView) dialog.findViewById(R.id.box_title)).setText("Type your preset name:");


        Button ok = (Button) dialog.findViewById(R.id.box_btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = edit.getText().toString();

                // Only an empty name is refused; a name of spaces alone passes this check.
                if (!name.equalsIgnoreCase("")) {
                    AudioEffectPreset preset = new AudioEffectPreset();
                    preset.name = name;
                    // Enabled flags and values are copied separately, so a disabled effect's
                    // values are stored as well.
                    preset.eq_actived = ae.EQ_isEnabled();
                    preset.eq_preset = ae.EQ_getCurrentFactoryPreset();
                    // Exactly five band levels are copied, matching the five sliders. Each value
                    // is narrowed to short and stays unchanged only within -32768..32767.
                    for(int i=0;i<5;i++){
                        preset.eq_band_value[i] = (short) ae.EQ_getBandLevel(i);
                    }

                    preset.bb_actived = ae.BB_isEnabled();
                    preset.bb_value = (short) ae.BB_getStrength();
                    preset.vt_actived = ae.VT_isEnabled();
                    preset.vt_value = (short) ae.VT_getStrength();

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

                    // addPreset runs before setPreset, so the preset is already in the manager's
                    // list when it becomes current. updateUI can then find it there through
                    // indexOf.
                    player.audio_effect_preset_manager.addPreset(preset);
                    Log.d("preset", "EQ_setCurrentFactoryPresetkjkjkj: " + ae.EQ_getCurrentFactoryPreset());
                    player.audio_effect_preset_manager.setPreset(preset);

                    // Hides the soft keyboard using the edit field's window token before the
                    // dialog closes.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                    dialog.cancel();
                    // Reads the current preset's name back from the manager after setPreset.
                    Toast.makeText(getActivity(), "saved-" + ae.EQ_getCurrentFactoryPreset() + "-" + player.audio_effect_preset_manager.getCurrentPreset().name, Toast.LENGTH_SHORT).show();
                    updateUI();
                }
            }
        });
        // Cancel hides the keyboard and closes the dialog; nothing is stored.
        Button cancel = (Button) dialog.findViewById(R.id.box_btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                dialog.cancel();
            }
        });
        dialog.show();
    }

}
