/*
 * Drives the start screen: a swipeable intro pager with a page indicator, plus sign-in choices for
 * email, phone, Google and Microsoft. On resume, app settings are fetched once into the static
 * mConfig through getAppSettings, and populateConfig then shows only the sign-in options the
 * config lists for Android, hiding separators and widening a lone button. Google sign-in uses One
 * Tap: beginSignIn launches an intent sender under REQ_ONE_TAP, and onActivityResult takes the ID
 * token, keeps it in Constants.tokenid and posts it to "login/google". Microsoft sign-in gets a
 * token through AzureId and posts it to "login/azureAD". Both backend replies go to onSignInReply
 * with a bundle tagged by loginType, while email and phone open SignUpFragment or OtpLoginFragment
 * through showFragment.
 */
package com.milerex.fluidguy.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.DeviceFitTextView;
import com.milerex.fluidguy.Utils.LogUtils;
import com.milerex.fluidguy.adapter.StartPagerAdapter;
import com.milerex.fluidguy.azure.AzureId;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.model.App;
import com.milerex.fluidguy.model.AppConfig;
import com.milerex.fluidguy.service.NetworkService;
import com.github.javiersantos.appupdater.UtilsLibrary;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.rd.PageIndicatorView;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * setLoading, showProgress, hideProgress, getAppSettings, postSignIn, onSignInReply, showFragment
 * and isValid are not declared here, so they are inherited from BaseFragment. This class reaches
 * the network and the progress UI only through them.
 */
