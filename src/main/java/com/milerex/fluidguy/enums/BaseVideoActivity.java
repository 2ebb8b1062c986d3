package com.milerex.fluidguy.enums;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.milerex.fluidguy.activity.WebActivity;
import com.milerex.fluidguy.event.NotifyEvent;

public abstract class BaseVideoActivity extends AppCompatActivity {

    /** Shows the PDF at url. */
    public void loadPDF(String url) {
        WebActivity.startWebActivity(this, url);
    }

    protected void onBackAlertFragment() {
    }

    public void onNotifyEvent(NotifyEvent event) {
    }

    public View.OnClickListener hangupClickListener() {
        return null;
    }

    public Boolean isValid(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
