/*
 * Each page stands for one week: a header with the page's day entry, then one row per day of
 * working hours. The rows come from the flat workingHours list in blocks of seven. The screen
 * shares that list and grows it as weeks load, so a page shows as many of its seven days as have
 * arrived. Tapping a day row wraps its date and weekday in a JSON event on the bus.
 */
package com.milerex.fluidguy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.model.DayDatePickeritem;
import com.milerex.fluidguy.model.OfficeHourWeekListitem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the working-hours day picker: page n shows the days of week n with their hours.
 * Choosing a day posts {"status":"setdateofficehourpicker","dateofficehour","dayofweek"} on the bus.
 */
public class DayDatePickerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * One entry per page, so its size is the page count.
     */
    private final ArrayList<DayDatePickeritem> days;
    /** Seven days a week that has been loaded; the screen appends the next week to it. */
    private final List<OfficeHourWeekListitem.Result> workingHours;

    public DayDatePickerRecyclerAdapter(Context context, ArrayList<DayDatePickeritem> days, LinearLayoutManager layoutManager,
                                        List<OfficeHourWeekListitem.Result> workingHours) {
        this.context = context;
        this.days = days;
        this.workingHours = workingHours;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_day_date_picker, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.text_day_title)).setText(days.get(position).getDayofweek() + " " + days.get(position).getDate());
        LinearLayout hours = holder.itemView.findViewById(R.id.layout_day_hours);
        // Holders are recycled across pages, so the previous page's rows are cleared before the
        // new ones are added.
        hours.removeAllViews();
        // Page n covers indices 7n to 7n + 6, cut off at the list's end. With 10 entries, page 1
        // shows indices 7 to 9 and page 2 shows none.
        for (int i = 7 * position; i < Math.min(7 * position + 7, workingHours.size()); i++) {
            OfficeHourWeekListitem.Result day = workingHours.get(i);
            TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.list_item_text, hours, false);
            // A day with no start time counts as a day off and shows only its weekday and date.
            row.setText(day.getFrom() != null
                    ? context.getString(R.string.working_hours_day, day.getDayofweek(), day.getDate(), day.getFrom(), day.getTo())
                    : context.getString(R.string.working_hours_day_off, day.getDayofweek(), day.getDate()));
            row.setOnClickListener(v -> pick(day));
            hours.addView(row);
        }
    }

    private void pick(OfficeHourWeekListitem.Result day) {
        try {
            JSONObject event = new JSONObject();
            event.put("status", "setdateofficehourpicker");
            event.put("dateofficehour", day.getDate());
            event.put("dayofweek", day.getDayofweek());
            BusProvider.getInstance().post(event);
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked and pick does not have to
            // declare it.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int getItemCount() {
        // The page count follows days, not workingHours, so a page can exist before its week's
        // hours are loaded.
        return days.size();
    }
}
