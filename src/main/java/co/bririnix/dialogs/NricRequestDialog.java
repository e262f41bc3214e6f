/*
 * Shows a small dialog that asks for an NRIC value and hands the typed text to a caller-supplied
 * listener. A caller builds it through instance(), which stores a context and a listener.
 * onCreateDialog later uses both to build the dialog and wire the Done button, and onStart sizes
 * the window. The typed text moves from the edit field into the nric field and out through
 * AlertListener.OnDoneClick, together with the live Dialog.
 */
package co.bririnix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import co.bririnix.R;
import co.bririnix.gui.textview.CustomEditText;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.utils.Log;

public class NricRequestDialog extends DialogFragment {
    private LayoutInflater mInflater;
    private String nric;
    private String contect;
    private String title;
    private AlertListener alertListener;
    private Context context;

    private CustomTextView mTitle;
    private CustomTextView mContent;
    private CustomTextView mDone;

    private CustomEditText mNric;
    /**
     * Holds the text captured at the last Done click; it stays null until Done has been pressed
     * once.
     */
    public String getNric() {
        return nric;
    }

    public AlertListener getAlertListener() {
        return alertListener;
    }

    public void setAlertListener(AlertListener alertListener) {
        this.alertListener = alertListener;
    }

    /**
     * Returns the context injected by setContext rather than the host's, so it is null when the
     * fragment was not built through instance().
     */
    @Override
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Creates and returns a new dialog rather than configuring this one; the receiver's own fields
     * are left untouched.
     */
    public NricRequestDialog instance(Context context, AlertListener alertListener){

        NricRequestDialog nricRequestDialog = new NricRequestDialog();
        nricRequestDialog.setContext(context);
        nricRequestDialog.setAlertListener(alertListener);
        return  nricRequestDialog;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, it has lost the fields instance() set, so it closes.
        if (context == null) dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            // Width is 80% of the display, truncated to whole pixels: a 1080-pixel-wide screen
            // gives 864, and a 1081-pixel one gives 864.8, which also becomes 864.
            getDialog().getWindow().setLayout(
                    (int) (metrics.widthPixels * 0.8),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(context, R.style.MyDialogTheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.dialog_nric, null);
        mTitle=(CustomTextView)view.findViewById(R.id.title_text);
        mContent=(CustomTextView)view.findViewById(R.id.message_text);
        mNric=(CustomEditText)view.findViewById(R.id.nric_editext);
        mDone=(CustomTextView)view.findViewById(R.id.nric_done);
        Log.e(getClass(), "Dialog Text");

        // The click handler does not close the dialog; it passes the Dialog to the listener, which
        // decides whether to dismiss it.
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nric=mNric.getText().toString();
                alertListener.OnDoneClick(dialog,nric);
            }
        });



        dialog.setContentView(view);
        return dialog;
    }
    /**
     * Callback for the Done button, receiving the open dialog and the raw, untrimmed text from the
     * input field.
     */
    public interface AlertListener {
        void OnDoneClick(Dialog dialog,String nric);
    }
}
