/*
 * Lets the user pick reps to share a question with, then hands the chosen ids on to the next step
 * of question creation. onCreate clears the cached rep lists in NetworkService and calls
 * webGetUserRep. onNotifyEvent then rebuilds the list through setAdapterRcv or setAdpterSort, or
 * appends a page that the scroll listener asked for. A search builds a separate searchAdapter, and
 * select-all, the select-all sync and Next all act on whichever list is current, judged from
 * searchQuery and searchAdapter. Next copies the checked ids into Constants.sharedlist, and
 * actionNext either updates the input held in QuestionDataHolder or builds a new one before
 * navigating.
 */
package com.milerex.fluidguy.fragment;

import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.milerex.fluidguy.Objects.QuestionDataHolder;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.CustomEditText;
import com.milerex.fluidguy.Utils.DeviceFitImageView;
import com.milerex.fluidguy.Utils.DeviceFitTextView;
import com.milerex.fluidguy.Utils.LogUtils;
import com.milerex.fluidguy.Utils.MyLocation;
import com.milerex.fluidguy.Utils.Utility;
import com.milerex.fluidguy.adapter.QsAddShareRcvAdapter;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.ChangeEvent;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.model.QuestionCreateInput;
import com.milerex.fluidguy.model.Users;
import com.milerex.fluidguy.service.NetworkService;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class QsAddShareFragment extends BaseFragment {

	private static final String TAG = QsAddShareFragment.class.getSimpleName();
	CheckedTextView selectall_ctxv;
	QsAddShareRcvAdapter adapter_rcv;
	/**
	 * Holds the result of the last doSearch and is kept after the query is cleared, so callers
	 * also test searchQuery before treating it as the shown list.
	 */
	private QsAddShareRcvAdapter searchAdapter;
	
	private CustomEditText search_edt;
	/**
	 * Updated on every text change; while it fails isValid, the full list in adapter_rcv is the
	 * one acted on.
	 */
	private String searchQuery;
	private DeviceFitTextView selectDtxv;
	DeviceFitImageView filter_imv;
	private RecyclerView cate_rcv;
	private RelativeLayout locationRlay, location1Rlay, location2Rlay;
	private DeviceFitTextView networkDtxv, gpsDtxv;
	private CheckedTextView networkCheckCtxv, gpsCheckCtxv;
	String recommendationId;

	/**
	 * Set when a paged success event arrives without usersreppaged; while true, the scroll
	 * listener requests no more pages until a non-paged or filter success clears it.
	 */
	boolean isBackendError = false;
	private boolean isTemplate = false;
	private boolean isFromDraft = false;
	private boolean isQuestionTemplate =false;
	private String draftId;
	private String templateTitle;
	/**
	 * Set on the skip_rep_selection path and kept across recreation, so that setUpActionBar calls
	 * goBack at once on a restored instance.
	 */
	private boolean skipShare = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// skipShare is restored here, before the view exists, because setUpActionBar, run from
		// onViewCreated, reads it.
		if (savedInstanceState != null) {
			skipShare = savedInstanceState.getBoolean("skipShare");
		}
		return inflater.inflate(R.layout.fragment_qs_add_share, null);
	}

	public void showLoading() {
		// Appends a null placeholder as the last row and notifies the adapter; hideLoading takes
		// it out again.
		try {
			feedlist.add(null);
			adapter_rcv.notifyItemInserted(feedlist.size() - 1);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both cached rep lists are cleared so that setAdapterRcv and the filter callbacks cannot
		// rebuild from lists left by an earlier screen before webGetUserRep brings fresh data.
		NetworkService.usersrep = null;
		NetworkService.usersrep_az = null;
		isTemplate = getArguments() != null && getArguments().getBoolean("template"); //Get the template boolean value from the Bundle Argument.
		isFromDraft = getArguments() != null && getArguments().getBoolean("isFromDraft"); //Get the draft boolean value from the Bundle Argument.
		isQuestionTemplate = getArguments() != null && getArguments().getBoolean("questionTemplate"); //Get the question template boolean value from the Bundle Argument.
		draftId = getArguments() != null ? getArguments().getString("draftId") : null; //Get the draft id string value from the Bundle Argument.
		templateTitle = getArguments() != null ? getArguments().getString("template_title") : null;
		setTemplate(isTemplate);
		setFromDraft(isFromDraft);
		webGetUserRep();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// setUpActionBar must run before setAdapterRcv, because it assigns filter_imv, which
		// showFilterImv and hideFilterImv touch; search_edt must be found first, since
		// setUpActionBar attaches its listeners.
		super.onViewCreated(view, savedInstanceState);
		isBackendError = false;
		selectall_ctxv = view.findViewById(R.id.selectall_ctxv);
		search_edt = view.findViewById(R.id.search_edt);
		selectDtxv = view.findViewById(R.id.select_dtxv);

		cate_rcv = view.findViewById(R.id.cate_rcv);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		cate_rcv.setLayoutManager(layoutManager);

		Bundle bundle = getArguments();
		if (isValid(bundle)) {
			recommendationId = bundle.getString("recommendationId", null);
		}
		setUpActionBar(view);
		onViewLocation(view);
		setAdapterRcv();
		// isRelavance selects relevance order: the filter callbacks call setAdapterRcv when it is
		// true and the A–Z path otherwise.
		isRelavance = true;
		setClicks();
		hideLoading();
	}

	/**
	 * Network location is the default; the choice rows are shown and wired only when
	 * CreateQsTextFragment.islocationNeeds and Constants.isDev are both true, otherwise the block
	 * stays hidden and Constants.isNetworkLocation stays true. The two click handlers keep exactly
	 * one checkmark set.
	 */
	public void onViewLocation(View view){
		try {
			locationRlay = view .findViewById(R.id.location_rlay);
			location1Rlay = view .findViewById(R.id.location1_rlay);
			networkDtxv = view .findViewById(R.id.network_dtxv);
			networkCheckCtxv = view .findViewById(R.id.network_check_ctxv);
			location2Rlay = view .findViewById(R.id.location2_rlay);
			gpsDtxv = view .findViewById(R.id.gps_dtxv);
			gpsCheckCtxv = view .findViewById(R.id.gps_check_ctxv);

			// Network location selected by default
			networkCheckCtxv.setChecked(true);
			gpsCheckCtxv.setChecked(false);
			Constants.isNetworkLocation = true;

			locationRlay.setVisibility(View.GONE);
			if (CreateQsTextFragment.islocationNeeds && Constants.isDev) {
				locationRlay.setVisibility(View.VISIBLE);

				location1Rlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Constants.isNetworkLocation = true;
						gpsCheckCtxv.setChecked(false);
						networkCheckCtxv.setChecked(true);

					}
				});
				location2Rlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Constants.isNetworkLocation = false;
						gpsCheckCtxv.setChecked(true);
						networkCheckCtxv.setChecked(false);

					}
				});

			}
		} catch (Exception e) {
			LogUtils.LOGD("exception", "QACF onViewLocation created " + e.getMessage());
		}
	}

	public void hideLoading() {
		try {
			// remove(null) drops only the first null in the list and sends no adapter
			// notification.
			feedlist.remove(null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setClicks() {
		// The view's checked state is toggled by hand and then pushed into the current adapter.
		selectall_ctxv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectall_ctxv.setChecked(!selectall_ctxv.isChecked());
				setAdapterRcvSelectClick();
			}
		});
	}

	/**
	 * Builds adapter_rcv over usersrep's result list and attaches a paging scroll listener; when
	 * usersrep or its list fails isValid, an empty adapter is set and the filter icon is hidden.
	 */
	private void setAdapterRcv() {
		try {
			LogUtils.LOGD("jithish", "FF  setAdapter ");
			if (isValid(NetworkService.usersrep)) {
				feedlist = NetworkService.usersrep.getResultsList();
				if (isValid(feedlist)) {
					showFilterImv();
					// total_count is captured once here, so a later change on the server is seen
					// only after setAdapterRcv runs again.
					final long total_count = NetworkService.usersrep.getTotal_count();
					adapter_rcv = new QsAddShareRcvAdapter(getActivity(), feedlist);
					cate_rcv.setItemAnimator(new DefaultItemAnimator());
					cate_rcv.setAdapter(adapter_rcv);

					final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) cate_rcv.getLayoutManager();
					// Clearing first stops repeated calls from stacking scroll listeners that
					// would each request the same page.
					cate_rcv.clearOnScrollListeners();
					cate_rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
						@Override
						public void onScrolled(RecyclerView recyclerView,
								int dx, int dy) {
							super.onScrolled(recyclerView, dx, dy);

							totalItemCount = linearLayoutManager
									.getItemCount();
							lastVisibleItem = linearLayoutManager
									.findLastVisibleItemPosition();

							// The trigger compares the layout's item count, which includes a
							// placeholder row if one is present, while skip and the remaining
							// count use feedlist.size().
							if (!isLoading
									&& totalItemCount <= (lastVisibleItem + visibleThreshold)) {
								if (total_count > totalItemCount) {
									isLoading = true;
									// Example: total_count 25 with 10 loaded gives remLimit 15,
									// skip 10, limit 10; with 20 loaded it gives remLimit 5 and
									// limit 5. isLoading stays true until onNotifyEvent appends
									// the page.
									int remLimit = (int) total_count - feedlist.size();
									int skip = feedlist.size();
									int limit = remLimit > 10 ? 10 : remLimit;
									if (limit > 0) {
										if (!isBackendError) {
											LogUtils.LOGD("jaigish6", "11");
											webGetUserRepList(skip, limit);
										} else {
											isLoading = false;
											hideLoading();
										}
									}
									LogUtils.LOGD("jithish", "FF setAdapter skip =" + skip + "  limit =" + limit);
									// When nothing remains to fetch, the loading flag and
									// placeholder are reset here so scrolling can trigger again.
									if (limit <= 0) {
										isLoading = false;
										hideLoading();
									}
								}
							}

						}
					});

				} else {
					hideFilterImv();
					adapter_rcv = new QsAddShareRcvAdapter(getActivity());
					cate_rcv.setItemAnimator(new DefaultItemAnimator());
					cate_rcv.setAdapter(adapter_rcv);
				}
			} else {
				hideFilterImv();
				adapter_rcv = new QsAddShareRcvAdapter(getActivity());
				cate_rcv.setItemAnimator(new DefaultItemAnimator());
				cate_rcv.setAdapter(adapter_rcv);
			}

		} catch (Exception e) {
			LogUtils.LOGD("exception", "FF  setAdapter " + e.getMessage());
		}
	}

	/**
	 * Same pattern for the A–Z list from usersrep_az, sorted in place with NameComparator; unlike
	 * setAdapterRcv it attaches no scroll listener and leaves filter_imv alone.
	 */
	public void setAdpterSort() {
		try {
			LogUtils.LOGD("jithish", "FF  setAdapter ");
			if (isValid(NetworkService.usersrep_az)) {

				feedlist = NetworkService.usersrep_az.getResultsList();
				if (isValid(feedlist)) {
					Collections.sort(feedlist, new NameComparator());

					long total_count = NetworkService.usersrep_az.getTotal_count();
					adapter_rcv = new QsAddShareRcvAdapter(getActivity(), feedlist);
					cate_rcv.setItemAnimator(new DefaultItemAnimator());
					cate_rcv.setAdapter(adapter_rcv);

				} else {
					adapter_rcv = new QsAddShareRcvAdapter(getActivity());
					cate_rcv.setItemAnimator(new DefaultItemAnimator());
					cate_rcv.setAdapter(adapter_rcv);
				}
			} else {
				adapter_rcv = new QsAddShareRcvAdapter(getActivity());
				cate_rcv.setItemAnimator(new DefaultItemAnimator());
				cate_rcv.setAdapter(adapter_rcv);
			}

		} catch (Exception e) {
			LogUtils.LOGD("exception", "FF  setAdapterSort " + e.getMessage());
		}
	}

	/**
	 * Maps the checked reps to their ids in list order, keeping duplicates; an input that fails
	 * isValid gives an empty list.
	 */
	private ArrayList<String> convertToIdlist(ArrayList<Users.Results> checkedList) {
		ArrayList<String> idList = new ArrayList<>();
		if (isValid(checkedList)) {
			for (Users.Results rep : checkedList) {
				idList.add(rep.get_id());
			}
		}
		return idList;
	}

	private void setAdapterRcvSelectClick() {

		try {
			// An adapter is created only when none exists or none is attached to the list.
			if (isValid(feedlist) && (adapter_rcv == null || cate_rcv.getAdapter() == null)) {
				adapter_rcv = new QsAddShareRcvAdapter(getActivity(), feedlist);
			}

			// Select-all acts only on the list being shown, either the search results or the full
			// list, which stays shown while a typed query has not been searched yet.
			if (isValid(searchQuery) && isValid(searchAdapter)) { // If search results are shown
				searchAdapter.setAllSelected(selectall_ctxv.isChecked());
				cate_rcv.setAdapter(searchAdapter);
				searchAdapter.notifyDataSetChanged();
			} else {
				adapter_rcv.setAllSelected(selectall_ctxv.isChecked());
				cate_rcv.setAdapter(adapter_rcv);
				adapter_rcv.notifyDataSetChanged();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Re-checks select-all after any selection or list change: 5 of 5 rows checked sets it, 4 of 5
	 * clears it, and a list with no rows leaves it untouched.
	 */
	@Subscribe
	public void onAdapterChangeEvent(ChangeEvent changeEvent){
		if(isValid(searchQuery) && isValid(searchAdapter)){
			if(searchAdapter.getItemCount() > 0){
				selectall_ctxv.setChecked(searchAdapter.getCheckedList().size() == searchAdapter.getItemCount() ? true : false);
			}
		// set selectall true if select user count == total no of user
		} else {
			if(isValid(adapter_rcv) && adapter_rcv.getItemCount() > 0) {
				selectall_ctxv.setChecked(adapter_rcv.getCheckedList().size() == adapter_rcv.getItemCount() ? true : false);
			}
		}
	}

	/**
	 * Builds a fresh QuestionCreateInput from the static values in Constants, the profile and this
	 * fragment's flags.
	 */
	private QuestionCreateInput getQuestionCreate(boolean isDraft) {
		QuestionCreateInput qscreate = new QuestionCreateInput();
		// Title choice: a template with a title uses Constants.question_title only for a question
		// template with a valid question title, else templateTitle; every other case uses
		// Constants.question_title.
		if(isTemplate && templateTitle != null){
			if(isQuestionTemplate && isValid(Constants.question_title)) qscreate.setTitle(defString(Constants.question_title));
			else qscreate.setTitle(defString(templateTitle));
		}else{
			qscreate.setTitle(defString(Constants.question_title));
		}
		qscreate.setUserid(getProfileID());
		qscreate.setCompanyid(Constants.COMPANYID);
		qscreate.setIsResolved(false);
		if(isValid(Constants.annotedlist)) qscreate.setAnnotations(Constants.annotedlist);
		if(isValid(Constants.sharedlist)) {
			qscreate.setShareto(Constants.sharedlist);
			// sharedToAll is true when at least as many ids are shared as the adapter reports,
			// e.g. 8 listed and 8 shared.
			qscreate.setSharedToAll(adapter_rcv.getSize() <= Constants.sharedlist.size());
		} else {
			qscreate.setSharedToAll(false);
		}
		qscreate.setUsername(getProfileName());
		qscreate.setCategory(Constants.categorylist);
		qscreate.setCategoryGroups(Constants.categoryGrouplist);
		qscreate.setDeviceType("android");
		qscreate.setFromDraft(isDraft);
		// Template answer master ids come from the input held in QuestionDataHolder; the draft id
		// is copied only when building a draft.
		if (QuestionDataHolder.getQuestionType() == QuestionDataHolder.Type.TEMPLATE || QuestionDataHolder.getQuestionType() == QuestionDataHolder.Type.QUESTION_TEMPLATE){
			qscreate.setQuestionTemplateAnswerMasterId(QuestionDataHolder.getQuestionCreateInput().getQuestionTemplateAnswerMasterId());
			if(isDraft) qscreate.setQuestionTemplateAnswerMasterDraftId(QuestionDataHolder.getQuestionCreateInput().getQuestionTemplateAnswerMasterDraftId());
		}
		// A scanned product id wins; otherwise the held input's product id is taken and then
		// cleared there, so it is used once.
		if (isValid(Constants.scannedproduct_id)) {
			qscreate.setProductid(Constants.scannedproduct_id);
		} else if(isValid(QuestionDataHolder.getQuestionCreateInput()) && isValid(QuestionDataHolder.getQuestionCreateInput().getProductid())){
			qscreate.setProductid(QuestionDataHolder.getQuestionCreateInput().getProductid());
			QuestionDataHolder.getQuestionCreateInput().setProductid(null);
		}
		if(Constants.isFileAttachDraft) qscreate.fileName = Constants.filepath;
		if(isValid(Constants.question_video_filename)) qscreate.video = Constants.question_video_filename;
		if(isValid(Constants.question_video_thumb_image)) qscreate.image = Constants.question_video_thumb_image;
		if (isValid(recommendationId)) {
			qscreate.setRecommendationId(recommendationId);
		}
		return qscreate;
	}

	private void qsCreateRequestWeb(String recommendationId, boolean isDraft) {
			try {
				// Constants.sharedlist is overwritten only when the checked list passes the
				// two-argument isValid check, and only then does actionNext run.
				if(isValid(searchQuery) && isValid(searchAdapter)){
					// Only the list currently on screen becomes the shared list: the search
					// results once a query was searched, otherwise the full list.
					if(isValid(searchAdapter.getCheckedList(),getString(R.string.select_rep_option, getRepLabel()))){
						Constants.sharedlist = convertToIdlist(searchAdapter.getCheckedList());
						actionNext();
					}
				}else{
					if(isValid(adapter_rcv.getCheckedList(),getString(R.string.select_rep_option, getRepLabel()))){
						Constants.sharedlist = convertToIdlist(adapter_rcv.getCheckedList());
						actionNext();
					}
				}
			} catch (Exception e) {
				LogUtils.LOGD("exception", " QASF qsCreateRequestWeb  "+ e.getMessage());
			}
	}

	private void actionNext() {
		// Three checks gate navigation: a shared list, a profile id, and a shared list of at most
		// 20 ids.
		if(isValid(Constants.sharedlist, getString(R.string.select_rep_option, getRepLabel()))
				&& isValid(getProfileID(), " Please login ")
				&& isValid(Constants.sharedlist, 20, " You can add only up to 20 reps to a question")){

			QuestionCreateInput qsInput;
			// For an instruction whose input already exists, that held object is updated in place:
			// share ids, a recommendation id only if it has none, and a default type of template
			// or question.
			if(QuestionDataHolder.getQuestionCreateInput() != null && QuestionDataHolder.getQuestionType() == QuestionDataHolder.Type.INSTRUCTION){
				QuestionDataHolder.getQuestionCreateInput().setShareto(Constants.sharedlist);
				if (!isValid(QuestionDataHolder.getQuestionCreateInput().getRecommendationId())) {
					QuestionDataHolder.getQuestionCreateInput().setRecommendationId(recommendationId);
				}
				qsInput = QuestionDataHolder.getQuestionCreateInput();
				if(!isValid(qsInput.getType())){
					if(isTemplate){
						qsInput.setType("template");
					}else{
						qsInput.setType("question");
					}
				}

				// showAdditionalInfo decides between opening QsAddInformationFragment, which
				// receives the input through its static qscreate field plus the arguments, and
				// posting directly with qsSharePostWeb.
				if (showAdditionalInfo(qsInput.getType())) {
					QsAddInformationFragment.qscreate = qsInput;
					Bundle args = new Bundle();
					args.putBoolean("template", true);
					args.putString("template_title", qsInput.getTitle());
					args.putString("type", qsInput.getType());
					args.putString("recommendationId", recommendationId);

					QsAddInformationFragment qsai = new QsAddInformationFragment();
					qsai.setArguments(args);
					getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, qsai).addToBackStack(null).commit();
				} else {
					qsSharePostWeb(qsInput);
				}
			}else{
				qsInput = getQuestionCreate(isFromDraft);
				qsInput.setType(isQuestionTemplate ? "questionTemplate" : null);
				// The previous held input's video is copied before setQuestionCreateInput replaces
				// that input, since it could not be read afterwards.
				if (isValid(QuestionDataHolder.getQuestionCreateInput())&&isValid(QuestionDataHolder.getQuestionCreateInput().video)) {
					qsInput.video = QuestionDataHolder.getQuestionCreateInput().video;
				}
				QuestionDataHolder.setQuestionCreateInput(qsInput);
				nextQsAddFragment(getActivity(), qsInput, recommendationId, isTemplate);
			}
		}
	}

	private void showFilterImv() {
		try {
			// The icon is shown for every user type except enduser, compared case-insensitively,
			// and a null type also shows it; if filter_imv is still null the exception is
			// swallowed.
			if (getUserType() != null && getUserType().equalsIgnoreCase("enduser")) {
			} else {
				filter_imv.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	private void hideFilterImv() {
		try {
			filter_imv.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
		}
	}

	public void setUpActionBar(View view) {
		try {
			TextView title = view.findViewById(R.id.title_txv);
			// A null user type throws here; the catch below records it, and the remaining setup is
			// then skipped.
			if (getUserType().equalsIgnoreCase("enduser")) {
				title.setText(getString(R.string.share_with_colleagues));
			} else {
				title.setText(getString(R.string.Select) + " " + getRepLabel() + "s");
			}

			TextView nextTxv = view.findViewById(R.id.right_txv);
			nextTxv.setText(getString(R.string.Next));
			TextView backTxv = view.findViewById(R.id.left_txv);
			backTxv.setText(getString(R.string.Back));
			ImageView backImv = view.findViewById(R.id.back_imv);
			filter_imv = view.findViewById(R.id.filter_imv);
			backTxv.setVisibility(View.GONE);
			backImv.setVisibility(View.VISIBLE);
			filter_imv.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			nextTxv.setVisibility(View.VISIBLE);
			backImv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Going back from a template steps QsTemplatesFragment.tem_postion down by one
					// but never below zero.
					if(isTemplate() && QsTemplatesFragment.tem_postion > 0){
						QsTemplatesFragment.tem_postion--;
					}
					goBack();
				}
			});
			backTxv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(isTemplate() && QsTemplatesFragment.tem_postion > 0){
						QsTemplatesFragment.tem_postion--;
					}
					goBack();
				}
			});
			nextTxv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Utility.clickAnimation(view);
					qsCreateRequestWeb(recommendationId, isFromDraft);
				}
			});
			filter_imv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setFilterClick();
				}
			});

			search_edt.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Clearing the query puts the full list back; each change posts a ChangeEvent
					// so select-all follows the list now current. A new query replaces the list
					// only once it is searched.
					searchQuery = s.toString();
					if (!isValid(searchQuery)) {
						cate_rcv.setAdapter(adapter_rcv);
					}
					postEventOnMainThread(new ChangeEvent());
				}
			});

			search_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The search runs only for a non-empty
					// query, and the action is always reported as handled.
					if(actionId == EditorInfo.IME_ACTION_SEARCH) {
						if (isValid(searchQuery)) {
							doSearch(searchQuery);
						}
					}
					return true;
				}
			});

			// The filter icon stays hidden until setAdapterRcv finds data.
			hideFilterImv();

			if (skipShare) {
				goBack();
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			LogUtils.LOGD("exception", " QASF setUpActionBar  " + e.getMessage());
		}
	}

	/**
	 * Requests up to 100 users whose fname or lname match the query, skipping none, sorted by
	 * -createdAt and restricted by a where object holding companyid and usertype.
	 */
	private void doSearch(String query) {
		try {
			JSONObject comidObj = new JSONObject();
			comidObj.put("companyid", getCompanyId());
			comidObj.put("usertype", getUserType());
			Gson gson = new Gson();
			String filter_qry = gson.toJson(comidObj);
			// Both parts are URL-encoded as UTF-8; for example the query "ann lee" is sent as
			// ann+lee.
			String encoded = URLEncoder.encode(comidObj.toString(), "UTF-8");
			String encodedQuery = URLEncoder.encode(query, "UTF-8");
			setLoading();
			showProgress();
			AQuery aq;
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					super.callback(url, json, status);
					hideProgress();
					Log.d(TAG, "URL : " + url);
					// A null response only hides the progress, leaving any earlier searchAdapter
					// in place; a result replaces it and shows it.
					if (json != null) {
						Log.d(TAG, "Search Result : " + json.toString());
						Users searchResults = gson.fromJson(json.toString(), Users.class);
						searchAdapter = new QsAddShareRcvAdapter(getContext(), searchResults.getResultsList());
						if (searchAdapter != null) {
							cate_rcv.setAdapter(searchAdapter);
						}
						postEventOnMainThread(new ChangeEvent());
					}
				}
			};
			aq = new AQuery(getContext());
			setheader(cb);
			// cb goes through setheader before the request, so the request carries whatever that
			// call adds.
			aq.ajax(NetworkService.GLOBALURL + "search/user?field=fname,lname&query=" + encodedQuery + "&skip=0&limit=100&sort=-createdAt&where=" + encoded, JSONObject.class, cb);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void setFilterClick() {
		try {
			// The filter callback below is passed to showSortAlert and runs the list rebuild.
			showSortAlert(filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Switching order replaces the list, so select-all is cleared; the A–Z path reuses a cached
	 * usersrep_az or fetches the first 20 with webGetAZUserRepList(0, 20), and relevance rebuilds
	 * from usersrep.
	 */
	BaseFragment.OnSortFilter filter = new BaseFragment.OnSortFilter() {

		@Override
		public void onFilterClick(boolean isSort) {
			try {
				if (!isRelavance) {
					selectall_ctxv.setChecked(false);
					LogUtils.LOGD("jaigish6","11 2");
					if (isValid(NetworkService.usersrep_az)) {
						setAdpterSort();
					} else {
						webGetAZUserRepList(0, 20);
					}
				} else {
					selectall_ctxv.setChecked(false);
					setAdapterRcv();
				}
			} catch (Exception e) {
				hideStatus();
				e.printStackTrace();
			}
		}
	};
	/**
	 * Same rebuild as filter, preceded by hideStatus.
	 */
	View.OnClickListener listner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			try {
				hideStatus();
				if (!isRelavance) {
					selectall_ctxv.setChecked(false);
					LogUtils.LOGD("jaigish6","11 2");
					if (isValid(NetworkService.usersrep_az)) {
						setAdpterSort();
					} else {
						webGetAZUserRepList(0, 20);
					}
				} else {
					selectall_ctxv.setChecked(false);
					setAdapterRcv();
				}
			} catch (Exception e) {
				hideStatus();
				e.printStackTrace();
			}
		}
	};

	/**
	 * Backs adapter_rcv in relevance order; setAdapterRcv and setAdpterSort replace it, and it may
	 * hold a trailing null placeholder while a page loads.
	 */
	ArrayList<Users.Results> feedlist = new ArrayList<Users.Results>();
	private int lastVisibleItem;
	private int totalItemCount;
	private boolean isLoading = false;
	private final boolean isFullLoaded = false;
	/**
	 * Loading starts when the last visible position plus 2 reaches the item count, e.g. 10 items
	 * with position 8 visible.
	 */
	private final int visibleThreshold = 2;
	int flag = 0;

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved so a recreated instance can leave at once from setUpActionBar.
		outState.putBoolean("skipShare", skipShare);
		super.onSaveInstanceState(outState); 
	}

	@Subscribe
	@Override
	public void onNotifyEvent(NotifyEvent event) {
		if (event.isSuccess) {
			
			// A success for the A–Z request rebuilds the sorted list; other successes matter only
			// while relevance order is active, i.e. filter_imv is not selected.
			if (event.isRepFilter) {
				isBackendError = false;
				setAdpterSort();
			} else {
				if (filter_imv != null) {
					if (filter_imv.isSelected()) {// select filter
								

					} else {// select relavance
						if (event.isPaged) {
                            if(isValid(NetworkService.usersreppaged)){
                            // Before appending, the placeholder is removed so that it does not end
                            // up mid-list; the page also goes into originalList and usersrep, so
                            // filtering and any later setAdapterRcv rebuild include it.
                            if (isValid(NetworkService.usersrep)) {
                                if (isValidSize(feedlist) && isValid(cate_rcv)) {
                                    showFilterImv();
                                    hideLoading();
                                    feedlist.addAll(NetworkService.usersreppaged.getResultsList());
                                    adapter_rcv.originalList.addAll(NetworkService.usersreppaged.getResultsList());
                                    isLoading = false;
                                    adapter_rcv.notifyDataSetChanged();
                                    NetworkService.usersrep.addResults(NetworkService.usersreppaged.getResults());

                                    // An active query is re-applied so the appended rows are
                                    // filtered like the rest.
                                    if (isValid(searchQuery)) {
                                        adapter_rcv.search(searchQuery);
                                    }
                                    postEventOnMainThread(new ChangeEvent());
                                }
                            }
                        }else{
                                // A paged success without usersreppaged counts as a backend error,
                                // which stops the scroll listener from requesting more.
                                hideLoading();
                                isBackendError = true;
                                adapter_rcv.notifyDataSetChanged();
                            }
                        } else {
                            // A non-paged success resets the error and loading flags and rebuilds
                            // the list from the first page.
                            isBackendError = false;
                            isLoading = false;
                            setAdapterRcv();
                        }
					}
				}
			}


		}else{
			// A failure event carrying the skip_rep_selection action (any case) skips rep
			// selection: the question input is built without share ids and the next screen opens.
			if(event.getAction() != null && event.getAction().equalsIgnoreCase("skip_rep_selection")){
				QuestionCreateInput qsInput = getQuestionCreate(isFromDraft);
				qsInput.setType(isQuestionTemplate ? "questionTemplate" : null);
				nextQsAddFragment(getActivity(), qsInput, recommendationId, isTemplate);
				skipShare = true;

			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// When the first result grants the permission, the location is fetched before posting; an
		// empty or denied result clears islocationNeeds and posts the held input through
		// qsShareWeb without fetching a location.
		if (requestCode == 136) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getLocationAndPostQuestion();
			} else {
				hideProgress();
				QuestionCreateInput qscreate = QuestionDataHolder.getQuestionCreateInput();
				CreateQsTextFragment.islocationNeeds = false;
				qsShareWeb(qscreate);
			}
		}
	}

	private void getLocationAndPostQuestion() {
		// The held input is filled in and posted once a location update arrives; failure paths
		// never post it.
		final QuestionCreateInput qscreate = QuestionDataHolder.getQuestionCreateInput();
		final MyLocation myLocation = new MyLocation(getActivity());
		myLocation.createRequest(new OnSuccessListener() {
			@Override
			public void onSuccess(Object o) {
				myLocation.startLocationUpdates(new LocationCallback() {
					@Override
					public void onLocationResult(LocationResult locationResult) {
						// Updates stop on the first callback, so only one fix is used, and the
						// question is posted whether or not a location was found.
						myLocation.stopLocationUpdates(this);
						hideProgress();
						if (locationResult != null) {
							Location mylocation = locationResult.getLocations().get(0);
							double latitude = mylocation.getLatitude();
							double longitude = mylocation.getLongitude();

							// Coordinates are stored only when both are non-zero; a fix with
							// either value exactly 0 leaves the input without location.
							if (latitude != 0 && longitude != 0) {
								qscreate.latitude = "" + latitude;
								qscreate.longitude = "" + longitude;
								// Getting the local time and feeding it into qscreate.
								SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
								// The device's local clock, formatted in the default time zone,
								// gets a literal Z appended; a local 14:05:09.123 becomes a value
								// ending T14:05:09.123Z.
								String currentDateandTime=sdf.format(new Date());
								qscreate.userLocalTime = currentDateandTime +"Z";
							}
						}
						qsShareWeb(qscreate);
					}
				});
			}
		}, new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				hideProgress();
				// Only a resolvable failure starts the resolution flow, with request code 1002;
				// any other failure just hides the progress.
				if (e instanceof ResolvableApiException) {
					try {
						ResolvableApiException resolvable = (ResolvableApiException) e;
						resolvable.startResolutionForResult(getActivity(), 1002);

					} catch (IntentSender.SendIntentException e1) {
						// ignore the error
					}
				}
			}
		});
	}
}
