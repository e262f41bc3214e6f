/*
 * Shows a configurable alert dialog with a title, a message and up to two buttons. The factory
 * methods keep the context and listener in fields and put the texts into the arguments bundle.
 * onCreate copies those arguments back into fields, and onCreateDialog builds the view, hides an
 * empty title or message and routes button taps to the listener. onStart then sizes the window to
 * 80% of the screen width. The listener is called without null checks on dismiss and on every
 * click. Because the context and listener live only in fields, an instance the system recreates
 * dismisses itself.
 */
package co.bririnix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import co.bririnix.R;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.AlertListener;
import co.bririnix.utils.text.StringUtil;

public class AlertDialogFragment extends DialogFragment {

    /**
     * Receives onDismiss on every dismissal, plus left and right clicks. The dialog passed in lets
     * it close or keep the alert.
     */
    public AlertListener mAlertListener;

    private Context mContext;
    private CustomTextView mTitleText;
    private CustomTextView mMessageText;
    private CustomTextView mLeftText;
    private CustomTextView mRightText;

    private LayoutInflater mInflater;

    private String mTitle = "";
    private String mMessage = "";
    private String mLabelLeft = "";
    private String mLabelRight = "";
    private boolean disable = false;
    private boolean ShowOnlyOneButton = false;
    /**
     * Read from the bundle; only the single-button factory sets it to true.
     */
    private boolean CancelableTouchOutside = false;

    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_LABEL_LEFT = "label_left";
    private static final String EXTRA_LABEL_RIGHT = "label_right";
    private static final String EXTRA_DISABLE = "disable";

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

    /**
     * Stores disable as false, so neither the fragment nor the dialog can be cancelled by back
     * press or an outside touch.
     */
    public static AlertDialogFragment newInstance(Context fragment, String title, String message, String LabelLeft, String LabelRight, AlertListener mListener) {
        AlertDialogFragment mDialogFragment = new AlertDialogFragment();
        mDialogFragment.setContext( fragment );
        mDialogFragment.setAlertListener( mListener );
        Bundle mBundle = new Bundle();
        mBundle.putString( AlertDialogFragment.EXTRA_MESSAGE, message );
        mBundle.putString( AlertDialogFragment.EXTRA_TITLE, title );
        mBundle.putString( AlertDialogFragment.EXTRA_LABEL_LEFT, LabelLeft );
        mBundle.putString( AlertDialogFragment.EXTRA_LABEL_RIGHT, LabelRight );
        mBundle.putBoolean( AlertDialogFragment.EXTRA_DISABLE, false );

        mDialogFragment.setArguments( mBundle );
        mDialogFragment.setCancelable( false );
        return mDialogFragment;
    }

    /**
     * disable drives both the fragment's cancelable flag here and, through onCreateDialog, the
     * dialog's own cancel and touch-outside settings.
     */
    public static AlertDialogFragment newInstance(Context fragment, String title, String message, String LabelLeft, String LabelRight, boolean disable, AlertListener mListener) {
        AlertDialogFragment mDialogFragment = new AlertDialogFragment();
        mDialogFragment.setContext( fragment );
        mDialogFragment.setAlertListener( mListener );
        Bundle mBundle = new Bundle();
        mBundle.putString( AlertDialogFragment.EXTRA_MESSAGE, message );
        mBundle.putString( AlertDialogFragment.EXTRA_TITLE, title );
        mBundle.putString( AlertDialogFragment.EXTRA_LABEL_LEFT, LabelLeft );
        mBundle.putString( AlertDialogFragment.EXTRA_LABEL_RIGHT, LabelRight );
        mBundle.putBoolean( AlertDialogFragment.EXTRA_DISABLE, disable );

        mDialogFragment.setArguments( mBundle );
        mDialogFragment.setCancelable( disable );
        return mDialogFragment;
    }

