/*
 * Only inflates fragment_playing without attaching it to container; the fragment keeps no state,
 * so everything shown in it is set from outside.
 */
package com.Zenletor.Game.Extra.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ObvaTro.OnlineMusicPlayer.R;

/**
 * The full player (tab 2). DemoActivity.updateMediaInfo finds and binds its views.
 */
public class PlayingFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_playing, container, false);
	}
}
