/*
 * Abstract activity base that gives its subclasses a PDF helper which starts a web screen, a
 * static relay for room events, empty hooks to override and a check for non-blank text.
 */
package com.milerex.fluidguy.enums;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.milerex.fluidguy.activity.WebActivity;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.event.TwilioRoomEvent;
import com.milerex.fluidguy.service.NetworkService;

public abstract class BaseVideoActivity extends AppCompatActivity {

    /** Shows the PDF at url. */
    public void loadPDF(String url) {
        WebActivity.startWebActivity(this, url);
    }

    /** Hands the room of an incoming call to the screens on the bus. */
    public static void processTwilioRoomEvent(Context context, TwilioRoomEvent event) {
        NetworkService.postEventOnMainThread(event);
    }

    protected void onBackAlertFragment() {
    }

    public void onNotifyEvent(NotifyEvent event) {
    }

    public View.OnClickListener hangupClickListener() {
        // A subclass gets no listener unless it overrides this.
        return null;
    }

    public Boolean isValid(String value) {
        // True only for non-null text with a non-space character: "  " gives false, " a " gives
        // true.
        return value != null && !value.trim().isEmpty();
    }
}
