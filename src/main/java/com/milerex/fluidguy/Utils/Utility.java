package com.milerex.fluidguy.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Utility {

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
}
