package com.milerex.fluidguy.model.template;

import java.util.ArrayList;

/** An answer of a question: one of its choices (selected or not), or a chosen one as submitted. */
public class Answers {

    private String answer;
    /** The question whose sub-questions this answer opens. */
    private String parentId;
    private boolean selected;
    /** The follow-up questions that choosing this answer brings. */
    public ArrayList<Template> questions;

    public Answers() {
    }

    public Answers(String answer) {
        this.answer = answer;
    }

    public String getAnswer() {
        return answer;
    }

    public String getParentId() {
        return parentId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
