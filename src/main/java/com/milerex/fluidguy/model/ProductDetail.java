package com.milerex.fluidguy.model;

import java.util.ArrayList;

/** The reply of a product lookup: the product that a scanned code names. */
public class ProductDetail {

    private ArrayList<Result> results;

    public ArrayList<Result> getResults() {
        return results;
    }

    /** A product, with its checklists (template categories) and its document categories. */
    public static class Result {
        private String _id;
        private String name;
        private String description;
        /** A file name under GLOBAL_IMAGE_URL. */
        private String image;
        private ArrayList<MTemplateCategory.Results> templateCategory;
        private ArrayList<MLibCategoryRoot.Categories> docCategory;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }

        public ArrayList<MTemplateCategory.Results> getTemplateCategory() {
            return templateCategory;
        }

        public ArrayList<MLibCategoryRoot.Categories> getDocCategory() {
            return docCategory;
        }
    }
}
