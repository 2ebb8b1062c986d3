/*
 * Keeps the chat's rows in one list of ChatMessage and maps each row to a holder. getItemViewType
 * picks the row type from whether the entry is a UserMessage, its media's content type and whether
 * the client wrote it; onCreateViewHolder builds the matching holder, and onBindViewHolder fills
 * it and wires the long press. Incoming Message objects are wrapped in UserMessage together with
 * the profile id read at construction. Holders that can delete get the shared DeleteListener,
 * which removes from the same list and redraws it.
 */
package com.milerex.fluidguy.twiliochatnew.view.adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.Utils.Utility;
import com.milerex.fluidguy.twiliochatnew.messages.ChatMessage;
import com.milerex.fluidguy.twiliochatnew.messages.StatusMessage;
import com.milerex.fluidguy.twiliochatnew.messages.UserMessage;
import com.twilio.conversations.Media;
import com.twilio.conversations.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's rows: text, image and video messages, others' and the user's own, and status lines.
 * A long press on a row opens its reply/copy/delete menu.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called by a holder once a delete has gone through, with the adapter position the row had
     * when it was last bound.
     */
    public interface DeleteListener {
        void onDelete(int position);
    }

    /** The row types; the holders offer reply on others' messages and delete on the user's own. */
    static final int STATUS = 0;
    static final int TEXT = 1;
    /**
     * The MY_ values differ from the others' types so that a holder can tell from its viewType
     * alone whether the client wrote the message.
     */
    static final int MY_TEXT = 2;
    static final int IMAGE = 3;
    static final int VIDEO = 4;
    static final int MY_IMAGE = 5;
    static final int MY_VIDEO = 6;

    private final Activity activity;
    /**
     * Profile id read once at construction and handed to every UserMessage built here.
     */
    private final String identity;
    private final DownloadManager downloadManager;
    /**
     * Every position the adapter reports indexes into this list, so each change to it is followed
     * by a notify call.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    /**
     * The full redraw after removal rebinds the visible rows, which refreshes the positions their
     * long-press menus captured in onBindViewHolder.
     */
    private final DeleteListener deleteListener = position -> {
        messages.remove(position);
        notifyDataSetChanged();
    };

    public MessageAdapter(Activity activity) {
        this.activity = activity;
        this.identity = PrefManager.getInstance(activity).getProfileID();
        this.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Replaces the whole list, so status rows added earlier are dropped as well.
     */
    public void setMessages(List<Message> list) {
        messages.clear();
        for (Message message : list) messages.add(new UserMessage(message, identity));
        notifyDataSetChanged();
    }

    /**
     * Appends at the end, so the new last index is the inserted one: with 4 rows, the new row is
     * at 4.
     */
    public void addMessage(Message message) {
        messages.add(new UserMessage(message, identity));
        notifyItemInserted(messages.size() - 1);
    }

    public void addStatusMessage(StatusMessage message) {
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
    }

    /**
     * Removes only the first row whose sid matches; an unknown sid leaves the list unchanged. sid
     * must not be null, because equals is called on it.
     */
    public void removeMessage(String sid) {
        for (int i = 0; i < messages.size(); i++) {
            if (sid.equals(messages.get(i).getSid())) {
                messages.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a UserMessage, such as a StatusMessage, becomes a status row.
        if (!(messages.get(position) instanceof UserMessage)) return STATUS;
        UserMessage message = (UserMessage) messages.get(position);
        Media media = message.getMedia();
        boolean mine = message.isClientTheAuthor();
        // Image is tested before video. A message without media, or with a content type that is
        // neither, falls through to a text row. For example, image media on a message the client
        // wrote gives MY_IMAGE (5).
        if (media != null && Utility.isMimeTypeImage(media.getContentType())) return mine ? MY_IMAGE : IMAGE;
        if (media != null && Utility.isMimeTypeVideo(media.getContentType())) return mine ? MY_VIDEO : VIDEO;
        return mine ? MY_TEXT : TEXT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Each pair of others'/own types shares one layout, and the holder receives viewType to
        // tell them apart; TEXT and MY_TEXT reach the default branch.
        switch (viewType) {
            case IMAGE:
            case MY_IMAGE:
                return new UserMessageViewHolderImage(activity, inflater.inflate(R.layout.item_chat_image, parent, false), viewType, deleteListener, downloadManager);
            case VIDEO:
            case MY_VIDEO:
                return new UserMessageViewHolderVideo(inflater.inflate(R.layout.item_chat_video, parent, false), viewType, deleteListener, downloadManager);
            case STATUS:
                return new StatusMessageViewHolder(inflater.inflate(R.layout.item_chat_status, parent, false));
            default:
                return new UserMessageViewHolderText(inflater.inflate(R.layout.item_chat_text, parent, false), viewType, deleteListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder built in onCreateViewHolder implements ViewBinder, so this cast holds for
        // all row types.
        ViewBinder binder = (ViewBinder) holder;
        binder.bind(messages.get(position), position);
        // The listener is set again on each bind because holders are reused, and it captures this
        // bind's position. When popupDisplay gives null, as the status row does through
        // ViewBinder's default, false leaves the long press unconsumed.
        holder.itemView.setOnLongClickListener(view -> {
            PopupWindow menu = binder.popupDisplay(position);
            if (menu != null) menu.showAsDropDown(view);
            return menu != null;
        });
    }
}
