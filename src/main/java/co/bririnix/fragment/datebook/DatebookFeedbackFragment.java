/*
 * Shows a multi-question feedback form for a date proposal, fills it from an earlier answer if the
 * current profile has already sent one, and posts the answers as JSON. onCreateView builds the
 * views through initViews. onActivityCreated then queues a runnable that reads the arguments
 * (checkFeedback), builds the option lists (initDefaultData) and the adapters (initQuestionData),
 * and then sends message 1. The handler answers that message by restoring saved answers
 * (initModels) and locking the controls if already submitted. isSubmitted, feedback, dateProposal
 * and the per-question lists are shared by all of these steps. The header send button runs
 * validation (checkAndgetUserResult), then getUserResult (which calls setFeedback), then the POST
 * whose success updates the proposal stored in the session.
 */
package co.bririnix.fragment.datebook;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.DatebookFeedbackGvAdapter;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONUtil;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.gui.seekbar.NumberSeekBar;
import co.bririnix.models.DateProposal;
import co.bririnix.models.DateProposalFeedback;
import co.bririnix.models.StringModel;
import co.bririnix.utils.Log;
import co.bririnix.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class also acts as a TextWatcher whose callbacks undo any insertion of three or more
 * characters that the pattern field rejects; it works together with the resetText and tmp fields.
 */
@SuppressLint("HandlerLeak")
public class DatebookFeedbackFragment extends BaseFragment implements TextWatcher {

	private View view;
	/**
	 * Set to true only by checkFeedback, when the arguments hold a feedback for the current
	 * profile. It makes every grid click handler return early, makes EnableControls lock the form,
	 * and makes setFeedback fill updated_by instead of created_by.
	 */
	private boolean isSubmitted = false;
	private ScrollView layoutcontent;
	private RelativeLayout layoutloading;
	/**
	 * Counts the Q1 options currently selected, kept in step with q1map by the Q1 click handler,
	 * which caps it at three; q2count does the same for Q2.
	 */
	private int q1count = 0;
	private int q2count = 0;
	/**
	 * Holds the selected Q1 option values, each stored as both key and value; it is created in
	 * initDefaultData and then joined with "|" by setFeedback. q2map does the same for Q2.
	 */
	private Map<String, String> q1map = null;
	private Map<String, String> q2map = null;
	private String requiredTitle = null;
	private String required = null;

	private GridView q1_gv;// gridview:第一题
	private GridView q2_gv;// gridview:第二题
	private NumberSeekBar q3_1_seekbar;// seekbar:第3题
	private GridView q4_1_gv;// gridview:第四题1
	private NumberSeekBar q4_2_seekbar;// seekbar:第四题2
	private NumberSeekBar q4_3_seekbar;// seekbar:第四题3
	private NumberSeekBar q5_1_seekbar;
	private NumberSeekBar q5_2_seekbar;
	private NumberSeekBar q5_3_seekbar;
	private NumberSeekBar q5_4_seekbar;
	private GridView q6_1_gv;
	private GridView q6_2_gv;
	private GridView q7_1_gv;
	private NumberSeekBar q7_2_seekbar;
	private NumberSeekBar q7_3_seekbar;
	private GridView q8_1_gv;
	private GridView q8_2_gv;
	private EditText q8_3_edt;

	private DatebookFeedbackGvAdapter q1Adapter;// gridview,adapter:第一题
	private DatebookFeedbackGvAdapter q2Adapter;// gridview,adapter:第二题
	private DatebookFeedbackGvAdapter q41Adapter;// gridview,adapter:第四题1
	private DatebookFeedbackGvAdapter q61Adapter;// gridview,adapter:第六题1
	private DatebookFeedbackGvAdapter q62Adapter;// gridview,adapter:第六题2
	private DatebookFeedbackGvAdapter q71Adapter;// gridview,adapter:第七题1
	private DatebookFeedbackGvAdapter q81Adapter;// gridview,adapter:第八题1
	private DatebookFeedbackGvAdapter q82Adapter;// gridview,adapter:第八题2

	private List<StringModel> q1list;// adapter.list:第一题
	private List<StringModel> q2list;// adapter.list:第二题
	private List<StringModel> q41list;// adapter.list:第四题1
	private List<StringModel> q61list;// adapter.list:第六题1
	private List<StringModel> q62list;// adapter.list:第六题2
	private List<StringModel> q71list;// adapter.list:第七题1
	private List<StringModel> q81list;// adapter.list:第八题1
	private List<StringModel> q82list;// adapter.list:第八题2

