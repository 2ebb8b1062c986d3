/*
 * Lets a saved template be answered and submitted, or posts qscreate directly when no template is
 * saved. The first view loads roots from shared preferences, either the saved draft or the
 * template's top-level questions. Answers, choices and finished uploads then change roots through
 * the Tree helper, and choices and uploads rebuild the rows from a pre-order pass. A pick records
 * its question in picking so that the later activity result or camera callback uploads for it.
 * Until a submission succeeds, each pause saves roots as the draft; the submission id then decides
 * where the question goes next.
 */
package com.milerex.fluidguy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.milerex.fluidguy.Objects.QuestionDataHolder;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.Utils.Utility;
import com.milerex.fluidguy.activity.TemplatesActivity;
import com.milerex.fluidguy.adapter.TemplateAnswerAdapter;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.model.MTemplatesRoot;
import com.milerex.fluidguy.model.MediaFile;
import com.milerex.fluidguy.model.QuestionCreateInput;
import com.milerex.fluidguy.model.Tree;
import com.milerex.fluidguy.model.template.Answers;
import com.milerex.fluidguy.model.template.Template;
import com.milerex.fluidguy.service.NetworkService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A template filled in: the one that saveTemplatesRoot and saveTemplatesPos name, its questions
 * built into a Tree and listed through its pre-order data (TemplateAnswerAdapter). A choice brings
 * its follow-up questions; an image or signature is taken with the camera, a video or file picked,
 * and uploaded. While the screen is left the answers stay as a draft (saveTemplate). Submit stores
 * them (POST template/submission); then the question this screen adds information to (qscreate)
 * is posted, or TemplatesActivity takes the submission, or the template's question goes on to be
 * shared (QsAddShareFragment).
 */
public class QsAddInformationFragment extends BaseFragment implements TemplateAnswerAdapter.Answering, ImagePickerCallback {

    /** Whether the question being asked starts from a video. */
    public static boolean isVideoFragment;
    /** The question that this screen adds information to before it is posted. */
    public static QuestionCreateInput qscreate;

