/*
 * Bottom-sheet dialog that loads the current company's question category groups from the server,
 * shows them in an expandable list and passes the user's choice to a listener. onCreateView
 * inflates the layout and wires the apply, reset and close controls, and onViewCreated then starts
 * the request. The request callback builds the adapter, and the apply button later reads the
 * checked items from it. onCreateDialog adds a show listener that stretches the sheet to the
 * window height. Apply and reset do nothing while no listener is set, so a listener must be set
 * before the user presses them.
 */
package com.milerex.fluidguy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.milerex.fluidguy.Objects.CategoryGroupResponse;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.GsonUtils;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.adapter.CategoryGroupAdapter;
import com.milerex.fluidguy.fragment.QsAddCategoryFragment;
import com.milerex.fluidguy.model.GenericResponse;
import com.milerex.fluidguy.service.NetworkService;
import com.github.javiersantos.appupdater.UtilsLibrary;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class CategorySelectionSheet extends BottomSheetDialogFragment {
    /**
     * Stays null until a response with category groups arrives; apply treats null as nothing
     * selected.
     */
    private CategoryGroupAdapter categoryGroupAdapter;
    private ExpandableListView expandable_categories;
    private View left_llay;
    private TextView right_txv;
    private TextView rightDraft_txv;
    private ProgressBar progress;
    private TextView title_txv;

    public QsAddCategoryFragment.CategorySelectionListener getCategorySelectionListener() {
        return categorySelectionListener;
    }

    public void setCategorySelectionListener(QsAddCategoryFragment.CategorySelectionListener categorySelectionListener) {
        this.categorySelectionListener = categorySelectionListener;
    }

    /**
     * Receives the checked categories when apply is pressed, or an empty list when reset is
     * pressed.
     */
    private QsAddCategoryFragment.CategorySelectionListener categorySelectionListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the progress bar and the list are already bound when the
        // request starts.
        webGetCategories();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.category_selection, container, false);
        expandable_categories = view.findViewById(R.id.expandable_categories);

        left_llay = view.findViewById(R.id.left_llay);
        right_txv = view.findViewById(R.id.right_txv);
        rightDraft_txv = view.findViewById(R.id.rightDraft_txv);
        right_txv.setText(getString(R.string.apply));
        rightDraft_txv.setText(getString(R.string.reset));
        title_txv= view.findViewById(R.id.title_txv);
        title_txv.setText(getString(R.string.filter_categories));
        progress = view.findViewById(R.id.progress);

        right_txv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categorySelectionListener!=null) {
                    // Only a non-empty checked list is passed on. If the list has not loaded yet
                    // or nothing is checked, a toast asks for a selection and the sheet stays
                    // open.
                    if (categoryGroupAdapter != null && categoryGroupAdapter.getCheckedList() != null&&categoryGroupAdapter.getCheckedList().size()>0) {
                        categorySelectionListener.onCategorySelected(categoryGroupAdapter.getCheckedList());
                        dismiss();
                    }else{
                        Toast.makeText(getContext(),getString(R.string.please_select_item),Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        rightDraft_txv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categorySelectionListener!=null) {
                    // Reset reports an empty list instead of the checked items, then closes the
                    // sheet.
                    categorySelectionListener.onCategorySelected(new ArrayList<>());
                    dismiss();
                }
            }
        });
        left_llay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The sheet's container view exists only after the dialog is shown, so the resize waits
        // for the show event.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                setupFullHeight((BottomSheetDialog) dialogInterface);
            }
        });
        return dialog;
    }

    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        // Looks up the Material bottom-sheet frame by its design id to reach its layout params and
        // behavior.
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        int windowHeight = getWindowHeight();
        if (layoutParams != null) {
            // Uses the full display height, for example 2340 px on a 1080×2340 screen; the state
            // set below still opens the sheet half expanded.
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
    }

    private int getWindowHeight() {
        // Calculate window height for fullscreen use
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public void webGetCategories() {
        try {
            // Clears any category root parsed by an earlier request before the new one is sent.
            NetworkService.mCategoriesRoot = null;
            // Copies the stored company id into the global constant that the request path below is
            // built from.
            Constants.COMPANYID = PrefManager.getInstance(getActivity()).getCompanyId();
            // The toast only warns the user; the request below is still sent.
            if (!UtilsLibrary.isNetworkAvailable(getActivity())) {
                showNetworkConnectivityErrorToast();
            }
            progress.setVisibility(View.VISIBLE);

            // Called with the response. When json is null, only the spinner is hidden and the list
            // is left unchanged.
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    progress.setVisibility(View.GONE);

                    if (json != null) {
                        if (json != null) {
                            try {
                                // The same JSON is parsed twice: into a typed response that feeds
                                // the adapter, and into the shared category root.
                                CategoryGroupResponse responseObject = new Gson().fromJson(json.toString(), CategoryGroupResponse.class);

                                NetworkService.mCategoriesRoot = GsonUtils.getInstance().gsonToMCategoriesRoot(json);

                                // When groups are present, the shared root is cleared and the list
                                // is filled from those groups with the group indicator arrows
                                // removed.
                                if (responseObject != null && responseObject.getCategoryGroups() != null) {
                                    GenericResponse<Object> response = new GenericResponse<>();
                                    response.setStatus(true);
                                    response.setMessage("Success");
                                    response.setData(responseObject);
                                    NetworkService.mCategoriesRoot = null;
                                    categoryGroupAdapter = new CategoryGroupAdapter(getActivity(),
                                            responseObject.getCategoryGroups(), false);
                                    expandable_categories.setAdapter(categoryGroupAdapter);
                                    expandable_categories.setVisibility(View.VISIBLE);
                                    expandable_categories.setGroupIndicator(null);
                                } else {
                                    // When there are no groups, the parsed root stays in the
                                    // shared field and no adapter is set.
                                    if (NetworkService.mCategoriesRoot != null) {
                                        GenericResponse<Object> response = new GenericResponse<>();
                                        response.setStatus(true);
                                        response.setMessage("Success");
                                        response.setData(NetworkService.mCategoriesRoot);
                                    }
                                }
                            } catch (Exception e) {
                                // A parse failure is reported to Crashlytics and the shared root
                                // is cleared, so no adapter is set and apply keeps asking for a
                                // selection.
                                FirebaseCrashlytics.getInstance().recordException(e);
                                NetworkService.mCategoriesRoot = null;
                                GenericResponse<Object> response = new GenericResponse<>();
                                response.setStatus(false);
                                response.setMessage("Failed " + e.getMessage());
                                response.setData(e);
                                e.printStackTrace();
                            }
                        }
                    }


                }
            };
            AQuery aq = new AQuery(getContext());

            // Headers are attached to the callback before the ajax call, because the request is
            // sent when that call runs.
            setheader(cb);
            // With a company id of 42, the path is company/42/getQuestionCategoryGroups, appended
            // to the global base URL.
            String url = "company/" + Constants.COMPANYID + "/getQuestionCategoryGroups";
            aq.ajax(NetworkService.GLOBALURL + url, JSONObject.class, cb);
            Log.w("QWERTYUIOP",NetworkService.GLOBALURL + url);
        } catch (Exception e) {
            // An exception while setting up the request is recorded and shown to the user in a
            // toast with its message.
            FirebaseCrashlytics.getInstance().recordException(e);
            ToastHandler.newInstance(getContext()).mustShowToast("Please try again " + e.getMessage());
        }
    }

    /**
     * Adds the fixed app id and key headers, a JSON content type and, when one is stored, the
     * user's access token.
     */
    public void setheader(AjaxCallback<JSONObject> cb) {
        cb.header("support-app-id", "appid");
        cb.header("support-app-key", "appkey");
        cb.header("Content-Type", "application/json");
        String token = PrefManager.getInstance(getContext()).getAccessToken();
        // If no token is stored, the request goes out without the AccessToken header.
        if (token != null)
            cb.header("AccessToken", token);
    }

    public void showNetworkConnectivityErrorToast() {
        Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
    }
}
