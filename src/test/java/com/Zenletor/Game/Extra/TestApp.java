package com.Zenletor.Game.Extra;

import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.AudioEffect;
import android.os.Looper;

import com.Zenletor.Game.Extra.AudioData.Song;
import com.Zenletor.Game.Extra.PlayerService.CloudPlayer;

import org.robolectric.shadows.ShadowAudioEffect;

import java.util.UUID;

/** Waits for the start's bind, which every test that starts the app needs before it ends. */
public class TestApp {
	public static CloudPlayer awaitOutput() throws Exception {
		CloudPlayer app = CloudPlayer.getStaticInstance();
		idleUntil(() -> app.output != null);
		if (app.output == null)
			throw new AssertionError("the player service never connected");
		return app;
	}

	/** A three-minute song whose artist is its name + " Artist". */
	public static Song song(long id, String name, String url, String art) {
		Song song = new Song();
		song.id = id;
		song.name = name;
		song.artist = name + " Artist";
		song.url = url;
		song.art_url = art;
		song.duration = 180_000;
		return song;
	}

	/** Idles the main looper until the condition holds or about five seconds pass. */
	public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets the connectPlayer tasks that clicks and broadcasts start run their commands. */
	public static void settle() {
		for (int i = 0; i < 20; i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lists the effect types a device lists (Robolectric alone lists none); call before awaitOutput. */
	public static void listDeviceEffects() {
		for (UUID type : new UUID[] {AudioEffect.EFFECT_TYPE_EQUALIZER, AudioEffect.EFFECT_TYPE_BASS_BOOST,
				AudioEffect.EFFECT_TYPE_VIRTUALIZER, AudioEffect.EFFECT_TYPE_ENV_REVERB})
			ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(type.toString(), UUID.randomUUID().toString(),
					AudioEffect.EFFECT_INSERT, type.toString(), ""));
	}
}
