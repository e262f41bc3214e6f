/*
 * Shows a prompt dialog with a message and two buttons that can never be cancelled by back press
 * or an outside touch. The factory keeps the inflater, context, message and listener in fields
 * rather than in arguments, so an instance the system recreates dismisses itself. Each button
 * hides the soft keyboard and then hands the dialog to the listener, which must close it. onStart
 * resizes the window to 80% of the screen width after the dialog is built.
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
import co.bririnix.listeners.AlertListener;

public class AppstoreDialogFragment extends DialogFragment {
    /**
     * Must be non-null: it is called on every click and on every dismissal.
     */
    public AlertListener mListener;
    private String message;
    private LayoutInflater mInflater;
    private Context mContext;
    private TextView mLikeMessage;
    private CustomTextView mLeftText;
    private CustomTextView mRightText;

    public static final AppstoreDialogFragment newInstance(Context context, String message, AlertListener mListener) {
        AppstoreDialogFragment dialog = new AppstoreDialogFragment();
        dialog.mInflater = LayoutInflater.from( context );
        dialog.mContext = context;
        dialog.message = message;
        dialog.mListener = mListener;
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel( dialog );
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss( dialog );
        mListener.onDismiss( dialog );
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // Recreated by the system, it has lost the fields newInstance set, so it closes.
        if (mContext == null) dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog( mContext, R.style.MyDialogTheme );
        dialog.setCanceledOnTouchOutside( false );
        dialog.setCancelable( false );
        // The fragment's own cancelable flag is also cleared, so DialogFragment does not dismiss
        // on back press either.
        setCancelable( false );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom( dialog.getWindow().getAttributes() );
        // 300 pixels is set here, but onStart later replaces the width with 80% of the screen.
        params.width = 300;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Asks for the soft keyboard to be shown when the window gains focus, which is why the
        // clicks hide it again.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
        dialog.getWindow().setAttributes( params );

        View view = (View) mInflater.inflate( R.layout.dialog_prompt_appstore_view, null );

        mLikeMessage = (TextView) view.findViewById( R.id.message_text );
        mLikeMessage.setText( message );

        mLeftText = (CustomTextView) view.findViewById( R.id.left_text );
        mLeftText.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked view's window token is used to hide the keyboard before the listener
                // runs.
                hideInput( getActivity(), v );
                mListener.onLeftClick( dialog );
            }
        } );
        mRightText = (CustomTextView) view.findViewById( R.id.right_text );
        mRightText.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideInput( getActivity(), v );
                mListener.onRightClick( dialog );
            }
        } );
        dialog.setContentView( view );
        return dialog;
    }

    /**
     * Flags of 0 hide the keyboard unconditionally.
     */
    private void hideInput(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow( v.getWindowToken(), 0 );
    }

}
