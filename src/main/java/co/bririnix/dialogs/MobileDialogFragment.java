/*
 * Asks for a mobile number in a cancellable dialog, pre-filled from the value given to
 * newInstance; a left text closes the dialog and a right text sends the typed text to the
 * listener. newInstance keeps the Context and listener in fields and the number in the arguments.
 * onCreate restores the number, onCreateDialog builds the views, and onStart widens the window to
 * 80 percent of the screen. Every dismissal reaches the listener's onDismiss.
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
import co.bririnix.gui.textview.CustomEditText;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.utils.text.StringUtil;

public class MobileDialogFragment extends DialogFragment {

    private AlertListener mAlertListener;
    private CustomTextView mLeftText;
    private CustomTextView mRightText;
    private CustomEditText mMobileEdit;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Initial text for the edit field; a null or empty value leaves the field as the layout
     * defines it.
     */
    private String mobile = null;

    /**
     * Returns the Context from newInstance, overriding the host-based one; onCreateDialog inflates
     * with it.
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

    /**
     * Argument key under which newInstance stores the number and onCreate reads it back.
     */
    private static final String MOBILE = "mobile";

    public static MobileDialogFragment newInstance(Context context, String mobile, AlertListener listener) {
        MobileDialogFragment dialogFragment = new MobileDialogFragment();
        dialogFragment.setContext(context);
        dialogFragment.setAlertListener(listener);
        Bundle bundle = new Bundle();
        bundle.putString(MOBILE, mobile);
        dialogFragment.setArguments(bundle);
        dialogFragment.setCancelable(true);
        return dialogFragment;
    }

    /**
     * A cancel is followed by a dismiss, so listener.onDismiss runs once for one close.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called without a null check, so a listener must be set before any close.
        mAlertListener.onDismiss(dialog);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, it has lost the fields newInstance set, so it closes.
        if (mContext == null) dismiss();
        Bundle arguments = getArguments();
        if (arguments != null) {
            mobile = arguments.getString(MOBILE);
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // safety check
        if (getDialog() == null)
            return;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int dialogWidth = (int) (metrics.widthPixels * 0.8);
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(mContext, R.style.MyDialogTheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mInflater = LayoutInflater.from(getContext());
        View view = mInflater.inflate(R.layout.dialog_mobile, null);
        mMobileEdit=view.findViewById(R.id.mobile_edit);
        // Only values that StringUtil.isEmpty judges non-empty are written into the field.
        if(!StringUtil.isEmpty(mobile)){
            mMobileEdit.setText(mobile);
        }
        mLeftText = (CustomTextView) view.findViewById(R.id.left_text);
        mLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling onRightClick, although the close still reaches onDismiss.
                dialog.dismiss();
            }
        });
        mRightText = (CustomTextView) view.findViewById(R.id.right_text);
        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the field's current text as typed, possibly empty; the dialog stays open
                // until the listener dismisses it.
                mAlertListener.onRightClick(dialog,mMobileEdit.getText().toString());
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * onRightClick receives the dialog and the raw typed text, and onDismiss follows every close,
     * whether it comes from a cancel, the left text or the listener.
     */
    public interface AlertListener {
        void onRightClick(Dialog dialog, String mobile);

        void onDismiss(final DialogInterface dialog);
    }
}
