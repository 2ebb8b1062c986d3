/*
 * Fills one text row and builds its long-press menu. bind stores the message in a field that the
 * menu's actions read later. It shows the cached translation or requests one, and looks the
 * author's name up in a shared map or requests the user. It also shows the quoted reply and the
 * fill-in button, both driven by the message's JSON attributes. popupDisplay, called by the
 * adapter on a long press, offers reply on others' messages and delete on the client's own: reply
 * posts a JSON description of the message, while delete asks for confirmation, calls the server
 * and, on a reply, tells the adapter through DeleteListener.
 */
package com.milerex.fluidguy.twiliochatnew.view.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.Utils.Utility;
import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.event.GetUser;
import com.milerex.fluidguy.event.OpenEvent;
import com.milerex.fluidguy.event.TranslateEvent;
import com.milerex.fluidguy.service.NetworkService;
import com.milerex.fluidguy.twiliochatnew.messages.ChatMessage;
import com.milerex.fluidguy.twiliochatnew.utils.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One text message: its text and translation, the message it replies to, author and date. Others'
 * messages are translated into the user's chat language (TranslateEvent) and can be replied to;
 * the user's own can be deleted. Another's message that requests a template ("action"
 * "requestTemplate") offers to fill it in: the chat opens it (OpenEvent with its "templateId").
 */
class UserMessageViewHolderText extends RecyclerView.ViewHolder implements ViewBinder {

    private final TextView textViewMessage;
    private final TextView textViewTranslation;
    private final TextView textViewAuthor;
    private final TextView textViewDate;
    private final View replymessage_ll;
    private final TextView reply_to_chat_name;
    private final TextView reply_to_chat_message;
    /**
     * The view type from onCreateViewHolder; only MY_TEXT counts as the client's own, and any
     * other value counts as another's.
     */
    private final int messagetype;
    private final MessageAdapter.DeleteListener deleteListener;
    /**
     * Set by bind and read by the menu actions, so it always refers to the message most recently
     * bound to this reused holder.
     */
    private ChatMessage message;

    UserMessageViewHolderText(View itemView, int messagetype, MessageAdapter.DeleteListener deleteListener) {
        super(itemView);
        this.messagetype = messagetype;
        this.deleteListener = deleteListener;
        textViewMessage = itemView.findViewById(R.id.textViewMessage);
        textViewTranslation = itemView.findViewById(R.id.textViewTranslation);
        textViewAuthor = itemView.findViewById(R.id.textViewAuthor);
        textViewDate = itemView.findViewById(R.id.textViewDate);
        replymessage_ll = itemView.findViewById(R.id.replymessage_ll);
        reply_to_chat_name = itemView.findViewById(R.id.reply_to_chat_name);
        reply_to_chat_message = itemView.findViewById(R.id.reply_to_chat_message);
    }

