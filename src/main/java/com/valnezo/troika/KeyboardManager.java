/*
 * Drives the platform soft keyboard through one hidden EditText, which is added to the activity's
 * main container on the first show and then switched between VISIBLE and GONE. showSystemKeyboard
 * and hideSystemKeyboard post their view work to the UI thread through mContext. The text
 * accessors and the visibility check touch the field directly from whatever thread calls them.
 * mContext must be assigned before any show, hide or height call. The accessors return 0 or an
 * empty string until the field exists.
 */
package com.valnezo.troika;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class KeyboardManager {

	/**
	 * Stays null until the first showSystemKeyboard runnable runs, so each other method that reads
	 * it checks for null first.
	 */
	static EditText mEditTextForSystemKeyboard;
	static MainActivity mContext;

	/**
	 * Returns an int flag: 1 only when the field exists and isShown() is true, which also requires
	 * its ancestors to be visible. It returns 0 otherwise, including when the check throws.
	 */
	public static int isSystemKeyboardVisible() {
		try {
			return ((mEditTextForSystemKeyboard != null) && (mEditTextForSystemKeyboard
					.isShown())) ? 1 : 0;
		} catch (Exception e) {
			Log.e("RRR", "isSystemKeyboardVisible");
			return 0;
		}
	}

	public static String getSystemKeyboardText() {
		try {
			return (mEditTextForSystemKeyboard == null) ? "" :
					mEditTextForSystemKeyboard.getText().toString();
		} catch (Exception e) {
			Log.e("RRR", "getSystemKeyboardText", e);
			return "";
		}
	}

	public static void setSystemKeyboardText(String text) {
		try {
			if (mEditTextForSystemKeyboard != null) {
				mEditTextForSystemKeyboard.setText(text);
			}
		} catch (Exception e) {
			Log.e("RRR", "setSystemKeyboardText");
		}
	}

	/**
	 * keyboardType picks the input class: 0 is plain text without suggestions, 1 is integers, and
	 * 2 is decimal numbers. Any other value keeps the type set by the previous call, or the
	 * EditText default on first use. currentText must not be null, since its length places the
	 * cursor. The work is posted, so the field can still be null right after this returns.
	 */
	public static void showSystemKeyboard(final String currentText,
			final int keyboardType) {
		try {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The hidden edit field is created lazily on first use
					if (mEditTextForSystemKeyboard == null) {
						// Index 0 puts the field first in the container's drawing order, behind
						// the views added during layout setup.
						mEditTextForSystemKeyboard = new EditText(mContext);
						mEditTextForSystemKeyboard.setMaxLines(1);
						mContext.mMainContainer.addView(
								mEditTextForSystemKeyboard, 0);
						mEditTextForSystemKeyboard
								.setVisibility(RelativeLayout.GONE);
						// Stops the keyboard from opening its full-screen extract editor in
						// landscape.
						mEditTextForSystemKeyboard
								.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
					}
					mEditTextForSystemKeyboard
							.setVisibility(RelativeLayout.VISIBLE);
					mEditTextForSystemKeyboard.setText(currentText);
					// hideSystemKeyboard turns touch focusability off, so it is turned back on
					// here before requestFocus can give the field focus.
					mEditTextForSystemKeyboard.setFocusableInTouchMode(true);
					mEditTextForSystemKeyboard.requestFocus();

					Log.e("RRR", "showSystemKeyboard " + keyboardType);

					if (keyboardType == 0) {
						mEditTextForSystemKeyboard
								.setInputType(InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					} else if (keyboardType == 1) {
						mEditTextForSystemKeyboard
								.setInputType(InputType.TYPE_CLASS_NUMBER);
					} else if (keyboardType == 2) {
						mEditTextForSystemKeyboard
								.setInputType(InputType.TYPE_CLASS_NUMBER
										| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}

					InputMethodManager mgr = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(mEditTextForSystemKeyboard,
							InputMethodManager.SHOW_FORCED);
					// Runs after setText so the length matches the new content: for "abc" the
					// cursor lands at index 3.
					mEditTextForSystemKeyboard.setSelection(currentText
							.length());

					// Each show installs a new listener that replaces the old one. On any editor
					// action it appends "\n", so text read back through getSystemKeyboardText ends
					// with a newline after each action. Returning false leaves the default action
					// handling in place.
					mEditTextForSystemKeyboard
							.setOnEditorActionListener(new TextView.OnEditorActionListener() {
								@Override
								public boolean onEditorAction(TextView v,
										int actionId, KeyEvent event) {
									mEditTextForSystemKeyboard
											.setText((mEditTextForSystemKeyboard
													.getText() + "\n"));
									return false;
								}
							});
				}
			});
		} catch (Exception e) {
			Log.e("RRR", "showSystemKeybaord", e);
		}
	}

	/**
	 * Does nothing before the first show. Otherwise it hides the keyboard using the field's window
	 * token, drops touch focusability and sets the field GONE, all on the UI thread.
	 */
	public static void hideSystemKeyboard() {
		if (mEditTextForSystemKeyboard != null) {
			try {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								mEditTextForSystemKeyboard
										.getWindowToken(), 0);
						mEditTextForSystemKeyboard
								.setFocusableInTouchMode(false);
						mEditTextForSystemKeyboard.requestFocus();
						mEditTextForSystemKeyboard
								.setVisibility(RelativeLayout.GONE);
					}
				});
			} catch (Exception e) {
				Log.e("RRR", "hideSystemKeyboard", e);
			}
		}
	}

	/**
	 * Runs on the calling thread. It returns the height of the visible display frame of the decor
	 * view, which shrinks while the soft keyboard covers part of the window. For a frame from top
	 * 75 to bottom 1120, the result is 1045.
	 */
	public static int getWithoutKeyboardHeight() {
		Rect r = new Rect();
		View view = mContext.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(r);
		return r.height();
	}

}
