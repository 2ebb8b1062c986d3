/*
 * Tests the account screen inside HomeActivity: each test signs a user in, opens the screen
 * through open(), waits for asynchronous work, and then reads views, backend records and
 * PrefManager values. The helpers bind RecyclerView rows by hand, unwrap Glide's fade-in drawables
 * and decode QR images, so assertions can check what a user would see. Every controller that
 * open() or start() builds is collected in opened. The After method tears them down and restores
 * the time zone and the static sign-in flags in Constants. The Before method clears
 * NetworkService.company for the same reason: static state would otherwise carry into the next
 * test.
 */
package com.milerex.fluidguy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.milerex.fluidguy.AppTestCase;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.Utils.TouchImageView;
import com.milerex.fluidguy.activity.HomeActivity;
import com.milerex.fluidguy.activity.MainActivity;
import com.milerex.fluidguy.activity.MainDashboard;
import com.milerex.fluidguy.activity.NotificationSettings;
import com.milerex.fluidguy.adapter.AccountAdapter;
import com.milerex.fluidguy.application.SnapSupportApp;
import com.milerex.fluidguy.service.NetworkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The account screen's jobs, the company switch and the notification settings, against the backend stand-in. */
public class AccountFragmentTest extends AppTestCase {

    /**
     * Controllers in build order; tests that close a screen early take it off the end, so the
     * After method does not close it a second time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * JUnit builds a new instance for each test, so this captures the zone before the test changes
     * it, and closeScreens puts it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Activity of the latest open(); the helpers read its fragment manager and started intents, so
     * it moves to the new activity when a test opens the screen again.
     */
    private HomeActivity home;

    @Before
    public void forgetTheCompany() {
        // Without this, a company loaded by an earlier test could satisfy the wait for company c2
        // in the company-switch test.
        NetworkService.company = null;
    }

    /** Pausing unregisters the screens from the bus; the static state outlives the test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        TimeZone.setDefault(zone);
        Constants.isgooglesignin = false;
        Constants.googleSignInClienttemp = null;
        Constants.isaccountchnaged = false;
    }

    /** Opens HomeActivity (from intent, if any) and the account screen in it, as the dashboard's avatar does. */
    private AccountFragment open(Intent intent) {
        // setup() takes the activity through create, start and resume; the intent is null except
        // when a test reopens home from an intent the app started.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        opened.add(controller);
        home = controller.get();
        // The dashboard must be in home_container before the account screen is shown over it.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof MainDashboard);
        AccountFragment account = new AccountFragment();
        home.showFragment(account);
        // Callers read account.getView() at once, so this waits until the fragment is resumed.
        waitFor(account::isResumed);
        return account;
    }

    private static String text(AccountFragment account, int id) {
        // The id must name a TextView, or the cast throws; getText() may be a spanned value, so it
        // is turned into a String.
        return ((TextView) account.getView().findViewById(id)).getText().toString();
    }

    /**
     * Builds a detached row for position by creating and binding a fresh view holder, without
     * layout or scrolling. Each call returns a new view bound from the adapter's current data,
     * which is how a test sees a change made by clicking an earlier row.
     */
    private static View row(RecyclerView recycler, int position) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The image that Glide faded in, or the one shown. */
    private static Drawable loaded(ImageView view) {
        Drawable shown = view.getDrawable();
        // Glide's cross-fade puts the old and new images in a TransitionDrawable; layer 1 is the
        // new one, and any other drawable is returned as it is.
        return shown instanceof TransitionDrawable ? ((TransitionDrawable) shown).getDrawable(1) : shown;
    }

    private static boolean bold(View text) {
        Typeface typeface = ((TextView) text).getTypeface();
        // A null typeface counts as not bold, and only the exact BOLD style matches, so
        // BOLD_ITALIC returns false.
        return typeface != null && typeface.getStyle() == Typeface.BOLD;
    }

