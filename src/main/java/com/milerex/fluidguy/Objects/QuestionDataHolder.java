package com.milerex.fluidguy.Objects;

import com.milerex.fluidguy.model.QuestionCreateInput;

/** The question being asked, handed from one step of the flow to the next. */
public class QuestionDataHolder {

    public enum Type { TEMPLATE, QUESTION_TEMPLATE, INSTRUCTION }

    private static QuestionCreateInput questionCreateInput;
    private static Type questionType;

    /** The held question; an empty one when none is held. */
    public static QuestionCreateInput getQuestionCreateInput() {
        if (questionCreateInput == null) questionCreateInput = new QuestionCreateInput();
        return questionCreateInput;
    }

    public static void setQuestionCreateInput(QuestionCreateInput input) {
        questionCreateInput = input;
    }

    /** The kind of question being asked; null for a plain question. */
    public static Type getQuestionType() {
        return questionType;
    }
}
