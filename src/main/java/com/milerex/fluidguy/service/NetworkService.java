package com.milerex.fluidguy.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.model.Company;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's addresses, and the requests made outside any screen.
 */
public class NetworkService {

    /** Base of the REST calls; every path is appended to it, so it ends in "/". */
    public static String GLOBALURL;
    public static String SIGN_GLOBALURL;
    public static String GLOBAL_IMAGE_URL;
    public static String GLOBALURL_VIDEOCHAT;
    /** The user's companies, once loaded. */
    public static Company company;

    /** Points the base URLs at the server that the app's server_url setting names. */
    public static void initialize(Context context) {
        String server = context.getString(R.string.server_url);
        GLOBALURL = server + "api/";
        SIGN_GLOBALURL = GLOBALURL;
        GLOBALURL_VIDEOCHAT = GLOBALURL;
        GLOBAL_IMAGE_URL = server + "files/";
    }

    /** Posts on the bus from the main thread, on a later pass of its loop. */
    public static void postEventOnMainThread(Object event) {
        new Handler(Looper.getMainLooper()).post(() -> BusProvider.getInstance().post(event));
    }

    /** The app's headers and the signed-in user's token; JSON bodies. */
    public static void setHeaders(Context context, AjaxCallback<?> cb) {
        cb.header("support-app-id", "appid");
        cb.header("support-app-key", "appkey");
        cb.header("Content-Type", "application/json");
        String token = PrefManager.getInstance(context).getAccessToken();
        if (token != null && !token.trim().isEmpty()) {
            cb.header("AccessToken", token);
        }
    }

    /** Relays a chat message to the question's members by "sms" or "whatsapp"; mediaSid may be null. */
    public void sendChatSMS(Context context, String questionId, String type, String message, String mediaSid, AjaxCallback<JSONObject> cb) {
        try {
            JSONObject body = new JSONObject().put("type", type).put("message", message).put("mediaSid", mediaSid);
            setHeaders(context, cb);
            new AQuery(context).post(GLOBALURL + "question/sms/" + questionId, body, JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateQuestion(Context context, String questionId, JSONObject fields, AjaxCallback<JSONObject> cb) {
        setHeaders(context, cb);
        new AQuery(context).put(GLOBALURL + "question/" + questionId, fields, JSONObject.class, cb);
    }

    public void getUser(Context context, String userId, AjaxCallback<JSONObject> cb) {
        setHeaders(context, cb);
        new AQuery(context).ajax(GLOBALURL + "user/" + userId, JSONObject.class, cb);
    }

    /** Deletes a message of the conversation channelId. */
    public void handleActionDeleteMessageChat(Context context, String messageId, String channelId, AjaxCallback<JSONObject> cb) {
        try {
            setHeaders(context, cb);
            new AQuery(context).post(GLOBALURL + "question/message.delete/twilio/" + channelId,
                    new JSONObject().put("messageid", messageId), JSONObject.class, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
