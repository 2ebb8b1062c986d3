package com.milerex.fluidguy.twilio;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.model.TwilioNotification;
import com.milerex.fluidguy.service.CallRingtone;
import com.milerex.fluidguy.service.NetworkService;
import com.twilio.video.ConnectOptions;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;

import org.json.JSONObject;

/**
 * The call screen of a video session or of an incoming call: the room's name, the other party and
 * the call's state, over a plain placeholder where the video shows. It opens on a room
 * (video_room_name) of a question (questionId) with the call's type ("audio" or "video"); with
 * "accept" it joins the room at once, with "reject" it declines the call and closes, else it
 * offers both. Each step becomes the question's last message, as the call's push tells the call.
 */
public class VideoAudioCallActivity extends AppCompatActivity implements Room.Listener {

    /** While a call is on, the chat offers no camera. */
    public static boolean isCallActive;

    private String roomName;
    private TextView state;
    private Room room;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_audio_call);
        roomName = getIntent().getStringExtra("video_room_name");
        state = findViewById(R.id.call_state);
        ((TextView) findViewById(R.id.call_room)).setText(roomName);
        findViewById(R.id.call_accept).setOnClickListener(v -> accept());
        findViewById(R.id.call_reject).setOnClickListener(v -> reject());
        findViewById(R.id.call_hangup).setOnClickListener(v -> room.disconnect());
        showOtherParty();
        if (getIntent().getBooleanExtra("reject", false)) reject();
        else if (getIntent().getBooleanExtra("accept", false)) accept();
    }

    /** GET videosession/{room}: the party of the call who is not the signed-in user. */
    private void showOtherParty() {
        NetworkService.get(this, "videosession/" + roomName, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject call, AjaxStatus status) {
                if (call == null || isDestroyed()) return;
                String me = PrefManager.getInstance(VideoAudioCallActivity.this).getProfileID();
                JSONObject other = call.optJSONObject(me.equals(call.optJSONObject("caller").optString("_id")) ? "callee" : "caller");
                ((TextView) findViewById(R.id.call_party)).setText(other.optString("fname") + " " + other.optString("lname"));
            }
        });
    }

    /** The call is answered: it rings no more, and its notification goes. */
    private void answer() {
        CallRingtone.getInstance(this).onStop();
        getSystemService(NotificationManager.class).cancel(3);
        findViewById(R.id.call_accept).setVisibility(View.GONE);
        findViewById(R.id.call_reject).setVisibility(View.GONE);
    }

    /** Joins the room with the backend's token for the Twilio services. */
    private void accept() {
        answer();
        state.setText(R.string.call_state_connecting);
        NetworkService.get(this, "chat/token", new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null) state.setText(R.string.call_state_failed);
                else if (!isDestroyed()) room = Video.connect(VideoAudioCallActivity.this,
                        new ConnectOptions.Builder(json.optString("token")).roomName(roomName).build(), VideoAudioCallActivity.this);
            }
        });
    }

    private void reject() {
        answer();
        tell("declined");
        finish();
    }

    /** PUT question/{questionId}: the step of the call becomes the question's last message. */
    private void tell(String step) {
        TwilioNotification notification = new TwilioNotification();
        notification.setChannelTitle(getIntent().getStringExtra("questionId"));
        notification.setTwiBody(getIntent().getStringExtra("type") + " call " + step);
        NetworkService.updateQuestionResponse(notification);
    }

    @Override
    public void onConnected(Room room) {
        isCallActive = true;
        tell("joined");
        state.setText(R.string.call_state_in_call);
        findViewById(R.id.call_hangup).setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectFailure(Room room, TwilioException twilioException) {
        state.setText(R.string.call_state_failed);
    }

    @Override
    public void onDisconnected(Room room, TwilioException twilioException) {
        isCallActive = false;
        this.room = null;
        tell("ended");
        finish();
    }

    /** Closing the screen leaves the room. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (room != null) room.disconnect();
    }
}
