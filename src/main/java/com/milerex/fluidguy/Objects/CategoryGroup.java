package com.milerex.fluidguy.Objects;

import java.util.ArrayList;
import java.util.List;

/** A group of question categories: {"group": name, "categories": [names]}. */
public class CategoryGroup {

    private String group;
    private List<String> categories;
    /** One per category, in the same order; built by setCategoryHolders. */
    private transient List<CategoryHolder> categoryHolders;

    public String getGroup() {
        return group;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategoryHolders() {
        categoryHolders = new ArrayList<>();
        for (String category : categories) {
            categoryHolders.add(new CategoryHolder(category));
        }
    }

    public List<CategoryHolder> getCategoryHolders() {
        return categoryHolders;
    }
}
