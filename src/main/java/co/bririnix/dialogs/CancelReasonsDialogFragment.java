/*
 * Builds a reason-picking dialog around a fragment whose context and listener live only in fields
 * set by newInstance, while mode, title and items sit in the arguments bundle. onCreate copies the
 * items and mode out of the arguments, onCreateDialog inflates the layout and wires the list and
 * the optional Submit button, and onStart then widens the window. The click listener, the Submit
 * button and ItemAdapter all share items and checkedPosition, so a change to the mark shows after
 * notifyDataSetChanged. The fragment itself never closes the dialog after a submit; the listener
 * receives the Dialog for that.
 */
package co.bririnix.dialogs;

import android.app.Dialog;
import android.content.Context;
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
import co.bririnix.gui.row.DialoglvCancelReasonItem;
import co.bririnix.gui.textview.CustomTextView;

/**
 * Shows a title and a list of reasons. The listener receives the chosen row's index into reasons.
 * In "Multi" mode a tap only marks a reason and the Submit button sends it; otherwise a tap sends
 * it at once.
 */
public class CancelReasonsDialogFragment extends DialogFragment {
    private static final String MULTI = "Multi";

    private AlertListener mAlertListener;
    private Context mContext;
    private String[] items;
    private boolean isMulti;
    /**
     * Index of the marked row in multi mode; it starts unmarked, which both keeps Submit silent
     * and leaves every row white.
     */
    private int checkedPosition = ListView.INVALID_POSITION;

    public interface AlertListener {
        void onSubmit(Dialog dialog, int position);
    }

    public static CancelReasonsDialogFragment newInstance(Context context, String title, String[] items, AlertListener listener) {
        // An empty mode never equals MULTI, so this overload always gives the single-tap dialog.
        return newInstance(context, "", title, items, listener);
    }

    /**
     * Mode, title and items travel in the arguments. Context and listener are only set as fields.
     */
    public static CancelReasonsDialogFragment newInstance(Context context, String mode, String title, String[] items, AlertListener listener) {
        CancelReasonsDialogFragment dialogFragment = new CancelReasonsDialogFragment();
        dialogFragment.mContext = context;
        dialogFragment.mAlertListener = listener;
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        bundle.putString("title", title);
        bundle.putStringArray("items", items);
        dialogFragment.setArguments(bundle);
        dialogFragment.setCancelable(true);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, it has lost the fields newInstance set, so it closes.
        if (mContext == null) dismiss();
        // These reads still run after the dismiss above, and they rely on the arguments that
        // newInstance always sets.
        items = getArguments().getStringArray("items");
        isMulti = MULTI.equals(getArguments().getString("mode"));
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        if (getDialog() == null)
            return;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Width is 80% of the screen width, truncated to whole pixels: a 1080-pixel-wide display
        // gives 864; the height follows the content.
        int dialogWidth = (int) (metrics.widthPixels * 0.8);
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Built from the stored context, not the activity, so it needs the field that newInstance
        // set.
        final Dialog dialog = new Dialog(mContext, R.style.MyDialogTheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_cancel_reasons, null);
        ((CustomTextView) view.findViewById(R.id.title_text)).setText(getArguments().getString("title"));

        final ItemAdapter adapter = new ItemAdapter();
        ListView lv = view.findViewById(R.id.list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (isMulti) {
                    // Each tap replaces the mark, so at most one row is grey; the redraw moves the
                    // grey background to the newly tapped row.
                    checkedPosition = i;
                    adapter.notifyDataSetChanged();
                } else {
                    mAlertListener.onSubmit(dialog, i);
                }
            }
        });

        if (isMulti) {
            // The Submit button is made visible only in multi mode; in single mode it stays as the
            // layout defines it and gets no listener.
            CustomTextView submit = view.findViewById(R.id.right_text);
            submit.setVisibility(View.VISIBLE);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is sent until a reason is marked.
                    if (checkedPosition != ListView.INVALID_POSITION) {
                        mAlertListener.onSubmit(dialog, checkedPosition);
                    }
                }
            });
        }
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * One row per reason, with the row id equal to its position. The marked row is greyed.
     */
    private class ItemAdapter extends BaseAdapter {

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
            // A recycled row is reused as it is; its text and background are both set again below,
            // so it never keeps an earlier row's grey.
            DialoglvCancelReasonItem row = (DialoglvCancelReasonItem) view;
            if (row == null) {
                row = new DialoglvCancelReasonItem(mContext);
            }
            row.tv.setText(items[i]);
            row.tv.setBackgroundResource(i == checkedPosition ? R.color.gray_light : R.color.white);
            return row;
        }
    }
}
