/*
 * Asks the user why they are deactivating and reports the chosen reason. The spinner shows labels
 * from one string array, and the value at the same index in a second array is what gets reported.
 * The last entry instead shows a text field for a custom reason. The right button sends the reason
 * to the nested listener, and the left button only dismisses. Context and listener are kept in
 * fields, so an instance the system recreates dismisses itself.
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
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import co.bririnix.R;
import co.bririnix.adapters.MySpinnerAdapter;
import co.bririnix.gui.textview.CustomEditText;
import co.bririnix.gui.textview.CustomTextView;

public class DeactiveDialogFragment extends DialogFragment {
    /**
     * Uses the nested AlertListener declared below, whose right-click callback also carries the
     * reason.
     */
    private AlertListener mAlertListener;
    private Context mContext;
    private CustomEditText mReasonEdit;
    private Spinner mReasonSpinner;
    /**
     * Both arrays are loaded in onCreateDialog and must line up index by index. The value array
     * must be at least as long as the label array, because the selected position indexes into it.
     */
    private String[] reasons = {};
    private String[] reasonsValue = {};
    /**
     * Starts at 0, the spinner's first entry, until a selection event arrives.
     */
    private int selectedReasonPosition = 0;
    private boolean isActive = false;
    private CustomTextView mLeftText;
    private CustomTextView mRightText;

    private LayoutInflater mInflater;

    public Context getContext() {
        return this.mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public AlertListener getAlertListener() {
        return this.mAlertListener;
    }

    public void setAlertListener(AlertListener mAlertListener) {
        this.mAlertListener = mAlertListener;
    }

    private void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public static DeactiveDialogFragment newInstance(Context fragment, AlertListener mListener, boolean mIsActive) {
        DeactiveDialogFragment mDialogFragment = new DeactiveDialogFragment();
        mDialogFragment.setContext( fragment );
        mDialogFragment.setIsActive( mIsActive );
        mDialogFragment.setAlertListener( mListener );
        mDialogFragment.setCancelable( true );
        return mDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // Recreated by the system, it has lost the fields newInstance set, so it closes.
        if (mContext == null) dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics( dm );

        Window window = getDialog().getWindow();
        window.setLayout( (int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT );
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog( mContext, R.style.MyDialogTheme );
        dialog.setCanceledOnTouchOutside( true );
        dialog.setCancelable( true );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );

        mInflater = LayoutInflater.from( getContext() );
        View view = (View) mInflater.inflate( R.layout.dialog_deactive, null );

        mReasonEdit = (CustomEditText) view.findViewById( R.id.reason_edit );
        mReasonSpinner = (Spinner) view.findViewById( R.id.reasonSpinner );

        reasons = mContext.getResources().getStringArray( R.array.deactive_reasons );
        reasonsValue = mContext.getResources().getStringArray( R.array.deactive_reasons_value );

        MySpinnerAdapter reasonsAdapter = new MySpinnerAdapter( getActivity(), R.layout.spinner_item, reasons );
        reasonsAdapter.setDropDownViewResource( R.layout.spinner_dropdown_item );
        mReasonSpinner.setAdapter( reasonsAdapter );
        mReasonSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedReasonPosition = position;
                // The last entry lets the user type a custom reason
                if ((reasons.length - 1) == position) {
                    mReasonEdit.setText( "" );
                    mReasonEdit.setVisibility( View.VISIBLE );
                } else {
                    mReasonEdit.setVisibility( View.GONE );
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        } );

        mLeftText = (CustomTextView) view.findViewById( R.id.left_text );

        mLeftText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; no reason is reported.
                dialog.dismiss();
            }
        } );

        mRightText = (CustomTextView) view.findViewById( R.id.right_text );
        mRightText.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With five labels, position 2 sends reasonsValue[2], while position 4 sends the
                // typed text, which may be empty. The dialog stays open; the listener decides
                // whether to close it.
                String tempReason = ((reasons.length - 1) == selectedReasonPosition) ? mReasonEdit.getText().toString() : reasonsValue[selectedReasonPosition];
                mAlertListener.onRightClick( dialog, tempReason );
            }
        } );

        dialog.setContentView( view );
        return dialog;
    }

    /**
     * This class calls only onRightClick.
     */
    public interface AlertListener {
        void onRightClick(Dialog dialog, String reason);

        void onDismiss(DialogInterface dialog);
    }

}
