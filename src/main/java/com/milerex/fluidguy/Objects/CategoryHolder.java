package com.milerex.fluidguy.Objects;

/** A category of a group, and whether it is checked. */
public class CategoryHolder {

    private final String categoryName;
    private boolean selected;

    public CategoryHolder(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
