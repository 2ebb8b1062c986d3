package com.milerex.fluidguy.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.Html;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.milerex.fluidguy.application.SnapSupportApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utility {

    private static final String TRANSLATION_KEY = "translation:";

    /** Whether "camera" (else storage) may be used; a screen asks the user for it when not yet. */
    public static boolean checkPermission(Context context, String type) {
        String permission = "camera".equalsIgnoreCase(type) ? Manifest.permission.CAMERA : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        if (!granted && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 0);
        }
        return granted;
    }

    public static String stripHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /** Kept in the app's cache under the text it translates. */
    public static void putTranslationToCache(String translation, String original) {
        SnapSupportApp.getInstance().getCache().put(TRANSLATION_KEY + original, translation);
    }

    public static String getTranslationFromCache(String original) {
        return (String) SnapSupportApp.getInstance().getCache().get(TRANSLATION_KEY + original);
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

    public static boolean isMimeTypeImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isMimeTypeVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