    /**
     * Single-button variant with no title and no left label. It puts no disable flag, so
     * onCreateDialog reads false; onCreateView then turns touch-outside cancelling back on through
     * the CancelableTouchOutside flag.
     */
    public static AlertDialogFragment newInstance(Context fragment, String message, String LabelRight, AlertListener mListener, int CancelableTouchOutside) {
        AlertDialogFragment mDialogFragment = new AlertDialogFragment();
        mDialogFragment.setContext( fragment );
        mDialogFragment.setAlertListener( mListener );
        Bundle mBundle = new Bundle();
        mBundle.putString( AlertDialogFragment.EXTRA_MESSAGE, message );
        mBundle.putBoolean( "CancelableTouchOutside", true );
        mBundle.putString( AlertDialogFragment.EXTRA_LABEL_RIGHT, LabelRight );
        mDialogFragment.setArguments( mBundle );
        mDialogFragment.setCancelable( true );
        mDialogFragment.showOnlyOneButton( true );
        return mDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // Recreated by the system, it has lost the fields newInstance set, so it closes.
        if (mContext == null) dismiss();
        Bundle mBundle = getArguments();

        if (mBundle != null) {
            this.mMessage = mBundle.getString( AlertDialogFragment.EXTRA_MESSAGE );
            this.mTitle = mBundle.getString( AlertDialogFragment.EXTRA_TITLE );
            this.mLabelLeft = mBundle.getString( AlertDialogFragment.EXTRA_LABEL_LEFT );
            this.mLabelRight = mBundle.getString( AlertDialogFragment.EXTRA_LABEL_RIGHT );
            this.disable = mBundle.getBoolean( AlertDialogFragment.EXTRA_DISABLE );

            // A missing key yields false, so only the single-button factory turns this on.
            CancelableTouchOutside = mBundle.getBoolean( "CancelableTouchOutside" );
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DialogFragment builds the dialog before this method runs, so this overrides the false
        // touch-outside setting from onCreateDialog.
        if (CancelableTouchOutside) {
            getDialog().setCanceledOnTouchOutside( true );
        }
        return super.onCreateView( inflater, container, savedInstanceState );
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
        // For example, a 1080-pixel-wide screen gives an 864-pixel-wide dialog; the height follows
        // the content.
        window.setLayout( (int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT );
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel( dialog );
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss( dialog );
        // Runs for cancels as well as explicit dismissals, so the listener always hears when the
        // dialog closes.
        mAlertListener.onDismiss( dialog );
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Uses the context stored by newInstance rather than the host activity.
        final Dialog dialog = new Dialog( mContext, R.style.MyDialogTheme );
        dialog.setCanceledOnTouchOutside( this.disable );
        dialog.setCancelable( this.disable );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );

        mInflater = LayoutInflater.from( getContext() );
        View view = (View) mInflater.inflate( R.layout.dialog_fragment, null );

        mTitleText = (CustomTextView) view.findViewById( R.id.title_text );
        mTitleText.setText( this.mTitle );
        // The title text is set before the check, so an empty or absent title (as in the
        // single-button variant) is hidden rather than left blank.
        if (StringUtil.isEmpty( this.mTitle )) {
            mTitleText.setVisibility( View.GONE );
        }
        mMessageText = (CustomTextView) view.findViewById( R.id.message_text );
        if (!StringUtil.isEmpty( this.mMessage )) {
            mMessageText.setText( this.mMessage );
        } else {
            mMessageText.setVisibility( View.GONE );
        }

        mLeftText = (CustomTextView) view.findViewById( R.id.left_text );
        mLeftText.setText( this.mLabelLeft );
        mLeftText.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The buttons do not dismiss the dialog themselves; the listener receives it and
                // decides.
                mAlertListener.onLeftClick( dialog );
            }
        } );

        mRightText = (CustomTextView) view.findViewById( R.id.right_text );
        mRightText.setText( this.mLabelRight );
        mRightText.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAlertListener.onRightClick( dialog );
            }
        } );
        // In the single-button variant, tapping the message closes the dialog.
        if (CancelableTouchOutside) {
            mMessageText.setOnClickListener( dismissOnMessageClickListener );
        }

        // ShowOnlyOneButton is kept in a field, not in the bundle. The right button fills the full
        // width at 50dp, for example 100 pixels at density 2.0.
        if (ShowOnlyOneButton) {
            mRightText.setVisibility( View.VISIBLE );
            mLeftText.setVisibility( View.GONE );
            android.widget.LinearLayout.LayoutParams singleButtonParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50f, mContext.getResources().getDisplayMetrics() ) );
            mRightText.setLayoutParams( singleButtonParams );
            mRightText.setBackgroundResource( R.drawable.corner_bottom_voilet );
        } else {
            mRightText.setBackgroundResource( R.drawable.corner_right_bottom_voilet );
        }

        dialog.setContentView( view );

        return dialog;
    }

    /**
     * Dismissing here still reaches onDismiss and therefore the listener.
     */
    private View.OnClickListener dismissOnMessageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getDialog().dismiss();
        }
    };

    /**
     * Takes effect only if set before onCreateDialog builds the buttons.
     */
    public void showOnlyOneButton(boolean isShow) {
        ShowOnlyOneButton = isShow;
    }

}