    @Override
    public void bind(ChatMessage message, int position) {
        this.message = message;
        Context context = itemView.getContext();
        boolean mine = messagetype == MessageAdapter.MY_TEXT;
        textViewMessage.setText(message.getMessageBody());
        // Looked up by the body text; a miss hides the translation row.
        String translation = Utility.getTranslationFromCache(message.getMessageBody());
        textViewTranslation.setText(translation);
        textViewTranslation.setVisibility(translation != null ? View.VISIBLE : View.GONE);
        String language = PrefManager.getInstance(context).getChatLanguagePreference();
        // Requests a translation only for another's message that has no cached one and only when a
        // chat language is set; a null or empty preference means no request. The request is posted
        // as an event, and this bind does not update the row with its result.
        if (translation == null && !mine && language != null && !language.isEmpty()) {
            NetworkService.postEventOnMainThread(new TranslateEvent(message.getMessageBody()));
        }
        // Names come from a static map keyed by author; a null map counts as no name.
        String name = Constants.sharetoobjectchatlist != null ? Constants.sharetoobjectchatlist.get(message.getAuthor()) : null;
        // An unknown author on another's message triggers a GetUser event, and meanwhile the label
        // reads "Support team".
        if (name == null && !mine) {
            NetworkService.postEventOnMainThread(new GetUser(message.getAuthor()));
        }
        textViewAuthor.setText(mine ? "Me" : name != null ? name : "Support team");
        textViewDate.setText(DateFormatter.getFormattedDateFromISOString(context, message.getTimeStamp()));
        JSONObject attributes = message.getAttributes();
        // The quote shows only when attributes has a replyTo key, but both text fields are written
        // on every bind, so a reused row never keeps an earlier message's quote.
        replymessage_ll.setVisibility(attributes.has("replyTo") ? View.VISIBLE : View.GONE);
        reply_to_chat_name.setText(attributes.optString("replyTo"));
        reply_to_chat_message.setText(attributes.optString("replyMsg"));
        // The button shows only on another's message whose action attribute is exactly
        // requestTemplate.
        View fillIn = itemView.findViewById(R.id.template_request_btn);
        fillIn.setVisibility(!mine && "requestTemplate".equals(attributes.optString("action")) ? View.VISIBLE : View.GONE);
        // Set again on each bind and captures this bind's attributes, so a reused row opens the
        // template of the message it now shows.
        fillIn.setOnClickListener(v -> {
            Bundle extras = new Bundle();
            extras.putString("action", "requestTemplate");
            extras.putString("templateId", attributes.optString("templateId"));
            BusProvider.getInstance().post(new OpenEvent(true, extras));
        });
    }

    @Override
    public PopupWindow popupDisplay(int position) {
        // A new popup is built on every long press; the last constructor argument makes it
        // focusable.
        View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.alert_reply_chat, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        boolean mine = messagetype == MessageAdapter.MY_TEXT;
        // Reply and delete exclude each other (reply for others' messages, delete for the client's
        // own), while copy shows for both.
        view.findViewById(R.id.reply_ll).setVisibility(mine ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.layout_delete).setVisibility(mine ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.reply_ll).setOnClickListener(v -> {
            popupWindow.dismiss();
            replyMessageInChat();
        });
        view.findViewById(R.id.copy_ll).setOnClickListener(v -> {
            popupWindow.dismiss();
            ClipboardManager clipboard = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the raw body, not the translation.
            clipboard.setPrimaryClip(ClipData.newPlainText("text label", message.getMessageBody()));
        });
        view.findViewById(R.id.layout_delete).setOnClickListener(v -> {
            popupWindow.dismiss();
            confirmDelete(position);
        });
        return popupWindow;
    }

    /** Tells the chat which message the next one replies to. */
    private void replyMessageInChat() {
        // Reply is offered only on others' messages, so name is the displayed author, which is
        // "Support team" when no name was known. The object is posted even if a put failed.
        JSONObject reply = new JSONObject();
        try {
            reply.put("name", textViewAuthor.getText().toString());
            reply.put("message", message.getMessageBody());
            reply.put("messageid", message.getSid());
            reply.put("replytype", "text");
            reply.put("messagetype", "text");
            reply.put("status", "replymessageinchat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkService.postEventOnMainThread(reply);
    }

    /**
     * The row is removed locally only when the delete request returns a JSON body; a null reply
     * leaves it in place. The conversation id comes from a shared static.
     */
    private void confirmDelete(int position) {
        Context context = itemView.getContext();
        new AlertDialog.Builder(context).setTitle(R.string.Delete_message)
                .setPositiveButton(R.string.Delete, (dialog, which) -> new NetworkService().handleActionDeleteMessageChat(context,
                        message.getSid(), Constants.twilioChannelIdTemp, new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(String url, JSONObject json, AjaxStatus status) {
                                // position is the one captured when the menu was built, and the
                                // adapter removes that index.
                                if (json != null) deleteListener.onDelete(position);
                            }
                        }))
                .setNegativeButton(R.string.cancel, null).show();
    }
}
