package com.milerex.fluidguy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.activity.MainActivity;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.NotifyEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with email and password, from the start screen's email button. The reply is handled as
 * the start screen's: a known user goes home, an unknown email registers (LOGIN_TYPE_EMAIL).
 */
public class SignUpFragment extends BaseFragment {

    private EditText email_edt;
    private EditText password_edt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        email_edt = view.findViewById(R.id.email_edt);
        password_edt = view.findViewById(R.id.password_edt);
        view.findViewById(R.id.bt_signin).setOnClickListener(v -> signIn());
    }

    /** POST login/email {email, password}, once both fields are valid; each invalid one shows its error. */
    private void signIn() {
        MainActivity main = (MainActivity) getActivity();
        if (!main.isValidEmail(email_edt, getString(R.string.enter_email))
                | !main.isValidPassword(password_edt, getString(R.string.enter_password))) {
            return;
        }
        String password = password_edt.getText().toString();
        Bundle registerArgs = new Bundle();
        registerArgs.putInt("loginType", StartPagerFragment.LOGIN_TYPE_EMAIL);
        registerArgs.putString("password", password);
        try {
            postSignIn("login/email", new JSONObject().put("email", email_edt.getText().toString()).put("password", password), registerArgs);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void onNotifyEvent(NotifyEvent event) {
    }
}
