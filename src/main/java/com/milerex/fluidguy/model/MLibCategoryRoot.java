package com.milerex.fluidguy.model;

import java.io.Serializable;
import java.util.ArrayList;

/** GET doccategory: the library's document categories. */
public class MLibCategoryRoot {

    private ArrayList<Categories> results;

    public ArrayList<Categories> getResultsList() {
        return results;
    }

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
