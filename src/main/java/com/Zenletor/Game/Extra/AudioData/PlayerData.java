/*
 * Pairs a Bundle for saved state with the AudioManager it creates over the given ContentResolver.
 */
package com.Zenletor.Game.Extra.AudioData;

import android.content.ContentResolver;
import android.os.Bundle;

public class PlayerData {
    public Bundle savedInstanceState = new Bundle();
    public AudioManager audioManager;

    public PlayerData(ContentResolver resolver) {
        super();
        audioManager = new AudioManager(resolver);
    }
}
