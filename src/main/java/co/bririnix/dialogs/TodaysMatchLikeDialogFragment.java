/*
 * Shows a fixed like-confirmation message with two buttons and reports each button press and the
 * dismissal to a TodaysMatchLikeDialogListener. newInstance stores the context and listener.
 * onCreateDialog builds a non-cancelable dialog, sets its text from a string resource and wires
 * the buttons, each of which hides the soft keyboard before calling the listener with the Dialog.
 * onStart then resizes the window.
 */
package co.bririnix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import co.bririnix.R;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.TodaysMatchLikeDialogListener;

public class TodaysMatchLikeDialogFragment extends DialogFragment {
    private CustomTextView mLeftText;
    private CustomTextView mRightText;
    private TextView mLikeMessage;
    private LayoutInflater mInflater;

    private Context mContext;
    private TodaysMatchLikeDialogListener mListener;

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setmListener(TodaysMatchLikeDialogListener mListener) {
        this.mListener = mListener;
    }

    public static TodaysMatchLikeDialogFragment newInstance(Context context, TodaysMatchLikeDialogListener listener) {
        TodaysMatchLikeDialogFragment todaysMatchLikeDialogFragment = new TodaysMatchLikeDialogFragment();

        todaysMatchLikeDialogFragment.setmListener(listener);
        todaysMatchLikeDialogFragment.setmContext(context);

        return todaysMatchLikeDialogFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwards each dismissal to the listener, whatever closed the dialog.
        mListener.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            getDialog().getWindow().setLayout(
                    (int) (metrics.widthPixels * 0.8),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, it has lost the fields newInstance set, so it closes.
        if (mContext == null) dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(mContext, R.style.MyDialogTheme);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The fragment's own flag is set too, because DialogFragment reapplies its cancelable
        // setting to the dialog after onCreateDialog and would otherwise restore the default of
        // true.
        setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // This fixed 300-pixel width is only a starting value: onStart runs after the dialog is
        // created and resets the width to 80% of the screen, for example 864 pixels on a
        // 1080-pixel display.
        lp.width = 300;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Asks for the soft keyboard to be shown when the window gains focus; hideInput closes it
        // again on either button.
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        dialog.getWindow().setAttributes(lp);

        mInflater = LayoutInflater.from(getContext());
        View view = mInflater.inflate(R.layout.dialog_todays_match_like, null);


        mLikeMessage = (TextView) view.findViewById(R.id.message_text);

        // The message text comes only from this string resource, never from the caller.
        String message = mContext.getString(R.string.today_match_like_dialog_message);
        mLikeMessage.setText(message);

        mLeftText = (CustomTextView) view.findViewById(R.id.left_text);

        mLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the listener runs, so it is already gone if the
                // listener dismisses the dialog.
                hideInput(getActivity(), v);
                mListener.onLeftClick(dialog);
            }
        });
        mRightText = (CustomTextView) view.findViewById(R.id.right_text);
        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput(getActivity(), v);
                mListener.onRightClick(dialog);
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Uses the activity's input method service and the clicked view's window token; flags of 0
     * request no special hide behaviour.
     */
    private void hideInput(Context ctx, View view) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
