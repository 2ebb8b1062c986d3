/*
 * Shows the details of one help-feed document and opens it in a viewer that matches its type.
 * onViewCreated reads the fragment arguments and picks a Results record. It takes the record from
 * a NetworkService list chosen by category and position, and a serialized "data" argument replaces
 * that pick. setValues then fills the title, date and preview, and setUpActionBar sets up the
 * header. Tapping the link text or the image preview goes through openFile. openFile routes on
 * type and URL host to a YouTube, Vimeo, plain video, image, PDF, web or text screen, then reports
 * the view to the server with libraryView.
 */
package com.milerex.fluidguy.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.DeviceFitImageView;
import com.milerex.fluidguy.Utils.DeviceFitTextView;
import com.milerex.fluidguy.Utils.LogUtils;
import com.milerex.fluidguy.Utils.ToastHandler;
import com.milerex.fluidguy.activity.DocumentViewActivity;
import com.milerex.fluidguy.activity.HomeActivity;
import com.milerex.fluidguy.activity.MainActivity2;
import com.milerex.fluidguy.activity.ScaleImageActivty;
import com.milerex.fluidguy.activity.VideoActivity;
import com.milerex.fluidguy.activity.VimeoVideosAcitivity;
import com.milerex.fluidguy.activity.WebActivity;
import com.milerex.fluidguy.enums.BaseFragment;
import com.milerex.fluidguy.enums.BaseVideoActivity;
import com.milerex.fluidguy.event.NotifyEvent;
import com.milerex.fluidguy.interfaces.DocumentFavClickListner;
import com.milerex.fluidguy.model.ErrorMessage;
import com.milerex.fluidguy.model.HelpFeedDocuments;
import com.milerex.fluidguy.model.SuccesMessage;
import com.milerex.fluidguy.service.NetworkService;
import com.milerex.fluidguy.youtubeutils.YoutubePlayerViewActivity;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;

