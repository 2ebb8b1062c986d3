/*
 * Shows a list of users, each with a check mark, full name and avatar, in a RecyclerView, with
 * name filtering and multi-selection. The rows come from resultlist, and originalList is a copy
 * made at construction. search rebuilds resultlist from that copy, so filtering never loses the
 * full set. The selection is kept apart from the rows, as the ids of the chosen users in selected.
 * Because of that, a check survives filtering, and getCheckedList returns only the visible users
 * whose id is selected. Each tap toggles an id, posts a ChangeEvent on the bus and redraws every
 * row.
 */
package com.milerex.fluidguy.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.DeviceFitTextView;
import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.event.ChangeEvent;
import com.milerex.fluidguy.model.Users;
import com.milerex.fluidguy.model.Users.Results;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static com.milerex.fluidguy.Utils.LogUtils.LOGD;
import static com.milerex.fluidguy.service.NetworkService.GLOBAL_IMAGE_URL;

public class QsAddShareRcvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final LayoutInflater layoutInflater;
    public ArrayList<Results> resultlist;
    /**
     * Returned by getItemViewType for the loading row; ordinary rows use their own position as
     * view type.
     */
    private final int VIEW_TYPE_LOADING = -1;
    private final String TAG = QsAddShareRcvAdapter.class.getSimpleName();
    public int totalcount = 0;

    /**
     * Snapshot taken in the constructor that search restores from and filters. It is not updated
     * afterwards, so items added to resultlist later are dropped by the next search.
     */
    public ArrayList<Users.Results> originalList;

    HashSet<Users.Results> hashSet = new HashSet<>();
    /**
     * Ids of the selected users, not positions. This keeps checks correct when search reorders or
     * hides rows.
     */
    private ArrayList<String> selected = null;
    public QsAddShareRcvAdapter(Context context) {
        this.context = context;
        resultlist = new ArrayList<>();

        totalcount = 0;
        layoutInflater = LayoutInflater.from(context);
        originalList = new ArrayList<>();
        originalList.addAll(resultlist);
        selected = new ArrayList<>();
        Log.d(TAG, "QsAddShareRcvAdapter (Context context )");
    }

    public QsAddShareRcvAdapter(Context context, ArrayList<Results> resultlist) {
        this.context = context;
        // The caller's list object becomes the displayed list, so search clears and refills that
        // same list.
        this.resultlist = resultlist;
        totalcount = isValid(resultlist) ? resultlist.size() : 0;
        layoutInflater = LayoutInflater.from(context);
        originalList = new ArrayList<>();
        originalList.addAll(resultlist);
        selected = new ArrayList<>();
        Log.d(TAG, "QsAddShareRcvAdapter (Context context , ArrayList<Users.Results> resultlist)");
    }

    public QsAddShareRcvAdapter(Context context, ArrayList<Results> resultlist, int totalcount) {
        this.context = context;
        this.resultlist = resultlist;
        this.totalcount = totalcount;
        originalList = new ArrayList<>();
        originalList.addAll(resultlist);
        layoutInflater = LayoutInflater.from(context);
        selected = new ArrayList<>();
        Log.d(TAG, "QsAddShareRcvAdapter (Context context, ArrayList<Users.Results> resultlist, int totalcount )");

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_qs_add_share, parent, false);
        RecyclerView.ViewHolder holder;
        // Picks the layout by view type: the loading layout gets a LoadingViewHolder, every other
        // type gets a user row.
        if (viewType == VIEW_TYPE_LOADING) {
            itemView = LayoutInflater.from(context).inflate(R.layout.layout_loading_item, parent, false);
            holder = new LoadingViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.list_item_qs_add_share, parent, false);
            holder = new ViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Bind errors are logged and swallowed, so a failing row keeps whatever its recycled views
        // showed before.
        try {
            if (holder != null) {
                if (holder instanceof LoadingViewHolder) {
                    ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
                } else {
                    if (holder instanceof ViewHolder) {
                        setViewholder((ViewHolder) holder, position);
                    }
                }
            }
        } catch (Exception e) {
            LOGD("exception","QsAddShareRcvAdapter onBindViewHolder "+e.getMessage());
        }
    }

    private void setViewholder(final ViewHolder holder, final int position) {

        try{
            Results results = getItem(position);
            if(isValid(results)){

                initializeViews(results, holder);
            }
        }catch (Exception e){
            LOGD("exception","QsAddShareRcvAdapter setViewholder "+position+" e  "+e.getMessage());
        }
    }

    private void initializeViews(final Results object, final ViewHolder holder) {
        if (isValid(object)) {
            String name = object.getFname() + " " + object.getLname();
            holder.shareUserDtxv.setText(defString(name));

            // Check state comes from the id set, so a recycled holder is redrawn correctly for
            // whichever user it now shows.
            if (selected.contains(object.get_id())) {
                holder.shareCtxv.setChecked(true);
                holder.shareUserDtxv.setTextColor(context.getResources().getColor(R.color.fluidblue));
            } else {
                holder.shareCtxv.setChecked(false);
                holder.shareUserDtxv.setTextColor(context.getResources().getColor(R.color.black));
            }


            holder.shareRlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the id. For example, tapping a user whose id is in selected removes
                    // it, and a second tap adds it back.
                    if(selected.contains(object.get_id())){
                        selected.remove(object.get_id());
                    }else{
                        selected.add(object.get_id());
                    }
                    BusProvider.getInstance().post(new ChangeEvent());
                    // Redraws all rows; the tapped row is repainted by initializeViews from the
                    // updated id set.
                    notifyDataSetChanged();
                }
            });

            LOGD("exception", " QASA object.getImage() " + object.getImage());
            // A blank or null path falls back to the bundled avatar. Otherwise the path is
            // appended to GLOBAL_IMAGE_URL, with the same avatar shown while the image loads.
            if (isValid(object.getImage())) {
                LOGD("exception", " QASA object.getImage() isvalid " + object.getImage());
                Picasso.with(context).load(GLOBAL_IMAGE_URL + object.getImage()).placeholder(R.drawable.avatar_user).into(holder.userDimv);
            } else {
                LOGD("exception", " QASA object.getImage() not valid " + object.getImage());
                Picasso.with(context).load(R.drawable.avatar_user).placeholder(R.drawable.avatar_user).into(holder.userDimv);
            }


        }
    }

    public long getSize() {
        if (isValid(resultlist)) {
            return resultlist.size();
        } else return 0;
    }

    @Nullable
    public ArrayList<Results> getCheckedList() {
        // Walks the displayed list, so users hidden by the current search are left out even if
        // their ids are selected.
        ArrayList<Results> retobj = new ArrayList<>();
        try {
            if (isValid(resultlist)) {
                for (Results results : resultlist) {
                    if (selected.contains(results.get_id())) {
                        retobj.add(results);
                    }
                }
            }
        } catch (Exception e) {
        }

        return retobj;
    }

    /**
     * A non-null list is added to the current selection rather than replacing it, each id once.
     * Null clears everything.
     */
    public void setChecked(ArrayList<String> selUsers) {
        if(selected!=null && selUsers!=null){
            // For example, selected [a, b] with selUsers [b, c] becomes [a] after removeAll and
            // [a, b, c] after addAll.
            selected.removeAll(selUsers);
            selected.addAll(selUsers);
        }
        if(selUsers==null){
            selected.clear();
        }
        notifyDataSetChanged();

    }


    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names a different user after search changes the list.
        return position;
    }


    @Nullable
    public Results getItem(int position) {
        return isValid(resultlist, position) ? resultlist.get(position) : null;
    }

    @Override
    public int getItemCount() {
        // Counts only the rows currently shown, after any search filter.
        return resultlist.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each ordinary row reports its position as view type, so RecyclerView only reuses a
        // holder for that same position. The loading type is used only when the element at a
        // non-zero position is null.
        return (position == 0 || getItem(position) != null) ? position : VIEW_TYPE_LOADING;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final PercentRelativeLayout shareRlay;
        private final CircleImageView userDimv;
        private final DeviceFitTextView share_user_company_name;
        private final DeviceFitTextView shareUserDtxv;
        private final CheckedTextView shareCtxv;

        public ViewHolder(View view) {
            super(view);
            shareRlay = view.findViewById(R.id.share_rlay);
            userDimv = view.findViewById(R.id.user_dimv);
            shareUserDtxv = view.findViewById(R.id.share_user_dtxv);
            shareCtxv = view.findViewById(R.id.share_ctxv);
            share_user_company_name = view.findViewById(R.id.share_user_company_name);
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        private DeviceFitTextView loading_dtxv;

        /**
         * Lookups and text are wrapped in a try that ignores failures, so progressBar can be left
         * null. onBindViewHolder's catch then absorbs the resulting error.
         */
        public LoadingViewHolder(View view) {
            super(view);
            try {
                loading_dtxv = view.findViewById(R.id.loading_dtxv);
                progressBar = view.findViewById(R.id.progressBar1);
                loading_dtxv.setText(R.string.loading_reps);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Wraps the bus post in a Runnable on the main Looper, so it runs on the UI thread whichever
     * thread calls it.
     */
    void postEventOnMainThread(final Object event) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public void run() {
                BusProvider.getInstance().post(event);
            }
        });
    }


    public Boolean isValid(@Nullable List list) {
        boolean retobj = false;
        if (list != null) {
            retobj = list.size() > 0;
        }
        return retobj;
    }

    /**
     * True when the list is non-empty and holds at least size elements. getItem passes a position
     * as size.
     */
    public Boolean isValid(@Nullable List list, int size) {
        if (isValid(list)) {
            return list.size() >= size ? true : false;
        } else return false;
    }

    public Boolean isValid(@Nullable Object object) {
        boolean retobj = false;
        if (object != null) {
            retobj = true;
        }
        return retobj;
    }

    /**
     * A string of only whitespace counts as invalid, like null.
     */
    public Boolean isValid(@Nullable String str) {
        boolean retobj = false;
        if (str != null) {
            retobj = !str.trim().equalsIgnoreCase("");
        }
        return retobj;
    }

    public String defString(@Nullable EditText editText, String dfres) {
        if (editText != null) {
            // The text is converted to a string by concatenation; blank or whitespace-only content
            // yields the default dfres.
            return isValid(editText.getText() + "") ? editText.getText() + "" : dfres;
        } else {
            return dfres;
        }
    }

    public String defString(@Nullable EditText editText) {
        if (editText != null) {
            return isValid(editText.getText() + "") ? editText.getText() + "" : "";
        } else {
            return "";
        }
    }

    public void defSetText(@Nullable TextView textView, String text, String dfstr) {
        if (isValid(textView)) {
            textView.setText(defString(text, dfstr));
        }
    }

    public void defSetText(@Nullable TextView textView, String text) {
        if (isValid(textView)) {
            textView.setText(defString(text));
        }
    }

    public void defSetText(@Nullable EditText editText, String text, String dfstr) {
        if (isValid(editText)) {
            editText.setText(defString(text, dfstr));
        }
    }

    public void defSetText(@Nullable EditText editText, String text) {
        if (isValid(editText)) {
            editText.setText(defString(text));
        }
    }


    /**
     * An empty or blank query restores the full list. Otherwise the trimmed query is matched
     * case-insensitively, using the default locale, as a substring of "first last". For example, "
     * ann " matches "Joanne Smith".
     */
    public void search(String query) {

        if (!isValid(query)) {
            resultlist.clear();
            resultlist.addAll(originalList);
            notifyDataSetChanged();
            Log.d(TAG, "Query : " + query + ", invalid");
            Log.d(TAG, "original list " + originalList.toString());
            Log.d(TAG, "result list " + resultlist.toString());


            return;
        }

        resultlist.clear();
        for (int i = 0; i < originalList.size(); i++) {
            String fullName = "" + originalList.get(i).getFname() + " " + originalList.get(i).getLname();
            if (fullName.toLowerCase(Locale.getDefault()).contains(query.trim().toLowerCase(Locale.getDefault()))) {
                resultlist.add(originalList.get(i));
                Log.d(TAG, "Query : " + query + "," + resultlist.toString());
            }
        }
        notifyDataSetChanged();


    }

    /**
     * Selecting acts on the displayed rows only, so after a search just the matching users are
     * added, while clearing removes every id, hidden ones included. No notifyDataSetChanged is
     * called here, so rows keep their old check marks until the caller refreshes the adapter.
     */
    public void setAllSelected(boolean selectAll) {
        if(selectAll) {
            for (Results results : resultlist) {
                // Skip ids already present so a later tap can deselect the item
                if (!selected.contains(results.get_id())) {
                    selected.add(results.get_id());
                }
            }
        }else{
            selected.clear();
        }
    }

    /**
     * Maps null to an empty string; any other value, including an empty one, is returned
     * unchanged.
     */
    public String defString(String value) {
        return value != null ? value : "";
    }

    public String defString(String value, String defString) {
        return value != null ? value : defString;
    }


}
