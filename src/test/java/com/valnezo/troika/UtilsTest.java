/*
 * Runs the Utils helpers that serve the engine's native UI and system calls, each against a
 * GameActivity built by Robolectric. They cover alert and text-entry dialogs and a selection list
 * whose chosen index is sent to the engine. They also cover calendar, web, video and spinner
 * overlays positioned by margins in a RelativeLayout, the intents started for contacts, pages,
 * video and the camera, and queries for language, network state, IP and time. Many helpers act on
 * static views held by MainActivity, so each test builds its activity first.
 */
package com.valnezo.troika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valnezo.billiards3.GameActivity;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private GameActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The typed text is a static, so it is reset to keep text from an earlier test out of
		// getTextAlertText.
		Utils.mAlertText = "";
	}

	/**
	 * Clicks a button on the newest dialog, then runs the main looper so the click handler and
	 * dismissal finish before any assertion.
	 */
	private static AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** Placed at (x, y) with size w x h, and drawn above its siblings. */
	private static void assertPlacedInFront(View view, int x, int y, int w, int h) {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(Arrays.asList(x, y, w, h), Arrays.asList(p.leftMargin, p.topMargin, p.width, p.height));
		ViewGroup parent = (ViewGroup) view.getParent();
		// The last child is drawn on top, so this checks that the view was brought in front of its
		// siblings.
		assertEquals(view, parent.getChildAt(parent.getChildCount() - 1));
	}

	@Test
	public void alertsShowAndTextAlertStoresTypedTextOrEmpty() {
		Utils.showOkAlert("Table saved", "OK");
		assertEquals("Table saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(shadowOf(click(AlertDialog.BUTTON_POSITIVE)).hasBeenDismissed());

		Utils.showTextAlert("Name", "Player", "OK", "Cancel");
		EditText field = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("Player", field.getText().toString());
		field.setText("Anna");
		click(AlertDialog.BUTTON_POSITIVE);
		// OK stores the field's current text, not the default it was opened with.
		assertEquals("Anna", Utils.getTextAlertText());
		Utils.clearAlertText();
		assertEquals("", Utils.getTextAlertText());

		// With a stored text preset, Cancel dismisses the dialog and resets the stored text to
		// empty.
		Utils.mAlertText = "Anna";
		Utils.showTextAlert("Name", "Player", "OK", "Cancel");
		assertTrue(shadowOf(click(AlertDialog.BUTTON_NEGATIVE)).hasBeenDismissed());
		assertEquals("", Utils.getTextAlertText());
	}

	@Test
	public void selectionBoxSendsTheTappedIndexToTheEngine() throws Exception {
		EngineOutput.capture();
		// Entries are "label:value;" pairs and only labels are shown; tapping the third, Snooker,
		// sends its index 2.
		Utils.showSystemSelectionBox("8-ball:0;9-ball:1;Snooker:0;", "9-ball");
		ShadowAlertDialog box = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] {"8-ball", "9-ball", "Snooker"}, box.getItems());
		box.clickOnItem(2);
		assertEquals("injectSelectionBoxValue 2", EngineOutput.await("injectSelectionBoxValue"));
	}

	@Test
	public void calendarShowsTakesADateAndMovesOnlyWhileVisible() {
		Utils.setCalendarVisibility(1);
		// Dates use yyyy-MM-dd; a date in another pattern, such as day.month.year, is ignored.
		Utils.setCalendarDate("2024-03-15");
		assertEquals("2024-03-15", Utils.getCalendarDate());
		Utils.setCalendarDate("15.03.2025");
		assertEquals("unparseable date leaves the calendar", "2024-03-15", Utils.getCalendarDate());
		// The position goes into the left and top margins and the size into the layout width and
		// height.
		Utils.setCalendarPositionAndSize("", 10, 20, 300, 200);
		assertEquals(View.VISIBLE, MainActivity.mCalendarLayout.getVisibility());
		assertPlacedInFront(MainActivity.mCalendarLayout, 10, 20, 300, 200);

		Utils.setCalendarVisibility(0);
		// While the calendar is hidden, a move is ignored, so the old placement stays.
		Utils.setCalendarPositionAndSize("", 50, 60, 70, 80);
		assertEquals(View.INVISIBLE, MainActivity.mCalendarLayout.getVisibility());
		assertPlacedInFront(MainActivity.mCalendarLayout, 10, 20, 300, 200);
	}

	@Test
	public void webAndVideoViewsLoadShowMovePopUpAndClose() {
		Utils.setWebViewUrl("https://example.com/rules");
		assertEquals("https://example.com/rules", shadowOf(MainActivity.mWebView).getLastLoadedUrl());
		// Showing the web view resumes it and hiding it pauses it.
		Utils.setWebViewVisibility(1);
		assertEquals(View.VISIBLE, MainActivity.mWebViewLayout.getVisibility());
		assertTrue(shadowOf(MainActivity.mWebView).wasOnResumeCalled());
		Utils.setWebViewVisibility(0);
		assertEquals(View.INVISIBLE, MainActivity.mWebView.getVisibility());
		assertTrue(shadowOf(MainActivity.mWebView).wasOnPauseCalled());
		Utils.setWebViewPositionAndSize("", 1, 2, 3, 4);
		assertPlacedInFront(MainActivity.mWebViewLayout, 1, 2, 3, 4);
		// popupWebView takes width and height before x and y: (100, 90, 5, 6) places the view at
		// 5, 6 with size 100x90.
		Utils.popupWebView("https://example.com/news", 100, 90, 5, 6);
		assertEquals(View.VISIBLE, MainActivity.mWebViewLayout.getVisibility());
		assertPlacedInFront(MainActivity.mWebViewLayout, 5, 6, 100, 90);
		assertEquals("https://example.com/news", shadowOf(MainActivity.mWebView).getLastLoadedUrl());
		Utils.closeWebView();
		assertEquals(View.INVISIBLE, MainActivity.mWebViewLayout.getVisibility());

		ShadowVideoView video = shadowOf(MainActivity.mVideoView);
		Utils.setVideoViewUrl("https://example.com/a.mp4");
		assertEquals("https://example.com/a.mp4", video.getVideoURIString());
		// Showing the video resumes playback, and hiding it hides its layout and suspends
		// playback.
		Utils.setVideoViewVisibility(1);
		assertEquals(View.VISIBLE, MainActivity.mVideoView.getVisibility());
		assertEquals(ShadowVideoView.RESUME, video.getCurrentVideoState());
		Utils.setVideoViewPositionAndSize("", 7, 8, 9, 10);
		assertPlacedInFront(MainActivity.mVideoViewLayout, 7, 8, 9, 10);
		Utils.setVideoViewVisibility(0);
		assertEquals(View.INVISIBLE, MainActivity.mVideoViewLayout.getVisibility());
		assertEquals(ShadowVideoView.SUSPEND, video.getCurrentVideoState());
		// The popup sets the URL, shows and places the layout, and starts playback from the start
		// state.
		Utils.popupVideoView("https://example.com/b.mp4", 120, 80, 11, 12);
		assertEquals(View.VISIBLE, MainActivity.mVideoViewLayout.getVisibility());
		assertPlacedInFront(MainActivity.mVideoViewLayout, 11, 12, 120, 80);
		assertEquals("https://example.com/b.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		Utils.closeVideoView();
		assertEquals(View.INVISIBLE, MainActivity.mVideoViewLayout.getVisibility());
	}

	@Test
	public void loadingSpinnerShowsInFrontAndHides() {
		Utils.showLoadingSpinner("", 100, 100, 10, 10);
		ViewGroup spinner = MainActivity.mLoadingSpinnerLayout;
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// The spinner is the main container's last child, so it is drawn over the game view.
		assertEquals(spinner, activity.mMainContainer.getChildAt(activity.mMainContainer.getChildCount() - 1));
		Utils.hideLoadingSpinner();
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void contactPageVideoAndCameraIntentsAreStarted() {
		// Contact details travel as extras named name, phone, email and postal on an insert
		// intent.
		Utils.addNewContact("Ann", "555", "ann@example.com", "Main St 1");
		Intent contact = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_TYPE, contact.getType());
		assertEquals(Arrays.asList("Ann", "555", "ann@example.com", "Main St 1"), Arrays.asList(contact.getStringExtra("name"),
				contact.getStringExtra("phone"), contact.getStringExtra("email"), contact.getStringExtra("postal")));

		Utils.visitPage("https://example.com/");
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Uri.parse("https://example.com/"), page.getData());

		Utils.playFullscreenVideo("https://example.com/clip");
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("https://example.com/clip"), video.getData());
		assertEquals("video/mp4", video.getType());

		// A plain path is turned into a file URI for EXTRA_OUTPUT.
		Utils.launchCameraForPhoto("/sdcard/shot.jpg", 0);
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(Uri.parse("file:///sdcard/shot.jpg"), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}

	@Test
	public void languageNetworkIpAndDate() throws Exception {
		Locale before = Locale.getDefault();
		// The default locale is restored in finally, so later tests keep their language.
		Locale.setDefault(Locale.FRANCE);
		try {
			assertEquals("fr", Utils.getSystemLanguage());
		} finally {
			Locale.setDefault(before);
		}

		// Robolectric's default active network counts as available, while a disconnected network
		// or none gives 0.
		assertEquals(1, Utils.isNetworkAvailable());
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(0, Utils.isNetworkAvailable());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, Utils.isNetworkAvailable());

		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// The Wi-Fi address is reported in dotted form.
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("192.168.1.23", Utils.getMyIp());

		// Both stamps and the result are fixed-width digit strings, so string order matches time
		// order and the result must fall between the stamps taken before and after.
		SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmmss");
		String earliest = stamp.format(new Date());
		String now = Utils.getCurrentDate();
		String latest = stamp.format(new Date());
		assertTrue(now, now.compareTo(earliest) >= 0 && now.compareTo(latest) <= 0);
	}
}
