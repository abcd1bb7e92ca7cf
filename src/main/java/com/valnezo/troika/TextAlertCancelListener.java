/*
 * Handles the text alert's cancel button: resets the shared result in Utils.mAlertText to an empty
 * string, then closes the dialog.
 */
package com.valnezo.troika;

import android.content.DialogInterface;

class TextAlertCancelListener implements DialogInterface.OnClickListener
		{
			final TextAlertRunnable outer;
			TextAlertCancelListener(TextAlertRunnable o)
			{
				outer = o;
			}

			public void onClick(DialogInterface dialog, int which)
			{
				Utils.mAlertText = "";
				dialog.dismiss();
			}
		}
