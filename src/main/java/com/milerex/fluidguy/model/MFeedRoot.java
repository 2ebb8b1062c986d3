package com.milerex.fluidguy.model;

/** GET feed: one page of the company's updates, documents like the library's. */
public class MFeedRoot extends HelpFeedDocuments {
}
