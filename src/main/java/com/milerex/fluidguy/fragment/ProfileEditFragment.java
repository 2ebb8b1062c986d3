/*
 * Fields open with the stored profile, and image starts as the stored photo's name. A picked photo
 * is copied into the cache and uploaded, and the name returned replaces image. Save posts the
 * trimmed fields with that image, writes the reply's values into PrefManager and pops back through
 * HomeActivity.
 */
package com.milerex.fluidguy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Utility;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.activity.HomeActivity;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.service.NetworkService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The signed-in user's own profile: first and last name, phone and photo. A picked photo is
 * uploaded at once (upload/file); Save sends the fields (user/update), keeps the reply's and goes
 * back to the account screen, which shows them.
 */
public class ProfileEditFragment extends BaseFragment {

    /**
     * The request code for the photo picker, which onActivityResult checks.
     */
    private static final int REQUEST_PHOTO = 401;

    private EditText fname, lname, phone;
    private ImageView photo;
    /** The photo's file name on the backend: the saved one, or the one just uploaded. */
    private String image;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fname = view.findViewById(R.id.edit_fname);
        lname = view.findViewById(R.id.edit_lname);
        phone = view.findViewById(R.id.edit_phone);
        photo = view.findViewById(R.id.edit_photo);
        fname.setText(getProfileFName());
        lname.setText(getProfileLName());
        phone.setText(getProfilePhone());
        // showPhoto sets image even when the stored name is empty or null, so Save sends back what
        // was stored.
        showPhoto(getProfileImageURL());
        photo.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PHOTO));
        view.findViewById(R.id.button_save).setOnClickListener(v -> save());
    }

    private void showPhoto(String filename) {
        image = filename;
        // Without a valid name the ImageView keeps its layout picture. Glide shows avatar_user
        // while a valid one loads.
        if (isValid(filename)) {
            Glide.with(getActivity()).load(NetworkService.GLOBAL_IMAGE_URL + filename).placeholder(R.drawable.avatar_user).into(photo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests, cancelled picks and picks with no Uri are ignored.
        if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        // uploadFile takes a File, so the picked content is first copied into the cache. A null
        // path means the copy failed, and then nothing happens.
        String path = Utility.copyToCache(getContext(), data.getData(), "profile_photo.jpg");
        if (path == null) return;
        uploadFile(new File(path), new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The progress is hidden before the view check, so it ends even when the screen
                // has gone.
                hideProgress();
                if (getView() == null) return;
                // On success the new name becomes image, so Save sends it. On failure the previous
                // image stays.
                if (json != null && isValid(json.optString("filename"))) showPhoto(json.optString("filename"));
                else ToastHandler.newInstance(getActivity()).mustShowToast(getString(R.string.Please_try_again));
            }
        });
    }

    private void save() {
        JSONObject body;
        try {
            // putOpt leaves out "image" when it is null, so a profile with no photo sends no image
            // key.
            body = new JSONObject().put("fname", fname.getText().toString().trim()).put("lname", lname.getText().toString().trim())
                    .put("phone", phone.getText().toString().trim()).putOpt("image", image);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        setLoading();
        showProgress();
        NetworkService.post(getContext(), "user/update", body, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                hideProgress();
                // With the view gone the reply is dropped: nothing is stored and nothing is
                // popped.
                if (getView() == null) return;
                if (json == null) {
                    ToastHandler.newInstance(getActivity()).mustShowToast(getString(R.string.Please_try_again));
                    return;
                }
                PrefManager prefs = PrefManager.getInstance(getContext());
                // A field missing from the reply is stored as null, since optString falls back to
                // null.
                prefs.putSharedString(PrefManager.KEY_PROFILE_FNAME, json.optString("fname", null));
                prefs.putSharedString(PrefManager.KEY_PROFILE_LNAME, json.optString("lname", null));
                prefs.putSharedString(PrefManager.KEY_PROFILE_PHONE, json.optString("phone", null));
                prefs.putSharedString(PrefManager.KEY_PROFILE_IMAGE, json.optString("image", null));
                ((HomeActivity) getActivity()).onPopUpFragment();
            }
        });
    }

    /**
     * The profile screen does not react to NotifyEvent.
     */
    @Override
    public void onNotifyEvent(NotifyEvent event) {
    }
}