    private static RecyclerView list(AccountFragment account, int id) {
        RecyclerView recycler = account.getView().findViewById(id);
        // The adapter can be attached later than the view, so callers wait for it before counting
        // or binding rows.
        waitFor(() -> recycler.getAdapter() != null);
        return recycler;
    }

    private JsonObject user(String id) {
        // Reads the record as the backend holds it now, so assertions check what the app sent
        // rather than what it shows.
        return backend.find("users", id);
    }

    /** Taps a notification row of the account screen and returns the settings screen it starts. */
    private Intent notificationSettings(AccountFragment account, int rowId) {
        // The click must start the settings activity, and the started intent is then checked to be
        // NotificationSettings.
        account.getView().findViewById(rowId).performClick();
        // peek leaves the intent queued; the get that follows removes it, so a later call sees
        // only the next started activity.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationSettings.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private NotificationSettings start(Intent intent) {
        // Added to opened so the settings screen is torn down with the other screens.
        ActivityController<NotificationSettings> controller = Robolectric.buildActivity(NotificationSettings.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @Test
    public void showsTheUsersProfileAccountsAndCompanies() {
        signIn("u2");
        AccountFragment account = open(null);
        // The wait ends only when the joined account names are shown; the leading space is part of
        // the expected text.
        waitFor(() -> text(account, R.id.accountname_dtxv).equals(" Acme Water, Blue Lake Farms"));

        assertEquals("Ravi Kumar", text(account, R.id.fname_dtxv));
        assertEquals("ravi.kumar@example.com", text(account, R.id.mail_dtxv));
        assertEquals("+15550102", text(account, R.id.pnumber_dtxv));
        assertEquals(View.VISIBLE, account.getView().findViewById(R.id.rep_badge_dimv).getVisibility());
        // The same string must also be in the app cache under accountString, which the second open
        // at the end of this test relies on.
        assertEquals(" Acme Water, Blue Lake Farms", SnapSupportApp.getInstance().getCache().get("accountString"));
        RecyclerView companies = list(account, R.id.reps_urv);
        assertEquals(1, companies.getAdapter().getItemCount());
        // Row 0 of the company list is bound by hand, so its label and tick can be read without
        // layout.
        assertEquals("MF", ((TextView) row(companies, 0).findViewById(R.id.support_dtxv)).getText().toString());
        assertEquals(View.VISIBLE, row(companies, 0).findViewById(R.id.tick_dimv).getVisibility());

        // the cached accounts are shown again without asking
        user("u2").remove("userroles");
        // There is no waitFor here: with the roles removed from the backend record, the names can
        // only come from the cache, and they must be set by the time the screen is resumed.
        assertEquals(" Acme Water, Blue Lake Farms", text(open(null), R.id.accountname_dtxv));
    }

    @Test
    public void showsThisWeeksAndNextWeeksWorkingHoursAndPostsThePickedDay() throws Exception {
        // the offset goes out as "+05:30", unencoded
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        signIn("u2");
        AccountFragment account = open(null);
        RecyclerView picker = list(account, R.id.rv_day_date_picker);
        // The week starts on the Monday on or before today in the +05:30 offset, which matches the
        // default zone set above; a Sunday maps back six days and a Monday maps to itself.
        LocalDate monday = LocalDate.now(ZoneOffset.of("+05:30")).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd/MM/yyyy");

        // Row 0 is this week, one line per day with Monday first, each line formatted as day name,
        // dd/MM/yyyy date, then hours or "not available".
        LinearLayout thisWeek = row(picker, 0).findViewById(R.id.layout_day_hours);
        assertEquals(7, thisWeek.getChildCount());
        assertEquals("Monday " + monday.format(format) + ": 09:00 - 17:00", ((TextView) thisWeek.getChildAt(0)).getText().toString());
        assertEquals("Tuesday " + monday.plusDays(1).format(format) + ": not available", ((TextView) thisWeek.getChildAt(1)).getText().toString());
        assertEquals("Wednesday " + monday.plusDays(2).format(format) + ": 10:00 - 14:00", ((TextView) thisWeek.getChildAt(2)).getText().toString());
        // Row 1 starts with no lines, because next week has not been loaded yet.
        assertEquals(0, ((LinearLayout) row(picker, 1).findViewById(R.id.layout_day_hours)).getChildCount());

        // moving towards the next page loads the next week once
        picker.scrollBy(picker.getWidth() / 2, 0);
        // Half a page width is enough to start the load; the wait rebinds row 1 until all seven
        // days appear.
        waitFor(() -> ((LinearLayout) row(picker, 1).findViewById(R.id.layout_day_hours)).getChildCount() == 7);
        TextView nextMonday = (TextView) ((LinearLayout) row(picker, 1).findViewById(R.id.layout_day_hours)).getChildAt(0);
        assertEquals("Monday " + monday.plusWeeks(1).format(format) + ": 09:00 - 17:00", nextMonday.getText().toString());

        nextMonday.performClick();
        // selectedworkinghours is private, so it is read by reflection; it holds only the
        // dd/MM/yyyy date of the clicked day, not the whole line.
        Field picked = AccountFragment.class.getDeclaredField("selectedworkinghours");
        picked.setAccessible(true);
        assertEquals(monday.plusWeeks(1).format(format), picked.get(account));
    }

    @Test
    public void choosingALanguageSavesIt() {
        signIn("u1");
        AccountFragment account = open(null);
        RecyclerView languages = list(account, R.id.recycler_language);
        // Row 0 starts bold, and after a click only the clicked row is bold.
        assertTrue(bold(row(languages, 0)));

        // Each language row is a TextView that shows the language code.
        TextView french = (TextView) row(languages, 3);
        assertEquals("fr", french.getText().toString());
        french.performClick();

        // No wait is needed: the click stores the code in PrefManager at once, and rebinding shows
        // row 3 bold and row 0 plain.
        assertEquals("fr", PrefManager.getInstance(home).getLanguagePref());
        assertTrue(bold(row(languages, 3)));
        assertFalse(bold(row(languages, 0)));
    }

    /** The text of the QR code that an image shows. */
    private static String decode(Drawable image) throws Exception {
        // drawableToBitmap turns the loaded drawable into a bitmap. Its ARGB pixels feed ZXing's
        // luminance source and HybridBinarizer, and decode throws NotFoundException when the image
        // holds no QR code.
        Bitmap bitmap = AccountAdapter.drawableToBitmap(image);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theUsersQrCodeIsRenewedEveryFiveMinutesAndOpensFullScreen() throws Exception {
        signIn("u1");
        AccountFragment account = open(null);
        ImageView qr = account.getView().findViewById(R.id.imv_qrcodeimage);
        waitFor(() -> loaded(qr) instanceof GlideDrawable);
        Drawable first = loaded(qr);

        // Moving the main looper five minutes ahead triggers the renewal; the wait then needs a
        // new drawable instance, not just any loaded one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> loaded(qr) instanceof GlideDrawable && loaded(qr) != first);
        // The renewed code must still carry the signed-in user's id and the company id as JSON.
        assertEquals("{\"userid\":\"u1\",\"companyid\":\"c1\"}", decode(loaded(qr)));

        qr.performClick();
        // A click on the code replaces the account screen in home_container with
        // ScaleImageFragment.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof ScaleImageFragment);
        Fragment full = home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        // The image name is passed as the "image" argument; the full-screen view must be a
        // zoomable TouchImageView, and the tab bar is hidden while it shows.
        assertEquals("qrcode-u1-2.png", full.getArguments().getString("image"));
        waitFor(() -> full.getView() != null && loaded((ImageView) full.getView()) instanceof GlideDrawable);
        assertTrue(full.getView() instanceof TouchImageView);
        assertEquals(View.GONE, home.findViewById(R.id.tab_bar).getVisibility());

        // another user's code stands for that user
        signIn("u2");
        // open() builds a second HomeActivity, so home now points at it and the earlier one is
        // torn down only in the After method.
        ImageView other = open(null).getView().findViewById(R.id.imv_qrcodeimage);
        waitFor(() -> loaded(other) instanceof GlideDrawable);
        assertEquals("{\"userid\":\"u2\",\"companyid\":\"c1\"}", decode(loaded(other)));
    }

    @Test
    public void anEditedProfileIsSavedAndShownOnTheAccountScreen() {
        signIn("u1");
        AccountFragment account = open(null);
        account.getView().findViewById(R.id.edit_dtxv).performClick();
        // The edit form is found through the activity, not through the fragment's view, so the
        // wait looks for its field there.
        waitFor(() -> home.findViewById(R.id.edit_fname) != null);
        // The form is filled with the first name as stored, in lower case, while the account
        // screen shows it with a capital letter.
        assertEquals("anna", ((EditText) home.findViewById(R.id.edit_fname)).getText().toString());
        ((EditText) home.findViewById(R.id.edit_fname)).setText("Annika");
        ((EditText) home.findViewById(R.id.edit_phone)).setText("+15550199");
        // a picked photo is uploaded at once and saved with the rest
        home.findViewById(R.id.edit_photo).performClick();
        // The photo picker's intent is answered with a file Uri under stubs/backend/files,
        // delivered as Robolectric delivers an activity result.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("stubs/backend/files/header.png"))));
        // The form shows the picked photo through Glide once it is uploaded; saving before that
        // would not test that the photo is saved with the rest.
        waitFor(() -> loaded(home.findViewById(R.id.edit_photo)) instanceof GlideDrawable);
        home.findViewById(R.id.button_save).performClick();

        // Saving returns to the same AccountFragment instance; its view may be rebuilt, so the
        // wait also needs a view.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_container) == account && account.getView() != null);
        // The stored last name stays lower case, so the displayed full name shows the screen
        // capitalising each part.
        assertEquals("Annika Berg", text(account, R.id.fname_dtxv));
        assertEquals("+15550199", text(account, R.id.pnumber_dtxv));
        assertEquals("Annika", user("u1").get("fname").getAsString());
        assertEquals("berg", user("u1").get("lname").getAsString());
        assertEquals("+15550199", user("u1").get("phone").getAsString());
        // The uploaded image is saved under a generated name, so only its suffix is fixed.
        assertTrue(user("u1").get("image").getAsString().endsWith("_profile_photo.jpg"));
        waitFor(() -> loaded(account.getView().findViewById(R.id.avatar_dimv)) instanceof GlideDrawable);
    }

    @Test
    public void aRepWithoutWorkingHoursTurnsOutOfOfficeOnAndSavesAMessageShownAgain() {
        signIn("u3");
        AccountFragment account = open(null);
        // u3 has no working hours, so the hours block is hidden, while the out-of-office switch
        // still shows.
        waitFor(() -> account.getView().findViewById(R.id.layout_workinghrs).getVisibility() == View.GONE);
        View messageRow = account.getView().findViewById(R.id.ll_out_of_office_layout);
        assertEquals(View.GONE, messageRow.getVisibility());
        assertTrue(account.getView().findViewById(R.id.switch_out_of_office_settings).isShown());

        // Turning the switch on shows the message row at once, before any reply comes back.
        account.getView().findViewById(R.id.switch_out_of_office_settings).performClick();
        assertEquals(View.VISIBLE, messageRow.getVisibility());
        // The reply is kept before the message is sent, so a late reply cannot overwrite the message.
        waitFor(() -> Boolean.TRUE.equals(PrefManager.getInstance(home).getisEnableOutOfOfficeSetting()));
        assertTrue(user("u3").get("enableOutOfOfficeSetting").getAsBoolean());

        // The date row opens a dialog with the message field; its save button is looked up in the
        // dialog, not in the activity.
        account.getView().findViewById(R.id.ll_dateselected1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_unavailable_message)).setText("Back on Monday");
        dialog.findViewById(R.id.button_save).performClick();
        // Saving closes the dialog and shows the text at once; the preference and the backend
        // record are written later, so both are awaited.
        assertFalse(dialog.isShowing());
        assertEquals("Back on Monday", text(account, R.id.dtxv_unavailablemessage));
        waitFor(() -> "Back on Monday".equals(PrefManager.getInstance(home).getUnavailableMessage()));
        assertEquals("Back on Monday", user("u3").get("unavailabilityMessage").getAsString());

        // A new screen must read the switch state and the message back, so both survive the screen
        // being rebuilt.
        AccountFragment reopened = open(null);
        assertEquals("Back on Monday", text(reopened, R.id.dtxv_unavailablemessage));
        assertTrue(((SwitchCompat) reopened.getView().findViewById(R.id.switch_out_of_office_settings)).isChecked());
        assertEquals(View.VISIBLE, reopened.getView().findViewById(R.id.ll_out_of_office_layout).getVisibility());
    }

    @Test
    public void anEmptyUnavailableMessageShowsTheErrorAndSendsNothing() {
        signIn("u2");
        AccountFragment account = open(null);
        account.getView().findViewById(R.id.ll_dateselected1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText message = dialog.findViewById(R.id.edt_unavailable_message);
        // A message of spaces counts as empty: the field is cleared, gets an error and the dialog
        // stays open.
        message.setText("   ");
        dialog.findViewById(R.id.button_save).performClick();

        assertEquals("Type here", message.getError().toString());
        assertEquals("", message.getText().toString());
        assertTrue(dialog.isShowing());
        // Idling the main looper runs whatever is queued, so the absence checks below cannot pass
        // just because a request was still pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(user("u2").has("unavailabilityMessage"));
        assertNull(PrefManager.getInstance(home).getUnavailableMessage());
    }

    @Test
    public void switchingCompanySavesItPointsTheRequestsAtItAndShowsItsName() {
        signIn("u1");
        AccountFragment account = open(null);
        // the first company's backend is out of reach now: all that follows goes to the second one's
        NetworkService.GLOBALURL = "http://127.0.0.1:1/api/";
        RecyclerView companies = list(account, R.id.reps_urv);
        // u1 belongs to two companies; only the active one, row 0, shows a tick.
        assertEquals(2, companies.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(companies, 0).findViewById(R.id.tick_dimv).getVisibility());
        assertEquals(View.INVISIBLE, row(companies, 1).findViewById(R.id.tick_dimv).getVisibility());

        // The click shows a toast and moves the tick at once, while the saved company and the
        // request URL are checked right after it without waiting.
        row(companies, 1).performClick();
        assertEquals("Account changed", ShadowToast.getTextOfLatestToast());
        // the company left is active no more, in the list that shows it until the switch is done
        assertEquals(View.INVISIBLE, row(companies, 0).findViewById(R.id.tick_dimv).getVisibility());
        PrefManager prefs = PrefManager.getInstance(home);
        assertEquals("c2", prefs.getCompanyId());
        assertEquals("Northwind Pumps", prefs.getCompanyName());
        // GLOBALURL is rebuilt from the server_url resource plus "api/", which replaces the
        // unreachable URL set above.
        assertEquals(home.getString(R.string.server_url) + "api/", NetworkService.GLOBALURL);
        // The company details are loaded again for c2; the Before method clears them, so a value
        // left by an earlier test cannot satisfy this wait.
        waitFor(() -> NetworkService.company != null && "c2".equals(NetworkService.company.getFirstResult().get_id()));

        // Moving the looper 400 ms ahead lets delayed work run; the list may get a new adapter, so
        // the wait checks for one before reading the tick again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(() -> companies.getAdapter() != null && row(companies, 0).findViewById(R.id.tick_dimv).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, row(companies, 1).findViewById(R.id.tick_dimv).getVisibility());
        // The switch starts a fresh HomeActivity, and opening the account screen from that intent
        // shows the new company's name.
        Intent homeAgain = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), homeAgain.getComponent().getClassName());
        assertEquals("Northwind Pumps", text(open(homeAgain), R.id.accountname_dtxv));
    }

    @Test
    public void aPushTypeTurnedOffInTheSettingsIsOffInTheNextReply() {
        signIn("u1");
        AccountFragment account = open(null);
        NotificationSettings settings = start(notificationSettings(account, R.id.action_notify_push));
        assertEquals("Push notifications", settings.getSupportActionBar().getTitle().toString());
        RecyclerView types = settings.findViewById(R.id.recycler_options);
        // The settings screen lists two push types, and row 0 starts checked.
        assertEquals(2, types.getAdapter().getItemCount());
        SwitchCompat answers = (SwitchCompat) row(types, 0);
        assertEquals("Answers to my questions", answers.getText().toString());
        assertTrue(answers.isChecked());

        answers.performClick();
        // The settings screen is taken off the end of opened and closed before the backend record
        // is awaited, so the After method does not close it again.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        waitFor(() -> !backend.data.getAsJsonArray("notificationPreferences").get(0).getAsJsonObject()
                .getAsJsonArray("pushNotificationTypes").get(0).getAsJsonObject().get("enabled").getAsBoolean());

        // Reopening from the account screen passes the preferences as a JSON extra. The first push
        // type is now off, while the second push type and the first email type keep their enabled
        // values.
        JsonObject preference = JsonParser.parseString(notificationSettings(account, R.id.action_notify_push)
                .getStringExtra("notificationPreferences")).getAsJsonObject().getAsJsonObject("notificationPreference");
        assertFalse(preference.getAsJsonArray("pushNotificationTypes").get(0).getAsJsonObject().get("enabled").getAsBoolean());
        assertTrue(preference.getAsJsonArray("pushNotificationTypes").get(1).getAsJsonObject().get("enabled").getAsBoolean());
        assertTrue(preference.getAsJsonArray("emailTypes").get(0).getAsJsonObject().get("enabled").getAsBoolean());
    }

