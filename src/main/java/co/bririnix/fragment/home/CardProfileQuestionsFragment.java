/*
 * Shows one randomly picked profile question at a time, with one tappable row per answer, and
 * posts the chosen answer to the server. initModels reads the answerable ids and the question map
 * from UserSession, setQuestion picks a random id that has a loaded question, and initQuestion
 * builds the question text and answer rows. After a successful post the answered id leaves ids and
 * the next question is brought in through a two-step animation. The static index and QUESTION_ID
 * fields hold the current pick and are shared by every instance. A local broadcast receiver,
 * active only between onResume and onPause, reloads the data on action 36 and is throttled to once
 * per 5 seconds.
 */
package co.bririnix.fragment.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.QuestionModel;
import co.bririnix.services.SynchronizeDataService;
import co.bririnix.utils.Log;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CardProfileQuestionsFragment extends BaseFragment {
    private Map<String, QuestionModel> questionMap = null;
    private List<String> ids;
    private LinearLayout layoutAnswers;
    private RelativeLayout layoutNull;
    private CustomTextView questionTv;
    private RelativeLayout layoutProgressBar;
    private FrameLayout layoutQuestion;
    private LayoutInflater mInflater;
    private Animation upfromTopAnim;
    private Animation uptoTopAnim;
    private Handler mHandler;
    private View viewbar;
    // Position in ids and id of the question currently shown
    private static int index = 0;
    private static String QUESTION_ID;

    private final DataChangeReceiver mDataReceiver = new DataChangeReceiver();
    /**
     * Time in milliseconds of the last accepted refresh broadcast. Zero means none has been
     * accepted yet. It is static, so the 5 second window is shared by all instances.
     */
    private static long lastTimestampForHandingRequest = 0;

    public CardProfileQuestionsFragment() {
    }

    @Override
    protected void initModels() {
        // The overlay is touched before the isAdded check, so initViews must already have run.
        // onCreateView guarantees this.
        layoutProgressBar.setVisibility(View.VISIBLE);
        if (!isAdded()) {
            return;
        }
        // An empty list leads to the cache call, and the list is then read again from the session.
        ids = UserSession.getSession().getAnswerableIds();
        if (ids.isEmpty()) {
            UserSession.getSession().getAnswerableIdsCache();
            ids = UserSession.getSession().getAnswerableIds();
        }

        // When there are still no ids, questionMap is left as it was and the method returns early.
        // setQuestion then finds ids empty and requests a sync.
        if (ids.isEmpty()) {
            layoutNull.setVisibility(View.VISIBLE);
            layoutProgressBar.setVisibility(View.GONE);
            DialogUtils.hideProgressLoading();
            return;
        }

        // Same pattern for the question map: it is read, and if it is empty the cache method is
        // called and the map is read again.
        questionMap = UserSession.getSession().getQuestionMap();
        if (questionMap.isEmpty()) {
            UserSession.getSession().getQuestionCache();
            questionMap = UserSession.getSession().getQuestionMap();
        }
        DialogUtils.hideProgressLoading();
    }

    @Override
    protected void initViews(View v) {
        layoutNull = (RelativeLayout) v.findViewById(R.id.layout_null);
        layoutQuestion = (FrameLayout) v
                .findViewById(R.id.layout_question);
        layoutAnswers = (LinearLayout) v
                .findViewById(R.id.layout_answer_container);
        viewbar = v.findViewById(R.id.view_bar);
        // Replaces the bar's layout params with full width and a height of 20 pixels, since
        // LayoutParams sizes are in pixels.
        viewbar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 20));
        questionTv = (CustomTextView) v.findViewById(R.id.tv_question);
        layoutProgressBar = (RelativeLayout) v
                .findViewById(R.id.layout_progress_bar);
        // Swallow touches while the progress overlay is shown
        layoutProgressBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                return true;
            }
        });
        // Tapping the empty view shows the overlay and requests sync 36. It then reloads the
        // question cache and requests sync 22 only if the map is non-empty. The overlay is hidden
        // later by setQuestion or initQuestion, which run when the receiver gets action 36.
        layoutNull.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layoutProgressBar.setVisibility(View.VISIBLE);
                AppApplication.get().callSynchronizeDataService(36);

                UserSession.getSession().getQuestionCache();
                questionMap = UserSession.getSession().getQuestionMap();
                if (!questionMap.isEmpty()) {
                    AppApplication.get().callSynchronizeDataService(22);
                }
            }
        });

        upfromTopAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.up_from_top);
        // ZORDER_BOTTOM draws the animated content beneath other content. setFillAfter keeps the
        // final transformation after the animation ends, which is why postAnswer clears the
        // animation on layoutQuestion once each one finishes.
        upfromTopAnim.setZAdjustment(Animation.ZORDER_BOTTOM);
        upfromTopAnim.setFillAfter(true);

        uptoTopAnim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.up_to_top);
        uptoTopAnim.setZAdjustment(Animation.ZORDER_BOTTOM);
        uptoTopAnim.setFillAfter(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate on the main thread, so the delayed 500 ms step in postAnswer runs on
        // the UI thread.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_profile_questions, container,
                false);
        initViews(view);
        // Kept so initQuestion can inflate answer rows. It is only set here, so initQuestion
        // depends on onCreateView having run.
        mInflater = inflater;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: models must be loaded before setQuestion tests ids and questionMap.
        initModels();
        setQuestion();
    }

    protected void setQuestion() {
        // With no data, the empty view is shown, the overlay is hidden, and a sync with code 22 is
        // requested.
        if (questionMap == null || questionMap.isEmpty() || ids == null
                || ids.isEmpty() || !hasLoadedQuestion()) {

            layoutNull.setVisibility(View.VISIBLE);
            layoutProgressBar.setVisibility(View.GONE);
            AppApplication.get().callSynchronizeDataService(22);
            DialogUtils.hideProgressLoading();

            return;
        }

        // getIndex gives a uniform position in ids. For example, with 5 ids it returns one of 0 to
        // 4.
        index = getIndex();

        QuestionModel questionModel = questionMap.get(ids.get(index));
        // Draws random positions until one maps to a loaded question. The check above ensures at
        // least one id in ids has an entry in questionMap.
        while (questionModel == null) {
            index = getIndex();
            questionModel = questionMap.get(ids.get(index));
        }

        // QUESTION_ID is stored so that postAnswer can still find the shown question if index no
        // longer fits ids.
        QUESTION_ID = questionModel.id;

        initQuestion(questionModel);
    }

    /**
     * Returns without effect on null. When the fragment is not added, only the visibility of the
     * three layouts is set, and no rows are built.
     */
    private void initQuestion(final QuestionModel question) {
        if (question == null) {
            return;
        }
        if (isAdded()) {
            layoutAnswers.removeAllViews();

            // The question line is the q_point string, a space, and the question description.
            StringBuffer question_str = new StringBuffer(
                    getString(R.string.q_point)).append(" ").append(
                    question.description);
            questionTv.setText(question_str.toString());

            int size = question.answerlist.size();
            // One inflated row per answer, in list order. Every row but the last gets
            // answer_selector, and the last gets answer_bottom_selector. For example, with 3
            // answers, rows 0 and 1 use the first and row 2 the bottom one.
            for (int i = 0; i < size; i++) {
                View item = mInflater.inflate(R.layout.item_profile_question,
                        null, false);
                // Each listener needs its own copy of i, so each row posts the answer at its own
                // position.
                final int position = i;
                TextView tv = (TextView) item.findViewById(R.id.tv_answer);
                tv.setText(question.answerlist.get(i).description);
                tv.setTextColor(getResources().getColor(R.color.violet));
                if (i != size - 1) {
                    tv.setBackgroundResource(R.drawable.answer_selector);
                } else {
                    tv.setBackgroundResource(R.drawable.answer_bottom_selector);
                }

                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sendAnswer(question.id,
                                question.answerlist.get(position).id,
                                question.answerlist.get(position).description);
                    }
                });

                layoutAnswers.addView(item);
            }
            // Once the rows are built, the answers are shown and both the empty view and the
            // overlay are hidden.
            layoutNull.setVisibility(View.GONE);
            layoutProgressBar.setVisibility(View.GONE);
            layoutAnswers.setVisibility(View.VISIBLE);
        } else {
            layoutNull.setVisibility(View.VISIBLE);
            layoutProgressBar.setVisibility(View.VISIBLE);
            layoutAnswers.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true as soon as any id in ids has a non-null entry in questionMap. It returns false
     * for an empty list. The random-pick loops in setQuestion and postAnswer rely on a true result
     * here to end.
     */
    private boolean hasLoadedQuestion() {
        for (String id : ids) {
            if (questionMap.get(id) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new Random is made on each call. The method returns 0 for a null or empty list, and the
     * callers check that ids is non-empty before they index it.
     */
    private int getIndex() {
        Random random = new Random();
        int index = (ids == null || ids.isEmpty() ? 0 : random
                .nextInt(ids.size()));
        return index;
    }

    /**
     * Shows the blocking overlay and hides the empty view before the request goes out. onFinish
     * hides the overlay again.
     */
    private void sendAnswer(String questionId, String questionAnswerID,
                            String answer) {
        layoutProgressBar.setVisibility(View.VISIBLE);
        layoutNull.setVisibility(View.GONE);
        postAnswer(questionId, questionAnswerID, answer);
    }

    private void postAnswer(String questionId, String questionAnswerID,
                            String answer) {
        // The body holds the profile id, the question id, the answer id and the answer text. A
        // JSONException is swallowed, so the body would then hold only the fields put before the
        // failure.
        JSONObject obj = new JSONObject();
        try {
            obj.put("profileId", UserSession.getSession().getProfileId());
            obj.put("questionId", questionId);
            obj.put("questionAnswerId", questionAnswerID);
            obj.put("answer", answer);
        } catch (JSONException e) {
        }

        // Posted with the session's authentication value. The handler is built with the current
        // activity.
        LolaRestClient.postProfileQuestion(getActivity(), UserSession
                        .getSession().getAuthenticate(), obj.toString(),
                new CheckableAsyncHttpResponseHandler(getActivity()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.i(getClass(), response.toString());

                        // Only a response that JSONConvert judges successful changes ids or the
                        // shown question. Otherwise only onFinish runs and hides the overlay.
                        if (JSONConvert.isResponseSuccess(response)) {
                            // Drop the answered question from the pending ids
                            try {
                                // index may point past the end when ids was reloaded or shrunk
                                // after the pick, so the shown question is then looked up by
                                // QUESTION_ID. Otherwise the answered id is removed by value.
                                if (index >= ids.size()) {
                                    // Linear search for QUESTION_ID, removing the first match. For
                                    // example, with ids ["a","b"], index 3 and QUESTION_ID "b", it
                                    // removes position 1. If there is no match, ids is left
                                    // unchanged.
                                    boolean isExist = false;
                                    int indexItem = 0;
                                    for (int i = 0; i < ids.size(); i++) {
                                        if (ids.get(i).equals(QUESTION_ID)) {
                                            isExist = true;
                                            indexItem = i;
                                            break;
                                        }
                                    }
                                    if (isExist) {
                                        ids.remove(indexItem);
                                    }

                                } else {
                                    // questionId is a String, so remove(Object) removes the
                                    // answered id by value, not by position.
                                    ids.remove(questionId);
                                }
                            } catch (Exception e) {
                            }
                            // With no loadable question left, the empty view is shown. Unlike
                            // setQuestion, no sync is requested here.
                            if (ids.isEmpty() || !hasLoadedQuestion()) {
                                layoutNull.setVisibility(View.VISIBLE);
                                layoutProgressBar.setVisibility(View.GONE);
                            } else {
                                // The next question is picked and QUESTION_ID updated before any
                                // animation runs, so a second answer posted during the transition
                                // uses the new pick.
                                index = getIndex();
                                QuestionModel questionModel = questionMap
                                        .get(ids.get(index));
                                while (questionModel == null) {
                                    index = getIndex();
                                    questionModel = questionMap
                                            .get(ids.get(index));
                                }
                                QUESTION_ID = questionModel.id;

                                // The transition has two steps. up_from_top plays on the question
                                // container. At its end, the container is hidden and the rows are
                                // rebuilt for the new question. 500 ms later, the container is
                                // shown again and up_to_top plays.
                                layoutQuestion.startAnimation(upfromTopAnim);
                                final QuestionModel finalModel = questionModel;
                                // Both animations are reused fields, and setting a listener
                                // replaces the previous one. So each successful answer installs
                                // listeners bound to its own finalModel.
                                upfromTopAnim
                                        .setAnimationListener(new Animation.AnimationListener() {

                                            @Override
                                            public void onAnimationStart(
                                                    Animation animation) {
                                                // The overlay is shown for the transition even
                                                // though onFinish may already have hidden it.
                                                layoutProgressBar
                                                        .setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onAnimationRepeat(
                                                    Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(
                                                    Animation animation) {
                                                layoutQuestion
                                                        .setVisibility(View.GONE);
                                                // Clearing is needed because fillAfter would
                                                // otherwise keep the container in its end position
                                                // while it is rebuilt and shown again.
                                                layoutQuestion.clearAnimation();

                                                // initQuestion also hides the overlay once the new
                                                // rows are in place.
                                                initQuestion(finalModel);

                                                mHandler.postDelayed(
                                                        new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                layoutQuestion
                                                                        .setVisibility(View.VISIBLE);
                                                                layoutQuestion
                                                                        .startAnimation(uptoTopAnim);
                                                            }
                                                        }, 500);

                                                uptoTopAnim
                                                        .setAnimationListener(new Animation.AnimationListener() {

                                                            @Override
                                                            public void onAnimationStart(
                                                                    Animation animation) {
                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(
                                                                    Animation animation) {
                                                            }

                                                            @Override
                                                            public void onAnimationEnd(
                                                                    Animation animation) {

                                                                // The transition ends with the overlay hidden and
                                                                // the kept transformation cleared, leaving the
                                                                // container at its normal position.
                                                                layoutProgressBar
                                                                        .setVisibility(View.GONE);
                                                                layoutQuestion
                                                                        .clearAnimation();
                                                            }

                                                        });

                                            }
                                        });
                            }

                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs on success and on failure alike, so the overlay does not stay up
                        // after a failed post.
                        layoutProgressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Listens only for the action "intent_action_data_change". The application context is used so
     * that unregisterDataReceiver reaches the same LocalBroadcastManager instance.
     */
    @Override
    protected void registerDataReceiver(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_data_change");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .registerReceiver(receiver, filter);

    }

    @Override
    protected void unregisterDataReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while the fragment is resumed, so broadcasts sent while it is paused are
        // not received.
        registerDataReceiver(mDataReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterDataReceiver(mDataReceiver);
    }

    /**
     * A throttle that returns true and records the time on the first call, or when more than 5000
     * ms have passed since the last accepted call. Otherwise it returns false and leaves the
     * timestamp alone. For example, calls at 1000, 4000 and 7000 ms return true, false and true,
     * because 7000 - 1000 = 6000. A gap of exactly 5000 ms is rejected.
     */
    public boolean isWithinIntervalForFire() {
        long time = lastTimestampForHandingRequest;
        Log.d(SynchronizeDataService.class, "time: " + time);

        if (lastTimestampForHandingRequest == 0) {
            lastTimestampForHandingRequest = System.currentTimeMillis();
            return true;
        } else {

            if ((System.currentTimeMillis() - lastTimestampForHandingRequest) > 5000) {
                lastTimestampForHandingRequest = System.currentTimeMillis();
                return true;
            } else {
                Log.d(SynchronizeDataService.class,
                        "time request < 5s, no request");
                return false;
            }
        }

    }

    /**
     * Handles refresh broadcasts for this fragment and runs the same load and pick steps as
     * onActivityCreated.
     */
    private class DataChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(getClass(),
                    "--------------------------profile question card fragment brodcast--------------------------");
            Bundle extra = intent.getExtras();
            // Intents without extras are ignored. A bundle without "action" gives 0 from getInt,
            // which matches no action.
            if (extra == null) {
                return;
            }
            int action = extra.getInt("action");
            // Only action 36 reloads the models, and only when outside the throttle window. The
            // receiver reloads ids and questionMap, then picks and shows a question.
            if (action == 36) {
                if (isWithinIntervalForFire()) {
                    Log.d(CardProfileQuestionsFragment.class,
                            "data refresh_brodcast");
                    initModels();
                    setQuestion();
                    // The shared progress dialog is hidden after the reload, even when setQuestion
                    // already hid it.
                    DialogUtils.hideProgressLoading();
                }

            }
        }
    }
}
