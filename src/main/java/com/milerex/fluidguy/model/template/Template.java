package com.milerex.fluidguy.model.template;

import com.milerex.fluidguy.model.MTemplatesRoot;
import com.milerex.fluidguy.model.MediaFile;

import java.util.ArrayList;

/**
 * One row of a template: a question of some type with its answer (the text in answer, the chosen
 * answers, or the files), or a section's header (type 80) or end (type 81).
 */
public class Template {

    public String _id;
    public String qsnumber;
    public String sec_qsnumber;
    public String section_title;
    public String section_description;
    public int order;
    public String answer;
    public ArrayList<Answers> answers;
    public ArrayList<MediaFile> files;
    private int type;
    private String question;
    private boolean imageUploadInprogress;
    private MTemplatesRoot.Results.Draft draft;
    private MTemplatesRoot.Results.SubmittedAnswer mSubmittedAnswer;

    public int getType() {
        return type;
    }

    public String getQuestion() {
        return question;
    }

    public ArrayList<Answers> getAnswers() {
        return answers;
    }

    public void setImageUploadInprogress(boolean imageUploadInprogress) {
        this.imageUploadInprogress = imageUploadInprogress;
    }

    public void setDraft(MTemplatesRoot.Results.Draft draft) {
        this.draft = draft;
    }

    public void setmSubmittedAnswer(MTemplatesRoot.Results.SubmittedAnswer mSubmittedAnswer) {
        this.mSubmittedAnswer = mSubmittedAnswer;
    }
}
