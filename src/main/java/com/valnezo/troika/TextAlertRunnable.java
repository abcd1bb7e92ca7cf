/*
 * Shows a titled dialog with one editable field prefilled with a default value, plus OK and cancel
 * buttons labelled by the caller. The result reaches Utils.mAlertText through TextAlertOkListener
 * or TextAlertCancelListener, not through this runnable.
 */
package com.valnezo.troika;

import android.app.AlertDialog;
import android.widget.EditText;

class TextAlertRunnable implements Runnable
		{
			private final String defaultText;
			private final String alertTitle;
			private final String ok;
			private final String cancel;

			TextAlertRunnable(String defaultValue, String title, String okText, String cancelText)
			{
				defaultText = defaultValue;
				alertTitle = title;
				ok = okText;
				cancel = cancelText;
			}

			@Override
			public void run()
			{
				EditText textView = new EditText(Utils.mContext);
				textView.setText(defaultText);
				textView.setSelectAllOnFocus(true);
				// Selects the whole default so typing replaces it; defaultText must be non-null,
				// since its length is read.
				textView.setSelection(0, defaultText.length());
				new AlertDialog.Builder(Utils.mContext)
					.setTitle(alertTitle)
					.setPositiveButton(ok,new TextAlertOkListener(this, textView))
					.setNegativeButton(cancel,new TextAlertCancelListener(this))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setView(textView)
					.show();
			}
		}
