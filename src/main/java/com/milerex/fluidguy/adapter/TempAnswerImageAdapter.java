/*
 * Displays the image files of a submitted answer. Each row is an ImageView that Glide fills
 * asynchronously from the image base URL joined to the file's stored name.
 */
package com.milerex.fluidguy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.model.MediaFile;
import com.milerex.fluidguy.service.NetworkService;

import java.util.ArrayList;

/** The images of a submitted answer in a row, each loaded from GLOBAL_IMAGE_URL + its filename. */
public class TempAnswerImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<MediaFile> files;

    public TempAnswerImageAdapter(Context context, ArrayList<MediaFile> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of the item layout must be the ImageView, because binding casts itemView to it.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_answer_image, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The URL is plain concatenation, so getFilename must give the name relative to
        // GLOBAL_IMAGE_URL. The placeholder shows until the load finishes, and loading into the
        // same recycled ImageView replaces that row's earlier request.
        Glide.with(context).load(NetworkService.GLOBAL_IMAGE_URL + files.get(position).getFilename())
                .placeholder(R.drawable.place_holder_gallery).into((ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
