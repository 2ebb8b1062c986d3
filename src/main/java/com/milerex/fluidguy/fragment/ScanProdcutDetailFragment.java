/*
 * Shows one scanned product (its name, description and zoomable image) from the fragment's
 * argument bundle, and offers four actions: ask a question through the camera, open the product
 * data screen, start a safety checklist, or view product info. The actions share state through
 * static fields in Constants, CreateQsTextFragment and NetworkService, and through
 * QuestionDataHolder and PrefManager, instead of passing it along directly. onCreateView hides the
 * host's tab bar and onDestroyView shows it again. The rest implements BaseFragment's null and
 * size checks and progress dialogs. A dialog is built first, by setLoading or setStatus, and shown
 * or hidden later; until it is built, showing it does nothing.
 */
package com.milerex.fluidguy.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.milerex.fluidguy.Objects.QuestionDataHolder;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.DeviceFitImageView;
import com.milerex.fluidguy.Utils.DeviceFitTextView;
import com.milerex.fluidguy.Utils.LogUtils;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.Utils.SnackUtils;
import com.milerex.fluidguy.Utils.TouchImageView;
import com.milerex.fluidguy.Utils.Utility;
import com.milerex.fluidguy.activity.HomeActivity;
import com.milerex.fluidguy.activity.ProductDataDisplayDetails;
import com.milerex.fluidguy.activity.TemplatesActivity;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.model.Company;
import com.milerex.fluidguy.model.MTemplateCategory;
import com.milerex.fluidguy.model.ProductDetail;
import com.milerex.fluidguy.service.NetworkService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScanProdcutDetailFragment extends BaseFragment {

    DeviceFitTextView leftTxv;
    DeviceFitTextView titleTxv;
    DeviceFitTextView productnamedtxv;
    TextView product_description;
    DeviceFitImageView productimage_dimv;
    TouchImageView zoomImv;

    Button bt_ask_a_ques, bt_safety_checklist, bt_prod_info, bt_display_data;
    DeviceFitImageView backImv;

    /**
     * Filled from the argument bundle in onCreateView and read later by the click handlers, so
     * they hold the values the fragment was created with.
     */
    String productname, productimage, productid;

    private String productDescription;

    String getContents = "";

    /**
     * Stay null until setLoading or setStatus builds them; the show and hide methods check for
     * null first.
     */
    public KProgressHUD hud_progress = null;
    public KProgressHUD hud_status = null;

    List<ProductDetail.Result> Productlist;

    /**
     * Template categories for this product, from the "templateCategory" argument. Whether there is
     * none, one, or more decides which branch the checklist button takes.
     */
    private ArrayList<MTemplateCategory.Results> mTemplateCategories;

    /**
     * The bundle should carry the keys that onCreateView reads: productname, productimage,
     * productid, productdescription and templateCategory.
     */
    public static ScanProdcutDetailFragment newInstance(Bundle bundle) {
        ScanProdcutDetailFragment fragment = new ScanProdcutDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be a HomeActivity, because the cast fails otherwise; the same cast is used
        // in the header handlers and in onDestroyView.
        View view = inflater.inflate(R.layout.fragment_scan_productdetails, container, false);
        ((HomeActivity) getActivity()).hideTabBar();

        leftTxv = view.findViewById(R.id.left_txv);
        titleTxv = view.findViewById(R.id.title_txv);
        productnamedtxv = view.findViewById(R.id.productname_dtxv);
        product_description = view.findViewById(R.id.productdesc);
        productimage_dimv = view.findViewById(R.id.productimage_dimv);
        zoomImv = view.findViewById(R.id.zoom_imv);

        bt_ask_a_ques = view.findViewById(R.id.bt_ask_a_ques);
        bt_safety_checklist = view.findViewById(R.id.bt_safety_checklist);
        bt_display_data = view.findViewById(R.id.bt_display_data);
        bt_prod_info = view.findViewById(R.id.bt_prod_info);

        titleTxv.setText(R.string.product_details);

        setUpActionBar(view);

        // The fragment must be created with arguments, for example through newInstance, because
        // the reads below call methods on this bundle directly.
        Bundle bundle = getArguments();
        productname = bundle.getString("productname");
        productimage = bundle.getString("productimage");
        productid = bundle.getString("productid");
        // Falls back to "" when the key is absent, so the description view shows an empty string
        // rather than null.
        productDescription = bundle.getString("productdescription", "");
        // Null if the key is missing. isValid(List) treats null and an empty list the same way, so
        // both count as having no categories.
        mTemplateCategories = (ArrayList<MTemplateCategory.Results>) bundle.getSerializable("templateCategory");
        if (isValid(mTemplateCategories)) {
            // With exactly one category, the button shows that category's title, which matches the
            // click branch that opens its templates directly.
            if (mTemplateCategories.size() == 1) {
                bt_safety_checklist.setText(mTemplateCategories.get(0).getTitle());
            }
        }

        productnamedtxv.setText(productname);
        product_description.setText(productDescription);

        // Only the first company result's enableProductData flag is read. A null flag hides the
        // data button, and a null company leaves the button's visibility as the layout sets it.
        if (NetworkService.company != null) {
            Company company = NetworkService.company;

            if (isValid(company)) {
                if (isValid(company.getResultsList().get(0).isEnableProductData())) {
                    if (company.getResultsList().get(0).isEnableProductData()) {
                        bt_display_data.setVisibility(View.VISIBLE);
                    } else {
                        bt_display_data.setVisibility(View.GONE);
                    }
                } else {
                    bt_display_data.setVisibility(View.GONE);
                }
            }
        }

        setValues();

        bt_ask_a_ques.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any earlier scan image and marks the question as tied to this product
                // before the camera opens.
                Constants.scanned_image = null;
                Constants.scan_image_data = null;
                Constants.isAskQuesUsingScannedProd = true;
                LogUtils.LOGD("tracer7", "bt_ask_a_ques clicked" + " productid= " + productid);

                Constants.scannedproduct_id = productid;

                // When the permission check returns false, this handler does nothing further.
                if (Utility.checkPermission(getContext(), "camera")) {
                    showFragmentHomeActivity(new CameraFragment());
                }
            }
        });

        bt_display_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.LOGD("tracer7", "bt_display_data clicked" + " productid= " + productid);
                Intent intent = new Intent(view.getContext(), ProductDataDisplayDetails.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing ProductDataDisplayDetails instance in
                // the task and clears the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("productid", productid);
                intent.putExtra("productname", productname);
                intent.putExtra("productimage", productimage);
                startActivity(intent);

            }
        });

        bt_safety_checklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //if category array count is equal to one, then redirect user to the Templates screen

                if (isValid(mTemplateCategories) && mTemplateCategories.size() == 1) {

                    // The single-category path rebuilds the global template category list with
                    // only that category and passes it as an extra.
                    Constants.template_categorylist = new ArrayList<>();
                    Constants.template_categorylist.add(mTemplateCategories.get(0));

                    Intent intent = new Intent(getActivity(), TemplatesActivity.class);
                    intent.putExtra("questionId", "");
                    intent.putExtra("category_list", Constants.template_categorylist);
                    intent.putExtra("questionTemplate", false);
                    intent.putExtra("recommendationId", "");
                    // The request is started on the activity, not the fragment, so the result for
                    // code 1001 goes to the activity's onActivityResult, not this fragment's.
                    getActivity().startActivityForResult(intent, 1001);
                }

                //If user has more than one categories, then redirect to Qs Template Category screen
                // add category array list in constants bcz we are using same screen as question template flow

                else if (isValid(mTemplateCategories) && mTemplateCategories.size() > 0) {
                    // Reached only with two or more categories: isValid already rejects an empty
                    // list, and the single-category case is taken above.
                    Constants.isbt_safety_checklist = true;
                    LogUtils.LOGD("tracr7", " bt_safety_checklist clicked ");

                    Constants.isAskQuesUsingScannedProd = true;

                    // Stores null under each saved-template preference key before the template
                    // category flow starts.
                    PrefManager.getInstance(getContext()).putSharedString("saveTemplate", null);
                    PrefManager.getInstance(getContext()).putSharedString("saveTemplateCat", null);
                    PrefManager.getInstance(getContext()).putSharedString("saveTemplateCatArray", null);
                    PrefManager.getInstance(getContext()).putSharedString("saveTemplatesRoot", null);
                    PrefManager.getInstance(getContext()).putSharedString("saveTemplatesPos", null);

                    Constants.scanned_image = null;
                    Constants.scan_image_data = null;

                    // Static flags read by CreateQsTextFragment, so they stay set for any later
                    // instance until something resets them.
                    CreateQsTextFragment.islocationNeeds = true;
                    CreateQsTextFragment.isTemplate = true;

                    // Resets the static question draft (title, annotations, media, categories,
                    // sharing and assignee) so the new checklist question starts empty.
                    Constants.question_title = null;
                    Constants.annotedlist = null;
                    Constants.question_video_data = null;
                    Constants.question_image = null;
                    Constants.question_origin_image = null;
                    Constants.question_image_data = null;
                    Constants.categorylist = null;
                    Constants.categoryGrouplist = null;
                    Constants.selectall_flag = false;
                    Constants.sharedlist = null;
                    Constants.assign_user_id = null;
                    Constants.totalrecommendation = 0;


                    //If we found category names in templates array, then assign categories into template array list
                    Constants.templatecategoryList = new ArrayList<>();
                    // Collects the titles from the global questiontemplatecategoryList, not from
                    // this product's categories, and skips null titles. For example, three entries
                    // where one title is null give two titles.
                    if (isValid(Constants.questiontemplatecategoryList)) {
                        for (MTemplateCategory.Results res : Constants.questiontemplatecategoryList) {
                            if (res.getTitle() != null) {
                                Constants.templatecategoryList.add(res.getTitle());
                            }
                        }
                    }

                    // Flattens each global entry's categories array into a single list. Entries
                    // whose array is null add nothing.
                    Constants.templateQscategoryList = new ArrayList<>();
                    //If we found category in templates array, then assign into template categories

                    if (isValid(Constants.questiontemplatecategoryList)) {
                        for (MTemplateCategory.Results res : Constants.questiontemplatecategoryList) {
                            if (res.getCategories() != null) {
                                Constants.templateQscategoryList.addAll(Arrays.asList(res.getCategories()));
                            }
                        }
                    }

                    // The product id is stored both statically and in QuestionDataHolder's create
                    // input, so later question screens can attach it.
                    Constants.scannedproduct_id = productid;

                    //Assign ScannedProduct ID
                    QuestionDataHolder.getQuestionCreateInput().setProductid(productid);

                    //Assign all categories into category array
                    Constants.categorylist = Constants.templatecategoryList;
                    Constants.isbt_safety_checklist = false;

                    // Rebuilt from this product's categories only. For example, two categories
                    // holding arrays of 2 and 3 items give a list of 5.
                    Constants.categorylist = new ArrayList<>();

                    for (MTemplateCategory.Results res : mTemplateCategories) {
                        if (res.getCategories() != null) {
                            Constants.categorylist.addAll(Arrays.asList(res.getCategories()));
                        }
                    }

                    // Navigation happens only if the flattened list has entries. If every
                    // category's array is null, the click ends here with no screen change and no
                    // message.
                    if (isValid(Constants.categorylist)) {
                        LogUtils.LOGD("tracer7", " templatecategoryList = " + Constants.templatecategoryList);
                        LogUtils.LOGD("tracer7", " templateQscategoryList = " + Constants.templateQscategoryList);


                        Bundle bundle = new Bundle();
                        // The isscanflag=true extra is what QsTemplateCategoryFragment receives to
                        // tell this entry apart from the normal question-template flow.
                        bundle.putBoolean("isscanflag", true);
                        showFragmentHomeActivity(new QsTemplateCategoryFragment(), bundle);
                    }


                } else {

                    // Shown when the product has no template categories, using the activity's
                    // content view as the snackbar anchor.
                    SnackUtils.show(getActivity().findViewById(android.R.id.content), getString(R.string.no_checklists_found));

                }
            }
        });

        bt_prod_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The whole argument bundle of this fragment is nested under "prod_info", so
                // ProductInfo gets every product key unchanged.
                bundle.putBundle("prod_info", getArguments());
                showFragmentHomeActivity(new ProductInfo(), bundle);
            }
        });
        return view;
    }


    /**
     * Sets up the shared header: the title, a "Camera" back label with its arrow, and a right-hand
     * area that stays hidden. Tapping the left label or its container pops this fragment.
     */
    public void setUpActionBar(View view) {
        LinearLayout left_llay = view.findViewById(R.id.left_llay);
        LinearLayout right_llay = view.findViewById(R.id.right_llay);
        TextView titleTxv = view.findViewById(R.id.title_txv);
        titleTxv.setText(R.string.product_details);

        TextView rightTxv = view.findViewById(R.id.right_txv);
        rightTxv.setText(R.string.Done);

        TextView leftTxv = view.findViewById(R.id.left_txv);
        leftTxv.setText(R.string.Camera);
        ImageView backImv = view.findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);

        left_llay.setVisibility(View.VISIBLE);
        right_llay.setVisibility(View.GONE);

        rightTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        leftTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((HomeActivity) getActivity()).onPopUpFragment();

            }
        });

        // The container has the same handler as its label, so a tap anywhere in the left area goes
        // back.
        left_llay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((HomeActivity) getActivity()).onPopUpFragment();

            }
        });
    }

    /**
     * Loads the image into the zoom view only when the URL is non-blank; any exception is logged
     * and the view keeps its current content.
     */
    private void setValues() {
        try {
            if (isValid(productimage)) {
                setAqueryImageURL(new AQuery(zoomImv), productimage, R.drawable.place_holder_gallery_snap);
            }
        } catch (Exception e) {
            LogUtils.LOGD("exception", "SIA setValues exce" + e.getMessage());
        }
    }

    /**
     * Turns the placeholder drawable into a bitmap, which AQuery shows while it loads the URL with
     * its memory and file caches enabled. Failures are sent to Crashlytics and logged instead of
     * being thrown.
     */
    public void setAqueryImageURL(AQuery androidAQuery, String URL, int placeholder_img) {
        try {

            Drawable placeHolder = getContext().getResources().getDrawable(placeholder_img);
            Bitmap placeHolderBitmap = drawableToBitmap(placeHolder);
            androidAQuery.image(URL, true, true, 0, 0, placeHolderBitmap, 0);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            LogUtils.LOGD("video", "BaseVideoActivity setAqueryImage " + e.getMessage());
        }

    }

    /** Leaving the product's screen brings back the tab bar that onCreateView hides. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((HomeActivity) getActivity()).showTabBar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onEvent(Object object) {

    }


    @Override
    public void onNotifyEvent(NotifyEvent oNotifyEvent) {

    }

    /**
     * False for null, empty, or whitespace-only text. For example, "  " trims to "" and returns
     * false, while " a " returns true.
     */
    @Override
    public Boolean isValid(String value) {
        if (value != null) {
            if (value.trim().equalsIgnoreCase(""))
                return false;
            else
                return true;
        } else
            return false;
    }


    /**
     * True only for a non-null list with at least one element.
     */
    @Override
    public Boolean isValid(List list) {
        if (list != null) {
            if (list.size() > 0)
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * Checks only for null, so a Boolean that is false still passes. That is why the product-data
     * check above reads the flag's value separately.
     */
    @Override
    public Boolean isValid(Object object) {
        if (object != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the list has at least limit elements. For example, size 3 with limit 3 gives true,
     * size 2 gives false, and a null list gives false.
     */
    @Override
    public Boolean isValidSize(List list, int limit) {
        if (list != null) {
            if (list.size() >= limit) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Same test as isValidSize, so reaching the limit exactly counts as crossing it.
     */
    public Boolean isLimitCrossed(List list, int limit) {
        return isValidSize(list, limit);
    }

    /**
     * Unlike isValid(List), an empty list returns true here; only null fails.
     */
    @Override
    public Boolean isValidNotNull(List list) {
        if (list != null) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Only builds a cancellable spinner labelled identifying_product and stores it; showProgress
     * displays it.
     */
    @Override
    public void setLoading() {
        hud_progress = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.identifying_product))
                .setAnimationSpeed(2)
                .setCancellable(true)
                .setMaxProgress(100)
                .setDimAmount(0.5f);

    }

    /**
     * Builds a non-cancellable "Please wait" spinner into hud_status without showing it.
     */
    @Override
    public void setStatus() {
        hud_status = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_wait))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

    }

    /**
     * color is a color resource id passed to getColor. Appending "" turns a null msg into the text
     * "null" instead of failing.
     */
    @Override
    public void setStatus(String msg, int color) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.status_dialog, null, false);
        DeviceFitTextView stautsDtxv = layout.findViewById(R.id.status_dtxv);
        stautsDtxv.setText(msg + "");
        hud_status = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCustomView(layout)
                .setWindowColor(getResources().getColor(color))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

    }

    /**
     * textcolor is used as a ready color value on the text, while windowcolor is a resource id
     * that is resolved through getResources.
     */
    @Override
    public void setStatus(String msg, int textcolor, int windowcolor) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.status_dialog, null, false);
        DeviceFitTextView stautsDtxv = layout.findViewById(R.id.status_dtxv);
        stautsDtxv.setText(msg + "");
        stautsDtxv.setTextColor(textcolor);
        hud_status = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCustomView(layout)
                .setWindowColor(getResources().getColor(windowcolor))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
    }

    /**
     * Like setLoading(), but with the caller's label; the dialog is still shown only by
     * showProgress.
     */
    @Override
    public void setLoading(String msg) {
        hud_progress = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(msg + "")
                .setAnimationSpeed(2)
                .setCancellable(true)
                .setMaxProgress(100)
                .setDimAmount(0.5f);
    }


    /**
     * Does nothing if the dialog was never built or is already showing, so repeated calls display
     * it only once.
     */
    @Override
    public void showProgress() {
        if (hud_progress != null) {
            if (!hud_progress.isShowing()) {
                hud_progress.show();
            }
        }
    }

    /**
     * Dismisses only a built dialog that is currently showing; otherwise the call does nothing.
     */
    @Override
    public void hideProgress() {
        if (hud_progress != null) {
            if (hud_progress.isShowing()) {
                hud_progress.dismiss();
            }
        }
    }

    /**
     * The status dialog follows the same rule as showProgress: it must first be built by a
     * setStatus overload.
     */
    @Override
    public void showStatus() {
        if (hud_status != null) {
            if (!hud_status.isShowing()) {
                hud_status.show();
            }
        }
    }

    /**
     * Does nothing when no status dialog was built or it is already hidden.
     */
    @Override
    public void hideStatus() {
        if (hud_status != null) {
            if (hud_status.isShowing()) {
                hud_status.dismiss();
            }
        }
    }

}
