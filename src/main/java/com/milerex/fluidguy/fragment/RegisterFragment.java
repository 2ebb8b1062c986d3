package com.milerex.fluidguy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.activity.MainActivity;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.model.SignUpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers an account that the server doesn't know yet. It gets "userdetail" (the SignUpResponse
 * with the account's email), "loginType" (StartPagerFragment's LOGIN_TYPE_*) and, for Microsoft,
 * "token" (for Google the id token is Constants.tokenid; for email, "password"); it asks for the
 * names and the phone, and the reply signs in as the start screen's does.
 */
public class RegisterFragment extends BaseFragment {

    private EditText fname_edt;
    private EditText lname_edt;
    private EditText phone_edt;
    private SignUpResponse.UserData userdata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userdata = ((SignUpResponse) getArguments().getSerializable("userdetail")).getUserdata();
        fname_edt = view.findViewById(R.id.fname_edt);
        lname_edt = view.findViewById(R.id.lname_edt);
        phone_edt = view.findViewById(R.id.phone_edt);
        ((TextView) view.findViewById(R.id.email_txv)).setText(userdata.getEmail());
        fname_edt.setText(userdata.getFname());
        lname_edt.setText(userdata.getLname());
        view.findViewById(R.id.bt_register).setOnClickListener(v -> register());
    }

    /** POST register: the account signed in with, and the names and phone, each of which must be given. */
    private void register() {
        MainActivity main = (MainActivity) getActivity();
        if (!main.isValid(fname_edt, getString(R.string.enter_first_name)) | !main.isValid(lname_edt, getString(R.string.enter_last_name))
                | !main.isValid(phone_edt, getString(R.string.enter_phone))) {
            return;
        }
        Bundle args = getArguments();
        int loginType = args.getInt("loginType");
        try {
            JSONObject body = new JSONObject().put("loginType", loginType).put("email", userdata.getEmail())
                    .putOpt("token", loginType == StartPagerFragment.LOGIN_TYPE_GOOGLE ? Constants.tokenid : args.getString("token"))
                    .putOpt("password", args.getString("password"))
                    .put("fname", main.defString(fname_edt)).put("lname", main.defString(lname_edt)).put("phone", main.defString(phone_edt))
                    .putOpt("companyid", getCompanyId());
            postSignIn("register", body, new Bundle());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void onNotifyEvent(NotifyEvent event) {
    }
}
