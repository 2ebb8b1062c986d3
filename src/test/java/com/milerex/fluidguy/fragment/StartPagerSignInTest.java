/*
 * Robolectric tests of the sign-in flows of StartPagerFragment in MainActivity, run against the
 * test backend's seed data. For Google and Microsoft, a test picks the account by setting the
 * google.account or microsoft.account system property before the click. Email and phone sign-in go
 * through the screens their buttons open. Each flow ends in one of three places, each checked by a
 * helper. assertHomeWith checks HomeActivity with the token, name and company saved in
 * PrefManager. registerArguments and assertRegistersHome check RegisterFragment and the account it
 * creates. assertAlert checks an alert with the server's message.
 */
package com.milerex.fluidguy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milerex.fluidguy.AppTestCase;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.activity.HomeActivity;
import com.milerex.fluidguy.activity.MainActivity;
import com.milerex.fluidguy.model.SignUpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The sign-in jobs of the start screen, from the click to the screen that follows the backend's reply. */
public class StartPagerSignInTest extends AppTestCase {

    @Before
    public void offerEveryButton() {
        JsonArray android = new JsonArray();
        for (String option : new String[]{"email", "phone", "google", "microsoft"}) android.add(option);
        backend.data.getAsJsonObject("appSettings").getAsJsonObject("com.milerex.fluidguy")
                .getAsJsonObject("signinOptions").add("android", android);
        Constants.isgooglesignin = false;
    }

    @After
    public void clearAccounts() {
        System.clearProperty("google.account");
        System.clearProperty("microsoft.account");
    }

