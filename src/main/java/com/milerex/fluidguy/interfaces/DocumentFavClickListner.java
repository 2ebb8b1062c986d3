package com.milerex.fluidguy.interfaces;

import com.milerex.fluidguy.model.ErrorMessage;
import com.milerex.fluidguy.model.SuccesMessage;

/** The reply to marking a document favourite (onDone) or removing the mark (onDelete). */
public interface DocumentFavClickListner {

    void onDone(SuccesMessage success);

    void onDelete(ErrorMessage error);
}
