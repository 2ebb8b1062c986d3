package com.milerex.fluidguy.activity;

import android.app.AlertDialog;
import android.content.Intent;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.fragment.TemplateBaseFragment;
import com.milerex.fluidguy.model.Users;
import com.milerex.fluidguy.service.NetworkService;
import com.milerex.fluidguy.twilio.VideoAudioCallActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** BaseFragment with the start of a video session, for the screens of HomeActivity. */
public abstract class _BaseFragment extends BaseFragment {

    /**
     * Starts a video session: the first page of the company's reps, whoever asks, to choose one
     * from; the session with that rep then opens the call screen.
     */
    public void getAllReps(TemplateBaseFragment.VideoSession session) {
        getUsers("salesrep", 0, 20, "-createdAt", reps -> {
            if (reps == null || getActivity() == null) return;
            List<Users.Results> list = reps.getResultsList();
            String[] names = new String[list.size()];
            for (int i = 0; i < names.length; i++) names[i] = list.get(i).getFname() + " " + list.get(i).getLname();
            new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Select) + " " + getRepLabel())
                    .setItems(names, (dialog, which) -> startVideoSession(list.get(which).get_id())).show();
        });
    }

    /**
     * POST videosession {rep}: the backend names the session's room and calls the rep in it; the
     * call screen then joins the room.
     */
    private void startVideoSession(String repId) {
        try {
            NetworkService.post(getContext(), "videosession", new JSONObject().put("rep", repId), new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject room, AjaxStatus status) {
                    if (room == null || getActivity() == null) return;
                    startActivity(new Intent(getActivity(), VideoAudioCallActivity.class)
                            .putExtra("video_room_name", room.optString("_id"))
                            .putExtra("type", room.optString("type"))
                            .putExtra("questionId", room.optString("questionId"))
                            .putExtra("accept", true));
                }
            });
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
