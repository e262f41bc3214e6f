/*
 * Empty AlertListener implementation, so callers can subclass it and override only the dialog
 * callbacks they need.
 */
package co.bririnix.listeners;

import android.app.Dialog;
import android.content.DialogInterface;

public class SimpleAlertListener implements AlertListener {

	@Override
	public void onLeftClick(Dialog dialog) {
		
	}

	@Override
	public void onRightClick(Dialog dialog) {
		
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		
	}

}