    @Test
    public void anEndedSessionSignsOutAndReturnsToTheStartScreen() {
        signIn("u1");
        AccountFragment account = open(null);
        // The settings intent is taken before the token is replaced, so only requests made by the
        // settings screen see the new token.
        Intent intent = notificationSettings(account, R.id.action_notify_email);
        Context app = RuntimeEnvironment.getApplication();
        // An account name in the sign-in store, a Google client and the sign-in flag are set, so
        // the sign-out can be seen clearing the flag and the stored account.
        app.getSharedPreferences(SignInClient.SIGNED_IN_STORE, Context.MODE_PRIVATE).edit().putString(SignInClient.SIGNED_IN_ACCOUNT, "anna.berg@example.com").apply();
        Constants.googleSignInClienttemp = GoogleSignIn.getClient(app, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build());
        Constants.isgooglesignin = true;
        // The access token is replaced, and the settings screen's request is expected to end the
        // session.
        PrefManager.getInstance(app).putSharedString(PrefManager.KEY_ACCESS_TOKEN, "expired");

        NotificationSettings settings = start(intent);
        // The screen is only paused, not destroyed, so it can still start MainActivity; it is
        // taken off opened so the After method does not pause it a second time.
        opened.remove(opened.size() - 1).pause();
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);

        Intent start = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, which start MainActivity in a new
        // task and clear the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags());
        // The default of true means that a missing extra also fails this assertion.
        assertFalse(start.getBooleanExtra(Constants.ISDASHBOARD, true));
        assertEquals(" Please login again..", ShadowToast.getTextOfLatestToast());
        assertFalse(Constants.isgooglesignin);
        assertNull(app.getSharedPreferences(SignInClient.SIGNED_IN_STORE, Context.MODE_PRIVATE).getString(SignInClient.SIGNED_IN_ACCOUNT, null));
    }
}