	/**
	 * These value lists run parallel by index to the matching StringModel lists. After initModels
	 * replaces those lists, they are still needed to map a stored value back to its display text.
	 */
	private List<String> q1listValue;// adapter.list:第一题
	private List<String> q2listValue;// adapter.list:第二题
	private List<String> q41listValue;// adapter.list:第四题1
	private List<String> q61listValue;// adapter.list:第六题1
	private List<String> q62listValue;// adapter.list:第六题2
	private List<String> q71listValue;// adapter.list:第七题1
	private List<String> q81listValue;// adapter.list:第八题1
	private List<String> q82listValue;// adapter.list:第八题2

	/**
	 * Holds the answer being shown or sent: checkFeedback takes it from the arguments, or
	 * setFeedback creates it. onPause sets it back to null.
	 */
	private DateProposalFeedback feedback = null;

	/**
	 * Read from the "date_proposal" argument by checkFeedback; on success its feedback map and
	 * updateOn are changed and it is put back into the session.
	 */
	private DateProposal dateProposal;

	/**
	 * Message 1 is sent by the runnable in onActivityCreated once the lists exist, so initModels
	 * can rely on them.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 1) {
				initModels();
				EnableControls(!isSubmitted);//初始化控件可用否
				DialogUtils.hideProgressLoading();//隐藏进入界面的Loading圈
			}
		}
	};

	/** 第三题 传上去的结果 **/
	private int q3_1;

	/** 第四题 传上去的结果 **/
	private int q4_2;
	private int q4_3;

	/** 第五题 传上去的结果 **/
	private int q5_1;
	private int q5_2;
	private int q5_3;
	private int q5_4;

	/** 第七题 传上去的结果 **/
	private int q7_2;
	private int q7_3;

	/** 第八题 传上去的结果 **/
	private String q8_3;

