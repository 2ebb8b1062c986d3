package com.milerex.fluidguy.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.adapter.LIbCategoryAdapter;
import com.milerex.fluidguy.model.MLibCategoryRoot;
import com.milerex.fluidguy.service.NetworkService;

import org.json.JSONObject;

/**
 * The library: its document categories, then a chosen category's documents, as ProductInfo lists
 * a product's; a document opens its screen. Opened from a chat, a chosen document goes to that
 * chat as its title and link instead, and the library closes.
 */
public class LibCateFragment extends ProductInfo {

    private boolean shareToChat;

    /** Opened from a chat: a chosen document goes to that chat. */
    public void setShareToChat(boolean shareToChat) {
        this.shareToChat = shareToChat;
    }

    /** In place of the product's: the library's title and categories (GET doccategory). */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.title_txv)).setText(getUpperCaseFirstLetter(getLabel("library")));
        for (int id : new int[]{R.id.image_product, R.id.productname_dtxv, R.id.productdesc}) view.findViewById(id).setVisibility(View.GONE);
        view.findViewById(R.id.left_llay).setOnClickListener(v -> close());
        RecyclerView categories = view.findViewById(R.id.recycler_docs);
        NetworkService.get(getActivity(), "doccategory?companyid=" + getCompanyId(), new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                MLibCategoryRoot root = json != null ? new Gson().fromJson(json.toString(), MLibCategoryRoot.class) : null;
                if (root != null && root.getResultsList() != null && getView() != null) {
                    categories.setAdapter(new LIbCategoryAdapter(getActivity(), 1, root.getResultsList(), false));
                }
            }
        });
    }

    /** A chosen document (LibFilesAdapter) opens its screen, or from a chat goes to the chat as "MANUAL_CLICKED". */
    @Override
    public void showFragmentHomeActivity(Fragment fragment, Bundle params) {
        if (!shareToChat) {
            super.showFragmentHomeActivity(fragment, params);
            return;
        }
        Constants.fileManualTitle = params.getString("title");
        Constants.fileManualUrlText = params.getString("url");
        postEventOnMainThread("MANUAL_CLICKED");
        close();
    }

    private void close() {
        if (shareToChat) getParentFragmentManager().beginTransaction().remove(this).commit();
        else goBack();
    }
}
