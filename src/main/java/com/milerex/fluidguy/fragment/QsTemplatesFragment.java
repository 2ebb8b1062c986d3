/*
 * Lists one category's templates, or the instructions, from a request made when the view is built.
 * Choosing a template saves the raw reply and the choice in shared preferences, which
 * QsAddInformationFragment.load reads back. Choosing an instruction fills QuestionDataHolder
 * instead. Both then put the next screen in this fragment's place and add it to the back stack.
 */
package com.milerex.fluidguy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.milerex.fluidguy.Objects.QuestionDataHolder;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.adapter.TitleListAdapter;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.model.MTemplateCategory;
import com.milerex.fluidguy.model.MTemplatesRoot;
import com.milerex.fluidguy.model.QuestionCreateInput;
import com.milerex.fluidguy.service.NetworkService;

import org.json.JSONObject;

/**
 * A template category's templates (GET template?category=), or without a category the company's
 * instructions (type=instruction). A template chosen is filled in (QsAddInformationFragment): the
 * list, the category and its position are saved (saveTemplatesRoot, saveTemplateCat,
 * saveTemplatesPos), and the draft of another one (saveTemplate) is dropped. An instruction chosen
 * is shared as a question of the INSTRUCTION type (QsAddShareFragment).
 */
public class QsTemplatesFragment extends BaseFragment {

    /** The position of the template being answered. */
    public static int tem_postion;

    /**
     * The category travels as a Serializable argument; a fragment made without arguments lists
     * instructions.
     */
    public static QsTemplatesFragment newInstance(MTemplateCategory.Results category) {
        QsTemplatesFragment fragment = new QsTemplatesFragment();
        Bundle args = new Bundle();
        args.putSerializable("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_template_list, container, false);
        // No arguments, or no category among them, means instruction mode.
        MTemplateCategory.Results category = getArguments() != null ? (MTemplateCategory.Results) getArguments().getSerializable("category") : null;
        ((TextView) view.findViewById(R.id.title_txv)).setText(category != null ? category.getTitle() : getString(R.string.instructions));
        view.findViewById(R.id.back_imv).setOnClickListener(v -> {
            // When nothing is on the back stack there is nothing to pop, so the host activity
            // closes.
            if (getParentFragmentManager().getBackStackEntryCount() > 0) goBack();
            else requireActivity().finish();
        });
        RecyclerView templates = view.findViewById(R.id.template_rcv);
        templates.setLayoutManager(new LinearLayoutManager(getContext()));
        NetworkService.get(getContext(), category != null ? "template?category=" + category.get_id() : "template?type=instruction", new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null || getView() == null) return;
                MTemplatesRoot root = new Gson().fromJson(json.toString(), MTemplatesRoot.class);
                // Rows show the template titles; without a category a tap shares the instruction,
                // with one it fills the template in.
                templates.setAdapter(new TitleListAdapter<>(getContext(), root.getResultsList(), template -> template.title, template -> {
                    if (category == null) share(template);
                    else fillIn(json.toString(), category, root.getResultsList().indexOf(template), template.title);
                }));
            }
        });
        return view;
    }

    private void fillIn(String root, MTemplateCategory.Results category, int position, String title) {
        // A draft is kept only when both the category id and the position match the last saved
        // ones. For example, after category X at position 1, choosing X at 1 keeps it, while X at
        // 2 or Y at 1 drops it.
        if (!category.get_id().equals(prefManager.getSharedString("saveTemplateCat"))
                || !String.valueOf(position).equals(prefManager.getSharedString("saveTemplatesPos"))) {
            prefManager.putSharedString("saveTemplate", null);
        }
        // Written after the check, so the comparison above sees the previous choice.
        prefManager.putSharedString("saveTemplatesRoot", root);
        prefManager.putSharedString("saveTemplateCat", category.get_id());
        prefManager.putSharedString("saveTemplatesPos", String.valueOf(position));
        tem_postion = position;
        Bundle args = new Bundle();
        args.putBoolean("template", true);
        args.putString("template_title", title);
        args.putString("type", "template");
        // recommendationId comes from the host's intent and reaches the submission through these
        // arguments.
        args.putString("recommendationId", requireActivity().getIntent().getStringExtra("recommendationId"));
        QsAddInformationFragment information = new QsAddInformationFragment();
        information.setArguments(args);
        open(information);
    }

    private void share(MTemplatesRoot.Results instruction) {
        // The instruction becomes a new question with its title, the "instruction" type and the
        // instruction's _id as recommendationId.
        QuestionCreateInput input = new QuestionCreateInput();
        input.setTitle(instruction.title);
        input.setType("instruction");
        input.setRecommendationId(instruction._id);
        QuestionDataHolder.setQuestionCreateInput(input);
        QuestionDataHolder.setQuestionType(QuestionDataHolder.Type.INSTRUCTION);
        open(new QsAddShareFragment());
    }

    /** In place of this screen, in the same container of the host (HomeActivity's, or R.id.fragment_container). */
    private void open(Fragment next) {
        // replace with getId() uses the container this fragment sits in, whatever the host; the
        // back stack returns here.
        getParentFragmentManager().beginTransaction().replace(getId(), next).addToBackStack(null).commit();
    }

    @Override
    public void onNotifyEvent(NotifyEvent event) {
    }
}