	@Override
	protected void initViews(View v) {
		layoutcontent = (ScrollView) v.findViewById(R.id.layout_content);
		layoutloading = (RelativeLayout) v.findViewById(R.id.layout_loading);

		layoutcontent.setVisibility(View.GONE);
		layoutloading.setVisibility(View.VISIBLE);

		requiredTitle = getString(R.string.requiredTitle_web);
		required = getString(R.string.required_web);

		q1_gv = (GridView) v.findViewById(R.id.gvq1);
		q2_gv = (GridView) v.findViewById(R.id.gvq2);
		q3_1_seekbar = (NumberSeekBar) v.findViewById(R.id.q3_1_seekbar);
		q4_1_gv = (GridView) v.findViewById(R.id.q4_1_gv);
		q4_2_seekbar = (NumberSeekBar) v.findViewById(R.id.q4_2_seekbar);
		q4_3_seekbar = (NumberSeekBar) v.findViewById(R.id.q4_3_seekbar);
		q5_1_seekbar = (NumberSeekBar) v.findViewById(R.id.q5_1_seekbar);
		q5_2_seekbar = (NumberSeekBar) v.findViewById(R.id.q5_2_seekbar);
		q5_3_seekbar = (NumberSeekBar) v.findViewById(R.id.q5_3_seekbar);
		q5_4_seekbar = (NumberSeekBar) v.findViewById(R.id.q5_4_seekbar);
		q6_1_gv = (GridView) v.findViewById(R.id.q6_1_gv);
		q6_2_gv = (GridView) v.findViewById(R.id.q6_2_gv);
		q7_1_gv = (GridView) v.findViewById(R.id.q7_1_gv);
		q7_2_seekbar = (NumberSeekBar) v.findViewById(R.id.q7_2_seekbar);
		q7_3_seekbar = (NumberSeekBar) v.findViewById(R.id.q7_3_seekbar);
		q8_1_gv = (GridView) v.findViewById(R.id.q8_1_gv);
		q8_2_gv = (GridView) v.findViewById(R.id.q8_2_gv);
		q8_3_edt = (EditText) v.findViewById(R.id.q8_3_edt);

		// Q1
		q1_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (isSubmitted)
					return;
				/** 选择标题背景恢复为白色 **/
				q1_gv.setBackgroundResource(R.drawable.rect_white);
				// arg2 is the tapped position, which indexes q1list directly because the adapter
				// was built over this same list.
				StringModel model = q1list.get(arg2);
				if (model.isSelected) {
					q1count--;
					model.isSelected = false;
					q1map.remove(model.value);
					q1Adapter.notifyDataSetChanged();
				} else {
					if (q1count < 3) {
						q1count++;
						model.isSelected = true;
						q1map.put(model.value, model.value);
						q1Adapter.notifyDataSetChanged();
					} else {
						myToast.show(getActivity(), R.string.toast_select_limit);
					}
				}
			}
		});

		// Q2
		q2_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (isSubmitted)
					return;
				/** 选择标题背景恢复为白色 **/
				q2_gv.setBackgroundResource(R.drawable.rect_white);

				StringModel model = q2list.get(arg2);
				if (model.isSelected) {
					q2count--;
					model.isSelected = false;
					q2map.remove(model.value);
					q2Adapter.notifyDataSetChanged();
				} else {
					if (q2count < 3) {
						q2count++;
						model.isSelected = true;
						q2map.put(model.value, model.value);
						q2Adapter.notifyDataSetChanged();
					} else {
						myToast.show(getActivity(), R.string.toast_select_limit);
					}
				}
			}
		});

		// Q4
		q4_1_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (isSubmitted)
					return;
				/** 选择标题背景恢复为白色 **/
				q4_1_gv.setBackgroundResource(R.drawable.rect_white);
				StringModel model = q41list.get(arg2);

				if (model.isSelected) {
					model.isSelected = false;
				} else {
					for (StringModel str : q41list) {
						str.isSelected = false;
					}
					model.isSelected = true;
				}
				q41Adapter.notifyDataSetChanged();
			}
		});

		// Q6
		q6_1_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (isSubmitted)
					return;
				/** 选择标题背景恢复为白色 **/
				q6_1_gv.setBackgroundResource(R.drawable.rect_white);
				StringModel model = q61list.get(arg2);

				if (model.isSelected) {
					model.isSelected = false;
				} else {
					for (StringModel str : q61list) {
						str.isSelected = false;
					}
					model.isSelected = true;
				}
				q61Adapter.notifyDataSetChanged();
			}
		});
		// Same single-select toggle, over q62list.
		q6_2_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (isSubmitted)
					return;
				/** 选择标题背景恢复为白色 **/
				q6_2_gv.setBackgroundResource(R.drawable.rect_white);
				StringModel model = q62list.get(arg2);

				if (model.isSelected) {
					model.isSelected = false;
				} else {
					for (StringModel str : q62list) {
						str.isSelected = false;
					}
					model.isSelected = true;
				}
				q62Adapter.notifyDataSetChanged();
			}
		});

		// Q7
		q7_1_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (isSubmitted)
					return;
				/** 选择标题背景恢复为白色 **/
				q7_1_gv.setBackgroundResource(R.drawable.rect_white);
				StringModel model = q71list.get(arg2);
				if (model.isSelected) {
					model.isSelected = false;
				} else {
					for (StringModel str : q71list) {
						str.isSelected = false;
					}
					model.isSelected = true;
				}
				q71Adapter.notifyDataSetChanged();
			}
		});

		// Q8
		q8_1_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (isSubmitted)
					return;
				/** 选择标题背景恢复为白色 **/
				q8_1_gv.setBackgroundResource(R.drawable.rect_white);
				StringModel model = q81list.get(arg2);
				if (model.isSelected) {
					model.isSelected = false;
				} else {
					for (StringModel str : q81list) {
						str.isSelected = false;
					}
					model.isSelected = true;
				}
				q81Adapter.notifyDataSetChanged();
			}
		});
		// Same single-select toggle, over q82list.
		q8_2_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (isSubmitted)
					return;
				/** 选择标题背景恢复为白色 **/
				q8_2_gv.setBackgroundResource(R.drawable.rect_white);
				StringModel model = q82list.get(arg2);
				if (model.isSelected) {
					model.isSelected = false;
				} else {
					for (StringModel str : q82list) {
						str.isSelected = false;
					}
					model.isSelected = true;
				}
				q82Adapter.notifyDataSetChanged();
			}
		});

		// The send button belongs to the main activity's header, so this fragment takes it over
		// and sets its text and click action; EnableControls later hides it for a submitted form.
		mMainActivity.getmBaseTextHeaderBtn().setText(R.string.send);
		mMainActivity.getmBaseTextHeaderBtn().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						setTrack("button:datebook:feedback:submit");
						postFeedback();
					}
				});

	}

	/**
	 * 提交反馈
	 */
	private void postFeedback() {
		// Stops before any network call if a question is unanswered; the check also fills the int
		// answer fields used by getUserResult.
		if (!checkAndgetUserResult()) {// 检测输入项
			return;
		}

		final String session = UserSession.getSession().getAuthenticate();// 当前登录用户

		final String result = getUserResult();// 提取界面上用户的输入项,结果准备传给服务器
		// The reference is captured now because onPause can set the feedback field to null before
		// the response arrives. The callback therefore writes the id into the same object that was
		// sent.
		final DateProposalFeedback postedFeedback = feedback;
		Log.i(getClass(), result);

		// POST服务器
		LolaRestClient.postDatebookFeedback(getActivity(), session, result,
				new CheckableAsyncHttpResponseHandler(getActivity()) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Returns without touching views or the proposal once the handler reports
						// it is stopped.
						if (isStop()) {
							return;
						}
						Log.e(getClass(), response.toString());

						// 处理数据
						if (JSONUtil.getBoolean(response, "success")) {

							// The server's id is copied onto the sent feedback, which is then
							// filed under the current profile id, creating the map if the proposal
							// had none yet.
							postedFeedback.id = JSONUtil.getString(response, "id");

							if (dateProposal.dateProposalFeedbacks == null) {
								dateProposal.dateProposalFeedbacks = new HashMap<>();
							}

							dateProposal.dateProposalFeedbacks.put(
									UserSession.getSession().getProfileId(),
									postedFeedback);
							// updateOn is the current time in epoch milliseconds written as a
							// decimal string.
							dateProposal.updateOn = "" + new Date().getTime();

							// Replaces the session's copy of this proposal under its id, so other
							// screens reading the session see the new feedback.
							UserSession
									.getSession()
									.getDateProposal()
									.put(dateProposal.id,
											dateProposal);

							finishFragment();

						} else {

							try {
								String error = response.getString("messages");
								// 添加对表情 不支持提示
								if ("false|error.generic"
										.equals(error)) {
									myToast.show(getActivity(),
											R.string.t_donot_support_input_emoji);
									q8_3 = null;
									q8_3_edt.setText("");
								} else {
									myToast.show(getActivity(), error);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable arg2, JSONObject response) {
						super.onFailure(statusCode, headers, arg2, response);
						if (isStop()) {
							return;
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish hides the progress dialog for both success and failure.
						DialogUtils.hideProgressLoading();
					}
				});
	}

	/**
	 * 检测输入项
	 * 
	 * @return
	 */
	private boolean checkAndgetUserResult() {
		// Every question is checked rather than stopping at the first gap, so each unanswered grid
		// or field is outlined red in one pass. The seekbar answers are captured along the way.
		boolean result = true;

		if (q1map.isEmpty()) {
			q1_gv.setBackgroundResource(R.drawable.rect_red);
			result = false;
		}
		if (q2map.isEmpty()) {
			q2_gv.setBackgroundResource(R.drawable.rect_red);
			result = false;
		}
		q3_1 = q3_1_seekbar.getProgress() + 1;
		if (StringUtil.isEmpty(getSelectString(q41list))) {
			q4_1_gv.setBackgroundResource(R.drawable.rect_red);
			result = false;
		}
		q4_2 = q4_2_seekbar.getProgress() + 1;
		q4_3 = q4_3_seekbar.getProgress() + 1;
		q5_1 = q5_1_seekbar.getProgress() + 1;
		q5_2 = q5_2_seekbar.getProgress() + 1;
		q5_3 = q5_3_seekbar.getProgress() + 1;
		q5_4 = q5_4_seekbar.getProgress() + 1;

		if (StringUtil.isEmpty(getSelectString(q61list))) {
			q6_1_gv.setBackgroundResource(R.drawable.rect_red);
			result = false;
		}

		if (StringUtil.isEmpty(getSelectString(q62list))) {
			// Q6 part 2 shows its own toast in addition to the general one shown at the end when
			// any check fails.
			myToast.show(getActivity(), R.string.datefeedback_qestion_not_finish);
			q6_2_gv.setBackgroundResource(R.drawable.rect_red);
			result = false;
		}
		if (StringUtil.isEmpty(getSelectString(q71list))) {
			q7_1_gv.setBackgroundResource(R.drawable.rect_red);
			result = false;
		}
		q7_2 = q7_2_seekbar.getProgress() + 1;
		q7_3 = q7_3_seekbar.getProgress() + 1;
		if (StringUtil.isEmpty(getSelectString(q81list))) {
			q8_1_gv.setBackgroundResource(R.drawable.rect_red);
			result = false;
		}
		if (StringUtil.isEmpty(getSelectString(q82list))) {
			q8_2_gv.setBackgroundResource(R.drawable.rect_red);
			result = false;
		}
		// Trimmed text is both checked and sent, so input of only spaces counts as empty.
		q8_3 = q8_3_edt.getText().toString().trim();
		if (StringUtil.isEmpty(q8_3)) {
			q8_3_edt.setBackgroundResource(R.drawable.rect_red);
			result = false;
		} else if ("null".equals(StringUtils.lowerCase(q8_3, Locale.getDefault())))
		{
		    q8_3 = q8_3+" ";
		}

		if (!result) {
			myToast.show(getActivity(), R.string.datefeedback_qestion_not_finish);
		}

		return result;
	}

	/**
	 * 提取界面上用户的输入项
	 * 
	 * @return
	 */
	private String getUserResult() {

		// setFeedback runs first so the feedback fields read below match the current screen. The
		// ints come from the fields set during validation, which hold the same values.
		setFeedback();

		JSONObject json = new JSONObject();
		try {
			json.put("q1_1", feedback.q1_1);
			json.put("q2_1", feedback.q2_1);
			json.put("q3_1", q3_1);
			json.put("q4_1", feedback.q4_1);
			json.put("q4_2", q4_2);
			json.put("q4_3", q4_3);
			json.put("q5_1", q5_1);
			json.put("q5_2", q5_2);
			json.put("q5_3", q5_3);
			json.put("q5_4", q5_4);
			json.put("q6_1", feedback.q6_1);
			json.put("q6_2", feedback.q6_2);
			json.put("q7_1", feedback.q7_1);
			json.put("q7_2", q7_2);
			json.put("q7_3", q7_3);
			json.put("q8_1", feedback.q8_1);
			json.put("q8_2", feedback.q8_2);
			json.put("q8_3", q8_3);
			// The profile id and the proposal id tie the answer to the current user and this
			// proposal.
			json.put("profileId", UserSession.getSession().getProfileId());
			json.put("dateProposalId", feedback.date_proposal_id);
		} catch (JSONException e) {

		}

		return json.toString();
	}

	/**
	 * Copies every answer from the screen into feedback, creating it on a first answer. The
	 * multi-select maps are joined with "|", so keys a and b give "a|b|", which is trimmed to
	 * "a|b". The join follows HashMap iteration order, not the order of taps.
	 */
	private void setFeedback() {
		StringBuffer q1String = new StringBuffer();
		StringBuffer q2String = new StringBuffer();

		Iterator<String> q1iterator = q1map.keySet().iterator();
		Iterator<String> q2iterator = q2map.keySet().iterator();
		while (q1iterator.hasNext()) {
			q1String.append(q1iterator.next());
			q1String.append("|");
		}
		while (q2iterator.hasNext()) {
			q2String.append(q2iterator.next());
			q2String.append("|");
		}

		if (feedback == null) {
			feedback = new DateProposalFeedback();
		}

		// An empty map leaves the previous q1_1 or q2_1 in place; postFeedback only reaches here
		// after validation requires both maps to be non-empty.
		if (q1String.length() > 0)
			feedback.q1_1 = q1String.substring(0,
					q1String.toString().length() - 1);
		if (q2String.length() > 0)
			feedback.q2_1 = q2String.substring(0,
					q2String.toString().length() - 1);
		feedback.q3_1 = q3_1;
		feedback.q4_1 = getSelectString(q41list);
		feedback.q4_2 = q4_2;
		feedback.q4_3 = q4_3;
		feedback.q5_1 = q5_1;
		feedback.q5_2 = q5_2;
		feedback.q5_3 = q5_3;
		feedback.q5_4 = q5_4;
		feedback.q6_1 = getSelectString(q61list);
		feedback.q6_2 = getSelectString(q62list);
		feedback.q7_1 = getSelectString(q71list);
		feedback.q7_2 = q7_2;
		feedback.q7_3 = q7_3;
		feedback.q8_1 = getSelectString(q81list);
		feedback.q8_2 = getSelectString(q82list);
		feedback.q8_3 = q8_3;
		feedback.profile_id = UserSession.getSession().getProfileId();
		feedback.date_proposal_id = dateProposal.id;

		// An earlier answer records the current profile as updater; a first answer records it as
		// creator.
		if (isSubmitted) {
			feedback.updated_by = UserSession.getSession().getProfileId();
		} else {
			feedback.created_by = UserSession.getSession().getProfileId();
		}
	}

	/**
	 * 获取类中一个为true value
	 */
	private String getSelectString(List<StringModel> list) {
		for (StringModel str : list) {
			if (str.isSelected) {
				return str.value;
			}
		}
		return null;
	}

	/**
	 * 加载题目
	 */
	private void initQuestionData() {
		// For a submitted form the adapters are built later by initModels, over lists that hold
		// only the saved choices.
		if (!isSubmitted) {
			initGvData();
		}

		// 第八题第三题监听编辑框，如果有内容则去除编辑框的红色背景
		q8_3_edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!StringUtil.isEmpty(s.toString())) {
					q8_3_edt.setBackgroundResource(R.color.white);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Shows the form and hides the loading layout shown since initViews.
		layoutloading.setVisibility(View.GONE);
		layoutcontent.setVisibility(View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_datebook_feedback, container,
				false);
		initViews(view);
		return view;
	}

	/**
	 * Pairs display text and value by index. The value array must be at least as long as the text
	 * array, or the lookup throws an index exception.
	 */
	private List<StringModel> StringsToList(String[] array, String[] array2) {
		List<StringModel> list = new ArrayList<StringModel>();
		for (int i = 0, count = array.length; i < count; i++) {
			StringModel model = new StringModel();
			model.content = array[i];
			model.value = array2[i];
			list.add(model);
		}
		return list;
	}

	private List<String> StringsToList(String[] array) {
		List<String> list = new ArrayList<String>();
		for (String str : array) {
			list.add(str);
		}
		return list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// checkFeedback must come first, because initQuestionData skips the default
				// adapters when isSubmitted is set.
				checkFeedback();
				initDefaultData();
				initQuestionData();
				Message msg = Message.obtain(mHandler, 1);
				mHandler.sendMessage(msg);
			}
		});

	}

	/**
	 * 开始显示默认的gridview条目
	 */
	private void initDefaultData() {
		// The maps are rebuilt each time, so a new run starts with no Q1 or Q2 selections.
		q1map = new HashMap<String, String>();
		q2map = new HashMap<String, String>();
		String[] q1contents = mMainActivity.getResources().getStringArray(
				R.array.q1);
		String[] q2contents = mMainActivity.getResources().getStringArray(
				R.array.q2);
		String[] q41contents = mMainActivity.getResources().getStringArray(
				R.array.q4_1);
		String[] q61contents = mMainActivity.getResources().getStringArray(
				R.array.q6_1);
		String[] q62contents = mMainActivity.getResources().getStringArray(
				R.array.q6_2);
		String[] q71contents = mMainActivity.getResources().getStringArray(
				R.array.q7_1);
		String[] q81contents = mMainActivity.getResources().getStringArray(
				R.array.q8_1);
		String[] q82contents = mMainActivity.getResources().getStringArray(
				R.array.q8_2);

		String[] q1values = mMainActivity.getResources().getStringArray(
				R.array.q1_value);
		String[] q2values = mMainActivity.getResources().getStringArray(
				R.array.q2_value);
		String[] q41values = mMainActivity.getResources().getStringArray(
				R.array.q4_1_value);
		String[] q61values = mMainActivity.getResources().getStringArray(
				R.array.q6_1_value);
		String[] q62values = mMainActivity.getResources().getStringArray(
				R.array.q6_2_value);
		String[] q71values = mMainActivity.getResources().getStringArray(
				R.array.q7_1_value);
		String[] q81values = mMainActivity.getResources().getStringArray(
				R.array.q8_1_value);
		String[] q82values = mMainActivity.getResources().getStringArray(
				R.array.q8_2_value);

		q1list = new ArrayList<StringModel>(q1contents.length);
		q2list = new ArrayList<StringModel>(q2contents.length);
		q41list = new ArrayList<StringModel>(q41contents.length);
		q61list = new ArrayList<StringModel>(q61contents.length);
		q62list = new ArrayList<StringModel>(q62contents.length);
		q71list = new ArrayList<StringModel>(q71contents.length);
		q81list = new ArrayList<StringModel>(q81contents.length);
		q82list = new ArrayList<StringModel>(q82contents.length);

		q1listValue = new ArrayList<String>(q1values.length);
		q2listValue = new ArrayList<String>(q2values.length);
		q41listValue = new ArrayList<String>(q41values.length);
		q61listValue = new ArrayList<String>(q61values.length);
		q62listValue = new ArrayList<String>(q62values.length);
		q71listValue = new ArrayList<String>(q71values.length);
		q81listValue = new ArrayList<String>(q81values.length);
		q82listValue = new ArrayList<String>(q82values.length);

		q1listValue = StringsToList(q1values);
		q2listValue = StringsToList(q2values);
		q41listValue = StringsToList(q41values);
		q61listValue = StringsToList(q61values);
		q62listValue = StringsToList(q62values);
		q71listValue = StringsToList(q71values);
		q81listValue = StringsToList(q81values);
		q82listValue = StringsToList(q82values);

		// Each question's StringModel list pairs a string array with its matching value array by
		// index.
		q1list = StringsToList(q1contents, q1values);
		q2list = StringsToList(q2contents, q2values);
		q41list = StringsToList(q41contents, q41values);
		q61list = StringsToList(q61contents, q61values);
		q62list = StringsToList(q62contents, q62values);
		q71list = StringsToList(q71contents, q71values);
		q81list = StringsToList(q81contents, q81values);
		q82list = StringsToList(q82contents, q82values);

	}

	/**
	 * 如果已提交，则读取对应数据
	 */
	@Override
	protected void initModels() {
		// Reads the arguments again because onPause set feedback to null; with no saved answer the
		// default lists stay as they are.
		checkFeedback();

		if (feedback == null)
			return;

		// Each list is replaced by one holding only the saved choices, all marked selected, so a
		// submitted form shows just what was answered. Q1 and Q2 may hold several "|" separated
		// values.
		q1list = CheckIfGvItemSelected(q1list, q1listValue, feedback.q1_1);
		q2list = CheckIfGvItemSelected(q2list, q2listValue, feedback.q2_1);
		q41list = CheckIfGvItemSelectedNew(q41list, q41listValue,
				feedback.q4_1);
		q61list = CheckIfGvItemSelectedNew(q61list, q61listValue,
				feedback.q6_1);
		q62list = CheckIfGvItemSelectedNew(q62list, q62listValue,
				feedback.q6_2);
		q71list = CheckIfGvItemSelectedNew(q71list, q71listValue,
				feedback.q7_1);
		q81list = CheckIfGvItemSelectedNew(q81list, q81listValue,
				feedback.q8_1);
		q82list = CheckIfGvItemSelectedNew(q82list, q82listValue,
				feedback.q8_2);

		initGvData();

		// Reverses the plus one applied when saving, so a stored 1 puts the seekbar back at
		// progress 0.
		q3_1_seekbar.setProgress(feedback.q3_1 - 1);
		q4_2_seekbar.setProgress(feedback.q4_2 - 1);
		q4_3_seekbar.setProgress(feedback.q4_3 - 1);
		q5_1_seekbar.setProgress(feedback.q5_1 - 1);
		q5_2_seekbar.setProgress(feedback.q5_2 - 1);
		q5_3_seekbar.setProgress(feedback.q5_3 - 1);
		q5_4_seekbar.setProgress(feedback.q5_4 - 1);
		q7_2_seekbar.setProgress(feedback.q7_2 - 1);
		q7_3_seekbar.setProgress(feedback.q7_3 - 1);

		q8_3_edt.setText(feedback.q8_3);
	}

	private void initGvData() {
		// New adapters are made on every call, over whatever the lists hold at that moment, so
		// this must run after any list replacement.
		q1Adapter = new DatebookFeedbackGvAdapter(mMainActivity, q1list);
		q2Adapter = new DatebookFeedbackGvAdapter(mMainActivity, q2list);
		q41Adapter = new DatebookFeedbackGvAdapter(mMainActivity, q41list);
		q61Adapter = new DatebookFeedbackGvAdapter(mMainActivity, q61list);
		q62Adapter = new DatebookFeedbackGvAdapter(mMainActivity, q62list);
		q71Adapter = new DatebookFeedbackGvAdapter(mMainActivity, q71list);
		q81Adapter = new DatebookFeedbackGvAdapter(mMainActivity, q81list);
		q82Adapter = new DatebookFeedbackGvAdapter(mMainActivity, q82list);
		q1_gv.setAdapter(q1Adapter);
		q2_gv.setAdapter(q2Adapter);
		q4_1_gv.setAdapter(q41Adapter);
		q6_1_gv.setAdapter(q61Adapter);
		q6_2_gv.setAdapter(q62Adapter);
		q7_1_gv.setAdapter(q71Adapter);
		q8_1_gv.setAdapter(q81Adapter);
		q8_2_gv.setAdapter(q82Adapter);
	}

	/**
	 * Splits a "|" joined answer and builds one selected StringModel per value, taking the label
	 * from the option whose value matches. For "a|c" it returns two models whose labels come from
	 * the options valued a and c. A value matching no option keeps a null label, and a null result
	 * throws.
	 */
	private List<StringModel> CheckIfGvItemSelected(List<StringModel> list,
			List<String> listValue, String result) {

		List<StringModel> lastlist = new ArrayList<StringModel>();
		StringModel lastmodel = null;

		if (result.contains("|")) {
			// The bar is put in a character class because a bare | in a regex means alternation.
			String[] opts = result.split("[|]");
			for (String str : opts) {
				lastmodel = new StringModel();
				for (int i = 0; i < listValue.size(); i++) {
					if (str.equals(listValue.get(i))) {
						lastmodel.content = list.get(i).content;
						break;
					}
				}
				lastmodel.value = str;
				lastmodel.isSelected = true;
				lastlist.add(lastmodel);
			}
		} else {
			// A single value without a bar gives a list of one selected model.
			lastmodel = new StringModel();
			for (int i = 0; i < listValue.size(); i++) {
				if (result.equals(listValue.get(i))) {
					lastmodel.content = list.get(i).content;
					break;
				}
			}
			lastmodel.value = result;
			lastmodel.isSelected = true;
			lastlist.add(lastmodel);
		}
		return lastlist;
	}

	/**
	 * The single-answer form: always returns one selected model for result, with the matching
	 * option's label, or a null label when nothing matches.
	 */
	private List<StringModel> CheckIfGvItemSelectedNew(List<StringModel> list,
			List<String> listValue, String result) {

		List<StringModel> lastlist = new ArrayList<StringModel>();
		StringModel lastmodel = new StringModel();
		for (int i = 0; i < listValue.size(); i++) {
			if (result.equals(listValue.get(i))) {
				lastmodel.content = list.get(i).content;
				break;
			}
		}
		lastmodel.value = result;
		lastmodel.isSelected = true;
		lastlist.add(lastmodel);
		return lastlist;
	}

	@Override
	public void onPause() {
		// Setting feedback to null forces checkFeedback to reload it from the arguments the next
		// time initModels runs.
		super.onPause();
		feedback = null;
	}

	/**
	 * Locks or unlocks every input. Grids use setClickable, seekbars use setTouchAble and the text
	 * field uses setEnabled. The header send button is hidden while locked.
	 */
	private void EnableControls(boolean enable) {
		q1_gv.setClickable(enable);
		q2_gv.setClickable(enable);
		q3_1_seekbar.setTouchAble(enable);
		q4_1_gv.setClickable(enable);
		q4_2_seekbar.setTouchAble(enable);
		q4_3_seekbar.setTouchAble(enable);
		q5_1_seekbar.setTouchAble(enable);
		q5_2_seekbar.setTouchAble(enable);
		q5_3_seekbar.setTouchAble(enable);
		q5_4_seekbar.setTouchAble(enable);
		q6_1_gv.setClickable(enable);
		q6_2_gv.setClickable(enable);
		q7_1_gv.setClickable(enable);
		q7_2_seekbar.setTouchAble(enable);
		q7_3_seekbar.setTouchAble(enable);
		q8_1_gv.setClickable(enable);
		q8_2_gv.setClickable(enable);
		q8_3_edt.setEnabled(enable);

		if (enable) {
			mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.VISIBLE);
		} else {
			mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.GONE);
		}
	}

	/**
	 * isSubmitted only ever changes from false to true here; a missing bundle, proposal, or entry
	 * for the current profile leaves the state untouched.
	 */
	private void checkFeedback() {
		Bundle bundle = getArguments();
		if (bundle != null && !bundle.isEmpty()) {
			dateProposal = (DateProposal) bundle
					.getSerializable("date_proposal");
			if (dateProposal != null
					&& dateProposal.dateProposalFeedbacks != null
					&& !dateProposal.dateProposalFeedbacks.isEmpty()) {
				DateProposalFeedback dateProposalFeedback = dateProposal.dateProposalFeedbacks
						.get(UserSession.getSession().getProfileId());
				if (dateProposalFeedback != null) {
					isSubmitted = true;
					feedback = dateProposalFeedback;
				}
			}
		}
	}

	private final String reg = "^([a-z]|[A-Z]|[0-9]|[\u2e80-\u9fff]){3,}|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}|[http://]{7}|[ftp://]{6}$";
	private final Pattern pattern = Pattern.compile(reg);
	/**
	 * True only while the field is being reset to tmp, so the change events caused by that setText
	 * are not checked again.
	 */
	private boolean resetText;
	/**
	 * The text from before the latest change, restored whenever an insertion is rejected.
	 */
	private String tmp;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// The text is captured only outside a rollback. This keeps tmp as the last text the user
		// actually had, and a rollback never overwrites it with itself.
		if (!resetText) {
			tmp = s.toString();
		}
	}

	/**
	 * 一次输入三个或以上字符且不符合 pattern 时，恢复为之前的内容
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!resetText) {
			// count is the number of characters just inserted, so one or two typed characters
			// always pass; a paste of "ab!" fits no alternative and is rolled back.
			if (count >= 3) {
				// This guard keeps subSequence inside the new text, which starts at start. If start
				// plus the inserted count runs past the end, the change is let through unchecked.
				// For example, start 5 with count 3 needs a length of at least 8.
				if (start + count > s.toString().length()) {
					return;
				}
				CharSequence input = s.subSequence(start, start + count);
				Matcher matcher = pattern.matcher(input.toString());
				if (!matcher.matches()) {
					// The flag is raised before setText because setText calls these watcher
					// methods again right away.
					resetText = true;
					q8_3_edt.setText(tmp);
					q8_3_edt.invalidate();
				}
			}
		} else {
			// This is the change event caused by the rollback's own setText; clearing the flag
			// here lets the next real edit be checked again.
			resetText = false;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
