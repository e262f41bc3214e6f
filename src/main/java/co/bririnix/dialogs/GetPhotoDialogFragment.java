/*
 * Presents a cancellable list of choices in a dialog and reports the tapped position, together
 * with the dialog, to the caller's listener. newInstance stores the Context and listener in fields
 * and the choices in the arguments; onCreate reads the choices back into items, which the inner
 * adapter serves to the list built in onCreateDialog. Rows are reused through a view holder, and
 * the first three rows get top, middle and bottom backgrounds. Tapping a row does not close the
 * dialog, and every dismissal, however caused, is passed to the listener.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import co.bririnix.R;
import co.bririnix.gui.row.DialoglvItem;
import co.bririnix.gui.textview.CustomTextView;

public class GetPhotoDialogFragment extends DialogFragment {
    private AlertListener mAlertListener;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Filled from the arguments in onCreate and read by the adapter, which assumes it is non-null
     * once the list is shown.
     */
    private String[] items;
    private ListView lv;

    /**
     * Returns the Context given to newInstance in place of the host's, and onCreateDialog builds
     * the dialog with it.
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

    public interface AlertListener {
        void onItemClick(Dialog dialog, int position);

        void onDismiss(final DialogInterface dialog);
    }

    public static GetPhotoDialogFragment newInstance(Context context, String[] items, AlertListener listener) {
        GetPhotoDialogFragment dialogFragment = new GetPhotoDialogFragment();
        dialogFragment.setContext(context);
        dialogFragment.setAlertListener(listener);
        Bundle bundle = new Bundle();
        bundle.putStringArray("items", items);
        dialogFragment.setArguments(bundle);
        // Cancellable to match the dialog's own settings, so both back and an outside tap close
        // it.
        dialogFragment.setCancelable(true);
        return dialogFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }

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
        // Without arguments, items stays null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            items = arguments.getStringArray("items");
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

        // Example: a display 720 pixels wide gives a dialog 576 pixels wide with content height.
        int dialogWidth = (int) (metrics.widthPixels * 0.8);
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(mContext, R.style.MyDialogTheme);
        // Back or an outside tap cancels the dialog. That calls onCancel and then onDismiss, and
        // only onDismiss reaches listener.onDismiss.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mInflater = LayoutInflater.from(mContext);
        View view = mInflater.inflate(R.layout.dialog_get_photo, null);
        lv = view.findViewById(R.id.list);
        lv.setAdapter(new ItemAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the row position and so the index into items; the dialog stays open until
                // the listener closes it.
                mAlertListener.onItemClick(dialog, i);
            }
        });
        dialog.setContentView(view);
        return dialog;
    }


    /**
     * Adapts items to list rows; each row's id equals its position, and the count follows the
     * array length.
     */
    private class ItemAdapter extends BaseAdapter {
        public ItemAdapter() {
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            return items[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            View gridView = view;
            // A new row is created only when no recycled view is passed in; its text view is
            // stored in a holder set as the tag, so recycled rows skip the lookup.
            if (gridView == null) {
                gridView = new DialoglvItem(mContext);
                viewHolder = new ViewHolder();
                viewHolder.tv = ((DialoglvItem)gridView).tv;
                gridView.setTag(viewHolder);
                }
            else {
                viewHolder = (ViewHolder) gridView.getTag();
                }
            viewHolder.tv.setText(items[i]);
            // Position 0 gets rounded top corners, 1 plain white and 2 rounded bottom corners;
            // rows from position 3 on keep whatever background their view already has.
            switch (i) {
                case 0:
                    viewHolder.tv.setBackgroundResource(R.drawable.corner_top_white);
                    break;
                case 1:
                    viewHolder.tv.setBackgroundResource(R.color.white);
                    break;
                case 2:
                    viewHolder.tv.setBackgroundResource(R.drawable.corner_bottom_white);
                    break;
                }
            return  gridView;
            }

        private class ViewHolder {
            private CustomTextView tv;
            }
    }
}
