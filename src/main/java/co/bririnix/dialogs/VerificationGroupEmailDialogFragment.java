/*
 * Shows a dialog that the back key cannot close, asking for an email address for one group, with
 * two instruction lines built from the group's name and its email patterns. newInstance sets the
 * group model and AlertListener, which onCreateDialog and the click and dismiss handlers then rely
 * on. Cancel and Confirm clicks, and every dismissal, go to that listener. validateFields reads
 * the field and caches it, then accepts an address only when it is non-empty, passes
 * ValidateUtil's email check and contains one of the group's comma-separated patterns.
 */
package co.bririnix.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import co.bririnix.R;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.AlertListener;
import co.bririnix.models.Caches;
import co.bririnix.models.GroupModel;
import co.bririnix.utils.text.ValidateUtil;

public class VerificationGroupEmailDialogFragment extends DialogFragment implements View.OnClickListener
{
    private AlertListener mListener;
    private GroupModel mGroupModel;
    /**
     * Holds the trimmed address from the last validateFields call; setEmail can replace it without
     * updating the field.
     */
    private String mEmail;

    private CustomTextView mVerifyGroupNameText;
    private EditText mEmailText;
    private CustomTextView mValidEmailAddressText;

    public GroupModel getGroupModel()
    {
        return mGroupModel;
    }

    public void setGroupModel(GroupModel groupModel)
    {
        this.mGroupModel = groupModel;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public void setEmail(String code)
    {
        mEmail = code;
    }

    public AlertListener getListener()
    {
        return mListener;
    }

    public void setListener(AlertListener listener)
    {
        mListener = listener;
    }

    public static VerificationGroupEmailDialogFragment newInstance(GroupModel groupModel, AlertListener listener)
    {
        VerificationGroupEmailDialogFragment dialogFragment = new VerificationGroupEmailDialogFragment();
        dialogFragment.setGroupModel(groupModel);
        dialogFragment.setListener(listener);

        return dialogFragment;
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

        mListener.onDismiss(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Recreated by the system, it has lost the fields newInstance set, so it closes.
        if (mListener == null) dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogTheme);

        dialog.setCanceledOnTouchOutside(false);
        // With the dialog not cancelable and outside touches ignored, it closes through a dismiss
        // call, not through the back key or a touch.
        dialog.setCancelable(false);
        // This has to come before setContentView, because Android refuses window feature requests
        // after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The current attributes are copied first, so only the size and keyboard mode set below
        // replace the theme's values.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;

        dialog.getWindow().setAttributes(lp);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_verification_group_email, null, false);

        CustomTextView leftText = (CustomTextView)view.findViewById(R.id.left_text);
        leftText.setText(getString(R.string.cancel));

        CustomTextView rightText = (CustomTextView)view.findViewById(R.id.right_text);
        rightText.setText(getString(R.string.confirm));

        mEmailText = (EditText)view.findViewById(R.id.email_text);
        // Focus is requested before the listener below is registered, so this first focus gain
        // cannot trigger it, and the SOFT_INPUT_STATE_VISIBLE mode set above is what applies then.
        mEmailText.requestFocus();
        mEmailText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        mVerifyGroupNameText = (CustomTextView)view.findViewById(R.id.verify_group_name_text);
        // The resource is a format pattern that takes the group name; mGroupModel must be non-null
        // here.
        String verifyString = String.format(getString(R.string.group_modal_manage_verification_emailAddress_input_instruction_1), mGroupModel.getName());
        mVerifyGroupNameText.setText(verifyString);

        mValidEmailAddressText = (CustomTextView)view.findViewById(R.id.valid_email_address_text);
        // The raw pattern string is inserted unchanged, with its commas and spaces included.
        String validEmailAddressesString = String.format(getString(R.string.group_modal_manage_verification_emailAddress_input_instruction_2), mGroupModel.getEmailPatterns());
        mValidEmailAddressText.setText(validEmailAddressesString);

        view.findViewById(R.id.left_text).setOnClickListener(this);
        view.findViewById(R.id.right_text).setOnClickListener(this);

        dialog.setContentView(view);

        return dialog;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_text:
                // getDialog gives the listener this fragment's dialog to act on.
                mListener.onLeftClick(getDialog());
                break;

            case R.id.right_text:
                mListener.onRightClick(getDialog());
                break;

            default:
                break;
        }
    }

    public boolean validateFields()
    {
        mEmail = mEmailText.getText().toString().trim();
        // The value is cached before any check, so rejected and blank entries also replace it, and
        // it is stored in the field named mVerifyGroupName.
        Caches.mVerifyGroupName = mEmail;

        if (mEmail.length() == 0)
        {
            return false;
        }

        // The format check comes before the pattern check, so any address that ValidateUtil
        // rejects returns false without the patterns being looked at.
        if (ValidateUtil.getInstance().validateEmail(mEmail) == false)
        {
            return false;
        }

        boolean emailInvalid = true;
        // The patterns are split on commas and each token is trimmed before use, so with
        // "school.edu, corp.org" the tokens checked are "school.edu" and "corp.org".
        String[] groupEmailPatternTokens = mGroupModel.getEmailPatterns().split(",");

        for (String token : groupEmailPatternTokens)
        {
            if (mEmail.indexOf(token.trim()) != -1)
            {
                emailInvalid = false;
                break;
            }
        }

        if (emailInvalid)
        {
            return false;
        }

        return true;
    }

    public void clearFocus()
    {
        // Drops focus from the email field, while the always-visible keyboard mode set on focus
        // stays as it was.
        mEmailText.clearFocus();
    }
}
