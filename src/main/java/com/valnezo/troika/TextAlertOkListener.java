/*
 * Handles the text alert's OK button: copies the edit field's current text, possibly empty, into
 * Utils.mAlertText, then closes the dialog.
 */
package com.valnezo.troika;

import android.content.DialogInterface;
import android.widget.EditText;

class TextAlertOkListener implements DialogInterface.OnClickListener
		{
			private final EditText textView;

			TextAlertOkListener(TextAlertRunnable o, EditText text)
			{
				outer = o;
				textView = text;
			}

			final TextAlertRunnable outer;
			public void onClick(DialogInterface dialog, int which)
			{
				Utils.mAlertText = textView.getText().toString();
				dialog.dismiss();
			}

		}
