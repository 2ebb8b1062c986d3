package com.milerex.fluidguy.activity;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class WebActivity extends AppCompatActivity {

    public static void startWebActivity(Context context, String url) {
        startWebActivity(context, url, null, null);
    }

    public static void startWebActivity(Context context, String url, String title) {
        startWebActivity(context, url, title, null);
    }

    public static void startWebActivity(Context context, String url, String title, String kind) {
        context.startActivity(new Intent(context, WebActivity.class).putExtra("url", url).putExtra("title", title).putExtra("kind", kind));
    }
}
