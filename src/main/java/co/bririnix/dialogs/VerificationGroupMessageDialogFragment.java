/*
 * Shows a message dialog for one group that the back key cannot close: a title, a line built from
 * the group's name and, when the group has email patterns, a line listing them. newInstance sets
 * the group model and AlertListener that onCreateDialog and onDismiss use. The Cancel and Try
 * again buttons pass the dialog built in onCreateDialog to the listener's onLeftClick and
 * onRightClick, and every dismissal goes to its onDismiss.
 */
package co.bririnix.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import co.bririnix.R;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.AlertListener;
import co.bririnix.models.GroupModel;

public class VerificationGroupMessageDialogFragment extends DialogFragment
{
    private CustomTextView mTitleText;
    private CustomTextView mMessageText;
    private CustomTextView mMessage2Text;
    private GroupModel mGroupModel;
    /**
     * Receives both button clicks and each dismissal; newInstance sets it.
     */
    private AlertListener mAlertListener;

    public AlertListener getAlertListener()
    {
        return mAlertListener;
    }

    public void setAlertListener(AlertListener alertListener)
    {
        mAlertListener = alertListener;
    }

    public GroupModel getGroupModel()
    {
        return mGroupModel;
    }

    public void setGroupModel(GroupModel groupModel)
    {
        mGroupModel = groupModel;
    }

    public static VerificationGroupMessageDialogFragment newInstance(GroupModel groupModel, AlertListener alertListener)
    {
        VerificationGroupMessageDialogFragment messageDialogFragment = new VerificationGroupMessageDialogFragment();
        messageDialogFragment.setAlertListener(alertListener);
        messageDialogFragment.setGroupModel(groupModel);

        return messageDialogFragment;
    }

    /**
     * A cancel is followed by a dismiss, so only onDismiss reaches the listener.
     */
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);

    }

    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        mAlertListener.onDismiss(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Recreated by the system, it has lost the fields newInstance set, so it closes.
        if (mAlertListener == null) dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogTheme);

        dialog.setCanceledOnTouchOutside(false);
        // The back key and outside touches do not close the dialog, so closing it needs a dismiss
        // call.
        dialog.setCancelable(false);
        // Requested before setContentView, while Android still accepts window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Only the size is overridden here, and no keyboard mode is requested.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setAttributes(lp);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // With a null root nothing is attached yet; setContentView adds the view to the dialog
        // later.
        View view = inflater.inflate(R.layout.dialog_verification_group_message, null);

        mTitleText = (CustomTextView)view.findViewById(R.id.title_text);
        mTitleText.setText(R.string.group_modal_manage_verification_emailAddress_failure);

        mMessageText = (CustomTextView)view.findViewById(R.id.message_text);
        // A format pattern filled with the group name; mGroupModel must already be set.
        String messageString = String.format(getString(R.string.group_modal_manage_verification_emailAddress_failure_instruction_1), mGroupModel.getName());
        mMessageText.setText(messageString);

        mMessage2Text = (CustomTextView)view.findViewById(R.id.message_2_text);
        // Without patterns, message_2_text keeps whatever text the layout gives it.
        if (mGroupModel.getEmailPatterns() != null)
        {
            // Uses the same pattern resource as the email dialog's second instruction, with the
            // raw comma-separated pattern string inserted unchanged.
            String validEmailAddressesString = String.format(getString(R.string.group_modal_manage_verification_emailAddress_input_instruction_2), mGroupModel.getEmailPatterns());
            mMessage2Text.setText(validEmailAddressesString);
        }

        CustomTextView leftText = (CustomTextView)view.findViewById(R.id.left_text);
        leftText.setText(getString(R.string.cancel));

        CustomTextView rightText = (CustomTextView)view.findViewById(R.id.right_text);
        rightText.setText(getString(R.string.try_again));

        view.findViewById(R.id.left_text).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the dialog built above directly, and the listener decides what Cancel
                // does with it.
                mAlertListener.onLeftClick(dialog);
            }
        });

        view.findViewById(R.id.right_text).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Try again goes to onRightClick with the same dialog.
                mAlertListener.onRightClick(dialog);
            }
        });

        dialog.setContentView(view);

        return dialog;
    }
}
