package com.milerex.fluidguy.Objects;

import com.milerex.fluidguy.model.QuestionCreateInput;

/** Holds the question being asked while its screens fill it in. */
public class QuestionDataHolder {

    private static QuestionCreateInput questionCreateInput;

    public static QuestionCreateInput getQuestionCreateInput() {
        if (questionCreateInput == null) questionCreateInput = new QuestionCreateInput();
        return questionCreateInput;
    }
}
