package com.milerex.fluidguy.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.milerex.fluidguy.application.SnapSupportApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSink;
import okio.Okio;

public class Utility {

    private static final String TRANSLATION_KEY = "translation:";

    /**
     * Whether the permissions for a use are granted: "camera" the camera; "CG" the camera and the
     * gallery (reading storage), which it asks for from an activity when they are missing, with
     * request code 130.
     */
    public static boolean checkPermission(Context context, String use) {
        String[] permissions = "CG".equals(use)
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.CAMERA};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                if ("CG".equals(use) && context instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) context, permissions, 130);
                }
                return false;
            }
        }
        return true;
    }

    /** A short press animation: the view shrinks a little and comes back. */
    public static void clickAnimation(View view) {
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(100)).start();
    }

    public static String stripHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /** Kept in the app's cache under the chat's language and the text it translates. */
    public static void putTranslationToCache(String translation, String original) {
        SnapSupportApp.getInstance().getCache().put(translationKey(original), translation);
    }

    public static String getTranslationFromCache(String original) {
        return (String) SnapSupportApp.getInstance().getCache().get(translationKey(original));
    }

    private static String translationKey(String original) {
        return TRANSLATION_KEY + PrefManager.getInstance(SnapSupportApp.getInstance()).getChatLanguagePreference() + ":" + original;
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }

    /** A new empty file "prefix….tmp" in the app's cache, or null. */
    public static File getTempFile(Context context, String prefix) {
        try {
            return File.createTempFile(prefix, null, context.getCacheDir());
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeBytesToFile(byte[] bytes, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A copy of the content at uri in the app's cache, under name; its path, or null. */
    public static String copyToCache(Context context, Uri uri, String name) {
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri); BufferedSink out = Okio.buffer(Okio.sink(file))) {
            out.writeAll(Okio.source(in));
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isMimeTypeImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isMimeTypeVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
