package com.milerex.fluidguy.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.milerex.fluidguy.fragment.QsAddInviteFragment;
import com.milerex.fluidguy.model.QuestionResponse;

/**
 * A question's details. In this form it shows the screen that invites more people to the question
 * whose "ID" and "shareto" (the ids it is shared with) its extras give.
 */
public class QuestionDetailsActivity extends AppCompatActivity {

    /** The question on display, once loaded. */
    public static QuestionResponse.Results result_qs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            QsAddInviteFragment invite = new QsAddInviteFragment();
            invite.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, invite).commit();
        }
    }

    /** Closes the screen on top, and the details when none is left. */
    public void onPopUpFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) getSupportFragmentManager().popBackStack();
        else finish();
    }
}
