/*
 * Shows a read-only list of submitted template entries in a RecyclerView, with each question and
 * its recorded answer. getItemViewType returns each Template's own type. onCreateViewHolder maps
 * 80 to a section header, 81 to a section end, -2 to a loading row and any other value to the
 * question/answer row, and onBindViewHolder sends each row to setSectionViewholder or
 * setViewholder. setViewholder hides every answer view and then shows only the one that fits the
 * row's answer data and question type, loading remote media with Glide from
 * NetworkService.GLOBAL_IMAGE_URL. The isValid, defString and defSetText helpers supply the null
 * and blank handling used throughout.
 */
package com.milerex.fluidguy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.AnnotateRelativeLayout;
import com.milerex.fluidguy.Utils.DeviceFitImageView;
import com.milerex.fluidguy.Utils.DeviceFitTextView;
import com.milerex.fluidguy.Utils.LogUtils;
import com.milerex.fluidguy.activity.WebActivity;
import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.model.MediaFile;
import com.milerex.fluidguy.model.template.Answers;
import com.milerex.fluidguy.model.template.Template;
import com.milerex.fluidguy.service.NetworkService;
import com.milerex.fluidguy.videoutils.ExoVideoPlayBackFragment;
import com.milerex.fluidguy.videoutils.VideoPlaybackFragment;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TemplateDAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Calendar date;

    //used for loading
    private final int VIEW_TYPE_LOADING = -2;

    private final LayoutInflater layoutInflater;

    /**
     * Row count reported to RecyclerView. It can be larger than resultlist.size(): with 20
     * templates and a total of 25, positions 20 to 24 have no item, get VIEW_TYPE_LOADING and show
     * a spinner row.
     */
    public int totalcount = 0;
    /**
     * Used for inflation, Glide, resources, toasts and starting activities. The video thumbnail
     * tap casts it to AppCompatActivity, so that tap only works when the adapter is built with
     * such an activity.
     */
    private final Context context;

    /**
     * Holds the dialog most recently built by setAlertOkDismiss. The document OK handler dismisses
     * whatever is stored here, which works because setAlertOkDismiss assigns this field before the
     * dialog can be tapped.
     */
    private KProgressHUD hud_status;

    int subCounting = 0;

    //Template DataSet
    public ArrayList<Template> resultlist;

    /**
     * Starts with an empty list and a count of 0, so nothing is drawn until resultlist and
     * totalcount are filled and the adapter is notified.
     */
    public TemplateDAdapter(Context ctx) {
        context = ctx;
        resultlist = new ArrayList<>();
        totalcount = 0;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * The row count equals the list size, or 0 for a null or empty list, so no loading rows
     * appear.
     */
    public TemplateDAdapter(Context ctx, ArrayList<Template> resultlist) {
        context = ctx;
        this.resultlist = resultlist;
        totalcount = isValid(resultlist) ? resultlist.size() : 0;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Takes the row count from the caller. A total larger than the list adds trailing loading
     * rows; a smaller one hides the last templates.
     */
    public TemplateDAdapter(Context ctx, ArrayList<Template> resultlist, int total) {
        context = ctx;
        this.resultlist = resultlist;
        totalcount = total;
        layoutInflater = LayoutInflater.from(context);

    }

    /**
     * Header row for view type 80, filled by setSectionViewholder with the section number, title
     * and description.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout tempSecTopRlay;
        private final DeviceFitTextView sectionDtxv, sectionDescDtxv;

        public SectionViewHolder(View itemView) {
            super(itemView);

            tempSecTopRlay = itemView.findViewById(R.id.temp_sec_top_rlay);
            sectionDtxv = itemView.findViewById(R.id.section_dtxv);
            sectionDescDtxv = itemView.findViewById(R.id.section_desc_dtxv);
        }
    }

    /**
     * Row used for every view type other than -2, 80 and 81. It carries one view for each answer
     * form (text list, image or media list, nested stock list, plain text, video thumbnail,
     * signature, document, address), and setViewholder decides on each bind which of them are
     * visible.
     */
    public class QsAnsViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout tempRlay;
        private AnnotateRelativeLayout tempImageArlay;
        private final TextView temQsTitileDtxv;
        private DeviceFitTextView temQsAnswerDtxv;
        private final DeviceFitTextView tem_answer_dtxv;
        private final RecyclerView type_six_recyclerview;
        private final RecyclerView temAnsTextRcv;
        private final RecyclerView temAnsImgRcv;
        private final TextView text_address;
        private final View image_add_video_frame;
        private final ImageView image_add_video_thumb;
        private final TextView edit_video_caption;
        private final View progress_ans_video;
        private final DeviceFitImageView image_signature;
        private TempAnswerImageAdapter tempAnswerImageAdapter;
        public InstructionsMediaAdapter mediaAdapter;
        private final View icon_doc;
        private final ImageView icon_file;
        private final TextView text_doc_filename;

        public QsAnsViewHolder(View itemView) {
            super(itemView);
            tempRlay = itemView.findViewById(R.id.temp_rlay);
            temQsTitileDtxv = itemView.findViewById(R.id.tem_qs_titile_dtxv);
            tem_answer_dtxv = itemView.findViewById(R.id.tem_answer_dtxv);
            type_six_recyclerview = itemView.findViewById(R.id.type_six_recyclerview);
            temAnsTextRcv = itemView.findViewById(R.id.tem_ans_text_rcv);
            temAnsImgRcv = itemView.findViewById(R.id.tem_ans_img_rcv);

            text_address = itemView.findViewById(R.id.text_address);

            image_add_video_frame = itemView.findViewById(R.id.image_add_video_frame);
            image_add_video_thumb = itemView.findViewById(R.id.image_add_video_thumb);
            edit_video_caption = itemView.findViewById(R.id.edit_video_caption);
            progress_ans_video = itemView.findViewById(R.id.progress_ans_video);

            image_signature = itemView.findViewById(R.id.image_signature);

            icon_doc = itemView.findViewById(R.id.icon_document);
            icon_file = itemView.findViewById(R.id.icon_file);
            text_doc_filename = itemView.findViewById(R.id.text_doc_filename);

            // Layout managers are set once per holder because setViewholder swaps in a new adapter
            // on each bind. Text answers stack vertically; images scroll horizontally.
            temAnsTextRcv.setLayoutManager(new LinearLayoutManager(context));
            temAnsImgRcv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

            // These start hidden so a freshly inflated row shows nothing until setViewholder picks
            // the views that apply.
            temAnsTextRcv.setVisibility(View.GONE);
            temAnsImgRcv.setVisibility(View.GONE);
            text_address.setVisibility(View.GONE);

        }
    }

    /**
     * Closing row for view type 81; onBindViewHolder binds nothing into it.
     */
    public class SectionEndViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout tempSecTopRlay;

        public SectionEndViewHolder(View itemView) {
            super(itemView);
            tempSecTopRlay = itemView.findViewById(R.id.temp_sec_top_rlay);
        }
    }

    /**
     * The layout is chosen from the value returned by getItemViewType. For example, a row whose
     * template type is 5 gets rcv_item_template_answer_submited and a QsAnsViewHolder, while a
     * position with no template (type -2) gets the loading layout. The loading holder created
     * first is only a default; each branch replaces it.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View loadingitem = LayoutInflater.from(context).inflate(R.layout.layout_loading_item, parent, false);
        RecyclerView.ViewHolder vh = new LoadingViewHolder(loadingitem);

        if (viewType == VIEW_TYPE_LOADING) {
            View tempSingleItemView = LayoutInflater.from(context).inflate(R.layout.layout_loading_item, parent, false);
            vh = new LoadingViewHolder(tempSingleItemView);
        } else if (viewType == 80) {
            View tempSingleItemView = LayoutInflater.from(context).inflate(R.layout.rcv_template_section_item, parent, false);
            vh = new SectionViewHolder(tempSingleItemView);
        } else if (viewType == 81) {
            View tempSingleItemView = LayoutInflater.from(context).inflate(R.layout.rcv_template_section_end, parent, false);
            vh = new SectionEndViewHolder(tempSingleItemView);
        } else {
            View tempSingleItemView = LayoutInflater.from(context).inflate(R.layout.rcv_item_template_answer_submited, parent, false);
            vh = new QsAnsViewHolder(tempSingleItemView);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is logged and swallowed, so one bad template leaves its row
        // showing whatever it held before rather than crashing the list.
        try {
            // If the holder is null return
            if (holder == null) {
                return;
            }

            // If the holder is of the LoadingViewHolder return
            if (holder instanceof LoadingViewHolder) {
                return;
            }

            if (holder instanceof QsAnsViewHolder) {
                setViewholder((QsAnsViewHolder) holder, position);
            } else if (holder instanceof SectionViewHolder) {
                setSectionViewholder((SectionViewHolder) holder, position);
            } else if (holder instanceof SectionEndViewHolder) {
            }

        } catch (Exception e) {
            LogUtils.LOGD("exception", "TemplateDAdapter onBindViewHolder " + e.getMessage());
        }
    }

    /**
     * Header text is the number and title joined by a single space, so qsnumber "2" with title
     * "Site" shows "2 Site". A null template leaves the recycled text in place.
     */
    private void setSectionViewholder(SectionViewHolder holder, int index) {
        try {
            final Template item = getItem(index);

            if (isValid(item)) {
                defSetText(holder.sectionDtxv, item.qsnumber + " " + item.section_title);
                defSetText(holder.sectionDescDtxv, item.section_description);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a question row in fixed steps: the title; a reset of the answer views; one answer view
     * chosen from the answers list, then the files, then the plain answer string; and finally
     * per-type overrides. The overrides run last, so their text (for example "Not Answered")
     * replaces what the earlier branch wrote. All failures are logged with the position and
     * swallowed.
     */
    private void setViewholder(QsAnsViewHolder holder, int index) {

        try {
            final Template item = getItem(index);

            if (isValid(item)) {
                holder.temQsTitileDtxv.setTypeface(holder.temQsTitileDtxv.getTypeface(), Typeface.BOLD);
                // With order 0 the number is joined with no separator (qsnumber "4." with question
                // "Depth?" gives "4.Depth?"). Otherwise the order and two spaces lead, so order 3
                // gives "3  Depth?".
                if (item.order == 0) {
                    defSetText(holder.temQsTitileDtxv, item.qsnumber + item.getQuestion());
                } else {
                    defSetText(holder.temQsTitileDtxv, item.order + "  " + item.getQuestion());
                }

                // matches() requires the whole title to be a URL, numbering included, so only
                // titles that are nothing but a link open WebActivity. The text is lowercased only
                // for the test; the original text is passed on.
                holder.temQsTitileDtxv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Patterns.WEB_URL.matcher(holder.temQsTitileDtxv.getText().toString().toLowerCase()).matches()) {
                            WebActivity.startWebActivity(context, holder.temQsTitileDtxv.getText().toString());
                        }
                    }
                });

                // A valid sec_qsnumber replaces the prefix chosen above. Type 180 drops numbering
                // entirely and shows the bare question.
                if (isValid(item.sec_qsnumber)) {
                    if (item.getType() == 180) {
                        defSetText(holder.temQsTitileDtxv, item.getQuestion());
                    } else {
                        defSetText(holder.temQsTitileDtxv, item.sec_qsnumber + " " + item.getQuestion());
                    }
                }

                // These are reset on every bind so a recycled holder doesn't keep another
                // question's answer views visible.
                holder.tem_answer_dtxv.setVisibility(View.GONE);
                holder.temAnsImgRcv.setVisibility(View.GONE);
                holder.temAnsTextRcv.setVisibility(View.GONE);
                holder.image_add_video_frame.setVisibility(View.GONE);
                holder.edit_video_caption.setVisibility(View.GONE);
                holder.image_signature.setVisibility(View.GONE);
                holder.icon_doc.setVisibility(View.GONE);
                holder.text_address.setVisibility(View.GONE);
                // Answers, files and the plain answer string are checked in that order, and only
                // the first valid one is shown by the branch below.
                ArrayList<Answers> answer = item.getAnswers();
                final ArrayList<MediaFile> fileslist = item.files;

                // Type 6 is excluded because its answers are shown through type_six_recyclerview
                // further down, not as a text list.
                if (isValid(answer) && item.getType() != 6) {
                    holder.temAnsTextRcv.setVisibility(View.VISIBLE);
                    TempAnswerTextAdapter answerTextAdapter = new TempAnswerTextAdapter(context, answer);
                    holder.temAnsTextRcv.setAdapter(answerTextAdapter);
                } else if (isValid(fileslist)) {
                    // Types 180 and 3 show every file through TempAnswerImageAdapter in the
                    // horizontal list. A new adapter is stored on the holder each bind, replacing
                    // the one from the previous item.
                    if (item.getType() == 180) {
                        holder.temAnsImgRcv.setVisibility(View.VISIBLE);
                        holder.tempAnswerImageAdapter = new TempAnswerImageAdapter(context, fileslist);
                        holder.temAnsImgRcv.setAdapter(holder.tempAnswerImageAdapter);
                    } else if (item.getType() == 3) {
                        holder.temAnsImgRcv.setVisibility(View.VISIBLE);
                        holder.tempAnswerImageAdapter = new TempAnswerImageAdapter(context, fileslist);
                        holder.temAnsImgRcv.setAdapter(holder.tempAnswerImageAdapter);

                    } else if (item.getType() == 13) {
                        // Type 13 can show both a text answer and media. InstructionsMediaAdapter
                        // receives the whole template rather than just the file list.
                        if (isValid(item.answer)) {
                            holder.tem_answer_dtxv.setVisibility(View.VISIBLE);
                            holder.tem_answer_dtxv.setText(item.answer);
                        }
                        holder.temAnsImgRcv.setVisibility(View.VISIBLE);
                        holder.mediaAdapter = new InstructionsMediaAdapter(context, item, false);
                        holder.temAnsImgRcv.setAdapter(holder.mediaAdapter);
                    } else if (item.getType() == 10) {
                        //video
                        if (fileslist.size() > 0 && fileslist.get(0).getThumbNail() != null) {
                            holder.image_add_video_frame.setVisibility(View.VISIBLE);
                            holder.progress_ans_video.setVisibility(View.VISIBLE);

                            // Returning true from both listener methods tells Glide the event was
                            // handled, so Glide does not set the image itself. That is why
                            // onResourceReady calls setImageBitmap and both paths hide the
                            // spinner.
                            Glide.with(context)
                                    .load(NetworkService.GLOBAL_IMAGE_URL + fileslist.get(0).getThumbNail())
                                    .asBitmap()
                                    .listener(new RequestListener<String, Bitmap>() {
                                        @Override
                                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                            holder.progress_ans_video.setVisibility(View.GONE);
                                            return true;
                                        }

                                        @Override
                                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                            holder.image_add_video_thumb.setImageBitmap(resource);
                                            holder.progress_ans_video.setVisibility(View.GONE);
                                            notifyDataSetChanged();
                                            return true;
                                        }
                                    })
                                    .into(holder.image_add_video_thumb);

                            // The tap plays the first file's full URL in ExoVideoPlayBackFragment,
                            // laid over the whole activity content under the tag "camera_preview".
                            holder.image_add_video_thumb.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(VideoPlaybackFragment.FileNameArg, NetworkService.GLOBAL_IMAGE_URL + fileslist.get(0).getFilename());
                                    ExoVideoPlayBackFragment fragment = new ExoVideoPlayBackFragment();
                                    fragment.setArguments(bundle);
                                    fragment.dontCloseOnStopped();
                                    ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "camera_preview").commit();

                                }
                            });

                            // The caption appears only when the first file has one; the reset
                            // above already hid it for other rows.
                            if (fileslist.get(0).getCaption() != null) {
                                holder.edit_video_caption.setVisibility(View.VISIBLE);
                                holder.edit_video_caption.setText(fileslist.get(0).getCaption());
                            }
                        }
                    } else if (item.getType() == 11) {
                        //document
                        if (fileslist.size() > 0) {
                            // The document block is shown for the first file only; other files in
                            // the list are not displayed.
                            holder.icon_doc.setVisibility(View.VISIBLE);

                            // The icon comes from the first file's name. If no icon matches, the
                            // layout's own image (doc_doc) is shown.
                            Drawable icon = getIconForFile(item.files.get(0).filename);
                            if (icon != null) {
                                holder.icon_file.setImageDrawable(icon);
                            } else {
                                holder.icon_file.setImageResource(R.drawable.doc_doc);
                            }

                            // A null caption becomes an empty string so a recycled row does not
                            // keep the previous file's name.
                            holder.text_doc_filename.setText((fileslist.get(0).getCaption() != null) ? fileslist.get(0).getCaption() : "");

                            // A tap asks for confirmation first, and the file is only opened after
                            // OK is pressed in the dialog.
                            holder.icon_doc.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        setAlertOkDismiss("", context.getString(R.string.download_file), context.getString(R.string.ok), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The dialog is closed before the intent fires, so
                                                // it does not remain over the screen when the viewer
                                                // opens or the open fails.
                                                hud_status.dismiss();

                                                final String url = NetworkService.GLOBAL_IMAGE_URL + fileslist.get(0).getFilename();

                                                // The URL is handed to whichever app handles
                                                // ACTION_VIEW for it. If none does, startActivity
                                                // throws, and the catch shows the
                                                // could_not_open_file toast.
                                                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                try {
                                                    context.startActivity(i);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(context, context.getString(R.string.could_not_open_file), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        Toast.makeText(context, context.getString(R.string.could_not_open_file), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                }
                            });


                        }
                    } else if (item.getType() == 7) {
                        //signature
                        if (fileslist.size() > 0) {
                            // A signature is drawn from the first file's name; when that name is
                            // null, the signature view stays hidden.
                            if (fileslist.get(0).getFilename() != null) {
                                holder.image_signature.setVisibility(View.VISIBLE);

                                // The placeholder image shows while loading. As with the video
                                // thumbnail, returning true means the bitmap is set by hand in
                                // onResourceReady.
                                Glide.with(context)
                                        .load(NetworkService.GLOBAL_IMAGE_URL + fileslist.get(0).getFilename())
                                        .asBitmap()
                                        .placeholder(context.getResources().getDrawable(R.drawable.place_holder_gallery))
                                        .listener(new com.bumptech.glide.request.RequestListener<String, Bitmap>() {
                                            @Override
                                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                                holder.progress_ans_video.setVisibility(View.GONE);
                                                return true;
                                            }
                                            @Override
                                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                holder.image_signature.setImageBitmap(resource);
                                                notifyDataSetChanged();
                                                return true;
                                            }
                                        })
                                        .into(holder.image_signature);
                            }
                        }
                    }
                } else if (isValid(item.answer)) {
                    // A stock question (type 6) never shows its plain answer string here; its
                    // display is decided in the type 6 block below.
                    if (item.getType() != 6) {
                        holder.tem_answer_dtxv.setVisibility(View.VISIBLE);
                        defSetText(holder.tem_answer_dtxv, "" + item.answer);
                    }
                }

                //Date and other text answers
                if (isValid(item.getType())) {
                    // For these text-like types, an empty answer becomes "Not Answered". A
                    // non-empty answer was already written above, except that date answers are
                    // rewritten next.
                    if (item.getType() == 1
                            || item.getType() == 0
                            || item.getType() == 5
                            || item.getType() == 8) {

                        if (item.answer != null && !item.answer.equals("")) {

                            // A date stored as two-digit day, abbreviated month and four-digit
                            // year is parsed in the default locale and shown in the default
                            // locale's SHORT date style. If parsing fails, the error is logged and
                            // the raw stored text stays on screen.
                            if (item.getType() == 5) {
                                String dateAnswer = item.answer;
                                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                                try {
                                    Date date = sdf.parse(dateAnswer);
                                    defSetText(holder.tem_answer_dtxv, DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date.getTime()));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    LogUtils.LOGD("setdate", "e.printStackTrace() =" + e.toString());
                                }
                            }
                        } else {
                            holder.tem_answer_dtxv.setVisibility(View.VISIBLE);
                            defSetText(holder.tem_answer_dtxv, context.getString(R.string.Not_Answered));
                        }
                    }
                }

                //image
                if (item.getType() == 3 && !isValid(item.files)) {
                    // Types 3, 7, 10 and 11 each show their own "not uploaded" message when the
                    // file list is null or empty. Since this runs after the answer branch, the
                    // message replaces any plain answer text written there.
                    holder.tem_answer_dtxv.setVisibility(View.VISIBLE);
                    defSetText(holder.tem_answer_dtxv, context.getString(R.string.Image_Not_Uploaded));
                }

                //Signature
                if (item.getType() == 7 && !isValid(item.files)) {
                    holder.tem_answer_dtxv.setVisibility(View.VISIBLE);
                    defSetText(holder.tem_answer_dtxv, context.getString(R.string.Signature_Not_Uploaded));
                }

                //video
                if (item.getType() == 10 && !isValid(item.files)) {
                    holder.tem_answer_dtxv.setVisibility(View.VISIBLE);
                    defSetText(holder.tem_answer_dtxv, context.getString(R.string.video_Not_Uploaded));
                }

                //document
                if (item.getType() == 11 && !isValid(item.files)) {
                    holder.tem_answer_dtxv.setVisibility(View.VISIBLE);
                    defSetText(holder.tem_answer_dtxv, context.getString(R.string.file_Not_Uploaded));
                }

                //checklist
                if (item.getType() == 2 && item.answers == null) {
                    // Only a null answers list counts as unanswered here; an empty list does not
                    // trigger this message.
                    holder.tem_answer_dtxv.setVisibility(View.VISIBLE);
                    defSetText(holder.tem_answer_dtxv, context.getString(R.string.Not_Answered));
                }

                //comment
                if (item.getType() == 4) {
                    // Comment rows (type 4) ask for NORMAL and then ITALIC style on the title,
                    // which was made bold earlier, and show the question with no numbering.
                    holder.temQsTitileDtxv.setTypeface(holder.temQsTitileDtxv.getTypeface(), Typeface.NORMAL);
                    holder.temQsTitileDtxv.setTypeface(holder.temQsTitileDtxv.getTypeface(), Typeface.ITALIC);
                    defSetText(holder.temQsTitileDtxv, item.getQuestion());
                }

                //stock
                if (item.getType() == 6) {

                    // Stock answers are listed by a nested RecyclerView whose adapter receives the
                    // whole template. Its layout manager and adapter are set again on every bind
                    // of a type 6 row.
                    if (isValid(item.answers)) {

                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        TemplateStockAnswerSubmitAdapter recyclerViewAdapter = new TemplateStockAnswerSubmitAdapter(context, item);

                        holder.type_six_recyclerview.setLayoutManager(layoutManager);
                        holder.type_six_recyclerview.setHasFixedSize(true);
                        holder.type_six_recyclerview.setItemAnimator(new DefaultItemAnimator());
                        holder.type_six_recyclerview.setAdapter(recyclerViewAdapter);
                        holder.type_six_recyclerview.setVisibility(View.VISIBLE);
                    } else {
                        holder.tem_answer_dtxv.setVisibility(View.VISIBLE);
                        defSetText(holder.tem_answer_dtxv, context.getString(R.string.Not_Answered));
                    }
                } else {
                    // The reset block at the top does not include the stock list, so every other
                    // type hides it here to keep a recycled stock row from showing it.
                    holder.type_six_recyclerview.setVisibility(View.GONE);
                }

                //address
                if (item.getType() == 9) {
                    // Address answers use their own text view, so the generic answer text is
                    // hidden even if an earlier step showed it. The address shows only when the
                    // answer is non-blank.
                    holder.tem_answer_dtxv.setVisibility(View.GONE);
                    if (isValid(item.answer)) {
                        holder.text_address.setVisibility(View.VISIBLE);
                        holder.text_address.setText(item.answer);
                    }
                }
            }

        } catch (Exception e) {
            LogUtils.LOGD("exception", "TemplateDisplayAdapter setViewholder " + index + " e  " + e.getMessage());
        }
    }

    /**
     * Builds a modal confirmation out of a custom view shown through KProgressHUD, with dimming at
     * 0.5 and no back-button cancel. The dismiss button only closes it. The OK button runs the
     * caller's listener and does not close the dialog by itself, so that listener must dismiss
     * hud_status, as the document tap does.
     */
    public void setAlertOkDismiss(String title, String message, String buttonTitle, final View.OnClickListener onClickListener) {
        final View view = LayoutInflater.from(context).inflate(R.layout.alert_ok_dismiss, null, false);
        DeviceFitTextView title_dtxv = view.findViewById(R.id.title_dtxv);

        RelativeLayout top_llay = view.findViewById(R.id.top_llay);
        top_llay.setBackground(context.getDrawable(R.drawable.white_rounded_square));

        title_dtxv.setText("" + title);
        // A null or blank title hides the title view, and the message alone is shown.
        if (!isValid(title))
            title_dtxv.setVisibility(View.GONE);

        DeviceFitTextView message_dtxv = view.findViewById(R.id.message_dtxv);
        DeviceFitTextView dismis_dtxv = view.findViewById(R.id.dismis_dtxv);
        message_dtxv.setText("" + message);
        DeviceFitTextView ok_dtxv = view.findViewById(R.id.ok_dtxv);
        ok_dtxv.setText("" + buttonTitle);

        // Each call makes a new HUD and overwrites hud_status, so only the most recent dialog can
        // be closed through the field.
        hud_status = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCustomView(view)
                .setWindowColor(context.getColor(R.color.transparent))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);

        hud_status.show();

        ok_dtxv.setOnClickListener(onClickListener);

        dismis_dtxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hud_status.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Picks an icon from the file name. contains() searches the whole name, not just its end, so
     * "backup.zip.pdf" gets the zip icon. Any other name returns null, and the caller then sets
     * doc_doc.
     */
    private Drawable getIconForFile(String filename) {
        if (isValid(filename)) {
            if (filename.contains(".zip") || filename.contains(".7z"))
                return context.getResources().getDrawable(R.drawable.icon_zip);
        }

        return null;
    }

    /**
     * Holder for the spinner row shown at positions past the end of resultlist.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Returns null for a null or empty list or an index at or past the end, which getItemViewType
     * turns into a loading row.
     */
    public Template getItem(int index) {
        return isValid(resultlist, index) ? resultlist.get(index) : null;
    }

    @Override
    public int getItemCount() {
        // This is totalcount, not resultlist.size(), so the two must be kept in step by whoever
        // changes the list.
        return totalcount;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions with no template keep the loading type. Any exception from getType is printed
        // and also falls back to loading.
        int view_type = VIEW_TYPE_LOADING;
        try {
            if (getItem(position) != null) {
                view_type = getItem(position).getType();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view_type;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes whenever rows before it are inserted or
        // removed.
        return position;
    }

    /**
     * Posts the event to the BusProvider bus from the main looper, so subscribers receive it on
     * the UI thread even when this is called from another thread.
     */
    void postEventOnMainThread(final Object event) {

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(event);
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * True only for a non-null list with at least one element.
     */
    public Boolean isValid(List list) {
        if (list != null) {
            if (list.size() > 0) return true;
            else
                return false;
        } else return false;
    }

    /**
     * True when the list is non-empty and index is less than its size.
     */
    public Boolean isValid(List list, int index) {
        if (isValid(list)) {
            if (list.size() > index) return true;
            else
                return false;
        } else return false;
    }

    /**
     * Plain null check; for an int argument the value is autoboxed, so it is never null.
     */
    public Boolean isValid(Object obj) {
        return obj != null ? true : false;
    }

    /**
     * Null, empty and whitespace-only strings all count as invalid because the value is trimmed
     * before the comparison.
     */
    public Boolean isValid(String str) {
        if (str != null) {
            if (str.trim().equalsIgnoreCase("")) {
                return false;
            } else return true;
        } else return false;
    }

    /**
     * The blank test uses the trimmed text, but the untrimmed text is returned. So "  a " comes
     * back as is, while "   " returns the default.
     */
    public String defString(EditText edittext, String dafaultValue) {
        if (edittext != null) {
            if (isValid("" + edittext.getText())) {
                return "" + edittext.getText();
            } else return dafaultValue;
        } else return dafaultValue;
    }

    /**
     * Same as the two-argument form, with "" as the default.
     */
    public String defString(EditText edittext) {
        if (edittext != null) {
            if (isValid("" + edittext.getText())) {
                return "" + edittext.getText();
            } else return "";
        } else return "";
    }

    /**
     * A null view is ignored; a null string is replaced by the default, while blank strings are
     * set as they are.
     */
    public void defSetText(TextView txView, String str, String dafaultValue) {
        if (isValid(txView)) {
            txView.setText(defString(str, dafaultValue));
        }
    }

    public void defSetText(TextView txView, String str) {
        if (isValid(txView)) {
            txView.setText(defString(str));
        }
    }

    /**
     * EditText overloads behave like the TextView ones; Java picks them whenever the argument's
     * static type is EditText.
     */
    public void defSetText(EditText txView, String str, String dafaultValue) {
        if (isValid(txView)) {
            txView.setText(defString(str, dafaultValue));
        }
    }

    public void defSetText(EditText txView, String str) {
        if (isValid(txView)) {
            txView.setText(defString(str));
        }
    }

    /**
     * Only null becomes ""; blank strings pass through unchanged, unlike defString(EditText).
     */
    public String defString(String value) {
        if (value != null) {
            return value;
        } else return "";
    }

    /**
     * Returns the default only for null, so an empty or blank value is kept.
     */
    public String defString(String value, String dafaultValue) {
        if (value != null) {
            return value;
        } else return dafaultValue;
    }

}
