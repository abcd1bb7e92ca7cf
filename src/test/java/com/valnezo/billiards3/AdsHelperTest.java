/*
 * Checks that AdsHelper creates a banner inside the game activity's main container, places it
 * along the bottom, reuses it, hides it and attaches it again, and that it shows an interstitial.
 * start resets the static AdsHelper fields before building a fresh GameActivity, so the first
 * showBanner has to build a new banner layout. The test then calls showBanner and hideBanner in
 * sequence and inspects the container's child order and the banner's layout params. The ad library
 * calls are confirmed through Robolectric's log under the library's view tags.
 */
package com.valnezo.billiards3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsHelperTest {

	private GameActivity activity;

	@Before
	public void start() {
		// AdsHelper keeps its state in statics, which could carry over from an earlier test.
		// Clearing them before the activity is built stops showBanner from reusing an old layout.
		AdsHelper.mContext = null;
		AdsHelper.mContainer = null;
		AdsHelper.mAppLovinBannerView = null;
		AdsHelper.mAppLovinSDK = null;
		AdsHelper.mBannerLayout = null;
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/**
	 * RelativeLayout draws its last child on top, so the banner layout must be the last child and
	 * visible.
	 */
	private void assertBannerInFront() {
		RelativeLayout container = activity.mMainContainer;
		assertEquals(AdsHelper.mBannerLayout, container.getChildAt(container.getChildCount() - 1));
		assertEquals(View.VISIBLE, AdsHelper.mBannerLayout.getVisibility());
	}

	@Test
	public void bannerShowsAtTheBottomIsReusedHidesAndReattaches() {
		// With no banner layout yet, hideBanner must neither throw nor create one.
		AdsHelper.hideBanner();
		assertNull("hide before any banner does nothing", AdsHelper.mBannerLayout);
		int children = activity.mMainContainer.getChildCount();
		AdsHelper.showBanner();
		assertBannerInFront();
		AppLovinAdView banner = (AppLovinAdView) AdsHelper.mBannerLayout.getChildAt(0);
		DisplayMetrics screen = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(screen);
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		// The banner takes 80% of the screen width and is offset by 10%, leaving equal gaps on
		// both sides. For a 320-pixel width the casts give a width of 256 and a margin of 32.
		assertEquals((int) (screen.widthPixels * 0.8f), place.width);
		assertEquals((int) (screen.widthPixels * 0.1f), place.leftMargin);
		assertEquals(RelativeLayout.TRUE, place.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals("loadNextAd BANNER", ShadowLog.getLogsForTag("AppLovinAdView").get(0).msg);

		// Another child is pushed to the front, so the second showBanner has to bring the banner
		// back on top.
		activity.mMainContainer.getChildAt(0).bringToFront();
		AdsHelper.showBanner();
		// The ad view is reused and the container gains only one child in all, so showBanner does
		// not add the layout twice.
		assertEquals(banner, AdsHelper.mBannerLayout.getChildAt(0));
		assertEquals(children + 1, activity.mMainContainer.getChildCount());
		assertBannerInFront();

		AdsHelper.hideBanner();
		assertEquals(View.GONE, AdsHelper.mBannerLayout.getVisibility());

		// The layout is detached so the next showBanner has to add it back to the container.
		activity.mMainContainer.removeView(AdsHelper.mBannerLayout);
		AdsHelper.showBanner();
		assertBannerInFront();

		AdsHelper.showInterstitialAd();
		assertEquals("show " + activity, ShadowLog.getLogsForTag("AppLovinInterstitialAd").get(0).msg);
	}
}
