/*
 * Hosts the player's tabbed screen: five fragment pages in a ViewPager, a banner ad, and two sets
 * of playback controls, the mini bar found through a view passed to setView and the full player
 * found in the activity layout. Page index 2 is the home page; back navigation returns there
 * first, and only from there does it open the exit dialog. updateInfoWhenSongChange binds both
 * control sets to the shared CloudPlayer's Output and rebinds them whenever the player reports a
 * state change, so setView must be called before it. Pausing saves player data, and destroying the
 * activity also stops playback and ends the process.
 */
package com.Zenletor.Game.Extra.Activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Zenletor.Game.Ads.AdMobExtra;
import com.Zenletor.Game.Ads.NextAction;
import com.Zenletor.Game.Extra.AudioData.Song;
import com.Zenletor.Game.Extra.PlayerService.CloudPlayer;
import com.Zenletor.Game.Extra.PlayerService.CloudPlayerService;
import com.Zenletor.Game.Extra.PlayerService.Output;
import com.ObvaTro.OnlineMusicPlayer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.h6ah4i.android.media.IBasicMediaPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ypyproductions.cloudplayer.DBFragmentActivity;
import com.ypyproductions.utils.StringUtils;

import java.util.List;

public class DemoActivity extends DBFragmentActivity
{
	/** ViewPager. */
	ViewPager		viewPager;

	private View	view;

	private CloudPlayer player;

	private AdMobExtra adMobExtra;

	private Bitmap art;
	
