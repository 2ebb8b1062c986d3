/*
 * Renders a template's questions as rows whose controls depend on the question type. Each edit,
 * choice or add-file tap goes to the Answering callback and is not stored here, so the host owns
 * the answers; a row shows whatever answer, choices and files its Template holds when it is bound.
 * Each holder gets its text watcher and add button once, at creation, and both act on the holder's
 * current question. Binding sets that question to null while it fills the views, so the adapter's
 * own setText is not reported as an answer.
 */
package com.milerex.fluidguy.adapter;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.model.MediaFile;
import com.milerex.fluidguy.model.template.Answers;
import com.milerex.fluidguy.model.template.Template;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of a template being filled in, in the order of the question tree's pre-order data.
 * A section header (type 80) shows its title; choices (2) a button for each answer; an image,
 * signature, video or file (3, 7, 10, 11, 180) a button that adds one, and the names of those
 * added; every other type (text, number, date, comment, stock, address) a text field.
 */
public class TemplateAnswerAdapter extends RecyclerView.Adapter<TemplateAnswerAdapter.Row> {

    /** Takes what is answered on a row. */
    public interface Answering {
        void answer(Template question, String text);

        void choose(Template question, Answers answer);

        void pick(Template question);
    }

    /**
     * These are the types whose row shows the add button and file names instead of a text field;
     * List.of makes the list unmodifiable.
     */
    static final List<Integer> FILE_TYPES = List.of(3, 7, 10, 11, 180);

    private final Answering answering;
    /**
     * Rows are typed Object, but binding casts each one to Template, so every entry must be a
     * Template. The list starts empty, so nothing shows before setRows.
     */
    private List<Object> rows = new ArrayList<>();

    public TemplateAnswerAdapter(Answering answering) {
        this.answering = answering;
    }

    public void setRows(List<Object> rows) {
        // The list is kept as given; a later change to it needs another setRows or a notify call
        // before it is shown.
        this.rows = rows;
        notifyDataSetChanged();
    }

    class Row extends RecyclerView.ViewHolder {
        final TextView title = itemView.findViewById(R.id.answer_title_txv);
        final EditText text = itemView.findViewById(R.id.answer_edt);
        final LinearLayout choices = itemView.findViewById(R.id.answer_choices_llay);
        final View files = itemView.findViewById(R.id.answer_files_llay);
        final TextView fileNames = itemView.findViewById(R.id.answer_files_txv);
        /** The question bound, or null while it is being bound. */
        Template question;

        Row(View view) {
            super(view);
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text changes made by binding arrive while question is null and are skipped.
                    // Each keystroke by the user sends the field's whole current text, not just
                    // the change.
                    if (question != null) answering.answer(question, s.toString());
                }
            });
            // The lambda reads question when the button is tapped, so it reports whichever
            // question the recycled row shows at that moment.
            itemView.findViewById(R.id.answer_add_btn).setOnClickListener(v -> answering.pick(question));
        }
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(parent.getContext()).inflate(R.layout.rcv_item_template_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        Template question = (Template) rows.get(position);
        int type = question.getType();
        boolean header = type == 80, choice = type == 2, file = FILE_TYPES.contains(type);
        // The question is cleared first so that the setText calls below are not reported as
        // answers to either the old or the new question.
        row.question = null;
        row.itemView.setBackgroundResource(header ? R.color.template_section : R.color.white);
        row.title.setText(header ? question.section_title : question.getQuestion());
        row.text.setVisibility(header || choice || file ? View.GONE : View.VISIBLE);
        // Type 0 accepts decimal numbers such as "12.5"; every other type gets plain text input.
        row.text.setInputType(type == 0 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT);
        row.text.setHint(type == 5 ? row.itemView.getContext().getString(R.string.answer_date_hint) : null);
        // A stock question (type 6) with a non-null answers list shows the first entry's answer.
        // Any other question shows question.answer, and a null there empties the field.
        row.text.setText(type == 6 && question.answers != null ? question.answers.get(0).getAnswer() : question.answer);
        // Removes the buttons left from an earlier binding of this recycled row before this
        // question's buttons are added.
        row.choices.removeAllViews();
        // Types other than choice loop over an empty list and get no buttons.
        for (Answers answer : choice ? question.getAnswers() : new ArrayList<Answers>()) {
            RadioButton button = new RadioButton(row.itemView.getContext());
            button.setText(answer.getAnswer());
            // The buttons sit in a LinearLayout, not a RadioGroup, so their checked states come
            // only from isSelected. A tap checks the tapped button, but the others keep their
            // bound state until the row is bound again.
            button.setChecked(answer.isSelected());
            button.setOnClickListener(v -> answering.choose(question, answer));
            row.choices.addView(button);
        }
        row.files.setVisibility(file ? View.VISIBLE : View.GONE);
        StringBuilder names = new StringBuilder();
        // Each added file's name is put on its own line, and trim drops the final newline:
        // "a.jpg\nb.png\n" becomes "a.jpg\nb.png". Null files give empty text.
        for (MediaFile added : question.files != null ? question.files : new ArrayList<MediaFile>()) names.append(added.getFilename()).append('\n');
        row.fileNames.setText(names.toString().trim());
        // The question is set last, after every view holds its value, so from here on typing is
        // reported for this question.
        row.question = question;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
