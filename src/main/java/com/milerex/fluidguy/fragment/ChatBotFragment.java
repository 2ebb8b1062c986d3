/*
 * Adds a question box above TitledListFragment's list. Each send posts the trimmed question, and
 * the reply fills both the answer text and the list of documents. A LibraryPickerEvent from the
 * Otto bus opens the chosen document.
 */
package com.milerex.fluidguy.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.GsonUtils;
import com.milerex.fluidguy.adapter.DashLibUpdatesAdapter;
import com.milerex.fluidguy.event.LibraryPickerEvent;
import com.milerex.fluidguy.service.NetworkService;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The company's assistant, titled by the "chatbottitle" argument: the question typed goes to it
 * (POST chatbot), and its answer shows under the question, with the documents it found; a row
 * opens its document.
 */
public class ChatBotFragment extends TitledListFragment {

    @Override
    String title() {
        // The "chatbot" label is used only when there are no arguments at all; arguments without a
        // "chatbottitle" key give a null title.
        return getArguments() != null ? getArguments().getString("chatbottitle") : getLabel("chatbot");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ask_llay).setVisibility(View.VISIBLE);
        EditText question = view.findViewById(R.id.question_edt);
        TextView answer = view.findViewById(R.id.answer_txv);
        view.findViewById(R.id.send_txv).setOnClickListener(v -> {
            if (!isValid(question.getText().toString())) return;
            try {
                NetworkService.post(getActivity(), "chatbot", new JSONObject().put("question", question.getText().toString().trim()), new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        // A failed request (null reply) or a detached fragment leaves the previous
                        // answer and list as they were.
                        if (json == null || !isAdded()) return;
                        answer.setText(json.optString("answer"));
                        answer.setVisibility(View.VISIBLE);
                        // Each reply puts in a new adapter, so the list shows only the latest
                        // answer's documents.
                        list.setAdapter(new DashLibUpdatesAdapter(getActivity(), GsonUtils.getInstance().gsonToHelpFeedDocuments(json).getResultsList(), false));
                    }
                });
            } catch (JSONException e) {
                // With a constant key and a String value, put does not throw here; the checked
                // exception is only rethrown unchecked.
                throw new IllegalArgumentException(e);
            }
        });
    }

    /**
     * Otto calls this only while the fragment is registered on the bus.
     */
    @Subscribe
    public void onEvent(LibraryPickerEvent event) {
        openDocument(event);
    }
}
