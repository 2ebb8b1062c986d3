package com.milerex.fluidguy.activity;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class ScaleImageActivty extends AppCompatActivity {

    public static void openScaleImageActivty(Context context, String url) {
        context.startActivity(new Intent(context, ScaleImageActivty.class).putExtra("url", url));
    }
}
