/*
 * Callbacks for a two-button alert dialog: left button, right button and dismissal.
 */
package co.bririnix.listeners;

import android.app.Dialog;
import android.content.DialogInterface;

public interface AlertListener {
	public void onLeftClick(Dialog dialog);
	public void onRightClick(Dialog dialog);
	public void onDismiss(DialogInterface dialogInterface);
}
