package com.milerex.fluidguy.fragment;

/**
 * The dashboard's video documents: the document screen, whose viewer plays them.
 */
public class DocumentVideoDetailFragment extends DocumentDetailFragment {
}
