package com.milerex.fluidguy.model;

import java.io.Serializable;

/** The library's document categories. */
public class MLibCategoryRoot {

    /** A document category: the documents whose docCategoryId is its _id. */
    public static class Categories implements Serializable {
        private String _id;
        private String name;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }
    }
}
