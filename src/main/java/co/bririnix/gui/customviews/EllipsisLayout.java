/*
 * Drives a hidden spinner that offers report and, when hasBlock is set, block or unblock actions
 * for another profile. The constructor builds the menu labels, finds the spinner in a view passed
 * in from outside, and attaches an adapter and selection listener. Picking an entry posts an event
 * on the default EventBus rather than acting directly. updateBlockStatus flips the first entry
 * between block and unblock and switches which event that entry posts.
 */
package co.bririnix.gui.customviews;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.MySpinnerAdapter;
import co.bririnix.models.EventBusReportUser;
import co.bririnix.utils.Log;
import co.bririnix.utils.MessageEvent;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("unused")
public class EllipsisLayout extends FrameLayout {
    private Context context;

    private ImageView ellipsisBg;
    private ImageView ellipsisDot;
    private ReselectableSpinner hiddenSpinner;
    private String[] ellipsisFunctions;
    private MySpinnerAdapter mySpinnerAdapter;
    /**
     * Carried in the report event; can be changed later through setTargetProfileId.
     */
    private String targetProfileId = "";
    private int fixedWidth = 0;
    private final int REPORT = 0, BLOCK = 1;
    private boolean hasBlock = false;
    /**
     * True means the first entry offers block; false means it offers unblock.
     */
    private boolean canBlock = true;

    public EllipsisLayout(Context context, View view, String targetProfileId, boolean hasBlock) {
        super(context);
        this.context = context;
        this.targetProfileId = targetProfileId;
        this.hasBlock = hasBlock;

        // With blocking enabled, the block entry comes first, so spinner position 0 is block or
        // unblock and position 1 is report.
        if (hasBlock) {
            ellipsisFunctions = new String[]{
                    context.getString(R.string.ellipsis_function_block),
                    context.getString(R.string.ellipsis_function_report)
            };
        } else {
            ellipsisFunctions = new String[]{
                    context.getString(R.string.ellipsis_function_report)
            };
        }
        // initView must run before initSpinner, because initSpinner attaches the adapter to the
        // spinner that initView looks up.
        initFixedWidth();
        initView(view);
        initSpinner();
    }

    /**
     * Opens the dropdown of the hidden spinner so its entries can be picked.
     */
    public void onEllipsisClicked() {
        hiddenSpinner.performClick();
    }

    private void initView(View view) {
        hiddenSpinner = (ReselectableSpinner) view.findViewById(R.id.ellipsis_spinner);
    }

    private void initFixedWidth() {
        // Example: screen width 1080 px at density 3 gives 360 dp; 360 / 21 = 17 with integer
        // division, times 7 gives 119.
        fixedWidth = px2dip(context, UserSession.screenWidth) / 21 * 7;
    }

    /**
     * Divides by display density and adds 0.5 before truncating, which rounds positive values to
     * the nearest dp.
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    private void initSpinner() {
        createSpinnerAdapter(hiddenSpinner, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e(getClass(), "" + position);
                // Position 0 means block/unblock only when hasBlock is true; otherwise the single
                // entry is report.
                switch (position) {
                    case 0:
                        if (hasBlock) {
                            if (canBlock) {
                                EventBus.getDefault().post(MessageEvent.ellipsisBlockUser);
                            } else {
                                EventBus.getDefault().post(MessageEvent.ellipsisUnBlockUser);
                            }
                        } else {
                            EventBus.getDefault().post(new EventBusReportUser(targetProfileId));
                        }
                        break;
                    case 1:
                        EventBus.getDefault().post(new EventBusReportUser(targetProfileId));
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Registers the listener through the spinner's own setter rather than
     * setOnItemSelectedListener.
     */
    protected void createSpinnerAdapter(ReselectableSpinner spinner, AdapterView.OnItemSelectedListener mOnItemSelectedListener) {
        mySpinnerAdapter = new MySpinnerAdapter(context, R.layout.spinner_item, ellipsisFunctions);
        mySpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(mySpinnerAdapter);
        spinner.setOnItemSelectedEvenIfUnchangedListener(mOnItemSelectedListener);
    }

    public void setTargetProfileId(String targetProfileId) {
        this.targetProfileId = targetProfileId;
    }

    /**
     * Call only when built with hasBlock true, since otherwise index 0 holds the report label and
     * would be overwritten.
     */
    public void updateBlockStatus(boolean isUnBlockedNow) {
        this.canBlock = isUnBlockedNow;
        if (isUnBlockedNow) {
            ellipsisFunctions[0] = context.getString(R.string.ellipsis_function_block);
        } else {
            ellipsisFunctions[0] = context.getString(R.string.ellipsis_function_unblock);
        }
        // Tells the adapter to redraw so the new first label appears.
        mySpinnerAdapter.notifyDataSetChanged();
    }
}
