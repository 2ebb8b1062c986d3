package com.milerex.fluidguy.Objects;

import com.milerex.fluidguy.model.QuestionCreateInput;

/** Holds the question being asked while its screens fill it in. */
public class QuestionDataHolder {

    private static QuestionCreateInput questionCreateInput;

    public static QuestionCreateInput getQuestionCreateInput() {
        if (questionCreateInput == null) questionCreateInput = new QuestionCreateInput();
        return questionCreateInput;
    }

    public enum Type { TEMPLATE, QUESTION_TEMPLATE, INSTRUCTION }

    private static Type questionType;

    public static void setQuestionCreateInput(QuestionCreateInput input) {
        questionCreateInput = input;
    }

    /** The kind of question being asked; null for a plain question. */
    public static Type getQuestionType() {
        return questionType;
    }

    public static void setQuestionType(Type type) {
        questionType = type;
    }
}
