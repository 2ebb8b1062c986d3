/*
 * Builds an alert dialog with name, email and phone fields for the list passed in the "recipients"
 * argument. Invite appends a new AdditionalRecipient to the list read from the arguments and posts
 * an AdapterUpdate marked as added; the dialog itself keeps no state.
 */
package com.milerex.fluidguy.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.milerex.fluidguy.Objects.AdditionalRecipient;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.event.AdapterUpdate;
import com.milerex.fluidguy.event.BusProvider;

import java.util.ArrayList;

/**
 * Adds one more recipient to the "recipients" list of the question's chat and tells the chat
 * (AdapterUpdate), which saves the list.
 */
public class InviteRecipients extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when no arguments were set, and the "recipients" entry must hold
        // an ArrayList of AdditionalRecipient.
        ArrayList<AdditionalRecipient> recipients = (ArrayList<AdditionalRecipient>) requireArguments().getSerializable("recipients");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_invite_recipients, null);
        EditText name = view.findViewById(R.id.recipient_name);
        EditText email = view.findViewById(R.id.recipient_email);
        EditText phone = view.findViewById(R.id.recipient_phone);
        return new AlertDialog.Builder(getContext()).setTitle(R.string.invite).setView(view)
                .setPositiveButton(R.string.invite, (dialog, which) -> {
                    // The fields are trimmed but not checked, so blank values are added as they
                    // are.
                    recipients.add(new AdditionalRecipient(name.getText().toString().trim(),
                            email.getText().toString().trim(), phone.getText().toString().trim()));
                    Bundle extras = new Bundle();
                    extras.putInt(AdapterUpdate.KEY_ACTION, AdapterUpdate.ACTION_ADDED);
                    // The event carries only the action and not the new recipient, so receivers
                    // read the list itself.
                    BusProvider.getInstance().post(new AdapterUpdate(extras));
                })
                .setNegativeButton(R.string.cancel, null).create();
    }
}