public class DocumentDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Intent extra key under which openFile passes the playable video reference: a YouTube id, a
     * Vimeo URL or a raw video URL.
     */
    public static final String VIDEO_URL = "video_url";
    private static final String TAG = DocumentDetailFragment.class.getSimpleName();
    private DeviceFitTextView titleDtxv, dateDtxv, linkDtxv;
    private DeviceFitImageView docDimv;
    DeviceFitImageView right_imv;
    private ImageView view_image;

    /**
     * The document shown; it is set by setDataModel or by the "data" argument, and the click
     * handlers and favorite callbacks read and update it.
     */
    HelpFeedDocuments.Results result;
    private int position;
    private String text, type, docUrl;
    String category;
    private String days;

    @Override
    @Subscribe
    public void onNotifyEvent(NotifyEvent ev) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_doc_detail, null);
    }

    /**
     * The order matters here: the arguments must be read before setDataModel, which depends on
     * category and position, and result must be set before setValues reads it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle data = getArguments();
        days = data.getString("days");
        text = data.getString("title");
        docUrl = data.getString("url");
        type = data.getString("type");
        category = data.getString("category", "");
        position = data.getInt(" position");

        titleDtxv = view.findViewById(R.id.title_dtxv);
        dateDtxv = view.findViewById(R.id.date_dtxv);
        docDimv = view.findViewById(R.id.doc_dimv);
        view_image = view.findViewById(R.id.view_image);
        linkDtxv = view.findViewById(R.id.link_dtxv);
        setDataModel();

        // A serialized record passed in the arguments overrides whatever setDataModel took from
        // the shared lists.
        if (getArguments().containsKey("data")) {
            result = (HelpFeedDocuments.Results) getArguments().getSerializable("data");

        }

        setValues();
        setUpActionBar(view);

    }

    /**
     * Chooses which static NetworkService list holds this document and takes the item at position
     * when the index is in range; otherwise result keeps its previous value.
     */
    void setDataModel() {
        HelpFeedDocuments helpFeedDocuments = null;
        // An empty or missing category falls back to the general documents list, and so does any
        // category not named in the switch.
        if (isValid(category)) {
            switch (category) {
                case "doc":
                    helpFeedDocuments = NetworkService.documents_category_doc;
                    break;
                case "video":
                    helpFeedDocuments = NetworkService.documents_category_vid;
                    break;
                case "Fav":
                    helpFeedDocuments = NetworkService.documents_category_fav;
                    break;
                // These three category values set no list, so result is not set here and must come
                // from the "data" argument instead.
                case "gbigfnrohq":
                    helpFeedDocuments = null;
                    break;
                case "gbigfnrohd":
                    helpFeedDocuments = null;
                    break;
                case "gbigfnrohr":
                    helpFeedDocuments = null;
                    break;
                default:
                    helpFeedDocuments = NetworkService.documents;
                    break;
            }
        } else {
            helpFeedDocuments = NetworkService.documents;
        }
        // The bounds check keeps get(position) from throwing when the list is shorter than the
        // stored position, for example position 5 in a three-item list.
        if (isValid(helpFeedDocuments) && isValid(helpFeedDocuments.getResultsList()) && position <
                helpFeedDocuments.getResultsList().size())
            this.result = helpFeedDocuments.getResultsList().get(position);

    }

    /**
     * Sets the title from the "title" argument and the date from the record. The preview depends
     * on the type argument, compared without regard to case: "video" leaves the icon unchanged,
     * and "jpg" and "image" hide the icon and link and load the document URL into view_image.
     */
    private void setValues() {
        titleDtxv.setText(text);
        linkDtxv.setOnClickListener(this);
        if (isValid(result.getDaysSincePosted()))
            dateDtxv.setText(result.getDaysSincePosted());

        if (!type.equalsIgnoreCase("video")) {
            if (type.equalsIgnoreCase("png")) {
                docDimv.setImageResource(R.drawable.doc_img);
            } else if (type.equalsIgnoreCase("jpg")) {

                docDimv.setVisibility(View.GONE);
                // Glide shows the gallery placeholder while loading and the failure drawable if
                // the URL cannot be loaded; tapping the loaded preview opens the file the same way
                // the link does.
                Glide.with(getActivity())
                        .load(result.getDocurl())
                        .placeholder(getResources().getDrawable(R.drawable.place_holder_gallery_snap))
                        .error(getResources().getDrawable(R.drawable.ic_picker_imagefail))
                        .into(view_image);
                linkDtxv.setVisibility(View.GONE);
                view_image.setVisibility(View.VISIBLE);
                view_image.setOnClickListener(imageClickListener);
            } else if (type.equalsIgnoreCase("image")) {

                docDimv.setVisibility(View.GONE);
                Glide.with(getActivity())
                        .load(result.getDocurl())
                        .placeholder(getResources().getDrawable(R.drawable.place_holder_gallery_snap))
                        .error(getResources().getDrawable(R.drawable.ic_picker_imagefail))
                        .into(view_image);
                linkDtxv.setVisibility(View.GONE);
                view_image.setVisibility(View.VISIBLE);
                view_image.setOnClickListener(imageClickListener);
            } else if (type.equalsIgnoreCase("text")) {
                docDimv.setImageResource(R.drawable.doc_doc);
            } else if (type.equalsIgnoreCase("pdf")) {
                docDimv.setImageResource(R.drawable.doc_pdf);
            } else
                docDimv.setImageResource(R.drawable.doc_word);

        }
    }
    /**
     * Shared by both image branches of setValues so that tapping the preview behaves the same as
     * tapping the link text.
     */
    private final View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFile(result);
        }
    };

    /**
     * Configures the shared header: it shows a fixed "document" title and only the back button,
     * and it hides the right image and both side texts.
     */
    public void setUpActionBar(View view) {
        try {
            DeviceFitTextView titleTxv = view.findViewById(R.id.title_txv);
            titleTxv.setText(R.string.document);
            DeviceFitTextView rightTxv = view.findViewById(R.id.right_txv);
            DeviceFitTextView leftTxv = view.findViewById(R.id.left_txv);
            ImageView backImv = view.findViewById(R.id.back_imv);
            right_imv = view.findViewById(R.id.right_imv);

            right_imv.setVisibility(View.GONE);
            backImv.setVisibility(View.VISIBLE);
            backImv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomeActivity) getActivity()).onPopUpFragment();
                }
            });

            leftTxv.setVisibility(View.GONE);
            rightTxv.setVisibility(View.GONE);

        } catch (Exception e) {
            ToastHandler.newInstance(getActivity()).mustShowToast("Please try again ");
        }
    }

    /**
     * Builds callbacks that keep result's favorite flag and the right header icon in sync. onDone
     * marks the item as favorite with the filled icon, and onDelete clears it with the outline
     * icon; both do nothing when the message or result is missing.
     */
    DocumentFavClickListner favClickListner() {
        DocumentFavClickListner clickListner = new DocumentFavClickListner() {
            @Override
            public void onDone(SuccesMessage success) {
                if (isValid(success)) {
                    if (isValid(result)) {
                        LogUtils.LOGD("devlog", "DDF fav listner");
                        result.setFavorite(true);
                        if (isValid(right_imv))
                            right_imv.setImageDrawable(getResources().getDrawable(R.drawable.doc_iked));
                    }
                }
            }

            @Override
            public void onDelete(ErrorMessage error) {
                if (isValid(error)) {
                    if (isValid(result)) {
                        LogUtils.LOGD("devlog", "DDF unfav listner");
                        result.setFavorite(false);
                        if (isValid(right_imv))
                            right_imv.setImageDrawable(getResources().getDrawable(R.drawable.doc_ike));
                    }
                }
            }

        };
        return clickListner;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.link_dtxv:
                openFile(result);
                break;
        }
    }

    /**
     * Routes the record to a viewer by type: checks come first for video, then png, jpg or the
     * "image" category, then pdf, doc, ppt and pptx, then text, docx and com, and the rest falls
     * to a generic web view. The view is reported with the record id after any branch, including
     * branches that open nothing.
     */
    private void openFile(HelpFeedDocuments.Results results) {
        Context context = getActivity();
        // docurl starts empty so the contains checks below return false instead of throwing when
        // the record has no URL.
        String docurl = "";
        if (isValid(results.getDocurl()))
            docurl = results.getDocurl();
        if (isValid(results)) {
            if (results.getType().equalsIgnoreCase("video")) {
                if (docurl.contains("youtube") || docurl.contains("youtu")) {
                    Intent intent = new Intent(context, YoutubePlayerViewActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.putExtra("url", docurl);
                    if (isValid(getVideoId(docurl)))
                        intent.putExtra(VIDEO_URL, getVideoId(docurl));
                    else
                        intent.putExtra(VIDEO_URL, docurl.substring(docurl.lastIndexOf("/") + 1));
                    intent.putExtra("title", results.getTitle());
                    context.startActivity(intent);
                } else if (docurl.contains("vimeo.com")) {
                    Intent intent = new Intent(context, VimeoVideosAcitivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", docurl);
                    intent.putExtra(VIDEO_URL, docurl);
                    intent.putExtra("title", results.getTitle());
                    context.startActivity(intent);
                } else if (docurl.contains("vimeopro.com")) {
                    Intent intent = new Intent(context, VimeoVideosAcitivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", docurl);
                    intent.putExtra(VIDEO_URL, docurl);
                    intent.putExtra("title", results.getTitle());
                    context.startActivity(intent);
                } else {
                    // Other video URLs go to the generic player with the raw URL. Unlike the
                    // branches above, this intent sets no new-task flag and passes no title.
                    Intent intent = new Intent(context, VideoActivity.class);
                    LogUtils.LOGD("devlog", "DVDF video_url " + docurl);
                    intent.putExtra(VIDEO_URL, docurl);
                    context.startActivity(intent);
                }
            } else if (results.getType().equalsIgnoreCase("png") || results.getType().equalsIgnoreCase("jpg")
                    || results.getCategory().equalsIgnoreCase("image")) {
                ScaleImageActivty.openScaleImageActivty(context, results.getDocurl());
            } else if (results.getType().equalsIgnoreCase("pdf") || results.getType().equalsIgnoreCase("doc") ||
                    results.getType().equalsIgnoreCase("ppt") ||
                    results.getType().equalsIgnoreCase("pptx")) {
                LogUtils.LOGD("devlog77", "DVDF video_url =" + results.getDocurl());

                // A PDF opens only when the host activity is a BaseVideoActivity, which loads it
                // itself; under any other host nothing opens.
                if (results.getType().equalsIgnoreCase("pdf")) {
                    if (context instanceof BaseVideoActivity)
                        ((BaseVideoActivity) context).loadPDF(results.getDocurl());
                } else {
                    try {
                        WebActivity.startWebActivity(context, results.getDocurl(), results.getTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (results.getType().equals("text")) {
                Intent intent = new Intent(context, MainActivity2.class);
                intent.putExtra("faqtitle", results.getTitle());
                intent.putExtra("faqtext", results.getText());
                if (isValid(results.getImage())) {
                    intent.putExtra("faqimage", results.getImage());
                }
                context.startActivity(intent);
            } else if (results.getType().equalsIgnoreCase("docx")) {
                WebActivity.startWebActivity(context, results.getDocurl(), results.getTitle(), "docx");
            } else if (results.getType().equalsIgnoreCase("com")) {
                openWebDocument(results.getTitle(), results.getDocurl());
            } else {
                // In the fallback, a record with a URL and a title opens in DocumentViewActivity,
                // a record with a URL but no title opens through the plain web helper, and a
                // record with no URL opens nothing.
                if (isValid(results.getDocurl())) {
                    if (isValid(results.getTitle())) {
                        try {
                            openWebDocument(results.getTitle(), results.getDocurl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            WebActivity.startWebActivity(context, results.getDocurl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Reports the view for every tap, whatever the branch did; the response is only logged.
        NetworkService service = new NetworkService();
        service.libraryView(getActivity(), results.get_id(), new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                super.callback(url, object, status);
                if (isValid(object)) {
                    Log.d(TAG, "library item view - " + object.toString());
                }
            }
        });
    }

    /**
     * Starts the in-app document viewer with the title and URL as extras; it is used both for the
     * "com" type and for the titled fallback.
     */
    private void openWebDocument(String title, String url) {
        Intent intent = new Intent(getActivity(), DocumentViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private String getVideoId(String videoUrl) {
        String videoId = null;
        try {
            if (isValid(videoUrl)) {
                String[] parts = videoUrl.split("v=");
                videoId = parts[1];
            }
        } catch (Exception e) {
            LogUtils.LOGD("exception", "LibFilesAdapter getVideoId Exception" + e.getMessage());
        }

        return videoId;
    }
}
