/*
 * Walks the user through a fixed sequence of coach-mark pictures, then starts a data
 * synchronization before opening the main screen. onCreate restores the saved index. initViews
 * then wires the tap handler, and initData fills cm_list from the coach_mark_list array and shows
 * the current picture. Every picture change goes through sentData, which posts a message that
 * MainHandler turns into the picture's background. After the last picture is tapped, a progress
 * dialog appears and the outcome arrives as a local broadcast, which DataChangeReceiver handles
 * only between onResume and onPause.
 */
package co.bririnix.activities.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.bririnix.R;
import co.bririnix.activities.MainActivity;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.utils.MyToast;
import co.bririnix.utils.intent.LaunchIntent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class CoachMarkActivity extends BaseFragmentActivity {
    private ImageView cm_next, cm_picture;
    private LinearLayout cm_layout;
    private CustomTextView cm_text;
    private TypedArray cm_source;
    private MyToast myToast;
    
    /**
     * Position in cm_list of the picture on screen; it is saved in onSaveInstanceState and read
     * back in onCreate.
     */
    private int currentIndex = 0;
    private List<Integer> cm_list = new ArrayList<>();
    private final String indexKey = "indexKey";
    public static final int switchPicture = 18;
    /**
     * Created with the activity, so it binds to the looper of the thread building the activity,
     * normally the main thread, where view changes must run.
     */
    private final Handler picHandler = new MainHandler(this);
    private final DataChangeReceiver mDataReceiver = new DataChangeReceiver();
    
    @Override
    protected void initModels(Bundle savedInstanceState) {
    }
    
    @Override
    protected void initViews() {
        this.cm_next = (ImageView)findViewById(R.id.coach_mark_btn);
        this.cm_picture = (ImageView)findViewById(R.id.coach_mark_pic);
        this.cm_layout = (LinearLayout)findViewById(R.id.coach_mark_layout);
        this.cm_text=(CustomTextView)findViewById(R.id.coach_mark_txt);
        
        this.cm_text.setText(R.string.cm_next);
        
        this.cm_layout.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("boxing")
            @Override
            public void onClick(View v) {
            	// Example with 4 pictures: a tap at index 2 switches the label to done and moves
            	// to index 3, and the next tap at index 3 falls into the else branch and starts
            	// the sync instead of advancing.
            	if (currentIndex == cm_list.size()-2) {
            		cm_text.setText(R.string.cm_done);
                }
                if (currentIndex < (cm_list.size() - 1)) {
                    currentIndex = currentIndex + 1;
                    sentData(currentIndex);
                } else {
                    // The dialog stays up until the receiver gets action 10 or 6 and hides it.
                    DialogUtils.showProgressLoading(CoachMarkActivity.this);
                    mApplication.callSynchronizeDataService(5);
                }
            }
        });
        
        // Runs after the views are found because it sets cm_text and posts the first picture.
        initData();
    }
    
    @Override
    public void onClick(View v) {
    }
    
    @SuppressWarnings("boxing")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the current coach mark index in case the activity is recreated
        outState.putInt("currentIndex", this.currentIndex);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        myToast = new MyToast();
        
        // Registered data receiver
        registerDateReceiver();
    }
    
    @SuppressWarnings("boxing")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_coachmark);

        // Read before initViews so that initData shows the restored picture instead of the first
        // one.
        if (savedInstanceState != null) {
            this.currentIndex = savedInstanceState.getInt("currentIndex", 0);
        }
        
        // Initialize layout
        initViews();
    }
    
    /**
     * Each entry becomes a drawable resource id, and an entry that is not a resource gives 0. The
     * picture at the current index is shown once the list is filled.
     */
    private void initData() {
        cm_source = getResources().obtainTypedArray(R.array.coach_mark_list);
        for (int i = 0; i < cm_source.length(); i++) {
            cm_list.add(cm_source.getResourceId(i, 0));
        }
        // The typed array must be recycled once read; the ids already sit in cm_list.
        cm_source.recycle();
        // Restores the done label after recreation on the last picture, for example index 3 of 4,
        // while a fresh start at index 0 keeps the next label.
        if (currentIndex > 0 && currentIndex == cm_list.size() - 1) {
            cm_text.setText(R.string.cm_done);
        }
        sentData(currentIndex);
    }
    
    /**
     * The index travels in the message bundle, so the picture changes on a later pass of the
     * looper, not inside this call.
     */
    private void sentData(int value) {
    	Message message = new Message();
    	Bundle bundle = new Bundle();
        bundle.putInt(indexKey, value);
        message.setData(bundle);
        message.what = switchPicture;
    	picHandler.sendMessage(message);
	}
    
    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity in
     * memory.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<CoachMarkActivity> mActivity;
        
        public MainHandler(CoachMarkActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }
        
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CoachMarkActivity activity = this.mActivity.get();
            if (msg.what == switchPicture) {
            	// The index read back from the bundle is used directly as a position in cm_list,
            	// so it has to lie between 0 and size minus 1.
            	activity.cm_picture.setBackgroundResource(activity.cm_list.get(msg.getData().getInt(activity.indexKey)));
            }
        }
    }
    
    /**
     * An inner class rather than a static one, because it calls finish and uses myToast from the
     * enclosing activity.
     */
    private class DataChangeReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent data) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // A missing action key reads as 0 and falls to default, which does nothing.
                int action = bundle.getInt("action");
                // Handle by each actions

                switch (action) {
                    case 10: {
                        // Data synchronized: open the main screen
                        Bundle bundlePrim = new Bundle();
                        bundlePrim.putInt("action", 5);
                        // FLAG_ACTIVITY_NEW_TASK is included because the launch goes through the
                        // application context, not an activity.
                        LaunchIntent.start(getApplicationContext(), MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, bundlePrim);
                        DialogUtils.hideProgressLoading();
                        CoachMarkActivity.this.finish();
                        break;
                    }
                    case 6:
                        // myToast is created in onResume before the receiver is registered, so it
                        // already exists whenever this branch runs.
                        myToast.show(CoachMarkActivity.this, R.string.message_error_cant_extract_server_response);
                        DialogUtils.hideProgressLoading();
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    private void registerDateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_handle_result");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mDataReceiver, filter);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so results that arrive while the screen is
        // paused are not handled.
        unregisterDataReceiver();
    }
    
    private void unregisterDataReceiver() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mDataReceiver);
    }
}
