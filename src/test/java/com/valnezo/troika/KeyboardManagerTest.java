/*
 * Checks, on a GameActivity built by Robolectric, that KeyboardManager raises the soft keyboard
 * through one EditText placed first in the activity's main container. Later calls reuse that same
 * field and set its input type from the second argument. Hiding it leaves the field in the
 * container but gone from view. Because the field is held in a static, it is cleared before each
 * activity is built.
 */
package com.valnezo.troika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valnezo.billiards3.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardManagerTest {

	private GameActivity activity;

	@Before
	public void start() {
		// The static outlives each test's activity, so clearing it ensures the first
		// showSystemKeyboard below attaches a field to this activity and not one left from an
		// earlier test.
		KeyboardManager.mEditTextForSystemKeyboard = null;
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	@Test
	public void showEditHideThroughOneHiddenField() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		int children = activity.mMainContainer.getChildCount();
		KeyboardManager.showSystemKeyboard("abc", 0);
		EditText field = KeyboardManager.mEditTextForSystemKeyboard;
		assertSame(field, activity.mMainContainer.getChildAt(0));
		assertEquals(1, KeyboardManager.isSystemKeyboardVisible());
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertEquals("abc", KeyboardManager.getSystemKeyboardText());
		// The caret is put after the given text: "abc" has length 3, so the selection ends at 3.
		assertEquals(3, field.getSelectionEnd());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, field.getInputType());
		// Pressing Done adds a newline to the reported text, so "abc" becomes "abc\n".
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("abc\n", KeyboardManager.getSystemKeyboardText());

		KeyboardManager.showSystemKeyboard("12", 1);
		assertSame(field, KeyboardManager.mEditTextForSystemKeyboard);
		// Over three calls the container grows by exactly one child, so repeated shows reuse the
		// field instead of adding more.
		assertEquals(children + 1, activity.mMainContainer.getChildCount());
		assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
		KeyboardManager.showSystemKeyboard("1.5", 2);
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, field.getInputType());
		// Type 1 gave a number field and 2 a decimal one, while 7 matches neither and leaves the
		// decimal type from the previous call.
		KeyboardManager.showSystemKeyboard("x", 7);
		assertEquals("other types keep the last", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, field.getInputType());
		KeyboardManager.setSystemKeyboardText("break");
		assertEquals("break", KeyboardManager.getSystemKeyboardText());

		KeyboardManager.hideSystemKeyboard();
		assertEquals(View.GONE, field.getVisibility());
		assertEquals(0, KeyboardManager.isSystemKeyboardVisible());
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// With the keyboard hidden, the reported height equals the full display height.
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, KeyboardManager.getWithoutKeyboardHeight());
	}
}
