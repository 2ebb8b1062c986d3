package com.milerex.fluidguy.Utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.milerex.fluidguy.model.Annotations;
import com.milerex.fluidguy.model.MTemplateCategory;
import com.twilio.conversations.ConversationsClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class Constants {

    /** Intent extra: MainActivity opens DashboardFragment when it is true. */
    public static final String ISDASHBOARD = "isDashboard";

    public static boolean isgooglesignin = false;
    public static GoogleSignInClient googleSignInClienttemp;
    public static String tokenid;
    /** The company in use, and whether the user switched to it. */
    public static String COMPANYNAME;
    public static String COMPANYID;
    public static boolean isaccountchnaged;
    /** The chat opened from the More tab's messages row is one to one. */

    // The question being asked, filled screen by screen and cleared before a new one starts.
    public static String question_title;
    public static ArrayList<?> annotedlist;
    public static byte[] question_video_data;
    public static Bitmap question_origin_image;
    public static Bitmap question_image;
    public static byte[] question_image_data;
    public static ArrayList<String> categorylist;
    public static ArrayList<String> categoryGrouplist;
    public static boolean selectall_flag;
    public static ArrayList<String> sharedlist;
    public static String assign_user_id;
    public static int totalrecommendation;


    /** The chat's Twilio client, and the conversation of the question whose chat is open. */
    public static ConversationsClient newclient;
    public static String twilioChannelIdTemp;
    /** Of the open chat's question: its asker, the members to notify, and every member's id -> "First Last". */
    public static String questionsuseridtitle;
    public static String[] sharedlistinchatWebNotif;
    public static Map<String, String> sharetoobjectchatlist;

    /** What the image preview hands the chat: the file to send, its annotations and its thumbnail. */
    public static String chat_image_filepath_afterannotate;
    public static ArrayList<Annotations> annotedlistchat;
    public static Bitmap chat_image_bitmap;
    public static String chat_image_filepath;
    public static String chat_video_filepath;
    public static String fileManualTitle;
    public static String fileManualUrlText;
    public static boolean isfromreannotateqsdetails;
    public static boolean ischatusernameonetoonereload;
    public static boolean tokenidlechat_came11;
    public static boolean isonetooneChat;
    public static String onetoonechat_usertypingname;
    public static String pushnotification_channel_title;
    public static Bitmap question_template_image;
    public static ArrayList<MTemplateCategory.Results> template_categorylist;

    /** Which screen a push notification opens: the chat of its conversation, or the home screen. */
    public static final int NOTIFICATION_CHAT = 1;
    public static final int NOTIFICATION_OTHER = 2;
    /** The device's push token. */
    public static String FCM_TOKEN;
    /** The conversation of the last chat push. */
    public static String pushnotification_channel_id;
    public static String pushnotificationchat_channel_id;
    public static boolean pushnotification_came;
    public static boolean imagePushNotification;
    public static boolean refreshUpdatedQuestionFromNotification;

    /** The folder that chat media are downloaded to: 1 images, 2 videos. */
    public static String getCacheFolder(Context context, int type) {
        return new File(context.getCacheDir(), type == 2 ? "chat_videos" : "chat_images").getAbsolutePath();
    }

    // A scanned product: its picture, its id once a question is asked about it, and its checklists.
    public static Bitmap scanned_image;
    public static byte[] scan_image_data;
    public static boolean isAskQuesUsingScannedProd;
    public static String scannedproduct_id;
    public static boolean isbt_safety_checklist;
    public static ArrayList<MTemplateCategory.Results> questiontemplatecategoryList;
    public static ArrayList<String> templatecategoryList;
    public static ArrayList<String> templateQscategoryList;

    public static String question_image_url;
    public static String question_video_filename;
    public static String question_video_thumb_image;
    public static boolean isFileAttachDraft;
    public static String filepath;
    /** Where a question's location comes from: the network (true) or GPS. */
    public static boolean isNetworkLocation = true;
    /** A developer build, which lets the user choose between network and GPS location. */
    public static boolean isDev;

    /** Forgets the rest of the question being asked. */
    public static void clearInformations() {
        question_title = null;
        question_video_data = null;
        question_video_filename = null;
        question_video_thumb_image = null;
        categorylist = null;
        categoryGrouplist = null;
        selectall_flag = false;
        totalrecommendation = 0;
        scannedproduct_id = null;
        isFileAttachDraft = false;
        filepath = null;
    }
}
