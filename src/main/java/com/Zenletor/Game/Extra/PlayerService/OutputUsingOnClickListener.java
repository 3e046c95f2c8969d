/*
 * Click listener that, on each click, requests the player Output through OutputAccess and then
 * calls the subclass's two-argument onClick with the clicked view and that Output. Subclasses
 * therefore never deal with connecting to the player themselves.
 */
package com.Zenletor.Game.Extra.PlayerService;

import android.view.View;

public abstract class OutputUsingOnClickListener implements View.OnClickListener {

	final OutputAccess outputAccess;

	public OutputUsingOnClickListener(OutputAccess outputAccess) {
		this.outputAccess = outputAccess;
	}

	@Override
	public void onClick(final View v) {
		outputAccess.connectPlayer(new OutputCommand() {

			@Override
			public void connected(final Output player) {
				onClick(v, player);
			}
		});
	}

	public abstract void onClick(final View v, final Output output);
}
