/*
 * Shows and hides a banner ad at the bottom of the game's main container, and shows interstitial
 * ads, using static state shared across calls. The first showBanner binds the helper to
 * GameActivity.mMe and its container. The banner view and its wrapping RelativeLayout are built
 * once, lazily, on the UI thread and reused afterward. Each showBanner re-measures the display,
 * lays the banner out again, requests a new ad and makes the layout visible. hideBanner only sets
 * it to GONE, so the same view is kept for the next show.
 */
package com.valnezo.billiards3;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AdsHelper {

	/**
	 * The parent that the banner layout is attached to; it is taken from GameActivity on the first
	 * showBanner.
	 */
	static public ViewGroup mContainer = null;

	static public Activity mContext;

	/**
	 * Created by the first showBanner runnable and reused after that; null means no banner has
	 * been built yet.
	 */
	static AppLovinAdView mAppLovinBannerView = null;

	static AppLovinSdk mAppLovinSDK = null;

	static RelativeLayout mBannerLayout = null;

	public static void showBanner() {
		Log.v("", "showing ad JAVA 1");

		// Binds to the running GameActivity on first use. hideBanner returns early until then, so
		// it relies on mContext having been set here.
		if (mContext == null) {
			mContainer = GameActivity.mMe.mMainContainer;
			mContext = GameActivity.mMe;
		}

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Building happens inside the UI-thread runnable because Android views must be
				// created and attached there. The layout starts GONE so nothing appears until the
				// layout steps below have run.
				if (mAppLovinBannerView == null) {
					mAppLovinSDK = AppLovinSdk.getInstance(mContext);
					mAppLovinBannerView = new AppLovinAdView(mAppLovinSDK,AppLovinAdSize.BANNER,mContext);

					mBannerLayout = new RelativeLayout(mContext);

					mBannerLayout.addView(mAppLovinBannerView);
					mBannerLayout.setVisibility(View.GONE);

					mContainer.addView(mBannerLayout);
				}


				Log.v("", "showing ad JAVA");

				Display d = mContext.getWindowManager().getDefaultDisplay();

				DisplayMetrics metrics = new DisplayMetrics();

				d.getMetrics(metrics);

				// Banner takes 80% of the screen width, centered, at the bottom
				RelativeLayout.LayoutParams adLayout = new RelativeLayout.LayoutParams((int) (metrics.widthPixels * 0.8f), RelativeLayout.LayoutParams.WRAP_CONTENT);
				// For example, on a 1080-pixel-wide display the banner is 864 px wide with a 108
				// px left margin, leaving 108 px on the right.
				adLayout.leftMargin = (int) (metrics.widthPixels * 0.1f);

				adLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				mAppLovinBannerView.setLayoutParams(adLayout);

				mAppLovinBannerView.loadNextAd();

				// Re-attaches the layout only if it has been detached since it was first added. A
				// second addView on a view that already has a parent would throw
				// IllegalStateException.
				if (mBannerLayout.getParent() == null)
					mContainer.addView(mBannerLayout);

				// Keeps the banner drawn above any views added to the container after it.
				mBannerLayout.bringToFront();
				mBannerLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	public static void hideBanner() {
		if (mContext == null)
			return;

		// Runs after the runnable of any earlier showBanner, which creates the layout.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mBannerLayout == null)
					return;

				mBannerLayout.setVisibility(View.GONE);

				mBannerLayout.getParent();
			}
		});
	}

	public static void showInterstitialAd() {
		AppLovinSdk.initializeSdk(mContext);
		AppLovinInterstitialAd.show(mContext);
	}

}
