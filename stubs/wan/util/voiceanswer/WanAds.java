package wan.util.voiceanswer;

import android.app.Activity;

/**
 * Stand-in for the ad service: shows no ad.
 */
public class WanAds
{
	public WanAds(Activity activity)
	{
	}

	public void showNextAd(Activity activity)
	{
	}

	public void destroyAds()
	{
	}
}
