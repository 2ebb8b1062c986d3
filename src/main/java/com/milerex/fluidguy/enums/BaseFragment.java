package com.milerex.fluidguy.enums;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.activity.MainActivity;
import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.model.LoginResponse;
import com.milerex.fluidguy.service.NetworkService;
import com.kaopiz.kprogresshud.KProgressHUD;

import org.json.JSONObject;

import java.util.List;

/**
 * The screens' common base: the bus registration, the progress HUD, alerts, validation, the
 * saved user and the navigation of the host activity.
 */
public abstract class BaseFragment extends Fragment {

    public KProgressHUD hud_progress = null;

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

    public String defString(String value) {
        return value != null ? value : "";
    }

    /** "error" and "failure" replies carry a message to show instead of data. */
    public boolean isErrorStatus(String status) {
        return "error".equalsIgnoreCase(status) || "failure".equalsIgnoreCase(status);
    }

    public void setLoading() {
        hud_progress = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_wait))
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

    /** GET appsettings: the settings of each app, among them the sign-in buttons to show. */
    public void getAppSettings(AjaxCallback<JSONObject> cb) {
        cb.header("support-app-id", "appid");
        cb.header("support-app-key", "appkey");
        new AQuery(getContext()).ajax(NetworkService.GLOBALURL + "appsettings", JSONObject.class, cb);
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
}
