/*
 * Runs the account screen, which shows profile fields, the linked account names, a language list,
 * an out-of-office switch with its message, a two-page working-hours day picker and a QR code that
 * is fetched again every five minutes while the screen is resumed. onViewCreated binds the views,
 * then calls setUpActionBar, setValues and setClicks, and then requests the first working-hours
 * week. setValues and setAdapter build the screen from stored preferences and
 * NetworkService.company, and they run again when a NotifyEvent arrives. Every request goes
 * through AQuery with the same app headers and an AccessToken when one is stored. A 401 status
 * ends the session and restarts MainActivity as a new task. The QR timer state in cTimer and
 * isrunning is shared by onResume, onPause and the QR callback.
 */
package com.milerex.fluidguy.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.DeviceFitImageView;
import com.milerex.fluidguy.Utils.DeviceFitTextView;
import com.milerex.fluidguy.Utils.GsonUtils;
import com.milerex.fluidguy.Utils.LogUtils;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.Utils.SnackUtils;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.activity.HomeActivity;
import com.milerex.fluidguy.activity.MainActivity;
import com.milerex.fluidguy.activity.NotificationSettings;
import com.milerex.fluidguy.adapter.AccountAdapter;
import com.milerex.fluidguy.adapter.DayDatePickerRecyclerAdapter;
import com.milerex.fluidguy.adapter.LanguageAdapter;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.interfaces.RecyclerTouchListener;
import com.milerex.fluidguy.model.Account;
import com.milerex.fluidguy.model.Company;
import com.milerex.fluidguy.model.CompanyData;
import com.milerex.fluidguy.model.DayDatePickeritem;
import com.milerex.fluidguy.model.OfficeHourWeekListitem;
import com.milerex.fluidguy.model.ProfileResponse;
import com.milerex.fluidguy.model.UserUpdate;
import com.milerex.fluidguy.model.UserUpdateOutofOffice;
import com.milerex.fluidguy.service.CallRingtone;
import com.milerex.fluidguy.service.NetworkService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account screen fragment. Otto delivers NotifyEvent and JSONObject events to it through the
 * subscribed methods further down.
 */
public class AccountFragment extends BaseFragment {
    private static final String TAG = AccountFragment.class.getSimpleName();

    private RelativeLayout actionBar;
    private DeviceFitTextView accountTextDtxv, editDtxv;
    private CircleImageView avatarDimv;
    private DeviceFitImageView repBadgeDimv, logoutDimv;
    private RelativeLayout nameRlay;
    private DeviceFitTextView fnameDtxv, lnameDtxv;
    private LinearLayout mailLlay;
    private DeviceFitTextView mailDtxv;
    private LinearLayout pnumberLlay;
    private DeviceFitTextView pnumberDtxv;
    private LinearLayout locationLlay;
    private DeviceFitTextView locationDtxv;
    private DeviceFitTextView repsDtxv;
    private RecyclerView repsUrv;
    /**
     * Adapter for the user's company list. setAdapter creates a new one each time the profile
     * company list passes isValid.
     */
    AccountAdapter adapter;

    private View layoutWorkingHrs;
    private DeviceFitTextView dtxv_unavailablemessage, accountname_dtxv;
    private RecyclerView rv_day_date_picker;

    /**
     * Backing list for the day picker, with today as the first page and next Monday as the second.
     * The list is final and is cleared and refilled in place, so the DayDatePickerRecyclerAdapter
     * built from it sees the new entries.
     */
    private final ArrayList<DayDatePickeritem> daydatepickerlist = new ArrayList<>();

    private View ll_dateselected1;

    private DeviceFitImageView imv_qrcodeimage;
    /**
     * File name from the last successful QR response, not a full URL. It stays null until one
     * arrives, and the QR tap handler does nothing while it is null.
     */
    private String qrcodeimagefile =null;

    private LinearLayout ll_out_of_office_layout;
    private SwitchCompat switch_out_of_office_settings;

    private View action_notify_email;
    private View action_notify_push;
    private LinearLayout language_llay;
    private DeviceFitTextView language_dtxv;
    private LanguageAdapter languageAdapter;
    private RecyclerView recycler_language;

    private DayDatePickerRecyclerAdapter datepickeradapter;

    /**
     * Moment the view was created.
     */
    private Date dt1;
    /**
     * Also set to the current time in onViewCreated, and it is the date formatted into
     * selectedworkinghours there.
     */
    private Date dt2;

    /**
     * Current five-minute QR refresh countdown. A new timer replaces it on each successful QR
     * response while the fragment is resumed.
     */
    CountDownTimer cTimer = null;
    /**
     * Becomes true on a countdown tick and false when the timer finishes or is cancelled. onResume
     * checks it so that no second QR request starts while a countdown is live.
     */
    boolean isrunning = false;
    /**
     * Working hours returned for week 0. A week-1 response appends to this same list, which the
     * day picker adapter also holds.
     */
    private List<OfficeHourWeekListitem.Result> OfficeHourWeeklist;
    /**
     * Full date label for the working-hours day. It starts as today's date, and each
     * "setdateofficehourpicker" event replaces it.
     */
    private String selectedworkinghours =null;

