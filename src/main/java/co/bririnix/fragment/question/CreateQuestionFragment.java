/*
 * A question-creation screen: the user writes a question and up to four answers, of which the
 * first two are required and the last two optional. Tapping submit validates the fields, then
 * posts them as JSON through LolaRestClient.createQuestion. If the reply carries a non-empty
 * displayMessage, the screen re-fetches the user-generated question groups, merges them into the
 * UserSession cache, saves the cache and shows that message in an alert. Confirming the alert
 * closes the fragment.
 */
package co.bririnix.fragment.question;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.gui.textview.CustomEditText;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.AlertListener;
import co.bririnix.models.QuestionGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CreateQuestionFragment extends BaseFragment {
    private CustomEditText questionEdit;
    private CustomTextView submitBtn;
    private LinearLayout answerLayout;
    /**
     * Filled by initAnswerLayout in display order: the first ANSWERS_COUNT entries are the
     * required fields and the rest are optional, and validateQuestion tells them apart by index
     * alone.
     */
    private List<CustomEditText> answers = new ArrayList<CustomEditText>();
    private final int ANSWERS_COUNT = 2;
    private final int OPTIONALS_COUNT = 2;
    /**
     * Validation rejects a length greater than or equal to the limit, so at most 139 answer
     * characters and 159 question characters are accepted; a 160-character question fails.
     */
    private final int ANSWER_LIMIT = 140;
    private final int QUESTION_LIMIT = 160;

    /**
     * Passed to showAlertDialog once the merge is done. Only the right button acts, dismissing the
     * dialog and then finishing the fragment; dismissing the dialog any other way leaves the
     * screen open.
     */
    private AlertListener onCreatedListener = new AlertListener()
    {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {

        }

        @Override
        public void onLeftClick(Dialog dialog) {

        }

        @Override
        public void onRightClick(Dialog dialog)
        {
            dialog.dismiss();
            finishFragment();
        }
    };

    @Override
    protected void initViews(View view)
    {
        showCenterText(getString(R.string.create_question), "");
        questionEdit = (CustomEditText) view.findViewById(R.id.create_question_edit);
        answerLayout = (LinearLayout) view.findViewById(R.id.create_answer_layout);
        submitBtn = (CustomTextView) view.findViewById(R.id.submit_question);
        submitBtn.setOnClickListener(submitListener);
    }

    /**
     * Must run after initViews, because it appends to answerLayout. It builds the required fields
     * first, then the optional ones, and loads the typeface once so every field shares it.
     */
    private void initAnswerLayout()
    {
        answers.clear();
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/Brandon_med.otf");
        for (int i = 0; i < ANSWERS_COUNT; i++)
        {
            CustomEditText editText = new CustomEditText(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 10);
            editText.setLayoutParams(params);
            editText.setTextColor(Color.BLACK);
            editText.setTypeface(typeface);
            editText.setHintTextColor(getResources().getColor(R.color.gray_med));
            // The required hints are numbered from one, so this loop labels fields 1 and 2.
            editText.setHint(String.format(getString(R.string.create_question_required), "" + (i + 1)));
            editText.setBackgroundColor(Color.WHITE);
            answerLayout.addView(editText);
            answers.add(editText);
        }
        for (int i = 0; i < OPTIONALS_COUNT; i++)
        {
            CustomEditText editText2 = new CustomEditText(getActivity());
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.setMargins(0, 0, 0, 10);
            editText2.setLayoutParams(params2);
            editText2.setTextColor(Color.BLACK);
            editText2.setBackgroundColor(Color.WHITE);
            editText2.setTypeface(typeface);
            editText2.setHintTextColor(getResources().getColor(R.color.gray_med));
            // The optional numbering continues after the required fields: i=0 gives 0+2+1=3 and
            // i=1 gives 4.
            editText2.setHint(String.format(getString(R.string.create_question_optional), "" + (i + ANSWERS_COUNT + 1)));
            answerLayout.addView(editText2);
            answers.add(editText2);
        }
    }

    @Override
    protected void initModels()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initViews looks up answerLayout, and initAnswerLayout then fills it.
        View view = inflater.inflate(R.layout.fragment_create_question, container, false);
        initViews(view);
        initAnswerLayout();
        initModels();
        return view;
    }

    /**
     * Each group in communityMap replaces the cached group under the same key, and the cache is
     * saved once after the loop. A null or empty map returns early, so nothing is saved.
     */
    private void mergeQuestionGroup(Map<String, QuestionGroup> communityMap)
    {
        if (communityMap == null || communityMap.size() == 0)
            return;
        Iterator<String> communityKeys = communityMap.keySet().iterator();
        Map<String, QuestionGroup> cacheGroups = UserSession.getSession().getQuestionGroup();
        while (communityKeys.hasNext())
        {
            String key = communityKeys.next();
            QuestionGroup tempGroup = communityMap.get(key);
            if (cacheGroups.containsKey(key))
            {
                List<String> questionKeys = new ArrayList<String>(tempGroup.questionModels.keySet());
                for (String questionKey : questionKeys)
                    tempGroup.questionModels.put(questionKey, tempGroup.questionModels.get(questionKey));
            }
            // The shared question map is cleared and refilled on every pass. After the loop it
            // holds only the questions of the last group the iterator visited.
            UserSession.getSession().getQuestionMap().clear();
            UserSession.getSession().getQuestionMap().putAll(tempGroup.questionModels);
            cacheGroups.put(key, tempGroup);
        }
        UserSession.getSession().saveQuestionsCache();
    }

    /**
     * Carries displayMessage into the nested response handler. The local m is assigned twice, so
     * it is not effectively final and cannot be captured by the inner class.
     */
    private String message = null;

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            // When validation fails it has already shown a toast, and no request is sent.
            if (validateQuestion())
            {
                LolaRestClient.createQuestion(getActivity(), UserSession.getSession().getProfileId(), UserSession.getSession().getAuthenticate(),
                        generateJson().toString(), new CheckableAsyncHttpResponseHandler(getActivity())
                {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                    {
                        super.onSuccess(statusCode, headers, response);
                        // The follow-up fetch and the alert happen only when displayMessage is
                        // present and non-empty. Any other successful reply ends the flow
                        // silently, with the fragment left open.
                        if (response != null && response.has("displayMessage"))
                        {
                            String m = null;
                            // If getString throws, m stays null and the follow-up is skipped.
                            try
                            {
                                m = response.getString("displayMessage");
                            }
                            catch (Exception ex)
                            {
                            }

                            if (m != null && !m.equals(""))
                            {
                                message = m;
                                LolaRestClient.getUGCQuestion(UserSession.getSession().getProfileId(),
                                        UserSession.getSession().getAuthenticate(), "", "", "", "",
                                        new CheckableAsyncHttpResponseHandler(getActivity())
                                {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        super.onSuccess(statusCode, headers, response);
                                        // The response is parsed into groups keyed by string,
                                        // merged into the session, and only then is the saved
                                        // message shown.
                                        Map<String, QuestionGroup> groupMap = JSONConvert.parseListQuestionGroups(response);
                                        mergeQuestionGroup(groupMap);
                                        showAlertDialog(message, onCreatedListener);
                                    }

                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                        // Only this nested handler hides the progress indicator;
                                        // the outer onFinish just calls super.
                                        DialogUtils.hideProgressLoading();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
                                    {
                                        super.onFailure(statusCode, headers, throwable, errorResponse);
                                    }
                                });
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
                    }
                });
            }
        }
    };

    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns false. For
     * the question: null or empty, then whitespace-only, then the length limit. For the answers:
     * each required field must be non-blank and under ANSWER_LIMIT. An optional field is
     * length-checked only when it is non-empty.
     */
    private boolean validateQuestion()
    {
        if (questionEdit.getText() == null || questionEdit.getText().toString().equals(""))
        {
            myToast.show(getActivity(), getString(R.string.create_question_null));
            return false;
        }
        if (questionEdit.getText().toString().trim().equals(""))
        {
            myToast.show(getActivity(), getString(R.string.create_question_null));
            return false;
        }
        // The length is measured before trimming, so surrounding spaces count toward the limit.
        if (questionEdit.getText().length() >= QUESTION_LIMIT)
        {
            myToast.show(getActivity(), getString(R.string.create_question_limit));
            return false;
        }
        for (int i = 0; i < answers.size(); i++)
        {
            String temp = answers.get(i).getText().toString();
            if (i < ANSWERS_COUNT)
            {
                if (temp == null || temp.equals(""))
                {
                    myToast.show(getActivity(), getString(R.string.create_answer_null));
                    return false;
                }
                if (temp.trim().equals(""))
                {
                    myToast.show(getActivity(), getString(R.string.create_answer_null));
                    return false;
                }
                if (temp.length() >= ANSWER_LIMIT)
                {
                    myToast.show(getActivity(), getString(R.string.create_answer_limit));
                    return false;
                }
            }
            else
            {
                // A whitespace-only optional answer passes here and is later dropped by
                // generateJson; for example, "  " is accepted but never sent.
                if (temp != null && !temp.equals(""))
                {
                    if (temp.length() >= ANSWER_LIMIT)
                    {
                        myToast.show(getActivity(), getString(R.string.create_answer_limit));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Builds the request body with a trimmed description and an answers array that keeps list
     * order and skips blank fields. For example, the answers "Yes", "No", "" and "  " produce an
     * array of two entries.
     */
    private JSONObject generateJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("description", questionEdit.getText().toString().trim());
            JSONArray array = new JSONArray();
            for (CustomEditText editText : answers)
            {
                if (editText.getText() != null && !editText.getText().toString().trim().equals(""))
                {
                    // Unlike the description, the answer text is put without trimming, so leading
                    // and trailing spaces are kept.
                    JSONObject temp = new JSONObject().put("answer", editText.getText());
                    array.put(temp);
                }
            }
            json.put("answers", array);
        }
        catch (Exception ex)
        {

        }
        return json;
    }
}
