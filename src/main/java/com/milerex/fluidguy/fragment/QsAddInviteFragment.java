/*
 * Lets the user choose which users a question is shared with, then saves that choice on the
 * server. onCreate clears the cached NetworkService.usersrep and asks for the first 20 users.
 * setAdapterRcv builds the list from usersrep whenever it holds results, and onNotifyEvent
 * rebuilds it on a success event or appends NetworkService.usersreppaged on a paged one. A scroll
 * listener requests further pages of at most 10 as the end nears, with isLoading keeping one page
 * request open at a time. Selections are matched by id against the global Constants.sharedlist,
 * which the save step overwrites and, after a success, clears with the other question fields.
 */
package com.milerex.fluidguy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.DeviceFitTextView;
import com.milerex.fluidguy.Utils.GsonUtils;
import com.milerex.fluidguy.Utils.LogUtils;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.activity.MainActivity;
import com.milerex.fluidguy.activity.QuestionDetailsActivity;
import com.milerex.fluidguy.adapter.QsAddShareRcvAdapter;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.model.SuccesMessage;
import com.milerex.fluidguy.model.Users;
import com.milerex.fluidguy.service.NetworkService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QsAddInviteFragment extends BaseFragment {


    private RecyclerView cate_rcv;
    /**
     * Adapter over feedlist; it also holds the checked users that the save step reads.
     */
    QsAddShareRcvAdapter adapter_rcv;

    private DeviceFitTextView selectDtxv;

    CheckedTextView selectall_ctxv;

    /**
     * Users shown in the list; replaced by usersrep's results on each rebuild and grown by each
     * paged event.
     */
    ArrayList<Users.Results> feedlist = new ArrayList<>();

    /**
     * True from a page request until the next paged event, so scrolling cannot request overlapping
     * pages.
     */
    private boolean isLoading = false;
    private final boolean isFullLoaded = false;
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * A page is requested once the last visible row is within two rows of the list's end.
     */
    private final int visibleThreshold = 2;

    /**
     * Ids from the "shareto" argument, given to the adapter as its initial checked set; null when
     * the argument is absent.
     */
    private ArrayList<String> shareTo;
    int flag = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the shared cache first means setAdapterRcv shows an empty adapter, not users
        // left from an earlier screen, until the new response arrives.
        NetworkService.usersrep = null;


        Bundle data = getArguments();
        if (data != null) {
            shareTo = (ArrayList<String>) data.getSerializable("shareto");
        }
        // The first request asks for 20 users from offset 0; later pages use limits of at most 10.
        getUsersForInvite(0, 20);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the layout root's own layout_ parameters are not applied.
        return inflater.inflate(R.layout.fragment_qs_add_forward, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any exception during setup is only logged, and every step after it is skipped.
        try {
            hideQsDetailCallbar();
            hideQsDetailActionBar();
            selectall_ctxv = view.findViewById(R.id.selectall_ctxv);
            selectDtxv = view.findViewById(R.id.select_dtxv);
            cate_rcv = view.findViewById(R.id.cate_rcv);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            cate_rcv.setLayoutManager(layoutManager);


            setAdapterRcv();
            setUpActionBar(view);

            setClicks();
        } catch (Exception e) {
            LogUtils.LOGD("devtag", " QsAddInviteFragment " + e.getMessage());
        }
    }

    private void setClicks() {
        selectall_ctxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CheckedTextView does not toggle on click by itself, so the state is flipped here
                // before every row is updated to match.
                selectall_ctxv.setChecked(!selectall_ctxv.isChecked());
                setAdapterRcvSelectClick();
            }
        });
    }

    private void setAdapterRcv() {
        // Builds a paged list when usersrep has results, otherwise an empty adapter; in every case
        // the shareTo ids are then applied as the checked set.
        try {
            LogUtils.LOGD("devtag", "FF  setAdapter ");

            if (isValid(NetworkService.usersrep)) {

                feedlist = NetworkService.usersrep.getResultsList();
                // Marks rows whose ids are in Constants.sharedlist as selected, so choices from an
                // earlier save attempt reappear.
                feedlist = setCheckedList(feedlist);
                if (isValid(feedlist)) {

                    // total_count is fixed when the listener is made; each rebuild replaces the
                    // listener, so paging compares against the latest count.
                    final long total_count = NetworkService.usersrep.getTotal_count();


                    adapter_rcv = new QsAddShareRcvAdapter(getActivity(), feedlist);
                    cate_rcv.setItemAnimator(new DefaultItemAnimator());
                    cate_rcv.setAdapter(adapter_rcv);
                    final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) cate_rcv.getLayoutManager();

                    // Clearing listeners first keeps a rebuild from stacking a second listener
                    // that would request the same page twice.
                    cate_rcv.clearOnScrollListeners();
                    cate_rcv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                            // Example: 20 rows loaded and last visible position 18 gives 20 <= 18
                            // + 2, so loading starts if total_count exceeds 20.
                            if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                                // Near the end of the list: load the next page if more users exist
                                if (totalItemCount < total_count) {

                                    // isLoading stays true until the paged event answers, so no
                                    // further page is requested meanwhile.
                                    isLoading = true;

                                    // Example: total_count 45 with 40 users loaded gives remaining
                                    // 5, skip 40 and limit 5; with 20 loaded, remaining 25 is
                                    // capped to limit 10.
                                    int remaining = (int) total_count - feedlist.size();

                                    int skip = feedlist.size();
                                    int limit;

                                    if (remaining > 10) {
                                        limit = 10;
                                    } else {
                                        limit = remaining;
                                    }

                                    if (limit > 0) {
                                        getUsersForInvite(skip, limit);
                                    }
                                    LogUtils.LOGD("devtag", "FF setAdapter skip =" + skip + "  limit =" + limit);
                                    // With nothing left to fetch no request goes out, so no paged
                                    // event will answer and isLoading is released here instead.
                                    if (limit <= 0) {
                                        isLoading = false;
                                    }

                                }

                            }
                        }
                    });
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


            // Applied after every branch, so even an empty list starts with shareTo as its checked
            // set.
            if (isValid(adapter_rcv)) {
                adapter_rcv.setChecked(shareTo);
                adapter_rcv.notifyDataSetChanged();
            }
        } catch (Exception e) {

            LogUtils.LOGD("exception", "FF  setAdapter " + e.getMessage());
        }
    }

    /**
     * Sets every loaded row's selected flag to the checkbox state and collects all their ids; rows
     * that paging loads afterwards are not included.
     */
    private void setAdapterRcvSelectClick() {
        try {
            ArrayList<String> list = new ArrayList<>();
            if (isValid(feedlist)) {
                for (int i = 0; i < feedlist.size(); i++) {
                    feedlist.get(i).setSelected(selectall_ctxv.isChecked());
                    list.add(feedlist.get(i).get_id());
                }
            }

            if (adapter_rcv == null) {
                adapter_rcv = new QsAddShareRcvAdapter(getActivity(), feedlist);
            }


            // Checked: all collected ids become the adapter's checked list; unchecked: the checked
            // list is set to null.
            if (selectall_ctxv.isChecked()) {
                adapter_rcv.setChecked(list);
            } else {
                adapter_rcv.setChecked(null);
            }
            // The adapter is set again on the recycler so a newly built one is shown, then
            // redrawn.
            cate_rcv.setAdapter(adapter_rcv);
            adapter_rcv.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    /**
     * Saves the selection for the question whose id is in the "ID" argument. Each check returns
     * early with its message before any request; Constants.sharedlist is overwritten with the
     * checked ids even when a later check stops the save.
     */
    private void qsInviteRequestWeb() {

        Bundle data = getArguments();

        if (!isValid(data, "please check values"))
            return;

        String id = data.getString("ID");

        if (!isValid(id, "please check values"))
            return;
        if (!isValid(adapter_rcv.getCheckedList(), "Please Select  Option "))
            return;
        Constants.sharedlist = convertToIdlist(adapter_rcv.getCheckedList());

        if (!isValid(Constants.sharedlist, "Please Select  Option "))
            return;

        // This check is passed a limit of 20 with a message capping reps per question at 20.
        if (!isValid(Constants.sharedlist, 20, " You can add only up to 20 reps to a question"))
            return;

        try {
            showProgress();

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, final JSONObject json, AjaxStatus status) {
                    try {
                        // hideProgress runs first so the spinner is removed on every reply,
                        // success or failure.
                        hideProgress();
                        if (json == null) {
                            ToastHandler.newInstance(getActivity()).mustShowToast(" Please try again ");
                            // A 401 adds a second toast asking to log in, signs out of Google if a
                            // client was stored, clears the sign-in flag and restarts MainActivity
                            // in a new task with ISDASHBOARD false.
                            if (status.getCode() == 401) {
                                ToastHandler.newInstance(getContext()).mustShowToast(" Please login again..");
                                if (Constants.googleSignInClienttemp != null) {
                                    Constants.googleSignInClienttemp.signOut()
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(Task<Void> task) {
                                                    LogUtils.LOGD("devtag1", "mGoogleSignInClient.signOut() done");
                                                }
                                            });
                                }
                                Constants.isgooglesignin = false;
                                Intent in = new Intent(getContext(), MainActivity.class);
                                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                in.putExtra(Constants.ISDASHBOARD, false);
                                startActivity(in);
                            }
                        } else if (json != null) {
                            SuccesMessage question = GsonUtils.getInstance().gsonToSuccesMessage(json);
                            if (isValid(question)) {
                                // A confirmed save clears the global question draft, the shared
                                // ids included, so the next screen does not reuse them.
                                Constants.annotedlist = null;
                                Constants.sharedlist = null;
                                Constants.assign_user_id = null;
                                Constants.question_image = null;
                                Constants.question_origin_image = null;
                                Constants.question_image_data = null;
                                Constants.question_image_url = null;
                                Constants.clearInformations();
                                // Refreshes the first ten of all and of the user's own questions,
                                // plus the startActionAll data, so other screens show the new
                                // sharing.
                                NetworkService.startActionAllQuestions(getActivity(), 0, 10);
                                NetworkService.startActionMineQuestions(getActivity(), 0, 10);
                                NetworkService.startActionAll(getActivity());
                                hideProgress();
                                setStatus(getString(R.string.Question_Invited, getLabel("question")), R.color.md_green_400);
                                showStatus();
                                // The 1200 ms delay keeps the status banner visible before
                                // leaving. Inside QuestionDetailsActivity only this fragment is
                                // popped. Any other host activity is finished, unless the
                                // screen was left meanwhile.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideStatus();
                                        if (getActivity() instanceof QuestionDetailsActivity) {
                                            ((QuestionDetailsActivity) getActivity()).onPopUpFragment();
                                        } else if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    }
                                }, 1200);
                                // Returning here skips the rest; the delayed runnable handles
                                // leaving the screen.
                                return;

                            } else {
                                // A reply that does not parse into a valid message only shows a
                                // toast and keeps the screen open.
                                ToastHandler.newInstance(getActivity()).mustShowToast("Please try again ");
                            }
                        }

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        hideProgress();
                        e.printStackTrace();
                        ToastHandler.newInstance(getActivity()).mustShowToast("Please try again " + e.getMessage());
                    }
                }
            };
            // The question id is appended to the path as is; the body is JSON posted with aq.post.
            String params = "question/updatesalesrep/" + id;
            JSONObject where = new JSONObject();

            // Make sure "shareto" is sent as an array even when no ids are set
            if (isValid(QuestionDetailsActivity.result_qs) && !isValid(Constants.sharedlist)) {
                Constants.sharedlist = new ArrayList<>();
            }

            where.put("shareto", new JSONArray(Constants.sharedlist));
            where.put("userid", getProfileID());
            where.put("deviceType", "android");


            AQuery aq = new AQuery(getActivity());

            // Same app headers as the other requests; AccessToken is added only when one is
            // stored.
            cb.header("support-app-id", "appid");
            cb.header("support-app-key", "appkey");

            String access_token = PrefManager.getInstance(getContext()).getAccessToken();

            if (isValid(access_token)) {
                cb.header("AccessToken", access_token);
            }

            aq.post(NetworkService.GLOBALURL + params, where, JSONObject.class, cb);

        } catch (Exception e) {
            // Errors while building the request are recorded, the spinner is hidden and a toast
            // shows the message; nothing is posted.
            FirebaseCrashlytics.getInstance().recordException(e);
            hideProgress();
            e.printStackTrace();
            ToastHandler.newInstance(getActivity()).mustShowToast("Please try again " + e.getMessage());
        }

    }

    /**
     * Maps users to their ids in list order; when the list fails isValid the result is an empty
     * list, never null.
     */
    private ArrayList<String> convertToIdlist(ArrayList<Users.Results> list) {
        ArrayList<String> ids = new ArrayList<>();
        if (isValid(list)) {
            for (Users.Results reps : list) {
                ids.add(reps.get_id());
            }
        }
        return ids;
    }

    /**
     * Marks each user selected exactly when its id equals one in Constants.sharedlist, in place,
     * and returns the same list. Example: sharedlist [a, c] with users a, b, c leaves a and c
     * selected and b not. When sharedlist fails isValid the flags are left untouched, invalid ids
     * never match, and an exception returns the list as far as it was marked.
     */
    public ArrayList<Users.Results> setCheckedList(ArrayList<Users.Results> fulllist) {
        try {
            if (!isValid(Constants.sharedlist)) {
                return fulllist;
            }
            boolean isShared = false;
            if (isValid(fulllist)) {

                for (int i = 0; i < fulllist.size(); i++) {
                    isShared = false;

                    Users.Results full = fulllist.get(i);
                    for (String sharedId : Constants.sharedlist) {
                        if (isValid(sharedId) && isValid(full.get_id())) {
                            if (sharedId.equals(full.get_id())) {
                                isShared = true;
                                break;
                            }
                        }
                    }
                    if (isShared) {
                        // full is the element at i, so both calls set the same flag.
                        full.setSelected(true);
                        fulllist.get(i).setSelected(true);
                    } else {
                        full.setSelected(false);
                        fulllist.get(i).setSelected(false);
                    }
                }

                return fulllist;
            } else {
                return fulllist;
            }
        } catch (Exception e) {

        }
        return fulllist;

    }

    public void setUpActionBar(View view) {
        try {
            TextView title_txv = view.findViewById(R.id.title_txv);

            // End users, matched case-insensitively, get a share-with-colleagues title; everyone
            // else gets the Invite string followed by the "rep" label with its first letter
            // capitalized, e.g. "rep" becomes "Rep".
            if ((getUserType() != null) && getUserType().equalsIgnoreCase("enduser")) {
                title_txv.setText(" " + getString(R.string.share_with_colleagues));
            } else {
                String repLabel = getLabel("rep");
                // The label needs at least one character; an empty one throws, and the catch below
                // leaves the rest of the bar unset.
                repLabel = repLabel.substring(0, 1).toUpperCase() + repLabel.substring(1);
                title_txv.setText(" " + getString(R.string.Invite) + " " + repLabel + " ");
            }


            TextView rightTxv = view.findViewById(R.id.right_txv);
            rightTxv.setText(R.string.save);

            TextView left_txv = view.findViewById(R.id.left_txv);
            left_txv.setText(R.string.Back);

            // The text back control stays hidden, and invisible views take no clicks, so the image
            // is the working back control.
            left_txv.setVisibility(View.INVISIBLE);

            ImageView back_imv = view.findViewById(R.id.back_imv);
            back_imv.setVisibility(View.VISIBLE);
            // Both back controls cast the host to QuestionDetailsActivity, so this bar expects
            // that host.
            back_imv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((QuestionDetailsActivity) getActivity()).onPopUpFragment();

                }
            });
            left_txv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((QuestionDetailsActivity) getActivity()).onPopUpFragment();
                }
            });

            rightTxv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    qsInviteRequestWeb();
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            LogUtils.LOGD("exception", "QAIF setUpActionBar excpetion " + e.getMessage());
        }
    }

    /**
     * Otto subscriber. A paged success appends the new page. Any other success rebuilds the
     * adapter from usersrep. Any paged event ends the page load; other events that are not
     * successes are ignored.
     */
    @Subscribe
    @Override
    public void onNotifyEvent(NotifyEvent notifyEvent) {
        try {
            // Any answer to a page request, a failed one included, lets the next page load.
            if (notifyEvent.isPaged) {
                isLoading = false;
            }
            if (notifyEvent.isSuccess) {
                if (notifyEvent.isPaged) {

                    // The page is appended only when both caches, the list and the recycler pass
                    // their checks; otherwise it is dropped, with isLoading already released.
                    if (isValid(NetworkService.usersreppaged) &&
                            isValid(NetworkService.usersrep) &&
                            isValidSize(feedlist) &&
                            isValid(cate_rcv)) {
                        {
                            // ArrayList.remove(null) removes at most the first null entry, if any,
                            // before the new rows go in.
                            feedlist.remove(null);

                            ArrayList<Users.Results> list = NetworkService.usersreppaged.getResultsList();
                            if (isValid(list)) {
                                // New rows are marked against Constants.sharedlist so earlier
                                // choices show on later pages too.
                                list = setCheckedList(list);
                                feedlist.addAll(list);
                            }
                            adapter_rcv.notifyDataSetChanged();

                            // usersrep also takes the page, so a later rebuild from it keeps every
                            // loaded page.
                            NetworkService.usersrep.addResults(NetworkService.usersreppaged.getResults());
                        }
                    }
                } else {
                    // Any non-paged success rebuilds the whole list from usersrep.
                    setAdapterRcv();
                }
            }
        } catch (Exception e) {
        }
    }
}