    /**
     * Request code of the video or file chooser started in pick(); onActivityResult tells its
     * result apart by this code.
     */
    private static final int REQUEST_PICK_FILE = 235;
    /**
     * One instance parses the saved template and draft, writes the draft in onPause and builds the
     * submission rows.
     */
    private final Gson gson = new Gson();
    /** Holds no question: it runs Tree's methods over roots. */
    private final Tree tree = new Tree("0");
    /**
     * Null when saveTemplatesRoot is absent; submit then posts qscreate without a submission, and
     * onPause saves no draft.
     */
    private MTemplatesRoot.Results template;
    /**
     * Top-level question nodes, with follow-ups added as children of the question they follow. It
     * is set once per instance, so a view rebuilt from the back stack keeps its answers.
     */
    private List<Tree> roots;
    private TemplateAnswerAdapter adapter;
    /**
     * The question the last pick was started for; upload copies it before the network call.
     */
    private Template picking;
    /**
     * Replaced on every photo pick so that onActivityResult can hand the result to the picker that
     * started it.
     */
    private CameraImagePicker camera;
    /**
     * Set only after a successful submission, so onPause stops saving the answers as a draft.
     */
    private boolean submitted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_template_list, container, false);
        ((TextView) view.findViewById(R.id.title_txv)).setText(requireArguments().getString("template_title"));
        TextView submit = view.findViewById(R.id.right_txv);
        submit.setText(R.string.submit);
        submit.setOnClickListener(v -> submit());
        view.findViewById(R.id.back_imv).setOnClickListener(v -> goBack());
        // Only the first view of this instance loads; later views reuse the tree as it is.
        if (roots == null) load();
        RecyclerView questions = view.findViewById(R.id.template_rcv);
        questions.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new adapter for each view, with this fragment receiving its answer, choose and pick
        // calls.
        adapter = new TemplateAnswerAdapter(this);
        questions.setAdapter(adapter);
        refresh();
        return view;
    }

    /** The template that saveTemplatesRoot and saveTemplatesPos name, with the answers of its draft if one is kept. */
    private void load() {
        // Starts empty so that linear() and onPause work even when nothing is saved.
        roots = new ArrayList<>();
        String saved = prefManager.getSharedString("saveTemplatesRoot");
        // With no saved template the list stays empty and template stays null.
        if (saved == null) return;
        // saveTemplatesPos must hold an index into this same list; QsTemplatesFragment.fillIn
        // writes both keys together.
        template = gson.fromJson(saved, MTemplatesRoot.class).getResultsList().get(Integer.parseInt(prefManager.getSharedString("saveTemplatesPos")));
        String draft = prefManager.getSharedString("saveTemplate");
        // A draft replaces the template's questions, so answers and opened follow-ups come back as
        // they were left.
        if (draft != null) {
            roots = gson.fromJson(draft, new TypeToken<ArrayList<Tree>>() {
            }.getType());
        } else if (template.questions != null) {
            for (Template question : template.questions) roots.add(node(question));
        }
    }

    /**
     * Nodes are keyed by the question's _id, the id that answer, choose and upload pass to the
     * Tree calls.
     */
    private static Tree node(Template question) {
        Tree node = new Tree(question._id);
        node.setData(question);
        return node;
    }

    /** The questions as the tree has them now, follow-ups after the question they follow. */
    private ArrayList<Object> linear() {
        // A scratch Tree that only collects rows; each call builds a fresh list from roots.
        Tree list = new Tree("list");
        list.preOrderTraversal(roots);
        return list.getLinearData();
    }

    private void refresh() {
        adapter.setRows(linear());
    }

    @Override
    public void answer(Template question, String text) {
        // Text that fails isValid clears the answer (null) instead of storing it.
        String answer = isValid(text) ? text : null;
        // Type 6 keeps its answer as a one-element answers list, not as the node's single answer;
        // null removes it. No refresh follows, so the rows aren't rebuilt while typing.
        if (question.getType() == 6) {
            tree.setAnswers(answer != null ? new ArrayList<>(List.of(new Answers(answer))) : null, roots, question._id);
        } else {
            tree.setAnswerAtLevel(answer, roots, question._id);
        }
    }

    @Override
    public void choose(Template question, Answers answer) {
        // Marks the answer with this hashCode as selected on the node of question._id.
        tree.setChildSelected(roots, answer.hashCode(), question._id);
        if (answer.questions != null) {
            // Each follow-up becomes a child of the question's node, so the pre-order rows show it
            // right after. For example, question A whose chosen answer has follow-ups B and C
            // gives the rows A, B, C.
            for (Template followUp : answer.questions) tree.addChildAtLevelMultiSelection(node(followUp), roots, question._id);
        }
        refresh();
    }

    @Override
    public void pick(Template question) {
        picking = question;
        // Type 10 opens the chooser for videos and type 11 opens it for any file; every other type
        // takes a photo with the camera.
        if (question.getType() == 10 || question.getType() == 11) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(question.getType() == 10 ? "video/*" : "*/*"), REQUEST_PICK_FILE);
        } else {
            camera = new CameraImagePicker(this);
            camera.setImagePickerCallback(this);
            camera.pickImage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves the answer as it was.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        // camera is set only by pick()'s photo branch, so this path needs a photo started from
        // this screen.
        if (requestCode == 4222 && camera != null) {
            camera.submit(data);
        } else if (requestCode == REQUEST_PICK_FILE && data.getData() != null) {
            // Copies the content into the cache under a name made unique by the current time, so
            // that upload gets a real File. A null path uploads nothing.
            String path = Utility.copyToCache(getContext(), data.getData(), "answer_" + System.currentTimeMillis() + "_" + data.getData().getLastPathSegment());
            if (path != null) upload(new File(path));
        }
    }

    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        // Only the first chosen image is uploaded.
        upload(new File(images.get(0).getOriginalPath()));
    }

    @Override
    public void onError(String message) {
        ToastHandler.newInstance(getActivity()).mustShowToast(message);
    }

    /** POST upload/file; the stored file is added to the question's files. */
    private void upload(File file) {
        // Copied before the call so the reply is attached to the question it was picked for, even
        // if another pick starts meanwhile.
        Template question = picking;
        uploadFile(file, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                hideProgress();
                // A failed reply, or a view that is already gone, adds nothing; the progress is
                // hidden in either case.
                if (json == null || getView() == null) return;
                MediaFile added = new MediaFile();
                added.setFilename(json.optString("filename"));
                // A new list of the question's files plus the stored name is handed to the tree;
                // for example, two files before gives three after.
                ArrayList<MediaFile> files = question.files != null ? new ArrayList<>(question.files) : new ArrayList<>();
                files.add(added);
                tree.addFilesAtLevel(files, roots, question._id);
                refresh();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause of an unsubmitted template writes the whole tree, including answers and
        // opened follow-ups, as the draft that load reads back.
        if (template != null && !submitted) prefManager.putSharedString("saveTemplate", gson.toJson(roots));
    }

    /** A question as submitted: of a choice only the chosen answers; none makes it unanswered. */
    private JsonObject submitted(Template question) {
        // Starts from every field of the question, then rebuilds its answers.
        JsonObject row = gson.toJsonTree(question).getAsJsonObject();
        row.remove("answers");
        ArrayList<Answers> chosen = new ArrayList<>();
        for (Answers answer : question.getAnswers() != null ? question.getAnswers() : new ArrayList<Answers>()) {
            // Type 2 keeps only its selected answers, and every other type keeps all of them, each
            // rebuilt from its text alone. For example, type 2 with X selected and Y not gives
            // [X].
            if (question.getType() != 2 || answer.isSelected()) chosen.add(new Answers(answer.getAnswer()));
        }
        // An empty list leaves out the answers key rather than sending [].
        if (!chosen.isEmpty()) row.add("answers", gson.toJsonTree(chosen));
        return row;
    }

    private void submit() {
        // With no template there is nothing to submit, so the question is posted as it stands.
        if (template == null) {
            qsSharePostWeb(qscreate);
            return;
        }
        JsonArray questions = new JsonArray();
        // The rows come in pre-order, so only follow-ups of chosen answers are sent, each one
        // after its question.
        for (Object question : linear()) questions.add(submitted((Template) question));
        JsonObject submission = new JsonObject();
        submission.addProperty("templateId", template._id);
        submission.addProperty("title", template.title);
        submission.addProperty("questionId", requireActivity().getIntent().getStringExtra("questionId"));
        submission.addProperty("recommendationId", requireArguments().getString("recommendationId"));
        submission.add("questions", questions);
        setLoading();
        showProgress();
        try {
            // The Gson tree is written to text so that org.json can parse it for NetworkService.
            NetworkService.post(getContext(), "template/submission", new JSONObject(submission.toString()), new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    hideProgress();
                    // On an invalid reply or a view that is gone, submitted stays false and the
                    // draft is kept.
                    if (!isValid(json, getString(R.string.Please_try_again)) || getView() == null) return;
                    submitted = true;
                    // Clearing the draft together with setting submitted keeps onPause from
                    // writing the submitted answers back.
                    prefManager.putSharedString("saveTemplate", null);
                    onSubmitted(json.optString("_id"));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onSubmitted(String submissionId) {
        if (qscreate != null) {
            // The pending question carries the submission id and is cleared once posted, so it
            // isn't posted a second time.
            qscreate.setQuestionTemplateAnswerMasterId(submissionId);
            qsSharePostWeb(qscreate);
            qscreate = null;
        } else if (getActivity() instanceof TemplatesActivity) {
            ((TemplatesActivity) getActivity()).onSubmitted(submissionId, template.title);
        } else {
            // The holder's question carries the submission id and the TEMPLATE type into the share
            // step.
            QuestionDataHolder.getQuestionCreateInput().setQuestionTemplateAnswerMasterId(submissionId);
            QuestionDataHolder.setQuestionType(QuestionDataHolder.Type.TEMPLATE);
            Bundle args = new Bundle();
            args.putBoolean("template", true);
            args.putString("template_title", template.title);
            args.putString("recommendationId", requireArguments().getString("recommendationId"));
            showFragmentHomeActivity(new QsAddShareFragment(), args);
        }
    }

    @Override
    public void onNotifyEvent(NotifyEvent event) {
    }
}
