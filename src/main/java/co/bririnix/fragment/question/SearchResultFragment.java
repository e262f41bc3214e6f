/*
 * Shows a list of question search results passed in through the fragment arguments, and lets the
 * user reload, page, expand, favour, select, report or delete them. Pull gestures call
 * getQuestion, whose callback edits the questions list that the adapter also reads, then posts to
 * mHandler; mHandler redraws the list and stops the refresh indicator. deleteQuestion and the
 * favour button use the same handler. Row check boxes share a selection of at most three questions
 * with QuestionSelectFragment, through its static counter and UserSession.selectedQuestions. The
 * header button, shown once a question is checked, clears the check marks and leaves two screens.
 */
package co.bririnix.fragment.question;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.MySpinnerAdapter;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.fragment.base.ReportFragment;
import co.bririnix.fragment.messages.QuestionSelectFragment;
import co.bririnix.gui.customviews.ReselectableSpinner;
import co.bririnix.gui.row.QuestionRowItemExtra;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.QuestionModel;
import co.bririnix.utils.Log;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SearchResultFragment extends BaseFragment {

	private ProfileMatchModel profileMatchModel;
	private PullToRefreshListView listView;
	/**
	 * Backing list shared by reference with the adapter, replaced in onCreateView by the list from
	 * the arguments; network callbacks change it and then post REFRESH_DATE so the adapter
	 * redraws.
	 */
	private List<QuestionModel> questions = new ArrayList<QuestionModel>();
	private QuestionsAdapter listAdapter = null;
	/**
	 * Bound to the thread that creates the fragment; each message, whatever its what value,
	 * notifies the adapter and completes the pull-to-refresh gesture, so REST callbacks route
	 * their list redraws through it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listAdapter.notifyDataSetChanged();
			listView.onRefreshComplete();
		}
	};


	/**
	 * Search keyword from the arguments, resent with every reload and page request so paging stays
	 * within the same search.
	 */
	private String keyword = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initModels();
		super.onCreate(savedInstanceState);
	}

	private PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// An empty id makes getQuestion start over: its success callback clears the list and
			// selection and sets currentPage to 0, then adds the first page and increments
			// currentPage to 1.
			getQuestion("", "");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Pull-up pages forward using the last loaded question's id as the cursor and
			// currentPage + 1 as the page, so the first pull-up after opening sends page "2". With
			// an empty list there is no cursor, so the indicator is just stopped.
			if (questions.isEmpty()) {
				mHandler.sendEmptyMessage(REFRESH_DATE);
				return;
			}
			getQuestion(questions.get(questions.size() - 1).id, "" + (currentPage + 1));
		}

	};


	/**
	 * Message code posted to mHandler; handleMessage does not inspect it.
	 */
	private final int REFRESH_DATE = 0;

	private boolean isFromAnswerQuestionFragment = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without arguments the fragment asks to close itself but still inflates and returns a
		// view, so initViews runs with the initial empty list.
		if (getArguments() == null) {
			finishFragment();
		} else {
			Bundle args = getArguments();
			// These argument keys must match the ones the caller puts into the bundle when opening
			// this screen.
			questions = (List<QuestionModel>) args.getSerializable("questions");
			keyword = args.getString("keyword");
			profileMatchModel = (ProfileMatchModel) args.getSerializable("profile_match");
			if (questions == null) {
				Log.e(getClass(), "");
			}

		}
		View v = inflater.inflate(R.layout.fragment_search_result, container, false);
		initViews(v);
		showCenterText(getString(R.string.search_result), "");
		v.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
		return v;

	}

	@Override
	protected void initModels() {
	}

	@Override
	protected void initViews(View v) {
		listView = (PullToRefreshListView) v.findViewById(R.id.question_listview);

		listAdapter = new QuestionsAdapter(questions);
		listView.setAdapter(listAdapter);
		// BOTH enables both callbacks of onRefreshListener: pull-down reloads and pull-up pages
		// forward.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(onRefreshListener);

		// The shared header button starts hidden; the row check box handler shows it, labelled
		// send, once a question is checked.
		mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.GONE);
		mMainActivity.getmBaseTextHeaderBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing selected the tap does nothing. Otherwise the counter is reset and
				// every question in UserSession.selectedQuestions is unchecked before two screens
				// are left at once; the selection list itself is not emptied here.
				if (QuestionSelectFragment.numOfSelected == 0) {
					return;
				}
				QuestionSelectFragment.numOfSelected = 0;
				for (QuestionModel q : UserSession.selectedQuestions) {
					q.isChecked = false;
				}
				finishDoubleFragment();

			}
		});
		mMainActivity.getmBaseIconHeaderBack().setOnClickListener(backBtnListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				if (questions != null) {
					// position counts the pull-to-refresh header row
					QuestionModel modifiedQuestion = questions.get(position - 1);
					// Toggles the tapped row and collapses every row with a different id, so at
					// most one row shows its answers. With A expanded, tapping B expands B and
					// collapses A; tapping B again collapses it.
					modifiedQuestion.isClick = !modifiedQuestion.isClick;
					String modifiedQuestionId = modifiedQuestion.id;
					for (QuestionModel q : questions) {
						if (modifiedQuestionId.equals(q.id)) {
							continue;
						}
						q.isClick = false;
					}
					updateListView();
				}
			}
		});

	}

	/**
	 * Refreshes the list view.
	 */
	private void updateListView() {
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Pops two back stack entries, this screen and the one under it, then lets the activity drop
	 * its current fragment; popBackStack only queues the pops, and any exception is logged instead
	 * of thrown.
	 */
	protected void finishDoubleFragment() {
		try {
			mFragmentManager.popBackStack();
			mFragmentManager.popBackStack();
			mMainActivity.removeCurrentFragment();
		} catch (Exception e) {
			Log.e(BaseFragment.class, e.getMessage());
		}
	}

	private View.OnClickListener backBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shows a progress dialog the user cannot dismiss before closing;
			// DialogUtils.hideProgressLoading, as called in onActivityCreated, hides it.
			DialogUtils.showCannotDismissProgressLoading(getActivity());
			finishFragment();
		}
	};
	/**
	 * Number of the last page loaded. It starts at 1 for the list passed in and is reset by a full
	 * reload in getQuestion.
	 */
	private int currentPage = 1;
	private void deleteQuestion(final String questionId) {
		// Null or empty ids return before any dialog is shown or request is made.
		if (questionId == null || questionId.equals("")) {
			return;
		}

		DialogUtils.showProgressLoading(getActivity());
		LolaRestClient.deleteQuestion(UserSession.getSession().getProfileId(),
				UserSession.getSession().getAuthenticate(), questionId, new CheckableAsyncHttpResponseHandler(getActivity()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							try {
								if (response.has("displayMessage")) {
									String msg = response.getString("displayMessage");
									myToast.show(getActivity(), msg);
								}
								// Removal goes through the iterator so the list can shrink while
								// it is walked. Every entry with the deleted id is removed, even
								// when a displayMessage was also shown.
								Iterator<QuestionModel> iterator = questions.iterator();
								while (iterator.hasNext()) {
									if (iterator.next().id.equals(questionId)) {
										iterator.remove();
									}
								}
								// The same id is passed to the session after the local removal,
								// and the list is then redrawn through mHandler.
								UserSession.getSession().setQuestionGroupDelete(questionId);
								mHandler.sendEmptyMessage(REFRESH_DATE);
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable arg2, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, arg2, errorResponse);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after both success and failure, so the progress dialog shown before
						// the request is always hidden.
						DialogUtils.hideProgressLoading();
					}
				});
	}

	/**
	 * id is the cursor, meaning the id of the last loaded question or empty to reload; page is the
	 * page number as text; keyword limits results to the current search.
	 */
	private void getQuestion(final String id, String page) {
		LolaRestClient.getUGCQuestion(UserSession.getSession().getProfileId(), UserSession.getSession().getAuthenticate(), "", keyword, id, page,
				new CheckableAsyncHttpResponseHandler(getActivity()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							try {
								// A reply carrying displayMessage is only shown as a toast and
								// leaves the list and currentPage unchanged.
								if (response.has("displayMessage")) {
									String msg = response.getString("displayMessage");
									myToast.show(getActivity(), msg);
								} else {
									// On reload, the selection shared with QuestionSelectFragment
									// is cleared along with the list, and currentPage is set to 0
									// so the increment below makes it 1. For example, paging from
									// currentPage 1 with cursor X adds the results of page 2 and
									// sets currentPage to 2.
									if (id.equals("")) {
										questions.clear();
										UserSession.selectedQuestions.clear();
										QuestionSelectFragment.numOfSelected = 0;
										currentPage = 0;
									}
									questions.addAll(JSONConvert.parseListArrayQuestions(response));
									currentPage += 1;
								}
							} catch (Exception e) {
								// If parsing throws, nothing is appended and currentPage is not
								// incremented; after a reload the list then stays empty with
								// currentPage 0.
								Log.e(SearchResultFragment.class, String.valueOf(e));
								myToast.show(getActivity(), R.string.error_occurred);
							}
						}

						// Posted for a null body and after parse errors too, so every successful
						// reply ends the pull gesture.
						mHandler.sendEmptyMessage(REFRESH_DATE);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable arg2, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, arg2, errorResponse);
						// Failures also post the message so a pending pull gesture is completed.
						mHandler.sendEmptyMessage(REFRESH_DATE);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	private void reportQuestion(String questionId) {
		if (questionId == null || questionId.equals("")) {
			return;
		}

		ReportFragment reportFragment = new ReportFragment();
		Bundle bundle = new Bundle();
		// The report screen receives type 2 and the question id as targetId; the switchContent tag
		// joins a fixed prefix with the report title.
		bundle.putInt("type", 2);
		bundle.putString("targetId", questionId);
		reportFragment.setArguments(bundle);
		mMainActivity.switchContent(reportFragment, "TAG_BACK_TEXT_TEXT" + getString(R.string.report_question));
	}

	ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
		}
	};

	private class QuestionsAdapter extends BaseAdapter {
		/**
		 * Same list object as the fragment's questions field, so additions and removals made there
		 * appear after notifyDataSetChanged.
		 */
		private List<QuestionModel> qList = null;
		private MySpinnerAdapter mySpinnerAdapter;
		private String[] ellipsisFunctions;
		/**
		 * qaType and ellipsisFunctions are overwritten for each row in getView, so listeners
		 * capture the type in a local final copy.
		 */
		private int qaType = 0;
		private final int OWNED_QA = 0;
		private final int OTHER_QA = 1;

		@SuppressWarnings("unused")
		private final int OWNED_QA_IN_NEW = 2;

		private QuestionsAdapter(List<QuestionModel> list) {
			qList = list;
		}

		@Override
		public int getCount() {
			return qList.size();
		}

		@Override
		public Object getItem(int position) {
			return qList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// The row id is simply the position.
			return arg0;
		}

		public void setData(List<QuestionModel> questions) {
			qList = questions;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final QuestionModel model = qList.get(position);

			// New rows are QuestionRowItemExtra views whose child views are cached in a ViewHolder
			// set as the tag; recycled rows reuse that holder instead of reading the fields again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = new QuestionRowItemExtra(mMainActivity);
				holder.tv = ((QuestionRowItemExtra) convertView).tv;
				holder.iv = ((QuestionRowItemExtra) convertView).iv;
				holder.q1 = ((QuestionRowItemExtra) convertView).q1;
				holder.q2 = ((QuestionRowItemExtra) convertView).q2;
				holder.q3 = ((QuestionRowItemExtra) convertView).q3;
				holder.q4 = ((QuestionRowItemExtra) convertView).q4;
				holder.clickImg = ((QuestionRowItemExtra) convertView).clickImg;
				holder.answerLayout = ((QuestionRowItemExtra) convertView).answerLayout;
				holder.favor = ((QuestionRowItemExtra) convertView).favor;
				holder.report = ((QuestionRowItemExtra) convertView).report;
				holder.spinner = ((QuestionRowItemExtra) convertView).spinner;

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			StringBuffer buffer = new StringBuffer(getString(R.string.q)).append(" ").append(model.description);
			holder.favor.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (model.isFavoured) {
				holder.favor.setBackgroundResource(R.drawable.drawable_favourite_click);
			} else {
				holder.favor.setBackgroundResource(R.drawable.drawable_unfavourite_click);

			}

			holder.tv.setText(buffer.toString());
			holder.iv.setSelected(model.isChecked);

			if (model.isClick) {
				holder.answerLayout.setVisibility(View.VISIBLE);
				// Only the first four answers get a line, numbered 1 to 4; further answers are not
				// shown.
				for (int i = 0; i < model.answerlist.size(); i++) {

					switch (i) {
					case 0:
						holder.q1.setText("1: " + model.answerlist.get(i).description);
						holder.q1.setVisibility(View.VISIBLE);
						break;
					case 1:
						holder.q2.setText("2: " + model.answerlist.get(i).description);
						holder.q2.setVisibility(View.VISIBLE);
						break;
					case 2:
						holder.q3.setText("3: " + model.answerlist.get(i).description);
						holder.q3.setVisibility(View.VISIBLE);
						break;
					case 3:
						holder.q4.setText("4: " + model.answerlist.get(i).description);
						holder.q4.setVisibility(View.VISIBLE);
						break;
					}
				}
				holder.clickImg.setImageResource(R.drawable.arrow_up_orange);
			} else {
				// Collapsed rows hide all four answer lines and show the down arrow.
				holder.q1.setVisibility(View.GONE);
				holder.q2.setVisibility(View.GONE);
				holder.q3.setVisibility(View.GONE);
				holder.q4.setVisibility(View.GONE);
				holder.clickImg.setImageResource(R.drawable.arrow_down_orange);
			}

			final ReselectableSpinner holdSpinner = holder.spinner;
			holder.favor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the current isFavoured value with the request. Only on success is the
					// local flag flipped and the session updated, so a failed request leaves the
					// icon unchanged.
					LolaRestClient.favouriteOrUnFavouriteQuestion(UserSession.getSession().getProfileId(), UserSession.getSession().getAuthenticate(),
							model.id, new CheckableAsyncHttpResponseHandler(getActivity()) {

								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
									super.onSuccess(statusCode, headers, response);
									model.setisFavoured((model.isFavoured) == true ? false : true);
									UserSession.getSession().setQuestionGroupFavourite(model.id, model.isFavoured, model);
									mHandler.sendEmptyMessage(REFRESH_DATE);
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, Throwable arg2, JSONObject errorResponse) {
									super.onFailure(statusCode, headers, arg2, errorResponse);
								}

								@Override
								public void onFinish() {
									super.onFinish();
								}
							}, model.isFavoured);
				}
			});

			holder.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unchecking removes the question from the session selection, decrements the
					// shared counter but not below zero, and hides the send button at zero.
					// Checking is refused with a toast at three: with three checked, a fourth tap
					// changes nothing.
					if (model.isChecked) {
						model.isChecked = false;
						UserSession.selectedQuestions.remove(model);
						if (QuestionSelectFragment.numOfSelected > 0) {
							QuestionSelectFragment.numOfSelected--;
						}
						if (QuestionSelectFragment.numOfSelected == 0) {
							mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.GONE);
						}

					} else {
						if (QuestionSelectFragment.numOfSelected == 3) {
							myToast.show(getActivity(), R.string.question_number_limit);
							return;
						} else {
							UserSession.selectedQuestions.add(model);
							model.isChecked = true;
							QuestionSelectFragment.numOfSelected++;
							mMainActivity.getmBaseTextHeaderBtn().setText(R.string.send);
							mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.VISIBLE);
						}
					}

					updateListView();
				}
			});

			// A row is owned when its ownedProfileId equals the session profile id. Owned rows get
			// a delete entry; all others get a report entry.
			if (model.ownedProfileId != null && model.ownedProfileId.equals(UserSession.getSession().getProfileId())) {
				qaType = OWNED_QA;
				ellipsisFunctions = new String[] { getString(R.string.ellipsis_function_delete_qa) };

			} else {
				qaType = OTHER_QA;
				ellipsisFunctions = new String[] { getString(R.string.ellipsis_function_report_qa) };
			}

			// The report frame is shown, and the spinner adapter set, only for rows owned by other
			// profiles.
			if (qaType != OTHER_QA) {
				holder.report.setVisibility(View.GONE);
			} else {
				mySpinnerAdapter = new MySpinnerAdapter(getActivity(), R.layout.spinner_item, ellipsisFunctions);
				mySpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
				holder.spinner.setAdapter(mySpinnerAdapter);
				holder.report.setVisibility(View.VISIBLE);
			}

			final int type = qaType;
			// The menu has a single entry at position 0; selecting it reports or deletes according
			// to the type captured for this row.
			AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
					if (position == 0) {
						if (type == OTHER_QA) {
							// report question
							reportQuestion(model.id);
						} else if (type == OWNED_QA) {
							// delete question
							deleteQuestion(model.id);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			};

			holder.report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener is attached on tap. This spinner fires even when the already
					// selected entry is picked again, so the single entry can be chosen
					// repeatedly; performClick opens the menu.
					holdSpinner.setOnItemSelectedEvenIfUnchangedListener(onItemSelectedListener);
					holdSpinner.performClick();
				}
			});

			return convertView;
		}

		private class ViewHolder {
			TextView tv;
			TextView q1;
			TextView q2;
			TextView q3;
			TextView q4;
			ImageView iv;
			ImageView clickImg;
			LinearLayout answerLayout;
			ImageView favor;
			FrameLayout report;
			ReselectableSpinner spinner;

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Hides the DialogUtils progress dialog once the activity is created.
		DialogUtils.hideProgressLoading();
	}

}
