package com.milerex.fluidguy.model;

/** A company's templates; a template's saved draft and its submitted answer are kept on its questions (Tree). */
public class MTemplatesRoot {

    public static class Results {

        public static class Draft {
        }

        public static class SubmittedAnswer {
        }
    }
}
