/*
 * Shows one product's name, description and image from a bundle passed in the fragment arguments,
 * with a back control that pops the back stack. The same three-column grid first lists the
 * product's document categories when the bundle carries any. webDocsByCategory can later swap in a
 * documents list fetched page by page from the library endpoint. feed_docs holds the accumulated
 * first-page result and file_adapter the list built on it; both persist between requests, while
 * onCreateView clears file_adapter so a rebuilt view starts again from a new adapter. A 401 reply
 * signs the user out and restarts MainActivity.
 */
package com.milerex.fluidguy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.GsonUtils;
import com.milerex.fluidguy.Utils.LogUtils;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.activity.MainActivity;
import com.milerex.fluidguy.adapter.LIbCategoryAdapter;
import com.milerex.fluidguy.adapter.LibFilesAdapter;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.model.HelpFeedDocuments;
import com.milerex.fluidguy.model.MLibCategoryRoot;
import com.milerex.fluidguy.service.NetworkService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class ProductInfo extends BaseFragment {
    /**
     * Argument key under which the caller puts the nested product bundle read in onCreate.
     */
    public static final String KEY_PRODUCT_INFO="prod_info";
    private Bundle productInfo;
    private TextView productname_dtxv,productdesc;
    private ImageView image_product;
    private RecyclerView recycler_docs;
    private HelpFeedDocuments feed_docs;
    private HelpFeedDocuments feed_docsPaged;
    private LibFilesAdapter file_adapter;
    private View left_llay;
    private ArrayList<MLibCategoryRoot.Categories>categories;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments productInfo stays null, yet onViewCreated reads it unconditionally, so
        // callers must supply the KEY_PRODUCT_INFO bundle.
        if(getArguments()!=null){
            productInfo=getArguments().getBundle(KEY_PRODUCT_INFO);
            // Unchecked cast: the "docCategory" entry must be an ArrayList of categories or
            // absent; a missing entry leaves categories null.
            categories=(ArrayList<MLibCategoryRoot.Categories>)
                    productInfo.getSerializable("docCategory");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.product_info, container, false);
        // A new view lists a chosen category's documents from its first page, in a new adapter.
        file_adapter = null;

        image_product =view.findViewById(R.id.image_product);
        productname_dtxv=view.findViewById(R.id.productname_dtxv);
        productdesc=view.findViewById(R.id.productdesc);
        recycler_docs=view.findViewById(R.id.recycler_docs);

        TextView title_txv = view.findViewById(R.id.title_txv);
        left_llay=view.findViewById(R.id.left_llay);
        title_txv.setText(R.string.product_info);

        // Three columns per row serve both the category adapter and the document adapter set later
        // on this same recycler.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recycler_docs.setLayoutManager(layoutManager);
        recycler_docs.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Text and image come from the "productname", "productdescription" and "productimage" keys
        // of the argument bundle; Glide loads the image asynchronously, tied to the activity's
        // lifecycle.
        productname_dtxv.setText(productInfo.getString("productname"));
        productdesc.setText(productInfo.getString("productdescription"));

        Glide.with(getActivity())
                .load(productInfo.getString("productimage"))
                .into(image_product);

        left_llay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the back stack returns to whatever screen pushed this fragment.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // Categories show first; a later documents response replaces this adapter on the same
        // recycler.
        if (isValid(categories)) {
            LIbCategoryAdapter library_category_adapter= new LIbCategoryAdapter(getContext(),1,categories,false);
            recycler_docs.setAdapter(library_category_adapter);
        }


    }
    /**
     * Loads one page of library documents for a category. A call with skip 0 builds the adapter
     * the first time and appends to it after that. Any later page is parsed into feed_docsPaged
     * and appended to the adapter.
     */
    public void webDocsByCategory(final int skip, final int limit, String categoryId){

        try {
            // The callback runs when the request finishes; json is null when the request or its
            // parsing failed, and status then carries the HTTP code.
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if( json == null ){
                        // Only a 401 while the screen is attached is acted on here. Any other
                        // failure leaves the list as it was, with no message.
                        if (status.getCode() == 401 && isAdded())
                        {
                            ToastHandler.newInstance(getActivity()).mustShowToast( " Please login again..");
                            // Google sign-out runs only when a client was stored, but the sign-in
                            // flag is cleared either way; the listener only logs completion.
                            if (Constants.googleSignInClienttemp != null) {
                                Constants.googleSignInClienttemp.signOut()
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                LogUtils.LOGD("devtag1",
                                                        "mGoogleSignInClient.signOut() done");
                                            }
                                        });
                            }
                            Constants.isgooglesignin = false;
                            Intent in = new Intent(getActivity(), MainActivity.class);
                            // NEW_TASK with CLEAR_TASK drops every activity of the current task,
                            // so back cannot return here after the restart; ISDASHBOARD false is
                            // passed to MainActivity.
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            in.putExtra(Constants.ISDASHBOARD, false);
                            startActivity(in);
                        }
                    } else {
                        try{
                            // A skip of 0 marks a first page: it either builds the list or, when
                            // an adapter already exists, appends to feed_docs.
                            if (skip == 0) {
                                if (file_adapter == null) {
                                    // Example: a first reply for skip 0, limit 10 with total_count
                                    // 35 and ten results builds an adapter on those ten results
                                    // and the count 35, replacing the category adapter on the
                                    // recycler.
                                    feed_docs = GsonUtils.getInstance().gsonToHelpFeedDocuments(json);
                                    feed_docsPaged = null;
                                    file_adapter = new LibFilesAdapter(getActivity(), 1, feed_docs.getResultsList(), feed_docs.getTotal_count(),false);
                                    recycler_docs.setAdapter(file_adapter);
                                } else {
                                    // Here the reply's results are added to feed_docs and the
                                    // existing adapter is redrawn instead of rebuilt.
                                    feed_docs.addResults(GsonUtils.getInstance().gsonToHelpFeedDocuments(json).getResults());
                                    file_adapter.notifyDataSetChanged();
                                }

                            } else {
                                // A later page replaces feed_docsPaged and is appended to the list.
                                // If no first page has arrived yet, it becomes feed_docs.
                                if (feed_docs != null) {
                                    feed_docsPaged = GsonUtils.getInstance().gsonToHelpFeedDocuments(json);
                                    file_adapter.addResults(feed_docsPaged.getResultsList());
                                } else {
                                    feed_docs = GsonUtils.getInstance().gsonToHelpFeedDocuments(json);
                                    feed_docsPaged = null;
                                }
                            }
                        } catch (Exception e) {
                            // Parse or adapter errors are recorded in Crashlytics and leave the
                            // list as it was.
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                }
            };

            AQuery aq = new AQuery(getActivity());
            // Every request carries the app id and key headers; the access token is added only
            // when one is stored.
            cb.header("support-app-id", "appid");
            cb.header("support-app-key", "appkey");

            String access_token = PrefManager.getInstance(getActivity()).getAccessToken();

            if (isValid(access_token)) {
                cb.header("AccessToken", access_token);
            }
            JSONObject where = new JSONObject();
            where.putOpt("docCategoryId", "" + categoryId);


            // Example: categoryId "abc", skip 20, limit 10 gives
            // library?where=%7B%22docCategoryId%22%3A%22abc%22%7D&skip=20&limit=10; only the where
            // JSON is URL-encoded, skip and limit go in as plain numbers.
            String params = "library?where=" + URLEncoder.encode(where.toString(), "UTF-8") + "&skip=" + skip + "&limit=" + limit;
            String languagePref = PrefManager.getInstance(getActivity()).getLibLanguagePref();
            if (isValid(languagePref)) {
                // The language preference is appended exactly as stored, without URL encoding.
                params = params + "&language=" + languagePref;
            }



            // aq.ajax returns at once; the list only changes later, inside cb.
            aq.ajax(NetworkService.GLOBALURL + params, JSONObject.class, cb);
        } catch (Exception e) {
            // Failures while building the request, such as JSON or encoding errors, are recorded
            // and shown as a toast with the exception message, and no request is sent.
            FirebaseCrashlytics.getInstance().recordException(e);
            ToastHandler.newInstance(getActivity()).mustShowToast( "Please try again " + e.getMessage());
            e.printStackTrace();
        }
    }
    @Override
    public void onNotifyEvent(NotifyEvent notifyEvent) {

    }
}
