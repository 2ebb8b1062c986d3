/*
 * Holds the list of category groups parsed from the reply, each with its group name and category
 * names.
 */
package com.milerex.fluidguy.Objects;

import java.util.List;

/** GET company/{id}/getQuestionCategoryGroups: {"categoryGroups": [...]}. */
public class CategoryGroupResponse {

    private List<CategoryGroup> categoryGroups;

    public List<CategoryGroup> getCategoryGroups() {
        return categoryGroups;
    }
}
