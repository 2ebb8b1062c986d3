/*
 * Shows category groups as an expandable list whose child rows are CategoryHolders, each drawn
 * with a radio button and a highlighted background when selected. With multiple selection each tap
 * toggles the holder's own selected flag and posts a Selected event with the new state on the bus.
 * With single selection the adapter remembers just one group and child position pair. Callers read
 * the result through getCheckedList, getCheckedGroupList and isAllChecked, and selectAll sets
 * every flag at once.
 */
package com.milerex.fluidguy.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.milerex.fluidguy.Objects.CategoryGroup;
import com.milerex.fluidguy.Objects.CategoryHolder;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.DeviceFitTextView;
import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.event.Selected;

import java.util.ArrayList;
import java.util.List;

public class CategoryGroupAdapter  extends BaseExpandableListAdapter {

    private final List<CategoryGroup> groups;
    private final LayoutInflater inflater;
    private final Context context;
    private boolean allowMultipleSelection = true;
    /**
     * Group and child of the single chosen row, -1 until a row is tapped; used only when
     * allowMultipleSelection is false.
     */
    private int parentSelected = -1;
    private int childSelected = -1;

    private static class ViewHolder {
        DeviceFitTextView category;
        RadioButton checkBox;
    }

    private static class GroupHolder {
        TextView group;
        ImageView indicator;
    }

    public CategoryGroupAdapter(Context context, List<CategoryGroup> groups, boolean allowMultipleSelection) {
        this.context = context;
        this.groups = groups;
        this.allowMultipleSelection = allowMultipleSelection;
        inflater = LayoutInflater.from(context);
        // Builds each group's holders before any count or child is read, so the list must not be
        // null here.
        for(int x = 0; x < groups.size(); x++){
            groups.get(x).setCategoryHolders();
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getCategories().size();
    }

    @Override
    public CategoryGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public CategoryHolder getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getCategoryHolders().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is not reused; a new group view is inflated on every call.
        View v = inflater.inflate(R.layout.view_category_group, null);
        GroupHolder groupHolder = new GroupHolder();

        groupHolder.group = v.findViewById(R.id.text_group);
        groupHolder.indicator = v.findViewById(R.id.view_group_indicator);

        groupHolder.group.setText(getGroup(groupPosition).getGroup());

        // Expanded groups show the close icon and collapsed ones the open icon.
        if(isExpanded)
            groupHolder.indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.category_close));
        else
            groupHolder.indicator.setImageDrawable(context.getResources().getDrawable(R.drawable.category_open));
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable for the list itself, so taps reach only the click listener
        // set on each row in getChildView.
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_qs_add_category, null);
            viewHolder = new ViewHolder();

            viewHolder.category = convertView.findViewById(R.id.category_dtxv);
            viewHolder.checkBox = convertView.findViewById(R.id.category_ctxv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the check and the background on every bind, since a reused row still
        // carries the state of the row it last showed.
        if(allowMultipleSelection) {
            if(getChild(groupPosition, childPosition).isSelected()){
                viewHolder.checkBox.setChecked(true);
                convertView.setBackgroundColor(context.getResources().getColor(R.color.fluidblue_tab_bg));
            }
            else {
                viewHolder.checkBox.setChecked(false);
                convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        } else {
            // Only the stored pair is drawn checked, so tapping another row unchecks the previous
            // one on the next redraw.
            if(childSelected == childPosition && parentSelected == groupPosition) {
                viewHolder.checkBox.setChecked(true);
                convertView.setBackgroundColor(context.getResources().getColor(R.color.fluidblue_tab_bg));
            } else {
                viewHolder.checkBox.setChecked(false);
                convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }

        // A fresh listener is set on each bind and captures this row's positions. In single mode
        // no event is posted; only the stored pair changes.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(allowMultipleSelection) {
                    getChild(groupPosition, childPosition).setSelected(!getChild(groupPosition, childPosition).isSelected());
                    notifyDataSetChanged();
                    postEventOnMainThread(new Selected(getChild(groupPosition, childPosition).isSelected()));
                } else {
                    parentSelected = groupPosition;
                    childSelected = childPosition;
                }
                notifyDataSetChanged();
            }
        });

        viewHolder.category.setText(getChild(groupPosition, childPosition).getCategoryName());

        return convertView;
    }

    /**
     * Checks only the holders' flags. With no groups or no children it returns true, and with a
     * null list it returns false.
     */
    public boolean isAllChecked() {
        if(groups != null) {
            for (int x = 0; x < groups.size(); x++) {
                for (int y = 0; y < groups.get(x).getCategoryHolders().size(); y++) {
                    if (!groups.get(x).getCategoryHolders().get(y).isSelected())
                        return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Changes only the holders' flags, not the single-selection pair, and posts no Selected event.
     */
    public void selectAll(boolean selectAll)
    {
        if(groups != null) {
            for (int x = 0; x < groups.size(); x++) {
                for (int y = 0; y < groups.get(x).getCategoryHolders().size(); y++) {
                    groups.get(x).getCategoryHolders().get(y).setSelected(selectAll);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Multiple mode returns names in group order, then child order. Single mode returns at most
     * one name, taken from the stored pair.
     */
    public ArrayList<String> getCheckedList() {
        ArrayList<String> arrayList = new ArrayList<>();
        if(groups != null) {
            if(allowMultipleSelection) {
                for (int x = 0; x < groups.size(); x++) {
                    for (int y = 0; y < groups.get(x).getCategoryHolders().size(); y++) {
                        if (groups.get(x).getCategoryHolders().get(y).isSelected())
                            arrayList.add(groups.get(x).getCategoryHolders().get(y).getCategoryName());
                    }
                }
            } else {
                if(parentSelected > -1 && childSelected > -1)
                    arrayList.add(groups.get(parentSelected).getCategoryHolders().get(childSelected).getCategoryName());
            }
        }
        return arrayList;
    }

    /**
     * Adds the group name once per selected child, so a group with two selected children appears
     * twice. It reads the flags whichever mode is set.
     */
    public ArrayList<String> getCheckedGroupList() {
        ArrayList<String> arrayList = new ArrayList<>();
        if(groups != null) {
            for (int x = 0; x < groups.size(); x++) {
                for (int y = 0; y < groups.get(x).getCategoryHolders().size(); y++) {
                    if (groups.get(x).getCategoryHolders().get(y).isSelected()) {
                        arrayList.add(groups.get(x).getGroup());
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Delivers on the main thread through a new Handler, on a later pass of its loop.
     */
    public void postEventOnMainThread(final Object event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(event);
            }
        });
    }
}
