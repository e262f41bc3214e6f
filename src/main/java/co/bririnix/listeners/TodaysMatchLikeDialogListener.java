/*
 * Left button, right button and dismiss callbacks for a dialog, matching AlertListener without
 * extending it.
 */
package co.bririnix.listeners;

import android.app.Dialog;
import android.content.DialogInterface;

public interface TodaysMatchLikeDialogListener {
	public void onLeftClick(Dialog dialog);
	public void onRightClick(Dialog dialog);
	public void onDismiss(DialogInterface dialogInterface);
}
