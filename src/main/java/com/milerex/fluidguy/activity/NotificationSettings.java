/*
 * Shows one list of notification preference toggles, email or push, chosen by a type extra and
 * built from a preferences object passed in as JSON. The adapter holds the editable type list. On
 * each pause that list is written back into the preferences object and the preference record is
 * posted to the server. A 401 reply signs the user out of Google, clears the sign-in flag and
 * restarts the app at MainActivity's start pager in a cleared task.
 */
package com.milerex.fluidguy.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.LogUtils;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.adapter.NotificationSettingsAdapter;
import com.milerex.fluidguy.enums.BaseVideoActivity;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.model.KnowledgeResponse;
import com.milerex.fluidguy.model.NotificationPreferencePayload;
import com.milerex.fluidguy.service.NetworkService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import org.json.JSONObject;

public class NotificationSettings extends BaseVideoActivity {
    private static final String TAG = NotificationSettings.class.getSimpleName();
    private Toolbar toolbar;
    private String title;
    private RecyclerView recycler_options;
    /**
     * The menu item id that opened this screen, either R.id.action_notify_email or
     * R.id.action_notify_push. It is -1 when the extra is missing, which leaves no title and no
     * adapter.
     */
    private int type;
    /**
     * Parsed from the notificationPreferences extra and null when that extra is absent. onCreate
     * and onPause check it before reading or writing preference lists.
     */
    private KnowledgeResponse notificationPrefsObj;
    private String notificationPrefs;
    private NotificationSettingsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_settings);

        toolbar = findViewById(R.id.toolbar);
        recycler_options = findViewById(R.id.recycler_options);

        setSupportActionBar(toolbar);
        Drawable upArrow = getDrawable(R.drawable.ic_arrow_back);
        // SRC_ATOP tints only the arrow's drawn pixels with the brand blue, so its shape is kept.
        upArrow.setColorFilter(new PorterDuffColorFilter(getColor(R.color.fluidblue), PorterDuff.Mode.SRC_ATOP));
        toolbar.setNavigationIcon(upArrow);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (getIntent() != null) {
            notificationPrefs = getIntent().getStringExtra("notificationPreferences");
            if(notificationPrefs != null) {
                notificationPrefsObj = new Gson().fromJson(notificationPrefs, KnowledgeResponse.class);
            }

            type = getIntent().getIntExtra("type", -1);

            if(type == R.id.action_notify_email) {
                title = getString(R.string.email_notifications);
                if(notificationPrefsObj != null) {
                    adapter = new NotificationSettingsAdapter(notificationPrefsObj.getNotificationPreference().getEmailTypes());
                }
            }else if(type == R.id.action_notify_push) {
                title = getString(R.string.push_notifications);
                if(notificationPrefsObj != null) {
                    adapter = new NotificationSettingsAdapter(notificationPrefsObj.getNotificationPreference().getPushNotificationTypes());
                }
            }

            // title is set only for the two known types. For any other value it stays null and the
            // action bar keeps its default title.
            if(isValid(title)) {
                getSupportActionBar().setTitle(title);
            }

            recycler_options.setLayoutManager(new LinearLayoutManager(NotificationSettings.this, RecyclerView.VERTICAL, false));

            DividerItemDecoration horizontalDecoration = new DividerItemDecoration(NotificationSettings.this, DividerItemDecoration.VERTICAL);

            recycler_options.addItemDecoration(horizontalDecoration);

            // Without preferences or a known type no adapter is created, and the list stays empty.
            if(adapter != null) {
                recycler_options.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void onBackAlertFragment() {

    }

    @Override
    public void onNotifyEvent(NotifyEvent event) {
    }

    @Override
    public View.OnClickListener hangupClickListener() {
        return null;
    }

    /**
     * Runs on every pause, including when the user leaves with back or the toolbar arrow, so
     * changes are sent without an explicit save. When notificationPrefsObj is null, the first
     * getter in the update throws inside its try, and that failure is only recorded.
     */
    public void onPause() {
        super.onPause();
        if(type == R.id.action_notify_email) {
            if (adapter != null && notificationPrefsObj != null) {
                notificationPrefsObj.getNotificationPreference().setEmailTypes(adapter.getNotificationTypes());
            }
        } else if(type == R.id.action_notify_push) {
            if (adapter != null && notificationPrefsObj != null) {
                notificationPrefsObj.getNotificationPreference().setPushNotificationTypes(adapter.getNotificationTypes());
            }
        }
        updateNotificationPreferences(notificationPrefsObj);
    }

    public void updateNotificationPreferences(KnowledgeResponse  payload){

        try {
            // Copies mode, both type lists and the company id into the request body. The record id
            // goes into the URL instead.
            NotificationPreferencePayload payloadObj = new NotificationPreferencePayload();
            payloadObj.setMode(payload.getNotificationPreference().getMode());
            payloadObj.setPushNotificationTypes(payload.getNotificationPreference().getPushNotificationTypes());
            payloadObj.setEmailTypes(payload.getNotificationPreference().getEmailTypes());
            payloadObj.setCompanyid(payload.getNotificationPreference().getCompanyid());

            Gson gson = new Gson();
            String json = gson.toJson(payloadObj);
            // The Gson output is parsed again into a JSONObject because the AQuery post call below
            // takes the body in that type.
            JSONObject body = new JSONObject(json);

            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // A null json means the request produced no usable response. Only status 401
                    // is handled, and other failures get no reaction.
                    if (json == null) {

                        if (status.getCode() == 401) {
                            ToastHandler.newInstance(NotificationSettings.this).mustShowToast(" Please login again..");
                            if(Constants.googleSignInClienttemp!=null){
                                Constants.googleSignInClienttemp.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        LogUtils.LOGD("logtag1","mGoogleSignInClient.signOut() done");
                                    }
                                });
                            }
                            // Clearing the flag stops MainActivity's onActivityResult from
                            // forwarding results to its fragment.
                            Constants.isgooglesignin = false;
                            Intent intent = new Intent(NotificationSettings.this, MainActivity.class);
                            // CLEAR_TASK together with NEW_TASK drops every activity in the task,
                            // so the user cannot back out to this screen. The false ISDASHBOARD
                            // extra makes MainActivity open the start pager.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(Constants.ISDASHBOARD, false);
                            startActivity(intent);
                        }
                    } else {
                        Log.d(TAG, "response : " + json);
                    }

                }
            };



            AQuery aq = new AQuery(NotificationSettings.this);
            cb.header("support-app-id", "appid");
            cb.header("support-app-key", "appkey");
            String accessToken = PrefManager.getInstance(this).getAccessToken();
            // The token header is added only when a non-blank token is stored.
            if(isValid(accessToken)){
                cb.header("AccessToken", accessToken);
            }

            // The record's id ends the path, so an id of 42 gives GLOBALURL followed by
            // notification/preference/edit/42.
            String url = NetworkService.GLOBALURL+ "notification/preference/edit" +"/"+payload.getNotificationPreference().getId();
            aq.post(url, body, JSONObject.class, cb);
        }catch (Exception e){

            FirebaseCrashlytics.getInstance().recordException(e);
            LogUtils.LOGD("logtag","getQrCodeImage  exception : "+e.getMessage());
        }


    }
}
