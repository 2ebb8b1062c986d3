/*
 * Renders a list of categories, each row with a radio button and a label, and tracks which ones
 * the user picks in one of two modes chosen at construction. In multiple-selection mode the
 * selected flag on each CategorySelection item is the state: a tap flips it and posts a Selected
 * event. In single-selection mode only the tapped row's position is kept in this adapter. Each tap
 * calls notifyDataSetChanged, so getView repaints every row from that state, and getCheckedList
 * reads it back as category names.
 */
package com.milerex.fluidguy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.DeviceFitTextView;
import com.milerex.fluidguy.enums.BaseArrayAdaper;
import com.milerex.fluidguy.event.Selected;
import com.milerex.fluidguy.model.Company.CategorySelection;
import com.layer.atlas.util.Log;

import java.util.ArrayList;

public class QsAddCategoryAdapter extends BaseArrayAdaper {
    private final Context context;
    ArrayList<CategorySelection> list;
    private final LayoutInflater layoutInflater;
    private boolean allowMultipleSelection = true;
    /**
     * Position of the chosen row in single-selection mode; -1 means nothing is chosen yet. It is
     * an index, not an item, so it refers to whatever sits at that position if the list changes.
     */
    private int selected = -1;

    public QsAddCategoryAdapter(Context context, ArrayList<CategorySelection> list,boolean allowMultipleSelection) {
        super(context, list);
        this.context = context;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
        this.allowMultipleSelection=allowMultipleSelection;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The ViewHolder is stored as the tag so a recycled convertView reuses its view
            // lookups instead of searching again.
            convertView = layoutInflater.inflate(R.layout.list_item_qs_add_category, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        final CategorySelection object = (CategorySelection) getItem(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        initializeViews(object, holder, position);

        return convertView;
    }

    private void initializeViews(@NonNull final CategorySelection object, @NonNull final ViewHolder holder, final int position) {
        if (isValid(object)) {
            holder.categoryDtxv.setText(defString(object.getCategory()));
            // Multiple mode draws from each item's own flag; single mode checks a row only when
            // its position equals selected.
            if(allowMultipleSelection){
                if (object.isSelected()) {
                    holder.categoryCtxv.setChecked(true);
                    holder.categoryDtxv.setTextColor(context.getResources().getColor(R.color.fluidblue));
                } else {
                    holder.categoryCtxv.setChecked(false);
                    holder.categoryDtxv.setTextColor(context.getResources().getColor(R.color.black));
                }
            }else {
                if(selected ==position){
                    holder.categoryCtxv.setChecked(true);
                    holder.categoryDtxv.setTextColor(context.getResources().getColor(R.color.fluidblue));
                }else{
                    holder.categoryCtxv.setChecked(false);
                    holder.categoryDtxv.setTextColor(context.getResources().getColor(R.color.black));
                }


            }
            // The listener is replaced on every bind because convertView is reused, so it always
            // captures the item and position of the current row.
            holder.categoryRlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(allowMultipleSelection) {
                        object.setSelected(!object.isSelected());
                        if (object.isSelected()) {
                            holder.categoryCtxv.setChecked(true);
                            // This immediate colour lasts only until the rebind triggered by
                            // notifyDataSetChanged below, which repaints a selected row with
                            // fluidblue.
                            holder.categoryDtxv.setTextColor(context.getResources().getColor(R.color.fluidblue_tab));
                        } else {
                            holder.categoryCtxv.setChecked(false);
                            holder.categoryDtxv.setTextColor(context.getResources().getColor(R.color.black));
                        }

                        postEventOnMainThread(new Selected(object.isSelected()));
                    }else{
                        // Only the index changes here; the previously chosen row is unchecked when
                        // notifyDataSetChanged redraws all rows.
                        selected =position;
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    public long getSize() {
        if (isValid(list)) {
            return list.size();
        } else return 0;
    }

    /**
     * Returns category names in list order. For example, with items A, B, C where B and C are
     * flagged, multiple mode gives [B, C], while single mode with selected = 0 gives [A].
     */
    public ArrayList<String> getCheckedList() {
        ArrayList<String> retobj = new ArrayList<>();
        if (isValid(list)) {
            if (allowMultipleSelection) {
                for (CategorySelection categorySelection : list) {
                    if (categorySelection.isSelected()) {
                        retobj.add(categorySelection.getCategory());
                    }
                    Log.w("getCheckedList" + categorySelection.getCategory());
                }
            } else {
                if(selected >-1) {
                    retobj.add(list.get(selected).getCategory());
                }
            }
        }
        return retobj;
    }

    /**
     * Reads only the per-item flags, whatever the selection mode. An empty or invalid list returns
     * false.
     */
    public boolean isAllChecked() {
        if (isValid(list)) {
            for (CategorySelection categorySelection : list) {
                if (!categorySelection.isSelected()) {
                    return false;
                }
            }
            return true;
        } else return false;
    }

    protected class ViewHolder {
        private final PercentRelativeLayout categoryRlay;
        private final DeviceFitTextView categoryDtxv;
        private final RadioButton categoryCtxv;

        public ViewHolder(View view) {
            categoryRlay = view.findViewById(R.id.category_rlay);
            categoryDtxv = view.findViewById(R.id.category_dtxv);
            categoryCtxv = view.findViewById(R.id.category_ctxv);
        }
    }
}
