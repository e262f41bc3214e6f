package co.bririnix.activities.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.configs.Key;
import co.bririnix.dialogs.AlertDialogFragment;
import co.bririnix.fragment.messages.QuestionChatFragment;
import co.bririnix.iap.IabHelper;
import co.bririnix.iap.IabResult;
import co.bririnix.iap.Purchase;
import co.bririnix.listeners.AlertListener;
import co.bririnix.models.ProductEntity;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.SubProductEntity;
import co.bririnix.permission.PermissionsActivity;
import co.bririnix.permission.PermissionsChecker;
import co.bririnix.utils.Log;
import co.bririnix.utils.preference.PreferenceUtil;
import co.bririnix.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that host fragments in R.id.content_frame and show the app's alerts.
 * Subclasses set their content view after super.onCreate and build it in initModels/initViews.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Asked for on resume by the screens that need them.
     */
    protected static final String[] PERMISSIONS = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private static final int REQUEST_CODE_PERMISSIONS = 0;
    private static final String ALERT_DIALOG_TAG = "alert_dialog";

    protected AppApplication mApplication;
    protected Fragment mContent;
    protected FragmentManager mFragmentManager;
    protected PreferenceUtil mPreferenceManager;
    protected PermissionsChecker mPermissionsChecker;
    protected AlertDialogFragment mAlertDialog;

    /**
     * The fragments put by switchContent, in back stack order.
     */
    private final List<Fragment> mFragments = new ArrayList<>();

    protected abstract void initModels(Bundle savedInstanceState);

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = AppApplication.get();
        mFragmentManager = getSupportFragmentManager();
        mPreferenceManager = PreferenceUtil.getInstance(getApplicationContext());
        mPermissionsChecker = new PermissionsChecker(this);
    }

    /**
     * Refusing a permission closes the screen that needs it. Google Play's purchase screen
     * answers under Key.IAP_REQUEST_CODE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Key.IAP_REQUEST_CODE) {
            mApplication.getIabHelper().handleActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CODE_PERMISSIONS && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            finish();
        }
    }

    protected void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE_PERMISSIONS, PERMISSIONS);
    }

    /**
     * True when no usable session exists: no profile (in memory or cached) or no auth value.
     */
    protected boolean checkUserSession() {
        UserSession session = UserSession.getSession();
        return session.getUserProfile() == null || StringUtil.isEmpty(session.getAuthenticate());
    }

    /**
     * Replaces the content with the fragment, on the back stack under its tag. The tag also
     * chooses the header (BaseFragment.initTitleBar). Returns the back stack entry id.
     */
    public int switchContent(Fragment fragment, String tag) {
        mContent = fragment;
        mFragments.add(fragment);
        return mFragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * As switchContent, opening EditProfileFragment on page jumpFragment.
     */
    public int switchContent(Fragment fragment, String tag, int jumpFragment) {
        Bundle arguments = fragment.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            fragment.setArguments(arguments);
        }
        arguments.putInt("jumpFragment", jumpFragment);
        return switchContent(fragment, tag);
    }

    /**
     * Called after a fragment pops itself, so mContent is the fragment shown again.
     */
    public void removeCurrentFragment() {
        if (!mFragments.isEmpty()) {
            mFragments.remove(mFragments.size() - 1);
        }
        mContent = mFragments.isEmpty() ? null : mFragments.get(mFragments.size() - 1);
    }

    protected void removePreviousDialog(String dialogTag) {
        try {
            Fragment fragment = mFragmentManager.findFragmentByTag(dialogTag);
            if (fragment != null) {
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            Log.e(BaseFragmentActivity.class, e.getMessage());
        }
    }

    /**
     * Alert with the app name as title and one OK button.
     */
    protected void showAlertDialog(String message) {
        showAlertDialog(getString(R.string.app_name), message, getString(R.string.ok), ALERT_DIALOG_TAG);
    }

    /**
     * Alert with one button that closes it; type is its fragment tag.
     */
    protected void showAlertDialog(String title, String message, String buttonLabel, final String type) {
        removePreviousDialog(type);
        mAlertDialog = AlertDialogFragment.newInstance(this, title, message, buttonLabel, buttonLabel, new AlertListener() {
            @Override
            public void onRightClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onLeftClick(Dialog dialog) {
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                removePreviousDialog(type);
            }
        });
        mAlertDialog.showOnlyOneButton(true);
        mAlertDialog.show(mFragmentManager, type);
    }

    /**
     * A new match: the right button opens the question chat with it.
     */
    protected void showAskQuestionsDialog(String message, final String profileMatchId) {
        removePreviousDialog(ALERT_DIALOG_TAG);
        ProfileMatchModel match = UserSession.getSession().getProfileMatches().get(profileMatchId);
        String pronoun = getString(match != null && "male".equalsIgnoreCase(match.getbProfile().getGender()) ? R.string.him : R.string.her);
        mAlertDialog = AlertDialogFragment.newInstance(this, getString(R.string.app_name), message,
                getString(R.string.cancel), getString(R.string.ask_a_question, pronoun), new AlertListener() {
                    @Override
                    public void onRightClick(Dialog dialog) {
                        dialog.dismiss();
                        ProfileMatchModel profileMatch = UserSession.getSession().getProfileMatches().get(profileMatchId);
                        if (profileMatch == null) {
                            return;
                        }
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("profile_match", profileMatch);
                        arguments.putInt("TYPE_CHAT", 1);
                        QuestionChatFragment fragment = new QuestionChatFragment();
                        fragment.setArguments(arguments);
                        switchContent(fragment, "TAG_BACK_TEXT" + profileMatch.getbProfile().getUserObjectName());
                    }

                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        removePreviousDialog(ALERT_DIALOG_TAG);
                    }
                });
        mAlertDialog.show(mFragmentManager, ALERT_DIALOG_TAG);
    }

    /**
     * The server's answer to a purchase upload.
     */
    protected void showDisplayMsg(String title, String message, boolean success) {
        showAlertDialog(StringUtil.isEmpty(title) ? getString(R.string.app_name) : title, message,
                getString(R.string.ok), ALERT_DIALOG_TAG);
    }

    /**
     * type 0: a store item (purchasableId is its sub-product's database id), 1: pick match, 2:
     * reconnect; for 1 and 2 the picked profile goes with the purchase.
     */
    public void purchaseFunction(String purchasableId, String targetProfileId, int type) {
        String storeId;
        if (type == 1) {
            storeId = UserSession.getSession().getPickMatchStoreID();
        } else if (type == 2) {
            storeId = UserSession.getSession().getReconnectStoreID();
        } else {
            storeId = getStoreId(purchasableId);
        }
        purchase(storeId, IabHelper.ITEM_TYPE_INAPP, targetProfileId, purchasableId);
    }

    public void purchaseSpark(String storeId, String sparkId) {
        purchase(storeId, IabHelper.ITEM_TYPE_INAPP, "", sparkId);
    }

    public void subscriptionPremium(String storeId, String uid) {
        purchase(storeId, IabHelper.ITEM_TYPE_SUBS, "", uid);
    }

    private String getStoreId(String purchasableId) {
        for (ProductEntity product : UserSession.getSession().getProducts().values()) {
            for (SubProductEntity subProduct : product.getSubProduct()) {
                if (subProduct.getDatabaseID().equals(purchasableId)) {
                    return subProduct.getStore_ID();
                }
            }
        }
        return null;
    }

    /**
     * Opens Google Play's purchase screen. Only a purchase whose signature verifies goes on to the
     * server; on any other answer the user is told, and nothing is uploaded or consumed.
     */
    private void purchase(String storeId, String itemType, String targetProfileId, final String purchasableId) {
        if (!UserSession.isHelperSetup || StringUtil.isEmpty(storeId)) {
            showAlertDialog(getString(R.string.iap_purchase_failed));
            return;
        }
        UserSession.setProcessingIAP(true);
        mApplication.getIabHelper().launchPurchaseFlow(this, storeId, itemType, Key.IAP_REQUEST_CODE,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        if (result.isFailure()) {
                            UserSession.setProcessingIAP(false);
                            Log.e(BaseFragmentActivity.class, "purchase: " + result.getMessage());
                            showAlertDialog(getString(R.string.iap_purchase_failed));
                            return;
                        }
                        mApplication.uploadPurchase(purchase, purchasableId);
                    }
                }, targetProfileId);
    }
}
