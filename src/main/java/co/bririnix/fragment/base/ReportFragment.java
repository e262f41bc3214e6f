/*
 * Lets the user report either a user or a question, picked by targetId, by choosing a reason from
 * a spinner and optionally adding a comment. onCreateView reads type and targetId from the
 * arguments and sets up the views, including turning the activity's header text button into this
 * screen's submit action. onActivityCreated then loads the reason labels and their matching keys
 * for that type and fills the spinner. On submit, the selected spinner position indexes both
 * arrays, the key and comment are posted as JSON through LolaRestClient under a progress dialog
 * the user cannot dismiss, and a title and message from the server are shown when both are
 * present.
 */
package co.bririnix.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.MySpinnerAdapter;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.gui.textview.CustomEditText;
import co.bririnix.gui.textview.CustomTextView;

import org.apache.http.Header;
import org.json.JSONObject;

public class ReportFragment extends BaseFragment {

    /**
     * reasons and reasonsKey are parallel arrays: the label at index i is shown in the spinner and
     * the key at the same index is sent. Starting them empty keeps the adapter and the length
     * check free of null when type matches neither constant.
     */
    private String[] reasons = new String[0];
    private String[] reasonsKey = new String[0];
    private String targetId = "";
    /**
     * Stays 0 when the arguments have no type, which matches neither USER nor QUESTION. Then no
     * reasons load and report() sends nothing.
     */
    private int type = 0;
    private final int USER = 1;
    private final int QUESTION = 2;
    private CustomEditText comment;

    private Spinner reasonSpinner;
    private CustomTextView title;
    /**
     * Starts at 0 to match the spinner's first item, and is updated only by the selection
     * listener.
     */
    private int selectedReasonPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
            targetId = bundle.getString("targetId");
        } else {
            finishFragment();
        }
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because it fills reasonSpinner, which initViews only
        // assigns during onCreateView, and onActivityCreated comes after that.
        initModels();
    }

    @Override
    protected void initViews(View view) {
        reasonSpinner = view.findViewById(R.id.reasonSpinner);
        // The header button belongs to the activity, so this fragment replaces its text and click
        // listener for as long as it is shown.
        mMainActivity.getmBaseTextHeaderBtn().setText(getString(R.string.submit));
        title = view.findViewById(R.id.report_title);
        mMainActivity.getmBaseTextHeaderBtn().setOnClickListener(submitListener);
        comment = view.findViewById(R.id.report_comment);

        if (type == USER) {
            title.setText(getString(R.string.report_description));
        } else if (type == QUESTION) {
            title.setText(getString(R.string.report_question_description));
        }
    }

    @Override
    protected void initModels() {
        if (type == USER) {
            reasons = getResources().getStringArray(R.array.report_user_reason);
            reasonsKey = getResources().getStringArray(R.array.report_user_reason_key);
        } else if (type == QUESTION) {
            reasons = getResources().getStringArray(R.array.report_question_reason);
            reasonsKey = getResources().getStringArray(R.array.report_question_reason_key);
        }

        // Built after the arrays are chosen, so the spinner shows the labels for the current type.
        MySpinnerAdapter adapter = new MySpinnerAdapter(getActivity(), R.layout.spinner_item, reasons);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        reasonSpinner.setAdapter(adapter);
        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedReasonPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /* listeners */
    private View.OnClickListener submitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The last reason requires a comment
            if (selectedReasonPosition == reasons.length-1) {
                // Only the last reason needs a comment. With 5 reasons, position 4 and an empty
                // comment show a toast and send nothing. With no reasons loaded, length-1 is -1,
                // which never equals a position, so no comment is required.
                if (comment.getText().toString().isEmpty()) {
                    myToast.show(getActivity(), getString(R.string.report_no_msg));
                }
                else {
                    report();
                }
            }
            else {
                report();
            }
        }
    };

    /* methods */
    private void report() {
        // Any other type value falls through both cases and sends no request.
        switch (type) {
            case USER:
                reportUser();
                break;
            case QUESTION:
                reportQuestion();
                break;
        }
    }

    private void reportQuestion() {
        JSONObject params = new JSONObject();
        try {
            // The key is looked up by spinner position, so each key array must have at least as
            // many entries as its label array.
            params.put("reportedQuestionReason", reasonsKey[selectedReasonPosition]);
            params.put("comment", comment.getText().toString());
        } catch (Exception e) {
        }
        // Stays up until onFinish hides it. onFinish runs after both success and failure.
        DialogUtils.showCannotDismissProgressLoading(getActivity());

        LolaRestClient.reportQuestion(
                getActivity()
                , UserSession.getSession().getProfileId()
                , targetId
                , UserSession.getSession().getAuthenticate()
                , params.toString()
                , new CheckableAsyncHttpResponseHandler(getActivity()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response != null) {

                            // Cleared first so a title or message from an earlier report cannot
                            // pass the check below.
                            responseTitle = null;
                            responseMsg = null;
                            try {
                                // getString throws when a key is missing. The catch then leaves
                                // the missing field null, so no result dialog is shown.
                                responseTitle = response.getString("displayTitle");
                                responseMsg = response.getString("displayMessage");
                            } catch (Exception e) {
                            }
                            // Both strings must be present and non-empty, otherwise no dialog is
                            // shown.
                            if (responseMsg != null && !responseMsg.isEmpty() && responseTitle != null && !responseTitle.isEmpty()) {
                                showReportResultDialog(responseTitle, responseMsg, getString(R.string.gotit));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Failure handling is left to CheckableAsyncHttpResponseHandler.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtils.hideProgressLoading();
                    }

        });
    }

    private void reportUser() {
        JSONObject params = new JSONObject();
        try {
            // Same flow as reportQuestion, but the reason goes under reportedUserReason and the
            // request goes to reportUserProfile.
            params.put("reportedUserReason", reasonsKey[selectedReasonPosition]);
            params.put("comment", comment.getText().toString());
        } catch (Exception e) {
        }
        DialogUtils.showCannotDismissProgressLoading(getActivity());

        LolaRestClient.reportUserProfile(
                getActivity()
                , UserSession.getSession().getProfileId()
                , targetId
                , UserSession.getSession().getAuthenticate()
                , params.toString()
                , new CheckableAsyncHttpResponseHandler(getActivity()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response != null) {

                            responseTitle = null;
                            responseMsg = null;
                            try {
                                responseTitle = response.getString("displayTitle");
                                responseMsg = response.getString("displayMessage");
                            } catch (Exception e) {
                            }
                            if (responseMsg != null && !responseMsg.isEmpty() && responseTitle != null && !responseTitle.isEmpty()) {
                                showReportResultDialog(responseTitle, responseMsg, getString(R.string.gotit));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtils.hideProgressLoading();
                    }

                });
    }

    /**
     * Shared by both success handlers and written only inside them.
     */
    private String responseTitle = null;
    private String responseMsg = null;
}
