package com.milerex.fluidguy.twiliochatnew.view.adapter;

import android.widget.PopupWindow;

import com.milerex.fluidguy.twiliochatnew.messages.ChatMessage;

/**
 * A row of the chat's list.
 */
interface ViewBinder {

    void bind(ChatMessage message, int position);

    /** The row's reply/copy/delete menu, or null when it has none. */
    default PopupWindow popupDisplay(int position) {
        return null;
    }
}
