/*
 * Shows a fixed-size dialog that the back key cannot close, asking for a verification code for one
 * group and putting the group's name into the instruction text. newInstance must create it so the
 * group model and AlertListener are set before onCreateDialog reads the group name. The Cancel and
 * Confirm buttons, and every dismissal, are handed to that listener, so the fragment itself does
 * not decide what a button does. validateFields and clearFocus are called from outside, and both
 * need onCreateDialog to have bound the code field first.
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

public class VerificationGroupCodeDialogFragment extends DialogFragment implements View.OnClickListener
{
    /**
     * Receives button clicks from onClick and each dismissal from onDismiss; it is set through
     * newInstance or setListener.
     */
    private AlertListener mListener;
    private GroupModel mGroupModel;
    /**
     * Holds the trimmed input from the last validateFields call; setCode can overwrite it, but
     * that does not change the text on screen.
     */
    private String mCode;

    private CustomTextView mVerifyGroupNameText;
    private EditText mCodeText;

    public GroupModel getGroupModel()
    {
        return mGroupModel;
    }

    public void setGroupModel(GroupModel groupModel)
    {
        this.mGroupModel = groupModel;
    }

    public String getCode()
    {
        return mCode;
    }

    public void setCode(String code)
    {
        mCode = code;
    }

    public AlertListener getListener()
    {
        return mListener;
    }

    public void setListener(AlertListener listener)
    {
        mListener = listener;
    }

    public static VerificationGroupCodeDialogFragment newInstance(GroupModel groupModel, AlertListener listener)
    {
        VerificationGroupCodeDialogFragment dialogFragment = new VerificationGroupCodeDialogFragment();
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

        // With both flags off, neither an outside touch nor the back key closes the dialog, so it
        // closes only through a dismiss call.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Must run before setContentView below, because Android rejects window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes, so only the size and keyboard mode set
        // below replace the theme's values.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Asks for the keyboard to show when the window first takes focus, so the user can type
        // the code at once.
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;

        dialog.getWindow().setAttributes(lp);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // No parent is passed, so the XML root's layout parameters are not resolved against a
        // container; setContentView attaches the view later.
        View view = inflater.inflate(R.layout.dialog_verification_group_code, null, false);

        CustomTextView leftText = (CustomTextView)view.findViewById(R.id.left_text);
        leftText.setText(getString(R.string.cancel));

        CustomTextView rightText = (CustomTextView)view.findViewById(R.id.right_text);
        rightText.setText(getString(R.string.confirm));

        mCodeText = (EditText)view.findViewById(R.id.code_text);
        // When the field gains focus, the keyboard mode is raised to always visible. Losing focus,
        // including through clearFocus, leaves that mode unchanged.
        mCodeText.setOnFocusChangeListener(new View.OnFocusChangeListener()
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

        // The focus listener is registered before this call, so it can react to this first focus
        // gain.
        mCodeText.requestFocus();

        mVerifyGroupNameText = (CustomTextView)view.findViewById(R.id.verify_group_name_text);
        // The resource string is a format pattern with the group name as its one argument; getName
        // is called on mGroupModel directly, so the model must already be set.
        String verifyString = String.format(getString(R.string.group_modal_manage_verification_code_input_instruction), mGroupModel.getName());
        mVerifyGroupNameText.setText(verifyString);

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
                // getDialog returns the dialog built in onCreateDialog, and the listener receives
                // it so it can act on it, for example by dismissing it.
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
        // The input is trimmed before it is stored, so "  1234 " becomes "1234", and an input of
        // only spaces becomes "".
        mCode = mCodeText.getText().toString().trim();
        // This is written before the empty check, so a blank entry still replaces the cached code
        // with "".
        Caches.mVerifyGroupCode = mCode;

        // Only emptiness is checked: "1234" returns true and "" returns false, and neither the
        // length nor the characters are tested further.
        if (mCode.length() == 0)
        {
            return false;
        }

        return true;
    }

    public void clearFocus()
    {
        // Removes focus without touching the always-visible keyboard mode that the focus listener
        // set.
        mCodeText.clearFocus();
    }
}
