/*
 * Shows the splash layout for two seconds, then starts BackGroundService and opens LeadingActivity
 * on the first launch or MainActivity on later ones. It seeds the current-position preference with
 * "1" when empty and starts loading an interstitial ad, which onDestroy shows if it has loaded by
 * then.
 */
package com.evvivik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evvivik.util.Constant;
import com.evvivik.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends Activity {
	public static final String KEY_SHOW_INTERSTITIAL_ADS = "show_interstitial_ads";
	private InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Only an empty stored value is replaced, so a position already saved survives later
		// launches.
		if (Util.ReadSharePrefrence(getApplicationContext(), Constant.SHRED_PR.KEY_CURRENT_POS).toString().length() == 0)
			Util.WriteSharePrefrence(getApplicationContext(), Constant.SHRED_PR.KEY_CURRENT_POS, "1");
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		requestNewInterstitial();
		Handler HANDLER = new Handler();
		HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception from starting the service is printed and ignored, so
					// navigation still happens.
					startService(new Intent(SplashActivity.this, BackGroundService.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent i = new Intent(SplashActivity.this, LeadingActivity.class);
				if (Util.ReadSharePrefrence(getApplicationContext(), "firsttime").equals("1")) {
					i = new Intent(SplashActivity.this, MainActivity.class);
					i.putExtra(KEY_SHOW_INTERSTITIAL_ADS, 1);
				}
				startActivity(i);
				overridePendingTransition(R.anim.enter_from_left, R.anim.hold_bottom);
				finish();
				// The flag is written after the first navigation, so only later launches reach
				// MainActivity with the interstitial extra set to 1.
				Util.WriteSharePrefrence(getApplicationContext(), "firsttime", "1");
			}
		}, 2000);
	}

	/**
	 * Back presses are ignored, so the splash leaves only through the delayed runnable.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}
}
