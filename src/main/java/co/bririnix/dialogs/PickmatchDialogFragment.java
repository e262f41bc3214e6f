/*
 * Shows one reusable two-button dialog whose text and input field depend on an integer type chosen
 * at construction: WhatsApp or e-mail referral entry, a result notice, or the unchanged layout.
 * newInstance stores the context and listener. onCreateDialog inflates the layout, wires both
 * buttons to the shared AlertListener and calls AssignValue to apply the per-type text, and
 * onStart then widens the window. Button clicks and dismissal are all forwarded to that one
 * listener, and getInput lets the caller read the referral field.
 */
package co.bririnix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import co.bririnix.R;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.AlertListener;

public class PickmatchDialogFragment extends DialogFragment {
    private CustomTextView mLeftText;
    private CustomTextView mRightText;
    private CustomTextView mTitle;
    private EditText referInput;
    private LayoutInflater mInflater;

    /**
     * Only read for type 3: true shows the fixed result title, while false shows the failure title
     * or the custom message.
     */
    private boolean successFail = false;

    private Context mContext;
    private AlertListener mAlertListener;
    /**
     * Starts as an empty string so isResult treats an unset message the same as an explicitly
     * empty one.
     */
    private String message = "";

    /**
     * Reads the referral field, which exists only after onCreateDialog has inflated the layout.
     */
    public String getInput() {
        return referInput.getText().toString();
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    private int type;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public AlertListener getAlertListener() {
        return mAlertListener;
    }

    public void setAlertListener(AlertListener mAlertListener) {
        this.mAlertListener = mAlertListener;
    }

    public PickmatchDialogFragment() {
    }

    public PickmatchDialogFragment(int type) {
        this.type = type;
    }

    public PickmatchDialogFragment(int type, boolean successFail) {
        this.type = type;
        this.successFail = successFail;
    }

    public static PickmatchDialogFragment newInstance(int type, Context context,
                                                      AlertListener alertListener) {
        PickmatchDialogFragment pickmatchDialogFragment = new PickmatchDialogFragment(
                type);
        pickmatchDialogFragment.setContext(context);
        pickmatchDialogFragment.setAlertListener(alertListener);
        pickmatchDialogFragment.setCancelable(true);
        return pickmatchDialogFragment;
    }

    /**
     * Variant for the result dialog: successFail and message are only consulted by isResult, so
     * for other types they are stored but have no visible effect.
     */
    public static PickmatchDialogFragment newInstance(boolean successFail, int type, String message, Context context,
                                                      AlertListener alertListener) {
        PickmatchDialogFragment pickmatchDialogFragment = new PickmatchDialogFragment(
                type, successFail);
        pickmatchDialogFragment.setContext(context);
        pickmatchDialogFragment.setAlertListener(alertListener);
        pickmatchDialogFragment.setCancelable(true);
        pickmatchDialogFragment.setMessage(message);

        return pickmatchDialogFragment;
    }

    /**
     * On a cancel, Android calls onCancel and then onDismiss, so the listener's onDismiss runs
     * once for one cancel.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Forwards each dismissal to the listener after the fragment's own handling in
     * super.onDismiss.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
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
        if (getDialog() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            // Applied after super.onStart so the size is set on the window being shown; the width
            // is 80% of the screen and the height follows the content.
            getDialog().getWindow().setLayout(
                    (int) (metrics.widthPixels * 0.8),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(mContext, R.style.MyDialogTheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mInflater = LayoutInflater.from(getContext());
        View view = mInflater.inflate(R.layout.dialog_pickmatch_view, null);
        mLeftText = (CustomTextView) view.findViewById(R.id.left_text);
        mRightText = (CustomTextView) view.findViewById(R.id.right_text);
        referInput = (EditText) view.findViewById(R.id.refer_input);
        mTitle = (CustomTextView) view.findViewById(R.id.message_text);

        // Both buttons pass the Dialog itself to the listener and leave closing it to that
        // listener.
        mLeftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertListener.onLeftClick(dialog);
            }
        });
        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertListener.onRightClick(dialog);
            }
        });
        // Must run after every view above has been looked up, since each type branch writes to
        // those views.
        AssignValue();
        dialog.setContentView(view);
        return dialog;
    }

    // 0: entry, 1: WhatsApp referral, 2: e-mail referral, 3: result
    private void AssignValue() {
        switch (type) {
            case 0:
                isEntry();
                break;
            case 1:
                isWhatsApp();
                break;
            case 2:
                isEmail();
                break;
            case 3:
                isResult();
                break;
            default:
                break;
        }
    }

    /**
     * Type 0 leaves the inflated layout exactly as defined in XML; an unknown type gets the same
     * result through the default branch.
     */
    private void isEntry() {
    }

    private void isEmail() {
        mLeftText.setText(R.string.pickdialog_cancel);
        mRightText.setText(R.string.pickdialog_confirm);
        referInput.setVisibility(View.VISIBLE);
        // Combines the text class with the e-mail variation so the keyboard offers e-mail-oriented
        // keys; the WhatsApp branch uses a plain number class instead.
        referInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        referInput.setHint(R.string.pickdialog_hint_email);
        mTitle.setText(R.string.pickdialog_title_email);
    }

    private void isWhatsApp() {
        mLeftText.setText(R.string.pickdialog_cancel);
        mRightText.setText(R.string.pickdialog_confirm);
        referInput.setVisibility(View.VISIBLE);
        referInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        referInput.setHint(R.string.pickdialog_hint_whatsapp);
        mTitle.setText(R.string.pickdialog_title_whatsapp);
    }

    /**
     * Shows a single OK button by hiding the right one and restyling the left. For example,
     * newInstance(false, 3, "", ...) shows pickdialog_title_fail, newInstance(false, 3, "Limit
     * reached", ...) shows that message, and successFail true ignores the message.
     */
    private void isResult() {
        mRightText.setVisibility(View.GONE);
        if(successFail) {
            mTitle.setText(R.string.pickdialog_title_result);
        } else {
            if("".equals(getMessage())) {
                mTitle.setText(R.string.pickdialog_title_fail);
            } else {
                mTitle.setText(getMessage());
            }
        }
        mLeftText.setText(R.string.pickdialog_ok);
        mLeftText.setTextColor(getResources().getColor(
                R.color.btn_white_to_grey));
        mLeftText.setBackgroundResource(R.drawable.corner_bottom_voilet);
    }
}
