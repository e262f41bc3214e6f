/*
 * Shows the spark store: a logo, a description and one purchase view per sub spark, all taken from
 * the spark model kept in UserSession. When no model is cached, or the needRefresh argument is
 * set, a pull-to-refresh list is shown instead. Pulling fetches the model, stores it in the
 * session and swaps the list for the spark info. A purchase tap in a sub spark view reaches
 * OnSparkPurchase, which passes available items on to MainActivity.
 */
package co.bririnix.fragment.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.SparkPullRefreshAdapter;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.gui.SparkPullRefreshListView;
import co.bririnix.gui.customviews.SubSparkView;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.OnSparkPurchaseListener;
import co.bririnix.models.SparkModel;
import co.bririnix.models.SubSparkModel;
import co.bririnix.utils.Log;

import com.bumptech.glide.Glide;

import org.apache.http.Header;
import org.json.JSONObject;

public class SparkFragment extends BaseFragment implements OnSparkPurchaseListener {

    private SparkModel sparkModel;

    /**
     * PullRefreshListView
     */
    private SparkPullRefreshListView pullRefreshListView;
    private SparkPullRefreshAdapter pullRefreshAdapter;

    private LinearLayout sparkLayout;
    private ImageView sparkLogo;
    private CustomTextView sparkDescription;

    private ScrollView sparkInfoLayout;

    /**
     * Read from the needRefresh argument. It forces the pull-to-refresh list even when a model is
     * cached, until a refresh brings a model.
     */
    private boolean needRefresh = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spark, container, false);
        if (getArguments() != null) {
            needRefresh = getArguments().getBoolean("needRefresh", false);
        }

        // initModels must run first, because initViews chooses between the list and the spark info
        // based on sparkModel.
        initModels();
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initModels() {
        sparkModel = UserSession.getSession().getSparkModel();
    }

    @Override
    protected void initViews(View view) {
        pullRefreshListView = (SparkPullRefreshListView) view.findViewById(R.id.lv_spark_load);
        pullRefreshAdapter = new SparkPullRefreshAdapter(getActivity());
        pullRefreshListView.setAdapter(pullRefreshAdapter);

        sparkLayout = (LinearLayout) view.findViewById(R.id.layout_spark);
        sparkLogo = (ImageView) view.findViewById(R.id.spark_logo);
        sparkDescription = (CustomTextView) view.findViewById(R.id.spark_description);

        sparkInfoLayout = (ScrollView) view.findViewById(R.id.layout_spark_info);

        Log.e(getClass(), "Cuurent Updateon = " + UserSession.getSession().getUpdateOnSpark());

        pullRefreshListView.setonRefreshListener(new SparkPullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull shows a progress dialog the user cannot dismiss. It then requests
                // spark data with the profile ID, the auth value and the last saved update stamp.
                DialogUtils.showCannotDismissProgressLoading(getActivity());
                LolaRestClient.getSpark(UserSession.getSession().getProfileId(),
                        UserSession.getSession().getAuthenticate(), new CheckableAsyncHttpResponseHandler(getActivity()) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        // A response without success, or one that fails to convert, leaves the
                        // session model unchanged, so an earlier cached model is still shown
                        // below.
                        if (response != null && response.has("success")) {
                            Log.e(getClass(), "Convert sparkModel");
                            SparkModel model = JSONConvert.convertSpark(response);

                            if (model != null) {
                                UserSession.getSession().setSparkModel(model);
                                String updateOn = JSONConvert.parseUpdateOn(response);
                                Log.e(getClass(), "updateOn = " + updateOn);
                                UserSession.getSession().setUpdateOnDateSpark(updateOn);
                            }
                        }

                        // Reloads sparkModel from the session before initSpark so the new data is
                        // drawn, then clears needRefresh.
                        if (UserSession.getSession().getSparkModel() != null) {
                            initModels();
                            initSpark();

                            sparkInfoLayout.setVisibility(View.VISIBLE);
                            pullRefreshListView.setVisibility(View.GONE);

                            needRefresh = false;
                        } else {
                            // Ends the pull animation when there is still nothing to show.
                            // onFinish below also ends it and hides the progress dialog.
                            pullRefreshListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        pullRefreshListView.onRefreshComplete();
                        DialogUtils.hideProgressLoading();
                    }
                }, UserSession.getSession().getUpdateOnSpark());
            }
        });

        // Example: with no cached model, the info pane is hidden and the user must pull to load.
        // With a cached model and needRefresh false, the info is drawn at once.
        if (sparkModel == null || needRefresh) {
            sparkInfoLayout.setVisibility(View.GONE);
            pullRefreshListView.setVisibility(View.VISIBLE);
        } else {
            initSpark();
        }
    }

    private void initSpark() {
        if (sparkModel == null) {
            return;
        }

        // The logo loads only for a non-empty URL, otherwise sparkLogo keeps its inflated image.
        // sparks_logo replaces a failed load.
        if (sparkModel.getImageUrl() != null && !sparkModel.getImageUrl().isEmpty()) {
            Glide.with(this)
                    .load(sparkModel.getImageUrl())
                    .error(R.drawable.sparks_logo)
                    .into(sparkLogo);
        }

        sparkDescription.setText(sparkModel.getDescription());

        // Each sub spark becomes a SubSparkView scaled to 90 percent and added to sparkLayout,
        // with this fragment as its purchase listener.
        for (SubSparkModel subSpark : sparkModel.getSubSparkModelList()) {
            SubSparkView v = new SubSparkView(getActivity(), subSpark, this);
            v.setScaleX(0.9f);
            v.setScaleY(0.9f);
            sparkLayout.addView(v);
        }

    }

    @Override
    public void OnSparkPurchase(SubSparkModel subSparkModel) {
        Log.e(getClass(), subSparkModel.getButtonName());

        // Unavailable items are only logged. Available ones pass their store ID and own ID to
        // purchaseSpark through the inherited mMainActivity.
        if (subSparkModel.isAvailable()) {
            mMainActivity.purchaseSpark(subSparkModel.getStoreId(), subSparkModel.getId());
        }
    }

}