public class StartPagerFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = StartPagerFragment.class.getSimpleName();
    StartPagerAdapter startPagerAdapter;
    private ViewPager viewpager;
    LinearLayout signinwithemail_ll;
    LinearLayout signinwithphone_ll;
    LinearLayout signinwithgoogle_ll;
    private View signinwithmicro;
    private DeviceFitTextView emaillogo_txv;
    PageIndicatorView pageIndicatorView;

    /**
     * Stored under the bundle key "loginType" that goes with each backend reply to onSignInReply,
     * so the handler can tell which provider produced the reply.
     */
    public static final int LOGIN_TYPE_GOOGLE = 1;
    public static final int LOGIN_TYPE_AZURE = 2;
    public static final int LOGIN_TYPE_EMAIL = 3;
    private View separator1;

    private AzureId azureId;

    /**
     * Static, so it outlives this fragment instance and is shared by every instance in the
     * process. Once it is set, onResume skips the settings request and only re-applies the layout.
     */
    private static App mConfig;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_start_pager, container, false);
    }

    SignInButton signInButton;
    TextView textViewgooglesigin;

    GoogleSignInClient googleSignInClient;

    private SignInClient oneTapClient;
    private BeginSignInRequest signInRequest;
    /**
     * Request code given to startIntentSenderForResult; onActivityResult matches on this same
     * value to pick out the One Tap result.
     */
    private static final int REQ_ONE_TAP = 110;


    @Override
    public void onResume() {
        super.onResume();
        // Settings are requested only while mConfig is still null. A failed or non-200 reply
        // leaves it null, so the next resume tries again.
        if(mConfig==null) {
            // Without a network the method returns after the toast, and the layout keeps the
            // defaults set in onViewCreated, including the visible Microsoft option.
            if (!UtilsLibrary.isNetworkAvailable(getActivity())) {
                showNetworkConnectivityErrorToast();
                return;
            }
            setLoading();
            showProgress();
            getAppSettings(new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject object, AjaxStatus status) {
                    super.callback(url, object, status);
                    hideProgress();
                    // Only a non-null status with code 200 is parsed. Any other reply just hides
                    // the progress and changes nothing.
                    if (status != null) {
                        if (status.getCode() == 200) {
                            Gson gson = new Gson();
                            AppConfig appConfig = gson.fromJson(object.toString(), AppConfig.class);
                            // mConfig is set only when the parsed AppConfig passes isValid;
                            // getConfig(getContext()) turns it into the App used by
                            // populateConfig.
                            if (isValid(appConfig)) {
                                mConfig = appConfig.getConfig(getContext());
                                populateConfig();
                            }
                        }
                    }
                }
            });
        }else{
            populateConfig();
        }


    }

    private void populateConfig() {
        // The settings callback can arrive after the view is gone. Returning on a null view keeps
        // the code away from views that are no longer shown.
        if(getView()==null)
            return;

        // Runs only when the config has sign-in options with a valid Android list. Otherwise every
        // button keeps its layout default.
        if(isValid(mConfig.getSigninOptions()) && (isValid(mConfig.getSigninOptions().getAndroid()))){
            // Every option is hidden first and then shown again for each matching key. The match
            // ignores case, unknown keys change nothing and a repeated key is harmless. For
            // example, ["Google","email"] leaves email and Google visible, and phone and Microsoft
            // gone.
            signinwithemail_ll.setVisibility(View.GONE);
            signinwithgoogle_ll.setVisibility(View.GONE);
            signinwithphone_ll.setVisibility(View.GONE);
            signinwithmicro.setVisibility(View.GONE);
            for(String key : mConfig.getSigninOptions().getAndroid()){
                if(key.equalsIgnoreCase("email"))
                    signinwithemail_ll.setVisibility(View.VISIBLE);
                if(key.equalsIgnoreCase("google"))
                    signinwithgoogle_ll.setVisibility(View.VISIBLE);
                if(key.equalsIgnoreCase("microsoft"))
                    signinwithmicro.setVisibility(View.VISIBLE);
                if(key.equalsIgnoreCase("phone"))
                    signinwithphone_ll.setVisibility(View.VISIBLE);
            }
            // login_view1 is hidden only when both email and phone are gone, so an empty pair
            // takes no space. The next check does the same for login_view2 with Microsoft and
            // Google.
            if(signinwithemail_ll.getVisibility()==View.GONE && signinwithphone_ll.getVisibility()==View.GONE){
                View v =getView().findViewById(R.id.login_view1);
                v.setVisibility(View.GONE);
            }
            if(signinwithmicro.getVisibility()==View.GONE && signinwithgoogle_ll.getVisibility()==View.GONE){
                View v =getView().findViewById(R.id.login_view2);
                v.setVisibility(View.GONE);
            }

            // A separator is hidden as soon as either button of its pair is gone, because one
            // button leaves nothing to separate. With ["Google","email"], phone is gone, so
            // separator_0 is hidden, and Microsoft is gone, so separator_1 is hidden too.
            if(signinwithemail_ll.getVisibility()==View.GONE || signinwithphone_ll.getVisibility()==View.GONE){
                View v =getView().findViewById(R.id.separator_0);
                v.setVisibility(View.GONE);
            }
            if(signinwithmicro.getVisibility()==View.GONE || signinwithgoogle_ll.getVisibility()==View.GONE){
                View v =getView().findViewById(R.id.separator_1);
                v.setVisibility(View.GONE);
            }
            // When exactly one button of a pair is left, fresh LinearLayout.LayoutParams that
            // match the parent with weight 2 replace its old params, giving it a larger share of
            // the row. In the ["Google","email"] example, both email and Google get weight 2.
            if(signinwithemail_ll.getVisibility()==View.GONE && signinwithphone_ll.getVisibility()!=View.GONE){
               LinearLayout.LayoutParams r = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2);
                signinwithphone_ll.setLayoutParams(r);
            }
            if(signinwithemail_ll.getVisibility()!=View.GONE && signinwithphone_ll.getVisibility()==View.GONE){
                LinearLayout.LayoutParams r = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2);
                signinwithemail_ll.setLayoutParams(r);
            }
            if(signinwithmicro.getVisibility()==View.GONE && signinwithgoogle_ll.getVisibility()!=View.GONE){
                LinearLayout.LayoutParams r = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2);
                signinwithgoogle_ll.setLayoutParams(r);
            }
            if(signinwithmicro.getVisibility()!=View.GONE && signinwithgoogle_ll.getVisibility()==View.GONE){
                LinearLayout.LayoutParams r = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2);
                signinwithmicro.setLayoutParams(r);
            }
        }
    }

    /**
     * Returns colon-separated upper-case hex pairs, for example bytes 0x0A and 0xFF give "0A:FF".
     * An empty array gives an empty string, and arr must be non-null because its length is read
     * first.
     */
    public static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            // Integer.toHexString sign-extends a negative byte, so (byte)0xAB becomes "ffffffab".
            // The substring below keeps only the last two digits, and a single digit is padded
            // with a leading zero.
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            str.append(h.toUpperCase());
            if (i < (arr.length - 1)) str.append(':');
        }
        return str.toString();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewpager = view.findViewById(R.id.viewpager);
        separator1 = view.findViewById(R.id.separator_1);
        emaillogo_txv = view.findViewById(R.id.emaillogo_txv);
        // The email button's logo is drawn as the text "@" rather than an image.
        emaillogo_txv.setText("@");
        signinwithemail_ll = view.findViewById(R.id.signinwithemail_ll);
        signinwithphone_ll = view.findViewById(R.id.signinwithphone_ll);
        signinwithgoogle_ll = view.findViewById(R.id.signinwithgoogle_ll);
        signinwithmicro = view.findViewById(R.id.signinwithmicro);

        signInButton = view.findViewById(R.id.sign_in_button);

        // Relies on the first child of SignInButton being a TextView, so the Google button's label
        // can be replaced and restyled here.
        textViewgooglesigin = (TextView) signInButton.getChildAt(0);
        textViewgooglesigin.setText(R.string.sign_in_with_google);
        textViewgooglesigin.setTextColor(ContextCompat.getColor(view.getContext(), R.color.fluidblue));
        textViewgooglesigin.setTextSize(17);
        textViewgooglesigin.setStateListAnimator(null);


        pageIndicatorView = view.findViewById(R.id.pageIndicatorView);
        // The indicator count is fixed at three, separate from the adapter. The page listener
        // below keeps the selected dot in step with the pager.
        pageIndicatorView.setCount(3);
        pageIndicatorView.setSelection(0);
        startPagerAdapter = new StartPagerAdapter(getActivity());
        viewpager.setAdapter(startPagerAdapter);
        signinwithgoogle_ll.setOnClickListener(this);
        signinwithemail_ll.setOnClickListener(this);

        signinwithphone_ll.setOnClickListener(this);


        //Google Login

        oneTapClient = Identity.getSignInClient(getActivity());
        // The request accepts both saved passwords and Google ID tokens. Turning off filtering by
        // authorized accounts offers every Google account on the device, not only accounts that
        // signed in before.
        signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        // Your server's client ID, not your Android client ID.
                        .setServerClientId(getString(R.string.web_client_id))
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                // Automatically sign in when exactly one credential is retrieved.
                .setAutoSelectEnabled(true)
                .build();

        String requestIdToken = getResources().getString(R.string.web_client_id);
        // The legacy client asks for the Drive scope, the email and an ID token for the same web
        // client id. In this class it is used only to sign out after a successful Google backend
        // reply, and it is also published in Constants.googleSignInClienttemp.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive"))
                .requestEmail()
                .requestIdToken(requestIdToken)
                .build();

        Constants.googleSignInClienttemp = googleSignInClient = GoogleSignIn.getClient(getActivity().getApplicationContext(), gso);




        // Starts the same One Tap flow as signinwithgoogle, but without showing or hiding the
        // progress indicator.
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.LOGD("authlog7", "signinwithgoogle  ryrty");
                Constants.isgooglesignin = true;

                Constants.isgooglesignin = true;
                oneTapClient.beginSignIn(signInRequest)
                        .addOnSuccessListener(getActivity(), new OnSuccessListener<BeginSignInResult>() {
                            @Override
                            public void onSuccess(BeginSignInResult result) {
                                try {
                                    getActivity().startIntentSenderForResult(
                                            result.getPendingIntent().getIntentSender(), REQ_ONE_TAP,
                                            null, 0, 0, 0);
                                } catch (IntentSender.SendIntentException e) {
                                    Log.e(TAG, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                                }
                            }
                        })
                        .addOnFailureListener(getActivity(), new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.d(TAG, e.getLocalizedMessage());
                            }
                        });

            }
        });

        // Only page selection matters: it moves the indicator dot to the new page.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndicatorView.setSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The Microsoft option starts visible. populateConfig, which runs in onResume after this,
        // can hide it again when the config leaves it out.
        signinwithmicro.setVisibility(View.VISIBLE);
        separator1.setVisibility(View.VISIBLE);
        signinwithmicro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // A new AzureId with a fresh listener is built on every click. A null token
                    // only gets logged, and progressUpdate shows or hides the shared progress
                    // indicator.
                    azureId = new AzureId(getActivity(), new AzureId.SignInListener() {
                        @Override
                        public void onSignIn(String token) {
                            Log.d(TAG, "Token " + (token != null ? "received" : "null"));
                            if (token != null) {
                                azureLogin(token);
                            }

                        }

                        @Override
                        public void onSignOut() {
                            Log.d(TAG, "Signed out");
                        }

                        @Override
                        public void onError(String message) {
                            Log.e(TAG, message);
                            Toast.makeText(getActivity(), "Sign in error : " + message, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void progressUpdate(boolean show) {
                            if (show) {
                                setLoading();
                                showProgress();
                            } else {
                                hideProgress();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                }

                // signIn has its own try, so an exception here is printed and the click returns
                // without crashing the fragment.
                try {
                    azureId.signIn();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        };

        /**
         * Reads the app's first signing certificate through GET_SIGNATURES, parses it as X.509 and
         * returns the raw SHA-1 digest of its encoded form, which is 20 bytes. A checked failure
         * at any step is printed, and the later steps then work with null.
         */
        private byte[] getCertificateSHA1Fingerprint(Context mContext) {
            PackageManager pm = mContext.getPackageManager();
            String packageName = mContext.getPackageName();
            int flags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Only the first entry of the signatures array is used.
            Signature[] signatures = packageInfo.signatures;
            byte[] cert = signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = null;
        try

        {
            cf = CertificateFactory.getInstance("X509");
        } catch(CertificateException e)
        {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try

        {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch(CertificateException e)
        {
            e.printStackTrace();
        }
        byte[] publicKey = null;
        try

        {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            publicKey = md.digest(c.getEncoded());
            String hexString = byte2HexFormatted(publicKey);
        } catch(
        NoSuchAlgorithmException e)

        {
            e.printStackTrace();
        } catch(
        CertificateEncodingException e)

        {
            e.printStackTrace();
        }
        return publicKey;
    }

    @Override
    public void onClick(View v) {
        // Routes the three row views that register this listener. Email and phone clear
        // Constants.isgooglesignin before opening their fragment.
        switch (v.getId()) {
            case R.id.signinwithgoogle_ll:
                signinwithgoogle();
                break;
            case R.id.signinwithemail_ll:
                showFragment(new SignUpFragment());
                Constants.isgooglesignin = false;
                break;
            case R.id.signinwithphone_ll:
                showFragment(new OtpLoginFragment());
                Constants.isgooglesignin = false;
            break;
        }
    }



    /**
     * Sets the Google flag and shows progress before the async beginSignIn. Both the success and
     * the failure listener hide the progress again, so the spinner does not stay up.
     */
    private void signinwithgoogle(){
        Constants.isgooglesignin = true;
        setLoading();
        showProgress();
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(getActivity(), new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        hideProgress();
                        try {
                            // The intent sender is started from the activity under REQ_ONE_TAP,
                            // and the credential comes back through onActivityResult.
                            getActivity().startIntentSenderForResult(
                                    result.getPendingIntent().getIntentSender(), REQ_ONE_TAP,
                                    null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e(TAG, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                        }
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        hideProgress();
                        Log.d(TAG, e.getLocalizedMessage());
                    }
                });
    }

    /**
     * Posts {"clientid", "tokenid"} to "login/google". JSONObject.putOpt skips a null value, so a
     * missing token is left out of the body rather than sent as null.
     */
    private void googleloginRequestWeb(String clientid,String tokenid) {
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                Log.d("authlog1", "onLoggedreult json received");
                Bundle bundle = new Bundle();
                bundle.putInt("loginType",LOGIN_TYPE_GOOGLE);
                // The legacy Google client is signed out only when onSignInReply returns true.
                // Otherwise the reply is handled with no sign-out.
                if (onSignInReply(object, bundle)) {
                    googleSignInClient.signOut()
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    LogUtils.LOGD("authlog1", "mGoogleSignInClient.signOut() done");
                                }
                            });
                }
            }
        };


        try {
            JSONObject jo = new JSONObject();

            jo.putOpt("clientid", clientid);
            jo.putOpt("tokenid", tokenid);


            postSignIn("login/google", jo, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Overrides the inherited Otto subscriber with an empty body, so notify events delivered to
     * this fragment do nothing here.
     */
    @Override
    @Subscribe
    public void onNotifyEvent(final NotifyEvent event) {
    }

    /**
     * Takes the ID token from a legacy GoogleSignInAccount and sends it through the same backend
     * request as the One Tap path.
     */
    private void onLoggedIn(GoogleSignInAccount googleSignInAccount) {
        LogUtils.LOGD("authlog7", "onLoggedIn =" + googleSignInAccount);
        Constants.tokenid = googleSignInAccount.getIdToken();
        googleloginRequestWeb(getResources().getString(R.string.web_client_id), googleSignInAccount.getIdToken());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQ_ONE_TAP is handled; any other request code falls through after the super call.
        switch (requestCode) {
            case REQ_ONE_TAP:
                try {
                    // getSignInCredentialFromIntent throws ApiException when the user cancels or
                    // the flow fails; the exception is printed and nothing is sent.
                    SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                    String idToken = credential.getGoogleIdToken();
                    // A credential can carry a saved password instead of an ID token, since
                    // password requests are enabled. In that case idToken is null and no backend
                    // call is made.
                    if (idToken != null) {
                        // Got an ID token from Google. Use it to authenticate
                        // with your backend.
                        Log.d(TAG, "Got ID token.");
                        Constants.tokenid = idToken;
                        googleloginRequestWeb(getResources().getString(R.string.web_client_id), idToken);
                    }

                } catch (ApiException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    //azureid login
    private void azureLogin(String token) {
        // The Azure session is signed out as soon as any backend reply arrives, before
        // onSignInReply sees it. The bundle carries the Azure token as well as loginType.
        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (azureId != null)
                    azureId.signOut();

                Bundle bundle = new Bundle();
                bundle.putString("token",token);
                bundle.putInt("loginType",LOGIN_TYPE_AZURE);
                // The boolean from onSignInReply is ignored here, unlike in the Google path.
                onSignInReply(object, bundle);
            }
        };


        try {
            JSONObject jo = new JSONObject();

            // The body is {"token": token} posted to "login/azureAD". The caller passes only a
            // non-null token.
            jo.putOpt("token", token);


            postSignIn("login/azureAD", jo, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



}
