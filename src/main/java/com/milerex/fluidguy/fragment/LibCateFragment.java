package com.milerex.fluidguy.fragment;

import androidx.fragment.app.Fragment;

public class LibCateFragment extends Fragment {

    private boolean shareToChat;

    /** Opened from a chat: a chosen document goes to that chat. */
    public void setShareToChat(boolean shareToChat) {
        this.shareToChat = shareToChat;
    }
}
