/*
 * Requests a 50 dp high Facebook banner for one ad id, shows it in the group when it loads, and
 * reports load, failure and click to the AdsListener; when created by AdsLoadProxy that listener
 * is its wrapper, so a failure moves to the next network. The banner is stored in the container
 * right after the request so it can be destroyed later.
 */
package com.telnovel.palmplay.ads_v6_8;

import android.content.Context;
import android.view.ViewGroup;

import com.telnovel.util.log.LogUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FacebookBannerAdLoad extends AdsLoadBase {

	private AdView adView;
	
	public FacebookBannerAdLoad(ViewGroup group, AdsListener listener, AdsResouceContainer container, boolean addBottomDivider,
			boolean addTopDivider) {
		super(listener, group, container, addBottomDivider, addTopDivider);
	}

	@Override
	public void loadAd(String location, final Context context, String adId) {

		// A new AdView is made on each call; the container destroys the previous one when this one
		// is stored.
		adView = new AdView(context, adId, AdSize.BANNER_HEIGHT_50);

		AdListener adListener = new AdListener() {
			@Override
			public void onAdLoaded(Ad ad) {
				LogUtils.d(TAG, "FacebookBannerAdLoad onAdLoaded()");

				if (group != null) {
					AdsUtils.addAdViewToDisplay(context, group, adView, addBottomDivider, addTopDivider);
				}

				if (listener != null) {
					listener.onAdLoaded(adView);
				}
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				LogUtils.d(TAG, "FacebookBannerAdLoad onAdFailedToLoad(), errorCode = " + adError.getErrorCode());

				if (listener != null) {
					if (adError != null) {
						// A null error is reported with code -250 and a fixed message.
						listener.onAdLoadFailed(adError.getErrorCode(), adError.getErrorMessage());
					} else
						listener.onAdLoadFailed(-250, "adError is null");
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
				if (listener != null) {
					listener.onClicked();
				}
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}

		};

		// Request an ad
		adView.setAdListener(adListener);
		adView.loadAd();
        // Stored after loadAd so a later onDestroy on the container detaches the listener and
        // destroys this banner even if no callback has arrived yet.
        if (container != null) {
            container.setFacebookBannerView(adView);
        }
	}
}
