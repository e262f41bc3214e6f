/*
 * Shows and hides one app-wide loading dialog held in a static field, so a new show replaces any
 * dialog still open and a hide closes whichever one is current. The two public show methods differ
 * only in whether the user can close the dialog with back, an outside tap or a tap on its content,
 * and both go through one private builder. Callers must pair each show with hideProgressLoading,
 * because the shared field keeps the dialog and its Context until then. Errors while building are
 * caught and ignored, so a show can end with no dialog on screen.
 */
package co.bririnix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import co.bririnix.R;
import co.bririnix.utils.Log;
import co.bririnix.utils.animation.AnimationUtils;

public class DialogUtils {
    /**
     * The only reference to the current loading dialog, or null when none is held; every caller
     * shares it, whatever Context they pass.
     */
    private static Dialog mDialog;

    public static void showProgressLoading(final Context context) {
        Log.e(DialogUtils.class, "show could dismiss dialog");
        showProgressLoading(context, true);
    }

    public static void showCannotDismissProgressLoading(final Context context) {
        Log.e(DialogUtils.class, "show can not dismiss dialog");
        showProgressLoading(context, false);
    }

    /**
     * Any previous dialog is dismissed first so that only one loading dialog exists at a time; an
     * error during that step is ignored and building continues.
     */
    private static void showProgressLoading(final Context context, boolean dismissAble) {
        try {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
        }
        try {
            mDialog = new Dialog(context, R.style.LoadingDialogTheme);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_loading);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_loading, null, true);
            // In the closable case, a tap on the content shows a short toast and closes the
            // dialog, then clears the shared field so a later hide does nothing.
            if (dismissAble) {
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(DialogUtils.class, "----------HideProgressLoading Touch-----------");
                        Toast.makeText(context, context.getString(R.string.data_refreshing), Toast.LENGTH_SHORT)
                                .show();
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        mDialog = null;
                    }
                });
            } else {
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setCancelable(false);
                view.setOnClickListener(null);
            }
            // The inflated view replaces the content set earlier, so the click listener attached
            // to it above is the one that takes effect.
            mDialog.setContentView(view);
            // The icon is looked up after the content view is set, since findViewById searches the
            // dialog's current content.
            ImageView imageView = (ImageView) mDialog.findViewById(R.id.splashScreenIcon);
            AnimationUtils.loadingAnimation(context, imageView);
            mDialog.show();
            Log.e(DialogUtils.class, "--------ShowProgressLoading--------");
        } catch (Exception e) {
        }
    }


    /**
     * Any held dialog is dismissed and cleared, whether or not it is still showing.
     */
    public static void hideProgressLoading() {
        try {
            if (mDialog != null) {
                mDialog.dismiss();
                Log.e(DialogUtils.class, "----------HideProgressLoading Method-----------");
                mDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