    /**
     * One-shot flag for the week-1 request. setValues sets it, and the first rightward scroll of
     * the day picker clears it.
     */
    boolean isofficeapicalled = false;
    /**
     * Account names joined into one display string. It is also cached under "accountString" so
     * that later screens skip the profile request.
     */
    private String accountsString = null;
    /**
     * Raw JSON text of the last notification-preferences response, passed unchanged to
     * NotificationSettings.
     */
    private String notificationPrefs;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, null);
    }

    /**
     * Request code used when NotificationSettings is started for a result.
     */
    private final int REQUEST_CODE_NOTIFICATION_SETTINGS = 112;
    /**
     * Lookups run first because the setup calls below use these fields. setValues must run before
     * the week-0 request, since that response builds its adapter from the day picker's layout
     * manager and daydatepickerlist.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBar = view.findViewById(R.id.action_bar);
        accountTextDtxv = view.findViewById(R.id.account_text_dtxv);
        editDtxv = view.findViewById(R.id.edit_dtxv);
        avatarDimv = view.findViewById(R.id.avatar_dimv);
        nameRlay = view.findViewById(R.id.name_rlay);
        repBadgeDimv = view.findViewById(R.id.rep_badge_dimv);
        fnameDtxv = view.findViewById(R.id.fname_dtxv);
        lnameDtxv = view.findViewById(R.id.lname_dtxv);
        logoutDimv = view.findViewById(R.id.logout_dimv);

        mailLlay = view.findViewById(R.id.mail_llay);
        mailDtxv = view.findViewById(R.id.mail_dtxv);
        pnumberLlay = view.findViewById(R.id.pnumber_llay);
        pnumberDtxv = view.findViewById(R.id.pnumber_dtxv);

        locationLlay = view.findViewById(R.id.location_llay);
        locationDtxv = view.findViewById(R.id.location_dtxv);
        repsDtxv = view.findViewById(R.id.reps_dtxv);
        repsUrv = view.findViewById(R.id.reps_urv);

        ll_dateselected1 = view.findViewById(R.id.ll_dateselected1);

        recycler_language = view.findViewById(R.id.recycler_language);
        recycler_language.setNestedScrollingEnabled(false);
        
        action_notify_email = view.findViewById(R.id.action_notify_email);
        action_notify_push = view.findViewById(R.id.action_notify_push);

        imv_qrcodeimage = view.findViewById(R.id.imv_qrcodeimage);

        language_llay = view.findViewById(R.id.language_llay);
        language_dtxv = view.findViewById(R.id.language_dtxv);

        layoutWorkingHrs = view.findViewById(R.id.layout_workinghrs);

        accountname_dtxv = view.findViewById(R.id.accountname_dtxv);

        rv_day_date_picker = view.findViewById(R.id.rv_day_date_picker);
        dtxv_unavailablemessage  = view.findViewById(R.id.dtxv_unavailablemessage);

        ll_out_of_office_layout = view.findViewById(R.id.ll_out_of_office_layout);
        switch_out_of_office_settings = view.findViewById(R.id.switch_out_of_office_settings);

        setUpActionBar(view);
        setValues();
        setClicks();
        // False asks for week 0. The week-1 request comes only from scrolling the day picker.
        getWorkingHourforWeek(false);

        final PorterDuffColorFilter on = new PorterDuffColorFilter(getResources().getColor(R.color.fluidblue), PorterDuff.Mode.SRC_ATOP);
        final PorterDuffColorFilter off = new PorterDuffColorFilter(getResources().getColor(R.color.fluid_grey), PorterDuff.Mode.SRC_ATOP);

        Calendar c1 = Calendar.getInstance(); // today
        Log.d("officehour", "currentDate1: "+ "years=" +c1.get(Calendar.YEAR)+" months="+c1.get(Calendar.MONTH)+" days="+c1.get(Calendar.DAY_OF_MONTH));

        dt1 = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(dt1);

        // advance to the coming Sunday, then one more day
        byte days=14;
        byte sources=1;
        int weekendCount=0;
        // Worked example: from a Wednesday, the loop steps Thursday, Friday, Saturday and Sunday,
        // then stops. From a Sunday it takes seven steps to the next Sunday. Either way, the step
        // below moves one more day to a Monday.
        for(int i=0;i < days;i++){
            c.add(Calendar.DATE, sources);
            if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
                weekendCount++;
            }
            if(weekendCount == 1){
                break;
            }
        }

        c.add(Calendar.DATE, sources);

        // dt2 is read from the clock and setTime moves c to it, so the log and the label below
        // show the current date.
        dt2 = new Date();
        c.setTime(dt2);
        Log.d("officehour", "currentDate2: "+ "years1=" +c.get(Calendar.YEAR)+" months1="+c.get(Calendar.MONTH)+" days1="+c.get(Calendar.DAY_OF_MONTH));

        // The pattern gives the full weekday name, full month name, day number and four-digit
        // year.
        selectedworkinghours = DateFormat.format("EEEE, MMMM d, yyyy", dt2).toString();
    }

    public void forceCrash(View view) {
        throw new RuntimeException("This is a crash");
    }

    /**
     * After onPause, cancelTimer has left isrunning false, so returning to the screen always
     * requests a fresh QR code. The callback then starts a new countdown.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("officehour", "onResume called");
        if(!isrunning){
            getQrCodeImage();
        }
    }

    /**
     * Fills the screen from stored profile data and sets up the day picker and the account names.
     * Any exception in here is only printed, and every step after the failing one is skipped.
     */
    private void setValues() {
        try {
            ((HomeActivity) getActivity()).hideKeyboard();
            // First and last name go into one view with their first letters uppercased. The
            // last-name view is then blanked and made INVISIBLE, which keeps its layout space.
            fnameDtxv.setText(defString(getUpperCaseFirstLetter(getProfileFName()) + " " +
                            getUpperCaseFirstLetter(getProfileLName())));

            lnameDtxv.setText("");
            lnameDtxv.setVisibility(View.INVISIBLE);
            mailDtxv.setText(defString(getProfileEmail()));
            pnumberDtxv.setText(defString(getProfilePhone()));
            // The label keeps its layout text unless a stored unavailable message passes isValid.
            if (isValid(PrefManager.getInstance(getActivity()).getUnavailableMessage())) {
                dtxv_unavailablemessage.setText(PrefManager.getInstance(getActivity()).getUnavailableMessage());
            }

            String comname = PrefManager.getInstance(getContext()).getCompanyName();
            accountname_dtxv.setText(comname);

            repBadgeDimv.setVisibility(View.GONE);
            // Only a "salesrep" user type, in any letter case, gets the rep badge and the
            // working-hours section.
            if (getUserType().equalsIgnoreCase("salesrep")) {
                repBadgeDimv.setVisibility(View.VISIBLE);
                layoutWorkingHrs.setVisibility(View.VISIBLE);
            }
            else{
                layoutWorkingHrs.setVisibility(View.GONE);
            }

            // The stored image path is relative and is appended to
            // NetworkService.GLOBAL_IMAGE_URL. The default avatar shows until it loads, and it
            // stays when loading fails.
            if (isValid(getProfileImageURL())) {
                Glide.with(getActivity()).load(NetworkService.GLOBAL_IMAGE_URL + getProfileImageURL())
                        .placeholder(getResources().getDrawable(R.drawable.avatar_user))
                        .listener(new RequestListener<String, GlideDrawable>() {

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                avatarDimv.setImageDrawable(resource);
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(avatarDimv);
            }

            LinearLayoutManager lManager = new LinearLayoutManager(getActivity().getApplicationContext());
            repsUrv.setLayoutManager(lManager);
            
            repsUrv.setVisibility(View.VISIBLE);
            repsUrv.setNestedScrollingEnabled(false);
            // setAdapter can only turn the out-of-office section on. The preference check below
            // runs after it and sets the final state from the stored flag.
            setAdapter(getUserType());

            if(isValid(PrefManager.getInstance(getActivity()).getisEnableOutOfOfficeSetting())){
                if(PrefManager.getInstance(getActivity()).getisEnableOutOfOfficeSetting()){
                    ll_out_of_office_layout.setVisibility(View.VISIBLE);
                    switch_out_of_office_settings.setChecked(true);
                }
                else {
                    ll_out_of_office_layout.setVisibility(View.GONE);
                    switch_out_of_office_settings.setChecked(false);
                }
            }
            else{
                ll_out_of_office_layout.setVisibility(View.GONE);
                switch_out_of_office_settings.setChecked(false);
            }
            
            
            // Horizontal list with PagerSnapHelper, so each swipe settles on exactly one of the
            // two pages.
            rv_day_date_picker.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false));
            PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
            pagerSnapHelper.attachToRecyclerView(rv_day_date_picker);

            Date currentTime = new Date();

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat day = new SimpleDateFormat("EEEE");

            Log.d("officehour", "currentDate2: " + "current date =" + sdf.format(currentTime.getTime()));

            isofficeapicalled = true;
            Calendar c = Calendar.getInstance();
            c.setTime(currentTime);

            // Same walk as in onViewCreated, but this c keeps the result: from a Friday it steps
            // Saturday and Sunday, then one more day, giving the coming Monday.
            int days=14;
            int sources=1;
            int weekendCount=0;
            for(int i=0;i < days;i++){
                c.add(Calendar.DATE, sources);
                if(c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
                    weekendCount++;
                }
                if(weekendCount == 1){
                    break;
                }
            }
            c.add(Calendar.DATE, sources);
            Log.d("officehour", "currentDate2: " + "next monday date =" + sdf.format(c.getTime()));

            // The list is cleared before the two pages are added, so a repeat call on an account
            // update still leaves exactly two items.
            daydatepickerlist.clear();
            DayDatePickeritem item1 = new DayDatePickeritem(DateFormat.format("EEEE", currentTime).toString(), sdf.format(currentTime.getTime()));
            daydatepickerlist.add(item1);
            // The second page is labelled "continue" instead of a weekday name, and it carries
            // next Monday's dd/MM/yyyy date.
            DayDatePickeritem item2 = new DayDatePickeritem("continue", sdf.format(c.getTime()));
            daydatepickerlist.add(item2);

            rv_day_date_picker.addOnItemTouchListener(new RecyclerTouchListener(getContext(), rv_day_date_picker, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    LogUtils.LOGD("daypicker", "rv_day_date_picker clcik: " +daydatepickerlist.get(position).getDayofweek());
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            rv_day_date_picker.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    LogUtils.LOGD("daypicker", "rv_day_date_picker newState: " +newState);

                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // A positive dx means the list moved toward the second page. Because
                    // isofficeapicalled is cleared right after, the week-1 request is sent at most
                    // once per setValues call.
                    if(dx > 0){

                        if(isofficeapicalled){
                            getWorkingHourforWeek(true);
                            isofficeapicalled = false;
                        }
                    }

                }
            });

            // The cached names come from an earlier profile response in the same app cache, so no
            // network call is made when they are present.
            if(getAppCache().get("accountString") !=null){
                accountsString =  (String) getAppCache().get("accountString");
                accountname_dtxv.setText(accountsString);
            }
            else{
                getUserProfile(new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        super.callback(url, json, status);

                        if(status != null){
                            // A 401 signs out any Google client in Constants and resets the
                            // sign-in flag. It then starts MainActivity with NEW_TASK and
                            // CLEAR_TASK, which removes this screen from the back stack.
                            if(status.getCode() == 401) {
                                ToastHandler.newInstance(getActivity()).mustShowToast(" Please login again..");
                                if(Constants.googleSignInClienttemp != null){
                                    Constants.googleSignInClienttemp.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            LogUtils.LOGD("marlo1", "mGoogleSignInClient.signOut() done");
                                        }
                                    });
                                }

                                Constants.isgooglesignin =false;

                                Intent intent1 = new Intent(getActivity(), MainActivity.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent1.putExtra(Constants.ISDASHBOARD, false);
                                getActivity().startActivity(intent1);
                            }
                            else if(status.getCode() == 200){

                                ProfileResponse response = new Gson().fromJson(json.toString(), ProfileResponse.class);
                                if(isValid(response)) {
                                    if(isValid(response.getUserroles()) && isValid(response.getUserroles().getAccounts())){
                                        accountsString = "";
                                        List<Account> accounts = response.getUserroles().getAccounts();
                                        // Each name is added as a space, the name and a comma. For
                                        // accounts A and B the text becomes " A, B," and the
                                        // trailing comma is removed below, leaving " A, B" with a
                                        // leading space.
                                        for (Account account : accounts) {
                                            accountsString = accountsString + " " + account.getAccountName() + ",";
                                        }

                                        char lastchar = accountsString.charAt(accountsString.length() - 1);
                                        if(lastchar ==',') {
                                            accountsString = accountsString.substring(0, accountsString.length() - 1);
                                        }

                                        // Caching the result lets the next setValues call take the
                                        // branch above without a request.
                                        getAppCache().put("accountString", accountsString);
                                        accountname_dtxv.setText(accountsString);
                                    }
                                }

                            }

                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Shows the out-of-office section when the current company enables it, builds the language
     * list, and attaches the company adapter. NotifyEvent calls it again, so steps that would
     * otherwise stack, such as the divider, are guarded.
     */
    private void setAdapter(String usertype) {

        // Without a loaded NetworkService.company, the language section keeps its layout state and
        // only the company adapter below is set.
        if(NetworkService.company!= null) {
            Company com = NetworkService.company;
            if(isValid(com)){
                if(isValid(com.getResultsList())){

                    String compId = PrefManager.getInstance(getContext()).getCompanyId();
                    // Looks for the company whose id matches the stored company id, ignoring case.
                    // Only the first match is used, and a false or missing flag leaves the section
                    // as setValues set it.
                    for (int i = 0; i < com.getResultsList().size(); i++) {
                        if(com.getResultsList().get(i).get_id().equalsIgnoreCase(compId)){
                            if(isValid(com.getResultsList().get(i).isEnableOutOfOfficeSetting())){
                                if(com.getResultsList().get(i).isEnableOutOfOfficeSetting()){
                                    ll_out_of_office_layout.setVisibility(View.VISIBLE);
                                    switch_out_of_office_settings.setChecked(true);
                                }
                            }
                            break;
                        }
                    }

                    // The language codes are fixed here rather than read from the company, so the
                    // list always has seven entries.
                    List<String> languageAdapterlist = new ArrayList<>();
                    languageAdapterlist.add("en");
                    languageAdapterlist.add("ja");
                    languageAdapterlist.add("pl");
                    languageAdapterlist.add("fr");
                    languageAdapterlist.add("de");
                    languageAdapterlist.add("es");
                    languageAdapterlist.add("it");

                    // With seven entries the size check passes, so the other-language preference
                    // is saved as true and the section is shown.
                    if(isValid(languageAdapterlist)){
                        if(languageAdapterlist.size() > 0){
                            PrefManager.getInstance(getContext()).saveOtherLangPref(true);
                        }
                        language_llay.setVisibility(View.VISIBLE);
                        language_dtxv.setVisibility(View.VISIBLE);

                        languageAdapter = new LanguageAdapter(getActivity(), languageAdapterlist);
                        recycler_language.setItemAnimator(new DefaultItemAnimator());
                        // The divider is added only when there is none, so repeat calls do not
                        // draw several dividers.
                        if (recycler_language.getItemDecorationCount() == 0) {
                            recycler_language.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
                        }
                        recycler_language.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recycler_language.setAdapter(languageAdapter);

                        // The stored language preference is marked as selected, and "en" is used
                        // when none passes isValid.
                        String selectedlang = PrefManager.getInstance(getContext()).getLanguagePref();
                        if(isValid(selectedlang)){
                            if(languageAdapter!= null) {
                                languageAdapter.setSelected(selectedlang);
                            }

                        }
                        else{
                            //set default language as english
                            if(languageAdapter!= null) {
                                languageAdapter.setSelected("en");
                            }
                        }
                    }
                    else{
                        PrefManager.getInstance(getContext()).saveOtherLangPref(false);
                        language_llay.setVisibility(View.GONE);
                        language_dtxv.setVisibility(View.GONE);
                    }

                }
                else{
                    language_llay.setVisibility(View.GONE);
                    language_dtxv.setVisibility(View.GONE);
                }

            }

        }

        try {
            // The company adapter is replaced only when the profile company list passes isValid.
            // Failures are sent to Crashlytics and logged.
            ArrayList<CompanyData> accountcompanyData = getProfileCompanyList();

            if(isValid(accountcompanyData)){
                adapter = new AccountAdapter(getActivity(), accountcompanyData, usertype);
                repsUrv.setAdapter(adapter);
            }
            
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            LogUtils.LOGD("exception", " AF setAdapter" + e.getMessage());
        }

    }

    /**
     * Wires the screen's click handlers. One exception stops all listeners set after it and is
     * sent to Crashlytics.
     */
    private void setClicks() {
        try {
            // Server updates are sent from the click listener, not from the checked-change
            // listener. Taps therefore reach the server, and setChecked calls in setValues and
            // setAdapter do not.
            switch_out_of_office_settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (switch_out_of_office_settings.isChecked()) {
                        ll_out_of_office_layout.setVisibility(View.VISIBLE);
                        UserUpdateOutofOffice update = new UserUpdateOutofOffice();
                        update.setEnableOutOfOfficeSetting(true);
                        unavilableMessageUpdateWeb(update);
                    }
                    else
                    {
                        ll_out_of_office_layout.setVisibility(View.GONE);
                        UserUpdateOutofOffice update = new UserUpdateOutofOffice();
                        update.setEnableOutOfOfficeSetting(false);
                        unavilableMessageUpdateWeb(update);
                    }
                }
            });

            switch_out_of_office_settings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });

            locationLlay.setVisibility(View.GONE);

            ll_dateselected1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The dialog opens with the stored unavailable message already filled in.
                    String msgsave = prefManager.getUnavailableMessage();
                    showalertToSaveUnavailabaleMessage(getContext(), msgsave);
                }
            });

            locationLlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    throw new RuntimeException("This is a crash for testing 05-10-2016");
                }
            });

            editDtxv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFragmentHomeActivity(new ProfileEditFragment());
                }
            });
            repsDtxv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Stops any call ringtone after the logout prompt is set up.
            logoutDimv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLogoutAlertStatus();
                    CallRingtone.getInstance(getContext()).onStop();
                }
            });
            
            imv_qrcodeimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the file name is passed, under the "image" key, and ScaleImageFragment
                    // receives it as an argument.
                    if(qrcodeimagefile !=null) {
                        ScaleImageFragment fragment = new ScaleImageFragment();

                        Bundle args = new Bundle();
                        args.putString("image", qrcodeimagefile);
                        fragment.setArguments(args);
                        showFragmentHomeActivity(fragment);
                    }
                }
            });

            // One listener is shared by the email and push rows. The tapped view's id tells the
            // preferences request which row was chosen.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getNotificationPreferences(view.getId());
                }
            };

            action_notify_email.setOnClickListener(onClickListener);
            action_notify_push.setOnClickListener(onClickListener);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            LogUtils.LOGD("exception", " AF setClicks" + e.getMessage());
        }
    }

    /**
     * Sets the title, shows only the back arrow, and hides the other header views. Back pops the
     * fragment through HomeActivity, so the host must be a HomeActivity.
     */
    public void setUpActionBar(View view) {
        try {

            DeviceFitTextView titleTxv = view.findViewById(R.id.title_txv);
            titleTxv.setText(R.string.account);

            DeviceFitTextView rightTxv = view.findViewById(R.id.right_txv);
            DeviceFitTextView leftTxv = view.findViewById(R.id.left_txv);
            ImageView back_imv = view.findViewById(R.id.back_imv);
            DeviceFitImageView right_imv = view.findViewById(R.id.right_imv);

            back_imv.setVisibility(View.VISIBLE);
            leftTxv.setVisibility(View.INVISIBLE);
            rightTxv.setVisibility(View.INVISIBLE);
            right_imv.setVisibility(View.INVISIBLE);

            back_imv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomeActivity) getActivity()).onPopUpFragment();
                }
            });

        } catch (Exception e) {
            ToastHandler.newInstance(getActivity()).mustShowToast(getString(R.string.Please_try_again));
        }
    }

    /**
     * An account update rebuilds the whole screen through setValues. A success event only rebuilds
     * the company-driven parts through setAdapter.
     */
    @Override
    @Subscribe
    public void onNotifyEvent(NotifyEvent event) {
        if (event.isAccountUpdateEvent) {
            setValues();
        }
        else if (event.isSuccess){
            setAdapter(getUserType());
        }
    }
    

    /**
     * Requests working hours for week 0, or week 1 when insecondweek is true. Week 0 creates the
     * day picker adapter, and week 1 extends the list that adapter already holds. A week-1
     * response therefore needs the week-0 response handled first, and without it the exception is
     * only recorded.
     */
    public void getWorkingHourforWeek(boolean insecondweek) {
        try {

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    if (json == null) {

                        // The session-expired path runs only when the body is missing and the
                        // status is 401. Other failures without a body are ignored.
                        if (status.getCode() == 401) {
                            ToastHandler.newInstance(getContext()).mustShowToast(" Please login again..");

                            if(Constants.googleSignInClienttemp != null){
                                Constants.googleSignInClienttemp.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        LogUtils.LOGD("marlo1", "mGoogleSignInClient.signOut() done");
                                    }
                                });

                            }
                            Constants.isgooglesignin = false;

                            Intent intent1 = new Intent(getContext(), MainActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent1.putExtra(Constants.ISDASHBOARD, false);
                            startActivity(intent1);
                        }
                    }

                    else {
                        LogUtils.LOGD("marl7", "getWorkingHourforWeek resut json : " +json);
                        if (json != null) {
                            try {
                                OfficeHourWeekListitem response = GsonUtils.getInstance().gsonToofficehourweeklistResponse(json);

                                if (isValid(response)) {
                                    if(insecondweek){
                                        LogUtils.LOGD("marl7", "getWorkingHourforWeek OfficeHourWeeklist 2 : size=" +OfficeHourWeeklist.size());

                                        // Adding only when exactly seven days are held means a
                                        // second week-1 response cannot append the week twice.
                                        if(OfficeHourWeeklist.size() == 7){
                                            OfficeHourWeeklist.addAll(response.getResults());
                                        }

                                        LinearLayoutManager layoutManager = (LinearLayoutManager) rv_day_date_picker.getLayoutManager();
                                        // The adapter holds the same list object, so a refresh is
                                        // enough to show the new days.
                                        datepickeradapter.notifyDataSetChanged();


                                    }
                                    else {
                                        // The response list replaces the field, and the new
                                        // adapter gets the same list object, so later appends
                                        // reach it.
                                        OfficeHourWeeklist = response.getResults();
                                        // An empty first week hides the whole working-hours
                                        // section.
                                        if (OfficeHourWeeklist.size() > 0) {
                                            LinearLayoutManager layoutManager = (LinearLayoutManager) rv_day_date_picker.getLayoutManager();
                                            datepickeradapter = new DayDatePickerRecyclerAdapter(getContext(), daydatepickerlist, layoutManager, OfficeHourWeeklist);
                                            rv_day_date_picker.setAdapter(datepickeradapter);
                                            LogUtils.LOGD("marl7", "getWorkingHourforWeek OfficeHourWeeklist 1: size = " + OfficeHourWeeklist.size());

                                        } else {
                                            layoutWorkingHrs.setVisibility(View.GONE);
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                LogUtils.LOGD( "marl7", "changePwdWeb  callback exception : " +e.getMessage());
                            }
                        }
                    }
                }
            };

            // The app id and key headers go on every request, and AccessToken is added only when
            // the stored token passes isValid.
            AQuery aq = new AQuery(getContext());
            cb.header("support-app-id", "appid");
            cb.header("support-app-key", "appkey");

            String accessToken = PrefManager.getInstance(getContext()).getAccessToken();
            if (isValid(accessToken)) {
                cb.header("AccessToken", accessToken);
            }
            String userid = PrefManager.getInstance(getContext()).getProfileID();
            String companyid = PrefManager.getInstance(getContext()).getCompanyId();

            String url1 = "";


            // The "Z" pattern gives a sign and four digits, such as "+0530". Copying characters 0
            // to 4 with a colon after the hours turns it into "+05:30" for the query.
            Date currentTime = Calendar.getInstance(TimeZone.getDefault(),Locale.getDefault()).getTime();
            String timezoneoffset = new SimpleDateFormat("Z").format(currentTime);
            char[] timezoneoffsetarray = timezoneoffset.toCharArray();
            timezoneoffset = "" + timezoneoffsetarray[0] + timezoneoffsetarray[1]
                    +timezoneoffsetarray[2] +  ":" +
                    timezoneoffsetarray[3] +timezoneoffsetarray[4];

            Log.d(TAG, "Timezone offset");
            if(isValid(timezoneoffset)){
                url1 = NetworkService.GLOBALURL + "workingHours?userid=" + userid +  "&companyid=" + companyid + "&timezoneOffset=" + timezoneoffset+"&weekNumber=0";
                if(insecondweek){
                    url1 = NetworkService.GLOBALURL + "workingHours?userid=" + userid +  "&companyid=" + companyid + "&timezoneOffset=" + timezoneoffset+"&weekNumber="+1;
                }
            }
            else{
                // When the offset does not pass isValid, a fixed offset string is sent instead.
                url1 = NetworkService.GLOBALURL + "workingHours?userid=" + userid +  "&companyid=" + companyid + "&timezoneOffset="+"+05:30"+"&weekNumber=0";
                if(insecondweek){
                    url1 = NetworkService.GLOBALURL + "workingHours?userid=" + userid +  "&companyid=" + companyid + "&timezoneOffset="+ "+05:30" +"&weekNumber="+1;
                }
            }


            aq.ajax(url1, JSONObject.class, cb);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            LogUtils.LOGD("quinby", "getWorkingHourforWeek  exception : " +e.getMessage());
        }
    }

    /**
     * Gets the user's QR code for the stored company. A success with a file name loads the image
     * and, while resumed, restarts the five-minute countdown that calls this method again.
     */
    public void getQrCodeImage() {
        try {

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    if (json == null) {

                        if (status.getCode() == 401) {
                            ToastHandler.newInstance(getContext()).mustShowToast(" Please login again..");

                            if(Constants.googleSignInClienttemp != null){
                                Constants.googleSignInClienttemp.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        LogUtils.LOGD("marlo1", "mGoogleSignInClient.signOut() done");
                                    }
                                });

                            }
                            Constants.isgooglesignin = false;

                            Intent intent1 = new Intent(getContext(), MainActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent1.putExtra(Constants.ISDASHBOARD, false);
                            startActivity(intent1);
                        }
                    }

                    else {
                        LogUtils.LOGD("marlo7", "getQrCodeImage resut json : " +json);
                        if (json != null) {
                            try {

                                // getString throws when "status" is absent, and the catch below
                                // records that. Only a value of "success", in any letter case, is
                                // used.
                                String status1 = json.getString("status");

                                if (isValid(status1) && status1.equalsIgnoreCase("success")) {

                                    String filename = null;
                                    if(json.has("filename")){
                                        filename = json.getString("filename");
                                    }


                                    if(isValid(filename)) {
                                        // The name is kept before the image loads, so a tap can
                                        // open the full view even while the placeholder shows.
                                        qrcodeimagefile = filename;
                                        String imageurl = NetworkService.GLOBAL_IMAGE_URL + filename;

                                        Glide.with(getContext()).load(imageurl)
                                                .placeholder(R.drawable.place_holder_gallery)
                                                .into(imv_qrcodeimage);

                                        // Any running countdown is cancelled before a new one
                                        // starts, so only one refresh timer is ever pending. A
                                        // code that comes in while the screen is paused starts
                                        // none: onResume fetches it again.
                                        if(isrunning){
                                            cancelTimer();
                                        }

                                        if(isResumed()){
                                            startTimer();
                                        }
                                    }

                                }

                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                LogUtils.LOGD("quinby", "getQrCodeImage  callback exception : " +e.getMessage());
                            }
                        }
                    }
                }
            };

            AQuery aq = new AQuery(getContext());
            cb.header("support-app-id", "appid");
            cb.header("support-app-key", "appkey");

            String accessToken = PrefManager.getInstance(getContext()).getAccessToken();
            if (isValid(accessToken)) {
                cb.header("AccessToken", accessToken);
            }
            String userid = PrefManager.getInstance(getContext()).getProfileID();
            String companyid = PrefManager.getInstance(getContext()).getCompanyId();

            String url1 = NetworkService.GLOBALURL + "user/" +userid+ "/generateqrcode?companyid=" + companyid;


            aq.ajax(url1, JSONObject.class, cb);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            LogUtils.LOGD("quinby", "getQrCodeImage  exception : " +e.getMessage());
        }
    }

    /**
     * Starts a countdown that requests a new QR code when it finishes, so the code refreshes every
     * five minutes while the screen stays resumed.
     */
    void startTimer() {
        // 1000 ms × 60 × 5 = 300000 ms, which is five minutes, with a tick every second.
        int timervalue = 1000 *60*5;

        cTimer = new CountDownTimer(timervalue, 1000) {

            public void onTick(long millisUntilFinished) {
                // The flag is raised from the tick callback, not when the timer is created.
                isrunning = true;
                LogUtils.LOGD("qrcode","seconds remaining: " + millisUntilFinished / 1000);
            }

            public void onFinish() {

                LogUtils.LOGD("qrcode"," timer 5min done");
                // Lowering the flag before the request lets the response start the next countdown.
                isrunning = false;
                getQrCodeImage();
            }
        };
        cTimer.start();
    }

    /**
     * Does nothing when no timer has been created. In that case isrunning is left as it was.
     */
    void cancelTimer() {
        if(cTimer != null) {
            cTimer.cancel();
            isrunning = false;
        }
    }

    /**
     * Stopping the countdown here means no QR request fires while the fragment is not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelTimer();
    }

    /**
     * Handles JSONObject events from the day picker. Only a "setdateofficehourpicker" status is
     * used, and a malformed object is only printed.
     */
    @Subscribe
    public void onEvent(JSONObject jsonObject) {

        if (jsonObject != null) {
            if (jsonObject.has("status")) try {
                // A present, non-null "dateofficehour" replaces selectedworkinghours, while
                // "dayofweek" is only logged.
                if (jsonObject.getString("status").equals("setdateofficehourpicker")) {

                    String dateofficehour= null;
                    if(jsonObject.has("dateofficehour")) {
                        dateofficehour = jsonObject.getString("dateofficehour");
                        LogUtils.LOGD("daypicker", "dateofficehour =" +dateofficehour);

                        if(dateofficehour!= null){
                            selectedworkinghours = dateofficehour;
                        }
                    }

                    if(jsonObject.has("dayofweek")) {
                        String dayofweek = jsonObject.getString("dayofweek");
                        LogUtils.LOGD("daypicker", "dayofweek =" +dayofweek);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns 24-hour "HH:mm" text into 12-hour form. For example, "14:05" becomes "02:05 PM" and
     * "00:30" becomes "12:30 AM".
     */
    public String getdateinotherformat(String date) {
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date dt = sdf.parse(date);

            // Locale.US fixes the marker as "AM" or "PM" whatever the device language.
            SimpleDateFormat output = new SimpleDateFormat("hh:mm a", Locale.US);
            return output.format(dt);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns null when the input does not parse as hours and minutes.
        return null;
    }

    /**
     * Shows the unavailable-message editor inside a progress HUD that cannot be cancelled, so it
     * closes only through its own buttons. hud_status is the field that showStatus and hideStatus
     * work on.
     */
    public void showalertToSaveUnavailabaleMessage(Context context, String message) {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.alert_unavailable_message, null);
            DeviceFitTextView button_save = view.findViewById(R.id.button_save);
            DeviceFitTextView button_cancel = view.findViewById(R.id.button_cancel);
            EditText edt_unavailable_message = view.findViewById(R.id.edt_unavailable_message);
            edt_unavailable_message.setText(message);

            button_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The text is trimmed only for this check. Blank input clears the field, shows
                    // an error and keeps the dialog open.
                    String messagetosave = edt_unavailable_message.getText().toString().trim();
                    if (!isValid(messagetosave)) {
                        edt_unavailable_message.setText("");
                        edt_unavailable_message.setError(getResources().getString(R.string.Type_Here));
                        return;
                    }

                    // The label shows the untrimmed text at once, before any server reply.
                    dtxv_unavailablemessage.setText(edt_unavailable_message.getText().toString());
                    // The update is sent only when the two-argument isValid accepts the profile
                    // email. The dialog closes either way.
                    if(isValid(getProfileEmail(), getString(R.string.Please_Contact_Admin))) {
                        UserUpdate userUpdate = new UserUpdate();
                        userUpdate.setUnavailabilityMessage(defString(defString(edt_unavailable_message.getText().toString())));
                        unavilableMessageUpdateWeb(userUpdate);
                    }
                    hideStatus();
                }
            });

            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideStatus();
                }
            });
            hud_status = KProgressHUD.create(getContext())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCustomView(view)
                    .setWindowColor(getResources().getColor(R.color.transparent))
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);
            showStatus();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            hideStatus();
            LogUtils.LOGD("exception", " Exception " + e.getMessage());
        }
    }

    /**
     * Fetches notification preferences and opens NotificationSettings with the raw JSON and the
     * tapped row's view id. The progress indicator is shown before the request and hidden first
     * thing in the callback, whatever the result.
     */
    public void getNotificationPreferences(int view) {
        try {
            setLoading();
            showProgress();
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    hideProgress();

                    if (json == null) {

                        if (status.getCode() == 401) {
                            ToastHandler.newInstance(getContext()).mustShowToast(" Please login again..");

                            if(Constants.googleSignInClienttemp != null){
                                Constants.googleSignInClienttemp.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        LogUtils.LOGD("marlo1", "mGoogleSignInClient.signOut() done");
                                    }
                                });

                            }
                            Constants.isgooglesignin = false;

                            Intent intent1 = new Intent(getContext(), MainActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent1.putExtra(Constants.ISDASHBOARD, false);
                            startActivity(intent1);
                        }
                    }

                    else {
                        LogUtils.LOGD("marlo7", "getQrCodeImage resut json : " +json);
                        if (json != null) {

                            try {
                                notificationPrefs = json.toString();
                                Intent intent = new Intent(getActivity(), NotificationSettings.class);
                                intent.putExtra("notificationPreferences", notificationPrefs);
                                // The view id is passed as "type", so the settings screen can tell
                                // the email row from the push row.
                                intent.putExtra("type", view);
                                startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_SETTINGS);
                            } catch (Exception e) {
                                SnackUtils.show(getView(), getString(R.string.cannot_change_notif_settings));
                                FirebaseCrashlytics.getInstance().recordException(e);
                                LogUtils.LOGD("quinby", "getQrCodeImage  callback exception : " +e.getMessage());
                            }
                        }
                    }
                }
            };

            AQuery aq = new AQuery(getContext());
            cb.header("support-app-id", "appid");
            cb.header("support-app-key", "appkey");

            String accessToken = PrefManager.getInstance(getContext()).getAccessToken();
            if (isValid(accessToken)) {
                cb.header("AccessToken", accessToken);
            }
            String companyid = PrefManager.getInstance(getContext()).getCompanyId();

            String url1 = NetworkService.GLOBALURL + "notification/preference?companyid=" + companyid;

            String language = PrefManager.getInstance(getContext()).getLanguagePref();

            String url2 = "";
            // The language parameter is added only when a stored language preference passes
            // isValid.
            if(isValid(language)){
                url2 = url1 + "&language=" + language;
            }
            else {
                url2 = url1;
            }

            aq.ajax(url2, JSONObject.class, cb);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            LogUtils.LOGD("quinby", "getQrCodeImage  exception : " +e.getMessage());
        }
    }

}
