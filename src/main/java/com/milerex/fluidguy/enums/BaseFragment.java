package com.milerex.fluidguy.enums;

import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.DeviceFitTextView;
import com.milerex.fluidguy.Utils.GsonUtils;
import com.milerex.fluidguy.Objects.QuestionDataHolder;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.Utils.Utility;
import com.milerex.fluidguy.activity.HomeActivity;
import com.milerex.fluidguy.activity.MainActivity;
import com.milerex.fluidguy.adapter.AccountAdapter;
import com.milerex.fluidguy.application.SnapSupportApp;
import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.event.LibraryPickerEvent;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.fragment.CreateQsTextFragment;
import com.milerex.fluidguy.fragment.DashboardFragment;
import com.milerex.fluidguy.fragment.DocumentDetailFragment;
import com.milerex.fluidguy.fragment.DocumentVideoDetailFragment;
import com.milerex.fluidguy.fragment.RegisterFragment;
import com.milerex.fluidguy.fragment.QsAddInformationFragment;
import com.milerex.fluidguy.model.Company;
import com.milerex.fluidguy.model.CompanyData;
import com.milerex.fluidguy.model.LoginResponse;
import com.milerex.fluidguy.model.QuestionCreateInput;
import com.milerex.fluidguy.model.SignUpResponse;
import com.milerex.fluidguy.model.SuccesMessage;
import com.milerex.fluidguy.model.UserUpdate;
import com.milerex.fluidguy.model.UserUpdateOutofOffice;
import com.milerex.fluidguy.fragment.ImagePreviewFragment;
import com.milerex.fluidguy.interfaces.DoneListener;
import com.milerex.fluidguy.model.Annotations;
import com.milerex.fluidguy.model.GenericResponse;
import com.milerex.fluidguy.model.MTemplateCategory;
import com.milerex.fluidguy.model.Users;
import com.milerex.fluidguy.service.NetworkService;
import com.google.gson.reflect.TypeToken;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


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
    /** The order showSortAlert chose for a list of users: relevance, else A–Z. */
    public boolean isRelavance = true;
    private boolean isTemplate;
    private boolean isFromDraft;

    /** Told the order chosen in showSortAlert: isSort for A–Z. */
    public interface OnSortFilter {
        void onFilterClick(boolean isSort);
    }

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
        return isValid(value) || invalid(errorMsg);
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

    /**
     * POST SIGN_GLOBALURL + path: a sign-in request, with the app's headers and the language, under
     * the progress indicator; its reply goes to onSignInReply.
     */
    public void postSignIn(String path, JSONObject body, Bundle registerArgs) {
        postSignIn(path, body, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                onSignInReply(object, registerArgs);
            }
        });
    }

    public void postSignIn(String path, JSONObject body, AjaxCallback<JSONObject> cb) {
        setLoading();
        showProgress();
        cb.header("support-app-id", "appid");
        cb.header("support-app-key", "appkey");
        cb.header("Content-Type", "application/json");
        // The saved language preference wins. Otherwise the device language code is sent, e.g.
        // "en".
        String lang = PrefManager.getInstance(getContext()).getLanguagePref();
        cb.header("lang", isValid(lang) ? lang : Locale.getDefault().getLanguage());
        new AQuery(getContext()).post(NetworkService.SIGN_GLOBALURL + path, body, JSONObject.class, cb);
    }

    /**
     * Handles a sign-in reply. No body (any non-2xx): the invalid-credentials alert. An error
     * status: its message, and true is returned. An access token: the user is saved and then
     * routed: a valid login opens home, a valid registration opens the dashboard, and otherwise
     * the user is told to contact the administrator. Else the same body is read again as a
     * SignUpResponse: a registered user gets an already-have-an-account alert, an unregistered
     * one with user data goes to RegisterFragment with registerArgs and the reply as "userdetail".
     */
    public boolean onSignInReply(JSONObject object, Bundle registerArgs) {
        hideProgress();
        if (object == null) {
            setAlertStatusMessage(getString(R.string.Alert), getString(R.string.Invalid_Credentials), getString(R.string.Ok));
            return false;
        }
        try {
            LoginResponse result = GsonUtils.getInstance().gsonToLoginResponse(object);
            if (isErrorStatus(result.getStatus())) {
                setAlertStatusMessage(getString(R.string.Alert), defString(result.getMessage()), getString(R.string.Ok));
                return true;
            }
            if (isValid(result.getAccesstoken())) {
                sharedSaveUser(result);
                if (isValidLogin()) {
                    showHomeActivty();
                } else if (isValidRegister()) {
                    showFragment(new DashboardFragment());
                } else {
                    setAlertStatusMessage(getString(R.string.Alert), getString(R.string.Please_Contact_Adminstrator), getString(R.string.Ok));
                }
                return false;
            }
            SignUpResponse user = new Gson().fromJson(object.toString(), SignUpResponse.class);
            if (isValid(user.isRegistered())) {
                if (user.isRegistered()) {
                    setAlertInWhiteBox("", getString(R.string.Already_have_an_account), getString(R.string.OK));
                } else if (isValid(user.getUserdata())) {
                    RegisterFragment fragment = new RegisterFragment();
                    registerArgs.putSerializable("userdetail", user);
                    fragment.setArguments(registerArgs);
                    showFragment(fragment);
                }
            }
        } catch (Exception e) {
            // Any exception while handling the response is reported to Crashlytics and shown as a
            // generic retry toast.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            ToastHandler.newInstance(getContext()).mustShowToast("Please Try again");
        }
        return false;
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

    /** Opens a document chosen from a list, as the dashboard does. */
    public void openDocument(LibraryPickerEvent event) {
        if (isValid(event.results)) {
            // Results of type "video", in any letter case, open the video detail screen, and every
            // other type opens the document screen; the event extras are passed on unchanged.
            if (defString(event.results.getType()).equalsIgnoreCase("video")) {
                showFragmentHomeActivity(new DocumentVideoDetailFragment(), event.extras);
            } else {
                showFragmentHomeActivity(new DocumentDetailFragment(), event.extras);
            }
        }
    }

    /** The company's word for a thing ("question", "template", "rep", ...), else the key itself. */
    public String getLabel(String key) {
        Company.Results company = getCompanyResult();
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
        NetworkService.postEventOnMainThread(event);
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
                    // as the 401 handlers do: the next Google sign-in asks for the account again
                    if (Constants.googleSignInClienttemp != null) Constants.googleSignInClienttemp.signOut();
                    Constants.isgooglesignin = false;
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
        return NetworkService.companyResult();
    }

    /** The headers of a multipart upload. */
    public void setheaderwithmultipart(AjaxCallback<JSONObject> cb) {
        NetworkService.headers(getContext(), cb);
        cb.header("enctype", "multipart/form-data");
    }

    /** POST upload/file under the progress indicator: cb gets the stored file's name and hides the indicator. */
    protected void uploadFile(File file, AjaxCallback<JSONObject> cb) {
        setLoading();
        showProgress();
        setheaderwithmultipart(cb);
        new AQuery(getActivity()).ajax(NetworkService.GLOBALURL + "upload/file", Collections.singletonMap("file", file), JSONObject.class, cb);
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
            Constants.chat_video_filepath = Utility.copyToCache(getContext(), data.getData(), "chat_video_" + System.currentTimeMillis() + ".mp4");
        } else if (requestCode == REQUEST_CHAT_GALLERY_IMAGE) {
            ImagePreviewFragment.show(getActivity(), data.getData(), new DoneListener() {
                @Override
                public void done() {
                    NetworkService.postEventOnMainThread("annotationchat");
                }

                @Override
                public void error(String message) {
                    ToastHandler.newInstance(getActivity()).mustShowToast(message);
                }
            });
        }
    }

    /** GET appsettings: the settings of each app, among them the sign-in buttons to show. */
    public void getAppSettings(AjaxCallback<JSONObject> cb) {
        NetworkService.get(getContext(), "appsettings", cb);
    }

    /** Toasts errorMsg when value is null. */
    public Boolean isValid(Object value, String errorMsg) {
        return isValid(value) || invalid(errorMsg);
    }

    /** Toasts errorMsg when the list is null or empty. */
    public Boolean isValid(List list, String errorMsg) {
        return isValid(list) || invalid(errorMsg);
    }

    /** Toasts errorMsg when the list holds more than limit entries. */
    public Boolean isValid(List list, int limit, String errorMsg) {
        return (list != null && list.size() <= limit) || invalid(errorMsg);
    }

    private boolean invalid(String errorMsg) {
        ToastHandler.newInstance(getActivity()).mustShowToast(errorMsg);
        return false;
    }

    public Boolean isValidSize(List list) {
        return list != null;
    }

    public String getProfileID() {
        return PrefManager.getInstance(getContext()).getProfileID();
    }

    public String getCompanyId() {
        return PrefManager.getInstance(getContext()).getCompanyId();
    }

    public String getRepLabel() {
        return getLabel("rep");
    }

    /** The app's headers, as JSON, with the signed-in user's token. */
    public void setheader(AjaxCallback<JSONObject> cb) {
        NetworkService.headers(getContext(), cb);
        cb.header("Content-Type", "application/json");
    }

    /** Asks for the order of a list of users, relevance or A–Z, keeps it in isRelavance and tells filter. */
    public void showSortAlert(OnSortFilter filter) {
        String[] orders = {getString(R.string.relevance), getString(R.string.a_to_z)};
        new AlertDialog.Builder(getActivity()).setItems(orders, (dialog, which) -> {
            isRelavance = which == 0;
            filter.onFilterClick(!isRelavance);
        }).show();
    }

    /**
     * GET user?where={"companyid","usertype"}&skip=&limit=&sort=: a page of the users of the
     * signed-in user's company and type, handed to done (null when the request failed).
     */
    protected void getUsers(int skip, int limit, String sort, Consumer<Users> done) {
        getUsers(getUserType(), skip, limit, sort, done);
    }

    /** A page of the users of the signed-in user's company and of the given type. */
    protected void getUsers(String usertype, int skip, int limit, String sort, Consumer<Users> done) {
        try {
            JSONObject where = new JSONObject().put("companyid", getCompanyId()).put("usertype", usertype);
            String query = "?where=" + URLEncoder.encode(where.toString(), "UTF-8") + "&skip=" + skip + "&limit=" + limit + "&sort=" + sort;
            NetworkService.get(getContext(), "user" + query, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    done.accept(json != null ? new Gson().fromJson(json.toString(), Users.class) : null);
                }
            });
        } catch (JSONException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void postUsersEvent(Users users, boolean isPaged, boolean isRepFilter) {
        NotifyEvent event = new NotifyEvent(users != null);
        event.isPaged = isPaged;
        event.isRepFilter = isRepFilter;
        BusProvider.getInstance().post(event);
    }

    /** The first page of users to share a question with, into NetworkService.usersrep. */
    public void webGetUserRep() {
        getUsersForInvite(0, 20);
    }

    /** A later page, into NetworkService.usersreppaged. */
    public void webGetUserRepList(int skip, int limit) {
        getUsers(skip, limit, "-createdAt", users -> {
            NetworkService.usersreppaged = users;
            postUsersEvent(users, true, false);
        });
    }

    /** The users from A to Z, into NetworkService.usersrep_az. */
    public void webGetAZUserRepList(int skip, int limit) {
        getUsers(skip, limit, "fname", users -> {
            NetworkService.usersrep_az = users;
            postUsersEvent(users, false, true);
        });
    }

    /** The users to invite to a question: the first page into usersrep, a later one into usersreppaged. */
    public void getUsersForInvite(int skip, int limit) {
        getUsers(skip, limit, "-createdAt", users -> {
            if (skip == 0) NetworkService.usersrep = users;
            else NetworkService.usersreppaged = users;
            postUsersEvent(users, skip > 0, false);
        });
    }

    public void setTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

    public boolean isTemplate() {
        return isTemplate;
    }

    public void setFromDraft(boolean isFromDraft) {
        this.isFromDraft = isFromDraft;
    }

    /** Whether the company asks for more information before a question of this type is posted. */
    public boolean showAdditionalInfo(String type) {
        Company.Results company = getCompanyResult();
        return company != null && company.getAdditionalInfo() != null && company.getAdditionalInfo().contains(type);
    }

    /**
     * The step after choosing who to share the question with: the additional information when the
     * company asks for it; else the post, after the location permission (136) when the question
     * takes the location.
     */
    public void nextQsAddFragment(FragmentActivity activity, QuestionCreateInput qsInput, String recommendationId, boolean isTemplate) {
        if (showAdditionalInfo(qsInput.getType())) {
            QsAddInformationFragment.qscreate = qsInput;
            Bundle args = new Bundle();
            args.putBoolean("template", isTemplate);
            args.putString("template_title", qsInput.getTitle());
            args.putString("type", qsInput.getType());
            args.putString("recommendationId", recommendationId);
            QsAddInformationFragment information = new QsAddInformationFragment();
            information.setArguments(args);
            ((HomeActivity) activity).showFragment(information);
        } else if (CreateQsTextFragment.islocationNeeds) {
            setLoading();
            showProgress();
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 136);
        } else {
            qsShareWeb(qsInput);
        }
    }

    public void qsSharePostWeb(QuestionCreateInput qsInput) {
        qsShareWeb(qsInput);
    }

    /**
     * POST question, the question as the multipart part "data". Once it is stored the question
     * being asked is forgotten and the screens of the flow close.
     */
    public void qsShareWeb(QuestionCreateInput qsInput) {
        setLoading();
        showProgress();
        RequestBody data = RequestBody.create(MediaType.parse("multipart/form-data"), new Gson().toJson(qsInput));
        String token = PrefManager.getInstance(getContext()).getAccessToken();
        NetworkService.getApiInterface().getUploadedStatus(token, data).enqueue(new Callback<SuccesMessage>() {
            @Override
            public void onResponse(Call<SuccesMessage> call, Response<SuccesMessage> response) {
                if (!isAdded()) return;
                hideProgress();
                if (response.body() == null) {
                    invalid(getString(R.string.Please_try_again));
                    return;
                }
                Constants.annotedlist = null;
                Constants.sharedlist = null;
                Constants.question_image = null;
                Constants.question_origin_image = null;
                Constants.question_image_data = null;
                Constants.clearInformations();
                QuestionDataHolder.setQuestionCreateInput(null);
                QuestionDataHolder.setQuestionType(null);
                ToastHandler.newInstance(getActivity()).mustShowToast(getString(R.string.question_posted, getLabel("question")));
                getParentFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            @Override
            public void onFailure(Call<SuccesMessage> call, Throwable t) {
                if (!isAdded()) return;
                hideProgress();
                invalid(getString(R.string.Please_try_again));
            }
        });
    }

    /** Leaves this screen for the one before. */
    public void goBack() {
        getParentFragmentManager().popBackStack();
    }

    /** QuestionDetailsActivity's call bar; the details in their present form have none to hide. */
    public void hideQsDetailCallbar() {
    }

    public void hideQsDetailActionBar() {
        if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }
    }
}
