/*
 * A non-cancellable dialog fragment that shows a fixed layout with one action text; a tap on that
 * text hands the dialog to the caller's listener, which decides when to close it. newInstance is
 * the intended way to build it: it stores the Context and listener in fields, which onCreateDialog
 * and onDismiss then rely on. On start the window is sized to 80 percent of the screen width with
 * content height, and every dismissal is reported to the listener.
 */
package co.bririnix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import co.bririnix.R;
import co.bririnix.gui.textview.CustomTextView;

public class GPSDialogFragment extends DialogFragment {

    /**
     * Set through newInstance or the setter; it must be non-null before the dialog closes or its
     * action is tapped, because both call it without a null check.
     */
    private AlertListener mAlertListener;
    private CustomTextView mRightText;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Overrides the fragment's own getContext so that code here uses the Context passed to
     * newInstance instead of the host's.
     */
    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }


    public AlertListener getAlertListener() {
        return mAlertListener;
    }

    public void setAlertListener(AlertListener alertListener) {
        this.mAlertListener = alertListener;
    }

    public interface AlertListener {
        void onRightClick(Dialog dialog);

        void onDismiss(final DialogInterface dialog);
    }

    public static GPSDialogFragment newInstance(Context context, AlertListener listener) {
        GPSDialogFragment dialogFragment = new GPSDialogFragment();
        dialogFragment.setContext(context);
        dialogFragment.setAlertListener(listener);
        // Not cancellable, so back cannot close it; onCreateDialog also blocks outside taps.
        dialogFragment.setCancelable(false);
        return dialogFragment;
    }

    /**
     * A cancelled dialog is also dismissed, so only onDismiss forwards to listener.onDismiss.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close, including a dismiss that the listener itself triggers from
        // onRightClick.
        mAlertListener.onDismiss(dialog);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, it has lost the fields newInstance set, so it closes.
        if (mContext == null) dismiss();

    }


    @Override
    public void onStart() {
        super.onStart();

        // safety check
        if (getDialog() == null)
            return;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Example: a display 1080 pixels wide gives a dialog 864 pixels wide; the cast drops any
        // fraction.
        int dialogWidth = (int) (metrics.widthPixels * 0.8);
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(mContext, R.style.MyDialogTheme);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mInflater = LayoutInflater.from(getContext());

        View view = mInflater.inflate(R.layout.dialog_gps, null);

        mRightText = (CustomTextView) view.findViewById(R.id.right_text);
        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap does not dismiss; the listener receives the dialog and closes it itself.
                mAlertListener.onRightClick(dialog);
            }
        });

        dialog.setContentView(view);

        return dialog;
    }

}
