package com.milerex.fluidguy.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.application.SnapSupportApp;
import com.milerex.fluidguy.model.Company;
import com.milerex.fluidguy.model.HelpFeedDocuments;
import com.milerex.fluidguy.model.TwilioNotification;
import com.milerex.fluidguy.model.MCategoriesRoot;
import com.milerex.fluidguy.model.QuestionResponse;
import com.milerex.fluidguy.model.Users;
import com.milerex.fluidguy.retrofit.ApiInterface;
import com.milerex.fluidguy.twilio.ConversationHelper;
import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.ConversationsClient;

import com.milerex.fluidguy.event.BusProvider;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The backend's addresses, and the requests made outside any screen.
 */
public class NetworkService {

    /** Base of the REST calls; every path is appended to it, so it ends in "/". */
    public static String GLOBALURL;
    public static String SIGN_GLOBALURL;
    public static String GLOBAL_IMAGE_URL;
    public static String GLOBALURL_VIDEOCHAT;

    /** The signed-in user's company configuration, once loadCompany has had a reply. */
    public static Company company;

    /** The signed-in user's company as loaded, or null while none is. */
    public static Company.Results companyResult() {
        return company != null ? company.getFirstResult() : null;
    }

    /** Document lists that screens keep for the document screen to pick from by position. */
    public static HelpFeedDocuments documents, documents_category_doc, documents_category_vid, documents_category_fav;

    /** The users to share a question with: the first page, a later page and the A–Z list. */
    public static Users usersrep, usersrep_az, usersreppaged;
    public static MCategoriesRoot mCategoriesRoot;
    /** The latest pages of all questions and of the signed-in user's own. */
    public static QuestionResponse allQuestions, mineQuestions;

    /** Points the base URLs at the server that the app's server_url setting names. */
    public static void initialize(Context context) {
        String server = context.getString(R.string.server_url);
        GLOBALURL = server + "api/";
        SIGN_GLOBALURL = GLOBALURL;
        GLOBAL_IMAGE_URL = server + "files/";
        // After a switch of company (AccountAdapter) its API stays in use.
        String account = PrefManager.getInstance(context).getSharedString(PrefManager.KEY_ACCOUNT_URL);
        if (account != null) GLOBALURL = account;
        GLOBALURL_VIDEOCHAT = GLOBALURL;
    }

    /** GET company?companyid=: loads the saved company's configuration into company, then runs done. */
    public static void loadCompany(Context context, Runnable done) {
        get(context, "company?companyid=" + PrefManager.getInstance(context).getCompanyId(), new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) company = new Gson().fromJson(json.toString(), Company.class);
                done.run();
            }
        });
    }

    /**
     * Reloads the company configuration, as after a switch to another company. Like a service's
     * start, it runs after the caller's turn, so it uses the URLs the caller sets after calling it.
     */
    public static void startActionAll(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> loadCompany(context, () -> { }));
    }

    /** GET question?skip=&limit=: refreshes allQuestions. */
    public static void startActionAllQuestions(Context context, int skip, int limit) {
        get(context, "question?skip=" + skip + "&limit=" + limit, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) allQuestions = new Gson().fromJson(json.toString(), QuestionResponse.class);
            }
        });
    }

    /** GET question?userid=&skip=&limit=: refreshes mineQuestions, the questions the user asked. */
    public static void startActionMineQuestions(Context context, int skip, int limit) {
        String userId = PrefManager.getInstance(context).getProfileID();
        get(context, "question?userid=" + userId + "&skip=" + skip + "&limit=" + limit, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) mineQuestions = new Gson().fromJson(json.toString(), QuestionResponse.class);
            }
        });
    }

    /** GET chat/token, then signs in to Twilio with that token; nothing is signed in when the request fails. */
    public static void connectChat(Context context, CallbackListener<ConversationsClient> listener) {
        get(context, "chat/token", new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) ConversationsClient.create(context, json.optString("token"), ConversationHelper.Companion.getProps(), listener);
            }
        });
    }

    /** The Retrofit calls on GLOBALURL; their replies arrive on the main thread. */
    public static ApiInterface getApiInterface() {
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder().baseUrl(GLOBALURL).addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post).build().create(ApiInterface.class);
    }

    /** GET GLOBALURL + path with the app's headers and the signed-in user's token. */
    public static void get(Context context, String path, AjaxCallback<JSONObject> cb) {
        new AQuery(context).ajax(GLOBALURL + path, JSONObject.class, headers(context, cb));
    }

    /** POST GLOBALURL + path with the app's headers and the signed-in user's token. */
    public static void post(Context context, String path, JSONObject body, AjaxCallback<JSONObject> cb) {
        new AQuery(context).post(GLOBALURL + path, body, JSONObject.class, headers(context, cb));
    }

    /** POST library/view/{id}: tells the server that the user opened a document. */
    public void libraryView(Context context, String documentId, AjaxCallback<JSONObject> cb) {
        post(context, "library/view/" + documentId, new JSONObject(), cb);
    }

    /** PUT GLOBALURL + path with the app's headers and the signed-in user's token. */
    public static void put(Context context, String path, JSONObject body, AjaxCallback<JSONObject> cb) {
        new AQuery(context).put(GLOBALURL + path, body, JSONObject.class, headers(context, cb));
    }

    /** Posts on the bus from the main thread, on a later pass of its loop. */
    public static void postEventOnMainThread(Object event) {
        new Handler(Looper.getMainLooper()).post(() -> BusProvider.getInstance().post(event));
    }

    /** POST question/sms/{id}: relays a chat message to the question's members by "sms" or "whatsapp"; mediaSid may be null. */
    public void sendChatSMS(Context context, String questionId, String type, String message, String mediaSid, AjaxCallback<JSONObject> cb) {
        try {
            post(context, "question/sms/" + questionId, new JSONObject().put("type", type).put("message", message).put("mediaSid", mediaSid), cb);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** PUT question/{id}: the fields given replace the question's. */
    public void updateQuestion(Context context, String questionId, JSONObject fields, AjaxCallback<JSONObject> cb) {
        put(context, "question/" + questionId, fields, cb);
    }

    /** GET user/{id}: {"results": [the user's _id, fname, lname]}. */
    public void getUser(Context context, String userId, AjaxCallback<JSONObject> cb) {
        get(context, "user/" + userId, cb);
    }

    /** POST question/message.delete/twilio/{channelId}: deletes a message of that conversation. */
    public void handleActionDeleteMessageChat(Context context, String messageId, String channelId, AjaxCallback<JSONObject> cb) {
        try {
            post(context, "question/message.delete/twilio/" + channelId, new JSONObject().put("messageid", messageId), cb);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** PUT question/{id}: a push's text becomes the last message of the question that its channel title names. */
    public static void updateQuestionResponse(TwilioNotification notification) {
        try {
            put(SnapSupportApp.getInstance(), "question/" + notification.getChannelTitle(),
                    new JSONObject().put("lastMessage", new JSONObject().put("message", notification.getTwiBody())), new AjaxCallback<>());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The app's headers, with the signed-in user's token when there is one. */
    public static AjaxCallback<JSONObject> headers(Context context, AjaxCallback<JSONObject> cb) {
        cb.header("support-app-id", "appid");
        cb.header("support-app-key", "appkey");
        String token = PrefManager.getInstance(context).getAccessToken();
        if (token != null && !token.trim().isEmpty()) cb.header("AccessToken", token);
        return cb;
    }
}
