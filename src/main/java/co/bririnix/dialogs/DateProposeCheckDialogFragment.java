/*
 * Asks the user about a past date and collects the answer. newInstance keeps the context and
 * listener in fields and puts the name and place in the arguments. onCreate closes the fragment
 * when that context is missing, and onCreateDialog builds a custom Dialog from the layout and
 * wires the radio group, the rating bar and both buttons. onStart widens the window to 80% of the
 * screen. Submit checks that an answer was chosen, and that a yes carries a rating, before it
 * calls the listener. Every close reaches the listener through onDismiss.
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
import android.widget.RadioGroup;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;

import co.bririnix.R;
import co.bririnix.gui.textview.CustomEditText;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.utils.MyToast;

/**
 * Asks whether a past date took place, with a star rating when it did and an optional comment.
 * Submit hands the answer to the listener without closing the dialog; the caller closes it once
 * the feedback is saved.
 */
public class DateProposeCheckDialogFragment extends DialogFragment {
    /**
     * Argument keys, read back in onCreateDialog to fill the title message.
     */
    private static final String NAME = "name";
    private static final String PLACE = "place";

    /**
     * Set only by newInstance; onDismiss and the submit handler call it without a null check, so
     * the dialog has to be created through newInstance.
     */
    private AlertListener mAlertListener;
    private Context mContext;

    public interface AlertListener {
        /**
         * happened is true only for the yes button. Choosing any other button resets the bar to 0,
         * so a no answer normally sends rating 0.
         */
        void onClick(Dialog dialog, Boolean happened, String text, float rating);

        void onDismiss(DialogInterface dialog);
    }

    /**
     * The partner's name and the place travel in the arguments. Context and listener are fields
     * only, as in the other dialogs.
     */
    public static DateProposeCheckDialogFragment newInstance(Context context, String name, String place, AlertListener listener) {
        DateProposeCheckDialogFragment dialogFragment = new DateProposeCheckDialogFragment();
        dialogFragment.mContext = context;
        dialogFragment.mAlertListener = listener;
        Bundle bundle = new Bundle();
        bundle.putString(NAME, name);
        bundle.putString(PLACE, place);
        dialogFragment.setArguments(bundle);
        // Lets the back key cancel the dialog; a cancel still ends in onDismiss.
        dialogFragment.setCancelable(true);
        return dialogFragment;
    }

    /**
     * Also reached after a cancel (back or an outside tap).
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every close: the cancel button, back, an outside tap, or the caller dismissing
        // after a submit.
        mAlertListener.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        if (getDialog() == null)
            return;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // For example, a display 1080 px wide gives a dialog 864 px wide; the height follows the
        // content.
        int dialogWidth = (int) (metrics.widthPixels * 0.8);
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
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
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_date_propose_check, null);

        CustomTextView messageText = view.findViewById(R.id.message_text);
        // The title format takes the name first and then the place.
        messageText.setText(String.format(mContext.getString(R.string.dp_check_title),
                getArguments().getString(NAME), getArguments().getString(PLACE)));

        final RadioGroup happenedGroup = view.findViewById(R.id.happened_group);
        final View ratingLayout = view.findViewById(R.id.rating_layout);
        final RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        final CustomEditText commentEdit = view.findViewById(R.id.comment_edit);

        happenedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only a date that took place is rated.
                if (checkedId == R.id.happened_yes) {
                    ratingLayout.setVisibility(View.VISIBLE);
                } else {
                    ratingLayout.setVisibility(View.GONE);
                    // Clearing the stars means switching back to yes needs a fresh rating before
                    // submit is accepted.
                    ratingBar.setRating(0);
                }
            }
        });

        view.findViewById(R.id.left_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener's onClick; the listener still hears of it
                // through onDismiss.
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.right_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedId = happenedGroup.getCheckedRadioButtonId();
                // NO_ID means no button in the group is checked yet, so nothing is sent.
                if (checkedId == View.NO_ID) {
                    new MyToast().show(mContext, R.string.dp_check_choose);
                    return;
                }
                boolean happened = checkedId == R.id.happened_yes;
                // A rating of 0 stands for "not rated", which is only allowed when the date did
                // not happen.
                if (happened && ratingBar.getRating() == 0) {
                    new MyToast().show(mContext, R.string.rating_is_null);
                    return;
                }
                // The dialog is passed on so the listener can close it after saving; the comment
                // may be an empty string.
                mAlertListener.onClick(dialog, happened, commentEdit.getText().toString(), ratingBar.getRating());
            }
        });
        dialog.setContentView(view);
        return dialog;
    }
}
