/*
 * Builds the app-wide player state once per process and exposes it through public fields and a
 * static instance. onCreate sets up preferences, launch counting, analytics, image options, stored
 * data, the media player and audio effects. It then asks the service connector for the Output and
 * makes each completed song advance to the next track. getStaticInstance and isNormalMode only
 * work after onCreate has run. Per-second counters track active time and a sleep timer that ends
 * the app by broadcast.
 */
package com.Zenletor.Game.Extra.PlayerService;

import ObvaTro.JData.DataManager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import peltalio.Audio.Effects.AudioEffects;

import com.Zenletor.Game.Extra.AudioPreset.AudioEffectPresetManager;
import com.Zenletor.Game.Extra.Preferences.Keys;
import com.Zenletor.Game.Extra.Preferences.Preferences;
import com.ObvaTro.OnlineMusicPlayer.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.h6ah4i.android.media.IBasicMediaPlayer;
import com.h6ah4i.android.media.IMediaPlayerFactory;
import com.h6ah4i.android.media.standard.StandardMediaPlayerFactory;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class CloudPlayer extends Application {

	// --------------------------------------------------------------------------------
	private static CloudPlayer instance = null;
	
	// --------------------------------------------------------------------------------
	public Handler handler;
	public DisplayImageOptions options;
	/**
	 * Stays null until other code assigns the main activity; the exit broadcast finishes whatever
	 * is stored here.
	 */
	public Activity main = null;
	public boolean isAds = true;
	/**
	 * timer is the sleep countdown in ticks of sleepTimerCounterEachSecond, with -1 meaning off.
	 * active_time is treated as seconds by getActiveTimeHHMMSS. openTime is the stored launch
	 * count.
	 */
	private int timer = -1, active_time = 0, openTime = 0;
	private int current_art_resID = 0;
	public Output output;
	public Preferences preferences;
	public ObservableOutput player;
	public AudioEffects audioEffects;
	public DataManager dataManager;
	public AudioEffectPresetManager audio_effect_preset_manager;
	// --------------------------------------------------------------------------------
	public IMediaPlayerFactory factory = null;
	public IBasicMediaPlayer mediaPlayer = null;
	private boolean isNormalMode = false;

	// --------------------------------------------------------------------------------
	@Override
	public void onCreate() {
		super.onCreate();

		// Setting instance first means getStaticInstance works from here on, and any call before
		// this point throws IllegalStateException.
		instance = this;
		player = new CloudPlayerServiceConnector(this);
		preferences = new Preferences(this);
		handler = new Handler();
		// The stored launch count is read, incremented and written back, so a stored 4 becomes 5
		// on each process start.
		openTime = preferences.get(Keys.openTimes);
		openTime++;
		preferences.set(Keys.openTimes, openTime);

		getDefaultTracker();

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.logo_art)
				.showImageForEmptyUri(R.drawable.logo_art)
				.showImageOnFail(R.drawable.logo_art).cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))
				.build();
		dataManager = new DataManager(this);
		dataManager.loadData();
		killRAM();

		// Either branch picks the standard factory and sets normal mode, so the result is the same
		// at every SDK level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
			factory = new StandardMediaPlayerFactory(this);
			isNormalMode = true;
		} else {
			factory = new StandardMediaPlayerFactory(this);
			isNormalMode = true;
		}
		// The one media player is created here, set to the music stream and given full aux effect
		// send level, and AudioEffects is then built on the same factory.
		mediaPlayer = factory.createMediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setAuxEffectSendLevel(1f);
		audioEffects = new AudioEffects(factory);

		// The Output arrives only after the service binds, so the output field stays null until
		// then; completion then calls next.
		player.connectPlayer(new OutputCommand() {
			@Override
			public void connected(final Output output) {
				setOutput(output);
				output.setOnCompletionListener(new IBasicMediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(IBasicMediaPlayer mp) {
						output.next();
						Log.d("faadas", "ed");
					}
				});
			}
		});
		audio_effect_preset_manager = new AudioEffectPresetManager(this);
		audio_effect_preset_manager.loadPreset();
		initImageLoader(this);

	}

	// --------------------------------------------------------------------------------
	public static boolean isNormalMode() {
		return getStaticInstance().isNormalMode;
	}

	// --------------------------------------------------------------------------------
	public int getOpenTime() {
		return openTime;
	}

	/**
	 * Asks the system to kill the background processes of every installed package except those
	 * flagged as system apps and this app itself, then the named service process;
	 * killBackgroundProcesses requires the KILL_BACKGROUND_PROCESSES permission.
	 */
	public void killRAM() {
		ActivityManager mActivityManager = null;
		List<ApplicationInfo> packages;
		PackageManager pm;
		pm = getPackageManager();
		// get a list of installed apps.
		packages = pm.getInstalledApplications(0);
		mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		for (ApplicationInfo packageInfo : packages) {
			if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
				continue;
			if (packageInfo.packageName.equals(getPackageName()))
				continue;
			mActivityManager.killBackgroundProcesses(packageInfo.packageName);
		}

		mActivityManager
				.killBackgroundProcesses("com.Zenletor.Game.Extra.PlayerService.CloudPlayerService.CloudPlayerService");
	}

	public void activeTimeCounter() {
		active_time++;
	}

	/**
	 * Fields are not zero-padded: for example 3725 gives hh 1, mm 125/60 = 2, ss 5, so "1:2:5".
	 */
	public String getActiveTimeHHMMSS() {
		int hh = active_time / 3600;
		int mm = (active_time % 3600) / 60;
		int ss = active_time % 60;
		return hh + ":" + mm + ":" + ss;
	}
	// --------------------------------------------------------------------------------

	public int getSleepTimer() {
		return timer;
	}

	public void setSleepTimer(int value) {
		timer = value;
	}

	/**
	 * A positive timer counts down by one; at zero the exit broadcast is sent, and because the
	 * timer stays at zero, every later call sends it again; negative values such as -1 do nothing.
	 */
	public void sleepTimerCounterEachSecond() {
		if (timer > 0) {
			timer--;
		} else if (timer == 0) {
			Intent i = new Intent("com.Zenletor.Game.Extra.PlayerService.CloudPlayerService.ACTION_EXIT");
			sendBroadcast(i);
		}
	}

	// --------------------------------------------------------------------------------

	private Tracker tracker;

	/**
	 * The tracker is created only once, with local dispatch every 1800 seconds, but the session
	 * timeout of 300 seconds and the tracking flags are applied again on every call.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

			analytics.setLocalDispatchPeriod(1800);

			tracker = analytics.newTracker("UA-XXXXXXXX-X"); // My tracking ID
		}
		tracker.setSessionTimeout(300);
		tracker.enableAutoActivityTracking(true);
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		return tracker;
	}

	// --------------------------------------------------------------------------------
	private void setOutput(Output output) {
		this.output = output;
	}

	public interface OnStateChangedListener {
		public void onChanged(Output output);
	}

	// --------------------------------------------------------------------------------

	OnStateChangedListener onStateChanged = new OnStateChangedListener() {
		@Override
		public void onChanged(Output output) {
		}
	};

	public void setOnStateChanged(OnStateChangedListener onChanged) {
		this.onStateChanged = onChanged;
	}

	public OnStateChangedListener getOnStateChangedListener() {
		return this.onStateChanged;
	}

	// --------------------------------------------------------------------------------
	public static CloudPlayer getStaticInstance() {
		if (instance == null) {
			throw new IllegalStateException("Not initialized yet");
		}
		return instance;
	}

	/**
	 * Loader threads run at NORM_PRIORITY - 2, which is 3, and the disk cache is 50 * 1024 * 1024
	 * = 52,428,800 bytes. LIFO order loads the most recently requested images first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(config.build());
	}

}
