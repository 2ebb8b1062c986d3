package com.milerex.fluidguy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.model.DayDatePickeritem;
import com.milerex.fluidguy.model.OfficeHourWeekListitem;

import java.util.ArrayList;
import java.util.List;

/** The pages of the working-hours day picker, each named by its day. */
public class DayDatePickerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<DayDatePickeritem> days;

    public DayDatePickerRecyclerAdapter(Context context, ArrayList<DayDatePickeritem> days, LinearLayoutManager layoutManager,
                                        List<OfficeHourWeekListitem.Result> workingHours) {
        this.context = context;
        this.days = days;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_text, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(days.get(position).getDayofweek());
    }

    @Override
    public int getItemCount() {
        return days.size();
    }
}
