/*
 * Closes the OK alert when its only button is pressed, changing no other state.
 */
package com.valnezo.troika;

import android.content.DialogInterface;

class OkAlertDismissListener implements DialogInterface.OnClickListener
		{

			final OkAlertRunnable outer;

			OkAlertDismissListener(OkAlertRunnable o)
			{
				outer = o;
			}

			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}
