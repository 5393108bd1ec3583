// Stand-in for the ad service's SDK, which is not rebuilt here.
package com.google.android.gms.ads;

public abstract class AdListener {

	public abstract void onAdClosed();
}
