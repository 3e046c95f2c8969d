/*
 * Turns broadcast intents into calls on the player's Output: custom player actions, media button
 * key presses and headset plug events. Every branch goes through the application's connector, so
 * each command runs later, after the service is bound, and not inside onReceive itself. The
 * receiver depends on the application context being the CloudPlayer class, because it casts that
 * context directly to reach the shared connector and the main activity.
 */
package com.Zenletor.Game.Extra.PlayerService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class AudioPlayerBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The cast gives access to the shared connector and main activity; any other application
		// class makes it throw ClassCastException.
		final CloudPlayer player = (CloudPlayer) context.getApplicationContext();

		if (player == null)
			return;

		// Custom actions are matched ignoring case, so a differently cased action string still
		// selects the same branch.
		if (action.equalsIgnoreCase("com.Zenletor.Game.Extra.PlayerService.CloudPlayerService.ACTION_TOGGLE_NOTIFI")) {
			player.player.connectPlayer(new OutputCommand() {
				@Override
				public void connected(final Output output) {
					output.toggleInNotif();
				}
			});
		} else if (action.equalsIgnoreCase("com.Zenletor.Game.Extra.PlayerService.CloudPlayerService.ACTION_TOGGLE")) {
			player.player.connectPlayer(new OutputCommand() {
				@Override
				public void connected(final Output output) {
					output.toggle();
				}
			});
		} else if (action.equalsIgnoreCase("com.Zenletor.Game.Extra.PlayerService.CloudPlayerService.ACTION_NEXT")) {
			player.player.connectPlayer(new OutputCommand() {
				@Override
				public void connected(final Output output) {
					output.next();
				}
			});
		} else if (action.equalsIgnoreCase("com.Zenletor.Game.Extra.PlayerService.CloudPlayerService.ACTION_BACK")) {
			player.player.connectPlayer(new OutputCommand() {
				@Override
				public void connected(final Output output) {
					output.back();
				}
			});
		} else if (action.equalsIgnoreCase("com.Zenletor.Game.Extra.PlayerService.CloudPlayerService.ACTION_EXIT")) {
			// CloudPlayer.sleepTimerCounterEachSecond broadcasts this action once its countdown
			// reaches zero.
			player.player.connectPlayer(new OutputCommand() {
				@Override
				public void connected(final Output output) {
					// Closing the main activity is tried first; if that throws, including when
					// main is still null, the whole process exits instead.
					try {
						player.main.finish();
					}
					catch (Exception ex) {
						System.exit(0);
					}
				}
			});
		} else if (action.equalsIgnoreCase("com.Zenletor.Game.Extra.PlayerService.CloudPlayerService.ACTION_LIBS")) {
			// nothing to do for this action
		} else if (action.equalsIgnoreCase("com.Zenletor.Game.Extra.PlayerService.CloudPlayerService.ACTION_CHANGE_SONG")) {
			// This only makes sure the service is bound; the command body does nothing with the
			// output.
			player.player.connectPlayer(new OutputCommand() {
				@Override
				public void connected(final Output output) {
				}
			});
		} else {
			// Media buttons carry a KeyEvent extra, and only ACTION_DOWN is handled, so one press
			// gives one command rather than one for down and one for up.
			if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
				KeyEvent event = (KeyEvent) intent.getExtras().get(
						Intent.EXTRA_KEY_EVENT);
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					switch (event.getKeyCode()) {
					// The headset hook and play/pause keys share the same call that
					// ACTION_TOGGLE_NOTIFI makes.
					case KeyEvent.KEYCODE_HEADSETHOOK:
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						player.player.connectPlayer(new OutputCommand() {
							@Override
							public void connected(final Output output) {
								output.toggleInNotif();
							}
						});
						break;
					case KeyEvent.KEYCODE_MEDIA_NEXT:
						player.player.connectPlayer(new OutputCommand() {
							@Override
							public void connected(final Output output) {
								output.next();
							}
						});
						break;
					case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
						player.player.connectPlayer(new OutputCommand() {

							@Override
							public void connected(final Output output) {
								output.back();
							}
						});
						break;
					case KeyEvent.KEYCODE_MEDIA_PLAY:
						player.player.connectPlayer(new OutputCommand() {
							@Override
							public void connected(final Output output) {
								output.play();
							}
						});
						break;
					// Both pause and stop only pause, so position and the current song are kept.
					case KeyEvent.KEYCODE_MEDIA_PAUSE:
					case KeyEvent.KEYCODE_MEDIA_STOP:
						player.player.connectPlayer(new OutputCommand() {
							@Override
							public void connected(final Output output) {
								output.pause();
							}
						});
						break;
					// Any other key code, for example fast-forward, advances to the next track.
					default:
						player.player.connectPlayer(new OutputCommand() {

							@Override
							public void connected(final Output output) {
								output.next();
							}
						});
						break;
					}
			} else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// The state extra is 0 when a headset is unplugged and 1 when it is plugged in; a
				// missing extra defaults to 0 and so pauses.
				int state = intent.getIntExtra("state", 0);
				if (state == 0) {
					player.player.connectPlayer(new OutputCommand() {
						@Override
						public void connected(final Output output) {
							output.pause();
						}
					});
				} else {
					player.player.connectPlayer(new OutputCommand() {

						@Override
						public void connected(final Output output) {
							output.play();
						}
					});
				}
			}
		}
	}
}
