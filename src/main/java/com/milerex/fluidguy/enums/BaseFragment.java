package com.milerex.fluidguy.enums;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.DeviceFitTextView;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.activity.HomeActivity;
import com.milerex.fluidguy.activity.MainActivity;
import com.milerex.fluidguy.adapter.AccountAdapter;
import com.milerex.fluidguy.application.SnapSupportApp;
import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.model.Company;
import com.milerex.fluidguy.model.CompanyData;
import com.milerex.fluidguy.model.LoginResponse;
import com.milerex.fluidguy.model.UserUpdate;
import com.milerex.fluidguy.model.UserUpdateOutofOffice;
import com.milerex.fluidguy.fragment.ImagePreviewFragment;
import com.milerex.fluidguy.interfaces.DoneListener;
import com.milerex.fluidguy.model.Annotations;
import com.milerex.fluidguy.model.GenericResponse;
import com.milerex.fluidguy.model.MTemplateCategory;
import com.milerex.fluidguy.service.NetworkService;
import com.google.gson.reflect.TypeToken;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

/**
 * The screens' common base: the bus registration, the progress HUD, alerts, validation, the
 * saved user and the navigation of the host activity.
 */
public abstract class BaseFragment extends Fragment {

    public static final int REQUEST_CHAT_GALLERY_IMAGE = 301;
    public static final int REQUEST_CHAT_GALLERY_VIDEO = 302;

    /** The annotations of the chat image opened last. */
    public static ArrayList<Annotations> base_annotationslist;

