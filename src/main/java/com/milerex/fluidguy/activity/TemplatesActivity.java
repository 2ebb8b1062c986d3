package com.milerex.fluidguy.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.fragment.QsTemplatesFragment;
import com.milerex.fluidguy.model.MTemplateCategory;
import com.milerex.fluidguy.twilio.ConversationHelper;
import com.twilio.conversations.Attributes;
import com.twilio.conversations.CallbackListener;
import com.twilio.conversations.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The templates of the template category that the "category_list" extra holds, one of them chosen
 * and filled in (QsTemplatesFragment, then QsAddInformationFragment). Started from a question's
 * chat ("from" = "chat") the submission is told in the chat's conversation; else it is the result
 * (RESULT_OK with "submissionId") for the request of the starting screen (1001).
 */
public class TemplatesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            ArrayList<MTemplateCategory.Results> categories = (ArrayList<MTemplateCategory.Results>) getIntent().getSerializableExtra("category_list");
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, QsTemplatesFragment.newInstance(categories.get(0))).commit();
        }
    }

    /** The filled-in template was stored as submissionId. */
    public void onSubmitted(String submissionId, String title) {
        if ("chat".equals(getIntent().getStringExtra("from")) && Constants.newclient != null) {
            JSONObject attributes = new JSONObject();
            try {
                attributes.put("chattype", "questionchat").put("templateSubmissionId", submissionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Constants.newclient.getConversation(Constants.twilioChannelIdTemp, conversation -> new ConversationHelper(conversation)
                    .sendMessage(getString(R.string.template_submitted, title), new Attributes(attributes), new CallbackListener<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                            finish();
                        }
                    }));
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("submissionId", submissionId));
        finish();
    }
}
