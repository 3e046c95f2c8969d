/*
 * Wraps one AdMob banner and one interstitial ad for a host Activity, posting every ad call except
 * the lifecycle forwards and isLoaded onto the UI thread. The banner exists only when a non-empty
 * banner id is given; it is attached to the supplied layout on its first successful load, and
 * later showBanner/hideBanner calls only reload it or toggle its visibility. The interstitial must
 * be requested with loadInterstitial before showInterstitial can display it, and closing it runs
 * the AdCloseAction callback if one was set.
 */
package com.Zenletor.Game.Ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobExtra
{
	private Activity	activity;

	private LinearLayout	layout;

	private AdView		adView				= null;

	private InterstitialAd interstitial;
	
	public NextAction AdCloseAction=null;
	
	public AdMobExtra(Activity activity, LinearLayout layout, String BannerID, String interstitialID)
	{
		this.activity = activity;
		this.layout = layout;
		
		// BannerID must not be null, since equalsIgnoreCase is called on it; an empty id leaves
		// adView null, and every banner method then does nothing.
		if(!BannerID.equalsIgnoreCase("")){
			adView = new AdView(activity);
			adView.setAdUnitId(BannerID);
			adView.setAdSize(AdSize.SMART_BANNER);
			
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// Each showBanner call loads the banner again and fires onAdLoaded again; the
					// flag makes sure the view is added to the layout only once.
					if(!added_view){
						layout.addView(adView);
						added_view=true;
					}
					super.onAdLoaded();
				}
				
			});
		}
		
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(interstitialID);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Nothing in this class sets the flag back to false, so isLoaded() stays true
				// after the first successful interstitial load.
				isLoaded=true;
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdClosed() {
				// Assign AdCloseAction before the ad is shown; if it is null, closing the ad has
				// no follow-up.
				if(AdCloseAction!=null){
					AdCloseAction.ContentAction();
				}
			}

			
		});
	}
	
	private boolean added_view=false;
	private boolean isLoaded=false;
	
	public void hideBanner(){
		Runnable run = new Runnable()
		{
			@Override
			public void run()
			{
				if (adView != null)
				{
					adView.setVisibility(View.GONE);
				}
			}
		};
		activity.runOnUiThread(run);
	}
	
	public void showBanner(){
		Runnable run = new Runnable()
		{

			@Override
			public void run()
			{
				if (adView != null)
				{
					// Every call requests a fresh banner ad before making the view visible.
					adView.loadAd(new AdRequest.Builder().build());
					adView.setVisibility(View.VISIBLE);
				}
			}
		};
		activity.runOnUiThread(run);
	}
	
	public boolean isLoaded(){
		return isLoaded;
	}
	public void onPause()
	{
		if (adView != null)
		{
			adView.pause();
		}
	}

	public void onResume()
	{
		if (adView != null)
		{
			adView.resume();
		}
	}

	public void onDestroy()
	{
		if (adView != null)
		{
			adView.destroy();
		}
	}

	public void loadInterstitial(View v)
	{
		Runnable run = new Runnable()
		{

			@Override
			public void run()
			{
				interstitial.loadAd(new AdRequest.Builder().build());
			}
		};
		activity.runOnUiThread(run);
	}

	public void showInterstitial(View v)
	{
		Runnable run = new Runnable()
		{

			@Override
			public void run()
			{
				// If no ad has finished loading yet, the call does nothing.
				if (interstitial.isLoaded())
				{
					interstitial.show();
				}
			}
		};
		activity.runOnUiThread(run);
	}

}
