package com.milerex.fluidguy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.activity.MainActivity;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.NotifyEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with a phone number, from the start screen's phone button: the server sends the number
 * a code by SMS, and the code signs in; the reply is handled as the start screen's.
 */
public class OtpLoginFragment extends BaseFragment {

    private EditText phone_edt;
    private EditText otp_edt;
    private Button bt_signin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otp_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phone_edt = view.findViewById(R.id.phone_edt);
        otp_edt = view.findViewById(R.id.otp_edt);
        bt_signin = view.findViewById(R.id.bt_signin);
        bt_signin.setOnClickListener(v -> {
            if (otp_edt.getVisibility() == View.VISIBLE) verifyCode();
            else sendCode();
        });
    }

    /** POST login/otp {phone}: once the server has sent the code, the code is asked for. */
    private void sendCode() {
        if (!((MainActivity) getActivity()).isValid(phone_edt, getString(R.string.enter_phone))) return;
        postSignIn("login/otp", body(null), new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // a refusal or no reply shows its alert; a plain success carries no sign-in to act on
                if (!onSignInReply(object, new Bundle()) && object != null) {
                    otp_edt.setVisibility(View.VISIBLE);
                    bt_signin.setText(R.string.sign_in);
                }
            }
        });
    }

    /** POST login/otp/verify {phone, otp}: the reply signs in, or shows the server's error. */
    private void verifyCode() {
        if (!((MainActivity) getActivity()).isValid(otp_edt, getString(R.string.enter_code))) return;
        postSignIn("login/otp/verify", body(otp_edt.getText().toString().trim()), new Bundle());
    }

    private JSONObject body(String otp) {
        try {
            return new JSONObject().put("phone", phone_edt.getText().toString().trim()).putOpt("otp", otp);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void onNotifyEvent(NotifyEvent event) {
    }
}
