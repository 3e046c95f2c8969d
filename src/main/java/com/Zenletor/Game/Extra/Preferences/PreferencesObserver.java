/*
 * Preference observer: receives a changed key and reports a string identifier.
 */
package com.Zenletor.Game.Extra.Preferences;

import com.Zenletor.Game.Extra.PlayerService.ObservableOutput;

public interface PreferencesObserver extends ObservableOutput.Observer {
   void changed(AbstractKey<?, ?> key);

   String getId();
}
