/*
 * Shows one subscribe button whose state depends on whether the session user is premium. Premium
 * users see a black "already subscribed" label with no click handler. Others get a listener that
 * finds the first product in the session map typed "Subscription" and passes its store id and uid
 * to the host activity's subscriptionPremium. onCreateView captures the host, then runs initViews
 * before the empty initModels, so the button is set up again each time the view is created.
 */
package co.bririnix.fragment.store;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.MainActivity;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.ProductEntity;
import co.bririnix.utils.Log;

public class SubscriptionFragment extends BaseFragment {

    private View view;
    private CustomTextView btnSubscribe;

    // ================= on view create =================================================================================================================

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_subscription, container, false);
        // The click listener calls mMainActivity, so this assignment is what lets a subscribe
        // click reach the activity.
        if (getActivity() instanceof MainActivity) {
            mMainActivity = (MainActivity) getActivity();
        }
        initViews(view);
        initModels();
        return view;
    }

    // =================== Listener ====================================================================================================================

    private View.OnClickListener subscriptionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProductEntity productEntity = null;
            // The loop stops at the first match, so when several subscription products exist, the
            // map's key iteration order decides which one is bought.
            for (String key : UserSession.getSession().getProducts().keySet()) {
                // The type comparison is exact and case-sensitive, so a product typed
                // "subscription" would not match.
                if (UserSession.getSession().getProducts().get(key).getType().equals("Subscription")) {
                    productEntity = UserSession.getSession().getProducts().get(key);
                    break;
                }
            }
            // no subscription product is available
            if (productEntity == null) {
                return;
            }
            Log.e(getClass(), "*Subscribe Clicked*/n" + productEntity.toString());

            // Only the store id and uid of the found product go to the activity; the rest of the
            // entity is used only for the log line.
            mMainActivity.subscriptionPremium(productEntity.getStoreId(), productEntity.getUid());
        }
    };

    // =================== Models & UI =================================================================================================================

    @Override
    protected void initViews(View view) {
        btnSubscribe = (CustomTextView) view.findViewById(R.id.btnSubscribe);
        // Premium status is read once per view creation, so a change while the view exists shows
        // only after the view is rebuilt.
        if (UserSession.getSession().isPremiumUser()) {
            btnSubscribe.setText(getString(R.string.subscribe_already));
            btnSubscribe.setBackgroundColor(Color.BLACK);
        } else {
            btnSubscribe.setText(getString(R.string.subscribe_now));
            btnSubscribe.setOnClickListener(subscriptionListener);
        }


    }

    @Override
    protected void initModels() {


    }

}
