package com.milerex.fluidguy.model;

/** The question categories' reply read as a whole, kept when it holds no category groups. */
public class MCategoriesRoot {
}
