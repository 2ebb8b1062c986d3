package com.milerex.fluidguy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.NotifyEvent;

/** The question's text: Next keeps it as the question's title and goes on to who to share it with. */
public class CreateQsTextFragment extends BaseFragment {

    /** Whether the question being asked takes the device's location. */
    public static boolean islocationNeeds;
    /** Whether the question being asked is a template. */
    public static boolean isTemplate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_qs_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.title_txv)).setText(getLabel("question"));
        EditText question = view.findViewById(R.id.question_edt);
        question.setText(Constants.question_title);
        TextView next = view.findViewById(R.id.right_txv);
        next.setText(R.string.Next);
        next.setOnClickListener(v -> {
            String title = question.getText().toString();
            if (isValid(title, getString(R.string.type_your_question))) {
                Constants.question_title = title;
                showFragmentHomeActivity(new QsAddShareFragment());
            }
        });
        view.findViewById(R.id.back_imv).setOnClickListener(v -> goBack());
    }

    @Override
    public void onNotifyEvent(NotifyEvent event) {
    }
}
