/*
 * Builds and shows a message-only alert with one platform-localized OK button; Utils.showOkAlert
 * posts it to the UI thread.
 */
package com.valnezo.troika;

import android.app.AlertDialog;

class OkAlertRunnable implements Runnable
		{
			private final String alertText;

			OkAlertRunnable(String text)
			{
				alertText = text;
			}

			@Override
			public void run()
			{
				new AlertDialog.Builder(Utils.mContext)
					.setMessage(alertText)
					.setPositiveButton(android.R.string.ok, new OkAlertDismissListener(this))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
			}

		}