    /**
     * Returns only once the fragment's hud_progress is missing or hidden, so no test clicks while
     * the start screen's progress is still up.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartPagerFragment start = (StartPagerFragment) shown(activity);
        waitFor(() -> start.hud_progress == null || !start.hud_progress.isShowing());
        return activity;
    }

    /** The phone's part of One Tap: the sheet that the pending intent opens runs, and its result comes back. */
    private void signInWithGoogle(MainActivity activity, String account, View button) throws Exception {
        System.setProperty("google.account", account);
        button.performClick();
        // The click counts as done once the activity has asked for an IntentSender result.
        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        // The sheet's intent is taken from the application's started-activity queue, not the
        // activity's.
        Intent sheetIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The sheet activity is built from its class name and run. Its result code and data are
        // then delivered to MainActivity as the result for that same intent.
        Activity sheet = Robolectric.buildActivity(Class.forName(sheetIntent.getComponent().getClassName()).asSubclass(Activity.class),
                sheetIntent).setup().get();
        shadowOf(activity).receiveResult(sheetIntent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
    }

    /**
     * Nothing waits here; the callers' assertHomeWith, assertAlert or registerArguments poll for
     * the outcome.
     */
    private void signInWithMicrosoft(MainActivity activity, String account) {
        System.setProperty("microsoft.account", account);
        activity.findViewById(R.id.signinwithmicro).performClick();
    }

    /**
     * Waits for a started activity, then requires that it be HomeActivity and that the sign-in
     * activity be finishing. PrefManager must hold the expected access token, profile name and
     * company name.
     */
    private static void assertHomeWith(MainActivity activity, String token, String name, String company) {
        // peekNextStartedActivity leaves the intent on the queue so that the next line can take
        // it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        PrefManager prefs = PrefManager.getInstance(activity);
        assertEquals(token, prefs.getAccessToken());
        assertEquals(name, prefs.getProfileName());
        assertEquals(company, prefs.getCompanyName());
    }

    private static Bundle registerArguments(MainActivity activity, String email, int loginType) {
        waitFor(() -> shown(activity) instanceof RegisterFragment);
        Bundle arguments = shown(activity).getArguments();
        assertEquals(loginType, arguments.getInt("loginType"));
        SignUpResponse user = (SignUpResponse) arguments.getSerializable("userdetail");
        assertTrue(new Gson().toJson(user.getUserdata()).contains("\"email\":\"" + email + "\""));
        return arguments;
    }

    /** The names and phone filled in on RegisterFragment make the account, signed in at home. */
    private String assertRegistersHome(MainActivity activity, String email) {
        fill(activity, R.id.bt_register, new int[]{R.id.fname_edt, R.id.lname_edt, R.id.phone_edt}, "new", "person", "+15550199");
        // The activity finishing marks the end of registration, before the backend's users are
        // read.
        waitFor(() -> activity.isFinishing());
        // The new account is taken as the last entry of the backend's users array, so this relies
        // on registration appending to it.
        JsonObject user = backend.data.getAsJsonArray("users").get(backend.data.getAsJsonArray("users").size() - 1).getAsJsonObject();
        assertEquals(email, user.get("email").getAsString());
        assertHomeWith(activity, user.get("accesstoken").getAsString(), "new person", "Milerex Fluids");
        // The token is returned so a later email sign-in can be checked against it.
        return user.get("accesstoken").getAsString();
    }

    /**
     * Waits for an alert, checks its message and dismisses it. ShadowAlertDialog.reset then clears
     * the latest dialog, so a second assertAlert in the same test waits for a new alert instead of
     * finding this one.
     */
    private static void assertAlert(String message) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(alert).getMessage().toString());
        alert.dismiss();
        ShadowAlertDialog.reset();
    }

    /**
     * Whatever fragment is in R.id.container: the start screen, or the screen one of its buttons
     * opened.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Waits for the fragment's view as well as the fragment, since fill looks its fields up by id
     * in the activity and would get null before the view exists.
     */
    private static void open(MainActivity activity, int button, Class<? extends Fragment> screen) {
        activity.findViewById(button).performClick();
        waitFor(() -> screen.isInstance(shown(activity)) && shown(activity).getView() != null);
    }

    private static EditText field(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** Types the texts into the fields (null leaves one as it is) and presses the button. */
    private static void fill(MainActivity activity, int button, int[] fields, String... texts) {
        // texts is read by position alongside fields, so it needs at least as many entries. A null
        // entry skips its field, which keeps the text from an earlier fill.
        for (int i = 0; i < fields.length; i++) if (texts[i] != null) field(activity, fields[i]).setText(texts[i]);
        activity.findViewById(button).performClick();
    }

    /**
     * String.valueOf turns a missing error into "null", so the assertion fails with a message
     * instead of a NullPointerException.
     */
    private static void assertError(MainActivity activity, int field, int message) {
        assertEquals(activity.getString(message), String.valueOf(field(activity, field).getError()));
    }

    @Test
    public void googleSignInWithASeededAccountGoesHome() throws Exception {
        MainActivity activity = launch();
        signInWithGoogle(activity, "anna.berg@example.com", activity.findViewById(R.id.signinwithgoogle_ll));
        assertHomeWith(activity, "token-anna", "anna berg", "Milerex Fluids");
        // the companies to switch between, each with the address of its backend
        JsonArray companies = JsonParser.parseString(PrefManager.getInstance(activity).getSharedString(PrefManager.KEY_COMPANIES)).getAsJsonArray();
        assertEquals(2, companies.size());
        assertEquals("c2", companies.get(1).getAsJsonObject().get("_id").getAsString());
        // The expected apiBaseUrl is the server_url string with api/ appended.
        assertEquals(activity.getString(R.string.server_url) + "api/", companies.get(1).getAsJsonObject().get("apiBaseUrl").getAsString());
    }

    @Test
    public void googleSignInWithANewAccountOpensRegister() throws Exception {
        MainActivity activity = launch();
        // a tap on the Google button itself lands on its inner button
        signInWithGoogle(activity, "new.person@example.com", ((ViewGroup) activity.findViewById(R.id.sign_in_button)).getChildAt(0));
        // A Google account that is not in the seed data opens RegisterFragment with
        // LOGIN_TYPE_GOOGLE.
        registerArguments(activity, "new.person@example.com", StartPagerFragment.LOGIN_TYPE_GOOGLE);
    }

    @Test
    public void googleBadTokenShowsTheServersMessageAndSignsOut() throws Exception {
        MainActivity activity = launch();
        signInWithGoogle(activity, "guest", activity.findViewById(R.id.signinwithgoogle_ll));
        assertAlert("Invalid token");

        // signed out: One Tap doesn't pick the rejected account again
        signInWithGoogle(activity, "omar.said@example.com", activity.findViewById(R.id.signinwithgoogle_ll));
        assertHomeWith(activity, "token-omar", "omar said", "Northwind Pumps");
    }

    @Test
    public void microsoftSignInWithASeededAccountGoesHome() {
        MainActivity activity = launch();
        signInWithMicrosoft(activity, "ravi.kumar@example.com");
        assertHomeWith(activity, "token-ravi", "ravi kumar", "Milerex Fluids");
    }

    @Test
    public void microsoftSignInWithANewAccountRegistersWithTheToken() {
        MainActivity activity = launch();
        signInWithMicrosoft(activity, "new.person@example.com");
        Bundle arguments = registerArguments(activity, "new.person@example.com", StartPagerFragment.LOGIN_TYPE_AZURE);
        assertNotNull(arguments.getString("token"));
        assertRegistersHome(activity, "new.person@example.com");
    }

    @Test
    public void microsoftBadTokenShowsTheServersMessageAndSignsOut() {
        MainActivity activity = launch();
        signInWithMicrosoft(activity, "guest");
        assertAlert("Invalid token");

        // signed out after the reply: a second sign-in is allowed
        signInWithMicrosoft(activity, "lena.hoff@example.com");
        assertHomeWith(activity, "token-lena", "lena hoff", "Milerex Fluids");
    }

    @Test
    public void emailAndPhoneOpenTheirScreens() {
        MainActivity activity = launch();
        Constants.isgooglesignin = true;
        activity.findViewById(R.id.signinwithemail_ll).performClick();
        waitFor(() -> shown(activity) instanceof SignUpFragment);
        assertFalse(Constants.isgooglesignin);

        MainActivity again = launch();
        Constants.isgooglesignin = true;
        again.findViewById(R.id.signinwithphone_ll).performClick();
        waitFor(() -> shown(again) instanceof OtpLoginFragment);
        assertFalse(Constants.isgooglesignin);
    }

    @Test
    public void emailSignInChecksTheFieldsAndThePassword() {
        MainActivity activity = launch();
        open(activity, R.id.signinwithemail_ll, SignUpFragment.class);
        int[] fields = {R.id.email_edt, R.id.password_edt};
        fill(activity, R.id.bt_signin, fields, "anna.berg@", "");
        assertError(activity, R.id.email_edt, R.string.enter_email);
        assertError(activity, R.id.password_edt, R.string.enter_password);

        fill(activity, R.id.bt_signin, fields, "anna.berg@example.com", "anna12345");
        assertAlert("Wrong password");
        fill(activity, R.id.bt_signin, fields, null, "anna1234");
        assertHomeWith(activity, "token-anna", "anna berg", "Milerex Fluids");

        // an unknown email registers, with the password given here
        MainActivity again = launch();
        open(again, R.id.signinwithemail_ll, SignUpFragment.class);
        fill(again, R.id.bt_signin, fields, "new.person@example.com", "secret");
        assertEquals("secret", registerArguments(again, "new.person@example.com", StartPagerFragment.LOGIN_TYPE_EMAIL).getString("password"));
        String token = assertRegistersHome(again, "new.person@example.com");
        // the new account signs in with its password
        MainActivity registered = launch();
        open(registered, R.id.signinwithemail_ll, SignUpFragment.class);
        fill(registered, R.id.bt_signin, fields, "new.person@example.com", "secret");
        assertHomeWith(registered, token, "new person", "Milerex Fluids");
    }

    @Test
    public void phoneSignInSendsACodeThatSignsIn() {
        MainActivity activity = launch();
        open(activity, R.id.signinwithphone_ll, OtpLoginFragment.class);
        int[] fields = {R.id.phone_edt, R.id.otp_edt};
        fill(activity, R.id.bt_signin, fields, "", null);
        assertError(activity, R.id.phone_edt, R.string.enter_phone);
        fill(activity, R.id.bt_signin, fields, "+15559999", null);
        assertAlert("No account with this phone number");

        fill(activity, R.id.bt_signin, fields, "+15550104", null);
        waitFor(() -> field(activity, R.id.otp_edt).isShown());
        // The test types the code the backend stored for the number, so it works whatever code the
        // backend makes.
        String code = backend.data.getAsJsonObject("smsCodes").get("+15550104").getAsString();
        fill(activity, R.id.bt_signin, fields, null, "");
        assertError(activity, R.id.otp_edt, R.string.enter_code);
        // Putting 9 in front makes the string one character longer than the stored code, so it can
        // never match.
        fill(activity, R.id.bt_signin, fields, null, "9" + code);
        assertAlert("Wrong code");
        fill(activity, R.id.bt_signin, fields, null, code);
        assertHomeWith(activity, "token-omar", "omar said", "Northwind Pumps");
    }

    @Test
    public void aNewGoogleAccountRegistersAndAfterLogoutAnotherAccountSignsIn() throws Exception {
        MainActivity activity = launch();
        signInWithGoogle(activity, "new.person@example.com", activity.findViewById(R.id.signinwithgoogle_ll));
        registerArguments(activity, "new.person@example.com", StartPagerFragment.LOGIN_TYPE_GOOGLE);
        int[] fields = {R.id.fname_edt, R.id.lname_edt, R.id.phone_edt};
        fill(activity, R.id.bt_register, fields, "new", "", "+15550199");
        assertError(activity, R.id.lname_edt, R.string.enter_last_name);
        assertRegistersHome(activity, "new.person@example.com");

        // logout forgets the Google account, so One Tap offers the device's other one (a seed user without a token yet)
        StartPagerFragment start = (StartPagerFragment) shown(launch());
        // setLogoutAlertStatus shows the logout alert, and its positive button confirms it.
        start.setLogoutAlertStatus();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(start.getActivity()).peekNextStartedActivity() != null);
        // A confirmed logout starts MainActivity again.
        assertEquals(MainActivity.class.getName(), shadowOf(start.getActivity()).getNextStartedActivity().getComponent().getClassName());
        MainActivity next = launch();
        signInWithGoogle(next, "ben.carter@example.com", next.findViewById(R.id.signinwithgoogle_ll));
        waitFor(() -> next.isFinishing());
        // backend.find runs after the sign-in, so the expected token is whatever the backend holds
        // for u5 at that point.
        assertHomeWith(next, backend.find("users", "u5").get("accesstoken").getAsString(), "ben carter", "Milerex Fluids");
    }
}