	private boolean showAds=false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Without a pager there is no page to return to, so back goes straight to the exit
				// dialog.
				if (viewPager == null)
				{
					showDialogFragment(DIALOG_EXIT);
				} else
				{
					// Page 2 is the home page. Back from it opens the exit dialog; back
					// from any other page returns to page 2.
					if (viewPager.getCurrentItem() == 2)
					{
						showDialogFragment(DIALOG_EXIT);
					} else
					{
						switchToPage(2);
					}
				}
				// The back key is always reported as handled, so super.onKeyDown only runs for
				// other keys.
				handled = true;
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;

	}
	@Override
	public void onBackPressed() {
		if (viewPager == null)
		{
			showDialogFragment(DIALOG_EXIT);
		} else
		{
			if (viewPager.getCurrentItem() == 2)
			{
				try{
					// Sessions with an open count of at most 1 are logged under a new-user
					// category; later sessions use a separate category whose action also carries
					// the open count.
					if(player.getOpenTime()<=1){
						player.getDefaultTracker().send(new HitBuilders.EventBuilder()
				         .setCategory("Online CloudPlayer - New User")
					     .setAction("Running time: "+player.getActiveTimeHHMMSS())
					     .setLabel(player.getActiveTimeHHMMSS())
					     .build());
					}else{
						player.getDefaultTracker().send(new HitBuilders.EventBuilder()
				         .setCategory("Online CloudPlayer - Running")
					     .setAction("Running time: "+player.getActiveTimeHHMMSS()
					    		 +"\nOpen times: "+player.getOpenTime())
					     .setLabel(player.getActiveTimeHHMMSS())
					     .build());
					}
					
				}catch (Exception e) {
					
				}
				// Analytics errors are swallowed above, so the exit dialog is shown even if
				// sending the event fails.
				showDialogFragment(DIALOG_EXIT);
			} else
			{
				switchToPage(2);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // Draws the window under a translucent status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    setContentView(R.layout.activity_demo);
		AdView adView = (AdView) findViewById(R.id.adView);
	    adView.setAdListener(new AdListener() {
			
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
	    adView.loadAd(new AdRequest.Builder().build());
	    adView.setVisibility(View.VISIBLE);
		ViewGroup tab = (ViewGroup) findViewById(R.id.tab);
		tab.addView(LayoutInflater.from(this).inflate(R.layout.demo_indicator_trick1, tab, false));

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// With five pages, a limit of 6 keeps every page fragment alive instead of recreating it
		// when the user swipes away.
		viewPager.setOffscreenPageLimit(6);

		SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);

		FragmentPagerItems pages = new FragmentPagerItems(this);
		// Insertion order fixes the page indices that switchToPage uses: 0 Online, 1 Favorite, 2
		// Home, 3 Playing..., 4 Settings.
		pages.add(FragmentPagerItem.of("Online", HomeFragment.class));
		pages.add(FragmentPagerItem.of("Favorite", FavouriteListRecyclerListViewFragment.class));
		pages.add(FragmentPagerItem.of("Home", PlayingFragment.class));
		pages.add(FragmentPagerItem.of("Playing...", PlaylistRecyclerListViewFragment.class));
		pages.add(FragmentPagerItem.of("Settings", AESettingsFragment.class));
		
		FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);

		viewPager.setAdapter(adapter);
		viewPagerTab.setViewPager(viewPager);
		// The application object is the shared CloudPlayer; storing this activity in player.main
		// gives it a reference back to the screen.
		player = (CloudPlayer) getApplicationContext();
		player.main = this;
	}

	/**
	 * The move is animated, and nothing happens before the pager exists.
	 */
	public void switchToPage(int index)
	{
		if (viewPager != null)
		{
			viewPager.setCurrentItem(index, true);
		}
	}

	/**
	 * Binds the controls to the current output once, then re-runs the binding on every reported
	 * state change, ignoring any exception it throws.
	 */
	public void updateInfoWhenSongChange()
	{
		if (player != null)
		{
			updateMediaInfo(player.output);
			player.setOnStateChanged(new CloudPlayer.OnStateChangedListener()
			{
				@Override
				public void onChanged(Output output)
				{
					try
					{
						updateMediaInfo(output);
					} catch (Exception e)
					{
					}
				}
			});
		}
	}

	public void setView(View view)
	{
		this.view = view;
	}

	/**
	 * Requires view from setView to be non-null, and the output must be a CloudPlayerService for
	 * the prepare-listener cast below. Both control sets are rewired on each call, and each
	 * listener replaces the previous one.
	 */
	private void updateMediaInfo(final Output output)
	{
		if (output != null)
		{
			
			final TextView title = (TextView) view.findViewById(R.id.mini_playsong_title);
			final TextView artist = (TextView) view.findViewById(R.id.mini_playsong_artist);
			final ImageView toggle = (ImageView) view.findViewById(R.id.mini_media_button_toggle);
			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.mini_progress);
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.media_box_mini);
			toggle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The icon is picked after toggling, so it reflects the new state: pause while
					// playing, play while stopped.
					output.toggle();
					if(output.isPlaying())
						toggle.setImageResource(R.drawable.new_button_pause);
					else 
						toggle.setImageResource(R.drawable.new_button_play);
				}
			});

			final TextView title_ = (TextView) findViewById(R.id.playsong_title);
			final TextView artist_ = (TextView) findViewById(R.id.playsong_artist);
			final ImageView toggle_ = (ImageView) findViewById(R.id.media_button_toggle);
			ImageView back = (ImageView) findViewById(R.id.media_button_back);
			ImageView next = (ImageView) findViewById(R.id.media_button_next);
			final SeekBar seek = (SeekBar) findViewById(R.id.playsong_seek_bar);
			final TextView c_time = (TextView) findViewById(R.id.playsong_current_time);
			final TextView t_time = (TextView) findViewById(R.id.playsong_total_time);
			final ProgressBar progressBar_ = (ProgressBar) findViewById(R.id.progress);
			final ImageView album = (ImageView) findViewById(R.id.image_album);
			ImageView media_lib = (ImageView)findViewById(R.id.btn_media_lib);
			ImageView eq = (ImageView)findViewById(R.id.ae_settings);
			
			media_lib.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Index 1 is the Favorite page.
					switchToPage(1);
				}
			});
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the mini bar opens the Home page at index 2.
					switchToPage(2);
				}
			});
			eq.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Index 4 is the Settings page.
					switchToPage(4);
				}
			});
			if (output.isPlaying())
			{
				toggle.setImageResource(R.drawable.new_button_pause);
			} else
			{
				toggle.setImageResource(R.drawable.new_button_play);
			}
			toggle_.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					output.toggle();
					if(output.isPlaying())
						toggle_.setImageResource(R.drawable.new_button_pause);
					else 
						toggle_.setImageResource(R.drawable.new_button_play);
				}
			});
			back.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					output.back();
				}
			});
			next.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					output.next();
				}
			});
			// Until the track is prepared, progress spinners replace both toggle buttons.
			// onPrepared and onLoading below switch them back and forth.
			if (output.isInitialized())
			{
				toggle.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				toggle_.setVisibility(View.VISIBLE);
				progressBar_.setVisibility(View.INVISIBLE);
			} else
			{
				toggle.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				toggle_.setVisibility(View.INVISIBLE);
				progressBar_.setVisibility(View.VISIBLE);
			}
			if(output.isPlaying()){
				toggle.setImageResource(R.drawable.new_button_pause);
				toggle_.setImageResource(R.drawable.new_button_pause);
			}else{
				toggle.setImageResource(R.drawable.new_button_play);
				toggle_.setImageResource(R.drawable.new_button_play);
			}
			// Set prepare listener
			((CloudPlayerService)output).setTrackPrepareListener(new CloudPlayerService.TrackPrepareListener()
			{						
							@Override
							public void onPrepared(IBasicMediaPlayer mp)
							{
								toggle.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.INVISIBLE);
								toggle_.setVisibility(View.VISIBLE);
								progressBar_.setVisibility(View.INVISIBLE);
								// Prepared does not mean playing, so the icon is read from the
								// output again at this point.
								if(output.isPlaying()){
									toggle.setImageResource(R.drawable.new_button_pause);
									toggle_.setImageResource(R.drawable.new_button_pause);
								}else{
									toggle.setImageResource(R.drawable.new_button_play);
									toggle_.setImageResource(R.drawable.new_button_play);
								}
								
							}
							@Override
							public void onLoading(IBasicMediaPlayer mp)
							{
								toggle.setVisibility(View.INVISIBLE);
								progressBar.setVisibility(View.VISIBLE);
								toggle_.setVisibility(View.INVISIBLE);
								progressBar_.setVisibility(View.VISIBLE);
							}
						});

			output.setOnSongChanged(new NextAction()
			{
				
				@Override
				public void ContentAction()
				{
					Song song = output.getCurrSong();
					if (song != null)
					{
						title.setText("" + song.name);
						artist.setText("" + song.artist);
						title_.setText("" + song.name);
						artist_.setText("" + song.artist);
						// Set time total
						int length = (int) song.duration / 1000;
						int a = length / 60 / 10;
						int b = length / 60 % 10;
						int aa = length % 60 / 10;
						int bb = length % 60 % 10;
						String ttime = "" + a + b + ":" + aa + bb;
						t_time.setText(ttime);
						// Set seek bar max
						seek.setMax((int) song.duration);
						
						String urlTrack = song.art_url;
						
						// Empty art URLs, or ones not starting with "http", fall back to the
						// bundled logo image.
						if (StringUtils.isEmptyString(urlTrack)
								|| !urlTrack.startsWith("http"))
						{
							album.setImageResource(R.drawable.logo_art);
						} else
						{
							// Every occurrence of "large" in the URL is replaced with "crop"
							// before ImageLoader fetches it with the player's display options.
							urlTrack = urlTrack.replace("large", "crop");
							ImageLoader.getInstance().displayImage(
									urlTrack, album,
									player.options);
						}
					}

				}
			});
			output.setOnPlaySongCurrentTimeChanged(new NextAction()
			{

				@Override
				public void ContentAction()
				{
					
					// Both counters advance on every time callback, whether or not the track is
					// playing; the seek bar and clock update only while it plays.
					player.sleepTimerCounterEachSecond();
					player.activeTimeCounter();
					if (output.isPlaying())
					{
						seek.setProgress(output.getCurrentMillis());
						int length = output.getCurrentMillis() / 1000;
						int a = length / 60 / 10;
						int b = length / 60 % 10;
						int aa = length % 60 / 10;
						int bb = length % 60 % 10;
						String ttime = "" + a + b + ":" + aa + bb;
						c_time.setText(ttime);
					}

				}

			});
			
			seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					// Seeking happens only when the finger is lifted, not on every drag step.
					output.goToMillis(seekBar.getProgress());
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// Only user drags update the clock here; progress set by the playback callback
					// is skipped, since that callback writes the clock itself.
					if (fromUser)
					{
						int length = seekBar.getProgress() / 1000;
						int a = length / 60 / 10;
						int b = length / 60 % 10;
						int aa = length % 60 / 10;
						int bb = length % 60 % 10;
						String ttime = "" + a + b + ":" + aa + bb;
						c_time.setText(ttime);
					}

				}
			});
			// Fills in the current song immediately, since setOnSongChanged only fires on the next
			// change.
			Song song = output.getCurrSong();
			if (song != null)
			{
				title.setText("" + song.name);
				artist.setText("" + song.artist);
				title_.setText("" + song.name);
				artist_.setText("" + song.artist);
				title_.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Tapping the full player's title opens page 3, the playlist.
						switchToPage(3);
					}
				});
				int length = (int) song.duration / 1000;
				int a = length / 60 / 10;
				int b = length / 60 % 10;
				int aa = length % 60 / 10;
				int bb = length % 60 % 10;
				String ttime = "" + a + b + ":" + aa + bb;
				t_time.setText(ttime);
				seek.setMax((int) song.duration);
			}
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Player data is saved on every pause, so it survives if the process is killed afterwards.
		player.dataManager.saveData();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Order matters: data is saved and playback is paused before the player is released and
		// the process is ended with System.exit.
		player.dataManager.saveData();
		player.output.pause();
		player.player.releasePlayer();
		killMySelf();
		System.exit(0);
	}
	
	public void killMySelf(){
		final PackageManager pm = getPackageManager();
		List<ApplicationInfo> packages = pm
				.getInstalledApplications(0);
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ApplicationInfo packageInfo : packages)
		{
			// The loop skips system apps and every package other than this app, so at most this
			// app's own package gets killBackgroundProcesses.
			if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
				continue;
			if (!packageInfo.packageName.equals(getPackageName()))
				continue;
			mActivityManager.killBackgroundProcesses(packageInfo.packageName);
		}
		mActivityManager.killBackgroundProcesses("com.Zenletor.Game.Extra.PlayerService.CloudPlayerService.CloudPlayerService");
		mActivityManager.killBackgroundProcesses(getPackageName());
	}
}