    public KProgressHUD hud_progress = null;
    /** A dialog of the screen's own (for example a form), shown by showStatus. */
    public KProgressHUD hud_status = null;
    protected PrefManager prefManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        prefManager = PrefManager.getInstance(context);
    }

    /** Otto finds only the concrete class's @Subscribe methods, so each screen declares its own. */
    public abstract void onNotifyEvent(NotifyEvent event);

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    public Boolean isValid(String value) {
        return value != null && !value.trim().equalsIgnoreCase("");
    }

    public Boolean isValid(List list) {
        return list != null && list.size() > 0;
    }

    public Boolean isValid(Object object) {
        return object != null;
    }

    public Boolean isValidSize(List list, int limit) {
        return list != null && list.size() >= limit;
    }

    public Boolean isValidNotNull(List list) {
        return list != null;
    }

    /** Toasts errorMsg when value is blank. */
    public Boolean isValid(String value, String errorMsg) {
        if (isValid(value)) return true;
        ToastHandler.newInstance(getActivity()).mustShowToast(errorMsg);
        return false;
    }

    public String defString(String value) {
        return value != null ? value : "";
    }

    /** "error" and "failure" replies carry a message to show instead of data. */
    public boolean isErrorStatus(String status) {
        return "error".equalsIgnoreCase(status) || "failure".equalsIgnoreCase(status);
    }

    public void setLoading() {
        setLoading(getString(R.string.Please_wait));
    }

    public void setLoading(String msg) {
        hud_progress = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(msg)
                .setAnimationSpeed(2)
                .setCancellable(true)
                .setMaxProgress(100)
                .setDimAmount(0.5f);
    }

    public void showProgress() {
        if (hud_progress != null && !hud_progress.isShowing()) {
            hud_progress.show();
        }
    }

    public void hideProgress() {
        if (hud_progress != null && hud_progress.isShowing()) {
            hud_progress.dismiss();
        }
    }

    public void showNetworkConnectivityErrorToast() {
        ToastHandler.newInstance(getActivity()).mustShowToast(getString(R.string.no_network));
    }

    public void setAlertStatusMessage(String title, String message, String button) {
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton(button, null).show();
    }

    public void setAlertInWhiteBox(String title, String message, String button) {
        setAlertStatusMessage(title, message, button);
    }

    /** Keeps the signed-in user, with the token every later request sends. */
    public void sharedSaveUser(LoginResponse user) {
        PrefManager prefs = PrefManager.getInstance(getContext());
        prefs.putSharedString(PrefManager.KEY_ACCESS_TOKEN, user.getAccesstoken());
        prefs.putSharedString(PrefManager.KEY_PROFILE_ID, user.get_id());
        prefs.putSharedString(PrefManager.KEY_PROFILE_FNAME, user.getFname());
        prefs.putSharedString(PrefManager.KEY_PROFILE_LNAME, user.getLname());
        prefs.putSharedString(PrefManager.KEY_PROFILE_EMAIL, user.getEmail());
        prefs.putSharedString(PrefManager.KEY_PROFILE_PHONE, user.getPhone());
        prefs.putSharedString(PrefManager.KEY_PROFILE_IMAGE, user.getImage());
        prefs.putSharedString(PrefManager.KEY_USER_TYPE, user.getUsertype());
        prefs.putSharedString(PrefManager.KEY_COMPANY_ID, user.getCompanyid());
        prefs.putSharedString(PrefManager.KEY_COMPANY_NAME, user.getCompanyname());
        prefs.putSharedString(PrefManager.KEY_COMPANIES, user.getCompanies() != null ? new Gson().toJson(user.getCompanies()) : null);
        saveAvailability(user);
    }

    /** Keeps the user's unavailable message and out-of-office setting as a reply gives them. */
    private void saveAvailability(LoginResponse user) {
        PrefManager prefs = PrefManager.getInstance(getContext());
        prefs.putSharedString(PrefManager.KEY_UNAVAILABLE_MESSAGE, user.getUnavailabilityMessage());
        prefs.saveisEnableOutOfOfficeSetting(user.getEnableOutOfOfficeSetting());
    }

    /** A saved token and company: the user goes on to the home screen. */
    public boolean isValidLogin() {
        PrefManager prefs = PrefManager.getInstance(getContext());
        return isValid(prefs.getAccessToken()) && isValid(prefs.getCompanyId());
    }

    /** A saved token without a company yet. */
    public boolean isValidRegister() {
        return isValid(PrefManager.getInstance(getContext()).getAccessToken());
    }

    public void showHomeActivty() {
        ((MainActivity) getActivity()).showHomeActivty();
    }

    public void showFragment(Fragment fragment) {
        ((MainActivity) getActivity()).showFragment(fragment);
    }

    /** Shows the fragment in HomeActivity, on the back stack. */
    public void showFragmentHomeActivity(Fragment fragment) {
        ((HomeActivity) getActivity()).showFragment(fragment);
    }

    public void showFragmentHomeActivity(Fragment fragment, Bundle params) {
        fragment.setArguments(params);
        showFragmentHomeActivity(fragment);
    }

    /** The company's word for a thing ("question", "template", "rep", ...), else the key itself. */
    public String getLabel(String key) {
        Company.Results company = NetworkService.company != null ? NetworkService.company.getFirstResult() : null;
        return company != null ? company.getLabel(key) : key;
    }

    public String getProfileName() {
        return PrefManager.getInstance(getContext()).getProfileName();
    }

    public String getProfileImageURL() {
        return PrefManager.getInstance(getContext()).getProfileImageURL();
    }

    /** Posts the event on the bus from the main thread, after what runs now. */
    public void postEventOnMainThread(Object event) {
        new Handler(Looper.getMainLooper()).post(() -> BusProvider.getInstance().post(event));
    }

    public void setStatus() {
        setStatus(getString(R.string.Please_wait), R.color.fluidblue);
    }

    /** A status dialog showing msg in white on the window colour colorRes, shown by showStatus. */
    public void setStatus(String msg, int colorRes) {
        setStatus(msg, getResources().getColor(R.color.white), colorRes);
    }

    public void setStatus(String msg, int textColor, int windowColorRes) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.status_dialog, null, false);
        TextView status = layout.findViewById(R.id.status_dtxv);
        status.setText(msg);
        status.setTextColor(textColor);
        hud_status = KProgressHUD.create(getContext()).setCustomView(layout)
                .setWindowColor(getResources().getColor(windowColorRes)).setCancellable(false);
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        return AccountAdapter.drawableToBitmap(drawable);
    }

    public void showStatus() {
        if (hud_status != null && !hud_status.isShowing()) hud_status.show();
    }

    public void hideStatus() {
        if (hud_status != null && hud_status.isShowing()) hud_status.dismiss();
    }

    public String getUpperCaseFirstLetter(String value) {
        return isValid(value) ? Character.toUpperCase(value.charAt(0)) + value.substring(1) : defString(value);
    }

    public String getProfileFName() {
        return PrefManager.getInstance(getContext()).getProfileFName();
    }

    public String getProfileLName() {
        return PrefManager.getInstance(getContext()).getProfileLName();
    }

    public String getProfileEmail() {
        return PrefManager.getInstance(getContext()).getSharedString(PrefManager.KEY_PROFILE_EMAIL);
    }

    public String getProfilePhone() {
        return PrefManager.getInstance(getContext()).getSharedString(PrefManager.KEY_PROFILE_PHONE);
    }

    public String getUserType() {
        return PrefManager.getInstance(getContext()).getUserType();
    }

    public LruCache<String, Object> getAppCache() {
        return SnapSupportApp.getInstance().getCache();
    }

    /** GET user/profile: the signed-in user's profile with the accounts. */
    public void getUserProfile(AjaxCallback<JSONObject> cb) {
        NetworkService.get(getContext(), "user/profile", cb);
    }

    /** The companies the user belongs to, as sign-in saved them; the one in use is enabled. */
    public ArrayList<CompanyData> getProfileCompanyList() {
        PrefManager prefs = PrefManager.getInstance(getContext());
        String saved = prefs.getSharedString(PrefManager.KEY_COMPANIES);
        ArrayList<CompanyData> companies = saved != null
                ? new Gson().fromJson(saved, new TypeToken<ArrayList<CompanyData>>() { }.getType()) : new ArrayList<>();
        for (CompanyData company : companies) company.setEnable(company.get_id().equals(prefs.getCompanyId()));
        return companies;
    }

    public void unavilableMessageUpdateWeb(UserUpdate update) {
        postUserUpdate(update);
    }

    public void unavilableMessageUpdateWeb(UserUpdateOutofOffice update) {
        postUserUpdate(update);
    }

    /** POST user/update: the changed fields of the signed-in user's profile; the reply's are kept. */
    private void postUserUpdate(Object update) {
        try {
            NetworkService.post(getContext(), "user/update", new JSONObject(new Gson().toJson(update)), new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (json != null && getContext() != null) saveAvailability(new Gson().fromJson(json.toString(), LoginResponse.class));
                }
            });
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Asks whether to log out; yes forgets the signed-in user and goes back to the start screen. */
    public void setLogoutAlertStatus() {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.logout_question)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.logout, (dialog, which) -> {
                    getContext().getSharedPreferences(PrefManager.PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply();
                    getAppCache().evictAll();
                    startActivity(new Intent(getActivity(), MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }).show();
    }

    /** Asks to confirm: okText runs onOk, cancel only closes. */
    public void setAlertOkCancel(String title, String message, String okText, View.OnClickListener onOk) {
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton(okText, (dialog, which) -> onOk.onClick(((AlertDialog) dialog).getButton(which)))
                .setNegativeButton(R.string.cancel, null).show();
    }

    /** The signed-in user's company as loaded, or null while none is. */
    public Company.Results getCompanyResult() {
        return NetworkService.company != null ? NetworkService.company.getFirstResult() : null;
    }

    /** The headers of a multipart upload. */
    public void setheaderwithmultipart(AjaxCallback<JSONObject> cb) {
        cb.header("support-app-id", "appid");
        cb.header("support-app-key", "appkey");
        cb.header("enctype", "multipart/form-data");
        String token = PrefManager.getInstance(getContext()).getAccessToken();
        if (isValid(token)) {
            cb.header("AccessToken", token);
        }
    }

    /** GET templatecategory: cb gets the reply; without one, a GenericResponse of MTemplateCategory is posted on the bus. */
    public void webGetTemplateCategories(int skip, int limit, AjaxCallback<JSONObject> cb) {
        if (cb == null) {
            cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (json != null) {
                        GenericResponse<MTemplateCategory> response = new GenericResponse<>();
                        response.setData(new Gson().fromJson(json.toString(), MTemplateCategory.class));
                        BusProvider.getInstance().post(response);
                    }
                }
            };
        }
        NetworkService.get(getContext(), "templatecategory?skip=" + skip + "&limit=" + limit, cb);
    }

    /** GET translate/token: the token that translateText needs. */
    public void getTranslationToken(String input, AjaxCallback<JSONObject> cb) {
        NetworkService.get(getContext(), "translate/token", cb);
    }

    /** POST translate: {"data": {"translations": [{"translatedText": ...}]}}. */
    public void translateText(String input, String language, String token, AjaxCallback<JSONObject> cb) {
        try {
            NetworkService.post(getContext(), "translate", new JSONObject().put("q", input).put("target", language).put("token", token), cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Picks an image for the chat: it is previewed, then the chat sends it ("annotationchat"). */
    public void startGallerychatimageIntent() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CHAT_GALLERY_IMAGE);
    }

    /** Picks a video for the chat, which sends Constants.chat_video_filepath when it resumes. */
    public void startGalleryChatVideoIntent() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_CHAT_GALLERY_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode == REQUEST_CHAT_GALLERY_VIDEO) {
            Constants.chat_video_filepath = copyToCache(data.getData(), "chat_video_" + System.currentTimeMillis() + ".mp4");
        } else if (requestCode == REQUEST_CHAT_GALLERY_IMAGE) {
            ImagePreviewFragment preview = ImagePreviewFragment.getInstance(data.getData());
            preview.setDoneListener(new DoneListener() {
                @Override
                public void done() {
                    NetworkService.postEventOnMainThread("annotationchat");
                }

                @Override
                public void error(String message) {
                    ToastHandler.newInstance(getActivity()).mustShowToast(message);
                }
            });
            getActivity().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, preview).commit();
        }
    }

    /** A copy of the picked content in the app's cache, or null. */
    private String copyToCache(Uri uri, String name) {
        File file = new File(getContext().getCacheDir(), name);
        try (InputStream in = getContext().getContentResolver().openInputStream(uri); BufferedSink out = Okio.buffer(Okio.sink(file))) {
            out.writeAll(Okio.source(in));
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /** GET appsettings: the settings of each app, among them the sign-in buttons to show. */
    public void getAppSettings(AjaxCallback<JSONObject> cb) {
        cb.header("support-app-id", "appid");
        cb.header("support-app-key", "appkey");
        new AQuery(getContext()).ajax(NetworkService.GLOBALURL + "appsettings", JSONObject.class, cb);
    }
}
