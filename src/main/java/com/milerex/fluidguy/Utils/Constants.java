package com.milerex.fluidguy.Utils;

import android.graphics.Bitmap;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.util.ArrayList;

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
    public static String question_image_url;
    public static String question_video_filename;
    public static String question_video_thumb_image;
    public static String scannedproduct_id;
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
