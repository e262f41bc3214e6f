package co.bririnix.fragment.messages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.MySpinnerAdapter;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseFragment;
import co.bririnix.fragment.base.ReportFragment;
import co.bririnix.gui.row.QuestionRowItemExtra;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.QuestionGroup;
import co.bririnix.models.QuestionModel;
import co.bririnix.utils.MessageEvent;
import co.bririnix.utils.text.StringUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * One question group page of QuestionSelectFragment. Up to 3 questions, counted over all pages
 * in QuestionSelectFragment.numOfSelected, are picked into UserSession.selectedQuestions; the
 * header send button shows while any is picked. Pull down reloads the group's category from the
 * server and pull up loads its next page.
 */
public class QuestionDividedFragment extends BaseFragment {

	private static final String FAVOURITE = "Favourites";

	private PullToRefreshListView listView;
	private List<QuestionModel> questions = new ArrayList<QuestionModel>();
	private QuestionsAdapter listAdapter;
	private String groupId;
	private String category = "";
	private int currentPage = 1;

	private final PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			getQuestion("", "");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// The last loaded question is the cursor for the next page.
			String lastId = questions.isEmpty() ? "" : questions.get(questions.size() - 1).id;
			getQuestion(lastId, "" + (currentPage + 1));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initModels();
	}

	@Override
	protected void initModels() {
		Bundle args = getArguments();
		if (args == null) {
			return;
		}
		questions = (List<QuestionModel>) args.getSerializable("questions");
		groupId = args.getString("groupId");
		category = args.getString("category");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_question_divided, container, false);
		initViews(v);
		return v;
	}

	@Override
	protected void initViews(View v) {
		listView = v.findViewById(R.id.question_listview);
		listView.setEmptyView(v.findViewById(R.id.empty_text));
		// The adapter holds the same list object as questions.
		listAdapter = new QuestionsAdapter();
		listView.setAdapter(listAdapter);
		// A group without a known category cannot be asked for by name, so it does not page.
		listView.setMode(StringUtil.isEmpty(category) ? PullToRefreshBase.Mode.DISABLED : PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(onRefreshListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Only one row at a time shows its answers.
				QuestionModel clicked = questions.get(position - listView.getRefreshableView().getHeaderViewsCount());
				for (QuestionModel q : questions) {
					q.isClick = q == clicked && !q.isClick;
				}
				listAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
		// The parent hides the send button whenever its view is built, also on a return to it (for example
		// from a report); picks made before still count.
		if (QuestionSelectFragment.numOfSelected > 0) {
			mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.VISIBLE);
		}
		// The pager marks the page on screen as menu-visible; no page event is sent for the first one.
		if (isMenuVisible()) {
			postHintState();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * QuestionSelectFragment posts the category of the page that comes on screen. Favourites may
	 * have changed on other pages, so that page is rebuilt from the session.
	 */
	@Subscribe
	public void onEvent(String selectedCategory) {
		if (!selectedCategory.equals(category)) {
			return;
		}
		if (FAVOURITE.equals(category)) {
			reloadFromSession();
		}
		postHintState();
	}

	/**
	 * The parent's "pick up to 3" hint is hidden while this page has nothing to pick.
	 */
	private void postHintState() {
		EventBus.getDefault().post(questions.isEmpty() ? MessageEvent.favouriteListTitleHide : MessageEvent.favouriteListTitleShow);
	}

	private void reloadFromSession() {
		QuestionGroup group = UserSession.getSession().getQuestionGroup().get(groupId);
		if (group == null || group.questionModels == null) {
			return;
		}
		questions.clear();
		questions.addAll(group.questionModels.values());
		keepSelected(questions);
		currentPage = 1;
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * A question that is already picked keeps its picked instance, so unpicking it on this page
	 * removes it from UserSession.selectedQuestions.
	 */
	private void keepSelected(List<QuestionModel> loaded) {
		for (int i = 0; i < loaded.size(); i++) {
			for (QuestionModel selected : UserSession.selectedQuestions) {
				if (selected.id.equals(loaded.get(i).id)) {
					loaded.set(i, selected);
				}
			}
		}
	}

	private void getQuestion(final String id, String page) {
		LolaRestClient.getUGCQuestion(UserSession.getSession().getProfileId(), UserSession.getSession().getAuthenticate(), category, "", id, page,
				new CheckableAsyncHttpResponseHandler(getActivity()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (isStop()) {
							return;
						}
						if (response != null) {
							try {
								if (response.has("displayMessage")) {
									myToast.show(getActivity(), response.getString("displayMessage"));
								} else {
									List<QuestionModel> loaded = JSONConvert.parseListArrayQuestions(response);
									keepSelected(loaded);
									// An empty id is a fresh load from pull-down.
									if (id.equals("")) {
										questions.clear();
										currentPage = 1;
									} else {
										currentPage += 1;
									}
									questions.addAll(loaded);
								}
							} catch (Exception e) {
							}
						}
						refreshList();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable arg2, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, arg2, errorResponse);
						if (isStop()) {
							return;
						}
						refreshList();
					}
				});
	}

	/**
	 * Also stops the pull-to-refresh indicator.
	 */
	private void refreshList() {
		listAdapter.notifyDataSetChanged();
		listView.onRefreshComplete();
	}

	private void deleteQuestion(final String questionId) {
		DialogUtils.showProgressLoading(getActivity());
		LolaRestClient.deleteQuestion(UserSession.getSession().getProfileId(),
				UserSession.getSession().getAuthenticate(), questionId, new CheckableAsyncHttpResponseHandler(getActivity()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (isStop() || response == null) {
							return;
						}
						try {
							if (response.has("displayMessage")) {
								myToast.show(getActivity(), response.getString("displayMessage"));
							}
							Iterator<QuestionModel> iterator = questions.iterator();
							while (iterator.hasNext()) {
								QuestionModel q = iterator.next();
								if (q.id.equals(questionId)) {
									if (q.isChecked) {
										selectQuestion(q);
									}
									iterator.remove();
								}
							}
							// The session's groups drop it too, so other pages lose it.
							UserSession.getSession().setQuestionGroupDelete(questionId);
							refreshList();
						} catch (Exception e) {
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						DialogUtils.hideProgressLoading();
					}
				});
	}

	private void reportQuestion(String questionId) {
		ReportFragment reportFragment = new ReportFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 2);
		bundle.putString("targetId", questionId);
		reportFragment.setArguments(bundle);
		mMainActivity.switchContent(reportFragment, "TAG_BACK_TEXT_TEXT" + getString(R.string.report_question));
	}

	private void favouriteQuestion(final QuestionModel model) {
		// The request carries the current state; the flag flips only after the server succeeds.
		LolaRestClient.favouriteOrUnFavouriteQuestion(UserSession.getSession().getProfileId(), UserSession.getSession().getAuthenticate(),
				model.id, new CheckableAsyncHttpResponseHandler(getActivity()) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (isStop()) {
							return;
						}
						model.setisFavoured(!model.isFavoured);
						UserSession.getSession().setQuestionGroupFavourite(model.id, model.isFavoured, model);
						// On the favourites page an unfavoured question leaves the list.
						if (FAVOURITE.equals(category)) {
							reloadFromSession();
							postHintState();
						} else {
							listAdapter.notifyDataSetChanged();
						}
					}
				}, model.isFavoured);
	}

	private void selectQuestion(QuestionModel model) {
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
			// The count is shared by all pages, so the limit of 3 holds over the whole screen.
			if (QuestionSelectFragment.numOfSelected == 3) {
				myToast.show(getActivity(), R.string.question_number_limit);
				return;
			}
			UserSession.selectedQuestions.add(model);
			model.isChecked = true;
			QuestionSelectFragment.numOfSelected++;
			mMainActivity.getmBaseTextHeaderBtn().setVisibility(View.VISIBLE);
		}
		listAdapter.notifyDataSetChanged();
	}

	private class QuestionsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final QuestionModel model = questions.get(position);
			QuestionRowItemExtra row = (QuestionRowItemExtra) convertView;
			if (row == null) {
				row = new QuestionRowItemExtra(mMainActivity);
			}

			row.tv.setText(getString(R.string.q) + " " + model.description);
			row.iv.setSelected(model.isChecked);
			row.favor.setScaleType(ImageView.ScaleType.FIT_CENTER);
			row.favor.setBackgroundResource(model.isFavoured ? R.drawable.drawable_favourite_click : R.drawable.drawable_unfavourite_click);

			// Only the first four answers have slots.
			row.answerLayout.setVisibility(model.isClick ? View.VISIBLE : View.GONE);
			CustomTextView[] slots = {row.q1, row.q2, row.q3, row.q4};
			for (int i = 0; i < slots.length; i++) {
				boolean shown = model.isClick && i < model.answerlist.size();
				slots[i].setVisibility(shown ? View.VISIBLE : View.GONE);
				if (shown) {
					slots[i].setText((i + 1) + ": " + model.answerlist.get(i).description);
				}
			}
			row.clickImg.setImageResource(model.isClick ? R.drawable.arrow_up_orange : R.drawable.arrow_down_orange);

			row.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectQuestion(model);
				}
			});
			row.favor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					favouriteQuestion(model);
				}
			});

			// My own question can be deleted, anyone else's reported.
			final boolean owned = model.ownedProfileId != null && model.ownedProfileId.equals(UserSession.getSession().getProfileId());
			MySpinnerAdapter spinnerAdapter = new MySpinnerAdapter(getActivity(), R.layout.spinner_item,
					new String[]{getString(owned ? R.string.ellipsis_function_delete_qa : R.string.ellipsis_function_report_qa)});
			spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			row.spinner.setOnItemSelectedEvenIfUnchangedListener(null);
			row.spinner.setAdapter(spinnerAdapter);
			final QuestionRowItemExtra holdRow = row;
			row.report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Attached only on a tap, so only a choice from this popup acts.
					holdRow.spinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
							if (owned) {
								deleteQuestion(model.id);
							} else {
								reportQuestion(model.id);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> adapterView) {
						}
					});
					holdRow.spinner.performClick();
				}
			});
			return row;
		}
	}
}
